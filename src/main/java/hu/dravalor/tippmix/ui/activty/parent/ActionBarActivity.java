/*
 * Base activity that wraps a subclass screen in a navigation drawer. onCreate installs the shared
 * drawer layout, and the overridden setContentView inflates the subclass layout into the frame
 * inside it instead of replacing the window. The drawer list holds a fixed set of navigation
 * entries, and picking an entry starts that activity and finishes the current one. Back closes an
 * open drawer first, then goes to the root screen, and uses the default behaviour only on the root
 * itself. The drawer toggle is kept in step with the action bar through the lifecycle and menu
 * callbacks.
 */
package hu.dravalor.tippmix.ui.activty.parent;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.ui.activty.ActiveCouponsActivity;
import hu.dravalor.tippmix.ui.activty.ActiveEventsCouponActivity;
import hu.dravalor.tippmix.ui.activty.LiveEventsCouponActivity;
import hu.dravalor.tippmix.ui.activty.NotPostedCouponsActivity;
import hu.dravalor.tippmix.ui.activty.OldCouponsActivity;
import hu.dravalor.tippmix.ui.activty.ResultsActivity;
import hu.dravalor.tippmix.ui.activty.StatisticActivity;
import hu.dravalor.tippmix.ui.adapter.navigation.NavigationBarMenuAdapter;
import hu.dravalor.tippmix.ui.adapter.navigation.NavigationBarMenuItem;

public abstract class ActionBarActivity extends AdViewActivity {

  /**
   * Screen that Back leads to from any other drawer screen; on this exact class Back falls through
   * to the default behaviour.
   */
  public static final Class<? extends ActionBarActivity> ROOT_ACTIVITY = ActiveCouponsActivity.class;

  protected DrawerLayout drawerLayout;
  ListView listDrawer;
  FrameLayout contentLayout;
  ActionBarDrawerToggle drawerToggle;
  NavigationBarMenuAdapter adapter;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Calls the super version directly so the drawer layout becomes the window content; the
    // override below would add into contentLayout, which is still null here.
    super.setContentView(R.layout.activity_action_bar);
    listDrawer = (ListView) findViewById(R.id.list_drawer_left);
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    contentLayout = (FrameLayout) findViewById(R.id.frame_content);
    listDrawer.setOnItemClickListener(new NavigationItemClickListener());
    // Registering the toggle as drawer listener lets the home indicator follow the drawer as it
    // opens and closes.
    drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
    drawerLayout.setDrawerListener(drawerToggle);
    drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
    // Must run after listDrawer is found, since it sets the adapter on it.
    createDrawerLayout();
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }
  }

  @Override
  public void setContentView(final int layoutResID) {
    // Subclasses call this after super.onCreate; before that contentLayout is null. Calling it
    // twice stacks both layouts in the frame.
    LayoutInflater inflater = LayoutInflater.from(this);
    // With a null parent, the root layout params declared in the inflated XML are not applied.
    contentLayout.addView(inflater.inflate(layoutResID, null));
    // Invoked by hand so the loading and ad setup in the parent classes run against the newly
    // added views.
    onContentChanged();
  }

  @Override
  public void setSupportActionBar(final Toolbar toolbar) {
    // A new toolbar replaces the action bar set up in onCreate, so the home-as-up settings are
    // applied again.
    super.setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
  }

  private void createDrawerLayout() {
    adapter = new NavigationBarMenuAdapter(this);
    // Each entry pairs a title, icon and target activity; the order of these calls is the order in
    // the drawer.
    adapter.addItem(new NavigationBarMenuItem(R.string.active_coupons, R.drawable.ic_event, ActiveCouponsActivity.class, false));
    adapter.addItem(new NavigationBarMenuItem(R.string.not_posted, R.drawable.ic_check_black, NotPostedCouponsActivity.class, false));
    adapter.addItem(new NavigationBarMenuItem(R.string.activeEvents, R.drawable.ic_edit_black, ActiveEventsCouponActivity.class, false));
    adapter.addItem(new NavigationBarMenuItem(R.string.new_live_coupon, R.drawable.ic_live_bet, LiveEventsCouponActivity.class, false));
    adapter.addItem(new NavigationBarMenuItem(R.string.results, R.drawable.ic_question_black, ResultsActivity.class, false));
    adapter.addItem(new NavigationBarMenuItem(R.string.old_coupons, R.drawable.ic_result, OldCouponsActivity.class, false));
    adapter.addItem(new NavigationBarMenuItem(R.string.statistics, R.drawable.ic_stat_black, StatisticActivity.class, false));
    listDrawer.setAdapter(adapter);
  }

  @Override
  protected void onPostCreate(final Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Syncs the indicator after state restore so it matches whether the drawer is open.
    drawerToggle.syncState();
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    drawerToggle.onConfigurationChanged(newConfig);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // The toggle consumes the home button to open or close the drawer; other items fall through to
    // the default handling.
    return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    if (drawerLayout.isDrawerOpen(Gravity.START)) {
      drawerLayout.closeDrawer(Gravity.START);
    } else {
      // Exact class comparison, so a subclass of the root screen still counts as a non-root
      // screen.
      if (ROOT_ACTIVITY != getClass()) {
        Intent intent = new Intent(this, ROOT_ACTIVITY);
        startActivity(intent);
        finish();
      } else {
        super.onBackPressed();
      }
    }
  }

  private class NavigationItemClickListener implements ListView.OnItemClickListener {

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
      NavigationBarMenuItem item = (NavigationBarMenuItem) adapter.getNavigationItem(position);
      // Choosing the screen already shown only closes the drawer instead of restarting it.
      if (item.getActivity() != ActionBarActivity.this.getClass()) {
        Intent intent = new Intent(ActionBarActivity.this, item.getActivity());
        startActivity(intent);
        finish();
      } else {
        drawerLayout.closeDrawer(Gravity.START);
      }
    }
  }
}
