/*
 * Shows one market's history chart as rows of date, open result, middle result and close result.
 * The data is read directly from the GameChartModel list given to the constructor. The adapter
 * keeps that list by reference, so later edits to it appear once the caller notifies the adapter.
 */
package com.brinorix.games2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinorix.games2.R;
import com.brinorix.games2.model.GameChartModel;

import org.jetbrains.annotations.NotNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GameChartAdapter extends RecyclerView.Adapter<GameChartAdapter.MyView> {

    private List<GameChartModel> MODEL;
    Context context;

    public class MyView extends RecyclerView.ViewHolder {

        TextView TXT_DATE, TXT_OPEN, TXT_MID, TXT_CLOSE;

        public MyView(View view) {
            super(view);
            TXT_DATE = view.findViewById(R.id.TXT_DATE);
            TXT_OPEN = view.findViewById(R.id.TXT_OPEN);
            TXT_MID = view.findViewById(R.id.TXT_MID);
            TXT_CLOSE = view.findViewById(R.id.TXT_CLOSE);
        }
    }

    public GameChartAdapter(List<GameChartModel> horizontalList, Context context) {
        this.MODEL = horizontalList;
        this.context = context;
    }

    @NotNull
    @Override
    public MyView onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.game_chart_item, parent, false);
        return new MyView(itemView);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NotNull MyView holder, final int position) {

        SimpleDateFormat df = new SimpleDateFormat("dd - MM - yyyy");
        // DATE holds epoch milliseconds as text, and Long.parseLong throws on anything else. The
        // value is formatted in the default time zone and locale as day, month and year separated
        // by spaced dashes.
        Date DATE = new Date(Long.parseLong(MODEL.get(position).getDATE()));
        holder.TXT_DATE.setText(df.format(DATE));
        holder.TXT_OPEN.setText(MODEL.get(position).getOPEN());
        // The middle result is wrapped in dashes, so 6 shows as "- 6 -" between the open and close
        // results.
        holder.TXT_MID.setText("- "+MODEL.get(position).getMID()+" -");
        holder.TXT_CLOSE.setText(MODEL.get(position).getCLOSE());

    }

    @Override
    public int getItemCount() {
        // Rows map one to one onto the list held in MODEL.
        return MODEL.size();
    }
}
