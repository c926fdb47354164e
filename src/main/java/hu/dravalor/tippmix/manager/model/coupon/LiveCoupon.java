/*
 * Live coupon variant, stored with type id 1 and limited to four tips.
 */
package hu.dravalor.tippmix.manager.model.coupon;

public class LiveCoupon extends Coupon {

    @Override
    public int getCouponTypeUniqueId() {

        return 1;
    }

    @Override
    public int getMaximumTips() {

        return 4;
    }
}
