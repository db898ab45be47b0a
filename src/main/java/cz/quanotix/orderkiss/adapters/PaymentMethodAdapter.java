/*
 * Lays out PaymentMethod tiles in a grid sized from the default display, about four across and
 * four down. Each tile is tagged with the method it shows. getView rebuilds a tile only when the
 * recycled view holds a different object. A method with a logo shows the image and a small
 * caption; one without shows only a large caption.
 */
package cz.quanotix.orderkiss.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.objects.PaymentMethod;

import java.util.ArrayList;

public class PaymentMethodAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<PaymentMethod> paymentMethods;

    SharedPreferences sharedPreferences;

    public PaymentMethodAdapter(Context context, ArrayList<PaymentMethod> paymentMethods) {
        this.context = context;
        this.paymentMethods = paymentMethods;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Views are built and filled when convertView is null or was built for another method. A
        // view recycled for the same method is returned as it is.
        if (convertView == null || convertView.getTag() != paymentMethods.get(position)) {

            // Inflated without a parent, so the XML root's layout params are dropped and the size
            // is set below.
            View gridView = inflater.inflate(R.layout.payment_method_tile, null);

            // take size of the display
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // A quarter of each screen side minus a margin: on a 1280×800 display w = 320 - 40 =
            // 280 and h = 200 - 50 = 150.
            int w = size.x / 4 - 40;
            int h = size.y / 4 - 50;


            RelativeLayout rl = (RelativeLayout) gridView.findViewById(R.id.payment_method_tile_rlin);

            // The inner layout's params object is changed in place to the same w × h as the tile.
            ViewGroup.LayoutParams params = rl.getLayoutParams();

            params.height = h;
            params.width = w;

            gridView.setLayoutParams(new ViewGroup.LayoutParams(w, h));

            // set value into textview
            ImageView logoImageView =(ImageView)gridView.findViewById(R.id.payment_method_logo);
            TextView smallTextTextView = (TextView) gridView
                    .findViewById(R.id.payment_method_smalltext);
            TextView bigTextTextView = (TextView) gridView
                    .findViewById(R.id.payment_method_bigtext);

            // -1 means the method has no logo, so only the big text is shown
            if (paymentMethods.get(position).getLogo()!= -1) {
                // getLogo is used as a drawable resource id; in this branch the big text view is
                // left as the layout sets it.
                logoImageView.setImageResource(paymentMethods.get(position).getLogo());
                smallTextTextView.setText(paymentMethods.get(position).getDescription());
            }
            else{
                // Without a logo the image view and the small text keep their layout defaults.
                bigTextTextView.setText(paymentMethods.get(position).getDescription());
            }

            // This tag is what the reuse check compares against on later calls.
            gridView.setTag(paymentMethods.get(position));
            convertView = gridView;
        }




        return convertView;
    }

    @Override
    public int getCount() {
        return paymentMethods.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
