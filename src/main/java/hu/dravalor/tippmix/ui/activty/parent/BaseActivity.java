package hu.dravalor.tippmix.ui.activty.parent;

import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Root of the app's activities.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Paints the action bar with the drawable and the status bar with the colour, for example a
     * coupon's won, failed or pending colours. Without an action bar only the status bar changes.
     */
    public void setColors(Drawable actionBarBackground, int statusBarColor) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(actionBarBackground);
        }
        getWindow().setStatusBarColor(statusBarColor);
    }
}
