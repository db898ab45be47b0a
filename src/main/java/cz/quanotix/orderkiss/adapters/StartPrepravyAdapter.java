/*
 * Renders one row per TransportFolder, summarising its base, state and order count, plus the first
 * and last of its orders. The orders are sorted by AuxiliaryClass.sortCommands and then reversed.
 * The first entry of the result goes to the second line and, when there are two or more, the last
 * entry goes to the third line. The row icon is picked by matching the folder's state text against
 * localized state strings.
 */
package cz.quanotix.orderkiss.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;

import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.objects.TransportFolder;
import cz.quanotix.orderkiss.other.AuxiliaryClass;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class StartPrepravyAdapter extends ArrayAdapter<TransportFolder> {

    private final Context context;
    private final List<TransportFolder> itemsArrayList;
    /**
     * The pattern holds day, month, hour and minute but no year.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd.MM. HH:mm");

    public StartPrepravyAdapter(Context context, List<TransportFolder> itemsArrayList) {

        super(context, R.layout.tile_seznam_preprav, itemsArrayList);

        this.context = context;
        this.itemsArrayList = itemsArrayList;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.tile_seznam_preprav, parent, false);

        TransportFolder transportFolder=itemsArrayList.get(position);

        ImageView icon = (ImageView) rowView.findViewById(R.id.zacatek_prepravy_tile_icon);
        TextView textViewH1 = (TextView) rowView.findViewById(R.id.zacatek_prepravy_tile_h1);
        TextView textViewH2 = (TextView) rowView.findViewById(R.id.zacatek_prepravy_tile_h2);
        TextView textViewH3 = (TextView) rowView.findViewById(R.id.zacatek_prepravy_tile_h3);
        // 3. Set the text for textView

        // Czech plural form of the word for the order count
        String ordersNoun="příkaz";

        // 1 gives příkaz, 2 to 4 give příkazy, and 0 or 5 and up give příkazů; for example, 3
        // orders show "3 příkazy".
        if (transportFolder.getOrders().size()==1)
        {
            ordersNoun="příkaz";
        }
        else if (transportFolder.getOrders().size()>=2 && transportFolder.getOrders().size()<=4)
        {
            ordersNoun="příkazy";
        }
        else
        {
            ordersNoun="příkazů";
        }

        ArrayList<Order> commands=AuxiliaryClass.sortCommands(transportFolder.getOrders());

        // Reversing puts the orders opposite to sortCommands' order, so the second line shows the
        // entry that sortCommands places last.
        Collections.reverse(commands);

        // Line one joins base, state and count: base B, state S and 5 orders give "B - S, 5
        // příkazů".
        textViewH1.setText(transportFolder.getBase() + " - " + transportFolder.getStav() +", "+transportFolder.getOrders().size()+" "+ordersNoun);
        // Both branches read commands.get(0), so a folder is expected to hold at least one order.
        // With exactly one, the third line stays as the layout sets it.
        if(commands.size()==1) {
            String otxt;

            // A missing planned arrival shows a dashed placeholder instead of a time.
            if (commands.get(0).plannedArrival==null){
                otxt="- - . - - . - -:- -";
            }
            else
            {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(commands.get(0).plannedArrival);
                otxt = dateFormat.format(cal.getTime());
            }



            textViewH2.setText(otxt +" "+ commands.get(0).destinationDescription+ ", "+commands.get(0).description);
        }
        else{
            String otxt;

            if (commands.get(0).plannedArrival==null){
                otxt="- - . - - . - -:- -";
            }
            else {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(commands.get(0).plannedArrival);
                otxt = dateFormat.format(cal.getTime());
            }



            // The second line shows the arrival, destination and description of the reversed
            // list's first order.
            textViewH2.setText(otxt +" "+ commands.get(0).destinationDescription + ", "+commands.get(0).description);

            // The last entry of the reversed list is the one sortCommands placed first.
            if (commands.get(commands.size()-1).plannedArrival==null) {
                otxt="- - . - - . - -:- -";
            }
            else {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(commands.get(commands.size() - 1).plannedArrival);
                otxt = dateFormat.format(cal.getTime());
            }



            textViewH3.setText(otxt +" "+ commands.get(commands.size()-1).destinationDescription+ ", "+commands.get(commands.size()-1).description);
        }

        // Checks run in this order and the first match wins; a state that matches none keeps the
        // layout's icon. The comparison ignores case, and getStav must not be null.
        if (transportFolder.getStav().equalsIgnoreCase(context.getResources().getString(R.string.NA_CESTE))){
            icon.setImageResource(R.drawable.icb_start);
        }
        else if (transportFolder.getStav().equalsIgnoreCase(context.getResources().getString(R.string.ZRUSENO))){
            icon.setImageResource(R.drawable.icb_cancel2);
        }
        else if (transportFolder.getStav().equalsIgnoreCase(context.getResources().getString(R.string.PRERUSENO))){
            icon.setImageResource(R.drawable.icb_pause);
        }
        else if (transportFolder.getStav().equalsIgnoreCase(context.getResources().getString(R.string.NEZACAL))){
            icon.setImageResource(R.drawable.icb_not_started);
        }
        else if (transportFolder.getStav().equalsIgnoreCase(context.getResources().getString(R.string.VYRIZENO))){
            icon.setImageResource(R.drawable.icb_ok2);
        }

        // 4. return rowView
        return rowView;
    }

}
