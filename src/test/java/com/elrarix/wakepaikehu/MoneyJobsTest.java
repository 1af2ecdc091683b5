/*
 * Drives the money screens (commission, balance details, withdrawal forms, record details, bank
 * cards) under Robolectric against an in-process backend whose store the tests read and write
 * directly. Each test seeds the logged-in user's JSON object and its "records" or "cards" lists
 * through the private helpers, builds the screen with an intent, waits for asynchronous loads with
 * TestSupport polling, then asserts on views, toasts, dialogs, started intents and the changed
 * store. The record helper sets style, money, price, time and ordercode after the caller's
 * key/value pairs, and the detail-page tests rebuild those values from an id and a style. The
 * store is shared with the app, so a balance or openid set on user() before or during a screen is
 * what the app sees.
 */
package com.elrarix.wakepaikehu;

import static com.elrarix.wakepaikehu.TestSupport.click;
import static com.elrarix.wakepaikehu.TestSupport.drag;
import static com.elrarix.wakepaikehu.TestSupport.idleFor;
import static com.elrarix.wakepaikehu.TestSupport.next;
import static com.elrarix.wakepaikehu.TestSupport.text;
import static com.elrarix.wakepaikehu.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrarix.wakepaikehu.activity.AddCardActivity;
import com.elrarix.wakepaikehu.activity.ChoiceCardActivity;
import com.elrarix.wakepaikehu.activity.IncomeDetailsActivity;
import com.elrarix.wakepaikehu.activity.MainActivity;
import com.elrarix.wakepaikehu.activity.MyCardActivity;
import com.elrarix.wakepaikehu.activity.MyCommissionActivity;
import com.elrarix.wakepaikehu.activity.WithdrawActivity;
import com.elrarix.wakepaikehu.activity.WithdrawBankCardActivity;
import com.elrarix.wakepaikehu.activity.WithdrawRecordActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.BalanceDetailsActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.CardDetailsActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.WithdrawDetailsActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.WithdrawSuccessActivity;
import com.elrarix.wakepaikehu.activity.rebuild.activity.WkbRecordActivity;
import com.elrarix.wakepaikehu.bean.Card;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import backend.Backend;
import backend.Store;

/** Commission, balance records, withdrawals and bank cards. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

    /**
     * Member id of the user created in setUp; add stamps it on every seeded row, and user() and
     * last() look rows up by it.
     */
    private int mid;

    /**
     * Runs before each test, so every test starts logged in as a fresh user and none depends on
     * another's data.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        mid = TestSupport.loginNewUser("123456");
    }

    // ---- my commission ----

    @Test
    public void commissionShowsBalanceAndOpensDetailsAndWithdraw() throws Exception {
        // The balance is written into the stored user before the screen is built, so the screen's
        // first load reads it.
        user().addProperty("balance", "120");
        final MyCommissionActivity a = build(MyCommissionActivity.class, fromMine(R.id.mine_mycommission));
        final View withdraw = a.findViewById(R.id.btn_withdraw);
        // Enabling of the withdraw button marks the end of the balance load; asserting earlier
        // would race the backend reply.
        TestSupport.waitFor(() -> withdraw.isEnabled());
        assertEquals("￥120", text(a, R.id.tv_money));
        // The tv_show tap toggles the tip, so two taps check both directions: shown with the label
        // "收起", then gone.
        click(a, R.id.tv_show);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_tip).getVisibility());
        assertEquals("收起", text(a, R.id.tv_show));
        click(a, R.id.tv_show);
        assertEquals(View.GONE, a.findViewById(R.id.tv_tip).getVisibility());

        click(a, R.id.ll_find_details);
        next(a, BalanceDetailsActivity.class);
        // Clicks the view captured before the details screen started, which is still the
        // commission screen's button.
        withdraw.performClick();
        Intent it = next(a, WithdrawActivity.class);
        assertEquals("120", it.getStringExtra("usable_money"));
        // With no earlier withdrawal record, the screen passes isFirst true; the next test's
        // status-2 withdrawal is what lifts the minimum.
        assertTrue(it.getBooleanExtra("isFirst", false));
    }

    @Test
    public void commissionBelowTheLaterMinimumDisablesWithdrawAndExplains() throws Exception {
        // A balance of 50 sits below the 80 minimum that withdrawChecksAmountMinimumAndAccount
        // shows once a past withdrawal exists.
        user().addProperty("balance", "50");
        // Seeds a withdrawal (style 11, way 1, status 2) so the user is no longer on a first
        // withdrawal.
        record("11", "5", "way", "1", "status", "2");
        final MyCommissionActivity a = build(MyCommissionActivity.class, new Intent());
        TestSupport.waitFor(() -> "￥50".equals(text(a, R.id.tv_money)));
        // Gives the follow-up request that disables the button time to return after the balance
        // text appears.
        TestSupport.settle(300);
        assertFalse(a.findViewById(R.id.btn_withdraw).isEnabled());
        // The disabled button still reacts: it opens an explaining dialog, and no activity is
        // started.
        click(a, R.id.btn_withdraw);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        d.findViewById(R.id.tv_know).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void commissionWithdrawWithoutABalanceExplains() throws Exception {
        // Member id 0 makes the backend answer "用户不存在", so no balance ever loads.
        TestSupport.app().getCurrentUser().setMid(0);
        MyCommissionActivity a = build(MyCommissionActivity.class, new Intent());
        TestSupport.waitToast("用户不存在");
        click(a, R.id.btn_withdraw);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // ---- balance details ----

    @Test
    public void balanceDetailsTabsShowTheirRecordsAndRowsOpenByKind() throws Exception {
        // Seeds one record of each kind the list distinguishes: withdrawal 11, rebate 21, returned
        // balance 22 and a style-33 recharge; ids rise in this order.
        int draw = record("11", "30", "way", "1", "name", "张三", "number", "zs@example.com", "status", "1");
        int rebate = record("21", "10", "nickname", "阿派");
        record("22", "20");
        int wkb = record("33", "100", "score", "110");
        final BalanceDetailsActivity a = build(BalanceDetailsActivity.class, new Intent());
        final RecyclerView rv = a.findViewById(R.id.rv_details);
        // The "all" tab shows all four, and the highest id, the style-33 record, is row 0, so
        // newest comes first.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 4);
        TestSupport.settle(200);
        assertEquals("微客币充值", rowText(rv, 0, R.id.tv_title));

        // The income tab keeps only styles 21 and 22, with the returned balance (newer) above the
        // rebate.
        click(a, R.id.rl_income_details);
        TestSupport.settle(100);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("提现余额返回", rowText(rv, 0, R.id.tv_title));
        assertEquals("+ ￥ 10", rowText(rv, 1, R.id.tv_num));
        rv.getChildAt(1).performClick();
        // An income row opens WithdrawDetailsActivity carrying the record id as "relevance".
        assertEquals("" + rebate, next(a, WithdrawDetailsActivity.class).getStringExtra("relevance"));

        click(a, R.id.rl_withdraw_details);
        TestSupport.settle(100);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("提现", rowText(rv, 0, R.id.tv_title));
        rv.getChildAt(0).performClick();
        assertEquals("" + draw, next(a, WithdrawSuccessActivity.class).getStringExtra("relevance"));

        // Back on "all", row 0 is the style-33 record, which opens WkbRecordActivity with the id
        // under "id" instead of "relevance".
        click(a, R.id.rl_all);
        TestSupport.settle(100);
        rv.getChildAt(0).performClick();
        assertEquals("" + wkb, next(a, WkbRecordActivity.class).getStringExtra("id"));
    }

    @Test
    public void balanceDetailsLoadsMoreAtTheEndAndRefreshReloads() throws Exception {
        // Twelve rebates of 1 to 12 span two pages: 10 on the first load, 2 more on the next.
        for (int i = 0; i < 12; i++) record("21", "" + (i + 1), "nickname", "阿派");
        final BalanceDetailsActivity a = build(BalanceDetailsActivity.class, new Intent());
        final RecyclerView rv = a.findViewById(R.id.rv_details);
        click(a, R.id.rl_income_details);
        // rv_details stays filled from the all tab until the income tab's own load arrives with
        // exactly one page of 10.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 10);
        rv.scrollToPosition(9);
        TestSupport.settle(100);
        // A negative drag at the list end pulls up the refresh layout, which loads the next page
        // and grows the adapter to 12.
        drag(a.findViewById(R.id.smart_refresh), -400);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 12);
        idleFor(1000);

        // A new returned-balance record is added only now, so just a reload from page one can put
        // it at the top.
        record("22", "7");
        rv.scrollToPosition(0);
        TestSupport.settle(100);
        // A positive drag at the top pulls down to refresh; the count drops back to one page of 10
        // with the new style-22 record first.
        drag(a.findViewById(R.id.smart_refresh), 400);
        idleFor(1600);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 10 && rv.getChildCount() > 0
                && "提现余额返回".equals(rowText(rv, 0, R.id.tv_title)));
    }

    // ---- withdraw ----

    @Test
    public void withdrawToAlipayTakesTheBalanceAndShowsTheSubmittedSteps() throws Exception {
        user().addProperty("balance", "120");
        WithdrawActivity a = withdraw("120", true);
        assertEquals("可用余额120元", text(a, R.id.tv_usable_money));
        // Withdraw-all copies the usable amount into et_money; the clean icon then empties it and
        // hides itself.
        click(a, R.id.tv_withdraw_all);
        assertEquals("120", text(a, R.id.et_money));
        click(a, R.id.iv_clean);
        assertEquals(View.GONE, a.findViewById(R.id.iv_clean).getVisibility());

        type(a, R.id.et_money, "100");
        type(a, R.id.et_account, "zs@example.com");
        type(a, R.id.et_name, "张三");
        // submit taps "next" and returns the success-page intent, whose "price" is the amount
        // typed.
        Intent it = submit(a);
        assertEquals("100", it.getStringExtra("price"));
        assertTrue(a.isFinishing());
        // The withdrawal is taken from the stored balance at once: 120 - 100 = 20, and the new
        // record starts at status 1.
        assertEquals("20", str(user(), "balance"));
        assertEquals("1", str(last(), "status"));
        assertEquals("zs@example.com", str(last(), "number"));

        // Built from the submit intent, the success page shows the submitted steps from extras
        // alone: two rows, the first naming the receiving account.
        WithdrawSuccessActivity ok = build(WithdrawSuccessActivity.class, it);
        assertEquals("提现成功", text(ok, R.id.tv_status));
        assertEquals(View.GONE, ok.findViewById(R.id.ll_detail).getVisibility());
        RecyclerView steps = ok.findViewById(R.id.rvTrace);
        TestSupport.settle(100);
        assertEquals(2, steps.getChildCount());
        assertTrue(rowText(steps, 0, R.id.tv_detail).contains("收款账户：zs@example.com"));

        // Built instead from a record id with style 11, the same page loads the record and shows
        // name, newline and the Alipay account.
        final WithdrawSuccessActivity rec = build(WithdrawSuccessActivity.class, record(last().get("id").getAsInt(), "11"));
        TestSupport.waitFor(() -> text(rec, R.id.tv_account).equals("张三\n支付宝账户zs@example.com"));
        // For status 1 the second step row reads "审核中".
        assertEquals("审核中", rowText((ViewGroup) rec.findViewById(R.id.rvTrace), 1, R.id.tv_title));
    }

    @Test
    public void withdrawChecksAmountMinimumAndAccount() throws Exception {
        user().addProperty("balance", "100");
        // A past Alipay withdrawal carrying name and number; with isFirst false the form prefills
        // both from it and the minimum becomes 80.
        record("11", "5", "way", "1", "name", "张三", "number", "zs@example.com", "status", "2");
        final WithdrawActivity a = withdraw("100", false);
        TestSupport.waitFor(() -> "zs@example.com".equals(text(a, R.id.et_account)));
        assertEquals("张三", text(a, R.id.et_name));
        // The minimum is shown as the hint of the empty amount field.
        assertEquals("起提金额80", ((TextView) a.findViewById(R.id.et_money)).getHint().toString());

        // With nothing typed, a tap toasts first; amounts that fail later checks answer with a
        // dialog.
        steps(a, R.id.withdraw_xiayibu, "", "请填写金额");
        type(a, R.id.et_money, ".");
        click(a, R.id.withdraw_xiayibu);
        assertEquals("起提金额80元", dialogMessage());
        // 120 is above the usable 100, so the over-balance label shows as soon as it is typed and
        // a tap opens the over-balance dialog.
        type(a, R.id.et_money, "120");
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_over_usable_money).getVisibility());
        click(a, R.id.withdraw_xiayibu);
        assertEquals("输入金额已大于可用余额", dialogMessage());
        // 50 is within the balance, which hides the label, but it is still below the minimum of
        // 80.
        type(a, R.id.et_money, "50");
        assertEquals(View.GONE, a.findViewById(R.id.tv_over_usable_money).getVisibility());
        click(a, R.id.withdraw_xiayibu);
        assertEquals("起提金额80元", dialogMessage());
        type(a, R.id.et_money, "90");
        // 90 passes the amount checks; clearing the name and then the account shows their toasts
        // in that order.
        steps(a, R.id.withdraw_xiayibu, "et_name=", "请填写账户名", "et_name=张三", "", "et_account=", "请填写账号");
        // In card mode no card is selected yet, so "next" asks for one instead of submitting.
        click(a, R.id.withdraw_card);
        steps(a, R.id.withdraw_xiayibu, "", "请选择银行卡");
        TestSupport.settle(200);
        // No attempt reached the backend, so the balance is still 100.
        assertEquals("100", str(user(), "balance"));
    }

    @Test
    public void withdrawToWeChatNeedsABoundAccount() throws Exception {
        user().addProperty("balance", "30");
        WithdrawActivity a = withdraw("30", true);
        // WeChat mode hides the account fields and takes the account from the user's openid.
        click(a, R.id.withdraw_weixin);
        assertEquals(View.GONE, a.findViewById(R.id.ll_account).getVisibility());
        type(a, R.id.et_money, "10");
        click(a, R.id.withdraw_xiayibu);
        // Without an openid, "next" asks to bind WeChat; the negative button declines and the
        // balance stays 30.
        TestSupport.waitFor(() -> "您还未绑定微信，是否立即绑定微信？".equals(dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("30", str(user(), "balance"));

        // The openid is set on the stored user while the form is open; the next submit finds it,
        // sends way "2" and records the openid as the number.
        user().addProperty("openid", "wx_o_" + mid);
        assertEquals("2", submit(a).getStringExtra("way"));
        assertEquals("wx_o_" + mid, str(last(), "number"));
        assertEquals("20", str(user(), "balance"));
    }

    @Test
    public void withdrawToCardSendsTheCardShownAsChosen() throws Exception {
        user().addProperty("balance", "200");
        card("1", "6222000011112222");
        card("2", "6217000033334444");
        // The last withdrawal went to card 6217000033334444 (way 3), the second seeded card.
        record("11", "5", "way", "3", "name", "建设银行", "number", "6217000033334444", "status", "2");
        final WithdrawActivity a = withdraw("200", false);
        final RecyclerView cards = a.findViewById(R.id.rv_card);
        click(a, R.id.withdraw_card);
        TestSupport.waitFor(() -> cards.getAdapter() != null && cards.getChildCount() == 2);
        // A tap marks row 0 by showing its rl_selected view.
        cards.getChildAt(0).performClick();
        TestSupport.settle(100);
        assertEquals(View.VISIBLE, cards.getChildAt(0).findViewById(R.id.rl_selected).getVisibility());

        // Switching to Alipay and back installs a new adapter; waiting for a different instance
        // keeps the old list from passing the check.
        final RecyclerView.Adapter<?> first = cards.getAdapter();
        click(a, R.id.withdraw_zhifubao);
        click(a, R.id.withdraw_card);
        // The rebuilt list ignores the earlier tap and marks the card matching the last
        // withdrawal's number, row 1.
        TestSupport.waitFor(() -> cards.getAdapter() != first && cards.getChildCount() == 2);
        assertEquals(View.GONE, cards.getChildAt(0).findViewById(R.id.rl_selected).getVisibility());
        assertEquals(View.VISIBLE, cards.getChildAt(1).findViewById(R.id.rl_selected).getVisibility());
        type(a, R.id.et_money, "100");
        click(a, R.id.withdraw_xiayibu);
        // The intent and the stored record both carry the card marked in the list, with the bank
        // name from the earlier withdrawal; 200 - 100 leaves 100.
        assertEquals("6217000033334444", submit(a).getStringExtra("number"));
        TestSupport.settle(300);
        assertEquals("100", str(user(), "balance"));
        assertEquals("6217000033334444", str(last(), "number"));
        assertEquals("建设银行", str(last(), "name"));
    }

    // ---- record details ----

    @Test
    public void recordDetailsShowAWithdrawalsStepsAndOtherRecords() throws Exception {
        // A bank-card withdrawal (way 3) with status 3 and an agreetime, so the page draws a
        // rejected two-step trace.
        final int draw = record("11", "50", "way", "3", "name", "工商银行", "number", "6222020200112233445",
                "status", "3", "agreetime", "1712044800");
        final WithdrawSuccessActivity s = build(WithdrawSuccessActivity.class, record(draw, "11"));
        // tv_code shows the ordercode, which record builds as "2024" followed by the id.
        TestSupport.waitFor(() -> text(s, R.id.tv_code).equals("2024" + draw));
        assertEquals("提现 ￥50", text(s, R.id.tv_status));
        assertEquals("银行卡", text(s, R.id.tv_style));
        // The account line is the bank name plus the last four digits of the number: ...445 ends
        // in 3445.
        assertEquals("工商银行(尾号3445)", text(s, R.id.tv_account));
        RecyclerView steps = s.findViewById(R.id.rvTrace);
        TestSupport.settle(100);
        // Status 3 gives "待审核" then "审核拒绝".
        assertEquals("待审核", rowText(steps, 0, R.id.tv_title));
        assertEquals("审核拒绝", rowText(steps, 1, R.id.tv_title));

        // A returned-balance record (22) shows the back section and names its own ordercode in the
        // description.
        int back = record("22", "50");
        final WithdrawDetailsActivity d = build(WithdrawDetailsActivity.class, record(back, "22"));
        TestSupport.waitFor(() -> text(d, R.id.tv_status).equals("余额退还 ￥50"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_back).getVisibility());
        assertTrue(text(d, R.id.tv_description).contains("2024" + back));
        // With an empty shopname the rebate page shows "平台充值" as the shop.
        int rebate = record("21", "10", "nickname", "阿派", "shopname", "");
        final WithdrawDetailsActivity r = build(WithdrawDetailsActivity.class, record(rebate, "21"));
        TestSupport.waitFor(() -> text(r, R.id.tv_status).equals("下线返点 ￥10"));
        assertEquals("阿派", text(r, R.id.tv_name));
        assertEquals("平台充值", text(r, R.id.tv_shop));

        // Relevance 1 asked for as a rebate: the page expects no data, toasts "未查询到任何数据" and
        // finishes.
        final WithdrawDetailsActivity none = build(WithdrawDetailsActivity.class, record(1, "21"));
        TestSupport.waitFor(() -> none.isFinishing());
        assertEquals("未查询到任何数据", ShadowToast.getTextOfLatestToast());
    }

    // ---- my bank cards, add a card ----

    @Test
    public void myCardOpensItsDetailsWhichUnbindIt() throws Exception {
        // One card with bank_id 4 and type 1, which the list shows as 中国银行, 借记卡 and the last four
        // digits.
        card("4", "6216000055556666");
        ActivityController<MyCardActivity> c = Robolectric.buildActivity(MyCardActivity.class).setup();
        final ListView list = c.get().findViewById(R.id.bank_card_listview);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals("中国银行", rowText(list, 0, R.id.bank_card_management_name));
        assertEquals("借记卡", rowText(list, 0, R.id.card_type));
        assertEquals("6666", rowText(list, 0, R.id.card_num));
        list.getChildAt(0).findViewById(R.id.delete_card).performClick();
        final CardDetailsActivity d = build(CardDetailsActivity.class, next(c.get(), CardDetailsActivity.class));
        assertEquals("尾号6666", text(d, R.id.tv_code));
        // The holder name 李小明 is shown with its first character masked as "*".
        assertEquals("*小明", text(d, R.id.tv_name));

        click(d, R.id.tv_delete);
        TestSupport.waitFor(() -> d.isFinishing());
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.store().all("cards", "mid", mid).isEmpty());
        // Pause then resume makes the list reload; with no cards left it ends with no adapter at
        // all.
        c.pause().resume();
        TestSupport.waitFor(() -> list.getAdapter() == null);
    }

    @Test
    public void addCardPicksABankChecksTheSmsCodeAndTheCardIsListed() throws Exception {
        final AddCardActivity a = build(AddCardActivity.class, new Intent());
        click(a, R.id.et_bank);
        // The bank picker popup is reached through the private field "popupWindow", since no
        // public accessor is used.
        PopupWindow pop = ReflectionHelpers.getField(a, "popupWindow");
        final ListView banks = pop.getContentView().findViewById(R.id.list1);
        TestSupport.waitFor(() -> banks.getAdapter().getCount() > 1);
        // Confirming before a bank is picked leaves the popup open.
        pop.getContentView().findViewById(R.id.tv_ok).performClick();
        assertTrue(pop.isShowing());
        Card bank = (Card) banks.getAdapter().getItem(1);
        // Picks row 1; confirming then writes that bank's name into et_bank.
        banks.performItemClick(null, 1, 1);
        pop.getContentView().findViewById(R.id.tv_ok).performClick();
        assertEquals(bank.getName(), text(a, R.id.et_bank));

        final String mobile = TestSupport.newMobile();
        type(a, R.id.et_name, "李小明");
        type(a, R.id.et_account, "6228480012345678");
        type(a, R.id.et_phone, mobile);
        // The send tap stores a code for the mobile in the backend and starts the countdown at
        // "60秒".
        click(a, R.id.tv_send_code);
        TestSupport.waitFor(() -> Backend.store().code(mobile) != null && "60秒".equals(text(a, R.id.tv_send_code)));
        // "000000" is taken as wrong; the code read back from the store then succeeds.
        type(a, R.id.et_code, "000000");
        click(a, R.id.tv_add_card);
        TestSupport.waitToast("验证码错误");
        type(a, R.id.et_code, Backend.store().code(mobile));
        click(a, R.id.tv_add_card);
        TestSupport.waitFor(() -> a.isFinishing());
        // The saved card carries the picked bank's id as bank_id.
        assertEquals(bank.getId(), str(Backend.store().find("cards", "cardNumber", "6228480012345678"), "bank_id"));

        // ChoiceCardActivity lists the user's single card under the picked bank's name.
        final ListView list = build(ChoiceCardActivity.class, new Intent()).findViewById(R.id.withdraw_bank_list);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        assertEquals(bank.getName(), rowText(list, 0, R.id.withdraw_bank_list_name));
    }

    @Test
    public void addCardChecksItsFieldsInOrder() throws Exception {
        AddCardActivity a = build(AddCardActivity.class, new Intent());
        // Fields are checked top to bottom: name, card number (15 digits rejected, 16 accepted),
        // phone presence and format, then the code.
        steps(a, R.id.tv_add_card, "", "请输入持卡人姓名", "et_name=李小明", "请输入正确的卡号",
                "et_account=622848001234567", "请输入正确的卡号", "et_account=6228480012345678", "请输入手机号",
                "et_phone=1390000", "号码格式不正确", "et_phone=" + TestSupport.newMobile(), "请输入验证码");
        type(a, R.id.et_code, "123456");
        click(a, R.id.tv_add_card);
        // The bank is checked after every field, and the rejected form writes no card.
        TestSupport.waitToast("请选择银行");
        assertTrue(Backend.store().all("cards", "mid", mid).isEmpty());
    }

    // ---- screens nothing starts ----

    @Test
    public void incomeAndWithdrawalRecordScreensListTheirRecords() throws Exception {
        // With no records the empty-state view shows.
        final IncomeDetailsActivity none = build(IncomeDetailsActivity.class, new Intent());
        TestSupport.waitFor(() -> none.findViewById(R.id.income_details_wu).getVisibility() == View.VISIBLE);
        record("21", "10", "nickname", "阿派");
        record("11", "30", "way", "1", "name", "张三", "number", "zs@example.com", "status", "1");

        // The income list keeps the rebate only, as "+10" named after the nickname; the withdrawal
        // list keeps the Alipay withdrawal as "-30".
        final ListView in = build(IncomeDetailsActivity.class, new Intent()).findViewById(R.id.income_details_list);
        TestSupport.waitFor(() -> in.getChildCount() == 1);
        assertEquals("阿派办理会员返利", rowText(in, 0, R.id.income_details_list_name));
        assertEquals("+10", rowText(in, 0, R.id.income_details_list_number));
        assertTrue(rowText(in, 0, R.id.income_details_list_time).startsWith("2023-11-"));

        final ListView out = build(WithdrawRecordActivity.class, new Intent()).findViewById(R.id.withdraw_record_list);
        TestSupport.waitFor(() -> out.getChildCount() == 1);
        assertEquals("提现到支付宝", rowText(out, 0, R.id.income_details_list_name));
        assertEquals("-30", rowText(out, 0, R.id.income_details_list_number));
        assertTrue(rowText(out, 0, R.id.income_details_list_time).startsWith("2023-11-"));
    }

    @Test
    public void choiceCardMarksTheGivenIndexAndReturnsTheTappedOne() throws Exception {
        card("1", "6222000011112222");
        card("2", "6217000033334444");
        // The "index" extra, a string, marks that row as chosen.
        ChoiceCardActivity c = build(ChoiceCardActivity.class, new Intent().putExtra("index", "1"));
        final ListView list = c.findViewById(R.id.withdraw_bank_list);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.withdraw_bank_list_xuanzhong).getVisibility());
        // Details read "尾号" plus the last four digits and the card type.
        assertEquals("尾号2222借记卡", rowText(list, 0, R.id.withdraw_bank_list_details));

        // Tapping a row ends the screen with result code 1 and the tapped position back as a
        // string.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(c.isFinishing());
        assertEquals(1, shadowOf(c).getResultCode());
        assertEquals("0", shadowOf(c).getResultIntent().getStringExtra("index"));
    }

    @Test
    public void withdrawFormForACardChecksItsFieldsAndSends() throws Exception {
        user().addProperty("balance", "100");
        WithdrawActivity w = withdraw("100", true);
        // Opened with make "3" this form is for bank cards and hides its Alipay part; the
        // WithdrawActivity built first is expected to finish once this form succeeds.
        final WithdrawBankCardActivity b = build(WithdrawBankCardActivity.class,
                new Intent().putExtra("make", "3").putExtra("text", "提现到银行卡"));
        assertEquals("提现到银行卡", text(b, R.id.a_title));
        assertEquals(View.GONE, b.findViewById(R.id.withdraw_bank_zhifubao).getVisibility());
        // Name, bank, branch and number are checked in order; the amount field keeps two decimals,
        // so 12.345 is stored as 12.34.
        steps(b, R.id.withdraw_bank_card_sure, "", "请填写提现金额", "withdraw_bank_card_money=12.345", "请填写提现人姓名",
                "withdraw_bank_card_names=李小明", "请填写开户行", "withdraw_bank_card_bank=中国银行", "请填写开户行名称",
                "withdraw_bank_card_bank_name=园区支行", "请填写银行卡号");
        assertEquals("12.34", text(b, R.id.withdraw_bank_card_money));
        type(b, R.id.withdraw_bank_card_bank_number, "6216000055556666");
        click(b, R.id.withdraw_bank_card_sure);
        TestSupport.waitFor(() -> b.isFinishing());
        assertEquals("提现申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(w.isFinishing());
        assertEquals("6216000055556666", str(last(), "number"));
        assertEquals("园区支行", str(last(), "bankName"));
        // The balance drops by the trimmed amount: 100 - 12.34 = 87.66.
        assertEquals("87.66", str(user(), "balance"));
    }

    // ---- helpers ----

    private static <T extends Activity> T build(Class<T> c, Intent it) {
        // setup() runs create, start and resume, so the screen has already issued its first
        // requests on return.
        return Robolectric.buildActivity(c, it).setup().get();
    }

    private static WithdrawActivity withdraw(String usable, boolean first) {
        return build(WithdrawActivity.class, new Intent().putExtra("usable_money", usable).putExtra("isFirst", first));
    }

    /** Logged in, the Mine tab's entry with this id: the intent it starts. */
    private static Intent fromMine(int id) throws Exception {
        // Opens the Mine tab on the main screen before tapping the entry, which lives on that tab.
        MainActivity main = build(MainActivity.class, new Intent());
        click(main, R.id.mine_lin);
        TestSupport.settle(100);
        click(main, id);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps "next" and waits for the success page it starts. */
    private static Intent submit(final WithdrawActivity a) throws Exception {
        // The success page starts only after the backend replies, so this polls until an intent is
        // queued before handing it to next with the expected class.
        click(a, R.id.withdraw_xiayibu);
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a, WithdrawSuccessActivity.class);
    }

    /** The extras a balance record row sends to its detail page. */
    private static Intent record(int relevance, String style) {
        // Extras a record row passes to its detail page: the id as a string under "relevance",
        // plus the style.
        return new Intent().putExtra("relevance", "" + relevance).putExtra("style", style);
    }

    /** Pairs of "field id name=text" (or "") to type, then the toast a tap on the button shows. */
    private static void steps(Activity a, int button, String... pairs) {
        // pairs needs an even length; an empty field entry skips typing and an empty toast entry
        // skips the tap, so "name=text" then "" types without tapping.
        for (int i = 0; i < pairs.length; i += 2) {
            if (!pairs[i].isEmpty()) {
                // Splits at the first "=" only, and the left side is resolved as an id resource
                // name in the app package.
                String[] kv = pairs[i].split("=", 2);
                type(a, a.getResources().getIdentifier(kv[0], "id", a.getPackageName()), kv[1]);
            }
            if (!pairs[i + 1].isEmpty()) {
                click(a, button);
                assertEquals(pairs[i + 1], ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /**
     * The stored user object itself; properties added to it are what the app's requests read.
     */
    private JsonObject user() {
        return Backend.store().user(mid);
    }

    /** Adds a balance record of this user to the backend store; returns its id. */
    private int record(String style, String money, String... kv) {
        // The caller's pairs go in first, so style, money, price, time and ordercode set below
        // override any of the same keys.
        JsonObject r = add("records", kv);
        r.addProperty("style", style);
        r.addProperty("money", money);
        // price is kept equal to money.
        r.addProperty("price", money);
        // The time is 1700000000 plus the id in seconds, so the few records of a test fall close
        // together, as the list tests' month prefix assumes.
        r.addProperty("time", "" + (1700000000 + r.get("id").getAsInt()));
        // Ordercode "2024" plus the id, e.g. id 7 gives "20247"; the detail tests build their
        // expected codes the same way.
        r.addProperty("ordercode", "2024" + r.get("id").getAsInt());
        return r.get("id").getAsInt();
    }

    private void card(String bankId, String number) {
        add("cards", "bank_id", bankId, "type", "1", "cardNumber", number, "cardholder", "李小明", "mobile", "13900000000");
    }

    /**
     * Appends a row for this user to a store list; id is one past the highest in the list, so 1
     * when it is empty.
     */
    private JsonObject add(String list, String... kv) {
        Store s = Backend.store();
        // Holds the store's lock for the read-max-then-add sequence, so two adds can't take the
        // same id.
        synchronized (s) {
            int id = 0;
            for (JsonObject o : s.all(list, null, null)) id = Math.max(id, o.get("id").getAsInt());
            JsonObject r = new JsonObject();
            r.addProperty("id", id + 1);
            r.addProperty("mid", mid);
            // kv is read in key/value pairs after id and mid are set; an odd length throws.
            for (int i = 0; i < kv.length; i += 2) r.addProperty(kv[i], kv[i + 1]);
            s.list(list).add(r);
            return r;
        }
    }

    /** This user's newest balance record. */
    private JsonObject last() {
        // Needs at least one record for this user; "newest" is the last in the store's list order.
        List<JsonObject> l = Backend.store().all("records", "mid", mid);
        return l.get(l.size() - 1);
    }

    /**
     * The key must be present, since o.get returns null for a missing one and getAsString would
     * then throw.
     */
    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    /**
     * row indexes laid-out child views, not adapter positions, so after a scroll it counts from
     * the first visible row.
     */
    private static String rowText(ViewGroup list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown or it has no android.R.id.message view.
        TextView m = d == null ? null : (TextView) d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }
}
