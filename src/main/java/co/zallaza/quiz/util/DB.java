/*
 * Persists the player's token and info in the private "player" SharedPreferences and pushes the
 * info to the server named by the config's server_url. loadPlayerInfo fills the AndroidApplication
 * fields at start-up. Screens then change app.token and app.playerInfo, and savePlayerInfo commits
 * both to prefs and posts them as JSON on a new thread. JSON and network failures are logged with
 * stackTraceToString rather than thrown.
 */
package co.zallaza.quiz.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import co.zallaza.quiz.woohoosurfquiz.AndroidApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the player's token and info in SharedPreferences and sends the info to the game server.
 */
public class DB {
    public static final String TAG = "DB";
    public static final String PREFS = "player";

    /**
     * MODE_PRIVATE keeps the file to this app, and every read and write here goes through this one
     * file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void loadPlayerInfo(AndroidApplication app) {
        SharedPreferences prefs = prefs(app);
        // A missing token becomes the empty string, the same value resetToken sets.
        app.token = prefs.getString("token", "");
        try {
            // If the stored text is not valid JSON, the error is logged and app.playerInfo keeps
            // whatever it held before.
            app.playerInfo = new JSONObject(prefs.getString("playerInfo", "{}"));
        } catch (JSONException e) {
            Log.e(TAG, "JSONException " + e + " " + stackTraceToString(e));
        }
    }

    public static void resetToken(AndroidApplication app, Context context) {
        app.token = "";
        // commit writes synchronously, so the removal is on disk before this returns.
        prefs(context).edit().remove("token").commit();
    }

    public static void savePlayerInfoLocally(Context context, AndroidApplication app) {
        // Writes both keys in one commit; playerInfo is stored as its JSON text, so it must not be
        // null.
        prefs(context).edit()
                .putString("token", app.token)
                .putString("playerInfo", app.playerInfo.toString())
                .commit();
    }

    /**
     * Saves locally, then posts the player info with the token to the game server off the main
     * thread.
     */
    public static void savePlayerInfo(Context context, AndroidApplication app) {
        // The local save comes first, so prefs hold the info even if building the body or the
        // network call fails.
        savePlayerInfoLocally(context, app);

        // With no server_url the empty string makes new URL throw on the worker thread; that
        // MalformedURLException is an IOException and is only logged.
        final String url = AndroidApplication.config.optString("server_url");
        final String body;
        try {
            // The body is turned into a string here on the calling thread, e.g.
            // {"token":"tok","playerInfo":{...}}, so later changes to the app fields don't reach
            // the request.
            body = new JSONObject().put("token", app.token).put("playerInfo", app.playerInfo).toString();
        } catch (JSONException e) {
            Log.e(TAG, "JSONException " + e + " " + stackTraceToString(e));
            return;
        }

        new Thread() {
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
                    // setDoOutput(true) makes HttpURLConnection send the request as a POST
                    // carrying this body.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    // getResponseCode completes the exchange; the code is only logged, never
                    // checked.
                    Log.i(TAG, "Player info sent: " + connection.getResponseCode());
                    connection.disconnect();
                } catch (IOException e) {
                    Log.e(TAG, "IOException " + e + " " + stackTraceToString(e));
                }
            }
        }.start();
    }

    /**
     * Renders the full stack trace as text for the log messages here and in AndroidApplication.
     */
    public static String stackTraceToString(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
