/*
 * Builds its screen in code: the config's terms text, padded, inside a ScrollView so long terms
 * can be scrolled.
 */
package co.zallaza.quiz.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;
import android.widget.TextView;

import co.zallaza.quiz.woohoosurfquiz.AndroidApplication;

/**
 * Shows the terms of use from the app's config.
 */
public class ConfigTextActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView text = new TextView(this);
        // setPadding takes raw pixels, so these 32s are pixels, not dp.
        text.setPadding(32, 32, 32, 32);
        // optString gives an empty string when the config has no terms key, so the page is then
        // blank rather than failing.
        text.setText(AndroidApplication.config.optString("terms"));

        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
