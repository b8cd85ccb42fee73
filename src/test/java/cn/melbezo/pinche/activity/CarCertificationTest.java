/*
 * Drives the car-owner certification screens against the stub server. The main test picks a model
 * in CarTypeSelectActivity, a plate in CarNumberActivity, licence photos in MyPaperActivity and
 * car photos in CarPicActivity, then submits and checks what the server recorded. Other tests
 * cover submitting with parts missing, a review outcome arriving by push, a stopped server, and
 * the car-owner guide from ReadMeActivity through login, CustomerEditNameActivity and
 * certification to MainActivity. login and certFromHome put a logged-in user on the certification
 * screen. pickPhoto and touchLetter produce the album result and the letter-bar touches those
 * screens react to.
 */
package cn.melbezo.pinche.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.melbezo.pinche.AppTestBase;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.beans.Address;
import cn.melbezo.pinche.beans.CarModel;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.view.SelectDialog;
import cn.melbezo.pinche.view.SideBar;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** A car owner's certification: model, plate, licences, car photos, review; and the car-owner guide. */
public class CarCertificationTest extends AppTestBase {

    /**
     * Every test uses this phone; each test gets a fresh server, so nothing recorded for it
     * carries over.
     */
    private static final String PHONE = "13800000009";
    /**
     * Set by login or smsLogin and used for direct server calls that check what the app sent.
     */
    private String token;

    /** Waits for the one-button dialog saying this, and taps its button. */
    private static void closeDialog(final String says) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The match is made on the string form of the dialog's whole text list, so a
                // longer text containing the phrase also passes.
                return dialogTexts().toString().contains(says);
            }
        });
        dialogButton(R.id.btn_dialog_only);
    }

    /** Logged in with the account loaded, as the home screen loads it. */
    private void login() throws Exception {
        token = appLogin(PHONE);
        // Waiting for the loaded check at status 0 makes sure the account is in CustomerManager
        // before any screen reads it.
        CustomerManager.instance().initCustomerDriverAccount();
        waitFor(driverCheck(0));
    }

    /** The certification screen as the "my" tab's car-info entry opens it. */
    private static CarerCertificationActivity certFromHome() throws Exception {
        final MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.tab_my).performClick();
        // The car-info button belongs to the my tab's content, so the wait lasts until it exists
        // and is shown after the tab switch.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.btn_carinfo) != null && main.findViewById(R.id.btn_carinfo).isShown();
            }
        });
        main.findViewById(R.id.btn_carinfo).performClick();
        return next(main, CarerCertificationActivity.class);
    }

    /** Taps a photo slot, chooses the album and hands back a PNG as the picked image. */
    private static void pickPhoto(Activity a, int slot) throws Exception {
        // A real 40×30 PNG is written to the cache directory so the file URI handed back points at
        // a readable image.
        File png = new File(a.getCacheDir(), "picked" + slot + ".png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        a.findViewById(slot).performClick();
        // The slot tap opens a chooser dialog. Its album button starts an ACTION_GET_CONTENT
        // request, which is answered below with the file's URI.
        dialogButton(R.id.btn_select_album);
        IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /** Presses the letter bar at a letter (A..Z, # top to bottom). */
    private static void touchLetter(SideBar bar, char letter) {
        // The bar is split into 27 equal bands, A to Z then #, and y is the middle of the letter's
        // band. For D (index 3) on a 540-pixel bar, y = 540 × 3.5 / 27 = 70.
        float y = bar.getHeight() * ((letter - 'A') + 0.5f) / 27;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap at x 5 on the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
    }

    @Test
    public void certificationSubmittedWithModelPlateLicencesAndCarPhotosGoesUnderReview() throws Exception {
        login();
        CarerCertificationActivity cert = certFromHome();
        assertTrue(text(cert, R.id.tv_check).startsWith("尚未提交资料"));

        // Car model: brands by pinyin with the letter bar, then the brand's models.
        cert.findViewById(R.id.btn_cartype).performClick();
        final CarTypeSelectActivity types = next(cert, CarTypeSelectActivity.class);
        final ListView brands = (ListView) types.findViewById(R.id.country_lvcountry);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The brand list loads asynchronously; 15 is the adapter's count once the stub
                // server's brands are in.
                return brands.getAdapter() != null && brands.getAdapter().getCount() == 15;
            }
        });
        // Row 1 is built through the adapter to read its title, then clicked with position and id
        // 1.
        View bmw = brands.getAdapter().getView(1, null, brands);
        assertEquals("宝马", ((TextView) bmw.findViewById(R.id.title)).getText().toString());
        brands.performItemClick(bmw, 1, 1);
        final ListView models = (ListView) types.findViewById(R.id.model_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The model list turns visible and fills with the chosen brand's 3 models once
                // they load.
                return models.getVisibility() == View.VISIBLE && models.getAdapter().getCount() == 3;
            }
        });
        // With the models shown, the letter bar still moves the brand list (D: 大众 at 6).
        SideBar bar = (SideBar) types.findViewById(R.id.sidrbar);
        touchLetter(bar, 'D');
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return brands.getFirstVisiblePosition() == 6;
            }
        });
        assertEquals("D", text(types, R.id.dialog));
        // Clicking position 0 without a view picks the first model, and the type screen finishes
        // with it as its result.
        models.performItemClick(null, 0, 0);
        returnResult(cert, types);
        assertEquals("3系", text(cert, R.id.tv_car_type));

        cert.findViewById(R.id.btn_carnum).performClick();
        CarNumberActivity plate = next(cert, CarNumberActivity.class);
        ((EditText) plate.findViewById(R.id.edit_car_number)).setText("a12345");
        // The typed "a12345" comes back as "京A12345", and the label shows it with a space on each
        // side.
        plate.getBtnRight().performClick();
        returnResult(cert, plate);
        assertEquals(" 京A12345 ", text(cert, R.id.tv_car_num));

        // Licences: both photos uploaded (types 2, 3), their addresses handed back.
        cert.findViewById(R.id.btn_driver_certificate).performClick();
        final MyPaperActivity paper = next(cert, MyPaperActivity.class);
        pickPhoto(paper, R.id.ll_driverpaper);
        pickPhoto(paper, R.id.ll_runningpaper);
        // The dialog must be closed before the result is handed back, because the paper screen's
        // result is read from the activity after the close.
        paper.findViewById(R.id.btn_submit).performClick();
        closeDialog("上传成功");
        returnResult(cert, paper);
        assertEquals("已提交", text(cert, R.id.tv_check_info));
        JsonObject driver = data(token, "getDriver").getAsJsonObject("driver");
        assertTrue(driver.get("dlicensePicture").getAsString().startsWith("http://"));
        // The two licences get different addresses, which shows each slot uploaded its own file.
        assertFalse(driver.get("dlicensePicture").equals(driver.get("vlicensePicture")));
        // Opened again, the papers uploaded are submitted as they are.
        cert.findViewById(R.id.btn_driver_certificate).performClick();
        MyPaperActivity papers = next(cert, MyPaperActivity.class);
        // No photo is picked this time: submit goes ahead with the addresses saved before, and the
        // result intent carries them back.
        papers.findViewById(R.id.btn_submit).performClick();
        // Requiring a SelectDialog that is showing keeps the earlier, dismissed dialog with the
        // same text from meeting the condition.
        waitFor(dialogSays(SelectDialog.class, "上传成功"));
        dialogButton(R.id.btn_dialog_only);
        assertEquals(driver.get("vlicensePicture").getAsString(), shadowOf(papers).getResultIntent().getStringExtra("pic2"));
        returnResult(cert, papers);

        // Car photos: front and 45°, uploaded (types 4, 5) and committed for their own check.
        cert.findViewById(R.id.btn_driver_pic).performClick();
        CarPicActivity pics = next(cert, CarPicActivity.class);
        // Hidden before any photo is picked; it is tapped below once both car photos are in.
        assertEquals(View.GONE, pics.findViewById(R.id.btn_submit).getVisibility());
        pickPhoto(pics, R.id.btn_carpic_front);
        pickPhoto(pics, R.id.btn_carpic_side);
        pics.findViewById(R.id.btn_submit).performClick();
        closeDialog("等待审核中");
        assertTrue(pics.isFinishing());
        // The car photos have a check of their own, read through getDriverCarCheck, and it is at
        // status 1 right after submission.
        JsonObject carCheck = data(token, "getDriverCarCheck").getAsJsonObject("check");
        assertEquals(1, carCheck.get("status").getAsInt());
        assertTrue(carCheck.has("frontPicture") && carCheck.has("sidePicture"));

        cert.findViewById(R.id.btn_submit).performClick();
        closeDialog("提交成功");
        assertTrue(cert.isFinishing());
        JsonObject check = data(token, "getDriverCheck").getAsJsonObject("check");
        assertEquals(1, check.get("status").getAsInt());
        // 201 is the id of the model picked on the type screen, and the plate is stored without
        // the label's spaces.
        assertEquals("201", check.get("modelId").getAsString());
        assertEquals("京A12345", check.get("plateNumber").getAsString());
        assertEquals(driver.get("vlicensePicture"), check.get("vlicensePicture"));

        // Opened again: under review, with the car photos' check under review too.
        waitFor(driverCheck(1));
        // The reopened screen reads both checks from CustomerManager, so both must have reloaded
        // to status 1 before it opens.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CustomerManager.instance().getDriverCarCheck() != null
                        && CustomerManager.instance().getDriverCarCheck().status == 1;
            }
        });
        CarerCertificationActivity again = certFromHome();
        assertEquals("资料审核中\n我们会在48小时内为您处理，请耐心等待", text(again, R.id.tv_check));
        assertEquals("3系", text(again, R.id.tv_car_type));
        assertEquals("审核中", text(again, R.id.tv_drivercar_check_info));
    }

    @Test
    public void missingPartsBlockSubmit() throws Exception {
        login();
        CarerCertificationActivity cert = certFromHome();
        // Submitting with nothing filled in shows the incomplete-data dialog. settle gives any
        // request time to reach the server before the status is read there.
        cert.findViewById(R.id.btn_submit).performClick();
        assertTrue(dialogTexts().toString().contains("请完整填写相关审核资料"));
        settle();
        assertEquals(0, data(token, "getDriverCheck").getAsJsonObject("check").get("status").getAsInt());

        cert.findViewById(R.id.btn_driver_certificate).performClick();
        MyPaperActivity paper = next(cert, MyPaperActivity.class);
        paper.findViewById(R.id.btn_submit).performClick();
        // Missing photos are reported by toast, the driving licence first and then the vehicle
        // licence.
        assertEquals("请选择驾驶证照片", ShadowToast.getTextOfLatestToast());
        pickPhoto(paper, R.id.ll_driverpaper);
        paper.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择行驶证照片", ShadowToast.getTextOfLatestToast());

        cert.findViewById(R.id.btn_driver_pic).performClick();
        CarPicActivity pics = next(cert, CarPicActivity.class);
        pickPhoto(pics, R.id.btn_carpic_front);
        pics.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择车辆45°照片", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(0, data(token, "getDriverCheck").getAsJsonObject("check").get("status").getAsInt());
        assertEquals(0, data(token, "getDriverCarCheck").getAsJsonObject("check").get("status").getAsInt());
        // Nothing was uploaded, so the server's driver has no dlicensePicture, and Gson's get
        // returns null for an absent member.
        assertNull(data(token, "getDriver").getAsJsonObject("driver").get("dlicensePicture"));
    }

    @Test
    public void reviewOutcomeShowsAndAPassedCheckLocksTheFields() throws Exception {
        // A car saved with no check yet shows its own model and plate.
        login();
        // The car is saved on the server with no check. reqGetCarInfo loads it, and the wait ends
        // once model 901 is named 卡罗拉.
        call(token, "saveDriverCar", "modelId", "901", "plateNumber", "沪B54321");
        CustomerManager.instance().reqGetCarInfo();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CustomerManager.instance().getDriverCar() != null
                        && "卡罗拉".equals(CustomerManager.instance().getDriverCar().modelName);
            }
        });
        CarerCertificationActivity cert = start(CarerCertificationActivity.class, null);
        assertEquals("卡罗拉", text(cert, R.id.tv_car_type));
        assertEquals(" 沪B54321 ", text(cert, R.id.tv_car_num));

        // The review's push (16) makes the open screen reload the check, its spinner gone once loaded.
        call(token, "commitDriverCheck", "modelId", "901", "plateNumber", "沪B54321");
        // Status 3 comes with a reason. lastPush takes the push the review produced and feeds it
        // through the push receiver.
        server.reviewDriverCheck(PHONE, 3, "照片模糊");
        pushPayload(lastPush(PHONE));
        waitFor(driverCheck(3));
        // The reload shows a progress dialog, so the latest dialog being hidden means the reload
        // is over.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        cert = start(CarerCertificationActivity.class, null);
        assertEquals("审核失败\n照片模糊", text(cert, R.id.tv_check));
        // After a failed review the model row stays enabled for correction.
        assertTrue(cert.findViewById(R.id.btn_cartype).isEnabled());

        server.reviewDriverCheck(PHONE, 2, "");
        CustomerManager.instance().reqDriverCheck();
        waitFor(driverCheck(2));
        cert = start(CarerCertificationActivity.class, null);
        assertEquals("审核已通过\n欢迎加入KK拼车，快去接单吧", text(cert, R.id.tv_check));
        // At status 2 submit is hidden and the model, plate and name rows are disabled, and the
        // paper screen is locked the same way.
        assertEquals(View.GONE, cert.findViewById(R.id.btn_submit).getVisibility());
        assertFalse(cert.findViewById(R.id.btn_cartype).isEnabled());
        assertFalse(cert.findViewById(R.id.btn_carnum).isEnabled());
        assertFalse(cert.findViewById(R.id.btn_name).isEnabled());
        MyPaperActivity paper = start(MyPaperActivity.class, null);
        assertEquals("证件已认证，可以接单了", text(paper, R.id.tv_check_info));
        assertFalse(paper.findViewById(R.id.ll_driverpaper).isEnabled());
        assertFalse(paper.findViewById(R.id.ll_runningpaper).isEnabled());
        assertEquals(View.GONE, paper.findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void carModelsAndTheGuideBearAServerOutOfReach() throws Exception {
        // Stopping the server before any screen opens makes every request fail to connect.
        server.stop();
        CarTypeSelectActivity types = start(CarTypeSelectActivity.class, null);
        // The model screen must dismiss its loading dialog even though its request failed; the
        // letter bar still responds afterwards.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        touchLetter((SideBar) types.findViewById(R.id.sidrbar), 'D');
        assertEquals("D", text(types, R.id.dialog));

        // The guide's routes can't be read: the form goes on as with none, its next step checks the name.
        CustomerManager.instance().mGuideType = 2;
        CustomerEditNameActivity name = start(CustomerEditNameActivity.class, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return name.findViewById(R.id.layout_gowork_time_show).getVisibility() == View.GONE;
            }
        });
        // The failed route lookup shows the connection-failure toast, and the time rows stay
        // hidden as with no routes.
        assertEquals("网络连接失败，请检查网络是否连接正确", ShadowToast.getTextOfLatestToast());
        name.findViewById(R.id.btn_nextstep).performClick();
        // With the name left empty, next step stops at the name check.
        assertEquals("请输入中文汉字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void carOwnerGuideFromReadMeEndsOnTheHomeScreen() throws Exception {
        // The guideDriver action starts the car-owner guide; its start button leads to login.
        ReadMeActivity readMe = start(ReadMeActivity.class, new Intent().setAction("guideDriver"));
        readMe.findViewById(R.id.btn_startnow).performClick();
        LoginActivity login = next(readMe, LoginActivity.class);
        assertEquals(2, CustomerManager.instance().mGuideType);
        token = smsLogin(login, PHONE);

        // Name, sex, home and company, the two times: the car owner's route is created.
        final CustomerEditNameActivity name = next(login, CustomerEditNameActivity.class);
        assertEquals("基本信息", name.getTextTitle().getText().toString());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return name.findViewById(R.id.layout_gowork_time_show).getVisibility() == View.GONE;
            }
        });
        ((EditText) name.findViewById(R.id.edit_name)).setText("张");
        name.findViewById(R.id.radio_sex_man).performClick();
        // The two addresses and times are answered through the screen's own requests, so the route
        // built from them can be checked on the server.
        pickAddress(name, R.id.layout_home_address, new Address("望京", 39.99, 116.47));
        pickAddress(name, R.id.layout_company_address, new Address("国贸", 39.91, 116.46));
        pickTime(name, R.id.layout_gowrok_time, 8, 30);
        pickTime(name, R.id.layout_offwork_time, 18, 0);
        name.findViewById(R.id.btn_nextstep).performClick();
        waitFor(finishing(name));
        assertEquals("张", data(token, "getCustomer").getAsJsonObject("customer").get("name").getAsString());
        JsonObject route = data(token, "queryDriverRoute").getAsJsonArray("routeList").get(0).getAsJsonObject();
        assertEquals("望京", route.get("homeAddress").getAsString());
        // The 8:30 picked in the dialog is stored with seconds as 08:30:00.
        assertEquals("08:30:00", route.get("getonTime").getAsString());
        assertEquals("18:00:00", route.get("getoffTime").getAsString());

        // The car details: model and plate committed, then on to the car photos.
        CarerCertificationActivity cert = next(name, CarerCertificationActivity.class);
        CarModel model = new CarModel();
        model.id = "701";
        model.name = "朗逸";
        cert.findViewById(R.id.btn_cartype).performClick();
        // Model and plate go straight back as results under carmodel and carnumber; their own
        // screens were covered by the first test.
        shadowOf(cert).receiveResult(shadowOf(cert).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("carmodel", model));
        cert.findViewById(R.id.btn_carnum).performClick();
        shadowOf(cert).receiveResult(shadowOf(cert).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("carnumber", "京A12345"));
        cert.findViewById(R.id.btn_submit).performClick();
        waitFor(finishing(cert));
        assertEquals("京A12345", data(token, "getDriverCheck").getAsJsonObject("check").get("plateNumber").getAsString());

        // The car photos: uploaded, and the guide ends at home.
        final CarPicActivity pics = next(cert, CarPicActivity.class);
        pickPhoto(pics, R.id.btn_carpic_front);
        pickPhoto(pics, R.id.btn_carpic_side);
        pics.findViewById(R.id.btn_submit).performClick();
        // In the guide the car photos end up on getDriverCar's car, and the screen finishes
        // without the waiting-for-review dialog of the first test.
        waitFor(finishing(pics));
        JsonObject car = data(token, "getDriverCar").getAsJsonObject("car");
        assertTrue(car.has("frontPicture") && car.has("sidePicture"));
        // The finished guide sets mGuideType back to 0 and opens MainActivity.
        assertEquals(0, CustomerManager.instance().mGuideType);
        next(pics, MainActivity.class);
    }

    @Test
    public void guideKeepsAnExistingRouteAndTakesTheRouteLimitAsDone() throws Exception {
        login();
        // Name/value pairs for call. The times are sent without seconds, and the server returns
        // them with seconds.
        String[] route = {"getonTime", "07:00", "getoffTime", "17:00", "homeAddress", "回龙观", "homeLatitude", "40.07",
                "homeLongitude", "116.33", "workAddress", "中关村", "workLatitude", "39.98", "workLongitude", "116.31"};
        call(token, "createDriverRoute", route);
        CustomerManager.instance().mGuideType = 2;
        CustomerEditNameActivity name = start(CustomerEditNameActivity.class, null);
        // The guide screen fills in from the existing route, so seeing its home address means the
        // routes were read.
        waitFor(shows(name, R.id.tx_address_home, "回龙观"));
        ((EditText) name.findViewById(R.id.edit_name)).setText("李");
        // Only the morning time changes. The next step updates the existing route instead of
        // adding one, which the count of 3 at the end confirms.
        pickTime(name, R.id.layout_gowrok_time, 7, 45);
        name.findViewById(R.id.btn_nextstep).performClick();
        waitFor(finishing(name));
        next(name, CarerCertificationActivity.class);
        JsonObject kept = data(token, "queryDriverRoute").getAsJsonArray("routeList").get(0).getAsJsonObject();
        assertEquals("07:45:00", kept.get("getonTime").getAsString());
        assertEquals("回龙观", kept.get("homeAddress").getAsString());
        assertEquals("40.07", kept.get("homeLatitude").getAsString());

        // Home and company saved already: the route is created outright; at the limit (88) the guide goes on.
        call(token, "createDriverRoute", route);
        call(token, "createDriverRoute", route);
        call(token, "saveCustomer", "homeAddress", "回龙观", "homeLatitude", "40.07", "homeLongitude", "116.33",
                "workAddress", "中关村", "workLatitude", "39.98", "workLongitude", "116.31");
        CustomerManager.instance().reqGetCustomer();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "回龙观".equals(CustomerManager.instance().getCustomer().homeAddress);
            }
        });
        CustomerEditNameActivity full = start(CustomerEditNameActivity.class, null);
        // The hour label reads 08 here, not the 07 of the routes saved on the server.
        assertEquals("08", text(full, R.id.tv_go_work_hour));
        full.findViewById(R.id.btn_nextstep).performClick();
        waitFor(finishing(full));
        next(full, CarerCertificationActivity.class);
        // Still three routes: the guide's create at the limit added none, and the screen moved on
        // to certification anyway.
        assertEquals(3, data(token, "queryDriverRoute").getAsJsonArray("routeList").size());
    }
}
