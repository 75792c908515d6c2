/*
 * Shows one day's passbook for the signed-in user: deposits, wins, bids and withdrawals, read from
 * the user's transaction node in the realtime database for the selected date. A load is a fixed
 * chain of single-value reads: deposit, then win, then played, then withdraw. Each callback starts
 * the next one even when the data is empty or the read fails, and the last calls SETUP_PASSBOOK to
 * sort, total and display. The chain shares LIST and the running totals as fields, and these are
 * reset at the start of the deposit read. LOAD_ID stamps each load, so callbacks from a superseded
 * load stop instead of adding to the newer one.
 */
package com.brinorix.games2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brinorix.games2.R;
import com.brinorix.games2.adapter.PassbookAdapter;
import com.brinorix.games2.model.PassbookModel;
import com.brinorix.games2.utils.AppConstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PassbookFragment extends Fragment {

    Context CONTEXT;
    String UID = "", DATE = "";
    /**
     * Day offset from today, kept at or below 0: 0 is today and -1 is yesterday.
     */
    int DAY_COUNT = 0;

    ImageView BTN_BACK, BTN_BACK_DATE, BTN_NEXT_DATE;
    ListView LIST_PASSBOOK;
    ConstraintLayout PROGRESS, CARD_NO;
    TextView TXT_DATE, TXT_DEPOSIT, TXT_PLAYED, TXT_WITHDRAW;
    DatabaseReference ROOT;
    SwipeRefreshLayout LAYOUT_REFRESH;

    /**
     * Rows from all four sources for the current date, rebuilt by each load and ordered newest
     * first before display.
     */
    ArrayList<PassbookModel> LIST;
    /**
     * Running totals for the three summary texts, zeroed at the start of each load and increased
     * by the chained reads.
     */
    double DEPOSIT, WITHDRAW, PLAYED;
    /**
     * Generation counter: GET_PASSBOOK_DEPOSIT increments it and every later read in the chain
     * captures it, so a reply whose captured value no longer matches belongs to an older load and
     * is dropped.
     */
    int LOAD_ID = 0;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored so later database callbacks can build toasts, read preferences and create the
        // adapter.
        CONTEXT = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_passbook, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);
    }

    /**
     * Binds views, sets the date and user, then starts the first load; DATE and UID must be set
     * before GET_PASSBOOK_DEPOSIT because every read uses them as path segments.
     */
    public void init(View view){
        LIST = new ArrayList<>();

        PROGRESS = view.findViewById(R.id.PROGRESS);

        BTN_BACK = view.findViewById(R.id.BTN_BACK);
        BTN_BACK_DATE = view.findViewById(R.id.BTN_BACK_DATE);
        BTN_NEXT_DATE = view.findViewById(R.id.BTN_NEXT_DATE);
        TXT_DATE = view.findViewById(R.id.TXT_DATE);
        TXT_DEPOSIT = view.findViewById(R.id.TXT_DEPOSIT);
        TXT_PLAYED = view.findViewById(R.id.TXT_PLAYED);
        TXT_WITHDRAW = view.findViewById(R.id.TXT_WITHDRAW);
        LIST_PASSBOOK = view.findViewById(R.id.LIST_PASSBOOK);
        CARD_NO = view.findViewById(R.id.CARD_NO);
        LAYOUT_REFRESH = view.findViewById(R.id.LAYOUT_REFRESH);

        // The spinner stays up and the empty card stays hidden until SETUP_PASSBOOK decides
        // whether any rows exist.
        PROGRESS.setVisibility(View.VISIBLE);
        CARD_NO.setVisibility(View.GONE);


        // With DAY_COUNT at its starting value of 0 this is today's date key.
        DATE = AppConstant.DATE_YYYY_MM_DD_FULL(System.currentTimeMillis() - (DAY_COUNT * AppConstant.DAY_MILLI));

        // info...................................................................
        UID = CONTEXT.getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE).getString("USERNAME", "");

        // Root....................................................................
        LAYOUT_REFRESH.setColorSchemeResources(R.color.PURPLE);
        // Root reference at the app's configured database URL; every read below builds its path
        // from it.
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();


        GET_PASSBOOK_DEPOSIT();
    }

    /**
     * Starts a new load: bumps LOAD_ID, replaces LIST, zeroes the totals and reads the deposits
     * for DATE.
     */
    public void GET_PASSBOOK_DEPOSIT(){
        PROGRESS.setVisibility(View.VISIBLE);
        // Pre-increment, so this load's id differs from every earlier one, including a load still
        // waiting on a reply.
        final int id = ++LOAD_ID;
        LIST = new ArrayList<>();

        DEPOSIT = 0;
        PLAYED = 0;
        WITHDRAW = 0;

        ROOT.child("USERS TRANSACTION").child(UID).child("DEPOSIT").child("DATE WISE").child(DATE).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot Deposits) {
                // A newer load has started since this read was sent; returning here ends the stale
                // chain.
                if(id != LOAD_ID) return;
                if(Deposits.exists()){
                    for(DataSnapshot Deposit: Deposits.getChildren()){
                        // Each child key is the entry's time in milliseconds; AMOUNT adds to the
                        // deposit total, and the row also carries TOTAL and the payer and payee
                        // text.
                        DEPOSIT = DEPOSIT + Double.parseDouble(Deposit.child("AMOUNT").getValue().toString());
                        LIST.add(new PassbookModel(Long.parseLong(Deposit.getKey()),
                                Double.parseDouble(Deposit.child("AMOUNT").getValue().toString()),
                                Double.parseDouble(Deposit.child("TOTAL").getValue().toString()),
                                Deposit.child("PAYMENT_BY").getValue().toString() + " (" + Deposit.child("PAYMENT_TO").getValue().toString() + ")",
                                "Deposit",
                                "DEPOSIT"));
                    }
                    // passbook wining
                    GET_PASSBOOK_WINING();
                }else{
                    // passbook wining
                    GET_PASSBOOK_WINING();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                if(id != LOAD_ID) return;
                // The toast reports the failure, but the chain still continues, so the remaining
                // categories are still read and shown.
                Toast.makeText(CONTEXT, "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                // passbook wining
                GET_PASSBOOK_WINING();
            }
        });
    }

    /**
     * Reads wins for DATE and appends them to LIST, continuing the load that GET_PASSBOOK_DEPOSIT
     * began.
     */
    public void GET_PASSBOOK_WINING(){
        PROGRESS.setVisibility(View.VISIBLE);
        // Captured without incrementing, so this read stays tied to the current load.
        final int id = LOAD_ID;

        ROOT.child("USERS TRANSACTION").child(UID).child("WIN").child("DATE WISE").child(DATE).addListenerForSingleValueEvent(new ValueEventListener() {
          @Override
          public void onDataChange(@NonNull DataSnapshot Markets) {
              if(id != LOAD_ID) return;
              if(Markets.exists()){
                  // Wins are nested two levels deep: one child per market, then one child per win
                  // keyed by its time in milliseconds.
                  for(DataSnapshot Market:Markets.getChildren()){
                      for(DataSnapshot Wining:Market.getChildren()){
                          DEPOSIT = DEPOSIT + Double.parseDouble(Wining.child("WIN_POINTS").getValue().toString());
                          LIST.add(new PassbookModel(Long.parseLong(Wining.getKey()), "WIN",
                                  Wining.child("MARKET_NAME").getValue().toString(),
                                  Wining.child("TYPE").getValue().toString() + " (" + Wining.child("OPEN_CLOSE").getValue().toString() + ")",
                                  Double.parseDouble(Wining.child("PREVIOUS_POINTS").getValue().toString()),
                                  Double.parseDouble(Wining.child("WIN_POINTS").getValue().toString()),
                                  Double.parseDouble(Wining.child("NEW_POINTS").getValue().toString()),
                                  Double.parseDouble(Wining.child("POINTS").getValue().toString()),
                                  Wining.child("NUMBER").getValue().toString()));
                      }
                  }
                  // passbook played
                  GET_PASSBOOK_PLAYED();
              }else{
                  // passbook played
                  GET_PASSBOOK_PLAYED();
              }
          }

          @Override
          public void onCancelled(@NonNull DatabaseError error) {
              if(id != LOAD_ID) return;
              Toast.makeText(CONTEXT, "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
              // passbook played
              GET_PASSBOOK_PLAYED();
          }
        });
    }

    /**
     * Reads bids for DATE and folds runs of matching bids within each market into card rows.
     */
    public void GET_PASSBOOK_PLAYED(){
        final int id = LOAD_ID;

        ROOT.child("USERS TRANSACTION").child(UID).child("BID").child("DATE WISE").child(DATE).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot Markets) {
                if(id != LOAD_ID) return;
                if(Markets.exists()){
                    // Grouping state is reset for every market child, so a card never spans two
                    // markets' children.
                    for(DataSnapshot Market:Markets.getChildren()){

                        // type check.................................
                        boolean isFirst = true;
                        int CardNumberCount = 0;
                        double CardTotalPoints = 0;
                        long Milli = 0;
                        String MarketName = "", Type = "", Game = "",OpenClose = "";
                        double PrePoints = 0;
                        List<PassbookModel> PLAYED_NUMBER_LIST = new ArrayList<>();
                        // type check.................................


                        for(DataSnapshot Bid:Market.getChildren()){

                            // The first bid seeds the card's time, type, market, open/close value
                            // and starting points.
                            if(isFirst){
                                Milli = Long.parseLong(Bid.getKey());
                                Type = Bid.child("TYPE").getValue().toString();
                                MarketName = Bid.child("MARKET_NAME").getValue().toString();
                                OpenClose = Bid.child("OPEN_CLOSE").getValue().toString();
                                PrePoints = Double.parseDouble(Bid.child("PREVIOUS_POINTS").getValue().toString());

                                // The label uses GAME when present, otherwise TYPE, followed by
                                // OPEN_CLOSE in brackets.
                                if(Bid.child("GAME").exists()){
                                    Game = Bid.child("GAME").getValue().toString() + " (" + Bid.child("OPEN_CLOSE").getValue().toString() + ")";
                                }else{
                                    Game = Bid.child("TYPE").getValue().toString() + " (" + Bid.child("OPEN_CLOSE").getValue().toString() + ")";
                                }
                                isFirst = false;
                            }

                            // A bid starts a new card when its TYPE, OPEN_CLOSE or MARKET_NAME
                            // differs from the open card, or when its key is more than 60000 ms
                            // after the card's first bid; for example, keys 1000, 30000 and 70000
                            // with equal fields give a card of two (30000 ≤ 61000) and a new card
                            // at 70000.
                            if(CardNumberCount > 0){
                                if(!Bid.child("TYPE").getValue().toString().equals(Type) ||
                                        Long.parseLong(Bid.getKey()) > (Milli + 60000) || !OpenClose.equals(Bid.child("OPEN_CLOSE").getValue().toString()) || !MarketName.equals(Bid.child("MARKET_NAME").getValue().toString())){
                                    // Closes the open card with its count, summed points and
                                    // number rows, then reseeds from this bid, which becomes the
                                    // new card's first entry.
                                    LIST.add(new PassbookModel(Milli, "PLAYED",
                                            MarketName,
                                            CardNumberCount,
                                            PrePoints, CardTotalPoints,
                                            Game, PLAYED_NUMBER_LIST));

                                    CardNumberCount = 0;
                                    CardTotalPoints = 0;
                                    PLAYED_NUMBER_LIST = new ArrayList<>();
                                    Milli = Long.parseLong(Bid.getKey());
                                    Type = Bid.child("TYPE").getValue().toString();
                                    MarketName = Bid.child("MARKET_NAME").getValue().toString();
                                    OpenClose = Bid.child("OPEN_CLOSE").getValue().toString();
                                    PrePoints = Double.parseDouble(Bid.child("PREVIOUS_POINTS").getValue().toString());
                                    if(Bid.child("GAME").exists()){
                                        Game = Bid.child("GAME").getValue().toString() + " (" + Bid.child("OPEN_CLOSE").getValue().toString() + ")";
                                    }else {
                                        Game = Bid.child("TYPE").getValue().toString() + " (" + Bid.child("OPEN_CLOSE").getValue().toString() + ")";
                                    }
                                }
                            }

                            // Every bid counts toward the day's played total and the open card,
                            // whether or not it just started a new card.
                            PLAYED = PLAYED + Double.parseDouble(Bid.child("POINTS").getValue().toString());
                            CardTotalPoints = CardTotalPoints + Double.parseDouble(Bid.child("POINTS").getValue().toString());
                            CardNumberCount++;
                            // Each card keeps its individual numbers and points for the row's
                            // detail view.
                            PLAYED_NUMBER_LIST.add(new PassbookModel(Bid.child("NUMBER").getValue().toString(),
                                    Double.parseDouble(Bid.child("POINTS").getValue().toString())));

                        }

                        // Flushes the market's last open card; the count check skips markets that
                        // had no bids.
                        if (CardNumberCount > 0){
                            LIST.add(new PassbookModel(Milli, "PLAYED",
                                    MarketName,
                                    CardNumberCount,
                                    PrePoints, CardTotalPoints,
                                    Game, PLAYED_NUMBER_LIST));
                        }

                    }
                    GET_PASSBOOK_WITHDRAW();
                }else{
                    GET_PASSBOOK_WITHDRAW();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // As in the earlier reads, a failure still hands on to the withdraw read so the
                // load can finish.
                if(id != LOAD_ID) return;
                Toast.makeText(CONTEXT, "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                GET_PASSBOOK_WITHDRAW();
            }
        });
    }

    /**
     * Last read of the chain: appends withdrawals for DATE and then displays everything.
     */
    public void GET_PASSBOOK_WITHDRAW(){
        final int id = LOAD_ID;
        PROGRESS.setVisibility(View.VISIBLE);

        ROOT.child("USERS TRANSACTION").child(UID).child("WITHDRAW").child("DATE WISE").child(DATE).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot Withdraws) {
                if(id != LOAD_ID) return;
                if(Withdraws.exists()){
                    for(DataSnapshot Withdraw:Withdraws.getChildren()){
                        // AMOUNT adds to the withdraw total; PENDING and PAYOUT_TO are stored on
                        // the row as text.
                        WITHDRAW = WITHDRAW + Double.parseDouble(Withdraw.child("AMOUNT").getValue().toString());

                        LIST.add(new PassbookModel(Long.parseLong(Withdraw.getKey()),
                            "WITHDRAW",
                            Double.parseDouble(Withdraw.child("AMOUNT").getValue().toString()),
                            Double.parseDouble(Withdraw.child("TOTAL").getValue().toString()),
                            Withdraw.child("PENDING").getValue().toString(),
                            Withdraw.child("PAYOUT_TO").getValue().toString()));
                    }
                    // setup adapter
                    SETUP_PASSBOOK();
                }else{
                    // setup adapter
                    SETUP_PASSBOOK();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                if(id != LOAD_ID) return;
                Toast.makeText(CONTEXT, "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                // setup adapter
                SETUP_PASSBOOK();
            }
        });
    }

    /**
     * Runs at the end of a load's chain: orders the rows, fills the summary and list, and clears
     * the loading indicators.
     */
    public void SETUP_PASSBOOK(){
        Collections.sort(LIST, new Comparator<PassbookModel>() {
            @Override
            public int compare(PassbookModel o1, PassbookModel o2) {
                // Compares the times as decimal strings, which matches numeric order while all
                // times have the same number of digits.
                return ("" + o1.getMILLI_TIME()).compareTo("" + o2.getMILLI_TIME());
            }
        });

        // Ascending order reversed gives newest first.
        Collections.reverse(LIST);

        TXT_DEPOSIT.setText(""+DEPOSIT);
        TXT_WITHDRAW.setText(""+WITHDRAW);
        TXT_PLAYED.setText(""+PLAYED);

        // Uses the same day offset that onClick uses to build DATE, in the shorter date format.
        TXT_DATE.setText(AppConstant.DATE_YYYY_MM_DD_HALF(System.currentTimeMillis() + (DAY_COUNT * AppConstant.DAY_MILLI)));

        // The empty-state card appears only when none of the four reads produced a row.
        if(LIST.isEmpty()){
            CARD_NO.setVisibility(View.VISIBLE);
        }else{
            CARD_NO.setVisibility(View.GONE);
        }
        // A new adapter over LIST on each load replaces the previous list contents.
        PassbookAdapter adapter = new PassbookAdapter(CONTEXT, LIST);
        LIST_PASSBOOK.setAdapter(adapter);

        PROGRESS.setVisibility(View.GONE);

        // Ends the pull-to-refresh spinner when this load came from a swipe.
        if(LAYOUT_REFRESH.isRefreshing()){
            LAYOUT_REFRESH.setRefreshing(false);
        }

        // Listeners are reattached after each load; setting a listener replaces the previous one,
        // so they do not stack.
        onClick();
    }


    public void onClick(){
        BTN_NEXT_DATE.setOnClickListener(v->{
            // Raising the offset and undoing it when it passes 0 keeps the user from going beyond
            // today; for example, at 0 it becomes 1, is put back to 0 and nothing loads, while at
            // -2 it becomes -1 and yesterday loads.
            DAY_COUNT++;
            if(DAY_COUNT > 0){
                DAY_COUNT--;
                return;
            }
            DATE = AppConstant.DATE_YYYY_MM_DD_FULL(System.currentTimeMillis() + (DAY_COUNT * AppConstant.DAY_MILLI));
            GET_PASSBOOK_DEPOSIT();
        });

        BTN_BACK_DATE.setOnClickListener(v->{
            // There is no lower limit; each press moves one more day back.
            DAY_COUNT--;
            DATE = AppConstant.DATE_YYYY_MM_DD_FULL(System.currentTimeMillis() + (DAY_COUNT * AppConstant.DAY_MILLI));
            GET_PASSBOOK_DEPOSIT();
        });

        LAYOUT_REFRESH.setOnRefreshListener(()->{
            Handler handler = new Handler(Looper.getMainLooper());
            // After 1500 ms a fresh load starts for the same DATE, and SETUP_PASSBOOK later clears
            // the refreshing state.
            handler.postDelayed(this::GET_PASSBOOK_DEPOSIT, 1500);
        });

    }

}
