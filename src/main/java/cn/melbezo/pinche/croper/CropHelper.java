/*
 * Builds the camera, gallery and crop intents and interprets their results, with the file at
 * CropParams.uri as the shared exchange point. Callers start the camera with REQUEST_CAMERA or the
 * gallery with REQUEST_CROP. A camera result is forwarded to a crop activity that reports back
 * under REQUEST_CROP. Every other result ends in one of onPhotoCropped, onCropFailed or
 * onCropCancel.
 */
package cn.melbezo.pinche.croper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照、相册选图与剪裁的Intent构造及结果处理
 */
public class CropHelper {

	/** 相册选图/剪裁的请求码 */
	public static final int REQUEST_CROP = 127;
	/** 拍照的请求码 */
	public static final int REQUEST_CAMERA = 128;

	/**
	 * Action of the system crop activity; handleResult first checks that some activity resolves
	 * it.
	 */
	public static final String ACTION_CROP = "com.android.camera.action.CROP";

	public static Intent buildCaptureIntent(Uri uri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		return intent;
	}

	public static Intent buildCropFromGalleryIntent(CropParams params) {
		// 清掉上次的结果，返回后缓存文件为空说明选图程序没有剪裁
		clearCachedCropFile(params.uri);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		putCropExtras(intent, params);
		return intent;
	}

	private static Intent buildCropFromUriIntent(CropParams params, Uri source) {
		Intent intent = new Intent(ACTION_CROP);
		intent.setDataAndType(source, "image/*");
		putCropExtras(intent, params);
		return intent;
	}

	/**
	 * Setting "return-data" to false together with EXTRA_OUTPUT asks the cropper to write into
	 * params.uri instead of returning the image in the result intent, which is why results are
	 * read back from that file.
	 */
	private static void putCropExtras(Intent intent, CropParams params) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", params.aspectX);
		intent.putExtra("aspectY", params.aspectY);
		intent.putExtra("outputX", params.outputX);
		intent.putExtra("outputY", params.outputY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
	}

	public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
		if (handler == null || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_CROP)) {
			return;
		}
		// Any result other than RESULT_OK, including a back press, counts as a cancel.
		if (resultCode != Activity.RESULT_OK) {
			handler.onCropCancel();
			return;
		}
		CropParams params = handler.getCropParams();
		if (params == null) {
			handler.onCropFailed("CropParams == null");
			return;
		}
		if (requestCode == REQUEST_CAMERA) {
			if (!hasContent(params.uri)) {
				handler.onCropFailed("拍照失败");
				return;
			}
			// 拍好的照片交给系统剪裁，没有可用的剪裁程序时直接使用照片
			Activity context = handler.getContext();
			Intent intent = buildCropFromUriIntent(params, params.uri);
			// An empty list means no app handles the crop action, and startActivityForResult would
			// then fail, so the photo is used uncropped.
			if (!context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
				context.startActivityForResult(intent, REQUEST_CROP);
			} else {
				handler.onPhotoCropped(params.uri);
			}
			return;
		}
		// For a crop result, a non-empty cache file means the cropper wrote its output. Otherwise
		// the picked image is copied from the returned content Uri into the cache file.
		if (hasContent(params.uri)) {
			handler.onPhotoCropped(params.uri);
		} else if (data != null && data.getData() != null
				&& copy(handler.getContext(), data.getData(), params.uri)) {
			// 选图程序没有剪裁，使用所选的原图
			handler.onPhotoCropped(params.uri);
		} else {
			handler.onCropFailed("获取图片失败");
		}
	}

	public static boolean clearCachedCropFile(Uri uri) {
		if (uri == null || uri.getPath() == null) {
			return false;
		}
		File file = new File(uri.getPath());
		// Returns false when the file was absent or could not be deleted.
		return file.exists() && file.delete();
	}

	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		if (context == null || uri == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// Returns null on any failure, such as an unreadable Uri or undecodable data.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	private static boolean hasContent(Uri uri) {
		// A missing file has length 0, so absent and empty files both count as no content.
		return uri != null && uri.getPath() != null && new File(uri.getPath()).length() > 0;
	}

	private static boolean copy(Context context, Uri from, Uri to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(from);
			if (in == null) {
				return false;
			}
			// Opening a FileOutputStream replaces whatever the cache file held before.
			out = new FileOutputStream(new File(to.getPath()));
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
