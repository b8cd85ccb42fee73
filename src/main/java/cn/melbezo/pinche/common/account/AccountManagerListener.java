/*
 * Callback contract for account events sent by an account manager.
 */
package cn.melbezo.pinche.common.account;

public interface AccountManagerListener {

    void onAccountDidLogin(IAccount account);

    void onAccountDidLogout();

    void onAccountProfileUpdate(IAccount account);

    /**
     * 身份有变化
     */
    void onNotifyIdentyChange();

    /**
     * token过期
     */
    void onTokenExpired();

    /**
     * 审核状态有变化
     */
    void onCheckStatusChange();

}
