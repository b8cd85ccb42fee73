/*
 * Describes a crop request: a fixed-name file in the app's cache directory that every instance
 * points to, a 1:1 aspect ratio and a 300 by 300 output by default.
 */
package cn.melbezo.pinche.croper;

import android.content.Context;
import android.net.Uri;

import cn.melbezo.pinche.EDJApp;

import java.io.File;

/**
 * 剪裁参数：剪裁结果写入的缓存文件及剪裁比例、输出尺寸
 */
public class CropParams {

	public static final String CROP_CACHE_FILE_NAME = "crop_cache_file.jpg";

	/** 拍照/剪裁结果的缓存文件 */
	public Uri uri;

	public int aspectX = 1;
	public int aspectY = 1;
	public int outputX = 300;
	public int outputY = 300;

	public CropParams() {
		Context context = EDJApp.getInstance();
		// 相机与剪裁程序需要能写入，优先使用外部缓存目录
		File dir = context.getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache directory is used instead.
		if (dir == null) {
			dir = context.getCacheDir();
		}
		uri = Uri.fromFile(new File(dir, CROP_CACHE_FILE_NAME));
	}
}
