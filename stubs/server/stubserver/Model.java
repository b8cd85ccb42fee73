/*
 * Stand-in for the app's backend, which can't be had: the entities of the in-memory stub API server.
 * Fields named like the app's beans (cn.melbezo.pinche.beans.*) are sent as they are, because the app's
 * Gson maps by field name; transient fields stay on the server. Ids are kept as strings.
 */
package stubserver;

final class Model {

    private Model() {
    }

    /** One per phone; the same account acts as passenger and as driver. Bean: Customer. */
    static class Customer {
        String id;
        String name;
        int sex;
        String avatar;
        double homeLatitude;
        double homeLongitude;
        double workLatitude;
        double workLongitude;
        String homeAddress;
        String workAddress;
        String career;
        String company;
        int status = 1;
        String cityId;
        String cityName;
        transient String phone;
        transient String deviceToken;
        transient String chatToken;
        transient String createdTime;
    }

    /** Bean: Account. */
    static class Account {
        String id;
        String customerId;
        double balance;
        double totalExpense;
        double totalIncome;
        double totalRefund;
        double totalWithdraw;
        String createdTime;
        String modifiedTime;
    }

    /** The driver profile with its push window. Bean: Driver. */
    static class Driver {
        String id;
        String beginPushTime = "08:00:00";
        String endPushTime = "18:00:00";
        int status = 1;
        String dlicensePicture;
        String vlicensePicture;
    }

    /** Status 0 not submitted, 1 under review, 2 passed, 3 failed. Bean: DriverCheck. */
    static class DriverCheck {
        String id;
        int status;
        String opinion;
        String brandId;
        String brandName;
        String modelId;
        String modelName;
        String plateNumber;
        String dlicensePicture;
        String vlicensePicture;
    }

    /** Bean: DriverCar. */
    static class DriverCar {
        String id;
        String plateNumber;
        String brandId;
        String brandName;
        String modelId;
        String modelName;
        String frontPicture;
        String sidePicture;
    }

    /** The car photo check (bean DriverCarCheck) and the avatar check (bean CustomerCheck). */
    static class PhotoCheck {
        String id;
        int status;
        String opinion;
        String frontPicture;
        String sidePicture;
        String avatar;
    }

    /** A car owner's commute; status 1 valid, 0 deleted. Bean: DriverRoute (coordinates as strings). */
    static class DriverRoute {
        String id;
        String driverId;
        int getonStatus;
        int getoffStatus;
        int status = 1;
        String getonTime;
        String getoffTime;
        String homeAddress;
        String homeLatitude;
        String homeLongitude;
        String workAddress;
        String workLatitude;
        String workLongitude;
    }

    /** A passenger's saved commute with its fare estimate. Bean: PassengerRoute (all strings). */
    static class PassengerRoute {
        String id;
        String homeAddress;
        String homeLatitude;
        String homeLongitude;
        String workAddress;
        String workLatitude;
        String workLongitude;
        String acceptCarpool = "1";
        String routeDistance;
        String carpoolAmount;
        String specialAmount;
        String taxiAmount;
        transient String description;
        transient int routeType;
    }

    /** One order, shared by passenger and driver; the views sent to each are built by OrderApi. */
    static class Order {
        String id;
        String passengerId;
        String driverId;
        String routeId;
        String couponCode;
        int status;
        int routeType;
        String scheduledTime;
        long scheduledAt;
        String beginAddress;
        double beginLatitude;
        double beginLongitude;
        String endAddress;
        double endLatitude;
        double endLongitude;
        boolean acceptCarpool;
        boolean isGravida;
        boolean isDisabled;
        boolean isDriverCommented;
        boolean isPassengerCommented;
        String message;
        String description;
        String requestContent;
        double routeDistance;
        double carpoolAmount;
        double specialAmount;
        double taxiAmount;
        double subsidyAmount;
        double paidAmount;
        int dispatchedCount;
        long grabDeadline;
        long payDeadline;
        String createdTime;
        String dispatchedTime;
        String grabbedTime;
        String paidTime;
        String finishedTime;
        String refundedTime;
        String requestTime;
    }

    /** An order offered to one car owner's route; status 1 in progress, 2 cancelled. */
    static class Dispatch {
        String orderId;
        String driverId;
        String routeId;
        int routeType;
        int status = 1;
        int isIgnore;
        double detourDistance;
    }

    /** Type 1 income, 2 expense, 5 refund. Bean: AccountTrade. */
    static class Trade {
        String id;
        String customerId;
        String accountId;
        int type;
        String amount;
        String balance;
        String orderId;
        String targetId;
        String targetName;
        String targetPhone;
        int targetSex;
        String targetAvatar;
        String modelName;
        String brandName;
        String plateNumber;
        String createdTime;
    }

    /** Status 1 processing, 2 awaiting transfer, 3 paid out, 4 failed. Bean: AccountWithdraw. */
    static class Withdrawal {
        String id;
        String accountId;
        String customerId;
        double amount;
        int status = 1;
        String bank;
        String holder;
        String cardno;
        String createdTime;
    }

    /** Type 1 fixed fare (due = price), 2 deduction; status 0 unused, 1 used. Bean: Coupon. */
    static class Coupon {
        int type;
        int status;
        String couponCode;
        String name;
        String money;
        String desc;
        String promotionName;
        String validStart;
        String validEnd;
        String endTime;
        double price;
        transient String ownerId;
    }

    /** A rating on one order: passenger→driver (aboutDriver) or driver→passenger. */
    static class Comment {
        String id;
        String orderId;
        String fromId;
        String toId;
        boolean aboutDriver;
        int grade;
        String options;
        String content;
        String createdTime;
    }

    /** Bean: Promotion. target 0 everyone, 1 drivers, 2 passengers. */
    static class Promotion {
        String id;
        String name;
        String description;
        String contentUrl;
        String pictureUrl;
        String deadTime;
        int status = 1;
        int target;
    }

    static class Feedback {
        String customerId;
        String content;
        String createdTime;
    }
}
