/*
 * Turns a numeric order status code into a status label and an extra description for display.
 * valueOf(int) maps codes 1 to 16 onto the constants in declaration order, and code 0 or any other
 * code falls back to STATUS_MATCHING.
 */
package cn.melbezo.pinche.beans;

/**
 * 订单状态
 * 
 */

public enum CurrentOrderStatus {
    STATUS_MATCHING("匹配中","")
    ,STATUS_GRABING("抢单中","")
    ,STATUS_PAYWAITING("等待支付","")
    ,STATUS_PAYSUCCESS("已支付","车主会在预约时间内接您")
    ,STATUS_CANCEL_WAITING("取消中","取消原因：乘客因个人原因取消了订单")
    ,STATUS_MATCHINGFAULT("未找到与您顺路的车主","")
    ,STATUS_NOBODYBRAB("无车主响应","")
    ,STATUS_SENDINGCANCEL("已取消","")
    ,STATUS_PAYOVERTIME("支付超时","")
    ,STATUS_NOPAYCANCEL("已取消","取消原因：乘客因个人原因取消了订单")
    ,STATUS_PAYEDCANCEL("已取消","取消原因：乘客因个人原因取消了订单")
    ,STATUS_CONFIRMTAKEOVERTIME("已完成","感谢使用kk拼车,绿色出行，从我做起")
    ,STATUS_CANCELCONFIRMOVERTIME("已完成","感谢使用kk拼车,绿色出行，从我做起")
    ,STATUS_CONFIRMTAKEFINISH("已完成","感谢使用kk拼车,绿色出行，从我做起")
    ,STATUS_CUSTOMERSERVICEHANDLING("客服处理中","客服正在处理此订单，请耐心等待")
    ,STATUS_CUSTOMERSERVICEFINISH("客服已处理","感谢使用kk拼车,绿色出行，从我做起");
    /**
     * Several constants share one label; for example, codes 8, 10 and 11 all read 已取消. The label
     * alone therefore does not identify the code.
     */
    private final String name;
    /**
     * Empty for constants that have nothing extra to show, such as the matching and waiting
     * states.
     */
    private final String desc;
    
    public String getStatus(){
    	return name;
    }
    
    public String getDesc() {
		return desc;
	}

    CurrentOrderStatus(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }
    
    public static CurrentOrderStatus valueOf(int i){
    	CurrentOrderStatus status = null;
    	switch (i) {
		case 1:
			status = STATUS_MATCHING;
			break;
		case 2:
			status = STATUS_GRABING;
			break;
		case 3:
			status = STATUS_PAYWAITING;
			break;
		case 4:
			status = STATUS_PAYSUCCESS;
			break;
		case 5:
			status = STATUS_CANCEL_WAITING;
			break;
		case 6:
			status = STATUS_MATCHINGFAULT;
			break;
		case 7:
			status = STATUS_NOBODYBRAB;
			break;
		case 8:
			status = STATUS_SENDINGCANCEL;
			break;
		case 9:
			status = STATUS_PAYOVERTIME;
			break;
		case 10:
			status = STATUS_NOPAYCANCEL;
			break;
		case 11:
			status = STATUS_PAYEDCANCEL;
			break;
		case 12:
			status = STATUS_CONFIRMTAKEOVERTIME;
			break;
		case 13:
			status = STATUS_CANCELCONFIRMOVERTIME;
			break;
		case 14:
			status = STATUS_CONFIRMTAKEFINISH;
			break;
		case 15:
			status = STATUS_CUSTOMERSERVICEHANDLING;
			break;
		case 16:
			status = STATUS_CUSTOMERSERVICEFINISH;
			break;

		// Example: valueOf(0) and valueOf(17) both return STATUS_MATCHING, the same result as code
		// 1.
		default:
			status = STATUS_MATCHING;
			break;
		}
    	return status;
    }
}
