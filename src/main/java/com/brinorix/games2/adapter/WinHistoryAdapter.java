/*
 * Binds MainBidModel items to win_history_item rows. Each row shows the numbers, the game, the bid
 * and win amounts, two point balances, a reformatted date and an icon chosen by the bid's type.
 * One balance is computed by subtraction. The date is parsed from a fixed English pattern and
 * re-rendered, and the raw text is shown instead when parsing fails.
 */
package com.brinorix.games2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinorix.games2.R;
import com.brinorix.games2.model.MainBidModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class WinHistoryAdapter extends ArrayAdapter<MainBidModel> {

    public WinHistoryAdapter(Context context, ArrayList<MainBidModel> dataModalArrayList) {
        super(context, 0, dataModalArrayList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View VIEW = convertView;
        if (VIEW == null)
            VIEW = LayoutInflater.from(getContext()).inflate(R.layout.win_history_item, parent, false);

        MainBidModel MODEL = getItem(position);

        TextView TXT_NUMBERS = VIEW.findViewById(R.id.TXT_NUMBERS);
        TextView TXT_BID = VIEW.findViewById(R.id.TXT_BID_AMOUNT);
        TextView TXT_WIN = VIEW.findViewById(R.id.TXT_WIN_AMOUNT);
        TextView TXT_DATE = VIEW.findViewById(R.id.TXT_DATE);
        TextView TXT_GAME = VIEW.findViewById(R.id.TXT_GAME);
        TextView TXT_PRV_POINTS = VIEW.findViewById(R.id.TXT_PRV_POINTS);
        ImageView IMG_INDICATOR = VIEW.findViewById(R.id.IMG_INDICATOR);
        TextView TXT_CUR_POINTS = VIEW.findViewById(R.id.TXT_CUR_POINTS);

        TXT_NUMBERS.setText(MODEL.getNUMBERS());
        TXT_GAME.setText(MODEL.getGAME());
        TXT_BID.setText("" + MODEL.getBID_AMOUNT());
        TXT_WIN.setText("" + MODEL.getPOINTS());
        // The model's PREVIOUS_POINTS fills the current-points field, and the previous-points
        // field shows that value minus POINTS. For example, PREVIOUS_POINTS 1200 and POINTS 200
        // show 1200 as current and 1000 as previous.
        TXT_CUR_POINTS.setText(""+MODEL.getPREVIOUS_POINTS());
        TXT_PRV_POINTS.setText("" + (MODEL.getPREVIOUS_POINTS() - MODEL.getPOINTS()));


        String myDate = MODEL.getDATE();
        // The input must match "dd-MM-yyyy | HH:mm:ss aa" exactly, including the " | " separator.
        // The English locale lets "AM" and "PM" markers parse whatever the device language is.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy | HH:mm:ss aa", new Locale("EN"));
        Date date = null;
        try {
            date = sdf.parse(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            long millis = date.getTime();

            // The output uses English month abbreviations whatever the device locale and a
            // 12-hour clock next to the AM/PM marker, for example "05-Mar | 02:30:00 PM".
            TXT_DATE.setText(new SimpleDateFormat("dd-MMM | hh:mm:ss aa", new Locale("EN")).format(new Date(millis)));
        } else {
            // When parsing failed, the date text from the model is shown unchanged.
            TXT_DATE.setText(myDate);
        }

        // getTYPE() is compared exactly against seven labels. A type outside these labels leaves
        // the ImageView's current image unchanged.
        if (MODEL.getTYPE().equals("Single Digit"))
            IMG_INDICATOR.setImageResource(R.drawable.ic_single_digit);
        else if (MODEL.getTYPE().equals("Jodi Digit"))
            IMG_INDICATOR.setImageResource(R.drawable.ic_jodi_digit);
        else if (MODEL.getTYPE().equals("Single Panel"))
            IMG_INDICATOR.setImageResource(R.drawable.ic_single_panel);
        else if (MODEL.getTYPE().equals("Double Panel"))
            IMG_INDICATOR.setImageResource(R.drawable.ic_double_panel);
        else if (MODEL.getTYPE().equals("Triple Panel"))
            IMG_INDICATOR.setImageResource(R.drawable.ic_triple_panel);
        else if (MODEL.getTYPE().equals("Half Sangam"))
            IMG_INDICATOR.setImageResource(R.drawable.ic_half_sangam);
        else if (MODEL.getTYPE().equals("Full Sangam"))
            IMG_INDICATOR.setImageResource(R.drawable.ic_full_sangam);

        return VIEW;
    }
}
