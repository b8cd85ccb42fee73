/*
 * Base account manager that keeps a set of listeners and broadcasts account events to them: login,
 * logout, profile update, identity change, token expiry and review status change. Subclasses
 * change login state and call the protected notify methods. Login and profile-update events carry
 * whatever getCustomer returns at that moment. The base class reports no logged-in customer and
 * returns null as the customer. Its logout does nothing except notify listeners.
 */
package cn.melbezo.pinche.common.account;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 账户管理器基类
 */
public class AccountManager implements IAccountManager {

    /**
     * Listeners are weak keys, so one with no other strong reference can vanish without
     * removeListener being called; callers must hold their own reference. Adding the same listener
     * twice stores it once.
     */
    private WeakHashMap<AccountManagerListener, Void> mListeners;

    public AccountManager() {
        mListeners = new WeakHashMap<AccountManagerListener, Void>();
    }

    @Override
    public boolean isCustomerLogin() {
        return false;
    }

    @Override
    public IAccount getCustomer() {
        return null;
    }

    @Override
    public void logout() {
        // Subclasses that clear login state must do so before this broadcast, or listeners will
        // still see the old state.
        notifyAccountDidLogout();
    }

    @Override
    public void addListener(AccountManagerListener listener) {
        mListeners.put(listener, null);
    }

    @Override
    public void removeListener(AccountManagerListener listener) {
        mListeners.remove(listener);
    }

    protected void notifyAccountDidLogin() {
        // Iterating over a snapshot copy lets a listener add or remove listeners during its
        // callback without a ConcurrentModificationException on the weak map.
        ArrayList<AccountManagerListener> allListeners = new ArrayList<AccountManagerListener>(mListeners.keySet());
        for (AccountManagerListener aListener : allListeners) {
            // getCustomer is called once for each listener; in this base class it yields null.
            aListener.onAccountDidLogin(getCustomer());
        }
    }

    protected void notifyAccountDidLogout() {
        ArrayList<AccountManagerListener> allListeners = new ArrayList<AccountManagerListener>(mListeners.keySet());
        for (AccountManagerListener aListener : allListeners) {
            aListener.onAccountDidLogout();
        }
    }

    protected void notifyAccountDidUpdate() {
        ArrayList<AccountManagerListener> allListeners = new ArrayList<AccountManagerListener>(mListeners.keySet());
        for (AccountManagerListener aListener : allListeners) {
            aListener.onAccountProfileUpdate(getCustomer());
        }
    }

    protected void notifyIdentyChange() {
        ArrayList<AccountManagerListener> allListeners = new ArrayList<AccountManagerListener>(mListeners.keySet());
        for (AccountManagerListener aListener : allListeners) {
            aListener.onNotifyIdentyChange();
        }
    }

    protected void notifyTokenExpired() {
        ArrayList<AccountManagerListener> allListeners = new ArrayList<AccountManagerListener>(mListeners.keySet());
        for (AccountManagerListener aListener : allListeners) {
            aListener.onTokenExpired();
        }
    }

    /**
     * Unlike the other notify methods this one is public, so code outside the subclass tree can
     * trigger it.
     */
    public void notifyCheckStatusChange() {
        ArrayList<AccountManagerListener> allListeners = new ArrayList<AccountManagerListener>(mListeners.keySet());
        for (AccountManagerListener aListener : allListeners) {
            aListener.onCheckStatusChange();
        }
    }
}
