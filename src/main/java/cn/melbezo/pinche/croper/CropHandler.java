/*
 * Callbacks for a photo crop flow: cropped Uri, cancel or failure, plus crop params and activity.
 */
package cn.melbezo.pinche.croper;

import android.app.Activity;
import android.net.Uri;

public interface CropHandler {
	void onPhotoCropped(Uri uri);
	void onCropCancel();
	void onCropFailed(String message);
	
	CropParams getCropParams();
	Activity getContext();
}
