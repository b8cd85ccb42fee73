/*
 * Response holder pairing a list of coupons with the overall coupon total.
 */
package cn.melbezo.pinche.beans.array;

import cn.melbezo.pinche.beans.Coupon;

import java.util.ArrayList;

public class CouponList {

    public ArrayList<Coupon> couponList;
    public int total;
}
