/*
 * Stand-in for the app's backend, which can't be had: the stub server's endpoints for routes, orders
 * (create → dispatch → grab → pay → board, cancel), order lists, statistics and comments. Each method
 * handles the endpoint of its name and returns the reply's "data" object.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Model.Account;
import stubserver.Model.Comment;
import stubserver.Model.Coupon;
import stubserver.Model.Customer;
import stubserver.Model.Dispatch;
import stubserver.Model.DriverCar;
import stubserver.Model.DriverRoute;
import stubserver.Model.Order;
import stubserver.Model.PassengerRoute;
import stubserver.Req.ApiError;

import static stubserver.Store.obj;

final class OrderApi {

    private static final String[] OPTION_NAMES = {"", "准时到达", "车内整洁", "服务态度"};

    private final Store store;
    private final AccountApi accountApi;

    OrderApi(Store store, AccountApi accountApi) {
        this.store = store;
        this.accountApi = accountApi;
    }

    // ---- routes ----

    Map<String, Object> savePassengerRoute(Req r) {
        double km = Store.distKm(r.num("homeLatitude"), r.num("homeLongitude"), r.num("workLatitude"),
                r.num("workLongitude"));
        double[] fares = Store.fares(km);
        PassengerRoute p = store.passengerRoutes.get(r.me.id);
        if (p == null) {
            p = new PassengerRoute();
            p.id = store.nextId();
            store.passengerRoutes.put(r.me.id, p);
        }
        p.homeAddress = r.need("homeAddress");
        p.homeLatitude = r.s("homeLatitude");
        p.homeLongitude = r.s("homeLongitude");
        p.workAddress = r.need("workAddress");
        p.workLatitude = r.s("workLatitude");
        p.workLongitude = r.s("workLongitude");
        p.routeType = r.integer("routeType", 1);
        p.description = r.s("description");
        p.routeDistance = Store.km(km);
        p.carpoolAmount = Store.money(fares[0]);
        p.specialAmount = Store.money(fares[1]);
        p.taxiAmount = Store.money(fares[2]);
        return obj("routeDistance", p.routeDistance, "carpoolAmount", fares[0], "specialAmount", p.specialAmount,
                "taxiAmount", fares[2]);
    }

    Map<String, Object> getPassengerRoute(Req r) {
        PassengerRoute p = store.passengerRoutes.get(r.me.id);
        return p != null ? obj("route", p) : obj();
    }

    Map<String, Object> createDriverRoute(Req r) {
        DriverRoute rt = new DriverRoute();
        fillRoute(r, rt);
        if (store.routesOf(r.me.id).size() >= Store.MAX_ROUTES) {
            throw new ApiError(88, "最多可发布" + Store.MAX_ROUTES + "条路线，请修改已有路线");
        }
        rt.id = store.nextId();
        rt.driverId = r.me.id;
        store.routes.put(rt.id, rt);
        return obj("routeId", rt.id);
    }

    Map<String, Object> modifyDriverRoute(Req r) {
        fillRoute(r, myRoute(r, r.need("id")));
        return obj();
    }

    private void fillRoute(Req r, DriverRoute rt) {
        rt.getonStatus = r.integer("getonStatus", 1) == 1 ? 1 : 0;
        rt.getoffStatus = r.integer("getoffStatus", 1) == 1 ? 1 : 0;
        rt.getonTime = r.time("getonTime");
        rt.getoffTime = r.time("getoffTime");
        rt.homeAddress = r.need("homeAddress");
        rt.homeLatitude = String.valueOf(r.num("homeLatitude"));
        rt.homeLongitude = String.valueOf(r.num("homeLongitude"));
        rt.workAddress = r.need("workAddress");
        rt.workLatitude = String.valueOf(r.num("workLatitude"));
        rt.workLongitude = String.valueOf(r.num("workLongitude"));
    }

    private DriverRoute myRoute(Req r, String id) {
        DriverRoute rt = store.routes.get(id);
        if (rt == null || rt.status != 1 || !rt.driverId.equals(r.me.id)) {
            throw new ApiError(4, "路线不存在");
        }
        return rt;
    }

    /** The route stops taking orders; offers still waiting on it are withdrawn. */
    Map<String, Object> deleteDriverRoute(Req r) {
        DriverRoute rt = myRoute(r, r.need("id"));
        rt.status = 0;
        for (Dispatch d : store.dispatches) {
            if (d.routeId.equals(rt.id) && store.orders.get(d.orderId).status == 2) {
                d.status = 2;
            }
        }
        return obj();
    }

    Map<String, Object> delDriverRoute(Req r) {
        return deleteDriverRoute(r);
    }

    /** The older begin/end form of a route: begin is taken as home, end as work, to-work trips only. */
    Map<String, Object> saveDriverRoute(Req r) {
        String id = r.s("id");
        DriverRoute rt = id.length() > 0 && !id.equals("0") ? myRoute(r, id) : new DriverRoute();
        String when = r.need("scheduledTime");
        String time = when.substring(when.lastIndexOf(' ') + 1);
        r.params.put("getonTime", time);
        r.params.put("getoffTime", time);
        r.params.put("getonStatus", "1");
        r.params.put("getoffStatus", "0");
        r.params.put("homeAddress", r.s("beginAddress"));
        r.params.put("homeLatitude", r.s("beginLatitude"));
        r.params.put("homeLongitude", r.s("beginlOngitude"));
        r.params.put("workAddress", r.s("endAddress"));
        r.params.put("workLatitude", r.s("endLatitude"));
        r.params.put("workLongitude", r.s("endLongitude"));
        if (rt.id == null) {
            return createDriverRoute(r);
        }
        fillRoute(r, rt);
        return obj("routeId", rt.id);
    }

    Map<String, Object> queryDriverRoute(Req r) {
        List<DriverRoute> list = store.routesOf(r.me.id);
        if (r.s("routeId").length() > 0) {
            list = new ArrayList<DriverRoute>();
            list.add(myRoute(r, r.s("routeId")));
        }
        return obj("routeList", Store.page(list, r.start(), r.size()));
    }

    // ---- the order's life ----

    /**
     * Creates the order and offers it to each car owner with a route going the same way (best route each);
     * the new-order push (10) goes to those whose push window holds the time of day.
     */
    Map<String, Object> createOrder(Req r) {
        Order o = new Order();
        o.scheduledTime = r.need("scheduledTime");
        o.scheduledAt = store.parseTime(o.scheduledTime);
        if (o.scheduledAt < 0) {
            throw new ApiError(3, "出发时间格式不正确");
        }
        o.routeType = r.integer("routeType", 1);
        if (o.routeType != 1 && o.routeType != 2) {
            throw new ApiError(3, "路线类型不正确");
        }
        o.beginAddress = r.need("beginAddress");
        o.beginLatitude = r.num("beginLatitude");
        o.beginLongitude = r.num("beginLongitude");
        o.endAddress = r.need("endAddress");
        o.endLatitude = r.num("endLatitude");
        o.endLongitude = r.num("endLongitude");
        o.acceptCarpool = r.s("acceptCarpool").equals("1");
        o.isGravida = r.s("isGravida").equals("1");
        o.isDisabled = r.s("isDisabled").equals("1");
        o.message = r.s("message");
        o.description = r.s("description");
        o.routeDistance = Store.round2(Store.distKm(o.beginLatitude, o.beginLongitude, o.endLatitude, o.endLongitude));
        double[] fares = Store.fares(o.routeDistance);
        o.carpoolAmount = fares[0];
        o.specialAmount = fares[1];
        o.taxiAmount = fares[2];
        o.id = store.nextId();
        o.passengerId = r.me.id;
        o.status = 1;
        o.createdTime = store.fmt(store.now());
        store.orders.put(o.id, o);

        Map<String, Dispatch> best = new LinkedHashMap<String, Dispatch>();
        for (DriverRoute rt : store.routes.values()) {
            Dispatch d = store.isCarOwner(rt.driverId) ? store.match(o, rt) : null;
            if (d != null && (best.get(d.driverId) == null
                    || d.detourDistance < best.get(d.driverId).detourDistance)) {
                best.put(d.driverId, d);
            }
        }
        if (best.isEmpty()) {
            o.status = 6;
            store.push(o.passengerId, 38, "未找到与您顺路的车主", o, null);
        } else {
            o.status = 2;
            o.dispatchedCount = best.size();
            o.dispatchedTime = o.createdTime;
            o.grabDeadline = store.now() + Store.GRAB_WINDOW_MS;
            for (Dispatch d : best.values()) {
                store.dispatches.add(d);
                if (store.inPushWindow(d.driverId)) {
                    store.push(d.driverId, 10, "有顺路乘客发布了订单", o, d);
                }
            }
        }
        return obj("orderId", o.id);
    }

    private Order order(Req r) {
        Order o = store.orders.get(r.need("orderId"));
        if (o == null) {
            throw new ApiError(4, "订单不存在");
        }
        return o;
    }

    private Order passengerOrder(Req r) {
        Order o = order(r);
        if (!o.passengerId.equals(r.me.id)) {
            throw new ApiError(4, "订单不存在");
        }
        return o;
    }

    private Order driverOrder(Req r) {
        Order o = order(r);
        if (!r.me.id.equals(o.driverId)) {
            throw new ApiError(4, "订单不存在");
        }
        return o;
    }

    Map<String, Object> getDispatchCount(Req r) {
        return obj("dispatchedCount", passengerOrder(r).dispatchedCount);
    }

    /**
     * The first eligible car owner gets the order. The route is the caller's route named by routeId
     * if it goes the passenger's way, else their matching route with the least detour (routeId may
     * arrive as "0").
     */
    Map<String, Object> grabOrder(Req r) {
        Order o = order(r);
        if (o.passengerId.equals(r.me.id)) {
            throw new ApiError(5, "不能抢自己的订单");
        }
        if (!store.isCarOwner(r.me.id)) {
            throw new ApiError(5, "请先提交车主认证");
        }
        if (o.status != 2) {
            throw new ApiError(5, o.driverId != null ? "订单已被抢" : "订单已失效");
        }
        Dispatch pick = null;
        for (DriverRoute rt : store.routesOf(r.me.id)) {
            Dispatch m = store.match(o, rt);
            if (m != null && rt.id.equals(r.s("routeId"))) {
                pick = m;
                break;
            }
            if (m != null && (pick == null || m.detourDistance < pick.detourDistance)) {
                pick = m;
            }
        }
        if (pick == null) {
            throw new ApiError(5, "您没有与该订单顺路的路线");
        }
        Dispatch d = store.dispatchOf(o.id, r.me.id);
        if (d != null) {
            store.dispatches.remove(d);
            pick.isIgnore = d.isIgnore;
        }
        store.dispatches.add(pick);
        o.driverId = r.me.id;
        o.routeId = pick.routeId;
        o.status = 3;
        o.grabbedTime = store.fmt(store.now());
        o.payDeadline = store.now() + Store.PAY_WINDOW_MS;
        store.cancelDispatches(o, r.me.id);
        store.push(o.passengerId, 30, "车主已接单，请在10分钟内支付车费", o, null);
        return obj();
    }

    Map<String, Object> ignoreOrder(Req r) {
        Dispatch d = store.dispatchOf(order(r).id, r.me.id);
        if (d == null) {
            throw new ApiError(4, "订单不存在");
        }
        d.isIgnore = 1;
        return obj();
    }

    Map<String, Object> getDriverDispatchOrder(Req r) {
        Order o = order(r);
        Dispatch d = store.dispatchOf(o.id, r.me.id);
        if (d == null) {
            throw new ApiError(4, "订单不存在");
        }
        return obj("order", dispatchView(d, o));
    }

    Map<String, Object> getDriverOrder(Req r) {
        return obj("order", driverView(driverOrder(r)));
    }

    Map<String, Object> getPassengerOrder(Req r) {
        return obj("order", passengerView(passengerOrder(r)));
    }

    /** Passenger: before a driver → 8; grabbed, unpaid → 10; paid → 5 until the driver replies. */
    Map<String, Object> cancelOrder(Req r) {
        Order o = passengerOrder(r);
        if (o.status == 1 || o.status == 2) {
            o.status = 8;
            store.cancelDispatches(o, null);
        } else if (o.status == 3) {
            o.status = 10;
            o.requestContent = r.s("remark");
            store.push(o.driverId, 11, "乘客取消了订单", o, null);
        } else if (o.status == 4) {
            o.status = 5;
            o.requestContent = r.s("remark");
            o.requestTime = store.fmt(store.now());
            store.push(o.driverId, 17, "乘客申请取消订单，请确认", o, null);
        } else {
            throw new ApiError(5, "订单当前状态不能取消");
        }
        return obj();
    }

    /** Driver answers a cancel request: type 1 agrees (→ 11, refund), 0 refuses (→ 13, finished). */
    Map<String, Object> replyCancel(Req r) {
        Order o = driverOrder(r);
        if (o.status != 5) {
            throw new ApiError(5, "订单当前状态不能处理取消");
        }
        String type = r.need("type");
        if (type.equals("1")) {
            o.status = 11;
            o.refundedTime = store.fmt(store.now());
            if (o.paidAmount > 0) {
                store.addTrade(o.passengerId, 5, o.paidAmount, o, o.driverId);
            }
            store.push(o.passengerId, 31, "车主同意取消订单", o, null);
            store.push(o.passengerId, 33, "车费" + Store.money(o.paidAmount) + "元已退回您的账户", o, null);
        } else if (type.equals("0")) {
            store.finish(o, 13);
            store.push(o.passengerId, 32, "车主拒绝了取消申请", o, null);
        } else {
            throw new ApiError(3, "参数type不正确");
        }
        return obj();
    }

    /**
     * Applies the coupon (type 1: the fare becomes its price; type 2: the fare less its price), then
     * pays from the balance (reply type 2). When the balance can't cover it, the order stays unpaid and
     * the reply is type 1 with an Alipay order string for what the balance leaves (as PayRechargeActivity
     * shows it).
     */
    Map<String, Object> payOrder(Req r) {
        Order o = passengerOrder(r);
        if (o.status != 3) {
            throw new ApiError(5, o.status == 9 ? "支付已超时，订单已取消" : "订单当前状态不能支付");
        }
        double due = o.carpoolAmount;
        Coupon coupon = null;
        if (r.s("couponCode").length() > 0) {
            coupon = store.coupons.get(r.s("couponCode").toUpperCase());
            if (coupon == null || !r.me.id.equals(coupon.ownerId) || !accountApi.usable(coupon)) {
                throw new ApiError(6, "优惠券不可用");
            }
            due = coupon.type == 1 ? Math.min(coupon.price, due) : Math.max(0, due - coupon.price);
        }
        Account a = store.accounts.get(r.me.id);
        if (a.balance < due) {
            return obj("type", 1, "screctKey", alipayKey(o, due - Math.max(0, a.balance)));
        }
        if (coupon != null) {
            coupon.status = 1;
            o.couponCode = coupon.couponCode;
        }
        o.paidAmount = Store.round2(due);
        store.addTrade(r.me.id, 2, o.paidAmount, o, o.driverId);
        o.status = 4;
        o.paidTime = store.fmt(store.now());
        store.push(o.driverId, 12, "乘客已支付车费", o, null);
        return obj("type", 2, "paidAmount", Store.money(o.paidAmount));
    }

    Map<String, Object> alipay(Req r) {
        return obj("screctKey", alipayKey(passengerOrder(r), r.num("fee")));
    }

    /**
     * Unlike an order string from Alipay's mobile payment API, this one has fixed partner and
     * seller_id values and carries no service, notify_url, sign or sign_type fields.
     */
    private String alipayKey(Order o, double amount) {
        return "partner=\"stub\"&seller_id=\"stub\"&out_trade_no=\"" + o.id + "\"&subject=\"拼车车费\"&body=\""
                + o.beginAddress + "-" + o.endAddress + "\"&total_fee=\"" + Store.money(amount) + "\"";
    }

    Map<String, Object> confirmAboard(Req r) {
        Order o = passengerOrder(r);
        if (o.status != 4) {
            throw new ApiError(5, "订单当前状态不能确认上车");
        }
        store.finish(o, 14);
        store.push(o.driverId, 13, "乘客已确认上车", o, null);
        return obj();
    }

    // ---- lists ----

    private List<Order> ordersOf(String passengerId, String driverId, int minStatus, int maxStatus) {
        List<Order> list = new ArrayList<Order>();
        for (Order o : store.orders.values()) {
            if ((passengerId == null || passengerId.equals(o.passengerId))
                    && (driverId == null || driverId.equals(o.driverId))
                    && o.status >= minStatus && o.status <= maxStatus) {
                list.add(o);
            }
        }
        return Store.newestFirst(list);
    }

    /** Offers still open to this driver: in progress, not ignored, order still being dispatched. */
    private List<Object> openDispatches(String driverId) {
        List<Object> list = new ArrayList<Object>();
        for (Dispatch d : store.dispatches) {
            Order o = store.orders.get(d.orderId);
            if (d.driverId.equals(driverId) && d.status == 1 && d.isIgnore == 0 && o.status == 2) {
                // Bean DriverCurrentDispatchOrder: status is the order's state, orderStatus the grab state.
                Map<String, Object> offer = dispatchView(d, o);
                offer.put("status", o.status);
                offer.put("orderStatus", d.status);
                list.add(offer);
            }
        }
        return list;
    }

    Map<String, Object> queryDriverCurrentOrder(Req r) {
        List<Object> current = new ArrayList<Object>();
        List<Order> orders = ordersOf(null, r.me.id, 3, 5);
        for (Order o : Store.page(orders, r.start(), r.size())) {
            current.add(driverView(o));
        }
        List<Object> offers = openDispatches(r.me.id);
        return obj("currentOrderList", current, "dispatchOrderList", offers, "total", orders.size() + offers.size());
    }

    Map<String, Object> queryPassengerCurrentOrder(Req r) {
        List<Order> orders = ordersOf(r.me.id, null, 1, 5);
        return obj("orderList", passengerViews(Store.page(orders, r.start(), r.size())), "total", orders.size());
    }

    Map<String, Object> getCurrentOrderCount(Req r) {
        return obj("passengerCount", ordersOf(r.me.id, null, 1, 5).size(),
                "driverCount", ordersOf(null, r.me.id, 3, 5).size() + openDispatches(r.me.id).size());
    }

    Map<String, Object> queryDriverHistoryOrder(Req r) {
        List<Object> list = new ArrayList<Object>();
        for (Order o : Store.page(ordersOf(null, r.me.id, 6, 16), r.start(), r.size())) {
            list.add(driverView(o));
        }
        return obj("orderList", list);
    }

    Map<String, Object> queryPassengerHistoryOrder(Req r) {
        return obj("orderList", passengerViews(Store.page(ordersOf(r.me.id, null, 6, 16), r.start(), r.size())));
    }

    /** role 1 as driver, 2 as passenger; type 1 current orders, 2 ended ones, else all. */
    Map<String, Object> queryOrder(Req r) {
        boolean asDriver = r.s("role").equals("1");
        int type = r.integer("type", 0);
        List<Order> orders = ordersOf(asDriver ? null : r.me.id, asDriver ? r.me.id : null,
                type == 2 ? 6 : 1, type == 1 ? 5 : 16);
        return obj("orderList", orderBeans(Store.page(orders, r.start(), r.size())));
    }

    /** The caller's orders that found no driver or were not paid in time (6, 7, 9), as one group. */
    Map<String, Object> queryLossOrder(Req r) {
        List<Order> lost = ordersOf(r.me.id, null, 6, 9);
        for (int i = lost.size() - 1; i >= 0; i--) {
            if (lost.get(i).status == 8) {
                lost.remove(i);
            }
        }
        List<Object> groups = new ArrayList<Object>();
        if (!lost.isEmpty()) {
            groups.add(obj("total", lost.size(), "orderList", orderBeans(Store.page(lost, r.start(), r.size()))));
        }
        return obj("orderList", groups, "total", lost.size());
    }

    /** Bean Order. */
    private List<Object> orderBeans(List<Order> orders) {
        List<Object> list = new ArrayList<Object>();
        for (Order o : orders) {
            Customer d = o.driverId == null ? new Customer() : store.customers.get(o.driverId);
            list.add(obj("id", o.id, "passengerId", o.passengerId, "passengerName",
                    store.customers.get(o.passengerId).name, "driverId", o.driverId, "driverName", d.name,
                    "driverSex", o.driverId == null ? null : String.valueOf(d.sex), "driverAvatar", d.avatar,
                    "createdTime", o.createdTime, "scheduledTime", o.scheduledTime, "beginAddress", o.beginAddress,
                    "beginLatitude", o.beginLatitude, "beginLongitude", o.beginLongitude, "endAddress", o.endAddress,
                    "endLatitude", o.endLatitude, "endLongitude", o.endLongitude,
                    "routeDistance", Store.km(o.routeDistance), "prouteType", o.routeType,
                    "taxiAmount", Store.money(o.taxiAmount), "carpoolAmount", Store.money(o.carpoolAmount),
                    "content", o.message, "isAcceptPinche", o.acceptCarpool, "statusId", o.status,
                    "statusName", Store.STATUS_NAMES[o.status]));
        }
        return list;
    }

    /** Totals over finished orders (12–14): as passenger (trips, paid, saved against a taxi) and as driver. */
    Map<String, Object> getStatistic(Req r) {
        int carpoolTimes = 0;
        int carryTimes = 0;
        double expense = 0;
        double reduce = 0;
        double income = 0;
        for (Order o : store.orders.values()) {
            if (o.status < 12 || o.status > 14) {
                continue;
            }
            if (o.passengerId.equals(r.me.id)) {
                carpoolTimes++;
                expense += o.paidAmount;
                reduce += Math.max(0, o.taxiAmount - o.paidAmount);
            }
            if (r.me.id.equals(o.driverId)) {
                carryTimes++;
                income += o.carpoolAmount + o.subsidyAmount;
            }
        }
        return obj("id", r.me.id, "carpoolTimes", carpoolTimes, "carpoolExpense", Store.round2(expense),
                "carpoolReduce", Store.round2(reduce), "carryTimes", carryTimes, "carryIncome", Store.round2(income),
                "carryReduce", Store.round2(income));
    }

    // ---- views ----

    private List<Object> passengerViews(List<Order> orders) {
        List<Object> list = new ArrayList<Object>();
        for (Order o : orders) {
            list.add(passengerView(o));
        }
        return list;
    }

    private void putPassengerTrip(Map<String, Object> m, Order o) {
        m.put("pscheduledTime", o.scheduledTime);
        m.put("pbeginAddress", o.beginAddress);
        m.put("pbeginLatitude", o.beginLatitude);
        m.put("pbeginLongitude", o.beginLongitude);
        m.put("pendAddress", o.endAddress);
        m.put("pendLatitude", o.endLatitude);
        m.put("pendLongitude", o.endLongitude);
        m.put("prouteType", o.routeType);
        m.put("prouteDistance", Store.km(o.routeDistance));
        m.put("acceptCarpool", o.acceptCarpool);
        m.put("carpoolAmount", Store.money(o.carpoolAmount));
        m.put("specialAmount", Store.money(o.specialAmount));
        m.put("taxiAmount", Store.money(o.taxiAmount));
        m.put("subsidyAmount", o.subsidyAmount);
        m.put("paidTime", o.paidTime);
        m.put("finishedTime", o.finishedTime);
        m.put("refundedTime", o.refundedTime);
        m.put("requestContent", o.requestContent);
        m.put("isDriverCommented", o.isDriverCommented);
        m.put("isPassengerCommented", o.isPassengerCommented);
        DriverRoute rt = o.routeId == null ? null : store.routes.get(o.routeId);
        if (rt != null) {
            m.put("drouteType", o.routeType);
            m.put("dbeginAddress", rt.homeAddress);
            m.put("dbeginLatitude", rt.homeLatitude);
            m.put("dbeginLongitude", rt.homeLongitude);
            m.put("dendAddress", rt.workAddress);
            m.put("dendLatitude", rt.workLatitude);
            m.put("dendLongitude", rt.workLongitude);
        }
    }

    /** Bean PassengerOrder (also PassengerCurrentOrder and PassengerHistoryOrder). */
    private Map<String, Object> passengerView(Order o) {
        long t = store.now();
        Map<String, Object> m = obj("id", o.id, "status", o.status, "createdTime", o.createdTime,
                "dispatchedCount", o.dispatchedCount, "dispatchedTime", o.dispatchedTime, "grabbedTime", o.grabbedTime,
                "requestTime", o.requestTime, "isArrived", t >= o.scheduledAt,
                "isReminded", t >= o.scheduledAt - Store.REMIND_BEFORE_MS);
        putPassengerTrip(m, o);
        if (o.status == 2) {
            m.put("grabLeftTime", String.valueOf(Math.max(0, (o.grabDeadline - t) / 1000)));
        }
        if (o.status == 3) {
            m.put("payLeftTime", String.valueOf(Math.max(0, o.payDeadline - t)));
        }
        if (o.driverId != null) {
            Customer d = store.customers.get(o.driverId);
            m.put("driverId", d.id);
            m.put("driverName", d.name);
            m.put("driverSex", d.sex);
            m.put("driverPhone", d.phone);
            m.put("driverAvatar", d.avatar);
            m.put("driverCareer", d.career);
            DriverCar car = store.cars.get(d.id);
            if (car != null) {
                m.put("cbrandId", car.brandId);
                m.put("cbrandName", car.brandName);
                m.put("cmodeId", car.modelId);
                m.put("cmodeName", car.modelName);
                m.put("cplateNumber", car.plateNumber);
                m.put("cfrontPicture", car.frontPicture);
                m.put("csidePicture", car.sidePicture);
            }
        }
        return m;
    }

    /** Bean DriverOrder (also DriverCurrentOrder and DriverHistoryOrder). */
    private Map<String, Object> driverView(Order o) {
        Customer p = store.customers.get(o.passengerId);
        Map<String, Object> m = obj("id", o.id, "status", o.status, "passengerId", p.id, "passengerName", p.name,
                "passengerSex", p.sex, "passengerPhone", p.phone, "passengerAvatar", p.avatar,
                "passengerCareer", p.career, "message", o.message);
        putPassengerTrip(m, o);
        return m;
    }

    /** Bean DriverDispatchOrder (also DriverCurrentDispatchOrder): the driver's route plus the o* order. */
    private Map<String, Object> dispatchView(Dispatch d, Order o) {
        DriverRoute rt = store.routes.get(d.routeId);
        Customer p = store.customers.get(o.passengerId);
        return obj("orderId", o.id, "orderStatus", o.status, "routeId", d.routeId, "routeType", d.routeType,
                "driverId", d.driverId, "status", d.status, "isIgnore", d.isIgnore, "subsidyAmount", o.subsidyAmount,
                "scheduledTime", d.routeType == 1 ? rt.getonTime : rt.getoffTime,
                "beginAddress", rt.homeAddress, "beginLatitude", rt.homeLatitude, "beginLongitude", rt.homeLongitude,
                "endAddress", rt.workAddress, "endLatitude", rt.workLatitude, "endLongitude", rt.workLongitude,
                "detourDistance", d.detourDistance,
                "opassengerId", p.id, "opassengerName", p.name, "opassengerSex", p.sex, "opassengerAvatar", p.avatar,
                "opassengerCareer", p.career, "omessage", o.message, "oacceptCarpool", o.acceptCarpool,
                "ocarpoolAmount", o.carpoolAmount, "ospecialAmount", o.specialAmount, "otaxiAmount", o.taxiAmount,
                "oprouteType", o.routeType, "opscheduledTime", o.scheduledTime,
                "opbeginAddress", o.beginAddress, "opbeginLatitude", o.beginLatitude,
                "opbeginLongitude", o.beginLongitude, "opendAddress", o.endAddress, "opendLatitude", o.endLatitude,
                "opendLongitude", o.endLongitude);
    }

    // ---- comments ----

    private Comment commentOn(Order o, boolean aboutDriver) {
        for (Comment c : store.comments) {
            if (c.orderId.equals(o.id) && c.aboutDriver == aboutDriver) {
                return c;
            }
        }
        return null;
    }

    private Comment newComment(Req r, Order o, boolean aboutDriver) {
        if (o.status < 12 || o.status > 14) {
            throw new ApiError(5, "订单完成后才能评价");
        }
        if (commentOn(o, aboutDriver) != null) {
            throw new ApiError(5, "该订单已评价");
        }
        Comment c = new Comment();
        c.grade = r.integer("grade", 5);
        if (c.grade < 1 || c.grade > 5) {
            throw new ApiError(3, "评分应为1到5");
        }
        c.id = store.nextId();
        c.orderId = o.id;
        c.aboutDriver = aboutDriver;
        c.fromId = r.me.id;
        c.toId = aboutDriver ? o.driverId : o.passengerId;
        c.options = r.s("options");
        c.content = r.s("content");
        c.createdTime = store.fmt(store.now());
        store.comments.add(c);
        return c;
    }

    /** Passenger rates the driver. options "1=1,2=0,3=1": 1 on time, 2 clean car, 3 attitude; 1 good. */
    Map<String, Object> commitDriverComment(Req r) {
        Order o = passengerOrder(r);
        newComment(r, o, true);
        o.isDriverCommented = true;
        store.push(o.driverId, 14, "乘客评价了您的服务", o, null);
        return obj();
    }

    Map<String, Object> commitPassengerComment(Req r) {
        Order o = driverOrder(r);
        newComment(r, o, false);
        o.isPassengerCommented = true;
        return obj();
    }

    private Comment commentFor(Req r, boolean aboutDriver) {
        Order o = order(r);
        Comment c = commentOn(o, aboutDriver);
        if (!(r.me.id.equals(o.passengerId) || r.me.id.equals(o.driverId)) || c == null) {
            throw new ApiError(4, "该订单暂无评价");
        }
        return c;
    }

    /** "1=1,2=0,3=1" → [{optionId, optionValue, optionName, valueName}]. */
    private static List<Object> optionList(String options) {
        List<Object> list = new ArrayList<Object>();
        for (String part : options.split(",")) {
            String[] kv = part.trim().split("=");
            if (kv.length == 2 && kv[0].trim().matches("[1-3]") && kv[1].trim().matches("\\d+")) {
                int id = Integer.parseInt(kv[0].trim());
                int value = Integer.parseInt(kv[1].trim());
                list.add(obj("optionId", id, "optionValue", value, "optionName", OPTION_NAMES[id],
                        "valueName", value == 1 ? "好" : "差"));
            }
        }
        return list;
    }

    Map<String, Object> getDriverComment(Req r) {
        Comment c = commentFor(r, true);
        Customer p = store.customers.get(c.fromId);
        return obj("id", c.id, "orderId", c.orderId, "passengerId", p.id, "passengerName", p.name,
                "grade", c.grade, "options", c.options, "content", c.content, "createdTime", c.createdTime,
                "optionList", optionList(c.options));
    }

    Map<String, Object> getPassengerComment(Req r) {
        Comment c = commentFor(r, false);
        Customer d = store.customers.get(c.fromId);
        Customer p = store.customers.get(c.toId);
        return obj("id", c.id, "orderId", c.orderId, "passengerId", p.id, "passengerName", p.name,
                "driverId", d.id, "driverName", d.name, "grade", c.grade, "options", c.options,
                "content", c.content, "createdTime", c.createdTime);
    }

    private List<Comment> commentsOnDriver(String driverId) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : store.comments) {
            if (c.aboutDriver && c.toId.equals(driverId)) {
                list.add(c);
            }
        }
        return Store.newestFirst(list);
    }

    Map<String, Object> queryDriverComment(Req r) {
        List<Object> list = new ArrayList<Object>();
        for (Comment c : Store.page(commentsOnDriver(r.need("driverId")), r.start(), r.size())) {
            Customer p = store.customers.get(c.fromId);
            list.add(obj("id", c.id, "orderId", c.orderId, "passengerId", p.id, "passengerName", p.name,
                    "passengerSex", p.sex, "passengerAvatar", p.avatar, "content", c.content, "grade", c.grade,
                    "createdTime", c.createdTime));
        }
        return obj("commentList", list);
    }

    /** score = average grade; positiveN / negativeN count the good / bad marks on option N. */
    @SuppressWarnings("unchecked")
    Map<String, Object> getDriverImpression(Req r) {
        List<Comment> list = commentsOnDriver(r.need("driverId"));
        int[] good = new int[4];
        int[] bad = new int[4];
        double sum = 0;
        for (Comment c : list) {
            sum += c.grade;
            for (Object option : optionList(c.options)) {
                Map<String, Object> m = (Map<String, Object>) option;
                int id = (Integer) m.get("optionId");
                if ((Integer) m.get("optionValue") == 1) {
                    good[id]++;
                } else {
                    bad[id]++;
                }
            }
        }
        return obj("score", list.isEmpty() ? 0 : Store.round2(sum / list.size()),
                "positive1", good[1], "positive2", good[2], "positive3", good[3],
                "negative1", bad[1], "negative2", bad[2], "negative3", bad[3]);
    }

    Map<String, Object> getDriverDetail(Req r) {
        Customer d = store.customers.get(r.need("driverId"));
        if (d == null) {
            throw new ApiError(4, "车主不存在");
        }
        Map<String, Object> m = obj("driverId", d.id, "driverName", d.name, "driverAvatar", d.avatar,
                "driverSex", d.sex, "driverCareer", d.career, "carryTimes", ordersOf(null, d.id, 12, 14).size());
        DriverCar car = store.cars.get(d.id);
        if (car != null) {
            m.put("brandName", car.brandName);
            m.put("modelName", car.modelName);
            m.put("plateNumber", car.plateNumber);
            m.put("frontPicture", car.frontPicture);
            m.put("sidePicture", car.sidePicture);
        }
        return obj("detail", m);
    }
}
