/*
 * Turns the first options-menu item into a refresh indicator. While refreshing, the item's action
 * view is an image spinning without end; stopping clears the animation and removes that view. The
 * item is captured only if items are already in the menu when this onCreateOptionsMenu runs.
 * Without it, both indicator methods do nothing.
 */
package hu.dravalor.tippmix.ui.activty.parent;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.view.MenuItemCompat;

import hu.dravalor.tippmix.R;

public abstract class RefreshActivity extends LoadingActivity {

  // Refresh indicator
  private Animation rotation;
  private MenuItem refreshMenuItem;
  private ImageView refreshImageView;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    rotation = AnimationUtils.loadAnimation(this, R.anim.animation_refresh);
    // Infinite repeat keeps the icon turning until stopRefreshIndicator clears it.
    rotation.setRepeatCount(Animation.INFINITE);
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // One image view is inflated per activity and reused as the action view on each refresh.
    refreshImageView = (ImageView) inflater.inflate(R.layout.layout_refresh_button, null);
  }

  public void startRefreshIndicator() {
    if (refreshMenuItem != null) {
      refreshImageView.startAnimation(rotation);
      MenuItemCompat.setActionView(refreshMenuItem, refreshImageView);
    }
  }

  public void stopRefreshIndicator() {
    if (refreshMenuItem != null && MenuItemCompat.getActionView(refreshMenuItem) != null) {
      MenuItemCompat.getActionView(refreshMenuItem).clearAnimation();
      // Removing the action view brings back the item's normal icon.
      MenuItemCompat.setActionView(refreshMenuItem, null);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    if (menu.size() > 0) {
      refreshMenuItem = menu.getItem(0);
    }
    return true;
  }

}
