/*
 * Contract for querying customer login state, logging out and managing account event listeners.
 */
package cn.melbezo.pinche.common.account;

/**
 * 账户管理器接口
 */
public interface IAccountManager {

    boolean isCustomerLogin();

    IAccount getCustomer();

    void logout();

    void addListener(AccountManagerListener listener);

    void removeListener(AccountManagerListener listener);
}
