/*
 * Maps a numeric car-photo review code to a short status label, a longer car-photo message and
 * colour resources. It uses the same codes, fallbacks and colours as CheckStatus. valueOf(int)
 * chooses among the STATUS_ constants and infoOf(int) among the INFO_ constants for codes 0 to 3,
 * and any other code falls back to the processing entry.
 */
package cn.melbezo.pinche.beans;

import cn.melbezo.pinche.R;

//审核状态描述
public enum DriverCarCheckStatus {
    STATUS_UNSUBMIT("未提交"), 
    STATUS_PROCESSING("审核中"), 
    STATUS_PASSED("已认证"), 
    STATUS_FAILED("审核失败"),
    INFO_UNSUBMIT("上传清晰的车辆照片，能大幅提高接单率哦"),
    INFO_PROCESSING("审核中，请耐心等待"),
    INFO_PASSED("车辆照片已认证"),
    INFO_FAILED("车辆照片审核未通过");
    /**
     * Text returned by getStatus.
     */
    private final String name;
    
    public String getStatus(){
    	return name;
    }

    DriverCarCheckStatus(String name) {
        this.name = name;
    }
    
    public static DriverCarCheckStatus valueOf(int i){
    	DriverCarCheckStatus value = null;
    	switch (i) {
		case 0:
			value = STATUS_UNSUBMIT;
			break;
		case 1:
			value = STATUS_PROCESSING;
			break;
		case 2:
			value = STATUS_PASSED;
			break;
		case 3:
			value = STATUS_FAILED;
			break;
		default:
			value = STATUS_PROCESSING;
			break;
		}
    	return value;
    }
    
    /**
     * Example: infoOf(0) returns INFO_UNSUBMIT, and infoOf(4) returns INFO_PROCESSING.
     */
    public static DriverCarCheckStatus infoOf(int i){
    	DriverCarCheckStatus value = null;
   	switch (i) {
		case 0:
			value = INFO_UNSUBMIT;
			break;
		case 1:
			value = INFO_PROCESSING;
			break;
		case 2:
			value = INFO_PASSED;
			break;
		case 3:
			value = INFO_FAILED;
			break;
		default:
			value = INFO_PROCESSING;
			break;
		}
   	return value;
   }
    
    
    
    
    /**
     * Codes 0 and 1 share orange_normal and code 3 gives orange_pressed; code 2 and unknown codes
     * give green_normal.
     */
    public static int getColorId(int status){
        int colorId = R.color.green_normal;
        switch (status) {
            case 0:
                colorId = R.color.orange_normal;
                break;

            case 1:
                colorId = R.color.orange_normal;
                break;

            case 2:
                colorId = R.color.green_normal;
                break;
                
            case 3:
                colorId = R.color.orange_pressed;
                break;
                
            default:
            	colorId = R.color.green_normal;
                break;
        }
    	
        return colorId;
	}
    
    
    /**
     * Uses c999 for code 0 and f76120 for code 3; the default branch keeps green_normal.
     */
    public static int getCheckDriverColorId(int status){
        int colorId = R.color.green_normal;
        switch (status) {
            case 0:
                colorId = R.color.c999;
                break;

            case 1:
                colorId = R.color.orange_normal;
                break;

            case 2:
                colorId = R.color.green_normal;
                break;
                
            case 3:
                colorId = R.color.f76120;
                break;
                
            default:
                break;
        }
    	
        return colorId;
	}
    
}
