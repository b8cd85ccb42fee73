/*
 * Data holder for driver account details: push time window, status code and two licence picture
 * references.
 */
package cn.melbezo.pinche.beans.account;

/**
 * 司机信息
 */
public class Driver {

    public String id;
    public String beginPushTime;
    public String endPushTime;
    public int status;
    public String vlicensePicture;
    public String dlicensePicture;
}
