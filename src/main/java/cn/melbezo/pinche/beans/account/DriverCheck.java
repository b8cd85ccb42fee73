/*
 * Data holder for a driver review record: the vehicle brand, model and plate, the licence
 * pictures, the review status and the opinion.
 */
package cn.melbezo.pinche.beans.account;

/**
 * 司机审核信息
 */
public class DriverCheck {

    public long id;

    public String brandName;
    public String modelName;
    public String plateNumber;
    public String vlicensePicture;
    public String dlicensePicture;
    public int status;
    public String opinion;

    /**
     * Brand and model ids are kept alongside the display names.
     */
    public int brandId;
    public String modelId;
}
