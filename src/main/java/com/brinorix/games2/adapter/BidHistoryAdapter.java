/*
 * Renders each MainBidModel bid record as a list row from the bid_history_item layout. The row
 * shows the bid numbers, the game, the points spent, the balance before and after the bid, a
 * shortened timestamp and an icon chosen by bet type. The ArrayAdapter base holds the list passed
 * in and gives getView one item per position. getView reuses a recycled row when the list offers
 * one.
 */
package com.brinorix.games2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brinorix.games2.R;
import com.brinorix.games2.model.MainBidModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BidHistoryAdapter extends ArrayAdapter<MainBidModel>{
    public BidHistoryAdapter(Context context, ArrayList<MainBidModel> dataModalArrayList) {
        super(context, 0, dataModalArrayList);
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // Reuse the recycled row when there is one, and inflate a new one only when convertView is
        // null.
        View VIEW = convertView;
        if(VIEW == null) {
            VIEW = LayoutInflater.from(getContext()).inflate(R.layout.bid_history_item, parent, false);
        }

        MainBidModel MODEL = getItem(position);

        TextView TXT_NUMBERS = VIEW.findViewById(R.id.TXT_NUMBERS);
        TextView TXT_POINTS = VIEW.findViewById(R.id.TXT_POINTS);
        TextView TXT_PRV_POINTS = VIEW.findViewById(R.id.TXT_PRV_POINTS);
        TextView TXT_CUR_POINTS = VIEW.findViewById(R.id.TXT_CUR_POINTS);
        TextView TXT_DATE = VIEW.findViewById(R.id.TXT_DATE);
        TextView TXT_POINTS_CLONE = VIEW.findViewById(R.id.TXT_POINTS_CLONE);
        TextView TXT_GAME = VIEW.findViewById(R.id.TXT_GAME);
        ImageView IMG_INDICATOR = VIEW.findViewById(R.id.IMG_INDICATOR);

        TXT_NUMBERS.setText(MODEL.getNUMBERS());
        TXT_GAME.setText(MODEL.getGAME());
        TXT_POINTS.setText(""+MODEL.getPOINTS());
        TXT_POINTS_CLONE.setText(MODEL.getPOINTS()+" Points");
        TXT_PRV_POINTS.setText(""+MODEL.getPREVIOUS_POINTS());
        // The balance after the bid is worked out here rather than stored: previous 500 minus
        // points 100 shows 400.
        TXT_CUR_POINTS.setText(""+(MODEL.getPREVIOUS_POINTS() - MODEL.getPOINTS()));


        String myDateString = MODEL.getDATE();
        try{
            // Parses the stored text as day, English month abbreviation, year, a bar, then 12-hour
            // time with seconds and AM/PM. It then rewrites it without the year and seconds. The
            // English locale keeps month and AM/PM names parsing the same whatever the device
            // language.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MMM-yyyy | hh:mm:ss aa", Locale.ENGLISH);
            Date myDate = inputFormat.parse(myDateString);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM | hh:mm aa", Locale.ENGLISH);
            String formattedDate = outputFormat.format(myDate);

            TXT_DATE.setText(formattedDate);
        }catch(ParseException e){
            // If parsing fails, the date view keeps whatever text it already had, including text
            // from a recycled row.
            e.printStackTrace();
        }

        // Type strings must match exactly, case included. Any other type leaves the indicator
        // image as it was.
        if(MODEL.getTYPE().equals("Single Digit")) {
            IMG_INDICATOR.setImageResource(R.drawable.ic_single_digit);
        } else if(MODEL.getTYPE().equals("Jodi Digit")) {
            IMG_INDICATOR.setImageResource(R.drawable.ic_jodi_digit);
        } else if(MODEL.getTYPE().equals("Single Panel")) {
            IMG_INDICATOR.setImageResource(R.drawable.ic_single_panel);
        } else if(MODEL.getTYPE().equals("Double Panel")) {
            IMG_INDICATOR.setImageResource(R.drawable.ic_double_panel);
        } else if(MODEL.getTYPE().equals("Triple Panel")) {
            IMG_INDICATOR.setImageResource(R.drawable.ic_triple_panel);
        } else if(MODEL.getTYPE().equals("Half Sangam")) {
            IMG_INDICATOR.setImageResource(R.drawable.ic_half_sangam);
        } else if(MODEL.getTYPE().equals("Full Sangam")) {
            IMG_INDICATOR.setImageResource(R.drawable.ic_full_sangam);
        }


        return VIEW;
    }
}
