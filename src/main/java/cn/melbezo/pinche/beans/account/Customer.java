/*
 * Plain serializable customer account record that account managers hand to listeners through the
 * IAccount marker type. Work and home positions are each kept as a separate longitude and latitude
 * pair next to a text address.
 */
package cn.melbezo.pinche.beans.account;

import cn.melbezo.pinche.common.account.IAccount;

import java.io.Serializable;

/**
 * 客户信息
 */
public class Customer implements IAccount, Serializable {

    public String id;
    public String name;
    public int sex;
    public String avatar;
    /**
     * Longitudes and latitudes sit in different fields, so each work or home point needs both of
     * its values set.
     */
    public double workLongitude;
    public double homeLongitude;
    public double workLatitude;
    public double homeLatitude;
    public String workAddress;
    public String homeAddress;
    public String career;
    public String company;
    public int status;
    public String cityId;
    public String cityName;

}
