/*
 * Shows the numbers played in one passbook PLAYED entry. Each element of the given list becomes
 * one passbook_played_item cell reading "number=total". The item count is the size of the list
 * passed to the constructor, which the adapter keeps and reads on every bind.
 */
package com.brinorix.games2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinorix.games2.R;
import com.brinorix.games2.model.PassbookModel;

import java.util.List;

public class PassbookPlayedNumberAdapter extends RecyclerView.Adapter<PassbookPlayedNumberAdapter.MyView> {

    private List<PassbookModel> MODEL;
    Context CONTEXT;

    public PassbookPlayedNumberAdapter(List<PassbookModel> horizontalList, Context context) {
        this.MODEL = horizontalList;
        CONTEXT = context;
    }

    @Override
    public PassbookPlayedNumberAdapter.MyView onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.passbook_played_item, parent, false);
        return new PassbookPlayedNumberAdapter.MyView(itemView);
    }

    @Override
    public void onBindViewHolder(final PassbookPlayedNumberAdapter.MyView holder, int position) {

        // Played numbers of seven or more characters get an 11 sp text size so the longer label
        // fits in its grid cell; setTextSize(float) uses sp units.
        if (MODEL.get(position).getPLAYED_NUMBER().length() >= 7)
            holder.TXT_NUMBER.setTextSize(11);

        // For example, a played number "5" with a total of 100 is shown as "5=100".
        holder.TXT_NUMBER.setText(MODEL.get(position).getPLAYED_NUMBER() + "=" + MODEL.get(position).getTOTAL());
    }

    /**
     * The holder looks up the TextView once when it is created, so binding does not search the
     * view tree each time.
     */
    public class MyView extends RecyclerView.ViewHolder {

        TextView TXT_NUMBER;

        public MyView(View view) {
            super(view);

            View VIEW = view;

            TXT_NUMBER = VIEW.findViewById(R.id.TXT_PLAYED_NUMBER);
        }
    }

    @Override
    public int getItemCount() {
        return MODEL.size();
    }


}
