/*
 * Binds each MarketModel to a market_item row that shows the market name and its open and close
 * totals, and makes both totals clickable. Tapping either total starts HistoryActivity with the
 * market's name, id, date and type as extras. It also adds an OPEN_CLOSE extra of "OPEN" or
 * "CLOSE", depending on which total was tapped, and then applies a custom transition animation.
 * The constructor keeps the context as an Activity because the transition call needs one.
 */
package com.brinorix.games2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brinorix.games2.R;
import com.brinorix.games2.activity.HistoryActivity;
import com.brinorix.games2.model.MarketModel;

import java.util.ArrayList;

public class MarketAdapter extends ArrayAdapter<MarketModel> {

    /**
     * Typed as Activity so overridePendingTransition can be called on it. The constructor's cast
     * throws ClassCastException if the adapter is built with a context that is not an Activity.
     */
    Activity CONTEXT;

    public MarketAdapter(Context context, ArrayList<MarketModel> dataModalArrayList) {
        super(context, 0, dataModalArrayList);
        CONTEXT = (Activity) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and a new one is inflated only when the list passes
        // null.
        View VIEW = convertView;
        if (VIEW == null)
            VIEW = LayoutInflater.from(getContext()).inflate(R.layout.market_item, parent, false);

        MarketModel MODEL = getItem(position);

        TextView TXT_GAME_NAME = VIEW.findViewById(R.id.TXT_GAME_NAME);
        TextView TXT_OPEN = VIEW.findViewById(R.id.TXT_OPEN);
        TextView TXT_CLOSE = VIEW.findViewById(R.id.TXT_CLOSE);

        TXT_GAME_NAME.setText(MODEL.getMARKET_NAME());
        // Concatenating with "" turns the total into a String, so the CharSequence overload of
        // setText is used. If the total is an int, setText(int) would instead treat it as a string
        // resource id.
        TXT_OPEN.setText(""+MODEL.getOPEN_TOTAL());
        TXT_CLOSE.setText(""+MODEL.getCLOSE_TOTAL());

        // Both listeners are set again on every bind and replace the ones on a recycled row, so
        // each listener always reads the MODEL of the item now in this row.
        TXT_OPEN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HistoryActivity.class);
                intent.putExtra("MARKET_NAME", MODEL.getMARKET_NAME());
                intent.putExtra("MARKET_ID", MODEL.getMARKET_ID());
                intent.putExtra("DATE", MODEL.getDATE());
                intent.putExtra("TYPE", MODEL.getTYPE());
                // This extra is the only difference from the CLOSE listener below.
                intent.putExtra("OPEN_CLOSE", "OPEN");
                getContext().startActivity(intent);
                // Called right after startActivity so the two animations apply to the transition
                // just started.
                CONTEXT.overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
            }
        });

        TXT_CLOSE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HistoryActivity.class);
                intent.putExtra("MARKET_NAME", MODEL.getMARKET_NAME());
                intent.putExtra("MARKET_ID", MODEL.getMARKET_ID());
                intent.putExtra("DATE", MODEL.getDATE());
                intent.putExtra("TYPE", MODEL.getTYPE());
                intent.putExtra("OPEN_CLOSE", "CLOSE");
                getContext().startActivity(intent);
                CONTEXT.overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
            }
        });

        return VIEW;
    }
}
