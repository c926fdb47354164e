/*
 * Computes betting statistics over every posted coupon returned by CouponManager and shows them
 * with a colour scheme chosen by the resulting balance. Each coupon adds its price to the total
 * fee. Coupons with a result count as a win or a loss, and only wins add their winning price. The
 * balance is total winnings minus total fees, and three bands of that value choose the screen
 * colours through the inherited setColors.
 */
package hu.dravalor.tippmix.ui.activty;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import hu.dravalor.tippmix.R;
import hu.dravalor.tippmix.manager.CouponManager;
import hu.dravalor.tippmix.manager.model.coupon.Coupon;
import hu.dravalor.tippmix.ui.activty.parent.ActionBarActivity;
import hu.dravalor.tippmix.util.FormatUtils;

import java.util.List;

public class StatisticActivity extends ActionBarActivity {
    private TextView allCoupon;
    private TextView won;
    private TextView fail;
    private TextView allFee;
    private TextView allPrice;
    private TextView ballance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        allCoupon = (TextView)findViewById(R.id.text_allCoupon);
        won = (TextView)findViewById(R.id.text_won);
        fail = (TextView)findViewById(R.id.text_fail);
        allFee = (TextView)findViewById(R.id.text_allFee);
        allPrice = (TextView)findViewById(R.id.text_allPrice);
        ballance = (TextView)findViewById(R.id.text_ballance);

        int win   = 0;
        int lose  = 0;
        int fee   = 0;
        int price = 0;

        List<Coupon> coupons = CouponManager.getInstance(StatisticActivity.this).getPostedCoupon(StatisticActivity.this);
        for(Coupon c : coupons){
            // The stake counts for every coupon, including those still marked NO_RESULT, so
            // pending coupons lower the balance before they are decided.
            fee += c.getPrice();
            if(c.isWon() != Coupon.CouponWonType.NO_RESULT){
                // WON_NOT_FINISHED counts as a win with its full winning price; every other
                // decided state counts as a loss, so won plus failed can be fewer than all played
                // coupons.
                if(c.isWon() == Coupon.CouponWonType.WON || c.isWon() == Coupon.CouponWonType.WON_NOT_FINISHED){
                    win++;
                    price += c.getWinPrice();
                }else{
                    lose++;
                }
            }
        }

        // Example: fees of 3000 and winnings of 10000 give a balance of 7000.
        int ballanceValue = price - fee;

        allCoupon.setText(getString(R.string.playedCoupons) + " "+coupons.size());
        won.setText(getString(R.string.won) + " "+win);
        fail.setText(getString(R.string.failed) + " "+lose);
        allFee.setText(getString(R.string.allFee) + " "+ FormatUtils.formatCurrency(fee));
        allPrice.setText(getString(R.string.allPrice) + " "+FormatUtils.formatCurrency(price));
        ballance.setText(FormatUtils.formatCurrency(ballanceValue));

        // Below -5000 uses fail colours, from -5000 up to 4999 uses no-result colours, and 5000 or
        // more uses the primary colours; for example exactly -5000 falls in the middle band.
        if(ballanceValue < -5000){
            setColors(getResources().getDrawable(R.drawable.colorFail), getResources().getColor(R.color.colorFailDark));
            ballance.setTextColor(getResources().getColor(R.color.colorFail));
        }else  if(ballanceValue < 5000){
            setColors(getResources().getDrawable(R.drawable.colorNoResult), getResources().getColor(R.color.colorNoResultDark));
            ballance.setTextColor(getResources().getColor(R.color.colorNoResult));
        }else{
            setColors(getResources().getDrawable(R.drawable.colorPrimary), getResources().getColor(R.color.colorPrimaryDark));
            ballance.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }
}
