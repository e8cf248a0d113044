/*
 * Collects the second page of sign-up data (scholarity, how the player heard of the app, state and
 * age) and saves it into the application's player info. onCreate builds four spinners, three from
 * lists in the "signup_form" object of AndroidApplication.config and one from a generated age
 * range, and wires the terms and sign-up buttons. onClick either opens the terms text or, once the
 * terms toggle is checked, copies the spinner choices into app.playerInfo, saves through DB and
 * moves on to NewHomeActivity. The application token is held in mToken between onCreate and the
 * sign-up click.
 */
package co.zallaza.quiz.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.zallaza.quiz.util.DB;
import co.zallaza.quiz.util.NothingSelectedSpinnerAdapter;
import co.zallaza.quiz.woohoosurfquiz.AndroidApplication;
import co.zallaza.quiz.woohoosurfquiz.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.Collator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUp2Activity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "SIGNUP2";

    private Tracker mTracker;
    private Typeface mTextFont;
    private JSONObject mSignUpFormData = null;
    private Spinner mScholaritySpinner = null;
    private Spinner mDidyouhearSpinner = null;
    private Spinner mStateSpinner = null;
    private Spinner mAgeSpinner = null;
    private ToggleButton mTermsToggle = null;
    private Button mTermsButton = null;
    private Button mSignUpButton = null;

    /**
     * Holds the application token as it was before DB.resetToken runs in onCreate, so the sign-up
     * click can write that value back to app.token.
     */
    private String mToken = "";

    @Override
    public void onResume() {
        super.onResume();

        mTracker.setScreenName("Registro2");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up2);

        AndroidApplication app = (AndroidApplication)getApplication();
        mTracker = app.getDefaultTracker();

        mTextFont = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular));
        // The token must be read before the reset call below, otherwise mToken would capture the
        // value left by DB.resetToken.
        mToken = app.token;
        // Comment out the line below to avoid reseting the token.
        DB.resetToken(app, this);

        AssetManager assets = getAssets();
        Typeface castleFont = Typeface.createFromAsset(assets, getString(R.string.font_special));

        TextView headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setTypeface(castleFont);

        Collator.getInstance(new Locale("pt", "BR"));

        ArrayAdapter<String> scholarity_adapter;
        ArrayAdapter<String> didyouhear_adapter;
        ArrayAdapter<String> state_adapter;
        ArrayAdapter<String> age_adapter;

        int textColor = getResources().getColor(R.color.login_texts_color);

        // optJSONObject returns null if "signup_form" is missing or not an object, and
        // getJSONArray throws JSONException when a list key is missing or is not an array.
        mSignUpFormData = AndroidApplication.config.optJSONObject("signup_form");

        // Each list is parsed in its own try block, so a malformed list only stops that spinner's
        // setup and the others are still built.
        try {
            JSONArray jaScholarity = mSignUpFormData.getJSONArray("scholarity");
            String temp[] = new String[jaScholarity.length()];

            for (int i=0; i<jaScholarity.length(); i++) {
                temp[i] = jaScholarity.getString(i);
            }

            scholarity_adapter = new ArrayAdapter<String>(this, R.layout.spinner_simple_item, temp);
            mScholaritySpinner = findViewById(R.id.scholarity_spinner);

            // The plain adapter is wrapped so the spinner shows the given prompt string as an
            // extra placeholder row ahead of the real items.
            mScholaritySpinner.setAdapter(
                    new NothingSelectedSpinnerAdapter(
                            scholarity_adapter,
                            R.layout.spinner_empty_row_nothing_selected,
                            this, textColor, getResources().getString(R.string.signup2_scholarity)));

        } catch (JSONException e) {
            String stack = DB.stackTraceToString(e);
            Log.e(TAG, "JSONException " + e + " " + stack);
        }

        try {
            JSONArray jaDidyouhear = mSignUpFormData.getJSONArray("didyouhear");
            String temp[] = new String[jaDidyouhear.length()];

            for (int i=0; i<jaDidyouhear.length(); i++) {
                temp[i] = jaDidyouhear.getString(i);
            }

            didyouhear_adapter = new ArrayAdapter<String>(this, R.layout.spinner_simple_item, temp);
            mDidyouhearSpinner = findViewById(R.id.didyouhear_spinner);

            mDidyouhearSpinner.setAdapter(
                    new NothingSelectedSpinnerAdapter(
                            didyouhear_adapter,
                            R.layout.spinner_empty_row_nothing_selected,
                            this, textColor, getResources().getString(R.string.signup2_didyouhear)));

        } catch (JSONException e) {
            String stack = DB.stackTraceToString(e);
            Log.e(TAG, "JSONException " + e + " " + stack);
        }

        try {
            JSONArray jaState = mSignUpFormData.getJSONArray("state");
            String temp[] = new String[jaState.length()];

            for (int i=0; i<jaState.length(); i++) {
                // Unlike the other two lists, each state entry is an object, and only its "nome"
                // field is shown and later saved.
                JSONObject temp_object = jaState.getJSONObject(i);
                temp[i] = temp_object.getString("nome");
            }

            state_adapter = new ArrayAdapter<String>(this, R.layout.spinner_simple_item, temp);
            mStateSpinner = findViewById(R.id.state_spinner);

            mStateSpinner.setAdapter(
                    new NothingSelectedSpinnerAdapter(
                            state_adapter,
                            R.layout.spinner_empty_row_nothing_selected,
                            this, textColor, getResources().getString(R.string.signup2_state)));

        } catch (JSONException e) {
            String stack = DB.stackTraceToString(e);
            Log.e(TAG, "JSONException " + e + " " + stack);
        }

        // Ages run from 13 to 117 inclusive, giving 117 - 13 + 1 = 105 entries, where age i sits
        // at index i - 13, so "13" is index 0 and "117" is index 104.
        String temp[] = new String[117 - 13 + 1];

        for (int i=13; i<=117; i++) {
            temp[i - 13] = "" + i;
        }
        age_adapter = new ArrayAdapter<String>(this, R.layout.spinner_simple_item, temp);
        mAgeSpinner = findViewById(R.id.age_spinner);

        mAgeSpinner.setAdapter(
                new NothingSelectedSpinnerAdapter(
                        age_adapter,
                        R.layout.spinner_empty_row_nothing_selected,
                        this, textColor, getResources().getString(R.string.signup2_age)));

        mTermsToggle = findViewById(R.id.termsToggle);

        mTermsButton = findViewById(R.id.terms_button);
        mTermsButton.setOnClickListener(this);
        mTermsButton.setTypeface(mTextFont);

        mSignUpButton = findViewById(R.id.signup_button);
        mSignUpButton.setOnClickListener(this);
        mSignUpButton.setTypeface(mTextFont);
    }

    /**
     * Overrides back without calling super, so the back button does nothing on this screen and the
     * user can only leave through sign-up.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    public void onClick(View view) {

        if (view == mTermsButton) {
            // Load Configs screen.
            Intent intent = new Intent(this, ConfigTextActivity.class);
            startActivity(intent);

            overridePendingTransition(R.animator.slide_in_right,
                    R.animator.slide_out_left);
        } else if (view == mSignUpButton) {

            // Sign-up is blocked until the terms toggle is checked, and the dialog's single button
            // only dismisses it.
            if (mTermsToggle.isChecked() == false) {

                new AlertDialog.Builder(this)
                        .setTitle(R.string.signup2_error_terms_title)
                        .setMessage(R.string.signup2_error_terms_message)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();

            } else {
                // A null selection is stored as an empty string, so the four playerInfo fields are
                // always strings.
                String scholarity = (String)mScholaritySpinner.getSelectedItem();
                if (scholarity == null) { scholarity = ""; }

                String didyouhear = (String)mDidyouhearSpinner.getSelectedItem();
                if (didyouhear == null) { didyouhear = ""; }

                String state = (String)mStateSpinner.getSelectedItem();
                if (state == null) { state = ""; }

                String age = (String)mAgeSpinner.getSelectedItem();
                if (age == null) { age = ""; }

                AndroidApplication app = (AndroidApplication)getApplication();
                // Puts back the token captured in onCreate before anything is saved.
                app.token = mToken;
                // The local save runs before the four new fields are added to playerInfo, while
                // DB.savePlayerInfo below runs after them.
                DB.savePlayerInfoLocally(this, app);


                try {
                    app.playerInfo.put("scholarity",scholarity);
                    app.playerInfo.put("didyouhear",didyouhear);
                    app.playerInfo.put("state",state);
                    app.playerInfo.put("age",age);
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException " + e);
                }

                DB.savePlayerInfo(this, app);

                Intent intent = new Intent(this, NewHomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right_plain,
                                          R.animator.slide_out_left_plain);
                // Finishing removes this screen from the back stack, so NewHomeActivity does not
                // return here.
                finish();
            }
        } // else if
    } // onclick
}
