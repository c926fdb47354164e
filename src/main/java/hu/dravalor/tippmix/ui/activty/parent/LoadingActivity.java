/*
 * Manages an optional loading overlay with an error text line; both views are looked up again, and
 * the overlay hidden, on each content change. The error setters post to the UI thread so network
 * callbacks can call them. showLoading and hideLoading touch the views directly, so they need the
 * UI thread and a layout that contains both views.
 */
package hu.dravalor.tippmix.ui.activty.parent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.dravalor.tippmix.R;

public class LoadingActivity extends BaseActivity {

  ViewGroup loadingLayout;
  TextView errorText;

  @Override
  public void onContentChanged() {
    super.onContentChanged();
    loadingLayout = (ViewGroup) findViewById(R.id.layout_loading);
    errorText = (TextView) findViewById(R.id.text_loading);
    if (loadingLayout != null) {
      hideLoading();
    }
  }

  public void showLoading() {
    loadingLayout.setVisibility(View.VISIBLE);
    // Showing the overlay also clears any earlier error message.
    errorText.setText("");
  }

  public void hideLoading() {
    loadingLayout.setVisibility(View.GONE);
  }

  public void showLoadingError(final String msg) {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        errorText.setText(msg);
      }
    });
  }

  public void showLoadingError() {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        errorText.setText(R.string.default_network_error);
      }
    });
  }
}
