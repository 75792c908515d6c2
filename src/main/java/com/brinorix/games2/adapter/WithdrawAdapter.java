/*
 * Turns each withdrawal record into one row of the withdraw_item layout, reusing a recycled row
 * view when the list offers one. For each row it maps stored marker strings to display text,
 * reformats the stored date, works out the points held before the withdrawal, and shows exactly
 * one of three status cards with a matching indicator icon.
 */
package com.brinorix.games2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brinorix.games2.R;
import com.brinorix.games2.model.WithdrawModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class WithdrawAdapter extends ArrayAdapter<WithdrawModel> {

    /**
     * Passes 0 as the layout resource because getView inflates its own layout. The list given here
     * backs getItem and the row count.
     */
    public WithdrawAdapter(Context context, ArrayList<WithdrawModel> dataModalArrayList) {
        super(context, 0,dataModalArrayList);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View VIEW = convertView;

        // Inflates only when there is no recycled row to reuse. attachToRoot is false because the
        // ListView adds the row to its parent itself.
        if (VIEW == null) {
            VIEW = LayoutInflater.from(getContext()).inflate(R.layout.withdraw_item,parent,false);
        }

        WithdrawModel MODEL = getItem(position);

        TextView          TXT_PAYOUT_TO      = VIEW.findViewById(R.id.TXT_PAYOUT_TO);
        TextView          TXT_DATE           = VIEW.findViewById(R.id.TXT_DATE);
        TextView          TXT_AMOUNT         = VIEW.findViewById(R.id.TXT_AMOUNT);
        TextView          TXT_BALANCE        = VIEW.findViewById(R.id.TXT_BALANCE);
        TextView          TXT_APP            = VIEW.findViewById(R.id.TXT_APP);
        TextView          TXT_PRE_POINTS     = VIEW.findViewById(R.id.TXT_PRE_POINTS);
        ImageView         IMG_INDICATOR      = VIEW.findViewById(R.id.IMG_INDICATOR);
        ConstraintLayout  PENDING            = VIEW.findViewById(R.id.CARD_PENDING);
        ConstraintLayout  SUCCESS            = VIEW.findViewById(R.id.CARD_SUCCESS);
        ConstraintLayout  REJECT             = VIEW.findViewById(R.id.CARD_REJECT);

        // The literal text "NULL" marks a record with no payout target, so a dash line is shown in
        // its place.
        if (MODEL.getPAYOUT_TO().equals("NULL"))
            TXT_PAYOUT_TO.setText("----------");
        else
            TXT_PAYOUT_TO.setText(MODEL.getPAYOUT_TO());

        // The parse pattern and the display pattern must agree on field order with the stored
        // text, or every row falls into the "Unknown Date" branch.
        String myDate = MODEL.getDATE().toUpperCase();
        // Parsing and display are both fixed to English, and the shown
        // form drops year and seconds. Text that fails to parse shows "Unknown Date".
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy | hh:mm:ss aa", Locale.ENGLISH);
        Date date;
        try {
            date = sdf.parse(myDate);
            long millis = date.getTime();
            TXT_DATE.setText(new SimpleDateFormat("dd-MMM | hh:mm aa", new Locale("EN")).format(new Date(millis)));
        } catch (ParseException e) {
            e.printStackTrace();
            TXT_DATE.setText("Unknown Date");
        }

        // The amount is shown as its stored text with a leading minus sign, marking it as a debit.
        TXT_AMOUNT.setText("-" + MODEL.getAMOUNT());
        // The next line needs both the balance and the amount to parse as numbers, or it throws
        // NumberFormatException. For example, a balance of "150" and an amount of "50" show
        // "200.0".
        TXT_BALANCE.setText(MODEL.getBALANCE() + "");
        // Points before the withdrawal: current balance plus withdrawn amount
        TXT_PRE_POINTS.setText(Double.parseDouble(MODEL.getBALANCE()) + Double.parseDouble(MODEL.getAMOUNT()) + "");

        // The three marker values get fixed labels, and any other value is shown exactly as
        // stored.
        if (MODEL.getAPP().equals("NULL_UPI"))
            TXT_APP.setText("UPI payment");
        else if (MODEL.getAPP().equals("NULL_BANK"))
            TXT_APP.setText("Bank Transaction");
        else if (MODEL.getAPP().equals("AUTO"))
            TXT_APP.setText("Auto Select");
        else
            TXT_APP.setText(MODEL.getAPP());

        // This check runs after the app mapping, so a MANUAL type replaces whatever app label was
        // just set.
        if (MODEL.getTYPE().equals("MANUAL"))
            TXT_APP.setText("By Admin");

        // A status of "true" means pending, "REJECTED" means rejected, and any other value,
        // including "false", counts as success. Every branch sets all three cards, because a
        // recycled row may still show the previous row's card.
        if (MODEL.getPENDING().equals("true")) {
            PENDING.setVisibility(View.VISIBLE);
            SUCCESS.setVisibility(View.GONE);
            REJECT.setVisibility(View.GONE);
            IMG_INDICATOR.setImageResource(R.drawable.ic_pending);

        } else {
            if (MODEL.getPENDING().equals("REJECTED")) {
                PENDING.setVisibility(View.GONE);
                SUCCESS.setVisibility(View.GONE);
                REJECT.setVisibility(View.VISIBLE);
                IMG_INDICATOR.setImageResource(R.drawable.ic_reject);

            } else {
                REJECT.setVisibility(View.GONE);
                PENDING.setVisibility(View.GONE);
                SUCCESS.setVisibility(View.VISIBLE);
                IMG_INDICATOR.setImageResource(R.drawable.ic_accept);
            }
        }

        return VIEW;
    }

}
