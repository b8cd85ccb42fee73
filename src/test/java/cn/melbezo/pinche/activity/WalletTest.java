/*
 * Checks the wallet screens against the stub server. Tests build up accounts, certifications,
 * routes, orders, withdrawals and coupons through server calls, then open the wallet, its record
 * lists, the withdraw form and the coupon screen and compare what they show with the server's own
 * answers. The wallet() helper waits for the balance before returning, and every click on the
 * wallet relies on that. The coupon tests also cover select mode, whose choice is kept in
 * CustomerManager. The last test binds MyWalletAdapter directly to check that a reused row drops
 * the earlier record's fields.
 */
package cn.melbezo.pinche.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.melbezo.pinche.AppTestBase;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.beans.AccountTrade;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.view.SelectDialog;
import cn.melbezo.pinche.view.adapter.MyWalletAdapter;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The wallet: totals and the records behind them, withdrawing, and binding and choosing coupons. */
public class WalletTest extends AppTestBase {

    /**
     * A 19-digit card number, inside the 16 to 22 digits the form accepts.
     */
    private static final String BANK_CARD = "6222020200112233445";

    /**
     * True only for a SelectDialog that is both the latest dialog and showing; before any dialog
     * exists the instanceof test is false and the second call is skipped.
     */
    private static Callable<Boolean> dialogShown() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof SelectDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        };
    }

    /** The wallet of this phone, once its totals are shown; then the withdraw button's way to the form. */
    private MyWalletActivity wallet() throws Exception {
        final MyWalletActivity wallet = start(MyWalletActivity.class, null);
        // A non-empty balance text means the account answer has been applied, so the wallet is
        // ready for clicks.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) wallet.findViewById(R.id.tv_account_balance)).length() > 0;
            }
        });
        return wallet;
    }

    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Gives the logged-in user one income, one payment whose order is cancelled and whose
     * cancellation is answered with type 1, and eleven withdrawals. That way every total has a
     * record, and the withdrawal list needs a second page.
     */
    @Test
    public void walletTotalsOpenTheirRecordsPageByPage() throws Exception {
        String me = appLogin("13800000001");
        String other = serverLogin("13900000002");
        certify(me, "13800000001", CAR);
        route(me, "1", HOME_PLACE, WORK_PLACE);
        certify(other, "13900000002", CAR);
        route(other, "1", HOME_PLACE, WORK_PLACE);
        call(other, "saveCustomer", "name", "李四", "sex", "2");
        boardedOrder(other, me, DEPARTURE, HOME_PLACE, WORK_PLACE);
        String refunded = paidOrder(me, other, DEPARTURE, HOME_PLACE, WORK_PLACE);
        call(me, "cancelOrder", "orderId", refunded, "remark", "行程有变");
        call(other, "replyCancel", "orderId", refunded, "type", "1", "remark", "");
        // Eleven withdrawals of 1 make the withdrawn total read 11元 and overflow a first page of
        // 10.
        for (int i = 0; i < 11; i++) {
            call(me, "withdraw", "bank", "中国银行", "holder", "张三", "cardno", BANK_CARD, "amount", "1");
        }

        MyWalletActivity wallet = wallet();
        JsonObject account = data(me, "getAccount").getAsJsonObject("account");
        // The screen shows the balance as a whole number, so the server's double is truncated by
        // the int cast before comparing; 188.5, for example, must show as 188.
        assertEquals(String.valueOf((int) account.get("balance").getAsDouble()),
                ((TextView) wallet.findViewById(R.id.tv_account_balance)).getText().toString());
        assertEquals(Arrays.asList("已提现", "11元"), texts(wallet.findViewById(R.id.mw_has_withdraw)));

        // Three parallel arrays pair each total's view with its list title and the queryTrade type
        // behind it: income 1, outgoing 2, refund 5.
        int[] items = {R.id.mw_has_income, R.id.mw_has_outgoing, R.id.mw_total_refund};
        String[] titles = {"收入记录", "支出记录", "退款记录"};
        int[] types = {1, 2, 5};
        for (int i = 0; i < items.length; i++) {
            // For each type, the first trade's amount from the server must match the total's
            // second text with 元 removed. The list opened from that total must then show one row
            // with the counterpart's saved name followed by the title for sex 2, and the same
            // amount.
            String amount = data(me, "queryTrade", "type", String.valueOf(types[i]), "startIndex", "0", "pageSize", "10")
                    .getAsJsonArray("tradeList").get(0).getAsJsonObject().get("amount").getAsString();
            assertEquals(amount, texts(wallet.findViewById(items[i])).get(1).replace("元", ""));
            wallet.findViewById(items[i]).performClick();
            MyWalletListActivity records = next(wallet, MyWalletListActivity.class);
            ListView list = (ListView) records.findViewById(R.id.pl_withdraw);
            waitFor(rowsAre(list, 1));
            assertEquals(titles[i], records.getTextTitle().getText().toString());
            assertTrue(row(list, 0).containsAll(Arrays.asList("李四女士", amount + "元")));
        }

        wallet.findViewById(R.id.mw_has_withdraw).performClick();
        MyWalletListActivity withdrawals = next(wallet, MyWalletListActivity.class);
        ListView list = (ListView) withdrawals.findViewById(R.id.pl_withdraw);
        // The first page holds 10 of the 11 withdrawals, plus a footer for loading more.
        waitFor(rowsAre(list, 10));
        assertEquals(1, list.getFooterViewsCount());
        // The footer sits at the adapter's last position, so its view is built there and clicked
        // to ask for the next page. Once the eleventh row arrives nothing remains, and the footer
        // is removed.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        waitFor(rowsAre(list, 11));
        assertEquals(0, list.getFooterViewsCount());
        // The row fetched on the second page shows the bank, the amount 1 and the processing
        // status.
        assertTrue(row(list, 10).containsAll(Arrays.asList("提现到中国银行", "1", "处理中")));
    }

    /**
     * A certified owner fills the form, picks a bank from a list and submits. Afterwards the
     * server holds the withdrawal, and both the balance and the withdrawn total have moved by the
     * amount.
     */
    @Test
    public void certifiedOwnerWithdrawsToBankCard() throws Exception {
        String token = certify(appLogin("13800000011"), "13800000011", CAR);
        MyWalletActivity wallet = wallet();
        wallet.findViewById(R.id.btn_account_withdraw).performClick();
        waitFor(started(wallet));
        WithdrawActivity form = next(wallet, WithdrawActivity.class);
        // The hint states the limit of 200, which is the balance this owner holds after
        // certification.
        assertEquals("最多可提现200元", ((EditText) form.findViewById(R.id.et_withdraw_money)).getHint().toString());
        fill(form, R.id.et_deposit_card, BANK_CARD);
        fill(form, R.id.et_bank_user_name, "张三");
        fill(form, R.id.et_withdraw_money, "50");

        form.findViewById(R.id.ll_select_bank).performClick();
        SelectListActivity banks = next(form, SelectListActivity.class);
        ListView bankList = (ListView) banks.findViewById(R.id.lv_select);
        // The bank at position 2 is clicked, and returnResult hands the list's result back to the
        // form, which then shows that bank.
        bankList.getAdapter().getView(2, null, bankList).performClick();
        returnResult(form, banks);
        assertEquals("中国银行", ((TextView) form.findViewById(R.id.tv_bank)).getText().toString());

        form.findViewById(R.id.btn_withdraw).performClick();
        waitFor(dialogShown());
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts().contains("申请已提交,款项将在资料核实后的7个工作日内到账"));
        JsonObject account = data(token, "getAccount").getAsJsonObject("account");
        // 200 minus the 50 withdrawn leaves a balance of 150, with 50 recorded as withdrawn.
        assertEquals(150.0, account.get("balance").getAsDouble(), 0);
        assertEquals(50.0, account.get("totalWithdraw").getAsDouble(), 0);
        JsonObject w = data(token, "queryWithdraw", "startIndex", "0", "pageSize", "10")
                .getAsJsonArray("withdrawList").get(0).getAsJsonObject();
        // The stored withdrawal carries the form's bank, holder and card exactly as entered, with
        // status "1".
        assertEquals(Arrays.asList("中国银行", "张三", BANK_CARD, "1"), Arrays.asList(w.get("bank").getAsString(),
                w.get("holder").getAsString(), w.get("cardno").getAsString(), w.get("status").getAsString()));
        // Closing the confirmation with its single button also finishes the form.
        done.findViewById(R.id.btn_dialog_only).performClick();
        assertTrue(form.isFinishing());
    }

    /**
     * An uncertified user gets only a dialog. Once certified, the form rejects a short card
     * number, an amount over the balance and an amount under the minimum, and sends none of them.
     */
    @Test
    public void onlyCertifiedOwnersWithdrawCardAndAmountWithinBounds() throws Exception {
        String token = appLogin("13800000021");
        MyWalletActivity wallet = wallet();
        wallet.findViewById(R.id.btn_account_withdraw).performClick();
        waitFor(dialogShown());
        assertTrue(dialogTexts().contains("只有认证车主才能提现哦"));
        // No form was started for the uncertified user.
        assertNull(shadowOf(wallet).getNextStartedActivity());

        certify(token, "13800000021", CAR);
        wallet.findViewById(R.id.btn_account_withdraw).performClick();
        waitFor(started(wallet));
        WithdrawActivity form = next(wallet, WithdrawActivity.class);
        fill(form, R.id.et_bank_user_name, "张三");
        // Each case is refused by a toast read right after the click: a 15-digit card is too
        // short, 201 exceeds the balance of 200, and 0 is below the minimum of 1.
        String[][] cases = {{"622202020011223", "50", "请输入16位以上22位以下储蓄卡号"},
                {BANK_CARD, "201", "您没有这么多余额哟"}, {BANK_CARD, "0", "最小提现金额为1元"}};
        for (String[] c : cases) {
            fill(form, R.id.et_deposit_card, c[0]);
            fill(form, R.id.et_withdraw_money, c[1]);
            form.findViewById(R.id.btn_withdraw).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused attempts reached the server.
        assertEquals(0, data(token, "queryWithdraw", "startIndex", "0", "pageSize", "10").get("total").getAsInt());
    }

    @Test
    public void couponBoundListedAndChosenForPayment() throws Exception {
        String token = appLogin("13800000031");
        CouponActivity coupons = start(CouponActivity.class, null);
        // The empty view becomes visible only once the first, empty, list answer has come back.
        final View empty = coupons.findViewById(R.id.edj_empty_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(texts(empty).contains("暂无优惠券"));
        ListView list = (ListView) coupons.findViewById(R.id.list_coupon);
        String[] codes = {"KK5OFF", "KKRIDE1"};
        // Each bound code adds one row, so after binding code i the list must hold i + 1 rows.
        for (int i = 0; i < codes.length; i++) {
            fill(coupons, R.id.et_bind_coupon_code, codes[i]);
            coupons.findViewById(R.id.btn_add_coupon).performClick();
            waitFor(rowsAre(list, i + 1));
        }
        assertEquals(View.GONE, empty.getVisibility());
        // With both coupons on one page there is nothing more to load, so no footer is shown.
        assertEquals(0, list.getFooterViewsCount());
        assertEquals(2, data(token, "getCouponList", "startIndex", "0", "pageSize", "10").get("total").getAsInt());
        assertTrue(row(list, 0).containsAll(Arrays.asList("5", "抵扣券", "新用户专享")));
        assertTrue(row(list, 1).containsAll(Arrays.asList("1", "通乘券", "一元拼车日")));

        // Select mode, as the payment screen opens it: the first coupon is the current one (header), the rest listed.
        Intent select = new Intent().putExtra("select", true);
        // The select extra switches the screen into the mode the payment screen uses, with the
        // current coupon in a header and only the others listed.
        CouponActivity picker = start(CouponActivity.class, select);
        ListView choices = (ListView) picker.findViewById(R.id.list_coupon);
        waitFor(rowsAre(choices, 1));
        assertEquals("选择优惠券", picker.getTextTitle().getText().toString());
        assertTrue(texts(picker.selectCouponLayout).containsAll(Arrays.asList("当前优惠券", "5元抵扣券")));
        assertTrue(row(choices, 0).contains("1元通乘券"));
        // Adapter positions include header views, so the first listed coupon sits at
        // getHeaderViewsCount(). Clicking it returns RESULT_OK and makes it the target coupon.
        int at = choices.getHeaderViewsCount();
        choices.performItemClick(choices.getAdapter().getView(at, null, choices), at, choices.getAdapter().getItemId(at));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("KKRIDE1", CustomerManager.instance().getTargetCoupon().couponCode);

        // When the screen is opened again, its right button offers to use no coupon. Choosing it
        // stores the code "-1" and clears the target coupon.
        CouponActivity again = start(CouponActivity.class, select);
        waitFor(rowsAre((ListView) again.findViewById(R.id.list_coupon), 1));
        assertEquals(" 不使用 ", again.getBtnRight().getText().toString());
        again.getBtnRight().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("-1", CustomerManager.instance().targetCouponCode);
        assertNull(CustomerManager.instance().getTargetCoupon());
    }

    /** The visible texts of a list's header rows. */
    private static List<String> headerTexts(ListView list) {
        // Positions below the header count are the list's header views, so building them through
        // the adapter lets their texts be read.
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /**
     * With no coupons, the select screen's header says that none is chosen and that there are no
     * more. After two bindings the first coupon becomes the current one in the header, and the
     * no-more text disappears.
     */
    @Test
    public void couponsBoundInSelectModeEndItsNoMoreCouponsHeader() throws Exception {
        appLogin("13800000051");
        final CouponActivity picker = start(CouponActivity.class, new Intent().putExtra("select", true));
        ListView list = (ListView) picker.findViewById(R.id.list_coupon);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // select_EmptyView is set once the first, empty, answer has been handled, so the
                // header can be read after that.
                return picker.select_EmptyView != null;
            }
        });
        assertTrue(headerTexts(list).containsAll(Arrays.asList("您尚未选择优惠券", "无更多优惠券")));
        fill(picker, R.id.et_bind_coupon_code, "KK5OFF");
        picker.findViewById(R.id.btn_add_coupon).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for targetCoupon before the second binding makes sure the first coupon
                // has become the current one.
                return picker.targetCoupon != null;
            }
        });
        fill(picker, R.id.et_bind_coupon_code, "KKRIDE1");
        picker.findViewById(R.id.btn_add_coupon).performClick();
        waitFor(rowsAre(list, 1));
        assertTrue(headerTexts(list).contains("5元抵扣券"));
        assertFalse(headerTexts(list).contains("无更多优惠券"));
    }

    @Test
    public void couponCodeMustBeGivenAndKnown() throws Exception {
        String token = appLogin("13800000041");
        CouponActivity coupons = start(CouponActivity.class, null);
        settle();
        coupons.findViewById(R.id.btn_add_coupon).performClick();
        // An empty code is refused with a dialog rather than a toast.
        assertTrue(dialogTexts().contains("请输入优惠券号码"));
        fill(coupons, R.id.et_bind_coupon_code, "KK99OFF");
        coupons.findViewById(R.id.btn_add_coupon).performClick();
        // An unknown code is refused with a toast once the server answers.
        waitFor(toast("优惠码不存在"));
        // Nothing was bound by the unknown code.
        assertEquals(0, data(token, "getCouponList", "startIndex", "0", "pageSize", "10").get("total").getAsInt());
    }

    @Test
    public void recordRowsShowOnlyTheirOwnRecord() throws Exception {
        // A withdrawal of twelve and a half yuan shows its fraction.
        String me = appLogin("13800000011");
        call(me, "withdraw", "bank", "中国银行", "holder", "张三", "cardno", BANK_CARD, "amount", "12.5");
        // Type 4 opens the record list directly on withdrawals.
        MyWalletListActivity withdrawals = start(MyWalletListActivity.class, new Intent().putExtra("type", 4));
        ListView list = (ListView) withdrawals.findViewById(R.id.pl_withdraw);
        waitFor(rowsAre(list, 1));
        // The amount keeps its fraction as 12.5 instead of being rounded to a whole number.
        assertTrue(row(list, 0).containsAll(Arrays.asList("提现到中国银行", "12.5")));

        // A trade of another type, bound to a row that showed an income, keeps nothing of the income.
        AccountTrade income = new AccountTrade();
        income.type = 1;
        income.amount = "5";
        income.targetName = "李四";
        income.targetPhone = "13900000002";
        AccountTrade other = new AccountTrade();
        other.type = 3;
        other.amount = "7";
        other.targetName = "王五";
        // The adapter is built directly over two trades, an income with phone and name and a type
        // 3 trade with no phone or sex set.
        MyWalletAdapter<AccountTrade> trades = new MyWalletAdapter<AccountTrade>(withdrawals, Arrays.asList(income, other));
        // The row built for the income at position 0 is passed as convertView for position 1, so
        // the adapter reuses it, and every field the income filled in must be reset for the other
        // trade.
        List<String> shown = texts(trades.getView(1, trades.getView(0, null, list), list));
        // With no sex set, the name is shown with the 先生 suffix.
        assertTrue(shown.contains("王五先生"));
        // None of the income's amount, masked phone or name text may be left on the reused row.
        assertTrue(Collections.disjoint(shown, Arrays.asList("5元", "139****0002", "李先生")));
    }
}
