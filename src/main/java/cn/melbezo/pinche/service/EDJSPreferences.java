/*
 * Lazily fetches the private preferences file "pinche_new" from the application on first use,
 * caches it in a static field for later calls, and edit() hands out an editor on that cached
 * instance.
 */
package cn.melbezo.pinche.service;

import android.content.Context;
import android.content.SharedPreferences;

import cn.melbezo.pinche.EDJApp;

public class EDJSPreferences {
    private static SharedPreferences preferences;
    
    public static SharedPreferences instance() {
        if(preferences == null) {
            preferences = EDJApp.getInstance().getSharedPreferences("pinche_new", Context.MODE_PRIVATE);
        }
        
        return preferences;
    }
    
    public static SharedPreferences.Editor edit() {
        return instance().edit();
    }
}
