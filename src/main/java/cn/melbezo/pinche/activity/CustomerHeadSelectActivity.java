/*
 * Shows the customer's avatar with its review state and uploads a replacement photo. initView
 * fills the image from the cached CustomerCheck through showCustomerHead, then sets the status
 * banner through checkStatus. Tapping the image or the button starts photo selection. A cropped
 * photo is decoded and sent with reqUploadPhoto, and the upload callbacks hide the waiting
 * indicator, show a toast and ask CustomerManager for a fresh review record. The activity is a
 * CustomerManager listener from onCreate to onDestroy, and onAccountProfileUpdate redraws the
 * banner.
 */
package cn.melbezo.pinche.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.PhotoBase;
import cn.melbezo.pinche.beans.account.CustomerCheck;
import cn.melbezo.pinche.common.account.AccountManagerListener;
import cn.melbezo.pinche.common.account.IAccount;
import cn.melbezo.pinche.croper.CropHelper;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.utils.Util;
import cn.melbezo.pinche.view.SelectPhotoDialog;

import java.io.File;

public class CustomerHeadSelectActivity extends PhotoBase implements View.OnClickListener, AccountManagerListener {

	ImageView imageView;

	Button button;

	public SelectPhotoDialog mSelectPhotoDialog;
	public File file;
	private String fileName;
	Button btn_select_photo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showTopBar();
		setView(R.layout.activity_selectphoto);
		getTextTitle().setText("上传头像");
		// Paired with removeListener in onDestroy; without that, the manager would keep calling
		// into a destroyed activity.
		CustomerManager.instance().addListener(this);
	}

	// 显示示例图片
	private void showSimpleImage() {
		// The cast requires the sample resource to be a bitmap drawable; the bitmap gets rounded
		// corners before display.
		BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.sample_peopel);
		Bitmap faceBitmap = drawable.getBitmap();
		imageView.setImageBitmap(Util.convertCornerPicture(faceBitmap));
	}

	@Override
	protected void initView() {
		super.initView();
		imageView = (ImageView) findViewById(R.id.imageview_selected_photo);
		imageView.setOnClickListener(this);
		btn_select_photo = (Button) findViewById(R.id.btn_select_photo);
		btn_select_photo.setOnClickListener(this);
		// Both calls read the cached CustomerCheck as it is now and request nothing themselves;
		// newer data reaches this page only through the listener callbacks.
		showCustomerHead();
		checkStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CustomerManager.instance().removeListener(this);
	}

	private void checkStatus() {
		LinearLayout tv_upload_image_layout = (LinearLayout) findViewById(R.id.tv_upload_image_layout);
		View tv_upload_image_ico = findViewById(R.id.tv_upload_image_ico);
		TextView tv_upload_image_hint = (TextView) findViewById(R.id.tv_upload_image_hint);
		// A null record gets the same upload prompt as an unknown status in the switch's default
		// branch.
		CustomerCheck customerCheck = CustomerManager.instance().getCustomerCheck();
		if (customerCheck != null) {
			// As the hint texts show, status 1 is pending review (orange), 2 is approved (green)
			// and 3 is rejected (red icon); every other value falls through to the upload prompt.
			switch (customerCheck.status) {
			case 1:
				tv_upload_image_hint.setText("头像审核中，请耐心等待哦");
				tv_upload_image_hint.setTextColor(this.getResources().getColor(R.color.orange_normal));
				tv_upload_image_layout.setBackgroundResource(R.color.fff3cb);
				tv_upload_image_ico.setBackgroundResource(R.drawable.hintorange_icon);
				tv_upload_image_layout.setBackgroundResource(R.color.fff3cb);
				break;
			case 2:
				tv_upload_image_ico.setBackgroundResource(R.drawable.success_icon);
				tv_upload_image_hint.setText("头像已通过审核");
				tv_upload_image_hint.setTextColor(this.getResources().getColor(R.color.green_normal));
				tv_upload_image_layout.setBackgroundResource(R.color.e3f3e9);
				break;
			case 3:
				// With an empty opinion only the rejection text shows; otherwise the opinion
				// follows the reason label, e.g. opinion "X" gives "头像审核未通过，原因：X".
				if (TextUtils.isEmpty(customerCheck.opinion)) {
					tv_upload_image_hint.setText("头像审核未通过");
				} else {
					tv_upload_image_hint.setText("头像审核未通过，原因：" + customerCheck.opinion);
				}

				tv_upload_image_ico.setBackgroundResource(R.drawable.hintred_icon);
				tv_upload_image_hint.setTextColor(this.getResources().getColor(R.color.f76120));
				tv_upload_image_layout.setBackgroundResource(R.color.fff3cb);
				break;
			default:
				tv_upload_image_ico.setBackgroundResource(R.drawable.hintorange_icon);
				tv_upload_image_hint.setText("赶快上传照片吧，让大家更好的认识你");
				tv_upload_image_hint.setTextColor(this.getResources().getColor(R.color.orange_normal));
				tv_upload_image_layout.setBackgroundResource(R.color.fff3cb);
				break;
			}
		} else {
			tv_upload_image_ico.setBackgroundResource(R.drawable.hintorange_icon);
			tv_upload_image_hint.setText("赶快上传照片吧，让大家更好的认识你");
			tv_upload_image_hint.setTextColor(this.getResources().getColor(R.color.orange_normal));
			tv_upload_image_layout.setBackgroundResource(R.color.fff3cb);
		}
	}

	private void showCustomerHead() {
		CustomerCheck customerCheck = CustomerManager.instance().getCustomerCheck();
		if (customerCheck != null) {
			// An approved record shows the account's current head from CustomerManager; any other
			// status previews the avatar stored in the check record, so a pending or rejected
			// upload is still visible. An empty URL in either case falls back to the sample image.
			if (customerCheck.status == 2) {
				if (!TextUtils.isEmpty(CustomerManager.instance().getCustomerHead())) {// 通过审核
					Util.showBigWithCornerBitmap(CustomerManager.instance().getCustomerHead(), imageView);
				} else {
					showSimpleImage();
				}
			} else {
				if (!TextUtils.isEmpty(customerCheck.avatar)) {
					Util.showBigWithCornerBitmap(customerCheck.avatar, imageView);
				} else {
					showSimpleImage();
				}
			}
		} else {
			showSimpleImage();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_selected_photo:
		case R.id.btn_select_photo:
			// Both ids lead to the same selection; the view looked up here is the same one held in
			// imageView.
			gotoSelectPhoto((ImageView) findViewById(R.id.imageview_selected_photo));
			break;
		}
	}

	@Override
	protected void onUploadSuccess(int type) {
		super.onUploadSuccess(type);
		hideWaiting();
		// Requests a new review record after a successful upload; this page redraws its banner
		// only when onAccountProfileUpdate fires.
		CustomerManager.instance().reqCustomerCheck();
		
		Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onUploadSuccess(int type, String url) {
		super.onUploadSuccess(type, url);
		hideWaiting();
		CustomerManager.instance().reqCustomerCheck();
		Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onUploadFailed() {
		hideWaiting();
		Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		super.onPhotoCropped(uri);
		Bitmap bitmap = CropHelper.decodeUriAsBitmap(this, mCropParams.uri);
		// If decoding fails and returns null, both the upload and onGetBitmap are skipped. The
		// upload request is issued before the bitmap is handed to the base class.
		if (bitmap != null) {
			reqUploadPhoto(bitmap, 1);
			super.onGetBitmap(bitmap);
		}
	}

	@Override
	public void onAccountDidLogin(IAccount arg0) {

	}

	@Override
	public void onAccountDidLogout() {

	}

	@Override
	public void onAccountProfileUpdate(IAccount account) {
		// Only the banner is redrawn here; the avatar image keeps whatever showCustomerHead set.
		checkStatus();
	}

	@Override
	public void onNotifyIdentyChange() {

	}

	@Override
	public void onTokenExpired() {

	}

	@Override
	public void onCheckStatusChange() {

	}

}
