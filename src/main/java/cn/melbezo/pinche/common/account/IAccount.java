package cn.melbezo.pinche.common.account;

/**
 * 账户信息基类
 */
public interface IAccount {
}
