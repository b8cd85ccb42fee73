/*
 * Handles one incoming push message delivered as an Android Bundle.
 */
package cn.melbezo.pinche.common.push;

import android.os.Bundle;

public interface IPushMessageHandler {

    public void handleMessage(Bundle bundle);

}
