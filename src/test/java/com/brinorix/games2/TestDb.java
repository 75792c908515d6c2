package com.brinorix.games2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import androidx.annotation.NonNull;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.lang.reflect.Field;
import org.robolectric.RuntimeEnvironment;

/** Shared test helper: seeds and reads the in-memory database, wipes it and the app's preferences. */
public class TestDb {

    public static DatabaseReference root() {
        return FirebaseDatabase.getInstance().getReference();
    }

    // A fresh database, as in a new process: drops the tree and also the lasting listeners that earlier
    // tests' screens left behind (wiping only the tree would call those back with no data).
    public static void clear() {
        try {
            Field instance = FirebaseDatabase.class.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE).edit().clear().commit();
        idle();
    }

    public static void put(String path, Object v) {
        root().child(path).setValue(v);
        idle();
    }

    public static Object get(String path) {
        Object[] out = new Object[1];
        root().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(@NonNull DataSnapshot snapshot) { out[0] = snapshot.getValue(); }
            @Override public void onCancelled(@NonNull DatabaseError error) { }
        });
        idle();
        return out[0];
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void login(String phone) {
        RuntimeEnvironment.getApplication().getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE).edit()
                .putString("USERNAME", phone).putString("AUTH", "true").commit();
    }
}
