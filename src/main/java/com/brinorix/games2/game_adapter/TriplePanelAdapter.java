/*
 * An adapter for TriplePanelActivity's bid list that works like the single-panel one. Each row
 * shows a bid's number and points. Deleting a row subtracts its points from
 * TriplePanelActivity.TOTAL, removes the matching index from BID_LIST and BID_INDEX, and then
 * notifies BID_ADAPTER so the list redraws.
 */
package com.brinorix.games2.game_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.brinorix.games2.R;
import com.brinorix.games2.games.TriplePanelActivity;
import com.brinorix.games2.model.BidModel;

import java.util.ArrayList;

public class TriplePanelAdapter extends ArrayAdapter<BidModel> {

    public TriplePanelAdapter(@NonNull Context context, ArrayList<BidModel> dataModalArrayList) {
        // A layout id of 0 is enough because getView always supplies its own inflated bid_item
        // row.
        super(context, 0, dataModalArrayList);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View VIEW = convertView;

        // Only a missing convertView causes inflation; reused rows just get their texts and click
        // listener replaced for the new position.
        if (VIEW == null) {
            VIEW = LayoutInflater.from(getContext()).inflate(R.layout.bid_item, parent, false);
        }

        final BidModel MODEL = getItem(position);
        TextView TXT_NUMBERS = VIEW.findViewById(R.id.TXT_NUMBERS);
        TextView TXT_POINTS = VIEW.findViewById(R.id.TXT_POINTS);
        CardView BTN_DELETE = VIEW.findViewById(R.id.BTN_DELETE_BID);

        TXT_NUMBERS.setText(MODEL.getNUMBER());
        // The double is concatenated directly, so 10 points renders as "10.0 Points".
        TXT_POINTS.setText(MODEL.getPOINTS() + " Points");

        BTN_DELETE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions shift after each removal, so the bid is located again by identity at
                // click time, and a -1 result exits early.
                int position = getPosition(MODEL);
                if (position < 0) return;
                // TOTAL is lowered before the lists shrink, and the same index must address this
                // bid in both BID_LIST and BID_INDEX.
                TriplePanelActivity.TOTAL -= MODEL.getPOINTS();
                TriplePanelActivity.BID_LIST.remove(position);
                TriplePanelActivity.BID_INDEX.remove(position);
                TriplePanelActivity.BID_ADAPTER.notifyDataSetChanged();
            }
        });

        return VIEW;
    }
}
