/*
 * Lets a driver view and replace photos of two papers, the driving license and the vehicle
 * license, then upload any new ones and return their urls to the caller. The status banner follows
 * the driver check cached in CustomerManager. Each slot shows the first picture found in the check
 * record, the driver profile or the local cache, and otherwise a sample image. Tapping a slot
 * starts photo selection in the PhotoBase parent, and submitting uploads each slot that holds a
 * picked bitmap, with type 2 or 3. onUploadSuccess records each returned url in the completion
 * flags, and once both are set it requests a fresh check and shows the dialog whose button
 * finishes the screen with both urls.
 */
package cn.melbezo.pinche.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melbezo.pinche.AppInfo;
import cn.melbezo.pinche.CustomerAppProxy;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.PhotoBase;
import cn.melbezo.pinche.beans.CheckStatus;
import cn.melbezo.pinche.beans.account.Driver;
import cn.melbezo.pinche.beans.account.DriverCheck;
import cn.melbezo.pinche.common.network.ApiObjectRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.SizeUtils;
import cn.melbezo.pinche.utils.Util;
import cn.melbezo.pinche.view.SelectDialog;

import com.alipay.android.app.util.Utils;

public class MyPaperActivity extends PhotoBase implements View.OnClickListener {

	/**
	 * Code of the last tapped slot: 2 for the driving license, 3 for the vehicle license, the same
	 * codes the uploads use. It stays -1 until a slot is tapped.
	 */
	int mType = -1;
	/**
	 * Url of the driving license picture now shown. Empty or null means submit demands a newly
	 * picked photo for this slot.
	 */
	String dlicensePicture;
	String vlicensePicture;
	View ico_check_info;
	TextView tv_check_info;
	LinearLayout check_info;
	/**
	 * Each image view carries two tags: the untagged one holds the picked bitmap, and
	 * R.id.tag_bitmapstatus holds a Boolean upload flag that every shown path sets to false.
	 */
	ImageView dlicenseImageView,vlicenseImageView;
    /**
     * Each flag turns true when its upload succeeds, or at submit when its slot needs no upload.
     * The confirmation dialog waits until both are true.
     */
    private boolean mUploadPLienceStatus = false;
	private boolean mUploadVLienceStatus = false;
     
	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getTextTitle().setText("我的证件");
		setView(R.layout.activity_mypaper);

		// Both calls fill the image view fields that initView looks up, so they run after setView.
		showPaperLeft();
		showPaperRight();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sizes are worked out again on each resume from the screen width, in shipeiImage.
		shipeiImage();
	}

	@Override
	protected void initView() {
		super.initView();
		
		dlicenseImageView = (ImageView)findViewById(R.id.img_drivepaper);
		dlicenseImageView.setTag(R.id.tag_bitmapstatus, false);
		
		vlicenseImageView = (ImageView)findViewById(R.id.img_runningpaper);
		vlicenseImageView.setTag(R.id.tag_bitmapstatus, false);
		
		tv_check_info = (TextView)findViewById(R.id.tv_check_info);
		ico_check_info = findViewById(R.id.ico_check_info);
		check_info = (LinearLayout)findViewById(R.id.check_info);
		
		findViewById(R.id.ll_driverpaper).setOnClickListener(this);
		findViewById(R.id.ll_runningpaper).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		
		// With no cached check, the else branch shows the orange not-submitted notice instead of a
		// status.
		DriverCheck dCheck = CustomerManager.instance().getDriverCheck();
		
		if (dCheck != null) {
			tv_check_info.setText(CheckStatus.infoOf(dCheck.status).getStatus());
			// status 2: check passed, papers can no longer be changed
			if (dCheck.status == 2) {
				ico_check_info.setBackgroundResource(R.drawable.success_icon);
				tv_check_info.setTextColor(getResources().getColor(R.color.green_normal));
				findViewById(R.id.ll_driverpaper).setEnabled(false);
				findViewById(R.id.ll_runningpaper).setEnabled(false);
				findViewById(R.id.btn_submit).setVisibility(View.GONE);
				check_info.setBackgroundColor(getResources().getColor(R.color.e3f3e9));
			} else {
				ico_check_info.setBackgroundResource(R.drawable.hintorange_icon);
				tv_check_info.setTextColor(getResources().getColor(R.color.orange_normal));
				check_info.setBackgroundColor(getResources().getColor(R.color.fff3cb));
			}
			// status 3: check rejected, show the reason if given
			if (dCheck.status == 3) {
				if (!TextUtils.isEmpty(dCheck.opinion)) {
					tv_check_info.setText(CheckStatus.infoOf(dCheck.status).getStatus()+",原因:"+ dCheck.opinion);
				}
			}
		} else {
			ico_check_info.setBackgroundResource(R.drawable.hintorange_icon);
			tv_check_info.setTextColor(getResources().getColor(R.color.orange_normal));
			tv_check_info.setText("证件未提交，暂时无法接单");
			check_info.setBackgroundColor(getResources().getColor(R.color.fff3cb));
		}
	}

	/**
	 * Picks the driving license picture in this order: the check record, the driver profile, then
	 * the url cached after an earlier upload. The first non-empty one is shown and kept in
	 * dlicensePicture. If none is found, a sample drawable is shown with rounded corners and
	 * dlicensePicture stays unset, so submit asks for a photo.
	 */
	private void showPaperLeft() {
		DriverCheck dCheck = CustomerManager.instance().getDriverCheck();
		Driver driverInfo = CustomerManager.instance().getDriver();
		String dlicensPic = CustomerManager.instance().getCachedDlicensePicture();
		if (dCheck != null && !TextUtils.isEmpty(dCheck.dlicensePicture)) {
			
			Util.showBigWithCornerBitmap(dCheck.dlicensePicture, dlicenseImageView);
			
			dlicenseImageView.setTag(R.id.tag_bitmapstatus, false);
			dlicensePicture = dCheck.dlicensePicture;
			
		} else if (driverInfo != null && !TextUtils.isEmpty(driverInfo.dlicensePicture)){
			
			
			Util.showBigWithCornerBitmap(driverInfo.dlicensePicture, dlicenseImageView);	

			dlicenseImageView.setTag(R.id.tag_bitmapstatus, false);
			dlicensePicture = driverInfo.dlicensePicture;
		}else 
			if(!TextUtils.isEmpty(dlicensPic)){

			Util.showBigWithCornerBitmap(dlicensPic, dlicenseImageView);

			dlicenseImageView.setTag(R.id.tag_bitmapstatus, false);
			dlicensePicture = dlicensPic;
		}else{

			// The cast holds only while paper_sample1 resolves to a BitmapDrawable.
			Drawable d = getResources().getDrawable(R.drawable.paper_sample1);
			Bitmap bmap = ((BitmapDrawable) d).getBitmap(); 

			dlicenseImageView.setImageBitmap(Util.convertCornerPicture(bmap));
			
			dlicenseImageView.setTag(R.id.tag_bitmapstatus, false);
		}
	}

	/**
	 * Same lookup order as showPaperLeft, applied to the vehicle license, with paper_sample2 as
	 * the sample.
	 */
	private void showPaperRight() {
		DriverCheck dCheck = CustomerManager.instance().getDriverCheck();
		Driver driverInfo = CustomerManager.instance().getDriver();
		String vlicensPic = CustomerManager.instance().getCachedVlicensePicture();
		if (dCheck != null && !TextUtils.isEmpty(dCheck.vlicensePicture)) {
			
			Util.showBigWithCornerBitmap(dCheck.vlicensePicture, vlicenseImageView);

			vlicenseImageView.setTag(R.id.tag_bitmapstatus, false);
			vlicensePicture = dCheck.vlicensePicture;
			
		} else if (driverInfo != null && !TextUtils.isEmpty(driverInfo.vlicensePicture)){
			
			Util.showBigWithCornerBitmap(driverInfo.vlicensePicture, vlicenseImageView);

			vlicenseImageView.setTag(R.id.tag_bitmapstatus, false);
			vlicensePicture = driverInfo.vlicensePicture;
			
		} else if(!TextUtils.isEmpty(vlicensPic)){

			Util.showBigWithCornerBitmap(vlicensPic, vlicenseImageView);

			vlicenseImageView.setTag(R.id.tag_bitmapstatus, false);
			vlicensePicture = vlicensPic;
		}else{

			Drawable d = getResources().getDrawable(R.drawable.paper_sample2);
			Bitmap bmap = ((BitmapDrawable) d).getBitmap(); 

			vlicenseImageView.setImageBitmap(Util.convertCornerPicture(bmap));
			
			vlicenseImageView.setTag(R.id.tag_bitmapstatus, false);
		}
	}






	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			
			// The untagged view tag holds the bitmap picked for that slot. Null means no new photo
			// has been chosen; the slot still counts when it shows a paper already uploaded.
			Bitmap bitmapPhotoL = (Bitmap) dlicenseImageView.getTag();
			Boolean needToUploadPL = (Boolean) dlicenseImageView.getTag(R.id.tag_bitmapstatus);
			Bitmap bitmapPhotoV = (Bitmap) vlicenseImageView.getTag();
			Boolean needToUploadVL = (Boolean) vlicenseImageView.getTag(R.id.tag_bitmapstatus);
			
			// Example: with no picked photo and no url from any source, the prompt shows and
			// submit stops. A url from the check record alone lets the slot pass.
			if(bitmapPhotoL==null && TextUtils.isEmpty(dlicensePicture))
			{
				AppInfo.showToast(getActivity(), "请选择驾驶证照片");
				break;
			}
			
			if(bitmapPhotoV==null && TextUtils.isEmpty(vlicensePicture))
			{
				AppInfo.showToast(getActivity(), "请选择行驶证照片");
				break;
			}
			
			// When neither upload flag tag is true, no request is sent and the confirmation dialog
			// opens at once with the current urls.
			if(!needToUploadPL&&!needToUploadVL)
			{
				afterUpload();
				break;
			}

			// Each slot with a new bitmap is uploaded, its flag cleared before its request; a slot
			// already uploaded counts as done.
			mUploadPLienceStatus = bitmapPhotoL == null;
			if (bitmapPhotoL != null) {
				reqUploadPhoto(bitmapPhotoL,2);
			}
			mUploadVLienceStatus = bitmapPhotoV == null;
			if (bitmapPhotoV != null) {
				reqUploadPhoto(bitmapPhotoV,3);
			}
			
			
			break;
		case R.id.ll_driverpaper:
			gotoSelectPhoto(dlicenseImageView);
			mType = 2;
			break;
		case R.id.ll_runningpaper:
			mType = 3;
			gotoSelectPhoto(vlicenseImageView);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onGetBitmap(final Bitmap bitmap) {

		super.onGetBitmap(bitmap);

	}

	@Override
	protected void onViewSetImage(final ImageView v) {
		super.onViewSetImage(v);
	}

	@Override
	protected void onUploadSuccess(final int type, final String url) {
		super.onUploadSuccess(type, url);
		
		// type 2: driving license, type 3: vehicle license
		switch (type) {
		case 2:
			mUploadPLienceStatus = true;
		
			// Clearing the bitmap tag makes a later submit treat this slot as already uploaded, so
			// it is not sent again.
			dlicenseImageView.setTag(null);
			dlicenseImageView.setTag(R.id.tag_bitmapstatus, false);
			dlicensePicture = url;
			
			// Caching the url lets showPaperLeft fall back to it when neither the check nor the
			// profile has a picture yet.
			CustomerManager.instance().saveCachedDlicensePicture(dlicensePicture);
			break;
            
		case 3:
			
			mUploadVLienceStatus = true;
	
			vlicenseImageView.setTag(null);
			vlicenseImageView.setTag(R.id.tag_bitmapstatus, false);
			vlicensePicture = url;
			
			CustomerManager.instance().saveCachedVlicensePicture(vlicensePicture);

			break;

		default:
			break;
		}

		// Runs once, on the last success of the uploads started. Resetting the flags makes the next
		// submit set them again.
		if (mUploadPLienceStatus && mUploadVLienceStatus) {
			hideWaiting();
              // A fresh driver check is requested through CustomerManager after both uploads
              // finish.
              CustomerManager.instance().reqDriverCheck();
              
              mUploadPLienceStatus = false;
          	  mUploadVLienceStatus = false;
              afterUpload();
		}
	}
	
	private void afterUpload(){
		 // The dialog cannot be cancelled, so its single button is the only way out. That button
		 // returns both urls as pic1 and pic2 with RESULT_OK and closes the screen.
		 final SelectDialog selectDialog = new SelectDialog(getActivity());
         selectDialog.setCancelable(false);
         selectDialog.showTwoMessageWithOneButton("上传成功", "请提交审核", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
          		  Intent it = new Intent();
        		  it.putExtra("pic1", dlicensePicture);
        		  it.putExtra("pic2", vlicensePicture);
        		  setResult(RESULT_OK, it);
        		  finish();
				}
			});
		
		
	}

	protected void showUploaddialog() {
	

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onUploadFailed(){
		// Only the waiting indicator and a toast change here. The completion flags keep their
		// values until the next submit assigns them again.
		hideWaiting();
		Toast.makeText(this, "图片上传失败，请重新上传", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Gives each image full width and a height of half the screen width less 45 dp. Each slot
	 * container gets half the width less 30 px. Example: on a 1080 px wide screen where 45 dp is
	 * 135 px, images are (1080 - 135) / 2 = 472 px tall and containers are (1080 - 30) / 2 = 525
	 * px wide.
	 */
	private void shipeiImage() {
		DisplayMetrics dm = Utils.getDisplayMetrics(this);
		android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams)findViewById(R.id.img_drivepaper).getLayoutParams();
		layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = (dm.widthPixels - SizeUtils.dp2px(this, 45))/2;
		// Both image views receive the same LayoutParams object, so they share one size.
		findViewById(R.id.img_drivepaper).setLayoutParams(layoutParams);
		findViewById(R.id.img_runningpaper).setLayoutParams(layoutParams);
		
		android.widget.LinearLayout.LayoutParams layoutParamsButton = (android.widget.LinearLayout.LayoutParams)findViewById(R.id.ll_driverpaper).getLayoutParams();
		layoutParamsButton.width = (dm.widthPixels - 30)/2;
		layoutParamsButton.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		// With weight 1.0 in a LinearLayout, leftover space is shared out by weight on top of the
		// width set here.
		layoutParamsButton.weight = 1.0f;
		findViewById(R.id.ll_driverpaper).setLayoutParams(layoutParamsButton);
		findViewById(R.id.ll_runningpaper).setLayoutParams(layoutParamsButton);
	}

	/**
	 * Fetches the driver check and stores any non-null result in CustomerManager, where initView
	 * and the show methods read it.
	 */
	private void reqGetDriverCheck() {
		showWaiting();
		ApiObjectRequest<DriverCheck> request = 
				RequestFactory.creatGetDriverCheck();
		request.setListener(new ApiRequest.ApiRequestListener<DriverCheck>() {

			@Override
			public void onRequestSuccess(DriverCheck response) {
				if (response != null) {
					CustomerManager.instance().setDriverCheck(response);
				}
			}

			@Override
			public void onRequestError(EDJError error) {
				hideWaiting();
			}
		});
		
		CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
	}
}
