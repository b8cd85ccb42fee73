/*
 * Data holder for a passenger review record: an avatar, a status code and a reviewer opinion.
 */
package cn.melbezo.pinche.beans.account;

/**
 * 乘客审核信息
 */
public class CustomerCheck {

    public int id;
    public String avatar;
    public int status;
    public String opinion;
}
