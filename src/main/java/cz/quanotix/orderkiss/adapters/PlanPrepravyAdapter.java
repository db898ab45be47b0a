/*
 * Renders transport orders as list rows showing type, status, planned arrival, destination and a
 * shortened order number. Each getView call inflates a new row and maps the order's type and
 * technical state to localized labels and a status icon. A functional state of started work
 * overrides that icon. Tapping the icon starts the order through the hosting screen when the
 * adapter was built with canStart; otherwise a long toast is shown.
 */
package cz.quanotix.orderkiss.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;

import cz.quanotix.orderkiss.PlanPrepravy;
import cz.quanotix.orderkiss.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PlanPrepravyAdapter extends ArrayAdapter<Order> {

    private final Context context;
    private final ArrayList<Order> itemsArrayList;
    /**
     * Month comes before day in this pattern, unlike the dd.MM. pattern used by
     * StartPrepravyAdapter.
     */
    DateFormat dateFormat = new SimpleDateFormat("MM.dd HH:mm");
    /**
     * Set at construction and read on each icon tap to choose between calling startCommand and
     * showing the PREPRAVU_NELZE_ZAHAJIT string as a toast.
     */
    boolean canStart;

    public PlanPrepravyAdapter(Context context, ArrayList<Order> itemsArrayList, boolean canStart) {

        super(context, R.layout.plan_prepravy_tile, itemsArrayList);

        this.context = context;
        this.itemsArrayList = itemsArrayList;
        this.canStart = canStart;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.plan_prepravy_tile, parent, false);

        // Final so the click listener below can capture this row's order.
        final Order order = itemsArrayList.get(position);

        // 3. Set the text for textView
        ImageView icon = (ImageView) rowView.findViewById(R.id.plan_prepravy_tile_icon);
        final TextView type = (TextView) rowView.findViewById(R.id.plan_prepravy_tile_type);
        TextView status = (TextView) rowView.findViewById(R.id.plan_prepravy_tile_status);
        TextView textView = (TextView) rowView.findViewById(R.id.plan_prepravy_tile_line1);
        TextView textView2 = (TextView) rowView.findViewById(R.id.plan_prepravy_tile_line2);

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When canStart is true the context is cast to PlanPrepravy, so the adapter must
                // then be created with that screen as its context.
                if (canStart){
                    ((PlanPrepravy) context).startCommand(order);
                }
                else{
                    Toast.makeText(context, context.getResources().getString(R.string.PREPRAVU_NELZE_ZAHAJIT), Toast.LENGTH_LONG).show();
                }

            }
        });



        // UNKNOWN shows a dash placeholder; the default branch leaves the type text as the layout
        // sets it.
        switch (order.type) {
            case PICKUP:
                type.setText(context.getResources().getString(R.string.NAKLADKA).toUpperCase());
                break;
            case UNKNOWN:
                type.setText("----");
                break;
            case SERVICE:
                type.setText(context.getResources().getString(R.string.SERVIS).toUpperCase());
                break;
            case DELIVERY:
                type.setText(context.getResources().getString(R.string.VYKLADKA).toUpperCase());
                break;
            default:
                break;
        }

        // Several states share a label. ACCEPTED, RECEIVED and UNKNOWN read NEZACAL; ACTIVE and
        // RESUMED read NA_CESTE; DELETED, CANCELLED and REJECTED read ZRUSENO. UNKNOWN differs
        // from the other not-started states only in its pause icon.
        switch (order.orderState.technicalOrderState) {
            case ACCEPTED:
                status.setText(context.getResources().getString(R.string.NEZACAL));
                icon.setImageResource(R.drawable.icb_not_started);
                break;
            case ACTIVE:
                status.setText(context.getResources().getString(R.string.NA_CESTE));
                icon.setImageResource(R.drawable.icb_start);
                break;
            case DELETED:
                status.setText(context.getResources().getString(R.string.ZRUSENO));
                icon.setImageResource(R.drawable.icb_cancel2);
                break;

            case FINISHED:
                status.setText(context.getResources().getString(R.string.VYRIZENO));
                icon.setImageResource(R.drawable.icb_ok2);
                break;
            case CANCELLED:
                status.setText(context.getResources().getString(R.string.ZRUSENO));
                icon.setImageResource(R.drawable.icb_cancel2);
                break;
            case RESUMED:
                status.setText(context.getResources().getString(R.string.NA_CESTE));
                icon.setImageResource(R.drawable.icb_start);
                break;
            case REJECTED:
                status.setText(context.getResources().getString(R.string.ZRUSENO));
                icon.setImageResource(R.drawable.icb_cancel2);
                break;
            case RECEIVED:
                status.setText(context.getResources().getString(R.string.NEZACAL));
                icon.setImageResource(R.drawable.icb_not_started);
                break;
            case UNKNOWN:
                status.setText(context.getResources().getString(R.string.NEZACAL));
                icon.setImageResource(R.drawable.icb_pause);
                break;
            case SUSPENDED:
                status.setText(context.getResources().getString(R.string.PRERUSENO));
                icon.setImageResource(R.drawable.icb_pause);
                break;
        }

        // This runs after the state switch, so started work replaces the icon but keeps the status
        // text chosen from the technical state.
        if (order.orderState.functionalOrderState == FunctionalOrderState.STARTED_WORK) {
            icon.setImageResource(R.drawable.icb_working);
        }

        String otxt;

        // A missing planned arrival shows a dashed placeholder in place of the time.
        if (order.plannedArrival == null) {
            otxt = "- - . - - . - -:- -";
        } else {
            // plannedArrival is read as epoch milliseconds.
            otxt = dateFormat.format(new Date(order.plannedArrival));
        }

        Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(order.receivedTime);


        textView.setText(otxt +" "+ order.destinationDescription);
        // Keeps only the part after the last '-': "AB-17-045" becomes "045". With no '-',
        // lastIndexOf gives -1 and the whole number is kept.
        textView2.setText(order.number.substring(order.number.lastIndexOf('-')+1)+" - "+ order.description);

        Log.d("QuanoTixDebug", "Rendering list item");

        // 4. return rowView
        return rowView;
    }

}
