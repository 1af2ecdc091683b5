/*
 * Exercises the member card, recharge, the two bill-paying screens (RebuildCheckActivity and the
 * older CheckActivity), the voucher offer after payment, receipts and voucher lists, all against
 * the local backend. Each test creates its own logged-in user with member(), fills the store
 * through add() or direct JsonObject edits, opens screens with check() or
 * Robolectric.buildActivity, and follows started intents with next() or waitNext(). Store edits
 * made while screens may be reading are wrapped in synchronized (Backend.store()). Several tests
 * hold that lock on purpose, so replies stay queued until the test lets them go.
 */
package com.elrarix.wakepaikehu;

import static com.elrarix.wakepaikehu.TestSupport.drag;
import static com.elrarix.wakepaikehu.TestSupport.idleFor;
import static com.elrarix.wakepaikehu.TestSupport.next;
import static com.elrarix.wakepaikehu.TestSupport.text;
import static com.elrarix.wakepaikehu.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.elrarix.wakepaikehu.activity.BusSuccessActivity;
import com.elrarix.wakepaikehu.activity.CheckActivity;
import com.elrarix.wakepaikehu.activity.DeductionVoucherActivity;
import com.elrarix.wakepaikehu.activity.LoginActivity;
import com.elrarix.wakepaikehu.activity.MainActivity;
import com.elrarix.wakepaikehu.activity.MemberCenterActivity;
import com.elrarix.wakepaikehu.activity.MyVoucherActivity;
import com.elrarix.wakepaikehu.activity.PayMethodActivity;
import com.elrarix.wakepaikehu.activity.PaySuccessActivity;
import com.elrarix.wakepaikehu.activity.RechargePageActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.RebuildCheckActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.WkbRecordActivity;
import com.elrarix.wakepaikehu.activity.rebuild.adapter.RebuildCheckAdapter;
import com.elrarix.wakepaikehu.activity.rebuild.util.CustomDialog;
import com.elrarix.wakepaikehu.bean.Order;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import backend.Backend;

/** Member card, recharge, paying a bill at a shop, vouchers. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    @Before
    public void setUp() throws Exception {
        // Permissions are granted before every test, so no screen here stops at a permission
        // request.
        TestSupport.startBackend();
        TestSupport.grantPermissions();
    }

    @Test
    public void memberCentreShowsCardAndRecordsAndOpensRecharge() throws Exception {
        // The user is a member of shop 1 holding 300 coins. Twelve score records are two more than
        // one page of the list.
        int mid = member("1", 300);
        for (int i = 0; i < 12; i++) add("scores", "mid", mid, "title", "记录" + i, "score", "-1", "time", "1700000000");
        final MemberCenterActivity a = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        final AbsListView list = a.findViewById(R.id.member_Center_list);
        // The first page shows 10 records, and the card name must have loaded too.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 10 && text(a, R.id.member_Center_name).length() > 0);
        assertEquals("蜀香火锅(园区店)会员卡", text(a, R.id.member_Center_name));
        assertEquals("剩余300微客币", text(a, R.id.member_Center_score));
        // Row 0 is the last record added, record 11.
        assertEquals("记录11", ((TextView) list.getChildAt(0).findViewById(R.id.member_center_list_name)).getText().toString());

        // Scrolling to the bottom and dragging up by 400 loads the next page, bringing the count
        // to 12.
        list.setSelection(9);
        TestSupport.settle(100);
        drag(a.findViewById(R.id.smart_refresh), -400);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 12);
        // Lets the load-more gesture settle before the next one starts.
        idleFor(1300);

        add("scores", "mid", mid, "title", "新记录", "score", "+5", "time", "1700000100");
        list.setSelection(0);
        TestSupport.settle(100);
        // A new record is added, then dragging down at the top refreshes. The list drops back to
        // one page of 10 with the new record first.
        drag(a.findViewById(R.id.smart_refresh), 400);
        idleFor(1600);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 10);
        // The adapter's view is built directly, because the first child view may still show the
        // old row.
        assertEquals("新记录", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.member_center_list_name)).getText().toString());

        a.findViewById(R.id.member_Center_list_chongzhi).performClick();
        Intent it = next(a, RechargePageActivity.class);
        assertEquals("1", it.getStringExtra("shopid"));
        // The recharge button passes shop "1" and page 2. The default of 1 in getIntExtra would
        // reveal a missing extra.
        assertEquals(2, it.getIntExtra("page", 1));
    }

    @Test
    public void nonMemberIsOfferedACard() throws Exception {
        member("-1", 0);
        // The first screen is opened and left while this thread holds the store's lock. The
        // null-dialog check then requires that a screen already left shows no non-member prompt.
        synchronized (Backend.store()) {
            MemberCenterActivity left = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
            left.findViewById(R.id.a_back).performClick();
        }
        TestSupport.settle(500);
        assertNull(ShadowDialog.getLatestDialog());
        MemberCenterActivity a = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        AlertDialog d = dialog();
        assertEquals("您还没有成为会员，前去购买？", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(50);
        // Accepting the prompt opens recharge with shop "0", not the user's "-1".
        assertEquals("0", next(a, RechargePageActivity.class).getStringExtra("shopid"));
    }

    @Test
    public void rechargeGoesToPayMethodWhichAnswersUnpaid() throws Exception {
        int mid = member("1", 300);
        Intent in = new Intent().putExtra("shopid", "1").putExtra("page", 2);
        final RechargePageActivity a = Robolectric.buildActivity(RechargePageActivity.class, in).setup().get();
        final AbsListView grid = a.findViewById(R.id.Recharge_page_list);
        // Three packages load, together with the nickname of the logged-in user.
        TestSupport.waitFor(() -> grid.getChildCount() == 3 && text(a, R.id.Recharge_page_name).length() > 0);
        assertEquals(Backend.store().user(mid).get("nickname").getAsString(), text(a, R.id.Recharge_page_name));
        a.findViewById(R.id.Recharge_page_button).performClick();
        // Pressing the button before choosing a package only shows a toast.
        assertEquals("请选择要充值的微客币", ShadowToast.getTextOfLatestToast());

        // Package 1 is chosen, then the third child of the quantity control is tapped, giving
        // quantity 2 of the ￥200 package.
        grid.getChildAt(1).findViewById(R.id.list_background).performClick();
        ((ViewGroup) a.findViewById(R.id.add_or_less)).getChildAt(2).performClick();
        a.findViewById(R.id.Recharge_page_button).performClick();
        Intent it = next(a, PayMethodActivity.class);
        assertEquals("200", it.getStringExtra("price"));
        assertEquals(2, it.getIntExtra("num", 0));

        PayMethodActivity p = Robolectric.buildActivity(PayMethodActivity.class, it).setup().get();
        assertEquals("套餐：￥200，赠送230微客币", text(p, R.id.pay_package));
        // The total is price times quantity, ￥200 x 2 = ￥400.00, with two decimals.
        assertEquals("合计：￥400.00", text(p, R.id.pay_total));
        p.findViewById(R.id.pay_sure).performClick();
        // Neither WeChat nor Alipay is installed under Robolectric. Each choice reports unpaid,
        // and the balance stays at 300.
        assertEquals("支付结果：未支付（未安装微信）", text(p, R.id.pay_result));
        p.findViewById(R.id.pay_zfb).performClick();
        p.findViewById(R.id.pay_sure).performClick();
        assertEquals("支付结果：未支付（未安装支付宝）", text(p, R.id.pay_result));
        assertEquals("300", Backend.store().user(mid).get("score").getAsString());

        // With no user logged in, the recharge screen finishes at once and starts LoginActivity.
        TestSupport.app().setUser(null);
        RechargePageActivity out = Robolectric.buildActivity(RechargePageActivity.class, in).setup().get();
        assertTrue(out.isFinishing());
        next(out, LoginActivity.class);
    }

    @Test
    public void payBillWithBestCouponThenVoucher() throws Exception {
        int mid = member("1", 500);
        JsonObject coupon = Backend.store().find("coupons", "id", 2);
        // Coupon 2's use count is recorded now, so the test can later require exactly one more
        // use.
        int used = coupon.get("usertotal").getAsInt();
        RebuildCheckActivity a = check(RebuildCheckActivity.class, "1");
        assertEquals("500", text(a, R.id.tv_weikebi));
        // A lone "." is typed first, so a non-numeric amount must not break the screen before the
        // real amount is typed.
        type(a, R.id.check_money, ".");
        type(a, R.id.check_money, "120");
        assertEquals("20", text(a, R.id.tv_less));
        // On ￥120 the screen shows 20 off and ￥100.0 left to pay.
        assertEquals("￥100.0", text(a, R.id.tv_pay));
        a.findViewById(R.id.tv_ok).performClick();
        Intent it = waitNext(a, DeductionVoucherActivity.class);
        assertEquals("100", it.getStringExtra("price"));
        // The 20 is taken from the 500-coin balance: 500 - 20 = 480 remain, and the stored user
        // agrees.
        assertEquals("480", it.getStringExtra("last_wkb"));
        JsonObject order = Backend.store().find("orders", "ordercode", it.getStringExtra("order_code"));
        assertEquals("1", order.get("status").getAsString());
        assertEquals("2", order.get("couponid").getAsString());
        assertEquals("480", Backend.store().user(mid).get("score").getAsString());
        // The coupon's use count grows by one asynchronously after the order is made.
        TestSupport.waitFor(() -> coupon.get("usertotal").getAsInt() == used + 1);

        DeductionVoucherActivity v = Robolectric.buildActivity(DeductionVoucherActivity.class, it).setup().get();
        assertEquals("￥100", text(v, R.id.tv_pay_money));
        assertEquals("20", text(v, R.id.tv_pay_wkb));
        assertEquals("蜀香火锅(园区店)", text(v, R.id.tv_shop_name));
        assertEquals(order.get("ordercode").getAsString(), text(v, R.id.tv_order_number));
        // The voucher screen shows a CustomDialog once a voucher from activity 1 has been given to
        // the user.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        JsonObject voucher = Backend.store().find("vouchers", "mid", mid);
        assertEquals("1", voucher.get("activity_id").getAsString());
        ShadowDialog.getLatestDialog().dismiss();
        TestSupport.settle(50);
        // Dismissing the dialog leaves a floating icon, and tapping it shows the dialog again.
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_float).getVisibility());
        v.findViewById(R.id.iv_float).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        v.findViewById(R.id.rl_wx).performClick();
        v.findViewById(R.id.btn_finish).performClick();
        // Choosing WeChat and finishing only toasts that no payment app is installed.
        assertEquals("当前设备没有安装支付方式，请换一种试试！", ShadowToast.getTextOfLatestToast());

        v.findViewById(R.id.tv_look).performClick();
        // "Look" leads to MainActivity, where the one paid order appears in the order list.
        final MainActivity m = Robolectric.buildActivity(MainActivity.class, next(v, MainActivity.class)).setup().get();
        final AbsListView orders = m.findViewById(R.id.order_list);
        TestSupport.waitFor(() -> orders.getAdapter().getCount() == 1);
        assertEquals("蜀香火锅(园区店)", ((Order) orders.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void chosenCouponIsKeptAndNewUserCouponServesOnce() throws Exception {
        member("1", 500);
        JsonObject weekdays = Backend.store().find("coupons", "id", 3);
        // getValue() runs 1 (Monday) to 7 (Sunday), so value % 7 + 1 is tomorrow's: Monday gives 2
        // and Sunday gives 1. Coupon 3 is then valid only tomorrow and is not offered today.
        String tomorrow = String.valueOf(LocalDate.now().getDayOfWeek().getValue() % 7 + 1);
        weekdays.addProperty("begin_week", tomorrow);
        weekdays.addProperty("end_week", tomorrow);
        try {
            final RebuildCheckActivity a = check(RebuildCheckActivity.class, "1");
            type(a, R.id.check_money, "120");
            RecyclerView rv = a.findViewById(R.id.rv_coupon);
            // Without coupon 3, two coupons are offered on ￥120.
            assertEquals(2, rv.getAdapter().getItemCount());
            rv.getChildAt(0).performClick();
            TestSupport.settle(100);
            // Choosing row 0 overrides the default choice: 10 off, and that row shows the check
            // mark.
            assertEquals("10", text(a, R.id.tv_less));
            assertEquals(View.VISIBLE, ((RecyclerView) a.findViewById(R.id.rv_coupon)).getChildAt(0).findViewById(R.id.iv_checked).getVisibility());
            a.findViewById(R.id.tv_ok).performClick();
            Intent it = waitNext(a, DeductionVoucherActivity.class);
            // The order records coupon 1, the one chosen.
            assertEquals("1", Backend.store().find("orders", "ordercode", it.getStringExtra("order_code")).get("couponid").getAsString());

            RebuildCheckActivity again = check(RebuildCheckActivity.class, "1");
            // A second check screen for the same user offers one coupon fewer, since the coupon
            // used cannot be offered again.
            assertEquals(1, ((RecyclerView) again.findViewById(R.id.rv_coupon)).getAdapter().getItemCount());
        } finally {
            // Coupon 3's week range is put back in finally, so even a failed run does not leave it
            // limited to one day.
            weekdays.addProperty("begin_week", "1");
            weekdays.addProperty("end_week", "5");
        }
    }

    @Test
    public void checkRulesWithoutCouponOrWithWrongAmounts() throws Exception {
        member("1", 500);
        RebuildCheckActivity a = check(RebuildCheckActivity.class, "8");
        // Shop 8 has no coupons, so the no-coupon note shows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_coupon).getVisibility());
        a.findViewById(R.id.tv_ok).performClick();
        assertEquals("请输入支付金额", ShadowToast.getTextOfLatestToast());
        type(a, R.id.check_money, "120");
        assertEquals("￥120.0", text(a, R.id.tv_pay));
        a.findViewById(R.id.tv_ok).performClick();
        // With no coupon to deduct, ￥120 cannot be paid here. The toast sends the user to the shop
        // or to recharge.
        assertEquals("请直接向商家支付或充值微客币", ShadowToast.getTextOfLatestToast());

        RebuildCheckActivity b = check(RebuildCheckActivity.class, "1");
        type(b, R.id.check_money, "120");
        // A second amount of 200, above the 120 total, is refused at once with a toast. Confirming
        // then fails with a different toast.
        type(b, R.id.check_money1, "200");
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        b.findViewById(R.id.tv_ok).performClick();
        assertEquals("输入金额有误", ShadowToast.getTextOfLatestToast());
        type(b, R.id.check_money1, "");
        // Clearing the second amount brings back the coupon price of ￥100.0.
        assertEquals("￥100.0", text(b, R.id.tv_pay));
    }

    @Test
    public void checkBeforeTheBalanceIsInOnRecycledRowsAndWhenConfirmingFails() throws Exception {
        int mid = member("1", 500);
        RebuildCheckActivity a;
        // Holding the store's lock while the screen opens and the recharge button is tapped keeps
        // both backend answers waiting. The recharge intent is still started at once.
        synchronized (Backend.store()) {
            a = Robolectric.buildActivity(RebuildCheckActivity.class, new Intent().putExtra("shopid", "1")).setup().get();
            a.findViewById(R.id.tv_to_recharge).performClick();
        }
        assertEquals("1", next(a, RechargePageActivity.class).getStringExtra("shopid"));
        // Both answers are in the queue; one callback at a time: the coupons are in, the balance message not yet handled.
        Thread.sleep(300);
        RecyclerView rv = a.findViewById(R.id.rv_coupon);
        // Main-looper tasks are run one at a time until the coupon adapter is set, leaving the
        // balance message unhandled.
        while (rv.getAdapter() == null) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The first amount is typed before the balance is handled. By the time the assert runs,
        // the balance shows 500.
        type(a, R.id.check_money, "60");
        assertEquals("500", text(a, R.id.tv_weikebi));
        type(a, R.id.check_money, "60");
        // Typing the same amount again recomputes with the balance in place: ￥60 gets 10 off.
        assertEquals("10", text(a, R.id.tv_less));

        // A row recycled from the chosen coupon to one above the amount keeps neither mark nor tap.
        RebuildCheckAdapter ad = (RebuildCheckAdapter) rv.getAdapter();
        // A holder bound to the chosen coupon at position 0 shows the check mark.
        RebuildCheckAdapter.ViewHolder h = ad.createViewHolder(rv, 0);
        ad.bindViewHolder(h, 0);
        assertEquals(View.VISIBLE, h.iv_checked.getVisibility());
        // Rebinding that holder to coupon 1, which needs more than ￥60, must clear the mark and
        // leave the row with no click listener.
        ad.bindViewHolder(h, 1);
        assertEquals(View.GONE, h.iv_checked.getVisibility());
        assertFalse(h.itemView.hasOnClickListeners());

        // The balance is spent elsewhere between making the order and confirming it: the coupon stays unused.
        JsonObject coupon = Backend.store().find("coupons", "id", 1);
        int used = coupon.get("usertotal").getAsInt();
        // Confirming creates the order on the backend. The loop polls the store every 10 ms, for
        // up to 5 s, until the order exists.
        a.findViewById(R.id.tv_ok).performClick();
        JsonObject order = null;
        for (int i = 0; i < 500 && order == null; i++) {
            Thread.sleep(10);
            synchronized (Backend.store()) {
                order = Backend.store().find("orders", "mid", mid);
                // The balance is zeroed in the same locked step that finds the order, so the
                // confirmation that follows sees no coins.
                if (order != null) Backend.store().user(mid).addProperty("score", "0");
            }
        }
        TestSupport.waitToast("抵扣失败请重试");
        TestSupport.settle(300);
        // The failed deduction must leave coupon 1's use count unchanged.
        assertEquals(used, coupon.get("usertotal").getAsInt());
    }

    @Test
    public void lowBalanceAsksToRecharge() throws Exception {
        member("1", 5);
        RebuildCheckActivity a = check(RebuildCheckActivity.class, "1");
        type(a, R.id.check_money, "120");
        // With 5 coins, a second amount of 20 and a coupon tap cannot be covered. The tap toasts
        // for a recharge and the price stays ￥120.0.
        type(a, R.id.check_money1, "20");
        ((RecyclerView) a.findViewById(R.id.rv_coupon)).getChildAt(0).performClick();
        assertEquals("余额不足，请充值", ShadowToast.getTextOfLatestToast());
        assertEquals("￥120.0", text(a, R.id.tv_pay));
        // The note shows the most that could be deducted, 20.0, and asks for a recharge.
        assertEquals("本次最多可抵扣20.0,余额不足请充值", text(a, R.id.tv_most_deductions));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_most_deductions).getVisibility());
        a.findViewById(R.id.tv_ok).performClick();
        assertEquals("请直接向商家支付或充值微客币", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_to_recharge).performClick();
        assertEquals("1", next(a, RechargePageActivity.class).getStringExtra("shopid"));
    }

    @Test
    public void nonMemberLeavesTheCheckScreen() throws Exception {
        member("-1", 0);
        RebuildCheckActivity a = check(RebuildCheckActivity.class, "2");
        // For a non-member, the prompt's neutral button closes the check screen.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.settle(50);
        assertTrue(a.isFinishing());
    }

    @Test
    public void olderCheckScreenPaysWithAndWithoutCoupon() throws Exception {
        member("1", 500);
        CheckActivity a = check(CheckActivity.class, "1");
        type(a, R.id.check_money, "120");
        assertEquals("20", text(a, R.id.tv_less));
        a.findViewById(R.id.tv_ok).performClick();
        Intent it = waitNext(a, DeductionVoucherActivity.class);
        // The older screen pays like the newer one on ￥120: ￥100 to pay and 480 coins left from
        // 500.
        assertEquals("100", it.getStringExtra("price"));
        assertEquals("480", it.getStringExtra("last_wkb"));

        CheckActivity b = check(CheckActivity.class, "8");
        b.findViewById(R.id.tv_ok).performClick();
        assertEquals("请输入支付金额", ShadowToast.getTextOfLatestToast());
        type(b, R.id.check_money, "120");
        b.findViewById(R.id.tv_ok).performClick();
        it = waitNext(b, DeductionVoucherActivity.class);
        // Without a coupon at shop 8, the full ￥120 is sent with 0 coins.
        assertEquals("120", it.getStringExtra("price"));
        assertEquals("0", it.getStringExtra("pay_wkb"));
    }

    @Test
    public void olderCheckScreenSendsTheDeductionShown() throws Exception {
        member("1", 500);
        CheckActivity a = check(CheckActivity.class, "2");
        type(a, R.id.check_money, "120");
        type(a, R.id.check_money1, "20");
        type(a, R.id.check_money1, "");
        // Entering and then clearing a second amount at shop 2 leaves ￥110.0.
        assertEquals("￥110.0", text(a, R.id.tv_pay));
        ((RecyclerView) a.findViewById(R.id.rv_coupon)).getChildAt(0).performClick();
        TestSupport.settle(100);
        // Tapping coupon row 0 returns the shown price to ￥120.0. The coins sent must then be 0,
        // matching what is shown.
        assertEquals("￥120.0", text(a, R.id.tv_pay));
        a.findViewById(R.id.tv_ok).performClick();
        assertEquals("0", waitNext(a, DeductionVoucherActivity.class).getStringExtra("pay_wkb"));

        CheckActivity b = check(CheckActivity.class, "6");
        type(b, R.id.check_money, "250");
        // At shop 6, ￥250 shows "20.0" off, and the intent carries "20" coins.
        assertEquals("20.0", text(b, R.id.tv_less));
        b.findViewById(R.id.tv_ok).performClick();
        assertEquals("20", waitNext(b, DeductionVoucherActivity.class).getStringExtra("pay_wkb"));

        // A new member with only 5 coins: after the coupon tap the price stays ￥120.0 and no coins
        // are sent.
        member("1", 5);
        CheckActivity c = check(CheckActivity.class, "2");
        type(c, R.id.check_money, "120");
        type(c, R.id.check_money1, "20");
        ((RecyclerView) c.findViewById(R.id.rv_coupon)).getChildAt(0).performClick();
        assertEquals("￥120.0", text(c, R.id.tv_pay));
        c.findViewById(R.id.tv_ok).performClick();
        assertEquals("0", waitNext(c, DeductionVoucherActivity.class).getStringExtra("pay_wkb"));
    }

    @Test
    public void receiptsShowThePaidOrder() throws Exception {
        int mid = member("1", 0);
        // Order codes and ids are built from mid so they do not collide with other users' records.
        add("orders", "oid", 9000 + mid, "ordercode", "P" + mid, "mid", mid, "shopid", "2", "payprice", "35.5",
                "status", "1", "paytype", "2");
        // The receipt is opened with "#" before the code, and it shows the code without it.
        Intent in = new Intent().putExtra("ordercode", "#P" + mid);
        final PaySuccessActivity a = Robolectric.buildActivity(PaySuccessActivity.class, in).setup().get();
        TestSupport.waitFor(() -> text(a, R.id.codes).length() > 0);
        assertEquals("￥35.5", text(a, R.id.pay_success_price));
        assertEquals("川味小馆", text(a, R.id.pro_name));
        assertEquals("P" + mid, text(a, R.id.codes));
        // paytype 2 is shown as WeChat pay, and shop 2's name comes from the store.
        assertEquals("微信支付", text(a, R.id.pay_type));

        BusSuccessActivity b = Robolectric.buildActivity(BusSuccessActivity.class, new Intent().putExtra("price", "12.5")).setup().get();
        // The bus receipt shows the price extra, and its handle button closes the screen.
        assertEquals("￥12.5", text(b, R.id.bus_success_ok));
        b.findViewById(R.id.handle).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void myVouchersListUsableFirstOrTheEmptyPanel() throws Exception {
        int mid = member("1", 0);
        // The used voucher (status 0) is added before the usable one (status 1), yet the usable
        // one must be listed first.
        add("vouchers", "id", 9000 + mid, "mid", mid, "shopid", "3", "title", "已用券", "begin_time", "1700000000",
                "end_time", "4000000000", "code", "111", "status", 0);
        add("vouchers", "id", 9500 + mid, "mid", mid, "shopid", "1", "title", "可用券", "begin_time", "1700000000",
                "end_time", "4000000000", "code", "222", "status", 1);
        final MyVoucherActivity a = Robolectric.buildActivity(MyVoucherActivity.class).setup().get();
        final AbsListView list = a.findViewById(R.id.my_voucher_list);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        assertEquals("可用券", ((TextView) list.getChildAt(0).findViewById(R.id.my_voucher_quan)).getText().toString());
        assertEquals("222", ((TextView) list.getChildAt(0).findViewById(R.id.my_voucher_quantext_namber)).getText().toString());
        // With vouchers present, the empty panel stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.my_voucher_wu).getVisibility());

        // A fresh member with no vouchers gets the empty panel.
        member("1", 0);
        final MyVoucherActivity b = Robolectric.buildActivity(MyVoucherActivity.class).setup().get();
        TestSupport.waitFor(() -> b.findViewById(R.id.my_voucher_wu).getVisibility() == View.VISIBLE);
    }

    @Test
    public void coinRecordShowsItsDetails() throws Exception {
        int mid = member("1", 0);
        // A style-33 record reads as a recharge credited with its score, here 110 coins for ￥100
        // paid by WeChat.
        add("records", "id", 9000 + mid, "mid", mid, "style", "33", "price", "100", "score", "110", "paytype", "2",
                "paytypeinfo", "微信支付", "yue_dikou", "0", "ordercode", "R" + mid, "time", "1700000000");
        Intent in = new Intent().putExtra("id", String.valueOf(9000 + mid));
        final WkbRecordActivity a = Robolectric.buildActivity(WkbRecordActivity.class, in).setup().get();
        TestSupport.waitFor(() -> text(a, R.id.tv_code).equals("R" + mid));
        assertEquals("充值到账110个微客币", text(a, R.id.tv_status));
        assertEquals("￥100", text(a, R.id.tv_1));
        assertEquals("微信支付", text(a, R.id.tv_4));
        assertEquals("110个", text(a, R.id.tv_5));
    }

    /**
     * The 1000dp-tall screen lays out both coupon rows as children, so rows 0 and 1 can be tapped.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1000dp")
    public void olderCheckCouponRowsSelectOnlyWhileUsable() throws Exception {
        member("3", 500);
        CheckActivity a = check(CheckActivity.class, "3");
        RecyclerView rv = a.findViewById(R.id.rv_coupon);
        type(a, R.id.check_money, "250");
        TestSupport.settle(50);
        rv.getChildAt(0).performClick();
        TestSupport.settle(50);
        assertEquals("20", text(a, R.id.tv_less));
        rv.getChildAt(1).performClick();
        TestSupport.settle(50);
        // Choosing the second coupon on ￥250 changes the saving from 20 to 30.
        assertEquals("30", text(a, R.id.tv_less));
        type(a, R.id.check_money, "150");
        TestSupport.settle(50);
        // After the amount drops to ￥150, a row rebound to coupon 1 and tapped must leave the same
        // adapter in place.
        RecyclerView.Adapter<?> shown = rv.getAdapter();
        RecyclerView.ViewHolder row = rv.getChildViewHolder(rv.getChildAt(0));
        rv.getAdapter().onBindViewHolder(row, 1);
        row.itemView.performClick();
        assertSame(shown, rv.getAdapter());
    }

    // ---- helpers ----

    /** A logged-in user who is a member of shop vip ("-1": none) and has score 微客币. */
    private static int member(String vip, int score) {
        // Each call logs in a brand-new user, so later calls replace the logged-in user.
        int mid = TestSupport.loginNewUser("123456");
        synchronized (Backend.store()) {
            JsonObject u = Backend.store().user(mid);
            u.addProperty("VIPshopid", vip);
            // Membership and score are both stored as strings. They are set under the store's lock
            // because the backend may be serving requests.
            u.addProperty("score", String.valueOf(score));
        }
        return mid;
    }

    /** Appends a record to a list of the backend store. */
    private static void add(String list, Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            // Keys must be Strings and come in pairs, and every value is stored through
            // String.valueOf: the int 0 becomes "0". An odd count makes kv[i + 1] throw.
            o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        }
        synchronized (Backend.store()) {
            Backend.store().list(list).add(o);
        }
    }

    /** A pay screen opened the way the shop page does, once the balance and the coupons are in. */
    private static <T extends Activity> T check(Class<T> type, String shopid) throws Exception {
        final T a = Robolectric.buildActivity(type, new Intent().putExtra("shopid", shopid)).setup().get();
        // The screen is ready once the balance text is non-empty and the coupon adapter is set.
        // Tests that need the screen before that build it themselves.
        TestSupport.waitFor(() -> text(a, R.id.tv_weikebi).length() > 0
                && ((RecyclerView) a.findViewById(R.id.rv_coupon)).getAdapter() != null);
        return a;
    }

    private static AlertDialog dialog() throws Exception {
        // The test waits until the latest dialog is an AlertDialog, so an earlier dialog of
        // another type is not returned.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Intent waitNext(final Activity a, Class<?> target) throws Exception {
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        final Intent[] it = new Intent[1];
        TestSupport.waitFor(() -> (it[0] = shadowOf(a).getNextStartedActivity()) != null);
        // The started intent must target the expected class, otherwise the test fails here.
        assertEquals(target.getName(), it[0].getComponent().getClassName());
        return it[0];
    }
}
