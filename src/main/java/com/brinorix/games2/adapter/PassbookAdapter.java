/*
 * Renders one passbook entry per row from passbook_item, which holds four sub-layouts, one each
 * for DEPOSIT, WIN, WITHDRAW and PLAYED entries. Every bind hides all four and then shows and
 * fills only the one that matches getTYPE(). Any other type leaves the row with all four hidden.
 * Some balances are not read from the model but computed from other fields. A PLAYED entry also
 * fills a nested RecyclerView through PassbookPlayedNumberAdapter in a three-column grid.
 */
package com.brinorix.games2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorix.games2.R;
import com.brinorix.games2.model.PassbookModel;
import com.brinorix.games2.utils.AppConstant;

import java.util.ArrayList;

public class PassbookAdapter extends ArrayAdapter<PassbookModel> {

    /**
     * Kept for the nested adapter and the grid layout manager built in the PLAYED branch.
     */
    Context CONTEXT;

    public PassbookAdapter(Context context, ArrayList<PassbookModel> dataModalArrayList) {
        super(context, 0, dataModalArrayList);
        CONTEXT = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View VIEW = convertView;

        if (VIEW == null) {
            VIEW = LayoutInflater.from(getContext()).inflate(R.layout.passbook_item, parent, false);
        }

        PassbookModel MODEL = getItem(position);

        ConstraintLayout LAYOUT_WITHDRAW = VIEW.findViewById(R.id.LAYOUT_WITHDRAW);
        ConstraintLayout LAYOUT_DEPOSIT = VIEW.findViewById(R.id.LAYOUT_DEPOSIT);
        ConstraintLayout LAYOUT_PLAYED = VIEW.findViewById(R.id.LAYOUT_PLAYED);
        ConstraintLayout LAYOUT_WIN = VIEW.findViewById(R.id.LAYOUT_WIN);

        // All four panels are hidden before the type check, so a recycled row never keeps a panel
        // that was visible for an earlier item of a different type.
        LAYOUT_DEPOSIT.setVisibility(View.GONE);
        LAYOUT_WITHDRAW.setVisibility(View.GONE);
        LAYOUT_PLAYED.setVisibility(View.GONE);
        LAYOUT_WIN.setVisibility(View.GONE);

        // The type match is exact and case-sensitive. getTYPE() must not be null, because equals
        // is called on it.
        if (MODEL.getTYPE().equals("DEPOSIT")) {

            LAYOUT_DEPOSIT.setVisibility(View.VISIBLE);
            TextView TXT_DEPOSIT_DATE = VIEW.findViewById(R.id.TXT_DEPOSIT_DATE);
            TextView TXT_DEPOSIT_POINTS = VIEW.findViewById(R.id.TXT_DEPOSIT_POINTS);
            TextView TXT_DEPOSIT_RE_POINTS = VIEW.findViewById(R.id.TXT_DEPOSIT_RE_POINTS);
            TextView TXT_DEPOSIT_CREDIT_BY = VIEW.findViewById(R.id.TXT_DEPOSIT_CREDIT_BY);
            TextView TXT_DEPOSIT_PREVIOUS = VIEW.findViewById(R.id.TXT_DEPOSIT_PREVIOUS);

            TXT_DEPOSIT_DATE.setText(AppConstant.TIME_HH_MM_SS(MODEL.getMILLI_TIME()));
            TXT_DEPOSIT_POINTS.setText(MODEL.getCREDITED_POINTS() + " Points");
            // The earlier balance is not stored, so it is computed as NEW_POINTS minus
            // CREDITED_POINTS. For example, NEW_POINTS 1500 and CREDITED_POINTS 500 give "1000 +
            // 500 = 1500".
            TXT_DEPOSIT_RE_POINTS.setText((MODEL.getNEW_POINTS() - MODEL.getCREDITED_POINTS()) + " + " + MODEL.getCREDITED_POINTS() + " = " + MODEL.getNEW_POINTS());
            TXT_DEPOSIT_CREDIT_BY.setText(MODEL.getCREDITED_BY());
            // Shows the same computed earlier balance, so with the figures above it reads "1000
            // Points".
            TXT_DEPOSIT_PREVIOUS.setText((MODEL.getNEW_POINTS() - MODEL.getCREDITED_POINTS()) + " Points");

        } else if (MODEL.getTYPE().equals("WIN")) {

            LAYOUT_WIN.setVisibility(View.VISIBLE);
            TextView TXT_WIN_TITLE = VIEW.findViewById(R.id.TXT_WIN_TITLE);
            TextView TXT_WIN_DATE = VIEW.findViewById(R.id.TXT_WIN_DATE);
            TextView TXT_WIN_PREVIOUS = VIEW.findViewById(R.id.TXT_WIN_PREVIOUS);
            TextView TXT_WIN_POINTS = VIEW.findViewById(R.id.TXT_WIN_POINTS);
            TextView TXT_WIN_CURRENT = VIEW.findViewById(R.id.TXT_WIN_CURRENT);
            TextView TXT_WIN_GAME_TYPE = VIEW.findViewById(R.id.TXT_WIN_GAME_TYPE);
            TextView TXT_WIN_BID_NUMBER = VIEW.findViewById(R.id.TXT_WIN_BID_NUMBER);
            TextView TXT_WIN_BID_POINTS = VIEW.findViewById(R.id.TXT_WIN_BID_POINTS);

            TXT_WIN_TITLE.setText("Wining (" + MODEL.getMARKET_NAME() + ")");
            TXT_WIN_DATE.setText(AppConstant.TIME_HH_MM_SS(MODEL.getMILLI_TIME()));
            // For WIN entries the previous, won and current points all come straight from the
            // model, with nothing computed.
            TXT_WIN_PREVIOUS.setText(MODEL.getPREVIOUS_POINTS() + " Points");
            TXT_WIN_POINTS.setText(MODEL.getWIN_POINTS() + " Points");
            TXT_WIN_CURRENT.setText(MODEL.getCURRENT_POINTS() + " Points");
            TXT_WIN_GAME_TYPE.setText(MODEL.getGAME_TYPE());
            TXT_WIN_BID_NUMBER.setText(MODEL.getBID_NUMBER());
            TXT_WIN_BID_POINTS.setText("" + MODEL.getBID_POINTS() + " Points");

        } else if (MODEL.getTYPE().equals("WITHDRAW")) {

            LAYOUT_WITHDRAW.setVisibility(View.VISIBLE);
            TextView TXT_WITHDRAW_DATE = VIEW.findViewById(R.id.TXT_WITHDRAW_DATE);
            TextView TXT_WITHDRAW_POINTS = VIEW.findViewById(R.id.TXT_WITHDRAW_POINTS);
            TextView TXT_WITHDRAW_RE_POINTS = VIEW.findViewById(R.id.TXT_WITHDRAW_RE_POINTS);
            TextView TXT_WITHDRAW_STATUS = VIEW.findViewById(R.id.TXT_WITHDRAW_STATUS);
            TextView TXT_WITHDRAW_PREVIOUS = VIEW.findViewById(R.id.TXT_WITHDRAW_PREVIOUS);

            String STATUS = "";
            // STATUS is matched as text. "true" maps to Pending, "false" to Approved, and any
            // other value, including an empty string, to Rejected. A null STATUS throws, because
            // equals is called on it.
            if (MODEL.getSTATUS().equals("true")) {
                STATUS = "Pending";
            } else if (MODEL.getSTATUS().equals("false")) {
                STATUS = "Approved";
            } else {
                STATUS = "Rejected";
            }

            TXT_WITHDRAW_DATE.setText(AppConstant.TIME_HH_MM_SS(MODEL.getMILLI_TIME()));
            TXT_WITHDRAW_POINTS.setText(MODEL.getREQUEST_POINTS() + " Points");
            TXT_WITHDRAW_RE_POINTS.setText(MODEL.getRE_POINTS() + " Points");
            TXT_WITHDRAW_STATUS.setText(STATUS);
            // The earlier balance is computed as REQUEST_POINTS plus RE_POINTS. For example, a
            // 300-point request with RE_POINTS of 700 shows "1000 Points".
            TXT_WITHDRAW_PREVIOUS.setText((MODEL.getREQUEST_POINTS() + MODEL.getRE_POINTS()) + " Points");

        } else if (MODEL.getTYPE().equals("PLAYED")) {

            LAYOUT_PLAYED.setVisibility(View.VISIBLE);
            TextView TXT_PLAYED_DATE = VIEW.findViewById(R.id.TXT_PLAYED_DATE);
            TextView TXT_PLAYED_MARKET = VIEW.findViewById(R.id.TXT_PLAYED_MARKET);
            TextView TXT_PLAYED_PREVIOUS = VIEW.findViewById(R.id.TXT_PLAYED_PREVIOUS);
            TextView TXT_PLAYED_BID_POINTS = VIEW.findViewById(R.id.TXT_PLAYED_BID_POINTS);
            TextView TXT_PLAYED_CUR_POINTS = VIEW.findViewById(R.id.TXT_PLAYED_CUR_POINTS);
            TextView TXT_PLAYED_TYPE = VIEW.findViewById(R.id.TXT_PLAYED_TYPE);
            RecyclerView RECYCLE_NUMBERS = VIEW.findViewById(R.id.RECYCLE_NUMBERS);

            TXT_PLAYED_DATE.setText(AppConstant.TIME_HH_MM_SS(MODEL.getMILLI_TIME()));
            TXT_PLAYED_MARKET.setText("Played (" + MODEL.getMARKET() + ")");
            TXT_PLAYED_PREVIOUS.setText(MODEL.getPREVIOUS_POINTS() + " Points");
            // The leading "" makes the whole expression a String, for example "250 Points (4
            // Num)".
            TXT_PLAYED_BID_POINTS.setText("" + MODEL.getPOINTS() + " Points (" + MODEL.getNUMBERS() + " Num)");
            TXT_PLAYED_TYPE.setText(MODEL.getGAME_TYPE());
            // The balance after the bid is computed as PREVIOUS_POINTS minus POINTS. For example,
            // 1000 previous points and a 250-point bid show "750 Points".
            TXT_PLAYED_CUR_POINTS.setText((MODEL.getPREVIOUS_POINTS() - MODEL.getPOINTS()) + " Points");

            // A new nested adapter is created on each bind. It replaces whatever list a recycled
            // row's RecyclerView was showing with this entry's played numbers.
            PassbookPlayedNumberAdapter ADAPTER = new PassbookPlayedNumberAdapter(MODEL.getPLAYED_NUMBER_LIST(), CONTEXT);
            RECYCLE_NUMBERS.setAdapter(ADAPTER);
            // The grid places three played-number cells on each line.
            RECYCLE_NUMBERS.setLayoutManager(new GridLayoutManager(CONTEXT, 3));
        }

        return VIEW;
    }
}
