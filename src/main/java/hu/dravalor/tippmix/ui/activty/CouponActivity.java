/*
 * Shows one betting coupon, loaded either from a serialized string or by database id, and lets the
 * user save, post, refresh, remove, delete or share it. onCreate loads the coupon and updateLayout
 * renders it: header values, one row per tip, one row per selected combination, the colour scheme,
 * and which save and post buttons show. The coupon field is shared state; each action that changes
 * the coupon on the manager's side reloads it by database id, re-renders, and calls
 * invalidateOptionsMenu so the menu choice is re-made. Tip refreshes start a progress indicator,
 * and onBetsUpdated or onNetworkError stop it. share renders a second, detached copy of the same
 * layout into a PNG and sends it through a chooser.
 */
package hu.dravalor.tippmix.ui.activty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import hu.dravalor.tippmix.Constants;
import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.manager.CouponManager;
import hu.dravalor.tippmix.manager.model.Combination;
import hu.dravalor.tippmix.manager.model.Tip;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.ui.activty.parent.AdViewActivity;
import hu.dravalor.tippmix.ui.dialog.CouponNameDialog;
import hu.dravalor.tippmix.ui.dialog.PostDialog;
import hu.dravalor.tippmix.util.FormatUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CouponActivity extends AdViewActivity implements CouponManager.OnBetsUpdatedListener, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    public static final String EXTRA_COUPON = "eventCoupon";
    public static final String EXTRA_COUPON_DATABASE_ID = "couponDatabaseId";
    public static final int RESULT_CODE_COUPON_SAVED = 64;
    /**
     * Null when neither extra yields a coupon; every method that reads it before dereferencing
     * checks for null or runs only from buttons and menus that exist after a successful load.
     */
    private Coupon coupon;
    private FloatingActionButton btnSave;
    private FloatingActionButton btnPost;
    /**
     * Used for both the coupon's own date and each tip's event date.
     */
    private SimpleDateFormat sdf;
    /**
     * Formats the start and end of the availability range shown as "start - end".
     */
    private SimpleDateFormat sdfAvailability;
    private View rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        rootLayout = findViewById(R.id.layout_couponBase);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        btnSave = (FloatingActionButton) findViewById(R.id.fab_save);
        btnPost = (FloatingActionButton) findViewById(R.id.fab_post);

        sdf = new SimpleDateFormat(Constants.COUPON_TIP_ITEM_DATE_FORMAT);
        sdfAvailability = new SimpleDateFormat(Constants.COUPON_AVAILABILITY_DATE_FORMAT);

        Intent intent = getIntent();
        // A non-null serialized coupon takes priority; the database id is only consulted when this
        // extra is absent.
        String couponData = intent.getStringExtra(EXTRA_COUPON);
        if(couponData != null) {
            coupon = Coupon.couponFactory(this, couponData);
        }
        else {
            // -1 is the fallback when no id was passed. The rest of the class treats -1 as an
            // unsaved coupon: it shows the save button, hides the post button and yields
            // RESULT_CANCELED.
            long databaseId = intent.getLongExtra(EXTRA_COUPON_DATABASE_ID, -1);
            coupon = CouponManager.getInstance(this).getCoupon(this, databaseId);
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDialog();
            }
        });

        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPostDialog();
            }
        });

        // Must come after the coupon is loaded and the buttons are found, since updateLayout sets
        // their visibility.
        updateLayout(rootLayout);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a posted coupon with at least one unresolved tip triggers an automatic refresh on
        // each resume.
        if(coupon != null && coupon.isPosted() && coupon.getNoResult() > 0) {
            // Posting to the root view queues the work on the UI thread's message queue instead of
            // running it inside onResume itself.
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    startRefreshIndicator();
                    // Passes this activity as the listener; onBetsUpdated and onNetworkError below
                    // are where the indicator started on the previous line is stopped.
                    CouponManager.getInstance(CouponActivity.this).updateTips(CouponActivity.this);
                }
            });
        }
    }

    /**
     * Takes the root to fill so the same code renders both the on-screen layout and the detached
     * layout built in share. Title, colours, button visibility and the viewed flag always act on
     * the activity itself, whichever root is passed.
     */
    private void updateLayout(View rootView) {
        if(coupon == null) {
            return;
        }
        LinearLayout betListLayout = (LinearLayout)rootView.findViewById(R.id.layout_betList);
        TextView txtOddsValue = (TextView)rootView.findViewById(R.id.text_resultantOdds);
        TextView txtMaxWinValue = (TextView)rootView.findViewById(R.id.text_expectedPrice);
        TextView txtDateValue = (TextView) rootView.findViewById(R.id.text_couponDate);
        TextView txtValidUntilValue = (TextView) rootView.findViewById(R.id.text_availablityDate);
        TextView txtPriceValue = (TextView)rootView.findViewById(R.id.text_price);
        TableLayout combiLayout = (TableLayout)rootView.findViewById(R.id.layout_combinationTable);
        TextView txtAllCombiNum = (TextView)rootView.findViewById(R.id.txt_coupon_allcombiNum);
        TextView txtAllCombiPrice = (TextView)rootView.findViewById(R.id.txt_coupon_allPrice);
        TextView txtFeeValue = (TextView)rootView.findViewById(R.id.text_fee);
        TextView txtWinPriceValue = (TextView)rootView.findViewById(R.id.text_wonPrice);

        if(coupon.getName() != null) {
            setTitle(coupon.getName());
        }

        if(coupon.isPosted()) {
            // A finished result (WON or FAIL) marks the coupon viewed and persists it on every
            // render. NO_RESULT and WON_NOT_FINISHED only recolour. Unlisted values leave the
            // colours unchanged.
            switch(coupon.isWon()) {
                case WON:
                    setColors(getResources().getDrawable(R.drawable.colorPrimary), getResources().getColor(R.color.colorPrimaryDark));
                    coupon.setViewed(true);
                    CouponManager.getInstance(this).saveCoupon(coupon);
                    break;
                case FAIL:
                    setColors(getResources().getDrawable(R.drawable.colorFail), getResources().getColor(R.color.colorFailDark));
                    coupon.setViewed(true);
                    CouponManager.getInstance(this).saveCoupon(coupon);
                    break;
                case NO_RESULT:
                    setColors(getResources().getDrawable(R.drawable.colorNoResult), getResources().getColor(R.color.colorNoResultDark));
                    break;

                case WON_NOT_FINISHED:
                    setColors(getResources().getDrawable(R.drawable.colorPrimary), getResources().getColor(R.color.colorPrimaryDark));
                    break;
            }

        }

        // String.format uses the default locale, so an odds value of 2.5 shows as "2.50" or "2,50"
        // depending on the device.
        txtOddsValue.setText(String.format("%.2f", coupon.getOdds()));
        txtMaxWinValue.setText(FormatUtils.formatCurrency(coupon.getMaxWin()));
        txtPriceValue.setText(FormatUtils.formatCurrency(coupon.getPrice()));
        txtFeeValue.setText(FormatUtils.formatCurrency(coupon.getFee()));
        txtWinPriceValue.setText(FormatUtils.formatCurrency(coupon.getWinPrice()));
        txtDateValue.setText(sdf.format(coupon.getDate()));

        Coupon.AvailabilityDates availabilityDates = coupon.getAvailabilityDates();
        // The range is shown only when both ends exist; a missing start or end falls back to "-".
        if(availabilityDates.start != null && availabilityDates.end != null) {
            txtValidUntilValue.setText(sdfAvailability.format(availabilityDates.start) + " - " + sdfAvailability.format(availabilityDates.end));
        }
        else {
            txtValidUntilValue.setText("-");
        }

        // The combinations total repeats the coupon's overall price rather than summing the
        // per-row prices computed in fillCombinationLine.
        txtAllCombiPrice.setText(FormatUtils.formatCurrency(coupon.getPrice()));

        if(coupon.getDatabaseId() == -1) {
            btnSave.setVisibility(View.VISIBLE);
        }
        else {
            btnSave.setVisibility(View.GONE);
        }

        // Posting is offered only for a coupon that has a database id and has not yet been posted.
        if(coupon.isPosted() || coupon.getDatabaseId() == -1) {
            btnPost.setVisibility(View.GONE);
        }
        else {
            btnPost.setVisibility(View.VISIBLE);
        }

        updateTips(betListLayout);

        updateCombinations(combiLayout, txtAllCombiNum);
    }

    private void updateTips(ViewGroup betListLayout) {
        // Clears earlier rows so repeated renders after refresh or save do not duplicate tips.
        betListLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        for(Tip tip: coupon.getTips()) {
            // Inflated without a parent, so the row's root layout params from XML are not applied
            // until addView.
            View newLine = inflater.inflate(R.layout.list_item_coupon_activity_event, null);
            fillLine(tip, newLine);
            betListLayout.addView(newLine);
        }
    }

    private void updateCombinations(ViewGroup combiLayout, TextView combiCountText) {
        // Remove previously added separator lines; the header row stays at index 0
        for(int i = 0; i < combiLayout.getChildCount();) {
            View child = combiLayout.getChildAt(i);

            if("line".equals(child.getTag())) {
                combiLayout.removeViewAt(i);
            }
            else {
                i++;
            }
        }

        // Copied into a new list before sorting so the coupon's own collection is not reordered.
        List<Combination> winners = new LinkedList<>(coupon.getSelectedCombinations());
        Collections.sort(winners);

        LayoutInflater inflater = LayoutInflater.from(this);

        int combiNum = 0;
        int combiIndex = 1;
        for(Combination winCombi: winners) {
            View lineView = inflater.inflate(R.layout.list_item_coupon_activity_combination, null);
            fillCombinationLine(winCombi, lineView);
            // Rows are inserted from index 1 in sorted order, so they sit directly below the
            // header.
            combiLayout.addView(lineView, combiIndex++);

            // The count is the total number of variations. For example, combinations with 3 and 1
            // variations give "4".
            combiNum += winCombi.getVariations().size();
        }

        combiCountText.setText("" + combiNum);
    }

    private void showSaveDialog() {
        DateFormat format = SimpleDateFormat.getDateTimeInstance();
        // Pre-fills the name with the current date and time in the device's default format,
        // substituted into the couponNameHint string.
        CouponNameDialog nameDialog = CouponNameDialog.newInstance(String.format(getString(R.string.couponNameHint), format.format(Calendar.getInstance().getTime())));
        nameDialog.setOnNameSelectedListener(new CouponNameDialog.OnNameSelectedListener() {
            @Override
            public void onNameSelected(String name) {
                coupon.setName(name);
                saveCoupon();
            }
        });
        nameDialog.show(getSupportFragmentManager(), "nameDialog");
    }

    private void showPostDialog() {
        PostDialog postDialog = PostDialog.newInstance(coupon);
        postDialog.setOnPostedListener(new PostDialog.OnPostedListener() {
            @Override
            public void onPosted() {
                CouponManager couponManager = CouponManager.getInstance(CouponActivity.this);
                // After posting, the manager's stored copy replaces the local object so the posted
                // state is picked up.
                coupon = couponManager.getCoupon(CouponActivity.this, coupon.getDatabaseId());

                // Re-renders, rebuilds the menu for the posted state, and immediately fetches tip
                // results.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateLayout(rootLayout);
                        invalidateOptionsMenu();
                        startRefreshIndicator();
                        CouponManager.getInstance(CouponActivity.this).updateTips(CouponActivity.this);
                    }
                });
            }

            @Override
            public void onPostCodeRequested() {
                CouponManager couponManager = CouponManager.getInstance(CouponActivity.this);
                // Only reloads the coupon; no re-render happens here.
                coupon = couponManager.getCoupon(CouponActivity.this, coupon.getDatabaseId());
            }
        });
        postDialog.show(getSupportFragmentManager(), "postDialog");
    }

    private void saveCoupon() {
        // The coupon's date becomes the moment it was saved, overwriting whatever date it carried
        // before.
        coupon.setDate(new Date(System.currentTimeMillis()));
        CouponManager.getInstance(this).saveCoupon(coupon);
        // Buttons are flipped directly, before updateLayout re-derives them from the database id.
        btnSave.setVisibility(View.GONE);
        btnPost.setVisibility(View.VISIBLE);

        // runOnUiThread runs at once when already on the UI thread. invalidateOptionsMenu is
        // needed because onCreateOptionsMenu inflates nothing while the id is -1.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateLayout(rootLayout);
                invalidateOptionsMenu();
            }
        });
    }

    private void fillLine(Tip tip, View view) {
        ((TextView)view.findViewById(R.id.txt_coupon_item_date)).setText(sdf.format(tip.getEvent().getEventDate()));
        ((TextView)view.findViewById(R.id.txt_coupon_item_name)).setText(tip.getEvent().getEventName());
        ((TextView)view.findViewById(R.id.txt_coupon_item_number)).setText(FormatUtils.numberWithSpaces(tip.getMarket().getMarketRealNo()));
        ((TextView)view.findViewById(R.id.txt_coupon_item_marketName)).setText(tip.getMarket().getMarketName());
        ((TextView)view.findViewById(R.id.txt_coupon_item_result)).setText(String.format("%02d", tip.getOutcome().getOutcomeNo()));
        ((TextView)view.findViewById(R.id.txt_coupon_item_resultName)).setText(tip.getOutcome().getOutcomeName());
        ((TextView)view.findViewById(R.id.txt_coupon_item_odds)).setText(String.format("%.2f", tip.getOutcome().getFixedOdds()));

        ImageView resultImage = (ImageView)view.findViewById(R.id.img_tipResult);

        // Result icons appear only on posted coupons. A DELETED tip shows the same check icon as a
        // WON tip. Unposted rows have their icon cleared.
        if(coupon.isPosted()) {
            switch (tip.isWon()) {
                case WON:
                    resultImage.setImageResource(R.drawable.ic_check_black);
                    break;
                case FAIL:
                    resultImage.setImageResource(R.drawable.ic_close_black);
                    break;
                case NO_RESULT:
                    resultImage.setImageResource(R.drawable.ic_question_black);
                    break;
                case DELETED:
                    resultImage.setImageResource(R.drawable.ic_check_black);
                    break;
            }
        }
        else {
            resultImage.setImageDrawable(null);
        }
    }

    private void fillCombinationLine(Combination combi, View view) {
        ((TextView)view.findViewById(R.id.txt_coupon_winBet)).setText(combi.getNameOnCoupon());
        ((TextView)view.findViewById(R.id.txt_coupon_combiNum)).setText("" + combi.getVariations().size());
        ((TextView)view.findViewById(R.id.txt_coupon_combiPrice)).setText(FormatUtils.formatCurrency(combi.getVariations().size() * coupon.getFee()));

        ImageView resultImage = (ImageView)view.findViewById(R.id.img_couponResult);

        if(coupon.isPosted()) {
            switch (combi.isWon()) {
                case WON:
                    resultImage.setImageResource(R.drawable.ic_check_black);
                    break;
                case FAIL:
                    resultImage.setImageResource(R.drawable.ic_close_black);
                    break;
                case NO_RESULT:
                    resultImage.setImageResource(R.drawable.ic_question_black);
                    break;
                // An unfinished combination that is winning so far shows the same question mark as
                // one with no result.
                case WON_NOT_FINISHED:
                    resultImage.setImageResource(R.drawable.ic_question_black);
                    break;
            }
        }
        else {
            resultImage.setImageDrawable(null);
        }
    }

    @Override
    public void finish() {
        // Any coupon with a database id reports RESULT_OK to the caller, whether it was saved here
        // or opened from storage.
        if(coupon != null && coupon.getDatabaseId() != -1) {
            setResult(Activity.RESULT_OK);
        }
        else {
            setResult(Activity.RESULT_CANCELED);
        }

        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Unsaved coupons get no menu items.
        if(coupon != null && coupon.getDatabaseId() != -1) {
            MenuInflater menuInflater = getMenuInflater();
            if(coupon.isPosted()) {
                // Menu choice for a posted coupon: pending or still-winning gets coupon_menu. A
                // lost coupon with open tips, for example FAIL with getNoResult() of 2, gets
                // coupon_not_finished_fail_menu. Fully settled coupons get coupon_finished_menu.
                if(coupon.isWon() == Coupon.CouponWonType.NO_RESULT || coupon.isWon() == Coupon.CouponWonType.WON_NOT_FINISHED) {
                    menuInflater.inflate(R.menu.coupon_menu, menu);
                }
                else if(coupon.getNoResult() > 0){
                    menuInflater.inflate(R.menu.coupon_not_finished_fail_menu, menu);
                }
                else {
                    menuInflater.inflate(R.menu.coupon_finished_menu, menu);
                }
            }
            else {
                menuInflater.inflate(R.menu.coupon_saved_menu, menu);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // Routes the up button through finish so the result code above is set.
                finish();
                return true;

            case R.id.action_delete:
                showDeleteDialog();
                return true;

            case R.id.action_remove:
                showRemoveDialog();
                return true;

            case R.id.action_refresh:
                // Same refresh path as onResume, ended by onBetsUpdated or onNetworkError.
                startRefreshIndicator();
                CouponManager.getInstance(this).updateTips(this);
                return true;

            case R.id.action_share:
                share();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showDeleteDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.coupon_delete_title);
        alertDialogBuilder.setMessage(R.string.coupon_delete_message);

        // "No" is bound to the positive button and does nothing. Deletion runs from the negative
        // button, which carries the "yes" label.
        alertDialogBuilder.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        }).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Deletes through the manager, then finish reports a result based on the coupon's
                // database id.
                CouponManager.getInstance(CouponActivity.this).deleteCoupon(coupon);
                finish();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void showRemoveDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.coupon_remove_title);
        alertDialogBuilder.setMessage(R.string.coupon_remove_message);

        alertDialogBuilder.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        }).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Removing only marks the coupon viewed and stores it; unlike delete, the coupon
                // is kept.
                coupon.setViewed(true);
                CouponManager.getInstance(CouponActivity.this).saveCoupon(coupon);
                finish();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onBetsUpdated() {
        // The view work is wrapped so it runs on the UI thread whichever thread delivers the
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(coupon != null) {
                    stopRefreshIndicator();
                    // Reloads by database id so the re-render shows the updated tip results from
                    // the manager.
                    coupon = CouponManager.getInstance(CouponActivity.this).getCoupon(CouponActivity.this, coupon.getDatabaseId());
                    updateLayout(rootLayout);
                    invalidateOptionsMenu();
                }
            }
        });
    }

    @Override
    public void onNetworkError(Exception ex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the indicator is reset; the coupon and layout keep their previous state.
                stopRefreshIndicator();
            }
        });
    }

    private void share() {
        int width = Constants.COUPN_POST_SIZE;

        LayoutInflater inflater = LayoutInflater.from(this);
        // A fresh, unattached copy of the screen is inflated so the image can be built at a fixed
        // width without altering the visible layout.
        ViewGroup shareLayout = (ViewGroup) inflater.inflate(R.layout.activity_coupon, null).findViewById(R.id.layout_couponBase);

        // This render also re-applies the title and colours and, for a finished coupon, saves the
        // viewed flag again.
        updateLayout(shareLayout);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        // An UNSPECIFIED height lets the layout take its full content height, so the image
        // contains every row rather than just a screen's worth.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        shareLayout.measure(widthSpec, heightSpec);
        // An unattached view tree has no size until it is measured and laid out by hand; drawing
        // it before this would produce an empty image.
        shareLayout.layout(0, 0, shareLayout.getMeasuredWidth(), shareLayout.getMeasuredHeight());

        try {
            // Uses one fixed cache file name, so each share overwrites the previous image.
            File output = new File(getCacheDir(), Constants.CACHE_IMAGE_NAME);
            FileOutputStream fileOutputStream = new FileOutputStream(output);
            Bitmap bitmap = Bitmap.createBitmap(shareLayout.getMeasuredWidth(), shareLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The background is filled white before drawing, since uncovered areas of an ARGB_8888
            // bitmap stay transparent.
            canvas.drawColor(Color.WHITE);
            shareLayout.draw(canvas);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            // Made readable by all apps because the image is handed over as a plain file path Uri.
            output.setReadable(true, false);

            // Allow sharing a file:// Uri on API 24+
            if(Build.VERSION.SDK_INT >= 24) {
                try{
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                }catch(Exception e){
                    e.printStackTrace();
                    // Without it the file:// Uri below would crash the app, so nothing is shared.
                    Toast.makeText(this, R.string.share_error, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            Uri uri = Uri.fromFile(output);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getNativeAdId() {
        // Supplies this screen's native ad unit id from string resources to the parent ad-handling
        // activity.
        return getString(R.string.ad_native_coupon);
    }
}
