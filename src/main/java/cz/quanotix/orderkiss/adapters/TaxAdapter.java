package cz.quanotix.orderkiss.adapters;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.objects.Tax;

import java.util.ArrayList;

/**
 * Grid of fee tiles for DialogPoplatek, sized like the payment method tiles, each showing the
 * fee's label. The click handler looks the fee up by position, so getItem is not used.
 */
public class TaxAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Tax> taxes;

    public TaxAdapter(Context context, ArrayList<Tax> taxes) {
        this.context = context;
        this.taxes = taxes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tax_tile, null);

            // take size of the display, a quarter each way less margins
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int w = size.x / 4 - 40;
            int h = size.y / 4 - 50;

            RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.tax_tile_rlin);
            ViewGroup.LayoutParams params = rl.getLayoutParams();
            params.height = h;
            params.width = w;

            convertView.setLayoutParams(new ViewGroup.LayoutParams(w, h));
        }

        // set the label, also on a recycled tile
        TextView textView = (TextView) convertView.findViewById(R.id.tax_tile_text);
        textView.setText(taxes.get(position).getLabel());

        return convertView;
    }

    @Override
    public int getCount() {
        return taxes.size();
    }

    @Override
    public Object getItem(int position) {
        return taxes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
