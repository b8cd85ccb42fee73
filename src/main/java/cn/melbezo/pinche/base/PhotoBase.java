/*
 * Lets an activity get a photo from the camera or the album, receive the cropped result as a
 * Bitmap, show it in a chosen ImageView, and upload a Bitmap through the app's network queue.
 * gotoSelectPhoto stores the target view. The camera and album paths start activities using the
 * uri and params held in mCropParams. A cropped uri comes back through onPhotoCropped, which
 * decodes it and passes it to onGetBitmap. Subclasses react through the empty hooks
 * onViewSetImage, onUploadSuccess and onUploadFailed, and the cached crop file at mCropParams.uri
 * is cleared when the activity is destroyed.
 */
package cn.melbezo.pinche.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import cn.melbezo.pinche.CustomerAppProxy;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.croper.BasePhotoCropActivity;
import cn.melbezo.pinche.croper.CropHandler;
import cn.melbezo.pinche.croper.CropHelper;
import cn.melbezo.pinche.croper.CropParams;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.Logger;
import cn.melbezo.pinche.utils.Util;
import cn.melbezo.pinche.view.SelectPhotoDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoBase extends BasePhotoCropActivity implements CropHandler {
	protected DisplayImageOptions options;

	public CropParams mCropParams = new CropParams();
	
	/**
	 * Set by gotoSelectPhoto and read by onGetBitmap; it stays null until gotoSelectPhoto has run.
	 */
	private ImageView targetImageView;
	private Uri imageFilePath;
	
	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		// 在这里获取到剪裁后的图片
		Bitmap map = CropHelper.decodeUriAsBitmap(this, uri);
		// A uri that cannot be decoded gives null and is dropped, so onGetBitmap and the hooks
		// only ever receive a real bitmap.
		if (map != null) {
			onGetBitmap(map);
		}
	}

	@Override
	public void onCropCancel() {
	}

	@Override
	public void onCropFailed(String message) {
	}
	
	/**
	 * 选择上传方式
	 */
	public void gotoSelectPhoto(ImageView targetImageView) {
		// Stored before any choice is made, because the cropped image arrives later through
		// onGetBitmap, which writes into this view.
		this.targetImageView = targetImageView;
		SelectPhotoDialog mSelectPhotoDialog = new SelectPhotoDialog(getActivity());
		mSelectPhotoDialog.setListener(new SelectPhotoDialog.SelectPhotoListener() {
			@Override
			public void selectTakePhoto() {
				startTakePhoto();
			}

			@Override
			public void selectFromAlbum() {
				startSelectPhotoFromAlbum();
			}

			@Override
			public void cancelSelect() {
			}
		});
	}

	/**
	 * 拍照上传图片的处理
	 */
	public void startTakePhoto() {
	    // The capture intent is built from mCropParams.uri, the same uri whose cached crop file
	    // onDestroy clears.
	    Intent intent = CropHelper.buildCaptureIntent(mCropParams.uri);
	    startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
	}

	/**
	 * 从相册上传图片的处理
	 */
	public void startSelectPhotoFromAlbum() {
		Intent intent = CropHelper.buildCropFromGalleryIntent(mCropParams);
        startActivityForResult(intent, CropHelper.REQUEST_CROP);
	}
	

	public void reqUploadPhoto(Bitmap uploadImage, final int type) {
		showWaiting();
		if (uploadImage != null) {
			ApiJsonRequest request = RequestFactory.creatUploadPhotoRequest(type, uploadImage);
			request.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
				@Override
				public void onRequestSuccess(JSONObject response) {
					Logger.d("PICTURE", "picturePath SUCCESS");
					// With pictureUrl present the two-argument hook runs; if getString throws,
					// pictureUrl stays null and is still passed on. Without the key, the
					// one-argument hook runs instead.
					if (response.has("pictureUrl")) {
						String pictureUrl = null;
						try {
							pictureUrl = response.getString("pictureUrl");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						onUploadSuccess(type, pictureUrl);
					} else {
						onUploadSuccess(type);
					}
				}

				@Override
				public void onRequestError(EDJError error) {
					Logger.d("PICTURE", "picturePath ERROR");
					showEDJErro(error);
					onUploadFailed();
				}
			});
			CustomerAppProxy.getProxy().getNetworkManager()
					.enqueueRequest(request);
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards against a subclass whose getCropParams returns null.
		if (getCropParams() != null) {
			CropHelper.clearCachedCropFile(getCropParams().uri);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	protected void onGetBitmap(Bitmap bitmap) {
		try {
			// 切图完毕后，要做的事情
			targetImageView.setImageBitmap(Util.convertCornerPicture(bitmap));
			targetImageView.setTag(bitmap);
			targetImageView.setTag(R.id.tag_bitmapstatus, true);
			onViewSetImage(targetImageView);
		} catch (Exception e) {
		}
	}
	
	protected void onUploadSuccess(int type) {

	}
	protected void onUploadSuccess(int type, String pictureUrl) {

	}
	
	protected void onUploadFailed() {

	}

	protected void onViewSetImage(ImageView targetImageView){
		
	}
}
