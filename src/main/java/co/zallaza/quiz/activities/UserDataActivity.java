/*
 * Lets the player view name and email and edit gender, state and age, all read from the
 * application's playerInfo JSON. onCreate fills the views and preselects the spinners and gender
 * button from stored values, shifting spinner positions by one for the placeholder row. The gender
 * buttons toggle mGender between "female", "male" and empty. The save button writes changed values
 * back into playerInfo, calls DB.savePlayerInfo and leaves through the same exit animation as the
 * back button.
 */
package co.zallaza.quiz.activities;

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

import co.zallaza.quiz.util.DB;
import co.zallaza.quiz.util.NothingSelectedSpinnerAdapter;
import co.zallaza.quiz.woohoosurfquiz.AndroidApplication;
import co.zallaza.quiz.woohoosurfquiz.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "USER_DATA";

    private AndroidApplication mApplication;
    private Tracker mTracker;
    private JSONObject mSignUpFormData = null;
    private Spinner mStateSpinner = null;
    private Spinner mAgeSpinner = null;
    private Button mFemaleButton;
    private Button mMaleButton;
    /**
     * Holds "female", "male" or "" and is overwritten from playerInfo in onCreate, so the initial
     * "male" only stands until then.
     */
    private String mGender = "male";

    @Override
    public void onResume() {
        super.onResume();

        mTracker.setScreenName("DadosPessoais");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_data);

        mApplication = (AndroidApplication)getApplication();
        mTracker = mApplication.getDefaultTracker();

        AssetManager assets = getAssets();
        Typeface castleFont = Typeface.createFromAsset(assets, getString(R.string.font_special));
        Typeface regularFont = Typeface.createFromAsset(assets, getString(R.string.font_regular));

        TextView topTitle = findViewById(android.support.design.R.id.title);
        topTitle.setTypeface(castleFont);

        // Set name.
        String name = mApplication.playerInfo.optString("name");

        TextView userName = findViewById(R.id.user_name);
        userName.setTypeface(regularFont);
        userName.setText(name);

        // Set email.
        String email = mApplication.playerInfo.optString("email");

        TextView userEmail = findViewById(R.id.user_email);
        userEmail.setTypeface(regularFont);
        userEmail.setText(email);

        // Spinner stuff.
        Collator.getInstance(new Locale("pt", "BR"));

        ArrayAdapter<String> state_adapter;
        ArrayAdapter<String> age_adapter;

        int textColor = getResources().getColor(R.color.edit_perfil_properties_color);

        mSignUpFormData = AndroidApplication.config.optJSONObject("signup_form");

        try {
            JSONArray jaState = mSignUpFormData.getJSONArray("state");
            List<String> temp = new ArrayList<String>();

            for (int i=0; i<jaState.length(); i++) {
                JSONObject temp_object = jaState.getJSONObject(i);
                temp.add(temp_object.getString("nome"));
            }

            state_adapter = new ArrayAdapter<String>(this, R.layout.spinner_simple_item, temp);
            mStateSpinner = findViewById(R.id.state_spinner);

            mStateSpinner.setAdapter(
                    new NothingSelectedSpinnerAdapter(
                            state_adapter,
                            R.layout.spinner_empty_row_nothing_selected,
                            this, textColor, getResources().getString(R.string.signup2_state)));

            // Position 0 is the "nothing selected" row.
            int sel = temp.indexOf( mApplication.playerInfo.optString("state"));
            mStateSpinner.setSelection(sel + 1);
        } catch (JSONException e) {
            String stack = DB.stackTraceToString(e);
            Log.e(TAG, "JSONException " + e + " " + stack);
        }

        // The loop both fills the 13 to 117 range and finds the stored age, so "20" gives sel = 7
        // and spinner position 8, while an empty or out-of-range age keeps sel at -1.
        String age = mApplication.playerInfo.optString("age");
        int sel = -1;
        String temp[] = new String[117 - 13 + 1];

        for (int i=13; i<=117; i++) {
            temp[i - 13] = "" + i;
            if (age.equals(temp[i - 13])) {
                sel = i - 13;
            }
        }

        age_adapter = new ArrayAdapter<String>(this, R.layout.spinner_simple_item, temp);
        mAgeSpinner = findViewById(R.id.age_spinner);

        mAgeSpinner.setAdapter(
                new NothingSelectedSpinnerAdapter(
                        age_adapter,
                        R.layout.spinner_empty_row_nothing_selected,
                        this, textColor, getResources().getString(R.string.signup2_age)));

        // When no stored age matched, no selection is set and the spinner keeps its default
        // position.
        if (sel != -1) {
            mAgeSpinner.setSelection(sel + 1);
        }

        // Set font to labels.
        TextView stateLabel = findViewById(R.id.state_label);
        stateLabel.setTypeface(regularFont);

        TextView passwordLabel = findViewById(R.id.password_label);
        passwordLabel.setTypeface(regularFont);

        TextView ageLabel = findViewById(R.id.age_label);
        ageLabel.setTypeface(regularFont);

        // Any stored value other than "female" or "male", including an empty one, leaves both
        // buttons unselected.
        mGender = mApplication.playerInfo.optString("gender");

        mFemaleButton = findViewById(R.id.female_button);
        mFemaleButton.setTypeface(regularFont);
        mFemaleButton.setOnClickListener(this);
        if (mGender.equals("female")) {
            selectButton(mFemaleButton);
        }

        mMaleButton = findViewById(R.id.male_button);
        mMaleButton.setTypeface(regularFont);
        mMaleButton.setOnClickListener(this);
        if (mGender.equals("male")) {
            selectButton(mMaleButton);
        }

        Button buttonSaveBack = findViewById(R.id.button_save_back);
        buttonSaveBack.setTypeface(regularFont);
        buttonSaveBack.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.animator.slide_in_left, R.animator.slide_out_right);
    }

    @Override
    public void onClick(View button) {

        switch (button.getId()) {
            case R.id.female_button:
                // Tapping the already selected gender clears it to "", while tapping the other one
                // selects it, and in both cases the opposite button is unselected, so with mGender
                // "female" a male tap leaves only male selected.
                if (!"female".equals(mGender)) {
                    selectButton(mFemaleButton);
                    mGender = "female";
                } else {
                    unselectButton(mFemaleButton);
                    mGender = "";
                }
                unselectButton(mMaleButton);

                break;

            case R.id.male_button:
                if (!"male".equals(mGender)) {
                    selectButton(mMaleButton);
                    mGender = "male";
                } else {
                    unselectButton(mMaleButton);
                    mGender = "";
                }
                unselectButton(mFemaleButton);

                break;

            case R.id.button_save_back:

                // Compare changes before updating the player info.
                String pi_gender = mApplication.playerInfo.optString("gender");
                String pi_state = mApplication.playerInfo.optString("state");
                String pi_age = mApplication.playerInfo.optString("age");

                String gender = mGender;
                if (gender == null) { gender = ""; }

                // A null selection becomes an empty string, matching optString's result for a
                // missing key so the equality checks stay consistent.
                String state = (String)mStateSpinner.getSelectedItem();
                if (state == null) { state = ""; }

                String age = (String)mAgeSpinner.getSelectedItem();
                if (age == null) { age = ""; }

                boolean same_gender = pi_gender.equals(gender);
                boolean same_state = pi_state.equals(state);
                boolean same_age = pi_age.equals(age);

                if (!same_gender || !same_state || !same_age) {

                    try {
                        mApplication.playerInfo.put("gender",gender);
                        mApplication.playerInfo.put("state",state);
                        mApplication.playerInfo.put("age",age);
                    } catch (JSONException e) {
                        String stack = DB.stackTraceToString(e);
                        Log.e(TAG, "IOException " + e + " " + stack);
                    }
                }

                // The save is called whether or not anything changed.
                DB.savePlayerInfo(this, mApplication);

                // Reuses the back handler so a save ends with the same finish and slide animation
                // as pressing back.
                onBackPressed();

                break;
        }
    }

    /**
     * Marks a gender button as chosen with the selected background and text colors.
     */
    private void selectButton(Button button) {
        button.setBackgroundColor(getResources().getColor(R.color.generic_selected_color));
        button.setTextColor(getResources().getColor(R.color.generic_text_selected_color));
    }

    /**
     * Returns a gender button to a transparent background and the profile text color.
     */
    private void unselectButton(Button button) {
        button.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        button.setTextColor(getResources().getColor(R.color.edit_perfil_properties_color));
    }
}
