/*
 * Runs at process start before any activity. It reads config.json from assets into the static
 * config that screens read, then restores token and playerInfo through DB.loadPlayerInfo. If the
 * asset is missing or is not valid JSON, the error is logged and config keeps its previous value,
 * an empty object at first. The analytics tracker is created on first request and reused after
 * that.
 */
package co.zallaza.quiz.woohoosurfquiz;

import android.app.Application;
import android.util.Log;

import co.zallaza.quiz.util.DB;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the app's config from assets/config.json and the player's token and info that DB stored,
 * and hands out the analytics tracker.
 */
public class AndroidApplication extends Application {
    public static final String TAG = "APPLICATION";

    /**
     * Static so activities and DB can read it without holding the Application instance.
     */
    public static JSONObject config = new JSONObject();

    /**
     * These defaults hold until loadPlayerInfo runs; DB reads and writes these fields directly.
     */
    public String token = "";
    public JSONObject playerInfo = new JSONObject();

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            Scanner scanner = new Scanner(getAssets().open("config.json"), "UTF-8");
            // The \A delimiter makes next() return the whole stream as one token.
            config = new JSONObject(scanner.useDelimiter("\\A").next());
            scanner.close();
        } catch (IOException | JSONException e) {
            String stack = DB.stackTraceToString(e);
            Log.e(TAG, "Config " + e + " " + stack);
        }

        // Runs even when the config failed to load, so stored player data is still restored.
        DB.loadPlayerInfo(this);
    }

    /**
     * synchronized so that concurrent first calls create one tracker; later calls return that same
     * one.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}
