/*
 * Builds requests for the app's server actions without sending them. Each static method fills a
 * fresh Hashtable with that call's parameters and picks the request class by how the reply is
 * read: ApiJsonRequest for raw JSON, ApiObjectRequest for one typed bean, ApiArrayRequest for a
 * typed list. Some methods also name a JSON key with setJsonKey. Each then hands the request, an
 * action name and the parameters to the inherited configRequest. The methods share no state and
 * never call each other, so each call yields an independent request that the caller must still
 * submit.
 */
package cn.melbezo.pinche.network.api;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.melbezo.pinche.beans.Account;
import cn.melbezo.pinche.beans.CarModel;
import cn.melbezo.pinche.beans.DriverCar;
import cn.melbezo.pinche.beans.DriverCarCheck;
import cn.melbezo.pinche.beans.DriverComment;
import cn.melbezo.pinche.beans.DriverCommentItem;
import cn.melbezo.pinche.beans.DriverDetail;
import cn.melbezo.pinche.beans.DriverDispatchOrder;
import cn.melbezo.pinche.beans.DriverHistoryOrder;
import cn.melbezo.pinche.beans.DriverOrder;
import cn.melbezo.pinche.beans.DriverRoute;
import cn.melbezo.pinche.beans.ImpressInfo;
import cn.melbezo.pinche.beans.Order;
import cn.melbezo.pinche.beans.PassengerComment;
import cn.melbezo.pinche.beans.PassengerHistoryOrder;
import cn.melbezo.pinche.beans.PassengerOrder;
import cn.melbezo.pinche.beans.PassengerRoute;
import cn.melbezo.pinche.beans.PromoteVersionInfo;
import cn.melbezo.pinche.beans.Promotion;
import cn.melbezo.pinche.beans.SavePassengerRoute;
import cn.melbezo.pinche.beans.StatisticInfo;
import cn.melbezo.pinche.beans.account.Customer;
import cn.melbezo.pinche.beans.account.CustomerCheck;
import cn.melbezo.pinche.beans.account.Driver;
import cn.melbezo.pinche.beans.account.DriverCheck;
import cn.melbezo.pinche.beans.array.AccountTradeList;
import cn.melbezo.pinche.beans.array.AccountWithdrawList;
import cn.melbezo.pinche.beans.array.CouponList;
import cn.melbezo.pinche.beans.array.DriverCurrentOrderList;
import cn.melbezo.pinche.beans.array.LossOrderList;
import cn.melbezo.pinche.beans.array.PassengerCurrentOrderList;
import cn.melbezo.pinche.common.network.ApiArrayRequest;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiObjectRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.BaseRequestFactory;
import cn.melbezo.pinche.utils.ImageUtils;

import java.util.Hashtable;

/**
 * Holds only static factories. The base class supplies configRequest and boolToInt, which the
 * methods here rely on. Because Hashtable rejects null values, any argument put without a guard
 * must be non-null, or the put throws NullPointerException before any request exists.
 */
public class RequestFactory extends BaseRequestFactory{
	
	
	/**
	 * Fetches version info as one PromoteVersionInfo bean with no JSON key set. The args table
	 * stays empty but is still passed, as in every parameterless request here, so configRequest
	 * always receives a map.
	 */
	public static ApiObjectRequest<PromoteVersionInfo> creatGetVersionInfoRequest(){
		Hashtable<String, Object> args = new Hashtable<String, Object>();
		ApiObjectRequest<PromoteVersionInfo> request = new ApiObjectRequest<PromoteVersionInfo>(PromoteVersionInfo.class, ApiRequest.Method.GET);
		configRequest(request, "getVersion", args);
		return request;
	}
	
	
	/**
	 * Same shape as the version request: no parameters, the reply is bound to StatisticInfo, and
	 * no JSON key is set.
	 */
	public static ApiObjectRequest<StatisticInfo> creatGetStatisticInfoRequest(){
		Hashtable<String, Object> args = new Hashtable<String, Object>();
		ApiObjectRequest<StatisticInfo> request = new ApiObjectRequest<StatisticInfo>(StatisticInfo.class, ApiRequest.Method.GET);
		configRequest(request, "getStatistic", args);
		return request;
	}

	
//	发送验证码
	public static ApiJsonRequest creatPreloginRequest(String phoneNumber){
		// phoneNumber goes straight into the Hashtable, so a null number throws
		// NullPointerException here. The reply is kept as raw JSON for the caller to read.
		Hashtable<String, Object> args = new Hashtable<String, Object>();
		args.put("phoneNumber", phoneNumber);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "prelogin", args);
		return request;
	}
	
//	登录
	public static ApiJsonRequest creatLoginRequest(String phoneNumber, String verifyCode, String deviceToken){
		// All three values are put unconditionally, so deviceToken must be non-null at login, as
		// must the number and code. The reply stays raw JSON.
		Hashtable<String, Object> args = new Hashtable<String, Object>();
		args.put("phoneNumber", phoneNumber);
		args.put("verifyCode", verifyCode);
		args.put("deviceToken", deviceToken);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "login", args);
		return request;
	}
	
//	注销
	public static ApiJsonRequest creatLogoutRequest(){
		// No parameters; the action name alone selects the server operation.
		Hashtable<String, Object> args = new Hashtable<String, Object>();
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "logout", args);
		return request;
	}
	
//	上传图片
	public static ApiJsonRequest creatUploadPhotoRequest(int pictureType, Bitmap bit){
		Hashtable<String, Object> args = new Hashtable<String, Object>();
		args.put("pictureType", pictureType);
		// Type 1 is sent as-is, and any other type also gets isNew=1. For example, pictureType 2
		// yields pictureType=2, isNew=1 and pictureData, while type 1 yields only pictureType and
		// pictureData.
		if (pictureType != 1) {
			args.put("isNew", 1);
		}
		// ImageUtils encodes the bitmap to a Base64 string before the request is created, so the
		// encoding work happens on the calling thread, inside this factory call.
		args.put("pictureData", ImageUtils.bitmap2StrByBase64(bit));
		// The only POST built in this class; every other factory here builds a GET.
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.POST);
		configRequest(request, "uploadPicture", args);
		return request;
	}
	
//	汽车品牌列表
	public static ApiJsonRequest createCarBrandRequest(){
		// The brand list is returned as raw JSON, unlike car models, which are bound to CarModel
		// beans.
		Hashtable<String, Object> args = new Hashtable<String, Object>();
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "getCarBrand", args);
		return request;
	}
//	车型列表
	public static ApiArrayRequest<CarModel> createCarModelRequest(String brandId){
		// args is filled after the request is constructed. The order is harmless as long as both
		// steps finish before configRequest receives the table.
		Hashtable<String, Object> args = new Hashtable<String, Object>();
		ApiArrayRequest<CarModel> request = new ApiArrayRequest<CarModel>(CarModel.class, ApiRequest.Method.GET);
		args.put("brandId", brandId);
		// Model entries are read under the key modelList, in the same way other array requests
		// here use promotionList, routeList, commentList and orderList.
		request.setJsonKey("modelList");
		configRequest(request, "getCarModel", args);
		return request;
	}
//	获取支付宝订单
	public static ApiJsonRequest createAlipayRequest(int money,String orderId){
		// The int money is sent under the server's key fee, together with the order id, and the
		// reply stays raw JSON.
		Hashtable<String, Object> args = new Hashtable<String, Object>();
		args.put("fee", money);
		args.put("orderId", orderId);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "alipay", args);
		return request;
	}
	
//	更新DeviceToken
	public static ApiJsonRequest creatReportTokenRequest(String deviceToken){
		// Uses the same deviceToken key as the login request. A null token throws on put.
		Hashtable<String, Object> args = new Hashtable<String, Object>();
		args.put("deviceToken", deviceToken);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "reportToken", args);
		return request;
	}

//	获取融云token
	public static ApiJsonRequest creatRYTokenRequest(){
		return null;
	}

//	获取聊天token
	public static ApiJsonRequest creatGetChatTokenRequest(){
		// No parameters; the chat token comes back inside the raw JSON reply.
		Hashtable<String, Object> args = new Hashtable<String, Object>();
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "getChatToken", args);
		return request;
	}
	
//	获取乘客信息
	public static ApiObjectRequest<Customer> creatGetCustomerRequest(){
		// The reply is bound from the customer key into Customer. creatGetDriverRequest works the
		// same way with the driver key.
		Hashtable<String, Object> args = new Hashtable<String, Object>();
		ApiObjectRequest<Customer> request = new ApiObjectRequest<Customer>(Customer.class, ApiRequest.Method.GET);
		request.setJsonKey("customer");
		configRequest(request, "getCustomer", args);
		return request;
	}
	
//	获取司机信息
	public static ApiObjectRequest<Driver> creatGetDriverRequest(){
		Hashtable<String, Object> args = new Hashtable<String, Object>();
		ApiObjectRequest<Driver> request = new ApiObjectRequest<Driver>(Driver.class, ApiRequest.Method.GET);
		request.setJsonKey("driver");
		configRequest(request, "getDriver", args);
		return request;
	}
	
//	保存乘客信息
	public static ApiJsonRequest creatSaveCustomerRequest(String cityId, String sex,String name, String career,double homeLongitude, double homeLatitude, String homeAddress, double workLongitude, double workLatitude, String workAddress, String company){
		Hashtable<String, Object> args = new Hashtable<String, Object>();
		// Only fields with content are sent. TextUtils.isEmpty skips strings that are null or
		// empty, which also keeps null values out of the Hashtable.
		if (!TextUtils.isEmpty(cityId)) {
			args.put("cityId", cityId);
		}
		if (!TextUtils.isEmpty(sex)) {
			args.put("sex", sex);
		}
		// name is checked only for null, so an empty name is still sent, unlike the other text
		// fields.
		if (name != null) {
			args.put("name", name);
		}
		if (!TextUtils.isEmpty(career)) {
			args.put("career", career);
		}
		// A coordinate counts as unset when it is within 0.001 of zero, so 0.0 is omitted. For
		// example, homeLatitude 0.0005 or -0.0005 is dropped, while 31.23 or -33.8 is sent. Each
		// value is tested on its own, so one half of a point can be sent without the other.
		if (Math.abs(homeLatitude) > 0.001) {
			args.put("homeLatitude", homeLatitude);
		}
		if (Math.abs(homeLongitude) > 0.001) {
			args.put("homeLongitude", homeLongitude);
		}
		if (Math.abs(workLongitude) > 0.001) {
			args.put("workLongitude", workLongitude);
		}
		if (Math.abs(workLatitude) > 0.001) {
			args.put("workLatitude", workLatitude);
		}
		if (!TextUtils.isEmpty(homeAddress)) {
			args.put("homeAddress", homeAddress);
		}
		if (!TextUtils.isEmpty(workAddress)) {
			args.put("workAddress", workAddress);
		}
		if (!TextUtils.isEmpty(company)) {
			args.put("company", company);
		}
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "saveCustomer", args);
		return request;
	}
	
//	保存乘客线路
	public static ApiObjectRequest<SavePassengerRoute> creatSavePassengerRouteRequest(String homeAddress, String homeLongitude, String homeLatitude, String workAddress, String workLongitude, String workLatitude, String routeDistance, String description, int routeType){
		// Coordinates arrive as strings and are stored unchanged. Every argument is put without a
		// guard, so none may be null.
		Hashtable<String, Object> args = new Hashtable<String, Object>();
		args.put("homeAddress", homeAddress);
		args.put("homeLongitude", homeLongitude);
		args.put("homeLatitude", homeLatitude);
		args.put("workAddress", workAddress);
		args.put("workLongitude", workLongitude);
		args.put("workLatitude", workLatitude);
		args.put("routeDistance", routeDistance);
		args.put("description", description);
		// routeType is stored as a boxed Integer, whereas creatCreateOrderRequest converts its
		// routeType to a String first.
		args.put("routeType", routeType);
		// The reply is bound to SavePassengerRoute without setting a JSON key.
		ApiObjectRequest<SavePassengerRoute> request = new ApiObjectRequest<SavePassengerRoute>(SavePassengerRoute.class, ApiRequest.Method.GET);
		configRequest(request, "savePassengerRoute", args);
		return request;
	}
	
//	保存司机信息
	public static ApiJsonRequest creatSaveDriverRequest(String beginPushTime, String endPushTime){
		// Both push-time strings must be non-null, and their format is passed through unchecked.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("beginPushTime", beginPushTime);
		args.put("endPushTime", endPushTime);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "saveDriver", args);
		return request;
	}
	
//	查询优惠信息
	public static ApiArrayRequest<Promotion> creatQueryPromotionRequest(String targetType){
		// targetType is passed through as given, and the entries are read under promotionList.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("targetType", targetType);
		ApiArrayRequest<Promotion> request = new ApiArrayRequest<Promotion>(Promotion.class, ApiRequest.Method.GET);
		request.setJsonKey("promotionList");
		configRequest(request, "queryPromotion", args);
		return request;
	}
	
//	保存司机线路
	public static ApiJsonRequest creatSaveDriverRouteRequest( String id, String driverId, String name, String scheduledTime, String beginAddress, String beginlOngitude, String beginLatitude, String endAddress, String endLongitude, String endLatitude, String routeDistance, String description ){
		// All twelve values are put unguarded, each under the exact key written below, so none may
		// be null.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("id", id);
		args.put("driverId", driverId);
		args.put("name", name);
		args.put("scheduledTime", scheduledTime);
		args.put("beginAddress", beginAddress);
		args.put("beginlOngitude", beginlOngitude);
		args.put("beginLatitude", beginLatitude);
		args.put("endAddress", endAddress);
		args.put("endLongitude", endLongitude);
		args.put("endLatitude", endLatitude);
		args.put("routeDistance", routeDistance);
		args.put("description", description);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "saveDriverRoute", args);
		return request;
	}
	
//	删除司机线路
	public static ApiJsonRequest creatDelDriverRouteRequest( String id ){
		// Sends the action delDriverRoute. creatDeleteDriverRouteRequest takes the same id but
		// sends deleteDriverRoute, so the two produce different server calls.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("id", id);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "delDriverRoute", args);
		return request;
	}
	
//	提交反馈信息
	public static ApiJsonRequest creatCommitFeedbackRequest( String content ){
		// The feedback text goes in one content parameter. An empty string is sent as-is, while
		// null throws.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("content", content);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "commitFeedback", args);
		return request;
	}
	
//	提交司机点评
	public static ApiJsonRequest creatCommitDriverCommentRequest( String orderId, int levelId, String content, String options ){
		// levelId is sent under the key grade, the same key creatCommitPassengerCommentRequest
		// uses for its grade argument.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("orderId", orderId);
		args.put("grade", levelId);
		args.put("content", content);
		// options is one ready-made string, so any joining of several options must happen in the
		// caller.
		args.put("options", options);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "commitDriverComment", args);
		return request;
	}
	
//	创建临时订单
	public static ApiJsonRequest creatCreateOrderRequest(String scheduledTime, String beginAddress, String beginLongitude, String beginLatitude, String endAddress, String endLongitude, String endLatitude, int routeType, boolean isGravida, boolean isDisabled, boolean acceptCarpool, String message, String description){
		Hashtable <String,Object> args = new Hashtable<String,Object>();
		args.put("scheduledTime", scheduledTime);
		args.put("beginAddress", beginAddress);
		args.put("beginLongitude", beginLongitude);
		args.put("beginLatitude", beginLatitude);
		args.put("endAddress", endAddress);
		args.put("endLongitude", endLongitude);
		args.put("endLatitude", endLatitude);
		// Concatenation turns routeType into a String, so 2 becomes "2". Other int parameters in
		// this class are stored as boxed Integers.
		args.put("routeType", routeType+"");
		// The three flags go through the base class's boolToInt before storage instead of being
		// stored as Boolean objects.
		args.put("acceptCarpool", boolToInt(acceptCarpool));
		args.put("isGravida", boolToInt(isGravida));
		args.put("isDisabled", boolToInt(isDisabled));
		// message and description are put unguarded, so callers must pass a non-null value, such
		// as an empty string, when there is nothing to say.
		args.put("message", message);
		args.put("description", description);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "createOrder", args);
		return request;
	}
	
//	司机抢单
	public static ApiJsonRequest creatGrabOrderRequest(String orderId, String routeId, String routeType){
		// routeType arrives here already as a String, unlike the int routeType of the order and
		// passenger-route builders.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("orderId", orderId);
		args.put("routeId", routeId);
		args.put("routeType", routeType);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "grabOrder", args);
		return request;
	}
	
//	当前接客或接畅数
	public static ApiJsonRequest reqGetDispatchCountRequest(String orderId){
		// Only the order id is sent, and the reply is read as raw JSON.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("orderId", orderId);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "getDispatchCount", args);
		return request;
	}
	
//	查询订单
	public static ApiArrayRequest<Order> creatQueryOrderRequest(String role,String type,String startIndex,String pageSize){
		// Paging values are Strings here, while the history queries take ints. Each is stored as
		// whichever boxed type arrives, so the server gets both forms.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("role", role);
		args.put("type", type);
		args.put("startIndex", startIndex);
		args.put("pageSize", pageSize);
		ApiArrayRequest<Order> request = new ApiArrayRequest<Order>(Order.class, ApiRequest.Method.GET);
		// Results are read under orderList, the same key the driver and passenger history queries
		// use.
		request.setJsonKey("orderList");
		configRequest(request, "queryOrder", args);
		return request;
	}
	
//	获取账户
	public static ApiObjectRequest<Account> creatGetAccountRequest(){
		// The Account bean is taken from the account key.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		ApiObjectRequest<Account> request = new ApiObjectRequest<Account>(Account.class, ApiRequest.Method.GET);
		request.setJsonKey("account");
		configRequest(request, "getAccount", args);
		return request;
	}
	
//	取消订单
	public static ApiJsonRequest creatCancelOrderRequest(String orderId, String remark){
		// remark is put unguarded, so pass an empty string rather than null when there is no
		// reason to give.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("orderId", orderId);
		args.put("remark", remark);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "cancelOrder", args);
		return request;
	}
	
//	获取车辆
	public static ApiObjectRequest<DriverCar> creatGetDriverCarRequest(){
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		// The car is bound from the car key into DriverCar.
		ApiObjectRequest<DriverCar> request = new ApiObjectRequest<DriverCar>(DriverCar.class, ApiRequest.Method.GET);
		request.setJsonKey("car");
		configRequest(request, "getDriverCar", args);
		return request;
	}
	
//	保存车辆
	public static ApiJsonRequest creatSaveDriverCarRequest(String modelId, String plateNumber){
		// Both values must be non-null. creatCommitDriverCheck sends the same two keys alongside
		// two licence pictures.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("modelId", modelId);
		args.put("plateNumber", plateNumber);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "saveDriverCar", args);
		return request;
	}
	
//	查询司机线路
	public static ApiArrayRequest<DriverRoute> creatQueryDriverRouteRequest(long routeId, String startIndex, String pageSize){
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		ApiArrayRequest<DriverRoute> request = new ApiArrayRequest<DriverRoute>(DriverRoute.class, ApiRequest.Method.GET);
		// routeId is optional and only a positive id is added. For example, routeId 0 with
		// startIndex "0" and pageSize "20" sends only the two paging keys.
		if (routeId > 0) {
			args.put("routeId", routeId);
		}
		args.put("startIndex", startIndex);
		args.put("pageSize", pageSize);
		request.setJsonKey("routeList");
		configRequest(request, "queryDriverRoute", args);
		return request;
	}
	
//	创建司机线路
	public static ApiJsonRequest creatCreateDriverRouteRequest(String getonStatus, String getoffStatus, String getonTime, String getoffTime, String homeAddress, String homeLongitude, String homeLatitude, String workAddress, String workLongitude, String workLatitude){
		// Status values are Strings here, while creatModifyDriverRouteRequest takes them as ints.
		// Both send them under getonStatus and getoffStatus.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("getonStatus", getonStatus);
		args.put("getoffStatus", getoffStatus);
		args.put("getonTime", getonTime);
		args.put("getoffTime", getoffTime);
		args.put("homeAddress", homeAddress);
		args.put("homeLongitude", homeLongitude);
		args.put("homeLatitude", homeLatitude);
		args.put("workAddress", workAddress);
		args.put("workLongitude", workLongitude);
		args.put("workLatitude", workLatitude);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "createDriverRoute", args);
		return request;
	}
	
//	修改司机线路
	public static ApiJsonRequest creatModifyDriverRouteRequest(String id, int getonStatus, int getoffStatus, String getonTime, String getoffTime, String homeAddress, String homeLongitude, String homeLatitude, String workAddress, String workLongitude, String workLatitude){
		// Uses the same keys as creatCreateDriverRouteRequest plus id. The int statuses are boxed
		// as Integers, and the strings are put unguarded.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("id", id);
		args.put("getonStatus", getonStatus);
		args.put("getoffStatus", getoffStatus);
		args.put("getonTime", getonTime);
		args.put("getoffTime", getoffTime);
		args.put("homeAddress", homeAddress);
		args.put("homeLongitude", homeLongitude);
		args.put("homeLatitude", homeLatitude);
		args.put("workAddress", workAddress);
		args.put("workLongitude", workLongitude);
		args.put("workLatitude", workLatitude);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "modifyDriverRoute", args);
		return request;
	}
	
//	删除司机线路
	public static ApiJsonRequest creatDeleteDriverRouteRequest(String id){
		// Sends deleteDriverRoute, a different action name from the delDriverRoute sent by
		// creatDelDriverRouteRequest.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("id", id);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "deleteDriverRoute", args);
		return request;
	}
	
//	查询乘客线路
	public static ApiObjectRequest<PassengerRoute> creatGetPassengerRouteRequest(){
		// Takes no route id, and the reply is bound from the route key into PassengerRoute.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		ApiObjectRequest<PassengerRoute> request = new ApiObjectRequest<PassengerRoute>(PassengerRoute.class, ApiRequest.Method.GET);
		request.setJsonKey("route");
		configRequest(request, "getPassengerRoute", args);
		return request;
	}
	
//	获取司机点评
	public static ApiObjectRequest<DriverComment> creatGetDriverCommentRequest(String orderId){
		// Looked up by order id. No JSON key is set, unlike the driver detail request.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("orderId", orderId);
		ApiObjectRequest<DriverComment> request = new ApiObjectRequest<DriverComment>(DriverComment.class, ApiRequest.Method.GET);
		configRequest(request, "getDriverComment", args);
		return request;
	}
	
//	提交乘客点评
	public static ApiJsonRequest creatCommitPassengerCommentRequest( String orderId, int grade, String content, String options ){
		// content is put before grade, but Hashtable keeps no insertion order, so the order of the
		// puts has no effect on the request.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("orderId", orderId);
		args.put("content", content);
		args.put("grade", grade);
		args.put("options", options);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "commitPassengerComment", args);
		return request;
	}
	
//	获取乘客点评
	public static ApiObjectRequest<PassengerComment> creatGetPassengerCommentRequest( String orderId ){
		// Passenger-side counterpart of creatGetDriverCommentRequest, also without a JSON key.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("orderId", orderId);
		ApiObjectRequest<PassengerComment> request = new ApiObjectRequest<PassengerComment>(PassengerComment.class, ApiRequest.Method.GET);
		configRequest(request, "getPassengerComment", args);
		return request;
	}
	
//	查询司机评论明细
	public static ApiArrayRequest<DriverCommentItem> creatGetCommentListRequest(String driverId, int startIndex, int pageSize){
		// Paging values are ints, and the entries are read under commentList. The action sent is
		// queryDriverComment.
		Hashtable <String,Object> args = new Hashtable<String,Object>();
		args.put("driverId", driverId);
		args.put("startIndex", startIndex);
		args.put("pageSize", pageSize);
		ApiArrayRequest<DriverCommentItem> request = new ApiArrayRequest<DriverCommentItem>(DriverCommentItem.class, ApiRequest.Method.GET);
		request.setJsonKey("commentList");
		configRequest(request, "queryDriverComment", args);
		return request;
	}
	
//	查询司机印象
	public static ApiObjectRequest<ImpressInfo> creatGetDriverImpressRequest(String driverId){
		// Sent as getDriverImpression, and the whole reply is bound to ImpressInfo with no key.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("driverId", driverId);
		ApiObjectRequest<ImpressInfo> request = new ApiObjectRequest<ImpressInfo>(ImpressInfo.class, ApiRequest.Method.GET);
		configRequest(request, "getDriverImpression", args);
		return request;
	}
	
//	查询司机详细信息
	public static ApiObjectRequest<DriverDetail> creatGetDriverDetail(String driverId){
		// Bound from the detail key into DriverDetail.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("driverId", driverId);
		ApiObjectRequest<DriverDetail> request = new ApiObjectRequest<DriverDetail>(DriverDetail.class, ApiRequest.Method.GET);
		request.setJsonKey("detail");
		configRequest(request, "getDriverDetail", args);
		return request;
	}
	
	//	查询过往订单
	public static ApiObjectRequest<LossOrderList> creatQueryLossOrderRequest(String startIndex, String pageSize){
		// The list comes back inside the LossOrderList wrapper, built as an object request with no
		// JSON key instead of as an ApiArrayRequest. The current-order, trade, withdraw and coupon
		// queries follow the same pattern.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("startIndex", startIndex);
		args.put("pageSize", pageSize);
		ApiObjectRequest<LossOrderList> request = new ApiObjectRequest<LossOrderList>(LossOrderList.class, ApiRequest.Method.GET);
		configRequest(request, "queryLossOrder", args);
		return request;
	}
	
//	司机确认接人(乘客确认上车)
	public static ApiJsonRequest creatConfirmAboardRequest(String orderId){
		// Only the order id is sent, and no role parameter is included.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("orderId", orderId);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "confirmAboard", args);
		return request;
	}
	
//	回复乘客或司机取消订单
	public static ApiJsonRequest creatReplyCancelRequest(String orderId, String type, String remark){
		// type and remark are Strings put unguarded, and their values are passed through without
		// checks.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("orderId", orderId);
		args.put("type", type);
		args.put("remark", remark);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "replyCancel", args);
		return request;
	}
	
//	提现申请
	public static ApiJsonRequest creatWithdrawRequest(String bank, String holder, String cardno, long amount){
		// amount is stored as a boxed Long. The bank, holder and card number strings are sent as
		// given, with no validation here.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("bank", bank);
		args.put("holder", holder);
		args.put("cardno", cardno);
		args.put("amount", amount);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "withdraw", args);
		return request;
	}
	
	// 司机查询历史订单
	public static ApiArrayRequest<DriverHistoryOrder> creatQueryDriverHistoryOrderRequest(int startIndex, int pageSize){
		// Unlike the driver current-order query, paging here uses ints and the results arrive as a
		// list under orderList.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("startIndex", startIndex);
		args.put("pageSize", pageSize);
		
		ApiArrayRequest<DriverHistoryOrder> request = new ApiArrayRequest<DriverHistoryOrder>(DriverHistoryOrder.class, ApiRequest.Method.GET);
		request.setJsonKey("orderList");
		configRequest(request, "queryDriverHistoryOrder", args);
		return request;
	}
	
	// 司机查询当前订单
	public static ApiObjectRequest<DriverCurrentOrderList> creatQueryDriverCurrentOrderRequest(String startIndex, String pageSize){
		// Paging values are Strings, and the reply is bound to the DriverCurrentOrderList wrapper
		// with no JSON key.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("startIndex", startIndex);
		args.put("pageSize", pageSize);
		
		ApiObjectRequest<DriverCurrentOrderList> request = new ApiObjectRequest<DriverCurrentOrderList>(DriverCurrentOrderList.class, ApiRequest.Method.GET);
		configRequest(request, "queryDriverCurrentOrder", args);
		return request;
	}
	
	//	乘客查询历史订单
		public static ApiArrayRequest<PassengerHistoryOrder> creatQueryPassengerHistoryOrderRequest(int startIndex, int pageSize){
			// Mirrors the driver history query: int paging, with the list read under orderList
			// into PassengerHistoryOrder.
			Hashtable<String, Object> args = new Hashtable<String,Object>();
			args.put("startIndex", startIndex);
			args.put("pageSize", pageSize);
			ApiArrayRequest<PassengerHistoryOrder> request = new ApiArrayRequest<PassengerHistoryOrder>(PassengerHistoryOrder.class, ApiRequest.Method.GET);
			request.setJsonKey("orderList");
			configRequest(request, "queryPassengerHistoryOrder", args);
			return request;
		}
	
	// 乘客查询当前订单
	public static ApiObjectRequest<PassengerCurrentOrderList> creatQueryPassengerCurrentOrderRequest(String startIndex, String pageSize){
		// Mirrors the driver current-order query, with the reply bound to
		// PassengerCurrentOrderList and no key.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("startIndex", startIndex);
		args.put("pageSize", pageSize);
		
		ApiObjectRequest<PassengerCurrentOrderList> request = new ApiObjectRequest<PassengerCurrentOrderList>(PassengerCurrentOrderList.class, ApiRequest.Method.GET);
		configRequest(request, "queryPassengerCurrentOrder", args);
		return request;
	}
	
	// 司机查询接单界面的订单
	public static ApiObjectRequest<DriverDispatchOrder> creatGetDriverDispatchOrderRequest(String orderId){
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("orderId", orderId);
		
		ApiObjectRequest<DriverDispatchOrder> request = new ApiObjectRequest<DriverDispatchOrder>(DriverDispatchOrder.class, ApiRequest.Method.GET);
		// The order is read under the key order. The driver and passenger order-screen requests
		// use the same key with other bean types.
		request.setJsonKey("order");
		configRequest(request, "getDriverDispatchOrder", args);
		return request;
	}
	
	//	司机查询订单界面的订单
	public static ApiObjectRequest<DriverOrder> creatGetDriverOrderRequest(String orderId){
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("orderId", orderId);
		
		ApiObjectRequest<DriverOrder> request = new ApiObjectRequest<DriverOrder>(DriverOrder.class, ApiRequest.Method.GET);
		// Same order key as the dispatch request, but the reply is bound to DriverOrder and sent
		// as getDriverOrder.
		request.setJsonKey("order");
		configRequest(request, "getDriverOrder", args);
		return request;
	}
	
	//	乘客查询订单界面的订单
	public static ApiObjectRequest<PassengerOrder> creatGetPassengerOrderRequest(String orderId){
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("orderId", orderId);
		
		ApiObjectRequest<PassengerOrder> request = new ApiObjectRequest<PassengerOrder>(PassengerOrder.class, ApiRequest.Method.GET);
		// Same order key again, with the reply bound to PassengerOrder.
		request.setJsonKey("order");
		configRequest(request, "getPassengerOrder", args);
		return request;
	}
	
	//	获取当前订单数量
	public static ApiJsonRequest creatGetCurrentOrderCountRequest(){
		// No parameters; the caller reads the count from the raw JSON reply.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "getCurrentOrderCount", args);
		return request;
	}
	
//	查询流水
	public static ApiObjectRequest<AccountTradeList> creatQueryTradeRequest(int type, int startIndex, int pageSize){
		// type, startIndex and pageSize are ints, stored as Integers, and the reply is bound to
		// AccountTradeList.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("type", type);
		args.put("startIndex", startIndex);
		args.put("pageSize", pageSize);
		ApiObjectRequest<AccountTradeList> request = new ApiObjectRequest<AccountTradeList>(AccountTradeList.class, ApiRequest.Method.GET);
		configRequest(request, "queryTrade", args);
		return request;
	}

	//	查询提现信息
	public static ApiObjectRequest<AccountWithdrawList> creatQueryWithdrawRequest(int startIndex, int pageSize){
		// int paging values, with the reply bound to the AccountWithdrawList wrapper.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("startIndex", startIndex);
		args.put("pageSize", pageSize);
		ApiObjectRequest<AccountWithdrawList> request = new ApiObjectRequest<AccountWithdrawList>(AccountWithdrawList.class, ApiRequest.Method.GET);
		configRequest(request, "queryWithdraw", args);
		return request;
	}
	
//	绑定优惠券
	public static ApiJsonRequest creatBindCouponRequest(String couponCode){
		// couponCode must be non-null, and the reply stays raw JSON.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("couponCode", couponCode);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "bindCoupon", args);
		return request;
	}
	
//	获取司机认证审核结果
	public static ApiObjectRequest<DriverCheck> creatGetDriverCheck(){
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		ApiObjectRequest<DriverCheck> request = new ApiObjectRequest<DriverCheck>(DriverCheck.class, ApiRequest.Method.GET);
		// Read under check, the same key the customer and car check requests use.
		request.setJsonKey("check");
		configRequest(request, "getDriverCheck", args);
		return request;
	}

//	获取优惠券列表
	public static ApiObjectRequest<CouponList> creatGetCouponListRequest(String startIndex,String pageSize){
		// String paging values, with the reply bound to CouponList and no key set.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("startIndex", startIndex);
		args.put("pageSize", pageSize);
		ApiObjectRequest<CouponList> request = new ApiObjectRequest<CouponList>(CouponList.class, ApiRequest.Method.GET);
		configRequest(request, "getCouponList", args);
		return request;
	}

//	支付订单 
	public static ApiJsonRequest creatPayOrderRequest(String orderId,String couponCode){
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("orderId", orderId);
		// couponCode is put unguarded, so paying without a coupon still needs a non-null value,
		// such as an empty string.
		args.put("couponCode", couponCode);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "payOrder", args);
		return request;
	}
	
//	获取乘客审核结果
	public static ApiObjectRequest<CustomerCheck> creatGetCustomerCheck(){
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		ApiObjectRequest<CustomerCheck> request = new ApiObjectRequest<CustomerCheck>(CustomerCheck.class, ApiRequest.Method.GET);
		// Bound from the check key into CustomerCheck.
		request.setJsonKey("check");
		configRequest(request, "getCustomerCheck", args);
		return request;
	}
	
//	忽略订单 
	public static ApiJsonRequest creatIgnoreOrderRequest(String orderId){
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		// Only the order id is sent.
		args.put("orderId", orderId);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "ignoreOrder", args);
		return request;
	}
	
	//	提交认证司机信息 
	public static ApiJsonRequest creatCommitDriverCheck(String modelId,String plateNumber,String dlicensePicture,String vlicensePicture){
		// The licence pictures arrive as Strings, not Bitmaps, so unlike creatUploadPhotoRequest
		// no image encoding happens here, and the request is a GET.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("modelId", modelId);
		args.put("plateNumber", plateNumber);
		args.put("dlicensePicture", dlicensePicture);
		args.put("vlicensePicture", vlicensePicture);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "commitDriverCheck", args);
		return request;
	}
	
//	提交认证车辆信息 
	public static ApiJsonRequest creatCommitDriverCarCheck(String frontPicture, String sidePicture){
		// Both picture strings must be non-null, and they are sent as given.
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		args.put("frontPicture", frontPicture);
		args.put("sidePicture", sidePicture);
		ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
		configRequest(request, "commitDriverCarCheck", args);
		return request;
	}
	
//	获取车辆认证结果
	public static ApiObjectRequest<DriverCarCheck> creatGetDriverCarCheck(){
		Hashtable<String, Object> args = new Hashtable<String,Object>();
		ApiObjectRequest<DriverCarCheck> request = new ApiObjectRequest<DriverCarCheck>(DriverCarCheck.class, ApiRequest.Method.GET);
		// Bound from the check key into DriverCarCheck.
		request.setJsonKey("check");
		configRequest(request, "getDriverCarCheck", args);
		return request;
	}
	
}
