// Stand-in server endpoints: member card, 微客币, coupons, paying a bill, orders and reviews, activity vouchers, bank cards.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.*;
import static backend.Store.money;
import static backend.Store.text;
import static backend.Store.toDouble;

public class Pay {

    private static final String[] WEEK = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /** The member card: vIPshopid "-1" no card, "0" the platform card, else the shop whose card it is; score is the 微客币. */
    public static JsonObject getVIPinfo(Req r) {
        JsonObject u = r.s.user(r.num("mid"));
        if (u == null) return fail("用户不存在");
        String vip = text(u, "VIPshopid");
        JsonObject shop = r.s.find("shops", "id", vip);
        JsonObject card = vip.equals("0") ? r.s.db.getAsJsonObject("card") : shop == null ? new JsonObject()
                : obj("logo", text(shop, "logo"), "background", text(shop, "banner"), "title", text(shop, "title") + "会员卡");
        return ok("获取成功", "data", obj("vIPshopid", vip, "logo", text(card, "logo"), "background", text(card, "background"),
                "title", text(card, "title"), "score", text(u, "score")));
    }

    /** Coupons with their weekdays and seconds of the day (CheckRet.Coupon). */
    public static JsonObject getshopcouponbymid(Req r) {
        return coupons(r, false);
    }

    /** Coupons with their days and hours as text (CheckBean.CouponBean). */
    public static JsonObject getshopcouponbymidnew(Req r) {
        return coupons(r, true);
    }

    /** The shop's member coupons usable now, and its new-user coupons unless the user already paid with one there. */
    private static JsonObject coupons(Req r, boolean asText) {
        if (r.s.user(r.num("mid")) == null) return fail("请先登录");
        if (r.s.find("shops", "id", r.num("shopid")) == null) return fail("店铺不存在");
        boolean usedNew = false;
        for (JsonObject o : r.s.all("orders", "mid", r.num("mid"))) {
            JsonObject c = r.s.find("coupons", "id", text(o, "couponid"));
            usedNew |= Store.is(o, "status", 1) && Store.is(o, "shopid", r.num("shopid")) && c != null && Store.is(c, "type", 1);
        }
        List<Object> coupon = new ArrayList<>(), fresh = new ArrayList<>();
        for (JsonObject c : r.s.all("coupons", "shopid", r.num("shopid"))) {
            if (!usable(c)) continue;
            JsonObject o = asText ? pick(c, "id", "type", "style", "equal_price", "minus_price", "restrictions", "shared")
                    : pick(c, "id", "type", "style", "equal_price", "minus_price", "begin_week", "end_week", "begin_hi", "end_hi",
                    "usertotal", "number", "restrictions", "shared");
            if (asText) {
                o.addProperty("use_week_final", WEEK[Store.toInt(text(c, "begin_week"))] + "至" + WEEK[Store.toInt(text(c, "end_week"))]);
                o.addProperty("begin_hi_unix", clock(text(c, "begin_hi")));
                o.addProperty("end_hi_unix", clock(text(c, "end_hi")));
            }
            if (Store.is(c, "type", 2)) coupon.add(o);
            else if (!usedNew) fresh.add(o);
        }
        return ok("获取成功", "coupon", coupon, "new_coupon", fresh);
    }

    /** Within its weekdays and hours, and under its issue limit (number 0 = none). */
    private static boolean usable(JsonObject c) {
        java.time.LocalDateTime now = java.time.LocalDateTime.now();
        int day = now.getDayOfWeek().getValue(), second = now.toLocalTime().toSecondOfDay(), number = Store.toInt(text(c, "number"));
        return Store.toInt(text(c, "begin_week")) <= day && day <= Store.toInt(text(c, "end_week"))
                && Store.toInt(text(c, "begin_hi")) <= second && second < Store.toInt(text(c, "end_hi"))
                && (number == 0 || Store.toInt(text(c, "usertotal")) < number);
    }

    private static String clock(String secondsOfDay) {
        int s = Store.toInt(secondsOfDay);
        return String.format("%02d:%02d", s / 3600, s / 60 % 60);
    }

    /**
     * Creates an unpaid order: price in total, undiscount of it without discount, coupon id (0/-1 none) and dike, the
     * 微客币 the coupon lets the user spend. Answers the order as the app's Ordercode.
     */
    public static JsonObject payTheBillNew(Req r) {
        JsonObject u = r.s.user(r.num("mid"));
        JsonObject shop = r.s.find("shops", "id", r.num("shop_id"));
        if (u == null) return fail("请先登录");
        if (shop == null) return fail("店铺不存在");
        double price = r.dbl("price"), undiscount = Math.max(0, r.dbl("undiscount"));
        long dike = Math.round(Math.max(0, r.dbl("dike")));
        if (price <= 0) return fail("请输入支付金额");
        if (undiscount > price) return fail("输入金额有误");
        JsonObject c = r.num("id") > 0 ? r.s.find("coupons", "id", r.num("id")) : null;
        if (r.num("id") > 0 && (c == null || !Store.is(c, "shopid", text(shop, "id")))) return fail("优惠券不可用");
        double base = price - undiscount, equal = c == null ? 0 : toDouble(text(c, "equal_price"));
        if (c != null && Store.is(u, "VIPshopid", -1)) return fail("请先办理会员卡");
        if (c != null && !usable(c)) return fail("优惠券当前不可用");
        if (c != null && base < equal) return fail("未达到优惠券使用金额");
        double most = c == null ? 0 : toDouble(text(c, "minus_price")) * (Store.is(c, "style", 2) ? Math.floor(base / equal) : 1);
        if (dike > most) return fail(c == null ? "请选择优惠券" : "抵扣金额有误");
        if (dike > Store.toInt(text(u, "score"))) return fail("微客币不足，请充值");
        JsonObject o = r.s.add("orders", "oid", obj("ordercode", r.s.orderCode(), "mid", r.num("mid"), "shopid", text(shop, "id"),
                "price", money(price), "undiscount", money(undiscount), "couponid", c == null ? "0" : text(c, "id"),
                "dike", String.valueOf(dike), "payprice", money(price - dike), "status", "0", "time", Store.now(), "pingjia", 0));
        return ok("下单成功", "data", obj("activity_id", Store.is(shop, "is_activity", 1) ? text(shop, "activity_id") : "0",
                "ordercode", text(o, "ordercode"), "payprice", text(o, "payprice"), "dike", text(o, "dike"), "yue", text(u, "score"),
                "title", text(shop, "title"), "time", Store.date(text(o, "time"), "yyyy-MM-dd HH:mm:ss")));
    }

    /** Confirms an order paid with 微客币 (paytype 3): spends them and writes a 微客币 record; any other pay type answers unpaid. */
    public static JsonObject paySuccessForConsume(Req r) {
        JsonObject o = r.s.find("orders", "ordercode", r.str("ordercode"));
        if (o == null) return fail("订单不存在");
        if (!Store.is(o, "status", 0)) return fail("订单已支付");
        if (r.num("paytype") != 3) return fail("订单未支付");
        JsonObject u = r.s.user(Store.toInt(text(o, "mid")));
        int score = Store.toInt(text(u, "score")), dike = Store.toInt(text(o, "dike"));
        if (dike > score) return fail("微客币不足");
        u.addProperty("score", String.valueOf(score - dike));
        o.addProperty("status", "1");
        o.addProperty("paytype", r.str("paytype"));
        o.addProperty("paytime", Store.now());
        String shop = text(r.s.find("shops", "id", text(o, "shopid")), "title");
        r.s.add("scores", "id", obj("mid", text(o, "mid"), "title", shop + "消费抵扣", "score", "-" + dike, "time", Store.now()));
        return ok("抵扣成功");
    }

    /** Counts one more use of a coupon (against its issue limit). */
    public static JsonObject minuscoupon(Req r) {
        JsonObject c = r.s.find("coupons", "id", r.num("couponid"));
        if (c == null) return fail("优惠券不存在");
        c.addProperty("usertotal", String.valueOf(Store.toInt(text(c, "usertotal")) + 1));
        return ok("操作成功");
    }

    public static JsonObject getPaySuccessByOrderid(Req r) {
        JsonObject o = r.s.find("orders", "ordercode", r.str("ordercode"));
        if (o == null || !Store.is(o, "status", 1)) return fail("订单不存在或未支付");
        String type = text(o, "paytype");
        return ok("获取成功", "data", obj("payprice", text(o, "payprice"), "shopName", text(r.s.find("shops", "id", text(o, "shopid")), "title"),
                "ordercode", text(o, "ordercode"), "paytype", type.equals("1") ? "支付宝" : type.equals("2") ? "微信支付" : "微客币抵扣"));
    }

    /** Gives the user the voucher of a shop's activity (once), valid 30 days. */
    public static JsonObject addactivityqrcode(Req r) {
        JsonObject shop = r.s.find("shops", "id", r.num("shop_id"));
        if (r.s.user(r.num("user_id")) == null || shop == null || r.num("activity_id") == 0
                || !Store.is(shop, "activity_id", r.num("activity_id")) || !Store.is(shop, "is_activity", 1)) return fail("活动不存在");
        for (JsonObject v : r.s.all("vouchers", "mid", r.num("user_id"))) {
            if (Store.is(v, "activity_id", r.num("activity_id"))) return ok("已领取过该活动券");
        }
        long now = Long.parseLong(Store.now());
        r.s.add("vouchers", "id", obj("mid", r.num("user_id"), "shopid", text(shop, "id"), "activity_id", r.num("activity_id"),
                "title", text(shop, "activity"), "begin_time", String.valueOf(now), "end_time", String.valueOf(now + 30 * 86400),
                "code", r.s.orderCode().substring(8), "status", 1));
        return ok("领取成功");
    }

    /** The QR code image of the user's newest usable voucher at a shop. */
    public static JsonObject getactivityqrcode(Req r) {
        String code = null;
        for (JsonObject v : r.s.all("vouchers", "mid", r.num("user_id"))) {
            if (Store.is(v, "shopid", r.num("shop_id")) && status(v) == 1) code = text(v, "code");
        }
        return code == null ? fail("暂无可用的活动券") : ok("获取成功", "qrcode", r.s.base + "/qrcode/" + code + ".png");
    }

    /** 兑换券: status 1 usable, 0 used, 2 expired. */
    public static JsonObject getDHJListBymid(Req r) {
        List<Object> data = new ArrayList<>();
        for (JsonObject v : page(r.s.all("vouchers", "mid", r.num("mid")), r.num("pages"), r.num("showNum"))) {
            JsonObject o = pick(v, "title", "begin_time", "end_time", "code");
            o.addProperty("shopName", text(r.s.find("shops", "id", text(v, "shopid")), "title"));
            o.addProperty("status", status(v));
            data.add(o);
        }
        return data.isEmpty() ? fail("暂无兑换券") : ok("获取成功", "data", data);
    }

    private static int status(JsonObject v) {
        boolean expired = Long.parseLong(text(v, "end_time")) < Long.parseLong(Store.now());
        return Store.is(v, "status", 1) && expired ? 2 : Store.toInt(text(v, "status"));
    }

    /** The 微客币 recharge packages. */
    public static JsonObject getPaypalList(Req r) {
        if (r.s.user(r.num("mid")) == null) return fail("请先登录");
        List<Object> data = new ArrayList<>();
        for (JsonObject p : r.s.all("recharges", null, null)) {
            JsonObject o = pick(p, "recharg_id", "price", "score");
            o.addProperty("make", false);
            data.add(o);
        }
        return ok("获取成功", "data", data);
    }

    public static JsonObject getScoreRecordBymid(Req r) {
        List<JsonObject> all = r.s.all("scores", "mid", r.num("mid"));
        java.util.Collections.reverse(all);
        List<Object> data = new ArrayList<>();
        for (JsonObject s : page(all, r.num("pages"), 10)) {
            JsonObject o = pick(s, "title", "score");
            o.addProperty("time", Store.date(text(s, "time"), "yyyy-MM-dd HH:mm"));
            data.add(o);
        }
        return ok("获取成功", "data", data);
    }

    /** A 微客币 recharge record (a balance record of style 33). */
    public static JsonObject getScoreDetail(Req r) {
        JsonObject rec = r.s.find("records", "id", r.num("idcode"));
        if (rec == null || !Store.is(rec, "style", 33)) return fail("记录不存在");
        return ok("获取成功", "data", pick(rec, "price", "score", "paytype", "paytypeinfo", "yue_dikou", "ordercode", "time"));
    }

    /** The user's paid orders, newest first (allList), and those not reviewed yet (noList, no). */
    public static JsonObject getOrderListBymid(Req r) {
        if (r.s.user(r.num("mid")) == null) return fail("用户不存在");
        List<Object> all = new ArrayList<>(), no = new ArrayList<>();
        for (JsonObject o : r.s.all("orders", "mid", r.num("mid"))) {
            if (!Store.is(o, "status", 1)) continue;
            JsonObject shop = r.s.find("shops", "id", text(o, "shopid"));
            JsonObject row = obj("oid", o.get("oid"), "order_id", o.get("oid"), "shopid", Store.toInt(text(o, "shopid")),
                    "title", text(shop, "title"), "logo", text(shop, "logo"), "banner", text(shop, "banner"), "ordercode", text(o, "ordercode"),
                    "paytime", text(o, "paytime"), "payprice", text(o, "payprice"), "discount", text(o, "dike"),
                    "undiscount", String.format("%.2f", toDouble(text(o, "undiscount"))), "pingjia", Store.toInt(text(o, "pingjia")));
            all.add(0, row);
            if (Store.is(o, "pingjia", 0)) no.add(0, row);
        }
        return ok("获取成功", "allList", all, "noList", no, "no", no.size());
    }

    /** A review of a paid order; it changes the shop's rating. */
    public static JsonObject submitContentByOrdercode(Req r) {
        JsonObject o = r.s.find("orders", "oid", r.num("order_id"));
        if (o == null || !Store.is(o, "mid", r.num("mid")) || !Store.is(o, "shopid", r.num("shop_id"))) return fail("订单不存在");
        if (!Store.is(o, "status", 1)) return fail("订单未支付，不能评价");
        if (Store.is(o, "pingjia", 1)) return fail("该订单已评价");
        int score = r.num("score");
        if (score < 1 || score > 5 || r.str("content").isEmpty()) return fail("请评分并填写评价内容");
        r.s.add("reviews", "id", obj("mid", r.num("mid"), "shopid", r.num("shop_id"), "order_id", r.num("order_id"), "score", score,
                "content", r.str("content"), "picture", r.str("picture"), "time", Store.now()));
        o.addProperty("pingjia", 1);
        JsonObject shop = r.s.find("shops", "id", r.num("shop_id"));
        int votes = Store.toInt(text(shop, "votes"));
        shop.addProperty("rate", (toDouble(text(shop, "rate")) * votes + score) / (votes + 1));
        shop.addProperty("votes", votes + 1);
        return ok("评价成功");
    }

    // ---- bank cards ----

    public static JsonObject getBankList(Req r) {
        List<Object> data = new ArrayList<>();
        for (JsonObject b : r.s.all("banks", null, null)) data.add(pick(b, "id", "name"));
        return ok("获取成功", "data", data);
    }

    public static JsonObject getMyCardList(Req r) {
        if (r.s.user(r.num("mid")) == null) return fail("用户不存在");
        List<Object> data = new ArrayList<>();
        for (JsonObject c : r.s.all("cards", "mid", r.num("mid"))) {
            JsonObject bank = r.s.find("banks", "id", text(c, "bank_id"));
            JsonObject o = pick(c, "id", "type", "cardNumber", "cardholder", "mobile");
            o.addProperty("name", text(bank, "name"));
            o.addProperty("logo", text(bank, "logo"));
            o.addProperty("selected", 0);
            data.add(o);
        }
        return ok(data.isEmpty() ? "暂无银行卡，请先添加" : "获取成功", "data", data);
    }

    public static JsonObject listShopBankCard(Req r) {
        return getMyCardList(r);
    }

    public static JsonObject addMyCardtest(Req r) {
        if (r.s.user(r.num("mid")) == null) return fail("请先登录");
        if (r.str("cardholder").isEmpty()) return fail("请填写持卡人");
        if (!r.str("cardNumber").matches("\\d{16,19}")) return fail("银行卡号格式不正确");
        if (r.s.find("banks", "id", r.str("bank_id")) == null) return fail("请选择银行");
        if (r.s.find("cards", "cardNumber", r.str("cardNumber")) != null) return fail("该银行卡已绑定");
        if (!r.s.useCode(r.str("mobile"), r.str("verify_code"))) return fail("验证码错误");
        r.s.add("cards", "id", obj("mid", r.num("mid"), "bank_id", r.str("bank_id"), "type", r.num("type") == 2 ? "2" : "1",
                "cardNumber", r.str("cardNumber"), "cardholder", r.str("cardholder"), "mobile", r.str("mobile")));
        return ok("添加成功");
    }

    public static JsonObject delMyCard(Req r) {
        return deleteCard(r, r.num("id"));
    }

    public static JsonObject delshopbank(Req r) {
        return deleteCard(r, r.num("shopbankid"));
    }

    private static JsonObject deleteCard(Req r, int id) {
        JsonObject c = r.s.find("cards", "id", id);
        if (c == null || !Store.is(c, "mid", r.num("mid"))) return fail("银行卡不存在");
        r.s.list("cards").remove(c);
        return ok("解绑成功");
    }
}
