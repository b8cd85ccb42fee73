/*
 * Maps a numeric review code to a short status label or a longer message, and to colour resources
 * for display. valueOf(int) picks from the STATUS_ constants and infoOf(int) picks from the INFO_
 * constants. Both use codes 0 to 3 and fall back to the processing entry for any other code.
 */
package cn.melbezo.pinche.beans;

import cn.melbezo.pinche.R;

/**
 * 客户审核状态
 *
 */

public enum CheckStatus {
    STATUS_UNSUBMIT("未提交"), 
    STATUS_PROCESSING("审核中"), 
    STATUS_PASSED("已认证"), 
    STATUS_FAILED("审核失败"),
    INFO_UNSUBMIT("证件尚未提交，暂时无法接单"),
    INFO_PROCESSING("证件审核中，请耐心等待"),
    INFO_PASSED("证件已认证，可以接单了"),
    INFO_FAILED("证件审核未通过");
    /**
     * Display text returned by getStatus.
     */
    private final String name;
    
    public String getStatus(){
    	return name;
    }

    CheckStatus(String name) {
        this.name = name;
    }
    
    /**
     * Overloads the enum's built-in valueOf(String). For example, valueOf(2) gives STATUS_PASSED
     * and valueOf(-1) gives STATUS_PROCESSING.
     */
    public static CheckStatus valueOf(int i){
    	 CheckStatus value = null;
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
    
    public static CheckStatus infoOf(int i){
   	 CheckStatus value = null;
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
     * Codes 0 and 1 both give orange_normal and code 3 gives orange_pressed. Code 2 and any other
     * code give green_normal, so an unknown code that valueOf labels as processing is coloured
     * green here.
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
                
            // An unknown code keeps the initial green_normal, the same result as getColorId gives.
            default:
                break;
        }
    	
        return colorId;
	}
    
}
