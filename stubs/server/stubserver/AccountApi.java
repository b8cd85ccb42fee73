/*
 * Stand-in for the app's backend, which can't be had: the stub server's endpoints for the session,
 * profiles, pictures and checks, the car catalogue, the wallet, coupons, promotions, version and
 * feedback. Each method handles the endpoint of its name and returns the reply's "data" object.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import stubserver.Model.Account;
import stubserver.Model.Coupon;
import stubserver.Model.Customer;
import stubserver.Model.Driver;
import stubserver.Model.DriverCar;
import stubserver.Model.DriverCheck;
import stubserver.Model.PhotoCheck;
import stubserver.Model.Promotion;
import stubserver.Model.Trade;
import stubserver.Model.Withdrawal;
import stubserver.Req.ApiError;

import static stubserver.Store.obj;

final class AccountApi {

    private final Store store;
    private final Random random = new Random();

    AccountApi(Store store) {
        this.store = store;
    }

    Map<String, Object> prelogin(Req r) {
        String phone = r.need("phoneNumber");
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(3, "手机号码格式不正确");
        }
        String code = String.format("%04d", random.nextInt(10000));
        store.codes.put(phone, code);
        store.codeTimes.put(phone, store.now());
        String sms = "您的拼车登录验证码是" + code + "，请勿告诉他人。【kk拼车】";
        store.lastSms.put(phone, sms);
        System.out.println("[stub] SMS to " + phone + ": " + sms);
        return obj();
    }

    Map<String, Object> login(Req r) {
        String phone = r.need("phoneNumber");
        String code = store.codes.get(phone);
        if (code == null || !code.equals(r.s("verifyCode"))
                || store.now() - store.codeTimes.get(phone) > Store.CODE_TTL_MS) {
            throw new ApiError(10, "验证码错误或已过期");
        }
        store.codes.remove(phone);
        Customer c = store.customerOfPhone(phone);
        if (r.s("deviceToken").length() > 0) {
            c.deviceToken = r.s("deviceToken");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        store.sessions.put(token, c.id);
        return obj("token", token);
    }

    Map<String, Object> logout(Req r) {
        store.sessions.remove(r.token);
        return obj();
    }

    Map<String, Object> reportToken(Req r) {
        r.me.deviceToken = r.need("deviceToken");
        return obj();
    }

    Map<String, Object> getChatToken(Req r) {
        if (r.me.chatToken == null) {
            r.me.chatToken = "chat-" + r.me.id + "-" + UUID.randomUUID().toString().substring(0, 8);
        }
        return obj("token", r.me.chatToken, "userId", r.me.id);
    }

    Map<String, Object> getCustomer(Req r) {
        return obj("customer", r.me);
    }

    /** Partial update: only the keys sent change; an empty name means "no change". */
    Map<String, Object> saveCustomer(Req r) {
        Customer c = r.me;
        String sex = r.s("sex");
        if (sex.length() > 0 && !sex.equals("1") && !sex.equals("2")) {
            throw new ApiError(3, "性别不正确");
        }
        if (sex.length() > 0) {
            c.sex = Integer.parseInt(sex);
        }
        if (r.s("name").length() > 0) {
            c.name = r.s("name");
        }
        if (r.s("cityId").length() > 0) {
            c.cityId = r.s("cityId");
        }
        if (r.s("career").length() > 0) {
            c.career = r.s("career");
        }
        if (r.s("company").length() > 0) {
            c.company = r.s("company");
        }
        if (r.s("homeAddress").length() > 0) {
            c.homeAddress = r.s("homeAddress");
        }
        if (r.s("workAddress").length() > 0) {
            c.workAddress = r.s("workAddress");
        }
        c.homeLatitude = r.s("homeLatitude").length() > 0 ? r.num("homeLatitude") : c.homeLatitude;
        c.homeLongitude = r.s("homeLongitude").length() > 0 ? r.num("homeLongitude") : c.homeLongitude;
        c.workLatitude = r.s("workLatitude").length() > 0 ? r.num("workLatitude") : c.workLatitude;
        c.workLongitude = r.s("workLongitude").length() > 0 ? r.num("workLongitude") : c.workLongitude;
        return obj();
    }

    Map<String, Object> getDriver(Req r) {
        return obj("driver", store.driver(r.me.id));
    }

    Map<String, Object> saveDriver(Req r) {
        Driver d = store.driver(r.me.id);
        String begin = r.time("beginPushTime");
        d.endPushTime = r.time("endPushTime");
        d.beginPushTime = begin;
        return obj();
    }

    /**
     * pictureType 1 avatar (goes under review), 2 driving licence, 3 vehicle licence, 4 car front,
     * 5 car side (kept as the pending car photos).
     */
    Map<String, Object> uploadPicture(Req r) {
        int type = r.integer("pictureType", 0);
        if (type < 1 || type > 5) {
            throw new ApiError(3, "图片类型不正确");
        }
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(r.need("pictureData").replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw new ApiError(3, "图片数据无效");
        }
        if (bytes.length == 0) {
            throw new ApiError(3, "图片数据无效");
        }
        String url = store.savePicture(bytes);
        String id = r.me.id;
        if (type == 1) {
            PhotoCheck c = store.photoCheck(store.avatarChecks, id);
            c.avatar = url;
            c.status = 1;
            c.opinion = null;
        } else if (type == 2) {
            store.driver(id).dlicensePicture = url;
        } else if (type == 3) {
            store.driver(id).vlicensePicture = url;
        } else if (type == 4) {
            store.car(id).frontPicture = url;
            store.photoCheck(store.carChecks, id).frontPicture = url;
        } else {
            store.car(id).sidePicture = url;
            store.photoCheck(store.carChecks, id).sidePicture = url;
        }
        return obj("pictureUrl", url);
    }

    Map<String, Object> getCustomerCheck(Req r) {
        PhotoCheck c = store.avatarChecks.get(r.me.id);
        return obj("check", c != null ? c : obj("status", 0));
    }

    Map<String, Object> getDriverCheck(Req r) {
        DriverCheck c = store.driverChecks.get(r.me.id);
        return obj("check", c != null ? c : obj("status", 0));
    }

    /** Submits the papers: the check goes under review (1) and the car takes the model and plate. */
    Map<String, Object> commitDriverCheck(Req r) {
        String[] model = Store.model(r.need("modelId"));
        if (model == null) {
            throw new ApiError(3, "请选择车型");
        }
        String plate = r.need("plateNumber").toUpperCase();
        Driver d = store.driver(r.me.id);
        if (r.s("dlicensePicture").length() > 0) {
            d.dlicensePicture = r.s("dlicensePicture");
        }
        if (r.s("vlicensePicture").length() > 0) {
            d.vlicensePicture = r.s("vlicensePicture");
        }
        DriverCheck c = store.driverChecks.get(r.me.id);
        if (c == null) {
            c = new DriverCheck();
            c.id = store.nextId();
            store.driverChecks.put(r.me.id, c);
        }
        c.status = 1;
        c.opinion = null;
        c.dlicensePicture = d.dlicensePicture;
        c.vlicensePicture = d.vlicensePicture;
        DriverCar car = store.car(r.me.id);
        setModel(car, model, plate);
        c.brandId = car.brandId;
        c.brandName = car.brandName;
        c.modelId = car.modelId;
        c.modelName = car.modelName;
        c.plateNumber = car.plateNumber;
        return obj();
    }

    private static void setModel(DriverCar car, String[] model, String plate) {
        car.brandId = model[0];
        car.brandName = Store.brand(model[0])[2];
        car.modelId = model[1];
        car.modelName = model[2];
        car.plateNumber = plate;
    }

    Map<String, Object> getDriverCar(Req r) {
        DriverCar car = store.cars.get(r.me.id);
        return car != null ? obj("car", car) : obj();
    }

    Map<String, Object> saveDriverCar(Req r) {
        String[] model = Store.model(r.need("modelId"));
        if (model == null) {
            throw new ApiError(3, "请选择车型");
        }
        setModel(store.car(r.me.id), model, r.need("plateNumber").toUpperCase());
        return obj();
    }

    Map<String, Object> commitDriverCarCheck(Req r) {
        DriverCar car = store.car(r.me.id);
        if (r.s("frontPicture").length() > 0) {
            car.frontPicture = r.s("frontPicture");
        }
        if (r.s("sidePicture").length() > 0) {
            car.sidePicture = r.s("sidePicture");
        }
        if (car.frontPicture == null || car.sidePicture == null) {
            throw new ApiError(3, "请上传车辆正面和侧面照片");
        }
        PhotoCheck c = store.photoCheck(store.carChecks, r.me.id);
        c.frontPicture = car.frontPicture;
        c.sidePicture = car.sidePicture;
        c.status = 1;
        c.opinion = null;
        return obj();
    }

    Map<String, Object> getDriverCarCheck(Req r) {
        PhotoCheck c = store.carChecks.get(r.me.id);
        return obj("check", c != null ? c : obj("status", 0));
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> getCarBrand(Req r) {
        Map<String, Object> brandMap = obj();
        for (String[] b : Store.BRANDS) {
            List<Object> group = (List<Object>) brandMap.get(b[0]);
            if (group == null) {
                group = new ArrayList<Object>();
                brandMap.put(b[0], group);
            }
            group.add(obj("id", b[1], "name", b[2]));
        }
        return obj("brandMap", brandMap);
    }

    Map<String, Object> getCarModel(Req r) {
        String brandId = r.need("brandId");
        if (Store.brand(brandId) == null) {
            throw new ApiError(4, "品牌不存在");
        }
        List<Object> list = new ArrayList<Object>();
        for (String[] m : Store.MODELS) {
            if (m[0].equals(brandId)) {
                list.add(obj("id", m[1], "name", m[2]));
            }
        }
        return obj("modelList", list);
    }

    Map<String, Object> getAccount(Req r) {
        return obj("account", store.accounts.get(r.me.id));
    }

    /** type 1 income, 2 expense, 5 refund; newest first. */
    Map<String, Object> queryTrade(Req r) {
        int type = r.integer("type", 0);
        List<Trade> list = new ArrayList<Trade>();
        for (Trade t : store.trades) {
            if (t.customerId.equals(r.me.id) && (type == 0 || t.type == type)) {
                list.add(t);
            }
        }
        return obj("total", list.size(), "tradeList", Store.page(Store.newestFirst(list), r.start(), r.size()));
    }

    Map<String, Object> queryWithdraw(Req r) {
        List<Withdrawal> list = new ArrayList<Withdrawal>();
        for (Withdrawal w : store.withdrawals) {
            if (w.customerId.equals(r.me.id)) {
                list.add(w);
            }
        }
        return obj("total", list.size(), "withdrawList", Store.page(Store.newestFirst(list), r.start(), r.size()));
    }

    /** The request is recorded as processing (1) and the amount leaves the balance at once. */
    Map<String, Object> withdraw(Req r) {
        String bank = r.need("bank");
        String holder = r.need("holder");
        String cardno = r.need("cardno");
        double amount = r.num("amount");
        Account a = store.accounts.get(r.me.id);
        if (amount < 1) {
            throw new ApiError(3, "提现金额至少1元");
        }
        if (amount > a.balance) {
            throw new ApiError(6, "余额不足");
        }
        a.balance = Store.round2(a.balance - amount);
        a.totalWithdraw = Store.round2(a.totalWithdraw + amount);
        a.modifiedTime = store.fmt(store.now());
        Withdrawal w = new Withdrawal();
        w.id = store.nextId();
        w.accountId = a.id;
        w.customerId = r.me.id;
        w.amount = amount;
        w.bank = bank;
        w.holder = holder;
        w.cardno = cardno;
        w.createdTime = a.modifiedTime;
        store.withdrawals.add(w);
        return obj("withdrawId", w.id);
    }

    Map<String, Object> bindCoupon(Req r) {
        Coupon c = store.coupons.get(r.need("couponCode").toUpperCase());
        if (c == null) {
            throw new ApiError(6, "优惠码不存在");
        }
        if (c.ownerId != null) {
            throw new ApiError(6, "该优惠码已被使用");
        }
        c.ownerId = r.me.id;
        return obj();
    }

    /** The caller's usable coupons: bound to them, unused and not expired. */
    Map<String, Object> getCouponList(Req r) {
        List<Coupon> list = new ArrayList<Coupon>();
        for (Coupon c : store.coupons.values()) {
            if (r.me.id.equals(c.ownerId) && usable(c)) {
                list.add(c);
            }
        }
        return obj("couponList", Store.page(list, r.start(), r.size()), "total", list.size());
    }

    boolean usable(Coupon c) {
        return c.status == 0 && store.parseTime(c.validEnd) > store.now();
    }

    /** Active promotions; with targetType 1 (drivers) or 2 (passengers) only those and target 0. */
    Map<String, Object> queryPromotion(Req r) {
        int target = r.integer("targetType", 0);
        List<Promotion> list = new ArrayList<Promotion>();
        for (Promotion p : store.promotions) {
            if (p.status == 1 && store.parseTime(p.deadTime) > store.now()
                    && (target == 0 || p.target == 0 || p.target == target)) {
                list.add(p);
            }
        }
        return obj("promotionList", list);
    }

    Map<String, Object> getVersion(Req r) {
        if (compareVersions(r.s("appVersion"), store.latestVersion) >= 0) {
            return obj("up_status", 0, "latestVersion", store.latestVersion, "is_force", 0);
        }
        return obj("up_status", 1, "latestVersion", store.latestVersion, "is_force", 0,
                "packageUrl", store.base + "download/pinche-" + store.latestVersion + ".apk", "forbiddenVersion", "");
    }

    /** Compares dotted numbers ("1.0" equals "1.0.0"); a version with no digits is the oldest. */
    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length && x[i].length() > 0 ? Long.parseLong(x[i]) : (i == 0 ? -1 : 0);
            long v = i < y.length && y[i].length() > 0 ? Long.parseLong(y[i]) : 0;
            if (u != v) {
                return u < v ? -1 : 1;
            }
        }
        return 0;
    }

    Map<String, Object> commitFeedback(Req r) {
        if (r.s("content").length() == 0) {
            throw new ApiError(3, "反馈内容不能为空");
        }
        Model.Feedback f = new Model.Feedback();
        f.customerId = r.me.id;
        f.content = r.s("content");
        f.createdTime = store.fmt(store.now());
        store.feedback.add(f);
        System.out.println("[stub] feedback from customer " + f.customerId + ": " + f.content);
        return obj();
    }
}
