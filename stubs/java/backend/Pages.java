// Stand-in for the server's web pages ("/?weikepai/...", agreements), images, QR codes, uploads, the update file and the geocoder.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static backend.Backend.*;
import static backend.Store.text;

/** The pages carry the links the app's WebViews catch (payTheBill, navigation, goodsList, searchResultJS, ...). */
public class Pages {

    static String page(String route, Req r) {
        switch (route) {
            case "confirm":
                return html("用户协议", "<p>欢迎使用本平台。注册或登录即表示您同意本协议：请如实填写资料，妥善保管账号和密码；"
                        + "微客币仅可在合作商家抵扣消费，不可兑换现金；佣金可按平台规则申请提现。</p>");
            case "legal-declaration":
                return html("法律声明", "<p>本平台展示的商家信息由商家提供，平台尽力核实但不对其真实性作保证。未经许可，不得复制或转载本平台内容。</p>");
            case "privacy-policy":
                return html("隐私政策", "<p>我们仅为提供服务收集您的手机号、昵称、头像和位置信息，不会向第三方出售您的个人信息。您可随时修改或删除个人资料。</p>");
            case "weikepai/shopdetailAPP":
            case "weikepai/shopdetail":
                return shop(r);
            case "weikepai/goodsList":
                return goods(r);
            case "weikepai/commentList":
                return comments(r);
            case "weikepai/details":
                return guide(r);
            case "weikepai/moreTypeTwo":
                return types(r);
            case "weikepai/buyVIP":
                return buyVip(r);
            case "weikepai/collect":
                return collect(r);
            case "weikepai/register":
                return register(r);
            case "weikepai/navigation":
                return navigation(r);
            default:
                return null;
        }
    }

    private static String shop(Req r) {
        JsonObject s = r.s.find("shops", "id", r.num("shop_id"));
        if (s == null) return r.str("mobile").isEmpty() ? null : html("商家电话", "<p>" + esc(r.str("mobile")) + "</p>");
        String id = text(s, "id");
        StringBuilder b = new StringBuilder("<img src=\"" + text(s, "banner") + "\" width=\"100%\">");
        b.append("<p>").append(esc(Shops.typeName(r.s, s))).append(" · ").append(esc(Shops.countyName(r.s, s)))
                .append(" · 人均￥").append(text(s, "average"))
                .append(" · 评分").append(String.format("%.1f", Store.toDouble(text(s, "rate")))).append("</p>");
        b.append("<p>地址：").append(esc(text(s, "address"))).append("</p>");
        b.append(link("/?weikepai/shopdetailAPP&mobile=" + text(s, "mobile"), "电话 " + text(s, "mobile")));
        b.append(nav(s));
        b.append("<h4>优惠</h4>");
        for (JsonObject c : r.s.all("coupons", "shopid", id)) {
            b.append("<p>").append(Store.is(c, "type", 1) ? "新用户：" : "会员：").append(Store.is(c, "style", 2) ? "每满" : "满")
                    .append(text(c, "equal_price")).append("元可使用微客币抵").append(text(c, "minus_price")).append("元</p>");
        }
        if (Store.is(s, "is_activity", 1)) b.append("<h4>活动</h4><p>").append(esc(text(s, "activity"))).append("（买单后领取）</p>");
        b.append(link("/?weikepai/payTheBill&shop_id=" + id, "买单"));
        b.append(link("/?weikepai/buyVIP&shop_id=" + id, "办理会员卡"));
        b.append(link("/?weikepai/goodsList&shop_id=" + id, "商品（" + s.getAsJsonArray("goods").size() + "）"));
        b.append(link("/?weikepai/commentList&shop_id=" + id, "用户评价（" + r.s.all("reviews", "shopid", id).size() + "）"));
        JsonObject u = r.s.user(r.cookieMid());
        boolean followed = u != null && u.getAsJsonArray("follows").contains(new JsonPrimitive(Store.toInt(id)));
        b.append(link("/?weikepai/collect&shop_id=" + id, followed ? "取消关注" : "关注商家"));
        if (u == null) b.append(link("/?weikepai/login", "登录后买单、关注"));
        JsonObject two = r.s.find("types", "id", text(s, "typeTwo_id")), top = r.s.find("types", "id", text(s, "type_id"));
        String type = "&type_id=" + text(top, "id") + "&typename=" + enc(text(top, "name"));
        b.append(link("/?weikepai/searchResultJS" + type + "&typeTwo_id=" + text(two, "id") + "&twoname=" + enc(text(two, "name")),
                "更多" + text(two, "name")));
        b.append(link("/?weikepai/indexTwo" + type + "&typeTwo_id=" + text(top, "id"), "全部" + text(top, "name")));
        b.append(link("/?legal-declaration", "法律声明")).append(link("/?privacy-policy", "隐私政策")).append(link("/?confirm", "用户协议"));
        return html(text(s, "title"), b.toString());
    }

    private static String nav(JsonObject s) {
        return link("/?weikepai/navigation&lat=" + text(s, "lat") + "&lon=" + text(s, "lng") + "&shop_id=" + text(s, "id")
                + "&shopname=" + enc(text(s, "title")), "到这里去");
    }

    /** The page the second browser shows while the app hands the route to the map: the shop's name and position. */
    private static String navigation(Req r) {
        JsonObject s = r.s.find("shops", "id", r.num("shop_id"));
        if (s == null) return null;
        return html(text(s, "title"), "<p>地址：" + esc(text(s, "address")) + "</p><p>位置：" + text(s, "lat") + ", " + text(s, "lng") + "</p>");
    }

    private static String goods(Req r) {
        JsonObject s = r.s.find("shops", "id", r.num("shop_id"));
        if (s == null) return null;
        StringBuilder b = new StringBuilder(link("/?weikepai/shopdetailAPP&shop_id=" + text(s, "id"), "商家详情"));
        b.append(nav(s));
        for (JsonElement g : s.getAsJsonArray("goods")) {
            JsonArray a = g.getAsJsonArray();
            b.append("<p>").append(esc(a.get(0).getAsString())).append("　￥").append(a.get(1).getAsString()).append("</p>");
        }
        return html(text(s, "title") + " · 商品", b + link("/?weikepai/payTheBill&shop_id=" + text(s, "id"), "买单")
                + link("/?weikepai/buyVIP&shop_id=" + text(s, "id"), "办理会员卡"));
    }

    private static String comments(Req r) {
        JsonObject s = r.s.find("shops", "id", r.num("shop_id"));
        if (s == null) return null;
        StringBuilder b = new StringBuilder();
        List<JsonObject> reviews = r.s.all("reviews", "shopid", text(s, "id"));
        if (reviews.isEmpty()) b.append("<p>暂无评价</p>");
        for (int i = reviews.size() - 1; i >= 0; i--) {
            JsonObject v = reviews.get(i);
            b.append("<p><b>").append(esc(text(r.s.user(Store.toInt(text(v, "mid"))), "nickname"))).append("</b> ")
                    .append("★★★★★".substring(0, Store.toInt(text(v, "score")))).append(" ")
                    .append(Store.date(text(v, "time"), "yyyy-MM-dd")).append("<br>").append(esc(text(v, "content"))).append("</p>");
            for (String pic : text(v, "picture").split(",")) {
                if (!pic.isEmpty()) b.append("<img src=\"").append(esc(pic)).append("\" width=\"80\">");
            }
        }
        if (r.s.user(r.cookieMid()) == null) b.append(link("/?weikepai/login", "登录后买单评价"));
        return html(text(s, "title") + " · 评价", b.toString());
    }

    /** A guide article; each visit counts one more reader (sum). */
    private static String guide(Req r) {
        JsonObject g = r.s.find("guides", "id", r.num("id"));
        if (g == null) return null;
        g.addProperty("sum", String.valueOf(Store.toInt(text(g, "sum")) + 1));
        JsonObject s = r.s.find("shops", "id", text(g, "shop_id"));
        return html(text(g, "title"), "<img src=\"" + text(g, "photo") + "\" width=\"100%\"><p>" + esc(text(g, "content"))
                + "</p><p>" + text(g, "sum") + "人看过</p>"
                + (s == null ? "" : link("/?weikepai/shopdetail&shop_id=" + text(s, "id"), text(s, "title"))));
    }

    private static String types(Req r) {
        StringBuilder b = new StringBuilder();
        for (JsonObject t : r.s.all("types", "parentid", 0)) {
            String id = text(t, "id"), name = enc(text(t, "name"));
            b.append("<h4>").append(esc(text(t, "name"))).append("</h4>");
            b.append(link("/?weikepai/indexTwo&type_id=" + id + "&typename=" + name + "&typeTwo_id=" + id, "全部" + text(t, "name")));
            for (JsonObject sub : r.s.all("types", "parentid", id)) {
                b.append(link("/?weikepai/searchResultJS&type_id=" + id + "&typename=" + name + "&typeTwo_id=" + text(sub, "id")
                        + "&twoname=" + enc(text(sub, "name")), text(sub, "name")));
            }
        }
        return html("全部分类", b.toString());
    }

    private static String buyVip(Req r) {
        JsonObject s = r.s.find("shops", "id", r.num("shop_id"));
        if (s == null) return null;
        StringBuilder b = new StringBuilder("<p>会员买单可使用微客币抵扣，充值即送微客币：</p>");
        for (JsonObject p : r.s.all("recharges", null, null)) {
            b.append("<p>充值￥").append(text(p, "price")).append(" 得 ").append(text(p, "score")).append(" 微客币</p>");
        }
        return html("办理" + text(s, "title") + "会员卡", b + "<p>请在 App 的充值页面选择套餐并支付。</p>");
    }

    /** Follows or unfollows a shop for the member in the page's cookie. */
    private static String collect(Req r) {
        JsonObject s = r.s.find("shops", "id", r.num("shop_id"));
        JsonObject u = r.s.user(r.cookieMid());
        if (s == null) return null;
        if (u == null) return html("关注商家", "<p>请先登录</p>" + link("/?weikepai/login", "去登录"));
        JsonArray follows = u.getAsJsonArray("follows");
        JsonPrimitive id = new JsonPrimitive(Store.toInt(text(s, "id")));
        boolean now = !follows.remove(id);
        if (now) follows.add(id);
        return html("关注商家", "<p>" + (now ? "已关注 " : "已取消关注 ") + esc(text(s, "title")) + "</p>");
    }

    /** The invitation page shared from the app: sends a code to a mobile, then registers it in the inviter's team. */
    private static String register(Req r) {
        JsonObject inviter = r.s.user(r.num("invitecode"));
        String head = inviter == null ? "" : "<p>" + esc(text(inviter, "nickname")) + " 邀请你加入本平台，消费可用微客币抵扣。</p>";
        JsonObject answer = r.str("mobile").isEmpty() ? null
                : r.str("code").isEmpty() ? Users.sendcoderegisternew2(r) : Users.registernew(r);
        if (answer != null && !Store.is(answer, "ret", 0) && !r.str("code").isEmpty()) {
            return html("注册成功", head + "<p>请下载本平台 App，用手机号 " + esc(r.str("mobile")) + " 登录。</p>"
                    + link(text(r.s.db.getAsJsonObject("version").getAsJsonObject("android_user"), "url"), "下载 App"));
        }
        boolean codeSent = answer != null && Store.is(answer, "ret", 1);
        return html("注册本平台", head + (answer == null ? "" : "<p>" + esc(text(answer, "msg")) + "</p>")
                + "<form action=\"/\"><input type=\"hidden\" name=\"weikepai/register\"><input type=\"hidden\" name=\"invitecode\" value=\""
                + esc(r.str("invitecode")) + "\">手机号 <input name=\"mobile\" value=\"" + esc(r.str("mobile")) + "\">"
                + (codeSent ? " 验证码 <input name=\"code\">" : "") + " <button>" + (codeSent ? "注册" : "获取验证码") + "</button></form>");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px}a{display:block;margin:8px 0;color:#f73737}"
                + "</style></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String link(String href, String text) {
        return "<a href=\"" + esc(href) + "\">" + esc(text) + "</a>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    // ---- files and the geocoder ----

    static void file(HttpExchange ex, Store s, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        File f = path.startsWith("/img/") ? new File(s.dataDir, "img/" + name)
                : path.startsWith("/uploads/") ? new File(s.uploads, name) : null;
        if (f != null && name.matches("[\\w.-]+") && f.isFile()) {
            send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f.toPath()));
        } else if (path.startsWith("/files/") && text(s.db.getAsJsonObject("version").getAsJsonObject("android_user"), "url").endsWith(path)) {
            send(ex, 200, "application/vnd.android.package-archive", ("wakepaikehu update " + name).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/qrcode/") && name.matches("\\d+\\.png")) {
            send(ex, 200, "image/png", qr(name.replace(".png", "")));
        } else if (path.equals("/maps/geo")) {
            String q = decode(String.valueOf(ex.getRequestURI().getRawQuery())).replaceFirst("^q=", "");
            send(ex, 200, "application/json; charset=utf-8", geo(s, q).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A QR code of the text as a PNG (the activity vouchers' codes). */
    private static byte[] qr(String text) throws IOException {
        try {
            com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(m.getWidth(), m.getHeight(), java.awt.image.BufferedImage.TYPE_BYTE_BINARY);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (com.google.zxing.WriterException e) {
            throw new IOException(e);
        }
    }

    /** Google geocoder v2 shape, coordinates as strings in the order ChooseCityActivity reads them: lat, lng, 0. */
    private static String geo(Store s, String q) {
        List<Object> marks = new java.util.ArrayList<>();
        for (JsonObject c : s.all("cities", null, null)) {
            // Only stored city names match here, and a trailing 市 is ignored on both sides. The
            // Google geocoder resolves free-form addresses, but this stub answers anything else
            // with status 602 and an empty Placemark list.
            if (!q.isEmpty() && text(c, "name").replaceAll("市$", "").equals(q.replaceAll("市$", ""))) {
                marks.add(obj("address", text(c, "name"), "Point", obj("coordinates", List.of(text(c, "lat"), text(c, "lng"), "0"))));
            }
        }
        return obj("name", q, "Status", obj("code", marks.isEmpty() ? 602 : 200, "request", "geocode"), "Placemark", marks).toString();
    }
}
