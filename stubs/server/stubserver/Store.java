/*
 * Stand-in for the app's backend, which can't be had: the stub server's in-memory data, its static
 * catalogue (car brands and models, issuable coupons, promotions, latest version) and the rules the
 * handlers share (fares, route matching, money movements, pushes, the order timers run lazily).
 */
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.Model.Account;
import stubserver.Model.Comment;
import stubserver.Model.Coupon;
import stubserver.Model.Customer;
import stubserver.Model.Dispatch;
import stubserver.Model.Driver;
import stubserver.Model.DriverCar;
import stubserver.Model.DriverCheck;
import stubserver.Model.DriverRoute;
import stubserver.Model.Order;
import stubserver.Model.PassengerRoute;
import stubserver.Model.PhotoCheck;
import stubserver.Model.Promotion;
import stubserver.Model.Trade;

final class Store {

    static final long CODE_TTL_MS = 10 * 60 * 1000L;
    /** Dispatched orders nobody grabs within this window become 7 (no driver responded). */
    static final long GRAB_WINDOW_MS = 5 * 60 * 1000L;
    static final long PAY_WINDOW_MS = 10 * 60 * 1000L;
    static final long REMIND_BEFORE_MS = 30 * 60 * 1000L;
    /** A paid order whose boarding is never confirmed finishes (12) this long after departure. */
    static final long AUTO_FINISH_MS = 24 * 3600 * 1000L;
    static final int MAX_ROUTES = 3;
    /** The extra distance a pick-up may cost: 5 km, or a fifth of a longer route. */
    static final double MAX_DETOUR_KM = 5;
    static final double MAX_DETOUR_SHARE = 0.2;
    /**
     * Every new customer starts with this balance (a welcome credit, in yuan), so that payOrder's
     * balance path can be taken without any top-up endpoint (the app has none).
     */
    static final double START_BALANCE = 200;

    static final String[] STATUS_NAMES = {"", "匹配中", "抢单中", "等待支付", "已支付", "取消中",
            "未找到与您顺路的车主", "无车主响应", "已取消", "支付超时", "已取消", "已取消", "已完成", "已完成", "已完成",
            "客服处理中", "客服已处理"};

    /** letter, brand id, brand name: groups in A..Z order, names in pinyin order within a letter. */
    static final String[][] BRANDS = {{"A", "1", "奥迪"}, {"B", "2", "宝马"}, {"B", "3", "奔驰"},
            {"B", "4", "本田"}, {"B", "5", "别克"}, {"B", "6", "比亚迪"}, {"D", "7", "大众"}, {"D", "8", "东风"},
            {"F", "9", "丰田"}, {"F", "10", "福特"}, {"J", "11", "江淮"}, {"J", "12", "吉利"}, {"R", "13", "日产"},
            {"X", "14", "现代"}, {"X", "15", "雪佛兰"}};
    /** brand id, model id, model name. */
    static final String[][] MODELS = {{"1", "101", "A4L"}, {"1", "102", "A6L"}, {"1", "103", "Q5"},
            {"2", "201", "3系"}, {"2", "202", "5系"}, {"2", "203", "X3"}, {"3", "301", "C级"}, {"3", "302", "E级"},
            {"3", "303", "GLC"}, {"4", "401", "雅阁"}, {"4", "402", "思域"}, {"4", "403", "CR-V"},
            {"5", "501", "英朗"}, {"5", "502", "君威"}, {"5", "503", "GL8"}, {"6", "601", "秦"}, {"6", "602", "宋"},
            {"6", "603", "唐"}, {"7", "701", "朗逸"}, {"7", "702", "速腾"}, {"7", "703", "帕萨特"},
            {"8", "801", "风神AX7"}, {"8", "802", "风神A60"}, {"9", "901", "卡罗拉"}, {"9", "902", "凯美瑞"},
            {"9", "903", "汉兰达"}, {"10", "1001", "福克斯"}, {"10", "1002", "蒙迪欧"}, {"10", "1003", "翼虎"},
            {"11", "1101", "瑞风S3"}, {"11", "1102", "和悦"}, {"12", "1201", "帝豪"}, {"12", "1202", "博越"},
            {"12", "1203", "远景"}, {"13", "1301", "轩逸"}, {"13", "1302", "天籁"}, {"13", "1303", "奇骏"},
            {"14", "1401", "伊兰特"}, {"14", "1402", "索纳塔"}, {"14", "1403", "途胜"}, {"15", "1501", "科鲁兹"},
            {"15", "1502", "迈锐宝"}, {"15", "1503", "创酷"}};
    /** code, type (1 fixed fare, 2 deduction), price, name, promotion: each can be bound by one user. */
    static final String[][] COUPONS = {{"KK5OFF", "2", "5", "5元抵扣券", "新用户专享"},
            {"KK10OFF", "2", "10", "10元抵扣券", "周末拼车节"}, {"KK3OFF", "2", "3", "3元抵扣券", "上班族福利"},
            {"KKRIDE1", "1", "1", "1元通乘券", "一元拼车日"}, {"KKRIDE2", "1", "2", "2元通乘券", "一元拼车日"}};
    /** name, description, target (0 everyone, 1 drivers, 2 passengers), banner colour. */
    static final String[][] PROMOTIONS = {{"拼车上下班，省钱又环保", "和顺路的人一起上下班，车费分摊更划算。", "0", "2E7D32"},
            {"车主认证送好礼", "完成车主认证并发布上下班路线，即可顺路接单赚油钱。", "1", "1565C0"},
            {"新用户首单立减", "新用户绑定优惠码KK5OFF，首单立减5元。", "2", "E65100"}};
    static final String LATEST_VERSION = "1.0.0";

    final int port;
    final String base;
    long clockOffset;
    String latestVersion = LATEST_VERSION;
    private long seq = 1000;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    final Map<String, Customer> customers = new LinkedHashMap<String, Customer>();
    final Map<String, String> phoneIndex = new HashMap<String, String>();
    final Map<String, String> sessions = new HashMap<String, String>();
    final Map<String, String> codes = new HashMap<String, String>();
    final Map<String, Long> codeTimes = new HashMap<String, Long>();
    final Map<String, String> lastSms = new HashMap<String, String>();
    final Map<String, Account> accounts = new HashMap<String, Account>();
    final Map<String, Driver> drivers = new HashMap<String, Driver>();
    final Map<String, DriverCheck> driverChecks = new HashMap<String, DriverCheck>();
    final Map<String, DriverCar> cars = new HashMap<String, DriverCar>();
    final Map<String, PhotoCheck> carChecks = new HashMap<String, PhotoCheck>();
    final Map<String, PhotoCheck> avatarChecks = new HashMap<String, PhotoCheck>();
    final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    final Map<String, DriverRoute> routes = new LinkedHashMap<String, DriverRoute>();
    final Map<String, PassengerRoute> passengerRoutes = new HashMap<String, PassengerRoute>();
    final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    final List<Dispatch> dispatches = new ArrayList<Dispatch>();
    final List<Trade> trades = new ArrayList<Trade>();
    final List<Model.Withdrawal> withdrawals = new ArrayList<Model.Withdrawal>();
    final Map<String, Coupon> coupons = new LinkedHashMap<String, Coupon>();
    final List<Comment> comments = new ArrayList<Comment>();
    final List<Promotion> promotions = new ArrayList<Promotion>();
    final List<Model.Feedback> feedback = new ArrayList<Model.Feedback>();
    /** Pushes the real backend would send through Getui: {customerId, payload JSON}. */
    final List<String[]> pushes = new ArrayList<String[]>();

    Store(int port) {
        this.port = port;
        this.base = "http://localhost:" + port + "/";
        String start = fmt(now());
        String end = fmt(now() + 365L * 24 * 3600 * 1000);
        for (String[] c : COUPONS) {
            Coupon k = new Coupon();
            k.couponCode = c[0];
            k.type = Integer.parseInt(c[1]);
            k.price = Double.parseDouble(c[2]);
            k.money = c[2];
            k.name = c[3];
            k.promotionName = c[4];
            k.desc = k.type == 1 ? "乘车只需支付" + c[2] + "元" : "车费立减" + c[2] + "元";
            k.validStart = start;
            k.validEnd = end;
            k.endTime = end;
            coupons.put(k.couponCode, k);
        }
        for (String[] p : PROMOTIONS) {
            Promotion m = new Promotion();
            m.id = nextId();
            m.name = p[0];
            m.description = p[1];
            m.target = Integer.parseInt(p[2]);
            m.deadTime = fmt(now() + 90L * 24 * 3600 * 1000);
            m.pictureUrl = savePicture(StubServer.banner(p[3]));
            m.contentUrl = base + "page/promotion/" + m.id;
            promotions.add(m);
        }
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    String fmt(long t) {
        return dateFormat.format(new Date(t));
    }

    /** "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or epoch seconds/milliseconds; -1 if none fits. */
    long parseTime(String s) {
        if (s.matches("\\d{9,13}")) {
            long v = Long.parseLong(s);
            return v < 100000000000L ? v * 1000 : v;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"};
        for (String p : patterns) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.CHINA);
                f.setLenient(false);
                return f.parse(s).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return -1;
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    Customer customerOfPhone(String phone) {
        String id = phoneIndex.get(phone);
        if (id != null) {
            return customers.get(id);
        }
        Customer c = new Customer();
        c.id = nextId();
        c.phone = phone;
        c.createdTime = fmt(now());
        customers.put(c.id, c);
        phoneIndex.put(phone, c.id);
        Account a = new Account();
        a.id = nextId();
        a.customerId = c.id;
        a.balance = START_BALANCE;
        a.createdTime = c.createdTime;
        a.modifiedTime = c.createdTime;
        accounts.put(c.id, a);
        return c;
    }

    Driver driver(String customerId) {
        Driver d = drivers.get(customerId);
        if (d == null) {
            d = new Driver();
            d.id = customerId;
            drivers.put(customerId, d);
        }
        return d;
    }

    DriverCar car(String customerId) {
        DriverCar c = cars.get(customerId);
        if (c == null) {
            c = new DriverCar();
            c.id = nextId();
            cars.put(customerId, c);
        }
        return c;
    }

    PhotoCheck photoCheck(Map<String, PhotoCheck> checks, String customerId) {
        PhotoCheck c = checks.get(customerId);
        if (c == null) {
            c = new PhotoCheck();
            c.id = nextId();
            checks.put(customerId, c);
        }
        return c;
    }

    /** The car owner's push window (saveDriver's "HH:mm:ss" times) holds the time of day now. */
    boolean inPushWindow(String customerId) {
        Driver d = driver(customerId);
        String t = fmt(now()).substring(11);
        return t.compareTo(d.beginPushTime) >= 0 && t.compareTo(d.endPushTime) <= 0;
    }

    /** A car owner who may be offered and grab orders: driver check submitted (1) or passed (2). */
    boolean isCarOwner(String customerId) {
        DriverCheck c = driverChecks.get(customerId);
        return c != null && (c.status == 1 || c.status == 2);
    }

    String savePicture(byte[] bytes) {
        String id = nextId();
        pictures.put(id, bytes);
        return base + "pic/" + id;
    }

    static String[] brand(String id) {
        for (String[] b : BRANDS) {
            if (b[1].equals(id)) {
                return b;
            }
        }
        return null;
    }

    static String[] model(String id) {
        for (String[] m : MODELS) {
            if (m[1].equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** Great-circle distance in km. */
    static double distKm(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** {carpool, special car, taxi} in whole yuan for a trip of km. */
    static double[] fares(double km) {
        double taxi = Math.max(13, Math.round(13 + 2.3 * Math.max(0, km - 3)));
        double carpool = Math.max(5, Math.ceil(km));
        return new double[] {carpool, Math.round(taxi * 1.5), taxi};
    }

    static String money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static String km(double v) {
        return BigDecimal.valueOf(v).setScale(1, RoundingMode.HALF_UP).toPlainString();
    }

    static double round2(double v) {
        return Double.parseDouble(money(v));
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static <T> List<T> page(List<T> list, int start, int size) {
        if (start >= list.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(list.subList(start, Math.min(list.size(), start + size)));
    }

    static <T> List<T> newestFirst(List<T> list) {
        Collections.reverse(list);
        return list;
    }

    List<DriverRoute> routesOf(String driverId) {
        List<DriverRoute> list = new ArrayList<DriverRoute>();
        for (DriverRoute r : routes.values()) {
            if (r.status == 1 && r.driverId.equals(driverId)) {
                list.add(r);
            }
        }
        return list;
    }

    Dispatch dispatchOf(String orderId, String driverId) {
        for (Dispatch d : dispatches) {
            if (d.orderId.equals(orderId) && d.driverId.equals(driverId)) {
                return d;
            }
        }
        return null;
    }

    /**
     * The route goes the passenger's way when it takes orders in that direction (getonStatus for to
     * work, getoffStatus for from work), the passenger's start comes before the end along it, and
     * picking them up costs at most the allowed detour. Returns the would-be dispatch, or null.
     */
    Dispatch match(Order o, DriverRoute r) {
        if (r.status != 1 || r.driverId.equals(o.passengerId)
                || (o.routeType == 1 ? r.getonStatus : r.getoffStatus) != 1) {
            return null;
        }
        double hLat = Double.parseDouble(r.homeLatitude);
        double hLng = Double.parseDouble(r.homeLongitude);
        double wLat = Double.parseDouble(r.workLatitude);
        double wLng = Double.parseDouble(r.workLongitude);
        boolean toWork = o.routeType == 1;
        double sLat = toWork ? hLat : wLat;
        double sLng = toWork ? hLng : wLng;
        double eLat = toWork ? wLat : hLat;
        double eLng = toWork ? wLng : hLng;
        double total = distKm(sLat, sLng, eLat, eLng);
        double toBegin = distKm(sLat, sLng, o.beginLatitude, o.beginLongitude);
        double toEnd = distKm(sLat, sLng, o.endLatitude, o.endLongitude);
        double fromEnd = distKm(o.endLatitude, o.endLongitude, eLat, eLng);
        double detour = toBegin + o.routeDistance + fromEnd - total;
        if (detour > Math.max(MAX_DETOUR_KM, MAX_DETOUR_SHARE * total) || toBegin > toEnd) {
            return null;
        }
        Dispatch d = new Dispatch();
        d.orderId = o.id;
        d.driverId = r.driverId;
        d.routeId = r.id;
        d.routeType = o.routeType;
        d.detourDistance = round2(Math.max(0, detour));
        return d;
    }

    void cancelDispatches(Order o, String keepDriverId) {
        for (Dispatch d : dispatches) {
            if (d.orderId.equals(o.id) && !d.driverId.equals(keepDriverId)) {
                d.status = 2;
            }
        }
    }

    /** Moves money and records the trade: type 1 income, 2 expense, 5 refund. */
    void addTrade(String customerId, int type, double amount, Order o, String counterpartId) {
        Account a = accounts.get(customerId);
        if (type == 2) {
            a.balance = round2(a.balance - amount);
            a.totalExpense = round2(a.totalExpense + amount);
        } else if (type == 1) {
            a.balance = round2(a.balance + amount);
            a.totalIncome = round2(a.totalIncome + amount);
        } else {
            a.balance = round2(a.balance + amount);
            a.totalRefund = round2(a.totalRefund + amount);
        }
        a.modifiedTime = fmt(now());
        Trade t = new Trade();
        t.id = nextId();
        t.customerId = customerId;
        t.accountId = a.id;
        t.type = type;
        t.amount = money(amount);
        t.balance = money(a.balance);
        t.orderId = o.id;
        Customer c = customers.get(counterpartId);
        t.targetId = c.id;
        t.targetName = c.name;
        t.targetPhone = c.phone;
        t.targetSex = c.sex;
        t.targetAvatar = c.avatar;
        DriverCar car = cars.get(o.driverId);
        if (car != null) {
            t.modelName = car.modelName;
            t.brandName = car.brandName;
            t.plateNumber = car.plateNumber;
        }
        t.createdTime = a.modifiedTime;
        trades.add(t);
    }

    /** Records (and prints) the transparent message the real backend would push to the customer. */
    void push(String customerId, int type, String content, Order o, Dispatch d) {
        Map<String, Object> payload = obj("type", String.valueOf(type), "timestamp", now() / 1000,
                "content", content, "orderId", o == null ? null : o.id);
        if (d != null) {
            payload.put("routeId", d.routeId);
            payload.put("routeType", d.routeType);
        }
        String json = StubServer.GSON.toJson(payload);
        pushes.add(new String[] {customerId, json});
        System.out.println("[stub] PUSH to customer " + customerId + ": " + json);
    }

    /** Runs the order timers that have come due: grab window, pay window, auto-finish. */
    void refresh() {
        long t = now();
        for (Order o : orders.values()) {
            if (o.status == 2 && t >= o.grabDeadline) {
                o.status = 7;
                cancelDispatches(o, null);
                push(o.passengerId, 35, "暂无车主响应，订单已自动取消", o, null);
            } else if (o.status == 3 && t >= o.payDeadline) {
                o.status = 9;
                push(o.driverId, 18, "乘客未在10分钟内支付，订单已取消", o, null);
            } else if (o.status == 4 && t >= o.scheduledAt + AUTO_FINISH_MS) {
                finish(o, 12);
                push(o.passengerId, 36, "订单已自动完成", o, null);
            }
        }
    }

    /** A finished order (12, 13 or 14) pays the driver the fare plus subsidy. */
    void finish(Order o, int status) {
        o.status = status;
        o.finishedTime = fmt(now());
        double income = o.carpoolAmount + o.subsidyAmount;
        addTrade(o.driverId, 1, income, o, o.passengerId);
        push(o.driverId, 15, "车费" + money(income) + "元已到账", o, null);
    }
}
