package com.galvivo.katesh;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

/**
 * What the tests share: a fresh app state (the app's statics and the stand-ins' memory live as long
 * as Robolectric's sandbox, across tests), the passing of time, and a user's drag.
 */
public final class Host {
    private Host() {
    }

    public static void reset() {
        Use.INSTANCE.resetScores();
        Variables.VETEM_LOJA = "";
        Variables.MULTIPLAYER_VETEM_LOJA = "";
        Variables.clockwiseDirection = false;
        Variables.onlineClockwiseDirection = false;
        Variables.DYSHE = false;
        Variables.table_bg = "table_green";
        Variables.card_backface = "card_back_blue";
        Variables.card_frontface_bg = Variables.LIGHT_FRONTFACE;
        Variables.activityOnHold = false;
        Variables.mRunnable = null;
        Variables.onResume = null;
        Variables.onPause = null;
        Variables.nextGameCallback = null;
        Variables.leaderBoardCallback = null;
        Variables.showAds = true;
        Variables.interstitialAd = null;
        ReflectionHelpers.setStaticField(FirebaseDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseAuth.class, "instance", null);
        ReflectionHelpers.setStaticField(GoogleSignIn.class, "lastSignedInAccount", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(LeaderboardsClient.class, "scores").clear();
        // the host's media info, so that the app's sounds can be created
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** Lets the given time pass on the main thread: animations, posted work, listeners. */
    public static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger puts the view down on the target view's place. */
    public static void drag(View view, View target) {
        int[] from = new int[2];
        int[] to = new int[2];
        view.getLocationOnScreen(from);
        target.getLocationOnScreen(to);
        dragBy(view, to[0] - from[0], to[1] - from[1]);
    }

    /** A finger moves the view by dx, dy. */
    public static void dragBy(View view, float dx, float dy) {
        int[] from = new int[2];
        view.getLocationOnScreen(from);
        long t = SystemClock.uptimeMillis();
        float x = from[0] + 5, y = from[1] + 5;
        touch(view, t, MotionEvent.ACTION_DOWN, x, y);
        touch(view, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(view, t + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, t + 150, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** The value at a path of the database, read as the app reads it. */
    public static Object dbValue(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle(10);
        return value[0];
    }

    private static void touch(View view, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
