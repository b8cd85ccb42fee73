/*
 * Shows download progress for any activity built on this class, driven by four broadcast actions.
 * A start broadcast creates a horizontal progress dialog, progress broadcasts update it, and a
 * finish broadcast closes the activity and the dialog. An error broadcast shows a failure dialog
 * whose button exits the app. The receiver is registered in onCreate and unregistered in
 * onDestroy, so it only hears broadcasts while the activity exists.
 */
package cn.melbezo.pinche.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.view.SelectDialog;

public class VersionBase extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.melbezo.pinche.BROADCAST_ACTION_STARTDOWNLOAD");
		filter.addAction("cn.melbezo.pinche.BROADCAST_ACTION_PROGRESS");
		filter.addAction("cn.melbezo.pinche.BROADCAST_ACTION_DOWNLOADFINISH");
		filter.addAction("cn.melbezo.pinche.BROADCAST_ACTION_DOWNLOADERRO");
		// Pairs with unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		// Stays null until a start broadcast arrives, so progress and finish broadcasts received
		// before that are ignored.
		ProgressDialog pDialog;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				final String action = intent.getAction();
				if ("cn.melbezo.pinche.BROADCAST_ACTION_STARTDOWNLOAD".equals(action)) {
					// 初始化弹出框
					creatDownloadProgressDialog();
				}
				if ("cn.melbezo.pinche.BROADCAST_ACTION_PROGRESS".equals(action)) {
					if (pDialog == null) {
						return;
					}
					// 在这里更新进度
					int progress = intent.getIntExtra(
							"cn.melbezo.pinche.EXTRA_progress", -1);
					// A missing extra gives -1 and leaves the bar unchanged; a value of 100 also
					// dismisses the dialog, so a later finish broadcast finds it already
					// dismissed.
					if (progress != -1) {
						pDialog.setProgress(progress);
					}
					if (progress == 100) {
						pDialog.dismiss();
					}
				}
				if ("cn.melbezo.pinche.BROADCAST_ACTION_DOWNLOADFINISH".equals(action)) {
					if (pDialog == null) {
						return;
					}
					// Closes the activity itself as well as the dialog once the download has
					// ended.
					finish();
					pDialog.setTitle("下载完成");
					pDialog.dismiss();
				}
				if ("cn.melbezo.pinche.BROADCAST_ACTION_DOWNLOADERRO".equals(action)) {
					if (pDialog != null) {
						pDialog.dismiss();
					}

					// The failure dialog is attached to the app's last activity rather than to
					// this one, and it is kept in the app's dialogs list.
					SelectDialog dialog = new SelectDialog(EDJApp.getInstance()
							.getLastActivity());

					EDJApp.getInstance().dialogs.add(dialog);

					dialog.showTwoMessageWithOneButton("下载失败", "请在网络良好状态下重试",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Exits the whole app, not just this activity.
									EDJApp.getInstance().exit();
									dialog.dismiss();
								}
							});
				}

			}

		}

		/**
		 * 弹出下载对话框
		 */
		private void creatDownloadProgressDialog() {
			// 实例化一个进度条对话框
			pDialog = new ProgressDialog(VersionBase.this.getActivity());
			// 设置对话框样式
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// 设置点返回键与点对话框外部的空间，不能取消
			pDialog.setCancelable(false);
			// With setCancelable(false), neither back nor outside taps close the dialog; only
			// progress 100, the download's end or a download error dismisses it here.
			pDialog.setCanceledOnTouchOutside(false);
			// 设置对话框显示内容
			pDialog.setTitle("正在下载");
			// 显示进度对话框
			pDialog.show();
		}
	};

}
