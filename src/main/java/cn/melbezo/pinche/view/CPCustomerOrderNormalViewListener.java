/*
 * Receives the order view's button taps, one method per action.
 */
package cn.melbezo.pinche.view;

public interface CPCustomerOrderNormalViewListener {
	void onClickConfirmInCar();
	void onClickDriverInfo();
	void onClickPay();
	void onClickCallAgain();
	void onClickCallDriver();
	void onClickChat();
}
