/*
 * Builds grid tiles for a menu of ActivityMenuChoice entries, sized from the default display to
 * two columns of about five rows. Each tile is tagged with the choice object it was built for.
 * getView rebuilds a tile only when the recycled view carries a different object, so repeated
 * layout passes reuse tiles. Styling follows the choice's placeholder, enabled and highlighted
 * flags.
 */
package cz.quanotix.orderkiss.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.objects.ActivityMenuChoice;

import java.util.ArrayList;

public class MenuHlaseniAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ActivityMenuChoice> activityMenuChoices;

    SharedPreferences sharedPreferences;

    public MenuHlaseniAdapter(Context context, ArrayList<ActivityMenuChoice> activityMenuChoices) {
        this.context = context;
        this.activityMenuChoices = activityMenuChoices;
        // Default shared preferences of the given context, loaded once when the adapter is built.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Tiles are built and filled when convertView is null or was built for another choice. A
        // view recycled for the same choice is returned as it is.
        if (convertView == null || convertView.getTag() != activityMenuChoices.get(position)) {

            // Inflated with no parent, so the root's XML layout params are discarded and the size
            // is set by hand below.
            View gridView = inflater.inflate(R.layout.menu_hlaseni_tile, null);

            // take size of the display
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // On a 1280×800 display w = 640 - 60 = 580 and h = 160 - 22 = 138, so two tiles fit
            // across and about five down.
            int w = size.x / 2 - 60;
            int h = size.y / 5 - 22;


            RelativeLayout rl = (RelativeLayout) gridView.findViewById(R.id.stop_menu_tile_rl82);

            // The inner layout's params object is changed in place to match the tile's w × h.
            ViewGroup.LayoutParams params = rl.getLayoutParams();

            params.height = h;
            params.width = w;

            gridView.setLayoutParams(new ViewGroup.LayoutParams(w, h));

            // set value into textview
            TextView textView = (TextView) gridView
                    .findViewById(R.id.menu_hlaseni_tile_content);

            // "GRID_SPACE" is an empty cell that keeps its place in the grid but is drawn
            // invisible; its text stays unset.
            if (activityMenuChoices.get(position).getText().equals("GRID_SPACE")) {
                textView.setBackgroundColor(Color.TRANSPARENT);
                textView.setTextColor(Color.TRANSPARENT);

            } else {// Set the button text first
                textView.setText(activityMenuChoices.get(position).getText());

                if (activityMenuChoices.get(position).isEnabled()) {
                    textView.setBackgroundResource(R.drawable.style_menu_button_enabled);
                } else {
                    textView.setBackgroundResource(R.drawable.style_menu_button_disabled);
                }

                // Choices that are not highlighted keep the layout's text color.
                if (activityMenuChoices.get(position).isHighlighted()) {
                    textView.setTextColor(Color.YELLOW);
                }

            }

            // This tag is what the reuse check at the top compares against on later calls.
            gridView.setTag(activityMenuChoices.get(position));
            convertView = gridView;
        }




        return convertView;
    }

    @Override
    public int getCount() {
        return activityMenuChoices.size();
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
