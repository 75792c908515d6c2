/*
 * Renders BidModel bids as bid_item rows in an ArrayAdapter, each showing the number, the points
 * with " Points" appended, and a delete card. On delete the bid's present index is found, its
 * points come off JodiDigitActivity.TOTAL, that index is removed from BID_LIST and BID_INDEX, and
 * BID_ADAPTER is redrawn, all static. Both lists must keep this adapter's order for the index to
 * match.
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
import com.brinorix.games2.games.JodiDigitActivity;
import com.brinorix.games2.model.BidModel;

import java.util.ArrayList;

public class JodiDigitAdapter extends ArrayAdapter<BidModel> {

    public JodiDigitAdapter(Context context, ArrayList<BidModel> dataModalArrayList) {
        // Resource id 0 is passed because getView inflates bid_item itself.
        super(context, 0, dataModalArrayList);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View VIEW = convertView;

        if (VIEW == null) {
            // Inflates a row only when the list has no recycled one to reuse.
            VIEW = LayoutInflater.from(getContext()).inflate(R.layout.bid_item, parent, false);
        }

        final BidModel MODEL = getItem(position);

        // No holder is cached, so these lookups run on every getView call.
        TextView TXT_NUMBERS = VIEW.findViewById(R.id.TXT_NUMBERS);
        TextView TXT_POINTS = VIEW.findViewById(R.id.TXT_POINTS);
        CardView BTN_DELETE = VIEW.findViewById(R.id.BTN_DELETE_BID);

        TXT_NUMBERS.setText(MODEL.getNUMBER());
        TXT_POINTS.setText(MODEL.getPOINTS()+" Points");

        BTN_DELETE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Found again at tap time because deletes elsewhere can shift rows; equals-based,
                // so the first equal bid wins, and -1 for a missing bid ends the handler.
                int position = getPosition(MODEL);
                if (position < 0) return;
                JodiDigitActivity.TOTAL -= MODEL.getPOINTS();
                JodiDigitActivity.BID_LIST.remove(position);
                JodiDigitActivity.BID_INDEX.remove(position);
                JodiDigitActivity.BID_ADAPTER.notifyDataSetChanged();

            }
        });

        return VIEW;

    }
}
