/*
 * Base class for pages that take or pick a photo and crop it. It supplies itself as the
 * CropHandler context and forwards every activity result to CropHelper, which ignores request
 * codes other than 127 and 128.
 */
package cn.melbezo.pinche.croper;

import android.app.Activity;
import android.content.Intent;

import cn.melbezo.pinche.base.BaseActivity;

/**
 * 拍照/相册选图并剪裁的界面基类，把拍照(128)、相册/剪裁(127)的结果交给CropHelper处理
 */
public abstract class BasePhotoCropActivity extends BaseActivity implements CropHandler {

	@Override
	public Activity getContext() {
		return this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CropHelper.handleResult(this, requestCode, resultCode, data);
	}
}
