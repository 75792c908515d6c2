/*
 * Renders each DepositModel as a deposit row: the UPI key or a dash placeholder, a shortened
 * timestamp, the amount credited, and the balance after and before the deposit. It also shows the
 * app name. The success card and accept icon appear on every row. As with the bid list,
 * ArrayAdapter holds the items, and rows passed in as convertView are reused.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brinorix.games2.R;
import com.brinorix.games2.model.DepositModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DepositAdapter extends ArrayAdapter<DepositModel> {
    public DepositAdapter(Context context, ArrayList<DepositModel> dataModalArrayList) {
        super(context, 0, dataModalArrayList);
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View VIEW = convertView;
        if(VIEW == null) {
            VIEW = LayoutInflater.from(getContext()).inflate(R.layout.deposit_item, parent, false);
        }

        DepositModel MODEL = getItem(position);

        TextView TXT_KEY = VIEW.findViewById(R.id.TXT_KEY);
        TextView TXT_DATE = VIEW.findViewById(R.id.TXT_DATE);
        TextView TXT_AMOUNT = VIEW.findViewById(R.id.TXT_AMOUNT);
        TextView TXT_BALANCE = VIEW.findViewById(R.id.TXT_BALANCE);
        TextView TXT_APP = VIEW.findViewById(R.id.TXT_APP);
        TextView TXT_PRE_POINTS = VIEW.findViewById(R.id.TXT_PRE_POINTS);
        ImageView IMG_INDICATOR = VIEW.findViewById(R.id.IMG_INDICATOR);

        ConstraintLayout SUCCESS = VIEW.findViewById(R.id.CARD_SUCCESS);

        // The literal text "NULL" marks a missing UPI key. getUPI must not return a real null,
        // because equals is called on it.
        if(MODEL.getUPI().equals("NULL")){
            TXT_KEY.setText("----------");
        } else {
            TXT_KEY.setText(MODEL.getUPI());
        }

        // The stored date is upper-cased before parsing with the same day, month, year, bar,
        // 12-hour time pattern used for bids.
        String myDate = MODEL.getDATE().toUpperCase();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy | hh:mm:ss aa", new Locale("EN"));
        Date date = null;
        // A parse failure leaves date null. The next block's getTime then throws, and its catch
        // shows the raw upper-cased text instead.
        try {
            date = sdf.parse(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try{
            long millis = date.getTime();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM | hh:mm aa", new Locale("EN"));
            TXT_DATE.setText(formatter.format(new Date(millis)));
        } catch(Exception e){
            TXT_DATE.setText(MODEL.getDATE().toUpperCase());
        }

        // The plus sign marks the amount as a credit to the balance.
        TXT_AMOUNT.setText("+"+MODEL.getAMOUNT());
        TXT_BALANCE.setText(""+MODEL.getBALANCE());
        TXT_APP.setText(MODEL.getAPP());
        // Balance and amount are strings here. The balance before the deposit is balance minus
        // amount, so "1500" minus "500" shows 1000.0, since a double prints with a decimal. Text
        // that is not a number throws NumberFormatException.
        TXT_PRE_POINTS.setText(""+(Double.parseDouble(MODEL.getBALANCE()) - Double.parseDouble(MODEL.getAMOUNT())));

        // Every row is shown as successful; no model field changes this.
        SUCCESS.setVisibility(View.VISIBLE);
        IMG_INDICATOR.setImageResource(R.drawable.ic_accept);

        return VIEW;
    }
}
