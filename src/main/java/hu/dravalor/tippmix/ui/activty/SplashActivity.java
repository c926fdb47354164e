/*
 * Splash screen shown at launch: it initializes mobile ads, then makes sure the Play services
 * security provider is installed before moving on. If installation succeeds, a background thread
 * sleeps for Constants.SPLASH_TIME and posts startApp to the UI thread. The run flag lets a back
 * press cancel that pending start. If the provider cannot be installed, the screen either shows a
 * system error notification and finishes, or shows a dialog whose only button finishes it.
 */
package hu.dravalor.tippmix.ui.activty;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import hu.dravalor.tippmix.Constants;
import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.ui.activty.parent.BaseActivity;

public class SplashActivity extends BaseActivity {
    /**
     * Read in the posted runnable on the UI thread and cleared in onBackPressed, which also runs
     * on the UI thread.
     */
    private boolean run = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        MobileAds.initialize(this);
        run = true;
        try {
            // The timer thread is started only if this call returns without throwing; on either
            // Play services exception no navigation happens.
            ProviderInstaller.installIfNeeded(getApplicationContext());
            new Thread(){
                @Override
                public void run() {
                    try {
                        Thread.sleep(Constants.SPLASH_TIME);
                    } catch (InterruptedException e) {
                        // An interrupted sleep is only logged; the runnable is still posted, so
                        // the app may start earlier than SPLASH_TIME.
                        e.printStackTrace();
                    }
                    SplashActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips navigation when back was pressed during the wait, so the next
                            // screen does not open after the user has left.
                            if(run){
                                startApp();
                            }
                        }
                    });
                }
            }.start();

        } catch (GooglePlayServicesRepairableException e) {
            // Indicates that Google Play services is out of date, disabled, etc.
            // Prompt the user to install/update/enable Google Play services.
            GoogleApiAvailability.getInstance().showErrorNotification(
                    getApplicationContext(), e.getConnectionStatusCode()
            );
            finish();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Indicates a non-recoverable error; the ProviderInstaller is not able
            // to install an up-to-date Provider.
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle(R.string.play_services_error)
                    .setMessage(R.string.play_services_error_message)
                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            ad.show();
        }

    }

    private void startApp(){
        startActivity(new Intent(SplashActivity.this, ActiveCouponsActivity.class));
        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cleared after super.onBackPressed, but before the delayed runnable checks it, because
        // both run on the UI thread in order.
        run = false;
    }
}
