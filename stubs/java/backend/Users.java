// Stand-in server endpoints: SMS and voice codes, register and log in, passwords, mobile binding, profile, messages, team.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.*;
import static backend.Store.text;

public class Users {

    // ---- codes: every kind is a random code kept per mobile and printed as "SMS to <mobile>: <code>" ----

    public static JsonObject sendcoderegisternew2(Req r) {
        return sendCode(r, "验证码已发送");
    }

    public static JsonObject sendcoderegisternew(Req r) {
        return sendCode(r, "验证码已发送");
    }

    public static JsonObject sendmobilecode(Req r) {
        return sendCode(r, "验证码已发送");
    }

    public static JsonObject sendvoicecode(Req r) {
        return sendCode(r, "语音验证码已发送，请注意接听");
    }

    /** smstype 1 register (mobile must be new), 2 forgotten password and 3 quick login (mobile must be registered). */
    public static JsonObject sendsmscode(Req r) {
        boolean known = r.s.userByMobile(r.str("mobile")) != null;
        int type = r.num("smstype");
        if (type == 1 && known) return fail("该手机号已注册，请直接登录");
        if (type == 2 && !known) return fail("该手机号尚未注册");
        if (type == 3 && !known) return fail("此号码此号码尚未注册，注册后的用户方可使用短信快捷登陆");
        return sendCode(r, "验证码已发送");
    }

    private static JsonObject sendCode(Req r, String msg) {
        if (!r.str("mobile").matches("1\\d{10}")) return fail("手机号格式不正确");
        r.s.sendCode(r.str("mobile"));
        return ok(msg);
    }

    /** ret 2 when the voice code is right; the mobile may then set a new password once (updatepassword). */
    public static JsonObject checkvoicecode(Req r) {
        if (!r.s.useCode(r.str("mobile"), r.str("code"))) return fail("验证码错误");
        r.s.verified.add(r.str("mobile"));
        return obj("ret", 2, "msg", "验证成功");
    }

    // ---- register and log in ----

    /** Log in with a code, registering a new mobile first: ret 1 with mid for a new user, ret 2 with id for a known one. */
    public static JsonObject registernew(Req r) {
        if (!r.s.useCode(r.str("mobile"), r.str("code"))) return fail("验证码错误");
        JsonObject u = r.s.userByMobile(r.str("mobile"));
        if (u != null) return obj("ret", 2, "msg", "登录成功", "id", u.get("mid"), "mid", u.get("mid"));
        JsonObject inviter = r.s.userByMobile(r.str("invitecode"));
        if (inviter == null) inviter = r.s.user(r.num("invitecode"));
        u = newUser(r.s, r.str("mobile"), "", inviter == null ? 0 : inviter.get("mid").getAsInt());
        return ok("注册成功", "mid", u.get("mid"));
    }

    public static JsonObject register(Req r) {
        if (r.s.userByMobile(r.str("mobile")) != null) return fail("该手机号已注册，请直接登录");
        if (r.str("password").isEmpty()) return fail("请填写密码");
        if (!r.s.useCode(r.str("mobile"), r.str("code"))) return fail("验证码错误");
        newUser(r.s, r.str("mobile"), r.str("password"), 0);
        return ok("注册成功");
    }

    public static JsonObject newUser(Store s, String mobile, String password, int parent) {
        return s.add("users", "mid", obj("mobile", mobile, "password", password, "nickname", "微客" + mobile.substring(mobile.length() - 4),
                "face", "", "birthday", "0", "balance", "0", "score", "0", "VIPshopid", "-1", "parent", parent,
                "jointime", Store.now(), "openid", "", "follows", new JsonArray()));
    }

    public static JsonObject login(Req r) {
        JsonObject u = r.s.userByMobile(r.str("mobile"));
        if (u == null || text(u, "password").isEmpty() || !text(u, "password").equals(r.str("password"))) return fail("账号或密码错误");
        return ok("登录成功", "mid", u.get("mid"));
    }

    public static JsonObject loginSmsCode(Req r) {
        JsonObject u = r.s.userByMobile(r.str("mobile"));
        if (u == null) return fail("该手机号尚未注册");
        if (!r.s.useCode(r.str("mobile"), r.str("code"))) return fail("验证码错误");
        return ok("登录成功", "mid", u.get("mid"));
    }

    // ---- passwords ----

    public static JsonObject resetpassword(Req r) {
        JsonObject u = r.s.userByMobile(r.str("mobile"));
        if (u == null) return fail("该手机号尚未注册");
        if (r.str("password").isEmpty()) return fail("请填写密码");
        if (!r.s.useCode(r.str("mobile"), r.str("code"))) return fail("验证码错误");
        u.addProperty("password", r.str("password"));
        return ok("密码重置成功，请重新登录");
    }

    /** After checkvoicecode. */
    public static JsonObject updatepassword(Req r) {
        JsonObject u = r.s.userByMobile(r.str("mobile"));
        if (u == null || !r.s.verified.remove(r.str("mobile"))) return fail("请先验证手机号");
        if (r.str("password").isEmpty()) return fail("请填写密码");
        u.addProperty("password", r.str("password"));
        return ok("密码修改成功，请重新登录");
    }

    public static JsonObject setPassword(Req r) {
        JsonObject u = r.s.user(r.num("id"));
        if (u == null) return fail("用户不存在");
        if (!r.str("mobile").isEmpty() && !r.str("mobile").equals(text(u, "mobile"))) return fail("手机号与账号不符");
        if (r.str("newpassword").isEmpty()) return fail("请填写新密码");
        u.addProperty("password", r.str("newpassword"));
        return ok("登录密码设置成功");
    }

    public static JsonObject edituserpsw(Req r) {
        JsonObject u = r.s.user(r.num("mid"));
        if (u == null) return fail("用户不存在");
        if (!text(u, "password").equals(r.str("oldpsw"))) return fail("原密码错误");
        if (r.str("newpsw").isEmpty()) return fail("请填写新密码");
        u.addProperty("password", r.str("newpsw"));
        return ok("密码修改成功，请重新登录");
    }

    // ---- mobile and WeChat binding, push ----

    public static JsonObject appJudgeIsBindMobile(Req r) {
        JsonObject u = r.s.user(r.num("mid"));
        return u != null && !text(u, "mobile").isEmpty() ? ok("已绑定手机号") : fail("未绑定手机号");
    }

    /** Binds a mobile to the account of a WeChat openid. */
    public static JsonObject appBindMobile(Req r) {
        JsonObject u = r.str("openid").isEmpty() ? null : r.s.find("users", "openid", r.str("openid"));
        if (u == null) return fail("未获取到微信账号信息，请重新登录");
        JsonObject other = r.s.userByMobile(r.str("mobile"));
        if (other != null && other != u) return fail("该手机号已被其他账号绑定");
        if (!r.s.useCode(r.str("mobile"), r.str("code"))) return fail("验证码错误");
        u.addProperty("mobile", r.str("mobile"));
        return ok("绑定成功");
    }

    /** Records the push alias (the member id) of a user. */
    public static JsonObject userRechargeTestJpush(Req r) {
        JsonObject u = r.s.user(r.num("alias"));
        if (u == null) return fail("用户不存在");
        u.addProperty("pushtype", r.num("pushtype"));
        return ok("推送别名已登记");
    }

    // ---- profile ----

    public static JsonObject getMyData(Req r) {
        JsonObject u = r.s.user(r.num("mid"));
        if (u == null) return fail("用户不存在");
        return ok("获取成功", "face", text(u, "face"), "nickname", text(u, "nickname"), "birthday", text(u, "birthday"));
    }

    public static JsonObject editMyData(Req r) {
        JsonObject u = r.s.user(r.num("mid"));
        if (u == null) return fail("用户不存在");
        if (r.str("nickname").isEmpty()) return fail("请填写昵称");
        u.addProperty("face", r.str("face"));
        u.addProperty("nickname", r.str("nickname"));
        u.addProperty("birthday", birthday(r.str("birthday")));
        return ok("修改成功");
    }

    /** Epoch seconds as sent, or parsed from "yyyy-MM-dd"; "0" when unknown. */
    private static String birthday(String s) {
        try {
            return s.matches("\\d+") ? s : String.valueOf(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(s).getTime() / 1000);
        } catch (java.text.ParseException e) {
            return "0";
        }
    }

    /** The photo part was saved by the router; its URL comes back as fileurl. */
    public static JsonObject uploadimagenew(Req r) {
        if (r.s.user(r.num("mid")) == null) return fail("用户不存在");
        if (!r.str("photo").startsWith(r.s.base + "/uploads/")) return fail("请选择图片");
        return ok("上传成功", "fileurl", r.str("photo"));
    }

    /**
     * The "mine" summary: avatar, nickname, member card shop (vipShopId "-1" none, "0" platform) and its logo (vip),
     * number of followed shops; the app's UserData bean has no fields, so userdata is empty.
     */
    public static JsonObject getSetMessageBymid(Req r) {
        JsonObject u = r.s.user(r.num("mid"));
        if (u == null) return fail("用户不存在");
        JsonObject vipShop = r.s.find("shops", "id", text(u, "VIPshopid"));
        return ok("获取成功", "userdata", new JsonObject(), "face", text(u, "face"),
                "nickname", text(u, "nickname"), "vipShopId", text(u, "VIPshopid"), "vip", text(vipShop, "logo"),
                "collectNum", u.getAsJsonArray("follows").size());
    }

    public static JsonObject userfeedback(Req r) {
        if (r.str("content").isEmpty()) return fail("请填写意见内容");
        r.s.add("feedback", "id", obj("mid", r.num("mid"), "mobile", r.str("mobile"), "content", r.str("content"), "time", Store.now()));
        return ok("提交成功，感谢您的反馈");
    }

    /** The user's messages and the notices to all (mid 0), newest first. */
    public static JsonObject getMessageListByMid(Req r) {
        if (r.s.user(r.num("mid")) == null) return fail("用户不存在");
        List<Object> data = new ArrayList<>();
        for (JsonObject m : r.s.all("messages", null, null)) {
            if (Store.is(m, "mid", 0) || Store.is(m, "mid", r.num("mid"))) {
                JsonObject o = pick(m, "title", "content");
                o.addProperty("time", Store.date(text(m, "time"), "yyyy-MM-dd HH:mm"));
                data.add(0, o);
            }
        }
        return obj("ret", 1, "system", new JsonObject(), "data", data);
    }

    // ---- team (referrals) ----

    public static JsonObject countsubordinate(Req r) {
        if (r.s.user(r.num("mid")) == null) return fail("用户不存在");
        List<JsonObject> one = r.s.all("users", "parent", r.num("mid"));
        int two = 0;
        for (JsonObject u : one) two += r.s.all("users", "parent", text(u, "mid")).size();
        return ok("获取成功", "data", obj("total1", String.valueOf(one.size()), "total2", String.valueOf(two)));
    }

    /** level 1: the users mid invited; level 2: the users they invited. */
    public static JsonObject getsubordinatelist(Req r) {
        List<JsonObject> team = r.s.all("users", "parent", r.num("mid"));
        if (r.num("level") == 2) {
            List<JsonObject> next = new ArrayList<>();
            for (JsonObject u : team) next.addAll(r.s.all("users", "parent", text(u, "mid")));
            team = next;
        }
        List<Object> data = new ArrayList<>();
        for (JsonObject u : page(team, r.num("page"), r.num("pagesize"))) {
            data.add(obj("id", u.get("mid"), "nickname", text(u, "nickname"), "face", text(u, "face"), "jointime", text(u, "jointime"),
                    "nextnum", String.valueOf(r.s.all("users", "parent", text(u, "mid")).size())));
        }
        return ok("获取成功", "data", data);
    }
}
