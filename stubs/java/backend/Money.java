// Stand-in server endpoints: commission balance, balance records (rebates, withdrawals, refunds), withdrawing.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static backend.Backend.*;
import static backend.Store.money;
import static backend.Store.text;
import static backend.Store.toDouble;

/**
 * Balance records ("records") have a style: 11 withdrawal (status 1 pending, 2 paid, 3 refused), 12 shop
 * consumption, 21 rebate from a team member, 22 refund of a refused withdrawal, 33 微客币 recharge.
 */
public class Money {

    public static JsonObject getMyBalance(Req r) {
        JsonObject u = r.s.user(r.num("mid"));
        return u == null ? fail("用户不存在") : ok("获取成功", "balance", money(toDouble(text(u, "balance"))));
    }

    /** drawway 0: minmoney, 1 before the first withdrawal and 80 after; 1 Alipay, 2 WeChat, 3 card: the last account used that way. */
    public static JsonObject getlastdrawinfo(Req r) {
        List<JsonObject> draws = withdrawals(r.s, r.num("drawid"));
        int min = draws.isEmpty() ? 1 : 80;
        if (r.num("drawway") == 0) return ok("获取成功", "minmoney", min);
        for (JsonObject d : draws) {
            if (Store.is(d, "way", r.num("drawway"))) return ok("获取成功", "data", pick(d, "number", "name", "way"));
        }
        return fail("暂无提现记录", "data", new JsonObject());
    }

    /** Takes price off the balance and adds a pending withdrawal record. */
    public static JsonObject askForDrawMoney(Req r) {
        JsonObject u = r.s.user(r.num("id"));
        if (u == null) return fail("用户不存在");
        double price = r.dbl("price"), balance = toDouble(text(u, "balance"));
        int min = withdrawals(r.s, r.num("id")).isEmpty() ? 1 : 80;
        String way = r.str("way"), number = r.str("number"), name = r.str("name");
        if (price <= 0) return fail("请填写正确的金额");
        if (price > balance) return fail("输入金额已大于可用余额");
        if (price < min) return fail("起提金额" + min + "元");
        if (way.equals("2") && number.isEmpty()) {
            if (text(u, "openid").isEmpty()) return fail("请先绑定微信");
            number = text(u, "openid");
            name = text(u, "nickname");
        } else if (way.equals("2")) {
            name = name.isEmpty() ? text(u, "nickname") : name;
        } else if (!way.equals("1") && !way.equals("3")) {
            return fail("请选择提现方式");
        }
        if (number.isEmpty() || name.isEmpty()) return fail("请填写账户信息");
        u.addProperty("balance", money(balance - price));
        r.s.add("records", "id", obj("mid", r.num("id"), "style", "11", "money", money(price), "price", money(price), "way", way,
                "name", name, "number", number, "bankName", r.str("bankName"), "bank", r.str("bank"), "time", Store.now(),
                "status", "1", "agreetime", "", "ordercode", r.s.orderCode()));
        return ok("提现申请已提交，请等待审核");
    }

    public static JsonObject checkwxbind(Req r) {
        JsonObject u = r.s.user(r.num("mid"));
        return u != null && !text(u, "openid").isEmpty() ? ok("已绑定微信") : fail("未绑定微信");
    }

    public static JsonObject getDrawMoneyByid(Req r) {
        return incomes(r, withdrawals(r.s, r.num("mid")), r.num("pages"), r.num("showNum"), false);
    }

    /** Rebates from the team, time as a date. */
    public static JsonObject getincomeByid(Req r) {
        return incomes(r, records(r.s, r.num("mid"), "21"), r.num("pages"), r.num("showNum"), true);
    }

    /** type 0 all, 1 money in (rebates and refunds), 2 withdrawals. */
    public static JsonObject getusermoneyrecord(Req r) {
        int type = r.num("type");
        String styles = type == 1 ? "21,22" : type == 2 ? "11" : "11,12,21,22,33";
        return incomes(r, records(r.s, r.num("mid"), styles), r.num("page"), r.num("pagesize"), false);
    }

    public static JsonObject getusermoneyrecordinfo(Req r) {
        JsonObject rec = r.s.find("records", "id", r.num("relevance"));
        if (rec == null || !Store.is(rec, "mid", r.num("mid"))) return fail("记录不存在");
        return ok("获取成功", "data", pick(rec, "price", "money", "time", "agreetime", "ordercode", "status", "way", "name", "number",
                "nickname", "shopname", "score", "paytype", "paytypeinfo", "yue_dikou"));
    }

    // ---- helpers ----

    private static List<JsonObject> withdrawals(Store s, int mid) {
        return records(s, mid, "11");
    }

    /** The user's records of the given styles, newest first. */
    private static List<JsonObject> records(Store s, int mid, String styles) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rec : s.all("records", "mid", mid)) {
            if (("," + styles + ",").contains("," + text(rec, "style") + ",")) out.add(rec);
        }
        Collections.reverse(out);
        return out;
    }

    /** Records as the app's Income: name is the team member, shop or withdrawal account, time in epoch seconds or as a date. */
    private static JsonObject incomes(Req r, List<JsonObject> recs, int page, int size, boolean dateTime) {
        if (r.s.user(r.num("mid")) == null) return fail("用户不存在");
        List<Object> data = new ArrayList<>();
        for (JsonObject rec : page(recs, page, size)) {
            String style = text(rec, "style"), way = text(rec, "way");
            String name = style.equals("11") ? (way.equals("1") ? "支付宝" : way.equals("2") ? "微信" : text(rec, "name"))
                    : style.equals("21") ? text(rec, "nickname") : style.equals("22") ? "提现退还"
                    : style.equals("33") ? "微客币充值" : text(rec, "shopname");
            data.add(obj("name", name, "money", text(rec, "money"), "style", style, "relevance", text(rec, "id"),
                    "time", dateTime ? Store.date(text(rec, "time"), "yyyy-MM-dd HH:mm") : text(rec, "time")));
        }
        return ok(data.isEmpty() ? "暂无记录" : "获取成功", "data", data);
    }
}
