/*
 * Shows a list of Commodity rows, each with a description line and a detail line built from the
 * item's serial number, amount, unit and load number.
 */
package cz.quanotix.orderkiss.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.objects.Commodity;

import java.util.List;

public class CommodityListAdapter extends ArrayAdapter<Commodity>{

    private final Context context;
    private final List<Commodity> itemsArrayList;

    public CommodityListAdapter(Context context, List<Commodity> itemsArrayList) {

        super(context, R.layout.row_komodita, itemsArrayList);

        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.row_komodita, parent, false);

        // Each call inflates a new row and reads the item straight from the list given to the
        // constructor.
        Commodity currentItem=itemsArrayList.get(position);

        // 3. Set the text for textView
        TextView t1= (TextView) rowView.findViewById(R.id.row_komodita_t1);
        TextView t2= (TextView) rowView.findViewById(R.id.row_komodita_t2);
        t1.setText(currentItem.getDescription());
        // Amount and unit are joined with no space: serial "7", amount 12, unit "kg" and load 3
        // give "7>> 12kg, 3".
        t2.setText(currentItem.getSerialNumber()+">> "+currentItem.getAmount() + currentItem.getUnit() +", "+currentItem.getLoadNumber());

        // 4. return rowView
        return rowView;
    }

}
