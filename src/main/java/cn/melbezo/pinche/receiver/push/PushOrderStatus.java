/*
 * Holds one parsed push payload. The receiver fills it, and the dispatcher reads it to pick a
 * handler, build notifications and pass order and route extras.
 */
package cn.melbezo.pinche.receiver.push;

public class PushOrderStatus {
	/**
	 * Also reduced modulo one million to make the notification and PendingIntent id.
	 */
	public long timestamp; // 时间戳
	public String detail; // 订单_id
	public String orderId; // 订单编号
	public String content; // 状态消息
	public int status; // 状态值
	public int result; // 是否成功
	public String routeId;//拼车行程id
	public int routeType;
	@Override
	public String toString() {
		return "PushOrderStatus{" +
				"timestamp=" + timestamp +
				", orderId='" + orderId + '\'' +
				", status=" + status +
				", content='" + content + '\'' +
				'}';
	}
}
