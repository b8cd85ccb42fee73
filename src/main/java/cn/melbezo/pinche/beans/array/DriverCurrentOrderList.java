/*
 * Response holder for a driver's current work, with ordinary current orders and dispatch orders
 * kept in two separate lists under one total count.
 */
package cn.melbezo.pinche.beans.array;

import cn.melbezo.pinche.beans.DriverCurrentDispatchOrder;
import cn.melbezo.pinche.beans.DriverCurrentOrder;

import java.util.List;

/**
 * 司机当前订单列表
 */
public class DriverCurrentOrderList {

    public List<DriverCurrentOrder> currentOrderList;
    public List<DriverCurrentDispatchOrder> dispatchOrderList;
    public int total;
}
