/*
 * Response holder pairing a page of a driver's finished orders with the overall total.
 */
package cn.melbezo.pinche.beans.array;

import cn.melbezo.pinche.beans.DriverOrder;

import java.util.List;

/**
 * 司机已结束订单列表
 */
public class DriverOrderList {

    public List<DriverOrder> orderList;
    public int total;
}
