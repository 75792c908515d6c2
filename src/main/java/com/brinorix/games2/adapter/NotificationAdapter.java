/*
 * Fills notification_item rows with a title, a message and a timestamp. The timestamp is read as
 * milliseconds since the epoch, formatted on two lines and uppercased.
 */
package com.brinorix.games2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brinorix.games2.R;
import com.brinorix.games2.model.NotificationModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NotificationAdapter extends ArrayAdapter<NotificationModel> {

    public NotificationAdapter(Context context, ArrayList<NotificationModel> dataModalArrayList) {
        super(context, 0, dataModalArrayList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View VIEW = convertView;
        if (VIEW == null) {
            VIEW = LayoutInflater.from(getContext()).inflate(R.layout.notification_item, parent, false);
        }

        NotificationModel MODEL = getItem(position);

        TextView TXT_TITLE = VIEW.findViewById(R.id.TXT_TITLE);
        TextView TXT_DATE = VIEW.findViewById(R.id.TXT_DATE);
        TextView TXT_MSG = VIEW.findViewById(R.id.TXT_MSG);

        // Day and abbreviated month go on the first line and a 12-hour time with its AM/PM marker
        // on the second, using the device locale. For example, 14:30 on 5 March in an English
        // locale gives "05 Mar\n02:30 PM", which is shown as "05 MAR\n02:30 PM".
        SimpleDateFormat df2 = new SimpleDateFormat("dd MMM\nhh:mm aa");
        // getDATE() is passed to the Date constructor, which reads it as epoch milliseconds.
        Date DATE = new Date(MODEL.getDATE());

        TXT_TITLE.setText(MODEL.getTITLE());
        TXT_MSG.setText(MODEL.getMSG());
        TXT_DATE.setText(df2.format(DATE).toUpperCase());

        return VIEW;
    }
}
