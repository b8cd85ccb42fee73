/*
 * Drives the customer profile screens from CustomerInfoActivity and checks both what the server
 * stores and what the screens show. Every test starts with profile(), which logs in, sets the
 * shared token and waits until CustomerManager holds the customer. Only then can serverCustomer,
 * avatarCheck and serverHas query the server. Child screens are opened from their parent with
 * next(), and their results are passed back with returnResult. Asynchronous saves, uploads and
 * reloads are awaited with waitFor on Callable conditions rather than checked right away.
 */
package cn.melbezo.pinche.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melbezo.pinche.AppTestBase;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.model.AddressModel;
import cn.melbezo.pinche.model.EDJDataBaseHelper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The profile: name and sex, avatar, job and company, home and company addresses. */
public class ProfileTest extends AppTestBase {

    /**
     * One account serves every test here; it is used for the app login and for the server-side
     * review and push lookups.
     */
    private static final String PHONE = "13800000007";
    /**
     * Set only by profile(), so profile() has to run before any of the server helpers below.
     */
    private String token;

    /** Logged in with the customer loaded, on the profile screen as the "my" tab opens it. */
    private CustomerInfoActivity profile() throws Exception {
        token = appLogin(PHONE);
        // The customer loads asynchronously; waiting for it means the profile screen starts with
        // data, as it would when opened from the tab.
        CustomerManager.instance().initCustomerDriverAccount();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CustomerManager.instance().getCustomer() != null;
            }
        });
        return start(CustomerInfoActivity.class, null);
    }

    private String serverCustomer(String field) throws Exception {
        JsonObject c = data(token, "getCustomer").getAsJsonObject("customer");
        // Returns null when the stored customer lacks the field, which lets the rejected-name test
        // assert that no name was ever saved.
        return c.has(field) ? c.get(field).getAsString() : null;
    }

    private JsonObject avatarCheck() throws Exception {
        return data(token, "getCustomerCheck").getAsJsonObject("check");
    }

    /**
     * Each poll queries the server again; value must be non-null because equals is called on it,
     * and a missing field gives null and so false.
     */
    private Callable<Boolean> serverHas(final String field, final String value) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return value.equals(serverCustomer(field));
            }
        };
    }

    @Test
    public void renameSavesNameAndSex() throws Exception {
        CustomerInfoActivity info = profile();
        info.findViewById(R.id.btn_editname).performClick();
        CustomerEditNameActivity edit = next(info, CustomerEditNameActivity.class);
        ((EditText) edit.findViewById(R.id.edit_name)).setText("欧阳");
        edit.findViewById(R.id.radio_sex_woman).performClick();
        edit.findViewById(R.id.btn_submit).performClick();
        // The edit screen closes only after a successful save, so the server checks below run
        // after the save.
        waitFor(finishing(edit));
        assertEquals("欧阳", serverCustomer("name"));
        // Choosing the woman radio button is stored as sex "2", and the profile header then joins
        // the name with the matching form of address.
        assertEquals("2", serverCustomer("sex"));
        waitFor(shows(info, R.id.tx_yname, "欧阳女士"));
    }

    @Test
    public void nameMustBeOneToFourChineseAndCertifiedOwnerCannotRename() throws Exception {
        CustomerInfoActivity info = profile();
        info.findViewById(R.id.btn_editname).performClick();
        CustomerEditNameActivity edit = next(info, CustomerEditNameActivity.class);
        EditText name = (EditText) edit.findViewById(R.id.edit_name);
        // Each failed submit must raise exactly one new toast; counting proves the message is
        // fresh and not the previous one.
        int toasts = ShadowToast.shownToastCount();
        // Rejected inputs: empty, Latin letters, a digit mixed into Chinese, and five characters,
        // one more than the four allowed.
        for (String bad : new String[] {"", "Tom", "王2", "司马相如光"}) {
            name.setText(bad);
            edit.findViewById(R.id.btn_submit).performClick();
            assertEquals("请输入中文汉字", ShadowToast.getTextOfLatestToast());
            assertEquals(++toasts, ShadowToast.shownToastCount());
        }
        // After pending work runs, the edit screen must still be open and the server must still
        // hold no name.
        settle();
        assertFalse(edit.isFinishing());
        assertNull(serverCustomer("name"));

        // Certifies the account as a car owner: submit the vehicle, pass the review with result 2,
        // then have the app fetch the check and wait until it holds 2.
        call(token, "commitDriverCheck", "modelId", "101", "plateNumber", "京A12345");
        server.reviewDriverCheck(PHONE, 2, null);
        CustomerManager.instance().reqDriverCheck();
        waitFor(driverCheck(2));
        info.findViewById(R.id.btn_editname).performClick();
        assertTrue(dialogTexts().contains("您已认证车主，不能修改您的姓名"));
        // The refusal shows only a dialog; no edit-name screen is started.
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void avatarFromAlbumAndCameraIsUploadedAndGoesUnderReview() throws Exception {
        CustomerInfoActivity info = profile();
        info.findViewById(R.id.img_edit_head).performClick();
        CustomerHeadSelectActivity head = next(info, CustomerHeadSelectActivity.class);
        assertTrue(texts(head.findViewById(R.id.main_view)).contains("赶快上传照片吧，让大家更好的认识你"));

        // A 40×40 PNG in the cache directory plays the picked album image; the stream is closed
        // before the file is handed over so it is complete.
        File png = new File(head.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        head.findViewById(R.id.btn_select_photo).performClick();
        dialogButton(R.id.btn_select_album);
        IntentForResult album = shadowOf(head).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // The album result is the file Uri of that PNG, the form an ACTION_GET_CONTENT picker
        // returns.
        shadowOf(head).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor(shows(head, R.id.tv_upload_image_hint, "头像审核中，请耐心等待哦"));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // Status 1 marks the upload as waiting for review; firstUrl is kept so the later camera
        // upload can be detected as a new avatar URL.
        assertEquals(1, avatarCheck().get("status").getAsInt());
        final String firstUrl = avatarCheck().get("avatar").getAsString();

        // The camera writes its photo to the file it was given; with no crop app it is used as taken.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        head.findViewById(R.id.imageview_selected_photo).performClick();
        dialogButton(R.id.btn_select_takephoto);
        IntentForResult camera = shadowOf(head).getNextStartedActivityForResult();
        // The camera intent names the file to write through EXTRA_OUTPUT; the test writes a 60×60
        // PNG there itself.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream photo = new FileOutputStream(new File(output.getPath()));
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        photo.close();
        // The data intent is null because a camera that was given EXTRA_OUTPUT returns its photo
        // in that file.
        shadowOf(head).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The check's avatar URL changes only when the second upload has replaced the first.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !avatarCheck().get("avatar").getAsString().equals(firstUrl);
            }
        });

        // The back office passes it (push 3): the picture becomes the avatar, and the profile shows it (the
        // 60 px photo in place of the 96 px default head).
        server.reviewAvatarCheck(PHONE, 2, null);
        // Passing the review pushes type 3 to the customer and copies the checked picture into the
        // customer's avatar field.
        assertTrue(lastPush(PHONE).contains("\"type\":\"3\""));
        assertEquals(avatarCheck().get("avatar").getAsString(), serverCustomer("avatar"));
        // Reloading the customer makes the profile show the new avatar.
        CustomerManager.instance().reqGetCustomer();
        final ImageView shown = (ImageView) info.findViewById(R.id.img_head);
        // A width of 60 identifies the camera photo, telling it apart from both the 40-pixel album
        // picture and the default head.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 60;
            }
        });
    }

    /** The system's media scanner, which starting a camera with a file Uri asks; the file is its own media Uri. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers any call with a Bundle whose EXTRA_STREAM is the file Uri of the given path, so
         * each path maps to itself.
         */
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        /**
         * Returning true marks the provider as loaded, so it can be set up under
         * MediaStore.AUTHORITY.
         */
        public boolean onCreate() {
            return true;
        }

        /**
         * The remaining operations store nothing: queries give null and updates or deletes report
         * zero rows.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void careerAndCompanySavedAndShownOnProfile() throws Exception {
        CustomerInfoActivity info = profile();
        info.findViewById(R.id.ll_job_select).performClick();
        CustomerJobSelectActivity job = next(info, CustomerJobSelectActivity.class);
        job.findViewById(R.id.ll_select_career).performClick();
        SelectListActivity list = next(job, SelectListActivity.class);
        ListView careers = (ListView) list.findViewById(R.id.lv_select);
        // The first entry of the career list shows the full label, but after it is picked the job
        // screen and the server keep only the part in parentheses.
        assertEquals("IT/互联网(程序员)", careers.getAdapter().getItem(0));
        careers.getAdapter().getView(0, null, careers).performClick();
        // Delivers the list screen's result to the job screen's onActivityResult, as closing the
        // list would.
        returnResult(job, list);
        assertTrue(shows(job, R.id.tv_career, "程序员").call());

        ((EditText) job.findViewById(R.id.et_company)).setText("蓝天科技");
        job.findViewById(R.id.btn_save).performClick();
        waitFor(finishing(job));
        assertEquals("蓝天科技", serverCustomer("company"));
        assertEquals("程序员", serverCustomer("career"));
        returnResult(info, job);
        assertTrue(shows(info, R.id.tv_job, "程序员").call());
        // Saving a company name leaves the company address row empty; the two are separate fields.
        assertTrue(shows(info, R.id.tv_company_address, "").call());

        // Saved before the profile has loaded, the screen closes all the same.
        CustomerManager.instance().setCustomer(null);
        info.findViewById(R.id.ll_job_select).performClick();
        job = next(info, CustomerJobSelectActivity.class);
        ((EditText) job.findViewById(R.id.et_company)).setText("白云学校");
        job.findViewById(R.id.btn_save).performClick();
        waitFor(finishing(job));
        assertEquals("白云学校", serverCustomer("company"));
        returnResult(info, job);
    }

    @Test
    public void searchedAddressIsSavedAndComesFirstInHistoryNextTime() throws Exception {
        // Five addresses picked earlier fill the history.
        for (int i = 1; i <= 5; i++) {
            // Five saved addresses, each lastUseTime one minute older than the one before, so i =
            // 1 is the most recent.
            AddressModel earlier = new AddressModel();
            earlier.name = "旧地址" + i;
            earlier.addressDetail = "北京旧路" + i + "号";
            earlier.lastUseTime = System.currentTimeMillis() - i * 60000L;
            EDJDataBaseHelper.getInstance().saveAddress(earlier);
        }
        CustomerInfoActivity info = profile();
        info.findViewById(R.id.ll_home_address).performClick();
        final EditAddressActivity search = next(info, EditAddressActivity.class);
        final ListView lv = (ListView) search.findViewById(R.id.lv_addresses);
        // Before anything is typed, the list shows only the five history entries.
        assertEquals(5, lv.getAdapter().getCount());

        ((TextView) search.findViewById(R.id.can_clear_edit_text)).setText("望京");
        // Typing starts a search; the first page gives 10 results plus the load-more footer, so 11
        // rows.
        waitFor(listCount(lv, 10 + 1));
        // Position 10 is the footer row; clicking it loads a second page, making 20 results plus
        // the footer, 21 rows.
        lv.getAdapter().getView(10, null, lv).performClick(); // the load-more footer
        waitFor(listCount(lv, 20 + 1));
        // Position 12 is the 13th result, whose name "望京13" is asserted on the profile below.
        lv.performItemClick(null, 12, 12);
        returnResult(info, search);
        assertTrue(shows(info, R.id.tv_home_address, "望京13").call());
        // The manager's copy of the customer is updated asynchronously after the save, so it is
        // polled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "望京13".equals(CustomerManager.instance().getCustomer().homeAddress);
            }
        });
        assertEquals("望京13", serverCustomer("homeAddress"));

        // The company address search opens on the history, where the address just used now comes
        // before the five older ones.
        info.findViewById(R.id.ll_company_address).performClick();
        EditAddressActivity again = next(info, EditAddressActivity.class);
        ListView history = (ListView) again.findViewById(R.id.lv_addresses);
        TextView first = (TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.tv_address);
        assertEquals("望京13", first.getText().toString());
        history.performItemClick(null, 0, 0);
        returnResult(info, again);
        // The work address is saved asynchronously, so the server is polled for it.
        waitFor(serverHas("workAddress", "望京13"));
        assertTrue(shows(info, R.id.tv_company_address, "望京13").call());
    }

    /**
     * Exact match on the adapter count, which includes a footer row when one is shown.
     */
    private static Callable<Boolean> listCount(final ListView lv, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() == count;
            }
        };
    }
}
