package com.elrarix.wakepaikehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elrarix.wakepaikehu.activity.MyCommissionActivity;
import com.elrarix.wakepaikehu.activity.WithdrawActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.BalanceDetailsActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.WithdrawDetailsActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.WithdrawSuccessActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.WkbRecordActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;
import backend.Store;

/** Issue 9: commission, balance records, withdrawals and bank cards. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

    private int mid;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        mid = TestSupport.loginNewUser("123456");
    }

    // ---- job 1: my commission ----

    @Test
    public void commissionShowsBalanceAndOpensDetailsAndWithdraw() throws Exception {
        user().addProperty("balance", "120");
        final MyCommissionActivity a = Robolectric.buildActivity(MyCommissionActivity.class).setup().get();
        final View withdraw = a.findViewById(R.id.btn_withdraw);
        TestSupport.waitFor(() -> withdraw.isEnabled());
        assertEquals("￥120", text(a, R.id.tv_money));

        a.findViewById(R.id.tv_show).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_tip).getVisibility());
        assertEquals("收起", text(a, R.id.tv_show));
        a.findViewById(R.id.tv_show).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.tv_tip).getVisibility());

        a.findViewById(R.id.ll_find_details).performClick();
        assertEquals(BalanceDetailsActivity.class.getName(), next(a).getComponent().getClassName());
        withdraw.performClick();
        Intent it = next(a);
        assertEquals(WithdrawActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("120", it.getStringExtra("usable_money"));
        assertTrue(it.getBooleanExtra("isFirst", false));
    }

    @Test
    public void commissionBelowLaterMinimumDisablesWithdrawAndExplains() throws Exception {
        user().addProperty("balance", "50");
        record("11", "5", "way", "1", "status", "2");
        final MyCommissionActivity a = Robolectric.buildActivity(MyCommissionActivity.class).setup().get();
        TestSupport.waitFor(() -> "￥50".equals(text(a, R.id.tv_money)));
        TestSupport.settle(300);
        assertFalse(a.findViewById(R.id.btn_withdraw).isEnabled());

        a.findViewById(R.id.btn_withdraw).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        d.findViewById(R.id.tv_know).performClick();
        assertFalse(d.isShowing());
    }

    // ---- job 2: balance details ----

    @Test
    public void balanceDetailsTabsShowTheirRecordsAndRowsOpenByKind() throws Exception {
        int draw = record("11", "30", "way", "1", "name", "张三", "number", "zs@example.com", "status", "1");
        int rebate = record("21", "10", "nickname", "阿派");
        record("22", "20");
        int wkb = record("33", "100", "score", "110");
        final BalanceDetailsActivity a = Robolectric.buildActivity(BalanceDetailsActivity.class).setup().get();
        final RecyclerView rv = a.findViewById(R.id.rv_details);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 4);
        TestSupport.settle(200);
        assertEquals("微客币充值", rowText(rv, 0, R.id.tv_title));
        assertEquals("- ￥ 100", rowText(rv, 0, R.id.tv_num));

        a.findViewById(R.id.rl_income_details).performClick();
        TestSupport.settle(100);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("提现余额返回", rowText(rv, 0, R.id.tv_title));
        assertEquals("+ ￥ 10", rowText(rv, 1, R.id.tv_num));
        rv.getChildAt(1).performClick();
        Intent it = next(a);
        assertEquals(WithdrawDetailsActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(String.valueOf(rebate), it.getStringExtra("relevance"));

        a.findViewById(R.id.rl_withdraw_details).performClick();
        TestSupport.settle(100);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("提现", rowText(rv, 0, R.id.tv_title));
        rv.getChildAt(0).performClick();
        it = next(a);
        assertEquals(WithdrawSuccessActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(String.valueOf(draw), it.getStringExtra("relevance"));

        a.findViewById(R.id.rl_all).performClick();
        TestSupport.settle(100);
        rv.getChildAt(0).performClick();
        it = next(a);
        assertEquals(WkbRecordActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(String.valueOf(wkb), it.getStringExtra("id"));
    }


    @Test
    public void balanceDetailsLoadsMoreAtTheEndAndRefreshReloads() throws Exception {
        for (int i = 0; i < 12; i++) record("21", String.valueOf(i + 1), "nickname", "阿派");
        final BalanceDetailsActivity a = Robolectric.buildActivity(BalanceDetailsActivity.class).setup().get();
        final RecyclerView rv = a.findViewById(R.id.rv_details);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 10);
        rv.scrollToPosition(9);
        TestSupport.settle(100);
        pull(a.findViewById(R.id.smart_refresh), -400);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 12);
        idleFor(1000);

        record("22", "7");
        rv.scrollToPosition(0);
        TestSupport.settle(100);
        pull(a.findViewById(R.id.smart_refresh), 400);
        idleFor(1600);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 10 && rv.getChildCount() > 0
                && "提现余额返回".equals(rowText(rv, 0, R.id.tv_title)));
    }

    // ---- job 3: withdraw ----

    @Test
    public void withdrawToAlipayTakesTheBalanceAndShowsTheSubmittedSteps() throws Exception {
        user().addProperty("balance", "120");
        WithdrawActivity a = withdraw("120", true);
        assertEquals("可用余额120元", text(a, R.id.tv_usable_money));
        a.findViewById(R.id.tv_withdraw_all).performClick();
        assertEquals("120", text(a, R.id.et_money));
        a.findViewById(R.id.iv_clean).performClick();
        assertEquals("", text(a, R.id.et_money));
        assertEquals(View.GONE, a.findViewById(R.id.iv_clean).getVisibility());

        type(a, R.id.et_money, "100");
        type(a, R.id.et_account, "zs@example.com");
        type(a, R.id.et_name, "张三");
        Intent it = submit(a);
        assertEquals("20", str(user(), "balance"));
        JsonObject rec = last("11");
        assertEquals("1", rec.get("status").getAsString());
        assertEquals("zs@example.com", rec.get("number").getAsString());
        assertEquals("100", it.getStringExtra("price"));
        assertTrue(a.isFinishing());

        WithdrawSuccessActivity ok = Robolectric.buildActivity(WithdrawSuccessActivity.class, it).setup().get();
        assertEquals("提现成功", text(ok, R.id.tv_status));
        assertEquals(View.GONE, ok.findViewById(R.id.ll_detail).getVisibility());
        RecyclerView steps = ok.findViewById(R.id.rvTrace);
        TestSupport.settle(100);
        assertEquals(2, steps.getChildCount());
        assertTrue(rowText(steps, 0, R.id.tv_detail).contains("收款账户：zs@example.com"));
    }

    @Test
    public void withdrawChecksAmountMinimumAndAccount() throws Exception {
        user().addProperty("balance", "100");
        record("11", "5", "way", "1", "name", "张三", "number", "zs@example.com", "status", "2");
        final WithdrawActivity a = withdraw("100", false);
        TestSupport.waitFor(() -> "zs@example.com".equals(text(a, R.id.et_account)));
        assertEquals("张三", text(a, R.id.et_name));
        assertEquals("起提金额80", ((TextView) a.findViewById(R.id.et_money)).getHint().toString());

        a.findViewById(R.id.withdraw_xiayibu).performClick();
        assertEquals("请填写金额", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_money, "120");
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_over_usable_money).getVisibility());
        a.findViewById(R.id.withdraw_xiayibu).performClick();
        assertEquals("输入金额已大于可用余额", dialogMessage());
        type(a, R.id.et_money, "50");
        assertEquals(View.GONE, a.findViewById(R.id.tv_over_usable_money).getVisibility());
        a.findViewById(R.id.withdraw_xiayibu).performClick();
        assertEquals("起提金额80元", dialogMessage());
        type(a, R.id.et_money, "90");
        type(a, R.id.et_name, "");
        a.findViewById(R.id.withdraw_xiayibu).performClick();
        assertEquals("请填写账户名", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_name, "张三");
        type(a, R.id.et_account, "");
        a.findViewById(R.id.withdraw_xiayibu).performClick();
        assertEquals("请填写账号", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.withdraw_card).performClick();
        a.findViewById(R.id.withdraw_xiayibu).performClick();
        assertEquals("请选择银行卡", ShadowToast.getTextOfLatestToast());
        TestSupport.settle(200);
        assertEquals("100", str(user(), "balance"));
    }

    @Test
    public void withdrawToWeChatNeedsABoundAccount() throws Exception {
        user().addProperty("balance", "30");
        WithdrawActivity a = withdraw("30", true);
        a.findViewById(R.id.withdraw_weixin).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.ll_account).getVisibility());
        type(a, R.id.et_money, "10");
        a.findViewById(R.id.withdraw_xiayibu).performClick();
        TestSupport.waitFor(() -> "您还未绑定微信，是否立即绑定微信？".equals(dialogMessage()));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("30", str(user(), "balance"));

        user().addProperty("openid", "wx_o_" + mid);
        Intent it = submit(a);
        assertEquals("2", it.getStringExtra("way"));
        assertEquals("wx_o_" + mid, last("11").get("number").getAsString());
        assertEquals("20", str(user(), "balance"));
    }

    @Test
    public void withdrawToCardSendsTheCardShownAsChosen() throws Exception {
        user().addProperty("balance", "200");
        String a1 = card("1", "6222000011112222"), b1 = card("2", "6217000033334444");
        record("11", "5", "way", "3", "name", "建设银行", "number", b1, "status", "2");
        final WithdrawActivity a = withdraw("200", false);
        final RecyclerView cards = a.findViewById(R.id.rv_card);
        a.findViewById(R.id.withdraw_card).performClick();
        TestSupport.waitFor(() -> cards.getAdapter() != null && cards.getChildCount() == 2);
        cards.getChildAt(0).performClick();
        TestSupport.settle(100);
        assertEquals(View.VISIBLE, cards.getChildAt(0).findViewById(R.id.rl_selected).getVisibility());
        assertEquals(View.GONE, cards.getChildAt(1).findViewById(R.id.rl_selected).getVisibility());

        final RecyclerView.Adapter<?> first = cards.getAdapter();
        a.findViewById(R.id.withdraw_zhifubao).performClick();
        a.findViewById(R.id.withdraw_card).performClick();
        TestSupport.waitFor(() -> cards.getAdapter() != first && cards.getChildCount() == 2);
        assertEquals(View.GONE, cards.getChildAt(0).findViewById(R.id.rl_selected).getVisibility());
        assertEquals(View.VISIBLE, cards.getChildAt(1).findViewById(R.id.rl_selected).getVisibility());
        type(a, R.id.et_money, "100");
        Intent it = submit(a);
        assertEquals(b1, it.getStringExtra("number"));
        assertEquals(b1, last("11").get("number").getAsString());
        assertEquals("建设银行", last("11").get("name").getAsString());
        assertFalse(a1.equals(it.getStringExtra("number")));
    }

    // ---- job 4: record details ----

    @Test
    public void recordDetailsShowAWithdrawalsStepsAndOtherRecords() throws Exception {
        int draw = record("11", "50", "way", "3", "name", "工商银行", "number", "6222020200112233445", "status", "3",
                "agreetime", "1712044800");
        Intent it = new Intent().putExtra("relevance", String.valueOf(draw)).putExtra("style", "11");
        final WithdrawSuccessActivity s = Robolectric.buildActivity(WithdrawSuccessActivity.class, it).setup().get();
        TestSupport.waitFor(() -> text(s, R.id.tv_code).equals("2024" + draw));
        assertEquals("提现 ￥50", text(s, R.id.tv_status));
        assertEquals("银行卡", text(s, R.id.tv_style));
        assertEquals("工商银行(尾号3445)", text(s, R.id.tv_account));
        RecyclerView steps = s.findViewById(R.id.rvTrace);
        TestSupport.settle(100);
        assertEquals("待审核", rowText(steps, 0, R.id.tv_title));
        assertEquals("审核拒绝", rowText(steps, 1, R.id.tv_title));

        int back = record("22", "50");
        final WithdrawDetailsActivity d = details(back, "22");
        TestSupport.waitFor(() -> text(d, R.id.tv_status).equals("余额退还 ￥50"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_back).getVisibility());
        assertTrue(text(d, R.id.tv_description).contains("2024" + back));
        int rebate = record("21", "10", "nickname", "阿派", "shopname", "");
        final WithdrawDetailsActivity r = details(rebate, "21");
        TestSupport.waitFor(() -> text(r, R.id.tv_status).equals("下线返点 ￥10"));
        assertEquals("阿派", text(r, R.id.tv_name));
        assertEquals("平台充值", text(r, R.id.tv_shop));

        final WithdrawDetailsActivity none = details(1, "21");
        TestSupport.waitFor(() -> none.isFinishing());
        assertEquals("未查询到任何数据", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private WithdrawActivity withdraw(String usable, boolean first) {
        Intent it = new Intent().putExtra("usable_money", usable).putExtra("isFirst", first);
        return Robolectric.buildActivity(WithdrawActivity.class, it).setup().get();
    }

    /** Taps "next" and waits for the success page it starts. */
    private static Intent submit(final WithdrawActivity a) throws Exception {
        a.findViewById(R.id.withdraw_xiayibu).performClick();
        final Intent[] it = new Intent[1];
        TestSupport.waitFor(() -> (it[0] = next(a)) != null);
        assertEquals(WithdrawSuccessActivity.class.getName(), it[0].getComponent().getClassName());
        return it[0];
    }

    private static WithdrawDetailsActivity details(int relevance, String style) {
        Intent it = new Intent().putExtra("relevance", String.valueOf(relevance)).putExtra("style", style);
        return Robolectric.buildActivity(WithdrawDetailsActivity.class, it).setup().get();
    }

    /** Adds a bank card of this user to the backend store; returns its number. */
    private String card(String bankId, String number) {
        Store s = Backend.store();
        synchronized (s) {
            int id = 0;
            for (JsonObject o : s.all("cards", null, null)) id = Math.max(id, o.get("id").getAsInt());
            JsonObject c = new JsonObject();
            c.addProperty("id", id + 1);
            c.addProperty("mid", mid);
            c.addProperty("bank_id", bankId);
            c.addProperty("type", "1");
            c.addProperty("cardNumber", number);
            c.addProperty("cardholder", "李小明");
            c.addProperty("mobile", "13900000000");
            s.list("cards").add(c);
            return number;
        }
    }

    /** This user's newest record of a style. */
    private JsonObject last(String style) {
        List<JsonObject> l = Backend.store().all("records", "mid", mid);
        for (int i = l.size() - 1; i >= 0; i--) if (l.get(i).get("style").getAsString().equals(style)) return l.get(i);
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView m = d == null ? null : (TextView) d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    private JsonObject user() {
        return Backend.store().user(mid);
    }

    /** Adds a balance record of this user to the backend store; returns its id. */
    private int record(String style, String money, String... kv) {
        Store s = Backend.store();
        synchronized (s) {
            int id = 0;
            for (JsonObject o : s.all("records", null, null)) id = Math.max(id, o.get("id").getAsInt());
            JsonObject r = new JsonObject();
            r.addProperty("id", ++id);
            r.addProperty("mid", mid);
            r.addProperty("style", style);
            r.addProperty("money", money);
            r.addProperty("price", money);
            r.addProperty("time", String.valueOf(1700000000 + id));
            r.addProperty("ordercode", "2024" + id);
            for (int i = 0; i < kv.length; i += 2) r.addProperty(kv[i], kv[i + 1]);
            s.list("records").add(r);
            return id;
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rowText(RecyclerView rv, int row, int id) {
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** A finger drag of dy pixels over the view, then release. */
    private static void pull(View v, int dy) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 500, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, 100, 500 + dy * i / 4, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 100, 500 + dy, 0));
    }

    private static void idleFor(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
