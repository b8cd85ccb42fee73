/*
 * Turns a comma-separated string resource into a list of strings; it reads the resource through
 * the EDJApp instance, which must already exist.
 */
package cn.melbezo.pinche.utils;

import cn.melbezo.pinche.EDJApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行、职业等选择列表的数据
 */
public class SelectListUtil {

    /**
     * 字符串资源按英文逗号拆成列表（去掉首尾空白与空项）
     */
    public static List<String> getBanksOrCareers(int stringResId) {
        String all = EDJApp.getInstance().getString(stringResId);
        String[] items = all.split(",");
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < items.length; i++) {
            String item = items[i].trim();
            // For " A, B,,C" the result is [A, B, C]; blank pieces from doubled commas are
            // dropped.
            if (item.length() > 0) {
                list.add(item);
            }
        }
        return list;
    }
}
