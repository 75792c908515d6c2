/*
 * Shows the day's games in a sorted RecyclerView built from two Firebase Realtime Database nodes.
 * GAMES holds each game's name, opening and closing times, flags and per-weekday value, and
 * RESULTS holds per-game, per-date OPEN, CLOSE and MID entries. The swipe-refresh gesture, the
 * filter radio group, the shared database listener and marketListCallback all end in
 * updateGameListBasedOnFilter. That method reads the saved BOOKMARK preference and loads either
 * every game or only the bookmarked ones. Both loaders start one asynchronous RESULTS read per
 * game, count the replies in a one-element array, and sort and submit the list only after the last
 * reply arrives.
 */
package com.brinorix.games2.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brinorix.games2.R;
import com.brinorix.games2.adapter.GameAdapter;
import com.brinorix.games2.model.GameModel;
import com.brinorix.games2.utils.AppConstant;
import com.brinorix.games2.utils.MarketListCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements MarketListCallback {

    /**
     * Set in onAttach and used for SharedPreferences and the adapter, so init must run after the
     * fragment is attached.
     */
    Context CONTEXT;

    public RecyclerView recyclerView;
    private GameAdapter gameAdapter;
    /**
     * CARD_NO is the empty-state view, PROGRESS the loading overlay and BTN_FILTER the button that
     * opens the filter card.
     */
    private ConstraintLayout CARD_NO, PROGRESS, BTN_FILTER;
    private SwipeRefreshLayout LAYOUT_REFRESH;
    NestedScrollView SCROLL_VIEW;

    private DatabaseReference ROOT;
    String SIMPLE_URL = "";
    String DATE = "";

    CardView CARD_FILTER;
    RadioGroup RADIO_FILTER;
    private RadioButton RADIO_DEFAULT, RADIO_FAVOURITE;

    /**
     * Tracks whether CARD_FILTER is open; toggleFilterVisibility flips it, and it is not reset
     * when a radio choice hides the card.
     */
    private boolean isFilter = false;

    /**
     * Kept as fields so onDestroyView can detach commonListener from both nodes.
     */
    private DatabaseReference dbRefResults, dbRefGames;
    private ValueEventListener commonListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.CONTEXT = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    public void init(View view) {
        recyclerView = view.findViewById(R.id.GAME_LIST);
        SCROLL_VIEW = view.findViewById(R.id.SCROLL_VIEW);
        view.setNestedScrollingEnabled(false);
        PROGRESS = view.findViewById(R.id.PROGRESS);
        PROGRESS.setVisibility(View.VISIBLE);
        CARD_NO = view.findViewById(R.id.CARD_NO);
        BTN_FILTER = view.findViewById(R.id.BTN_FILTER);
        CARD_FILTER = view.findViewById(R.id.CARD_FILTER_DEPOSIT);

        RADIO_FILTER = view.findViewById(R.id.RADIO_FILTER);

        RADIO_DEFAULT = view.findViewById(R.id.RADIO_DEFAULT);
        RADIO_FAVOURITE = view.findViewById(R.id.RADIO_FAVOURITE);

        LAYOUT_REFRESH = view.findViewById(R.id.LAYOUT_REFRESH);

        // ROOT points at the database URL from AppConstant and is the base for every one-shot read
        // in retrieveGames and retrieveBookmark.
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();
        SIMPLE_URL = new AppConstant().DATABASE_URL().replaceAll("\\.", "*");

        LAYOUT_REFRESH.setColorSchemeResources(R.color.PURPLE);
        CARD_FILTER.setVisibility(View.GONE);

        CARD_NO.setVisibility(View.GONE);

        // Attaches the live listener before the list is first built; its first delivery is skipped
        // through isFirstTime.
        autoRefresh();

        // Set up RecyclerView
        setRecyclerView();

        // Must run before the radio is checked below: setChecked fires the listener registered
        // here if it changes the checked button, and that saves the choice and loads the first
        // list.
        onClick();
        // Mode 0 is Context.MODE_PRIVATE; the saved BOOKMARK value "true" selects the favourites
        // filter, and anything else, including no entry, selects the default list.
        SharedPreferences SP = CONTEXT.getSharedPreferences("BRINORIX_GAMES", 0);
        if (SP.getString("BOOKMARK", "").equals("true")) {
            RADIO_FAVOURITE.setChecked(true);
        } else {
            RADIO_DEFAULT.setChecked(true);
        }
    }

    /**
     * Shared by both nodes' deliveries, so only the first initial snapshot, from whichever node
     * answers first, is skipped; the other node's initial snapshot and every later change trigger
     * a reload.
     */
    boolean isFirstTime=true;
    /**
     * Registers one ValueEventListener on both RESULTS and GAMES so a change in either node
     * reloads the visible list.
     */
    public void autoRefresh() {
// Reference to the RESULTS node in Firebase Realtime Database
        dbRefResults = FirebaseDatabase.getInstance().getReference("RESULTS");

// Reference to the GAMES node in Firebase Realtime Database
        dbRefGames = FirebaseDatabase.getInstance().getReference("GAMES");

        // Listener shared by the RESULTS and GAMES nodes
        commonListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (!isFirstTime) {
                    // This block will be executed whenever data in the RESULTS or GAMES node changes
                    LAYOUT_REFRESH.setRefreshing(true); // Show loading indicator
                    // Shows the refresh spinner at once, then reloads one second later on the main
                    // thread.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        // After a delay, update the game list based on the filter
                        updateGameListBasedOnFilter();
                    }, 1000);
                } else {
                    isFirstTime = false; // Update flag after the first execution
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };

// Add the common listener to both RESULTS and GAMES nodes
        dbRefResults.addValueEventListener(commonListener);
        dbRefGames.addValueEventListener(commonListener);    }

    /**
     * Detaching here stops database changes from reaching views that no longer exist; the null
     * check covers a view destroyed before autoRefresh ran.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (commonListener != null) {
            dbRefResults.removeEventListener(commonListener);
            dbRefGames.removeEventListener(commonListener);
        }
    }

    /**
     * Reloads the list under the currently saved filter when invoked through MarketListCallback.
     */
    @Override
    public void marketListCallback() {
        updateGameListBasedOnFilter();
    }

    private void setRecyclerView() {
        gameAdapter = new GameAdapter(CONTEXT);
        recyclerView.setAdapter(gameAdapter);
        // The adapter is created once per view and reused; each load replaces its contents with
        // submitList.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    }

    public void onClick() {
        BTN_FILTER.setOnClickListener(v -> toggleFilterVisibility());

        // Any radio change closes the filter card, saves the selection first and only then
        // reloads, because the reload reads the filter back from SharedPreferences rather than
        // from the buttons.
        RADIO_FILTER.setOnCheckedChangeListener((group, checkedId) -> {
            CARD_FILTER.setVisibility(View.GONE);
            saveFilterSelection();
            updateGameListBasedOnFilter();
        });

        // The refresh gesture reloads after a 150 ms delay; the spinner is cleared by whichever
        // load path finishes.
        LAYOUT_REFRESH.setOnRefreshListener(() -> new Handler(Looper.getMainLooper()).postDelayed(this::updateGameListBasedOnFilter, 150));
    }

    private void toggleFilterVisibility() {
        if (isFilter) {
            isFilter = false;
            CARD_FILTER.setVisibility(View.GONE);
        } else {
            isFilter = true;
            CARD_FILTER.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The default choice removes the key instead of writing "false"; both count as not bookmarked
     * when read back.
     */
    private void saveFilterSelection() {
        SharedPreferences SP = CONTEXT.getSharedPreferences("BRINORIX_GAMES", 0);
        if (RADIO_DEFAULT.isChecked()) {
            SP.edit().remove("BOOKMARK").apply();
        } else {
            SP.edit().putString("BOOKMARK", "true").apply();
        }
    }

    private void updateGameListBasedOnFilter() {
        PROGRESS.setVisibility(View.VISIBLE);
        // Reads the stored preference, not the radio state, so callers outside the radio group
        // follow the last saved choice.
        boolean isBookmarkSelected = CONTEXT.getSharedPreferences("BRINORIX_GAMES", 0).getString("BOOKMARK", "").equals("true");
        if (isBookmarkSelected) {
            retrieveBookmark();
        } else {
            retrieveGames();
        }
    }

    /**
     * Loads every child of GAMES, then for each game fetches its RESULTS entry for today's date
     * key and builds one GameModel per game.
     */
    public void retrieveGames() {
        ROOT.child("GAMES").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    CARD_NO.setVisibility(View.GONE);
                    // Upper-cased weekday name used to pick today's entry under each game's DAYS
                    // child.
                    String TODAY = AppConstant.formatDate(System.currentTimeMillis(), "EEE").toUpperCase();
                    // Stored in the DATE field; it is the child key under RESULTS/<gameId> that
                    // holds today's result.
                    DATE = AppConstant.DATE_YYYY_MM_DD_FULL(System.currentTimeMillis());
                    // The number of per-game result reads to wait for before the list is complete.
                    int totalCount = (int) snapshot.getChildrenCount();
                    // A one-element array so the anonymous listeners can increment a counter
                    // shared by all reads.
                    int[] COUNT = {0};
                    List<GameModel> tempList = new ArrayList<>();

                    for (DataSnapshot snap : snapshot.getChildren()) {

                        String key = snap.getKey();

                        // Replies arrive in any order, so models are collected in tempList and
                        // sorted only when all are in.
                        ROOT.child("RESULTS").child(key).child(DATE).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override public void onDataChange(@NonNull DataSnapshot snap1) {
                                boolean exists = snap1.exists();
                                // Without a result for today the three result fields show
                                // placeholder symbols; every GAMES field is passed through
                                // requireNonNull, so a game missing NAME, OPEN, CLOSE, DISABLE,
                                // HIDDEN or today's DAYS entry throws instead of being skipped.
                                GameModel model = new GameModel(
                                        key,Objects.requireNonNull(snap.child("NAME").getValue()).toString(),
                                        exists?Objects.requireNonNull(snap1.child("OPEN").getValue()).toString():"✦✦✦",
                                        exists?Objects.requireNonNull(snap1.child("CLOSE").getValue()).toString():"✦✦✦",
                                        exists?Objects.requireNonNull(snap1.child("MID").getValue()).toString():"✦✦",
                                        Long.parseLong(Objects.requireNonNull(snap.child("OPEN").getValue()).toString()),
                                        Long.parseLong(Objects.requireNonNull(snap.child("CLOSE").getValue()).toString()),
                                        Objects.requireNonNull(snap.child("DISABLE").getValue()).toString(),
                                        Objects.requireNonNull(snap.child("HIDDEN").getValue()).toString(),
                                        Objects.requireNonNull(snap.child("DAYS").child(TODAY).getValue()).toString()
                                );

                                tempList.add(model);

                                // Check if all elements are added
                                if (++COUNT[0] == totalCount) {
                                    // Sort the markets by opening time
                                    Collections.sort(tempList, (lhs, rhs) -> {
                                        // Compares zero-padded HH.mm strings, which order by time
                                        // of day: "09.30" sorts before "14.05", and the date part
                                        // of the stored time is ignored.
                                        String o1 = AppConstant.formatDate(lhs.getOPEN_TIME(), "HH.mm");
                                        String o2 = AppConstant.formatDate(rhs.getOPEN_TIME(), "HH.mm");
                                        return o1.compareTo(o2);
                                    });

                                    // Now update the adapter
                                    gameAdapter.submitList(tempList);
                                    PROGRESS.setVisibility(View.GONE);
                                    LAYOUT_REFRESH.setRefreshing(false);
                                }
                            }

                            @Override public void onCancelled(@NonNull DatabaseError error) {
                                Toast.makeText(getActivity(), "Connectivity Error", Toast.LENGTH_SHORT).show();
                                PROGRESS.setVisibility(View.GONE);
                                LAYOUT_REFRESH.setRefreshing(false);
                            }
                        });
                    }

                } else {
                    // With no GAMES node the list is cleared and the empty-state card replaces it.
                    gameAdapter.submitList(new ArrayList<>());
                    LAYOUT_REFRESH.setRefreshing(false);
                    CARD_NO.setVisibility(View.VISIBLE);
                    PROGRESS.setVisibility(View.GONE);

                }
            }

            @Override public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getActivity(), "Connectivity Error", Toast.LENGTH_SHORT).show();
                PROGRESS.setVisibility(View.GONE);
                LAYOUT_REFRESH.setRefreshing(false);
            }
        });
    }

    /**
     * Loads only the games whose IDs are keys in the BRINORIX_GAMES_BOOKMARK preferences, in two
     * rounds: GAMES details for each key, then today's RESULTS for each game still found.
     */
    public void retrieveBookmark() {
        // Filled from the second-round callbacks and submitted once the last of them completes.
        List<GameModel> list = new ArrayList<>();
        String TODAY = AppConstant.formatDate(System.currentTimeMillis(), "EEE").toUpperCase();
        DATE = AppConstant.DATE_YYYY_MM_DD_FULL(System.currentTimeMillis());
        SharedPreferences BMS = CONTEXT.getSharedPreferences("BRINORIX_GAMES_BOOKMARK", 0);
        // Collects the game details from the first round as JSON objects so the second round can
        // build models from them.
        JSONArray Markets = new JSONArray();

        // No bookmarks at all: submit the empty list and show the empty-state card without
        // touching the database.
        if (BMS.getAll().isEmpty()) {
            gameAdapter.submitList(list);
            CARD_NO.setVisibility(View.VISIBLE);
            PROGRESS.setVisibility(View.GONE);
            LAYOUT_REFRESH.setRefreshing(false);
        } else {
            // Only the keys are used; the stored values are ignored.
            Map<String, ?> keys = BMS.getAll();
            int[] READ = {0};
            for (Map.Entry<String, ?> entries : keys.entrySet()) {

                ROOT.child("GAMES").child(entries.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Counted before the existence check so a deleted game still counts
                        // towards keys.size().
                        READ[0]++;

                        if (snapshot.exists()) {
                            JSONObject Market = new JSONObject();
                            try {
                                Market.put("ID", entries.getKey());
                                // A missing field throws NullPointerException from toString();
                                // only JSONException is caught here.
                                Market.put("NAME", snapshot.child("NAME").getValue().toString());
                                Market.put("OPEN", snapshot.child("OPEN").getValue().toString());
                                Market.put("CLOSE", snapshot.child("CLOSE").getValue().toString());
                                Market.put("DISABLE", snapshot.child("DISABLE").getValue().toString());
                                Market.put("HIDDEN", snapshot.child("HIDDEN").getValue().toString());
                                Market.put("DAYS", snapshot.child("DAYS").child(TODAY).getValue().toString());
                                Markets.put(Market);
                            } catch (JSONException ignored) { }
                        } else {
                            // A bookmark whose game no longer exists in GAMES is removed from the
                            // preferences.
                            BMS.edit().remove(entries.getKey()).apply();
                        }

                        // All first-round reads are in; Markets holds one entry for each bookmark
                        // whose game still exists, in reply order.
                        if (READ[0] == keys.size()) {
                            // Every bookmarked game was deleted: reload to show the empty list.
                            if (Markets.length() == 0) retrieveBookmark();
                            // A separate counter counts the second-step result reads.
                            int[] DONE = {0};
                            // For an empty Markets this loop does nothing, and the
                            // retrieveBookmark call above redraws the empty state.
                            for (int i = 0; i < Markets.length(); i++) {

                                try {
                                    JSONObject Market = Markets.getJSONObject(i);
                                    // Reads today's result for this game under
                                    // RESULTS/<id>/<DATE>, as retrieveGames does.
                                    ROOT.child("RESULTS").child(Market.getString("ID")).child(DATE).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override public void onDataChange(@NonNull DataSnapshot snap1) {
                                            // Counted before the model is built so a reply whose
                                            // model fails is still counted towards
                                            // Markets.length(); that model is left out of the
                                            // list.
                                            DONE[0]++;
                                            GameModel model;
                                            try {
                                                // Without a result for today the result fields show
                                                // the same placeholder symbols as in retrieveGames.
                                                if (snap1.exists())
                                                    model = new GameModel(
                                                            Market.getString("ID"),Market.getString("NAME"),
                                                            snap1.child("OPEN").getValue().toString(),
                                                            snap1.child("CLOSE").getValue().toString(),
                                                            snap1.child("MID").getValue().toString(),
                                                            Long.parseLong(Market.getString("OPEN")),
                                                            Long.parseLong(Market.getString("CLOSE")),
                                                            Market.getString("DISABLE"),
                                                            Market.getString("HIDDEN"),
                                                            Market.getString("DAYS")
                                                    );
                                                else
                                                    model = new GameModel(
                                                            Market.getString("ID"),Market.getString("NAME"),
                                                            "✦✦✦","✦✦✦","✦✦",
                                                            Long.parseLong(Market.getString("OPEN")),
                                                            Long.parseLong(Market.getString("CLOSE")),
                                                            Market.getString("DISABLE"),
                                                            Market.getString("HIDDEN"),
                                                            Market.getString("DAYS")
                                                    );

                                                list.add(model);
                                            } catch (Exception ignored) { }

                                            // The last second-round reply sorts by opening time of
                                            // day, submits the list and hides the loaders.
                                            if (DONE[0] == Markets.length()) {

                                                Collections.sort(list, (lhs, rhs) -> {
                                                    String o1 = AppConstant.formatDate(lhs.getOPEN_TIME(), "HH.mm");
                                                    String o2 = AppConstant.formatDate(rhs.getOPEN_TIME(), "HH.mm");
                                                    return o1.compareTo(o2);
                                                });// market list sorting

                                                gameAdapter.submitList(list);
                                                PROGRESS.setVisibility(View.GONE);
                                                LAYOUT_REFRESH.setRefreshing(false);

                                                // The list can still be empty when every model
                                                // failed to build, so the empty-state card is set
                                                // from the final list.
                                                if (list.isEmpty()) {
                                                    CARD_NO.setVisibility(View.VISIBLE);
                                                } else {
                                                    CARD_NO.setVisibility(View.GONE);
                                                }

                                            }
                                        }

                                        @Override public void onCancelled(@NonNull DatabaseError error) {
                                            Toast.makeText(getActivity(), "Connectivity Error", Toast.LENGTH_SHORT).show();
                                            PROGRESS.setVisibility(View.GONE);
                                            LAYOUT_REFRESH.setRefreshing(false);
                                        }
                                    });
                                } catch (JSONException ignored) { }

                            }
                        }
                    }

                    @Override public void onCancelled(@NonNull DatabaseError error) {
                        Toast.makeText(getActivity(), "Connectivity Error", Toast.LENGTH_SHORT).show();
                        PROGRESS.setVisibility(View.GONE);
                        LAYOUT_REFRESH.setRefreshing(false);
                    }
                });

            }
        }

    }


}
