/*
 * Response holder pairing a page of lost-item orders with the overall order total.
 */
package cn.melbezo.pinche.beans.array;

import cn.melbezo.pinche.beans.LossOrder;

import java.util.List;

/**
 * 乘客遗失物品订单列表
 */
public class LossOrderList {
    public List<LossOrder> orderList;
    public int total;
}
