/*
 * Shows up to the 50 most recent notifications from the NOTIFICATIONS/TOTAL node in a ListView,
 * newest first. onViewCreated binds the views and starts a single one-shot read. The callback
 * builds NotificationModel objects into the static NOTIFICATION_LIST, reverses it and attaches a
 * new NotificationAdapter, showing TXT_NO when the node is absent.
 */
package com.brinorix.games2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brinorix.games2.R;
import com.brinorix.games2.adapter.NotificationAdapter;
import com.brinorix.games2.model.NotificationModel;
import com.brinorix.games2.utils.AppConstant;

import java.util.ArrayList;
import java.util.Collections;

public class NotificationFragment extends Fragment {

    Context CONTEXT;

    ConstraintLayout PROGRESS;
    ListView LIST;
    TextView TXT_NO;

    DatabaseReference ROOT;

    /**
     * Static, so the last loaded list is shared across instances; each GET_NOTIFICATION call
     * replaces it.
     */
    public static ArrayList<NotificationModel> NOTIFICATION_LIST;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.CONTEXT = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PROGRESS = view.findViewById(R.id.PROGRESS);
        PROGRESS.setVisibility(View.VISIBLE);
        TXT_NO = view.findViewById(R.id.TXT_NO);
        LIST = view.findViewById(R.id.NOTIFICATION_LIST);

        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();

        GET_NOTIFICATION();
    }

    /**
     * Overridden with an empty body, so nothing is written to the bundle for this fragment.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    /**
     * Reads once, with no live listener, so new notifications appear only when the fragment's view
     * is created again.
     */
    public void GET_NOTIFICATION() {
        NOTIFICATION_LIST = new ArrayList<>();
        // limitToLast(50) keeps the last 50 children in key order; with 80 children only the last
        // 50 are delivered.
        ROOT.child("NOTIFICATIONS").child("TOTAL").limitToLast(50).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Reset again in the callback so a repeated load never appends to an earlier
                // result.
                NOTIFICATION_LIST = new ArrayList<>();
                if (snapshot.exists()) {
                    for (DataSnapshot snap : snapshot.getChildren()) {
                        // Each child's key is parsed as a long and passed as the third argument; a
                        // non-numeric key throws NumberFormatException, and a missing TITLE or MSG
                        // throws NullPointerException.
                        NOTIFICATION_LIST.add(new NotificationModel(
                                snap.child("TITLE").getValue().toString(),
                                snap.child("MSG").getValue().toString(),
                                Long.parseLong(snap.getKey())
                        ));

                    }
                    // Children arrive in ascending key order, so reversing puts the highest key
                    // first.
                    Collections.reverse(NOTIFICATION_LIST);
                    // Prefers the activity, then the fragment's context, as the adapter's context;
                    // with neither, only a toast is shown and the list keeps its old adapter.
                    if (getActivity() != null) {
                        NotificationAdapter ADAPTER = new NotificationAdapter(getActivity(), NOTIFICATION_LIST);
                        LIST.setAdapter(ADAPTER);
                    } else {
                        if (getContext() != null) {
                            NotificationAdapter ADAPTER = new NotificationAdapter(getContext(), NOTIFICATION_LIST);
                            LIST.setAdapter(ADAPTER);
                        } else {
                            Toast.makeText(CONTEXT, "Error! Please restart the app", Toast.LENGTH_SHORT).show();
                        }
                    }
                    TXT_NO.setVisibility(View.GONE);

                    PROGRESS.setVisibility(View.GONE);
                } else {
                    // The node is absent, so an empty adapter is attached, clearing earlier rows,
                    // and TXT_NO is shown.
                    Collections.reverse(NOTIFICATION_LIST);
                    if (getActivity() != null) {
                        NotificationAdapter ADAPTER = new NotificationAdapter(getActivity(), NOTIFICATION_LIST);
                        LIST.setAdapter(ADAPTER);
                    } else {
                        if (getContext() != null) {
                            NotificationAdapter ADAPTER = new NotificationAdapter(getContext(), NOTIFICATION_LIST);
                            LIST.setAdapter(ADAPTER);
                        } else {
                            Toast.makeText(CONTEXT, "Error! Please restart the app", Toast.LENGTH_SHORT).show();
                        }
                    }
                    TXT_NO.setVisibility(View.VISIBLE);

                    PROGRESS.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A toast is shown and the progress view is hidden.
                Toast.makeText(CONTEXT, "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                PROGRESS.setVisibility(View.GONE);
            }
        });
    }
}
