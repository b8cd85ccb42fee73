package cn.melbezo.pinche.receiver.push;

/**
 * Numeric codes sent in the push "type" field. The gaps between them are not mapped.
 */
public enum PushStatusType {
	Unknown(-1),
	NorMalMessagePush(0),
	PromotionPush(1), //推广类信息
	BindCouponPush(2),  //绑定优惠券信息
	HeadPicCheckPush(3), //乘客头像验证状态推送 
	GrabingOrderPush(10),//推送抢单消息
	PassengerCancelOrderPush(11), //乘客取消订单  司机端接受此push做处理
	PassengerPayOrderPush(12), //乘客支付完成
	NotifyOrderPush(13),//通知你乘客已经点击开始 按钮(需要重新获取订单信息)
	PassengerHadEvaluatePush(14),//乘客已评价
	IncomePush(15), //收益推送
	DriverInfoCheckPush(16),//司机信息信息审核推送
	PassengerRequestCancelPush(17),//乘客申请退单
	PayTimeOutPush(18),//支付超时
	DriverAcceptPsuh(30),//司机接单
	DriverAgreeCancelPush(31),//司机同意取消
	CustomerOrderNotifyPush(32),//通知乘客跟新订单状态
	ReturnMoneyPush(33),//退款推送
	CompleteToEvaluatePush(34),//订单完成提醒你去评价
	NoDriverGrabingPush(35),//没有抢单的司机
	OrderAutoFinishPush(36),//订单自动结束
	CancelOrderTimeOutPush(37),
	NODriverMatchPush(38);//没有匹配到司机
	private int value;
	
	private PushStatusType(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * 根据value值获取对应的枚举，找不到时返回Unknown
	 */
	public static PushStatusType valueOf(int value) {
		for (PushStatusType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return Unknown;
	}
}
