/*
 * Checks the server for a newer version, shows an update dialog, and downloads and opens the
 * installer package. checkAndNotify and showNewVersionDialog are static and run on the UI side.
 * The dialog's update button starts EDJService with ACTION_DOWNLOAD and the package URL, and the
 * service hands that intent to the singleton's onHandleIntent. Progress comes back as broadcasts:
 * start, progress values below 100, then 100 and finish, or an error broadcast on failure.
 */
package cn.melbezo.pinche.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import cn.melbezo.pinche.AppConstant;
import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.beans.PromoteVersionInfo;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiObjectRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.service.EDJService;
import cn.melbezo.pinche.utils.Logger;
import cn.melbezo.pinche.utils.actions.Action1;
import cn.melbezo.pinche.view.SelectDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本检查与升级：查询新版本、弹出升级提示，并在 EDJService 中下载安装包
 */
public class UpgradeManager {

    /** EDJService 把以 "cn.edaijia.android.UpgradeManager" 开头的 action 转给 onHandleIntent */
    public static final String ACTION_DOWNLOAD = "cn.edaijia.android.UpgradeManager.ACTION_DOWNLOAD";
    /**
     * Key of the package URL in the download intent.
     */
    public static final String EXTRA_URL = "cn.edaijia.android.UpgradeManager.EXTRA_URL";

    /**
     * The package is always saved under this one name, so each download overwrites the previous
     * file.
     */
    private static final String APK_NAME = "pinche.apk";

    private static UpgradeManager sInstance;

    private Context mContext;

    /**
     * Only the application context is kept, so the singleton does not hold on to the activity it
     * was first created from.
     */
    private UpgradeManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized UpgradeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpgradeManager(context);
        }
        return sInstance;
    }

    /**
     * 当前安装的版本名（versionName），取不到时为 ""
     */
    public static String getAppVersion() {
        Context context = EDJApp.getInstance();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                return info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 向服务端查询最新版本，结果交给 callback。请求失败或没有数据时也回调，up_status 为 0（无更新）
     */
    public static void checkAndNotify(Activity activity, final Action1<PromoteVersionInfo> callback) {
        ApiObjectRequest<PromoteVersionInfo> request = RequestFactory.creatGetVersionInfoRequest();
        request.setListener(new ApiRequest.ApiRequestListener<PromoteVersionInfo>() {

            @Override
            public void onRequestSuccess(PromoteVersionInfo result) {
                // A null body is replaced by a fresh PromoteVersionInfo, so the callback never
                // receives null.
                callback.run(result != null ? result : new PromoteVersionInfo());
            }

            @Override
            public void onRequestError(EDJError error) {
                Logger.d("UpgradeManager", "check version failed: " + error);
                callback.run(new PromoteVersionInfo());
            }
        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(request);
    }

    /**
     * 新版本提示框。“立即更新”交给 EDJService 下载；强制升级（is_force 为 1 或 up_status 为 2）不能取消，另一按钮为退出应用
     */
    public static void showNewVersionDialog(final PromoteVersionInfo info, final Activity activity) {
        // Either flag forces the update: is_force 0 with up_status 2 is still forced, as is
        // is_force 1 with any status.
        final boolean isForce = info.is_force == 1 || info.up_status == 2;
        final SelectDialog dialog = new SelectDialog(activity);
        String message = "最新版本：V" + (info.latestVersion == null ? "" : info.latestVersion);
        if (isForce) {
            message += "\n当前版本需要更新后才能继续使用";
        }
        dialog.showTitleWithMessage("发现新版本", message);
        // A non-forced dialog can be dismissed with back; a forced one can only be left through
        // its two buttons.
        dialog.setCancelable(!isForce);
        if (isForce) {
            // 强制升级：不更新就只能退出
            dialog.setNegativeButton("退出", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    EDJApp.getInstance().exit();
                }
            });
        } else {
            dialog.setNegativeButton("以后再说", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.setPositiveButton("立即更新", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(activity, EDJService.class);
                intent.setAction(ACTION_DOWNLOAD);
                // The URL is passed as received; if it is null or malformed, new URL throws inside
                // download's try block and an error broadcast follows.
                intent.putExtra(EXTRA_URL, info.packageUrl);
                activity.startService(intent);
            }
        });
    }

    /**
     * 在 EDJService 的工作线程中运行：下载安装包并发送进度广播，完成后打开安装界面
     */
    public void onHandleIntent(Intent intent) {
        if (!ACTION_DOWNLOAD.equals(intent.getAction())) {
            return;
        }
        String url = intent.getStringExtra(EXTRA_URL);
        // A progress of -1 means the broadcast carries no progress extra.
        sendDownloadBroadcast(AppConstant.BROADCAST_ACTION_STARTDOWNLOAD, -1);
        File apk = download(url);
        if (apk == null) {
            sendDownloadBroadcast(AppConstant.BROADCAST_ACTION_DOWNLOADERRO, -1);
            return;
        }
        // 100 is sent only here, after the file is complete, so listeners see it once, just before
        // the finish broadcast.
        sendDownloadBroadcast(AppConstant.BROADCAST_ACTION_PROGRESS, 100);
        sendDownloadBroadcast(AppConstant.BROADCAST_ACTION_DOWNLOADFINISH, -1);
        install(apk);
    }

    /**
     * 下载到应用的外部（没有时内部）files 目录；失败返回 null
     */
    private File download(String url) {
        File dir = mContext.getExternalFilesDir(null);
        if (dir == null) {
            dir = mContext.getFilesDir();
        }
        File apk = new File(dir, APK_NAME);
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting, and each read, waits at most 20 seconds before throwing, which leads to
            // the error path.
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(20 * 1000);
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http status " + connection.getResponseCode());
            }
            // getContentLength returns -1 when the server sends no length; in that case no
            // intermediate progress is broadcast.
            int total = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(apk);
            byte[] buffer = new byte[8 * 1024];
            long done = 0;
            int lastProgress = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                if (total > 0) {
                    // done is a long, so done * 100 cannot overflow. For example, 3,000,000 of
                    // 4,000,000 bytes gives 75. A broadcast goes out only when the whole
                    // percentage rises, so there are at most 99 intermediate broadcasts.
                    int progress = (int) (done * 100 / total);
                    // 100 留给下载完成时发送（VersionBase 收到 100 会关闭进度框）
                    if (progress > lastProgress && progress < 100) {
                        lastProgress = progress;
                        sendDownloadBroadcast(AppConstant.BROADCAST_ACTION_PROGRESS, progress);
                    }
                }
            }
            out.flush();
            return apk;
        } catch (Exception e) {
            Logger.d("UpgradeManager", "download failed: " + e);
            // The partial file is removed so a failed download leaves no truncated package behind.
            apk.delete();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is required because the installer is started from the application
        // context rather than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.d("UpgradeManager", "no installer: " + e);
        } catch (RuntimeException e) {
            // Android 7+ 拒绝把 file:// 地址交给其他应用（FileUriExposedException）
            Logger.d("UpgradeManager", "cannot open installer: " + e);
        }
    }

    private void sendDownloadBroadcast(String action, int progress) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(mContext.getPackageName());
        if (progress >= 0) {
            intent.putExtra(AppConstant.EXTRA_progress, progress);
        }
        mContext.sendBroadcast(intent);
    }
}
