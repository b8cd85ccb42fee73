/*
 * Response holder pairing a passenger's current orders with the overall total of current orders.
 */
package cn.melbezo.pinche.beans.array;

import cn.melbezo.pinche.beans.PassengerCurrentOrder;

import java.util.List;

/**
 * 乘客当前订单列表
 */
public class PassengerCurrentOrderList {

    public List<PassengerCurrentOrder> orderList;
    public int total;
}
