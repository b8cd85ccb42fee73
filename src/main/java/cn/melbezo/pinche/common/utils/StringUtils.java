/*
 * Masks phone and car numbers for display and checks names against a Chinese-character pattern.
 */
package cn.melbezo.pinche.common.utils;

public class StringUtils {

    public static String convertToSecretPhone(String mobilePhone){
        // An input of 12345678901 gives 123****8901; any other length, or null, gives null.
        if (mobilePhone!=null && mobilePhone.length() == 11){
            //如果不为空，并且长度为11，保留前3位和后4位，中间隐藏4个星
            return mobilePhone.substring(0,3)+"****"+mobilePhone.substring(7,11);
        }
        else{
            return null;
        }
    }

    public static String convertToSecretCarnumber(String carnumber){
        // An input of ABCDEFG gives A***EFG; other lengths give an empty string, not null.
        if (carnumber!=null && carnumber.length() == 7){
            return carnumber.substring(0,1)+"***"+carnumber.substring(4,7);
        }
        else{
            return "";
        }
    }

    public static boolean checkChineseName(String realName){
        // Matches one to four CJK characters; a null argument throws NullPointerException.
        return realName.matches("^[\\u4e00-\\u9fff]{1,4}$");
    }
}
