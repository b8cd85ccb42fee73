/*
 * Lets a driver view and upload a front photo and a 45-degree photo of the car, and shows the
 * review status of the last check. On create it uses the DriverCarCheck held by CustomerManager or
 * requests one, then fills each ImageView with the server picture or a rounded sample image.
 * Submitting uploads both picked bitmaps through the PhotoBase upload with type codes 4 and 5. Two
 * flags record which uploads succeeded, and only when both are set does the screen either return
 * to MainActivity in the driver guide flow or commit both picture URLs for review.
 */
package cn.melbezo.pinche.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melbezo.pinche.AppInfo;
import cn.melbezo.pinche.CustomerAppProxy;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.PhotoBase;
import cn.melbezo.pinche.beans.DriverCar;
import cn.melbezo.pinche.beans.DriverCarCheck;
import cn.melbezo.pinche.beans.DriverCarCheckStatus;
import cn.melbezo.pinche.common.account.AccountManagerListener;
import cn.melbezo.pinche.common.account.IAccount;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiObjectRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.SizeUtils;
import cn.melbezo.pinche.utils.Util;
import cn.melbezo.pinche.view.SelectDialog;

import com.alipay.android.app.util.Utils;

/**
 * 上传车照
 *
 */
public class CarPicActivity extends PhotoBase implements View.OnClickListener,
        AccountManagerListener {
    ImageView mCarFrontImage;
    ImageView mCarSideImage;
    /**
     * Picture addresses, taken from the last check or from a finished upload, and sent together by
     * reqCommitDriverCarCheck.
     */
    String urlFront;
    String urlSide;
    TextView tv_check_info;
    View ico_check_info;
    LinearLayout check_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with removeListener in onDestroy.
        CustomerManager.instance().addListener(this);
        getTextTitle().setText("车辆照片");
        setView(R.layout.activity_carpic);
        showImage_Text();
    }

    /**
     * When CustomerManager already holds a check, no request is made. Otherwise the views are
     * filled from the response; on a request error nothing is shown, so the views stay as the
     * layout defines them.
     */
    private void showImage_Text() {
        DriverCarCheck check = CustomerManager.instance().getDriverCarCheck();
        if (check != null) {
            showDriverCarCheck(check);
            showCheckText(check);
        } else {
            CustomerManager.instance().reqDriverCarCheck(
                    new ApiRequest.ApiRequestListener<DriverCarCheck>() {

                        @Override
                        public void onRequestSuccess(DriverCarCheck response) {
                            showDriverCarCheck(response);
                            showCheckText(response);
                        }

                        @Override
                        public void onRequestError(EDJError error) {

                        }
                    });

        }
    }

    /**
     * For each side, a non-empty server picture is loaded with rounded corners, and its URL is
     * remembered. Its tag_bitmapstatus tag is set to false, which onViewSetImage reads when it
     * decides whether to show the submit button. A null check or an empty URL falls back to the
     * bundled sample image.
     */
    private void showDriverCarCheck(DriverCarCheck check) {
        if (check != null && !TextUtils.isEmpty(check.frontPicture)) {
            Util.showBigWithCornerBitmap(check.frontPicture, mCarFrontImage);
            urlFront = check.frontPicture;
            mCarFrontImage.setTag(R.id.tag_bitmapstatus, false);
        } else {
            Bitmap carSample1 = ((BitmapDrawable) getResources().getDrawable(
                    R.drawable.sample_car1)).getBitmap();
            mCarFrontImage
                    .setImageBitmap(Util.convertCornerPicture(carSample1));
        }
        if (check != null && !TextUtils.isEmpty(check.sidePicture)) {
            Util.showBigWithCornerBitmap(check.sidePicture, mCarSideImage);
            urlSide = check.sidePicture;
            mCarSideImage.setTag(R.id.tag_bitmapstatus, false);
        } else {
            Bitmap carSample2 = ((BitmapDrawable) getResources().getDrawable(
                    R.drawable.sample_car2)).getBitmap();
            mCarSideImage.setImageBitmap(Util.convertCornerPicture(carSample2));
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mCarFrontImage = (ImageView) findViewById(R.id.img_car_front);
        mCarSideImage = (ImageView) findViewById(R.id.img_car_side);
        findViewById(R.id.btn_carpic_front).setOnClickListener(this);
        findViewById(R.id.btn_carpic_side).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        tv_check_info = (TextView) findViewById(R.id.tv_check_info);
        ico_check_info = findViewById(R.id.ico_check_info);
        check_info = (LinearLayout) findViewById(R.id.check_info);
    }

    /**
     * Status 2 gets the green success style, and any other status gets the orange hint style.
     * Status 3 with a non-empty opinion also appends the reason: the status text, then ",原因:",
     * then the opinion. With no check at all, an orange prompt asks for clear car photos.
     */
    private void showCheckText(DriverCarCheck driverCheck) {
        if (driverCheck != null) {
            tv_check_info.setText(DriverCarCheckStatus.infoOf(
                    driverCheck.status).getStatus());
            if (driverCheck.status == 2) {
                ico_check_info.setBackgroundResource(R.drawable.success_icon);
                tv_check_info.setTextColor(getResources().getColor(
                        R.color.green_normal));
                check_info.setBackgroundColor(getResources().getColor(
                        R.color.e3f3e9));
            } else {
                ico_check_info
                        .setBackgroundResource(R.drawable.hintorange_icon);
                tv_check_info.setTextColor(getResources().getColor(
                        R.color.orange_normal));
                check_info.setBackgroundColor(getResources().getColor(
                        R.color.fff3cb));
            }

            if (driverCheck.status == 3
                    && !TextUtils.isEmpty(driverCheck.opinion)) {
                tv_check_info.setText(DriverCarCheckStatus
                        .infoOf(driverCheck.status).getStatus()
                        + ",原因:" + driverCheck.opinion);
            }
        } else {
            ico_check_info.setBackgroundResource(R.drawable.hintorange_icon);
            tv_check_info.setTextColor(getResources().getColor(
                    R.color.orange_normal));
            tv_check_info.setText("上传清晰的车辆照片，能大幅提高接单率哦");
            check_info.setBackgroundColor(getResources().getColor(
                    R.color.fff3cb));
        }
    }

    /**
     * Each flag is set in onUploadSuccess for its side and cleared before each upload and again
     * after both succeed. A commit therefore follows only a submit whose two uploads both reported
     * success, in either order.
     */
    private boolean mUploadFrontStatus = false;
    private boolean mUploadSideStatus = false;

    @Override
    protected void onResume() {
        super.onResume();
        // The sizes are recomputed on every resume, so they follow the current display metrics.
        shipeiImage();
    }

    /**
     * Sizes the photo views and pick buttons from the screen width. With widthPixels 1080 and
     * dp2px(45) returning 135, each image is (1080 - 135) / 2 = 472 px high after integer
     * division. Each button is (1080 - 30) / 2 = 525 px wide, where the 30 is raw pixels, and it
     * also has weight 1. Both images get the same params object, and so do both buttons.
     */
    private void shipeiImage() {

        DisplayMetrics dm;
        dm = Utils.getDisplayMetrics(this);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) findViewById(R.id.img_car_front)
                .getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = (dm.widthPixels - SizeUtils.dp2px(this, 45)) / 2;
        findViewById(R.id.img_car_front).setLayoutParams(lp);
        findViewById(R.id.img_car_side).setLayoutParams(lp);

        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) findViewById(R.id.btn_carpic_front)
                .getLayoutParams();
        lp1.width = (dm.widthPixels - 30) / 2;
        lp1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp1.weight=1;
        findViewById(R.id.btn_carpic_front).setLayoutParams(lp1);
        findViewById(R.id.btn_carpic_side).setLayoutParams(lp1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The picked bitmaps are read from each ImageView's plain tag. If the front or side
            // picture is missing, a toast is shown and no upload starts.
            case R.id.btn_submit:

                Bitmap b1 = (Bitmap) mCarFrontImage.getTag();
                Bitmap b2 = (Bitmap) mCarSideImage.getTag();

                if (b1 == null) {
                    AppInfo.showToast(getActivity(), "请选择车辆正面照片");
                    return;
                }
                if (b2 == null) {
                    AppInfo.showToast(getActivity(), "请选择车辆45°照片");
                    return;
                }
                if (b1 != null) {


                    // Each flag is cleared just before its upload, so a success left over from an
                    // earlier submit cannot complete the pair.
                    mUploadFrontStatus = false;
                    reqUploadPhoto(b1, 4);

                }
                if (b2 != null) {


                    mUploadSideStatus = false;
                    reqUploadPhoto(b2, 5);
                }
                break;

            // gotoSelectPhoto from PhotoBase is given the view that the picked photo belongs to.
            case R.id.btn_carpic_front:
                gotoSelectPhoto((ImageView) findViewById(R.id.img_car_front));
                break;

            case R.id.btn_carpic_side:
                gotoSelectPhoto((ImageView) findViewById(R.id.img_car_side));
                break;
        }
    }

    @Override
    protected void onUploadSuccess(int type) {
        // This variant receives only the type code. It refreshes car info on every single success,
        // not only after both. Once both flags are set, it requests a fresh check and, in the
        // driver guide flow, goes to MainActivity and clears mGuideType. It never commits the
        // URLs.
        super.onUploadSuccess(type);

        CustomerManager.instance().reqGetCarInfo();
        // 4: 车辆正面照片, 5: 车辆45°照片
        switch (type) {
            case 4:
                mUploadFrontStatus = true;
                break;
            case 5:
                mUploadSideStatus = true;
                break;
        }
        if (mUploadFrontStatus && mUploadSideStatus) {
            CustomerManager.instance().reqDriverCarCheck();
            mUploadFrontStatus = false;
            mUploadSideStatus = false;

            // 判断是否是引导图片
            if (CustomerManager.instance().mGuideType == CustomerManager.typeDriver) {
                jumpPage(MainActivity.class);
                finish();
                CustomerManager.instance().mGuideType = CustomerManager.typeNone;
            }
        }
    }

    // 这里被重载啦

    @Override
    protected void onUploadSuccess(int type, String url) {
        // This variant also receives the uploaded address and stores it as urlFront or urlSide by
        // type code. Once both flags are set, the guide flow jumps to MainActivity and clears
        // mGuideType after finish; otherwise both URLs are committed for review. For example, a
        // type 5 success arriving after type 4 completes the pair and triggers the commit.
        super.onUploadSuccess(type, url);
        CustomerManager.instance().reqGetCarInfo();
        switch (type) {
            case 4:
                mUploadFrontStatus = true;
                urlFront = url;
                break;
            case 5:
                mUploadSideStatus = true;
                urlSide = url;
                break;
        }
        if (mUploadFrontStatus && mUploadSideStatus) {
            mUploadFrontStatus = false;
            mUploadSideStatus = false;

            // 判断是否是引导图片
            if (CustomerManager.instance().mGuideType == CustomerManager.typeDriver) {
                jumpPage(MainActivity.class);
                finish();
                CustomerManager.instance().mGuideType = CustomerManager.typeNone;
            } else {
                reqCommitDriverCarCheck(urlFront, urlSide);
            }

        }
    }

    /**
     * Hides the waiting indicator and asks the user to upload again. The upload flags are left as
     * they are, and the next submit clears them before its uploads.
     */
    @Override
    protected void onUploadFailed() {
        hideWaiting();
        Toast.makeText(this, "图片上传失败，请重新上传", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onGetBitmap(Bitmap bitmap) {
        super.onGetBitmap(bitmap);
    }

    /**
     * This is the only place that shows the submit button. It becomes visible once either view
     * holds a bitmap tag whose tag_bitmapstatus is true; server images are marked false in
     * showDriverCarCheck.
     */
    @Override
    protected void onViewSetImage(ImageView v) {
        super.onViewSetImage(v);
        Bitmap b1 = (Bitmap) mCarFrontImage.getTag();
        Boolean s1 = (Boolean) mCarFrontImage.getTag(R.id.tag_bitmapstatus);
        Bitmap b2 = (Bitmap) mCarSideImage.getTag();
        Boolean s2 = (Boolean) mCarSideImage.getTag(R.id.tag_bitmapstatus);
        if ((b1 != null && s1) || (b2 != null && s2)) {
            findViewById(R.id.btn_submit).setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("unused")
    private void reqGetCarInfo() {
        // Fetches the DriverCar directly, stores a non-null response in CustomerManager and shows
        // its pictures. On error, both views get the rounded sample images.
        ApiObjectRequest<DriverCar> request = RequestFactory
                .creatGetDriverCarRequest();
        request.setListener(new ApiRequest.ApiRequestListener<DriverCar>() {

            @Override
            public void onRequestSuccess(final DriverCar response) {
                if (response != null) {
                    CustomerManager.instance().saveDriverCar(response);
                    showDriverCar(response);
                }

            }

            @Override
            public void onRequestError(EDJError error) {

                Bitmap carSample1 = ((BitmapDrawable) getResources()
                        .getDrawable(R.drawable.sample_car1)).getBitmap();
                mCarFrontImage.setImageBitmap(Util
                        .convertCornerPicture(carSample1));

                Bitmap carSample2 = ((BitmapDrawable) getResources()
                        .getDrawable(R.drawable.sample_car2)).getBitmap();
                mCarSideImage.setImageBitmap(Util
                        .convertCornerPicture(carSample2));

            }
        });

        CustomerAppProxy.getProxy().getNetworkManager()
                .enqueueRequest(request);
    }

    /**
     * Uses the same picture-or-sample choice as showDriverCarCheck, but it does not remember URLs
     * or set tag_bitmapstatus.
     */
    private void showDriverCar(DriverCar driverCar) {
        if (!TextUtils.isEmpty(driverCar.frontPicture)) {
            Util.showBigWithCornerBitmap(driverCar.frontPicture, mCarFrontImage);

        } else {
            Bitmap carSample1 = ((BitmapDrawable) getResources().getDrawable(
                    R.drawable.sample_car1)).getBitmap();
            mCarFrontImage
                    .setImageBitmap(Util.convertCornerPicture(carSample1));
        }
        if (!TextUtils.isEmpty(driverCar.sidePicture)) {
            Util.showBigWithCornerBitmap(driverCar.sidePicture, mCarSideImage);
        } else {
            Bitmap carSample2 = ((BitmapDrawable) getResources().getDrawable(
                    R.drawable.sample_car2)).getBitmap();
            mCarSideImage.setImageBitmap(Util.convertCornerPicture(carSample2));
        }
    }

    /**
     * Account callbacks required by AccountManagerListener; this screen takes no action on any of
     * them.
     */
    @Override
    public void onAccountDidLogin(IAccount account) {

    }

    @Override
    public void onAccountDidLogout() {

    }

    @Override
    public void onAccountProfileUpdate(IAccount account) {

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CustomerManager.instance().removeListener(this);
    }

    /**
     * Sends both picture URLs for review. On success, a non-cancelable dialog is shown whose
     * button finishes the activity, and CustomerManager is asked to refresh the check. On error,
     * the waiting indicator is hidden and the error is shown.
     */
    private void reqCommitDriverCarCheck(String frontPicture,
                                         String sidePicture) {

        ApiJsonRequest apiRequest = RequestFactory.creatCommitDriverCarCheck(
                frontPicture, sidePicture);
        apiRequest.setListener(new ApiRequest.ApiRequestListener() {

            @Override
            public void onRequestSuccess(Object response) {
                dialogSuccess();
                CustomerManager.instance().reqDriverCarCheck();
            }

            @Override
            public void onRequestError(EDJError error) {
                hideWaiting();
                showEDJErro(error);
            }
        });
        AppProxyFactory.getProxy().getNetworkManager()
                .enqueueRequest(apiRequest);
    }

    private void dialogSuccess() {

        SelectDialog selectDialog = new SelectDialog(getActivity());
        selectDialog.setCancelable(false);
        selectDialog.showTwoMessageWithOneButton("上传成功", "等待审核中",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. In the driver guide flow it then clears mGuideType
        // and opens MainActivity, so leaving the guide lands on the main screen.
        super.onBackPressed();
        // 判断是否是引导图片
        if (CustomerManager.instance().mGuideType == CustomerManager.typeDriver) {
            CustomerManager.instance().mGuideType = CustomerManager.typeNone;
            jumpPage(MainActivity.class);
            finish();
        }
    }
}
