/*
 * UI helpers for phone calls and images. Bitmaps are masked by drawing a shape first and then the
 * picture with SRC_IN, which keeps picture pixels only where the shape is. convertCornerPicture
 * and convertHeadPicture do this, and they also serve as Universal Image Loader displayers, so
 * downloaded images are shaped just before they are set. Two option sets are built lazily from
 * EDJApp.options and cached in static fields, so they reflect those options as they were on first
 * use. showHeadImage falls back to a sex-based default avatar both when no URL is given and when
 * loading fails.
 */
package cn.melbezo.pinche.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.view.SelectDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 打电话、图片裁圆角/圆形与网络图片显示
 */
public class Util {

    /** EDJApp.options 加圆角，用于大图 */
    private static DisplayImageOptions sCornerOptions;
    /** EDJApp.options 加圆形裁剪，用于头像 */
    private static DisplayImageOptions sHeadOptions;

    /**
     * 弹框询问是否拨打 name 的电话 phone，确认后直接呼叫
     */
    public static void callPhone(final Activity activity, String name, final String phone) {
        final SelectDialog dialog = new SelectDialog(activity);
        dialog.showTitleWithMessage("拨打电话", (TextUtils.isEmpty(name) ? "" : name + "  ") + phone);
        dialog.setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("呼叫", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ACTION_CALL places the call directly rather than opening the dialer, which
                // requires the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * 圆角图片（圆角半径为短边的 1/16）
     */
    public static Bitmap convertCornerPicture(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The output always matches the source size and is ARGB_8888, so the cut-off corners can
        // be transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, width, height);
        // A 320×160 bitmap gets a radius of 160 / 16 = 10 px.
        float roundPx = Math.min(width, height) / 16f;
        canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
        // SRC_IN keeps each bitmap pixel only where the rounded rectangle has already been drawn,
        // so the corners outside it stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 圆形头像：取中间的正方形裁成圆
     */
    public static Bitmap convertHeadPicture(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // A 200×300 bitmap gives size 200, left 0 and top 50, so rows 50 to 249 form the square
        // that the circle cuts out.
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * 网络大图，原样显示
     */
    public static void showBigImageBitmap(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, EDJApp.options);
    }

    /**
     * 网络大图，圆角显示
     */
    public static void showBigWithCornerBitmap(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, getCornerOptions());
    }

    /**
     * 网络大图，圆角显示；点击后全屏显示原图，再点关闭
     */
    public static void showBigWithCornerBitmapAndZoomUp(final String url, ImageView imageView, final Activity activity) {
        showBigWithCornerBitmap(url, imageView);
        // This replaces any click listener the view already had; each click builds a new
        // fullscreen dialog and loads the URL again with the plain options.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                ImageView bigImage = new ImageView(activity);
                bigImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                bigImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(bigImage);
                dialog.setCanceledOnTouchOutside(true);
                showBigImageBitmap(url, bigImage);
                dialog.show();
            }
        });
    }

    /**
     * 圆形头像。没有头像地址（或加载失败）时显示按性别区分的默认头像（2 为女士），
     * 并在 headText 上显示 姓 + 先生/女士；有头像时 headText 为空
     */
    public static void showHeadImage(final ImageView imageView, final TextView headText, String avatarUrl,
                                     final String name, final int sex) {
        // An empty or null URL never reaches the loader; the default avatar and the name text are
        // shown straight away.
        if (TextUtils.isEmpty(avatarUrl)) {
            showDefaultHead(imageView, headText, name, sex);
            return;
        }
        if (headText != null) {
            // The name text is cleared while the real avatar loads; it only comes back if loading
            // fails.
            headText.setText("");
        }
        ImageLoader.getInstance().displayImage(avatarUrl, imageView, getHeadOptions(), new SimpleImageLoadingListener() {

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showDefaultHead(imageView, headText, name, sex);
            }
        });
    }

    private static void showDefaultHead(ImageView imageView, TextView headText, String name, int sex) {
        Bitmap head = BitmapFactory.decodeResource(imageView.getResources(),
                sex == 2 ? R.drawable.defaulthead_pink : R.drawable.defaulthead_blue);
        imageView.setImageBitmap(convertHeadPicture(head));
        if (headText != null) {
            // Only the first character of the name is kept, followed by 女士 for sex 2 and 先生
            // otherwise.
            headText.setText(TextUtils.isEmpty(name) ? "" : name.substring(0, 1) + (sex == 2 ? "女士" : "先生"));
        }
    }

    /**
     * 网络图片，原样显示；listener 可为 null
     */
    public static void showImageBitmap(String url, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, EDJApp.options, listener);
    }

    private static DisplayImageOptions getCornerOptions() {
        // Built on the first call from EDJApp.options, which must be set by then; the cached
        // result is reused for every later corner image.
        if (sCornerOptions == null) {
            sCornerOptions = new DisplayImageOptions.Builder()
                    .cloneFrom(EDJApp.options)
                    .displayer(new BitmapDisplayer() {

                        @Override
                        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                            // This displayer replaces the one in EDJApp.options, so every bitmap
                            // delivered with this option set is rounded right before it is set on
                            // the view.
                            imageAware.setImageBitmap(convertCornerPicture(bitmap));
                        }
                    })
                    .build();
        }
        return sCornerOptions;
    }

    /**
     * 头像：加载中与失败时不换图（调用方已放好默认头像），加载成功后裁成圆形
     */
    private static DisplayImageOptions getHeadOptions() {
        if (sHeadOptions == null) {
            sHeadOptions = new DisplayImageOptions.Builder()
                    .cloneFrom(EDJApp.options)
                    .showImageOnLoading(0)
                    .showImageOnFail(0)
                    .displayer(new BitmapDisplayer() {

                        @Override
                        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                            // A new square bitmap is created each time; the loaded bitmap itself
                            // is left unchanged.
                            imageAware.setImageBitmap(convertHeadPicture(bitmap));
                        }
                    })
                    .build();
        }
        return sHeadOptions;
    }
}
