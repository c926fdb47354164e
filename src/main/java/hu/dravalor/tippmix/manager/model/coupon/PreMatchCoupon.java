/*
 * Pre-match coupon variant, stored with type id 0 and limited to twenty tips.
 */
package hu.dravalor.tippmix.manager.model.coupon;

public class PreMatchCoupon extends Coupon {

    @Override
    public int getCouponTypeUniqueId() {

        return 0;
    }

    @Override
    public int getMaximumTips() {

        return 20;
    }
}
