/*
 * Renders TextMessage rows with the received time, an unread marker and a shortened text. Each
 * call inflates a new row and formats receivedTimestamp through a Calendar. Unread messages get a
 * visible icon and bold text. Texts longer than 34 characters are cut short.
 */
package cz.quanotix.orderkiss.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessage;

import cz.quanotix.orderkiss.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * {@link TextMessage} adapter.
 */
public class MessageListAdapter extends ArrayAdapter<TextMessage> {

    private final Context context;
    private final List<TextMessage> itemsArrayList;
    /**
     * The pattern holds day, month, hour and minute but no year.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd.MM. HH:mm");

    public MessageListAdapter(Context context, List<TextMessage> values) {
        super(context, R.layout.message_row, values);
        this.context = context;
        this.itemsArrayList = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.message_row, parent, false);
        TextView dateView = (TextView) rowView.findViewById(R.id.message_row_date);
        ImageView readIcon = (ImageView) rowView.findViewById(R.id.message_row_show);
        TextView messageRowText = (TextView) rowView.findViewById(R.id.message_row_text);
        TextMessage tm = itemsArrayList.get(position);

        Calendar calendar = Calendar.getInstance();
        // receivedTimestamp is read as epoch milliseconds.
        calendar.setTimeInMillis(tm.receivedTimestamp);

        dateView.setText(dateFormat.format(calendar.getTime()));
        // Only unread messages change the icon and typeface; read ones keep what the layout sets.
        if (tm.read==false){
            readIcon.setVisibility(View.VISIBLE);
            messageRowText.setTypeface(null,Typeface.BOLD);
        }
        // A 40-character text shows its first 34 characters plus "...", 37 in all; texts of 34 or
        // fewer characters are shown whole.
        if (tm.textMessage.length()>34){
            messageRowText.setText(tm.textMessage.substring(0,34)+"...");
        }else{
            messageRowText.setText(tm.textMessage);
        }
        Log.d("QuanoTixDebug", "Returning message");
        Crashlytics.log(Log.DEBUG, "MessageClient.java writeMessages", "Rendering items....");
        return rowView;
    }

}
