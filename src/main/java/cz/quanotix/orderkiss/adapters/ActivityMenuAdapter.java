/*
 * Fills a grid of menu tiles from a list of ActivityMenuChoice objects, one tile per entry.
 * getView builds a new tile on every call and sizes it from the default display, giving two
 * columns and about five rows. It then styles the tile's text by the choice's placeholder, enabled
 * and highlighted flags. getCount follows the size of the list passed to the constructor.
 */
package cz.quanotix.orderkiss.adapters;

import android.content.Context;
import android.graphics.Color;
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
import cz.quanotix.orderkiss.objects.ActivityMenuChoice;

import java.util.ArrayList;

public class ActivityMenuAdapter extends BaseAdapter {

    private ArrayList<ActivityMenuChoice> activityMenuChoices;
    private Context context;

    public ActivityMenuAdapter(Context context, ArrayList<ActivityMenuChoice> activityMenuChoices) {
        this.activityMenuChoices = activityMenuChoices;
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ActivityMenuChoice currentItem = activityMenuChoices.get(position);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // Inflated without a parent, so the layout params of the XML root are dropped; the tile's
        // size is set by hand below.
        View gridView = inflater.inflate(R.layout.activity_title, null);


        // take size of the display
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Half the screen width and a fifth of its height, each minus a margin: on a 1280×800
        // display w = 640 - 60 = 580 and h = 160 - 22 = 138.
        int w = size.x / 2-60;
        int h = size.y /5-22;


        RelativeLayout rl=(RelativeLayout) gridView.findViewById(R.id.stop_menu_tile_rl8);

        ViewGroup.LayoutParams params = rl.getLayoutParams();

        // Changes the inner layout's existing params object in place, so the RelativeLayout takes
        // the same w × h as the tile.
        params.height=h;
        params.width=w;

        gridView.setLayoutParams(new ViewGroup.LayoutParams(w,h));

        // set value into textview
        TextView textView = (TextView) gridView
                .findViewById(R.id.stop_menu_tile_content);

        // "GRID_SPACE" marks an empty slot. It keeps its cell in the grid but shows nothing, and
        // its text is never set.
        if (currentItem.getText().equals("GRID_SPACE")){
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setTextColor(Color.TRANSPARENT);

        }
        else{
            textView.setText(currentItem.getText());

            if (currentItem.isEnabled()){
                textView.setBackgroundResource(R.drawable.style_menu_button_enabled);
            }
            else{
                textView.setBackgroundResource(R.drawable.style_menu_button_disabled);
            }

            // Choices that are not highlighted keep the text color from the layout.
            if (currentItem.isHighlighted()){
                textView.setTextColor(Color.YELLOW);
            }

        }


        return gridView;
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
