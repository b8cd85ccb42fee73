/*
 * Response holder pairing a passenger's finished orders with the overall order total.
 */
package cn.melbezo.pinche.beans.array;

import cn.melbezo.pinche.beans.PassengerOrder;

import java.util.List;

/**
 * 乘客已结束订单列表
 */
public class PassengerOrderList {

    public List<PassengerOrder> orderList;
    public int total;
}
