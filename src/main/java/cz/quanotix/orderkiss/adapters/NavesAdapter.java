/*
 * Shows a list of strings, one per row, each in the text view of the row_dialog_naves layout.
 */
package cz.quanotix.orderkiss.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.quanotix.orderkiss.R;

import java.util.ArrayList;

public class NavesAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final ArrayList<String> itemsArrayList;

    public NavesAdapter(Context context, ArrayList<String> itemsArrayList) {

        // The layout given to super is used only by ArrayAdapter's own view building, such as
        // drop-down views; rows returned from getView use row_dialog_naves.
        super(context, R.layout.plan_prepravy_tile, itemsArrayList);

        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.row_dialog_naves, parent, false);

        // 3. Set the text for textView
        TextView textView = (TextView) rowView.findViewById(R.id.row_dialog_naves_content);

        // The string at this position is shown as it is, with no formatting.
        textView.setText(itemsArrayList.get(position));

        // 4. return rowView
        return rowView;
    }

}
