/*
 * Robolectric tests that drive the sign-up, terms, profile and home screens, DB and app start-up
 * through their views. They then check what was saved to the "player" preferences, what app.token
 * and app.playerInfo hold, which activity started next, or what was logged. Spinner positions
 * count the hint row as 0, so position n picks the n-th entry of a config list. Analytics is
 * checked through log lines under the Tracker tag, and the server test posts to a local
 * HttpServer.
 */
package co.zallaza.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.zallaza.quiz.activities.ConfigTextActivity;
import co.zallaza.quiz.activities.NewHomeActivity;
import co.zallaza.quiz.activities.SignUp2Activity;
import co.zallaza.quiz.activities.UserDataActivity;
import co.zallaza.quiz.util.DB;
import co.zallaza.quiz.woohoosurfquiz.AndroidApplication;
import co.zallaza.quiz.woohoosurfquiz.R;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Scanner;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class QuizAppTest {
    /**
     * The application Robolectric started for the test; tests read and change its fields directly.
     */
    private final AndroidApplication app = (AndroidApplication)RuntimeEnvironment.getApplication();
    /**
     * The same preferences file DB uses; mode 0 is MODE_PRIVATE.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(DB.PREFS, 0);

    /**
     * Searches every message logged under the Tracker tag for the screen name, since sent hits are
     * logged there.
     */
    private boolean tracked(String screen) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            if (item.msg.contains(screen)) return true;
        }
        return false;
    }

    private JSONObject savedPlayerInfo() throws Exception {
        return new JSONObject(prefs.getString("playerInfo", "{}"));
    }

    /** Opens sign-up holding token "tok" and signs up with the given spinner positions. */
    private SignUp2Activity signUp(int scholarity, int didyouhear, int state, int age) {
        // The token is set before the activity is built because opening the form clears it; after
        // sign-up the saved token is expected to be tok again.
        app.token = "tok";
        SignUp2Activity activity = Robolectric.buildActivity(SignUp2Activity.class).setup().get();
        ((Spinner)activity.findViewById(R.id.scholarity_spinner)).setSelection(scholarity);
        ((Spinner)activity.findViewById(R.id.didyouhear_spinner)).setSelection(didyouhear);
        ((Spinner)activity.findViewById(R.id.state_spinner)).setSelection(state);
        ((Spinner)activity.findViewById(R.id.age_spinner)).setSelection(age);
        ((ToggleButton)activity.findViewById(R.id.termsToggle)).setChecked(true);
        // The terms toggle is checked just before the click; without it the form shows a dialog
        // instead of saving.
        activity.findViewById(R.id.signup_button).performClick();
        return activity;
    }

    private UserDataActivity openProfile() throws Exception {
        // Fixture profile with a known name, email, state, age and gender, so each view can be
        // checked against it.
        app.playerInfo = new JSONObject("{name: 'Ana', email: 'ana@x.br', state: 'Bahia', age: '20', gender: 'female'}");
        return Robolectric.buildActivity(UserDataActivity.class).setup().get();
    }

    /**
     * A gender button counts as selected when its text color equals the selected-text color
     * resource.
     */
    private boolean selected(UserDataActivity activity, int button) {
        return ((Button)activity.findViewById(button)).getCurrentTextColor()
                == activity.getResources().getColor(R.color.generic_text_selected_color);
    }

    @Test
    public void signUpFormOpensOnHintRowsAndClearsStoredToken() {
        app.token = "tok";
        // A token is stored first, so the test can see that opening the form removes it from prefs
        // as well as from memory.
        DB.savePlayerInfoLocally(app, app);
        SignUp2Activity activity = Robolectric.buildActivity(SignUp2Activity.class).setup().get();

        Spinner scholarity = activity.findViewById(R.id.scholarity_spinner);
        // The count includes the hint row, four choices plus one; with nothing chosen
        // getSelectedItem is null.
        assertEquals(5, scholarity.getCount());
        assertNull(scholarity.getSelectedItem());
        assertEquals("Ensino fundamental", scholarity.getItemAtPosition(1));
        assertEquals(activity.getString(R.string.signup2_scholarity),
                ((TextView)scholarity.getAdapter().getView(0, null, scholarity)).getText().toString());
        Spinner state = activity.findViewById(R.id.state_spinner);
        // 27 states plus the hint row.
        assertEquals(28, state.getCount());
        assertEquals("Acre", state.getItemAtPosition(1));
        Spinner age = activity.findViewById(R.id.age_spinner);
        // Ages 13 through 117 are 105 entries, plus the hint, giving 106 rows; position 105 is the
        // last age.
        assertEquals(106, age.getCount());
        assertEquals("13", age.getItemAtPosition(1));
        assertEquals("117", age.getItemAtPosition(105));

        assertEquals("", app.token);
        assertFalse(prefs.contains("token"));
        assertTrue(tracked("Registro2"));
    }

    @Test
    public void malformedListLogsAndOtherSpinnersAreBuilt() throws Exception {
        // A string where a JSON array is expected makes building that list fail; the other
        // spinners must still be built and the error logged.
        AndroidApplication.config.getJSONObject("signup_form").put("scholarity", "none");
        SignUp2Activity activity = Robolectric.buildActivity(SignUp2Activity.class).setup().get();

        assertNull(((Spinner)activity.findViewById(R.id.scholarity_spinner)).getAdapter());
        assertEquals(5, ((Spinner)activity.findViewById(R.id.didyouhear_spinner)).getCount());
        assertEquals(28, ((Spinner)activity.findViewById(R.id.state_spinner)).getCount());
        assertFalse(ShadowLog.getLogsForTag(SignUp2Activity.TAG).isEmpty());
    }

    @Test
    public void termsButtonShowsTermsFromConfig() {
        SignUp2Activity activity = Robolectric.buildActivity(SignUp2Activity.class).setup().get();
        activity.findViewById(R.id.terms_button).performClick();

        // The started intent is used to launch the terms screen, whose content view is a
        // ScrollView holding one TextView.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ConfigTextActivity terms = Robolectric.buildActivity(ConfigTextActivity.class, intent).setup().get();
        ViewGroup content = (ViewGroup)shadowOf(terms).getContentView();
        assertEquals(AndroidApplication.config.optString("terms"),
                ((TextView)content.getChildAt(0)).getText().toString());
    }

    @Test
    public void signUpWithoutTermsShowsDialogAndSavesNothingAndBackStays() {
        SignUp2Activity activity = Robolectric.buildActivity(SignUp2Activity.class).setup().get();
        // With the terms toggle unchecked the click must only show a dialog, and back must not
        // close the form.
        activity.findViewById(R.id.signup_button).performClick();
        activity.onBackPressed();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(prefs.contains("playerInfo"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signUpSavesChoicesAndRestoredTokenThenOpensHome() throws Exception {
        // Positions trace as follows: scholarity 2 is the second level, didyouhear 0 is the hint,
        // state 5 is the fifth state, and age 8 is 13 + 7 = 20.
        SignUp2Activity activity = signUp(2, 0, 5, 8);

        JSONObject saved = savedPlayerInfo();
        assertEquals("Ensino médio", saved.getString("scholarity"));
        // The hint row saves as an empty string, not as a missing key.
        assertEquals("", saved.getString("didyouhear"));
        assertEquals("Bahia", saved.getString("state"));
        assertEquals("20", saved.getString("age"));
        assertEquals("tok", prefs.getString("token", ""));
        assertEquals(NewHomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Sign-up finishes itself after opening home, so back does not return to the form.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedPlayerInfoReachesGameServer() throws Exception {
        BlockingQueue<String> bodies = new ArrayBlockingQueue<String>(4);
        // Port 0 lets the OS pick a free port, which is read back below to build server_url.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/player", exchange -> {
            bodies.add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            // Status 204 with length -1 sends no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            AndroidApplication.config.put("server_url",
                    "http://localhost:" + server.getAddress().getPort() + "/player");
            signUp(1, 1, 1, 1);

            // The post runs on a background thread, so this waits up to ten seconds; a timeout
            // gives null and the JSON parse fails the test.
            JSONObject sent = new JSONObject(bodies.poll(10, TimeUnit.SECONDS));
            assertEquals("tok", sent.getString("token"));
            JSONObject info = sent.getJSONObject("playerInfo");
            // Position 1 in every spinner is the first real entry of its list.
            assertEquals("Ensino fundamental", info.getString("scholarity"));
            assertEquals("Amigos", info.getString("didyouhear"));
            assertEquals("Acre", info.getString("state"));
            assertEquals("13", info.getString("age"));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void profileOpensOnStoredValues() throws Exception {
        UserDataActivity activity = openProfile();

        assertEquals("Ana", ((TextView)activity.findViewById(R.id.user_name)).getText().toString());
        assertEquals("ana@x.br", ((TextView)activity.findViewById(R.id.user_email)).getText().toString());
        assertEquals("Bahia", ((Spinner)activity.findViewById(R.id.state_spinner)).getSelectedItem());
        assertEquals("20", ((Spinner)activity.findViewById(R.id.age_spinner)).getSelectedItem());
        // The stored gender female marks only the female button.
        assertTrue(selected(activity, R.id.female_button));
        assertFalse(selected(activity, R.id.male_button));
        assertTrue(tracked("DadosPessoais"));
    }

    @Test
    public void profileShowsHintRowsForUnknownStateAndAge() throws Exception {
        // Neither value is in its list: Nowhere is no state, and 12 is below the first age, 13.
        app.playerInfo = new JSONObject("{state: 'Nowhere', age: '12'}");
        UserDataActivity activity = Robolectric.buildActivity(UserDataActivity.class).setup().get();

        // Unmatched values leave each spinner on its hint row, so the selected item is null.
        assertNull(((Spinner)activity.findViewById(R.id.state_spinner)).getSelectedItem());
        assertNull(((Spinner)activity.findViewById(R.id.age_spinner)).getSelectedItem());
    }

    @Test
    public void genderToggleSelectsOneAndSecondTapClears() throws Exception {
        UserDataActivity activity = openProfile();

        activity.findViewById(R.id.male_button).performClick();
        assertTrue(selected(activity, R.id.male_button));
        assertFalse(selected(activity, R.id.female_button));

        // Tapping the selected button again clears the choice, and saving then writes gender as an
        // empty string.
        activity.findViewById(R.id.male_button).performClick();
        assertFalse(selected(activity, R.id.male_button));
        activity.findViewById(R.id.button_save_back).performClick();
        assertEquals("", app.playerInfo.getString("gender"));
    }

    @Test
    public void saveProfileWritesChangesAndFinishes() throws Exception {
        UserDataActivity activity = openProfile();
        ((Spinner)activity.findViewById(R.id.state_spinner)).setSelection(1);
        ((Spinner)activity.findViewById(R.id.age_spinner)).setSelection(0);
        activity.findViewById(R.id.button_save_back).performClick();

        JSONObject saved = savedPlayerInfo();
        assertEquals("Acre", saved.getString("state"));
        assertEquals("", saved.getString("age"));
        // Gender was not touched, so the stored value carries through the save.
        assertEquals("female", saved.getString("gender"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromProfileLeavesWithoutSaving() throws Exception {
        UserDataActivity activity = openProfile();
        ((Spinner)activity.findViewById(R.id.state_spinner)).setSelection(1);
        // Back leaves without saving: the in-memory info keeps the old state, and the test relies
        // on no playerInfo having been written to prefs.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals("Bahia", app.playerInfo.getString("state"));
        assertFalse(prefs.contains("playerInfo"));
    }

    @Test
    public void homeOpensProfile() {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // The home content view is the button itself, so clicking it is the same as tapping the
        // button.
        shadowOf(home).getContentView().performClick();

        assertEquals(UserDataActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appStartLoadsConfigAndStoredPlayer() throws Exception {
        app.token = "tok";
        app.playerInfo.put("name", "Ana");
        // The same object is passed as both context and app, since AndroidApplication is a
        // Context.
        DB.savePlayerInfoLocally(app, app);
        app.token = "";
        // Memory state and config are blanked, so the checks below pass only if onCreate reloads
        // them from the asset and prefs.
        app.playerInfo = new JSONObject();
        AndroidApplication.config = new JSONObject();

        app.onCreate();

        // The asset's state list has 27 entries, matching the 28 spinner rows once the hint is
        // added.
        assertEquals(27, AndroidApplication.config.getJSONObject("signup_form").getJSONArray("state").length());
        assertEquals("tok", app.token);
        assertEquals("Ana", app.playerInfo.getString("name"));
        // Two calls return the same lazily created tracker.
        assertSame(app.getDefaultTracker(), app.getDefaultTracker());
    }
}
