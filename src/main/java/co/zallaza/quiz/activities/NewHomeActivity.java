/*
 * Shows a single button as the whole content view. Tapping it opens UserDataActivity with a
 * slide-from-right transition. This screen is not finished, so it stays beneath the profile screen
 * on the back stack.
 */
package co.zallaza.quiz.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import co.zallaza.quiz.woohoosurfquiz.R;

/**
 * Home screen reached after sign-up; its one button opens the profile screen.
 */
public class NewHomeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Button profileButton = new Button(this);
        profileButton.setText(R.string.home_profile);
        profileButton.setOnClickListener(this);
        setContentView(profileButton);
    }

    @Override
    public void onClick(View view) {
        startActivity(new Intent(this, UserDataActivity.class));
        // Must follow startActivity directly to replace the default transition for that launch.
        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
    }
}
