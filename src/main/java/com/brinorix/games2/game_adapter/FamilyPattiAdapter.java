/*
 * Binds a list of BidModel bids into bid_item rows for a RecyclerView, each showing the number,
 * the points with a " Points" suffix, and a delete card. Tapping delete updates static fields of
 * FamilyPattiActivity in order: TOTAL loses the row's points, the same index leaves BID_LIST and
 * then BID_INDEX, and BID_ADAPTER redraws. The index is the row's place in this adapter's list, so
 * both activity lists have to hold their entries in that order.
 */
package com.brinorix.games2.game_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorix.games2.R;
import com.brinorix.games2.games.FamilyPattiActivity;
import com.brinorix.games2.model.BidModel;

import java.util.List;

public class FamilyPattiAdapter extends RecyclerView.Adapter<FamilyPattiAdapter.MyView>{

    /**
     * Kept by reference from the constructor; rows and getItemCount follow this list's current
     * contents.
     */
    private List<BidModel> MODEL;
    Context context;

    public FamilyPattiAdapter(List<BidModel> horizontalList, Context context) {
        this.MODEL = horizontalList;
        this.context = context;
    }

    /**
     * Finds the number, points and delete views once per inflated row so binding a recycled row
     * only sets them.
     */
    public class MyView extends RecyclerView.ViewHolder {

        TextView TXT_NUMBERS,TXT_POINTS;
        CardView BTN_DELETE;

        public MyView(View view) {

            super(view);

            TXT_NUMBERS = view.findViewById(R.id.TXT_NUMBERS);
            TXT_POINTS = view.findViewById(R.id.TXT_POINTS);
            BTN_DELETE = view.findViewById(R.id.BTN_DELETE_BID);
        }
    }

    @Override
    public MyView onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false since RecyclerView adds the row; parent supplies the layout
        // params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bid_item, parent, false);
        return new MyView(itemView);
    }

    @Override
    public void onBindViewHolder(final MyView holder, final int position) {
        holder.TXT_NUMBERS.setText(MODEL.get(position).getNUMBER());
        holder.TXT_POINTS.setText(MODEL.get(position).getPOINTS()+" Points");

        // The listener reads the holder's current adapter position when tapped, so it always
        // matches the row.
        holder.BTN_DELETE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The points are read while the row is still present. Example: a TOTAL of 200
                // minus a 75-point row leaves 125.
                FamilyPattiActivity.TOTAL -= MODEL.get(position).getPOINTS();
                FamilyPattiActivity.BID_LIST.remove(position);
                FamilyPattiActivity.BID_INDEX.remove(position);
                // notifyDataSetChanged rebinds all visible rows, so those after the removed one
                // shift up by one.
                FamilyPattiActivity.BID_ADAPTER.notifyDataSetChanged();

            }
        });
    }

    @Override
    public int getItemCount() {
        return MODEL.size();
    }
}
