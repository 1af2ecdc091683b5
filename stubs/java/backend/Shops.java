// Stand-in server endpoints: app version, cities and areas, categories, banners, guides, shop lists and search, shop reports.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.Backend.*;
import static backend.Store.text;
import static backend.Store.toDouble;

public class Shops {

    public static JsonObject getappversion(Req r) {
        JsonObject v = r.s.db.getAsJsonObject("version").getAsJsonObject(r.str("type"));
        return v == null ? fail("未知的客户端类型") : ok("获取成功", "version", text(v, "version"), "url", text(v, "url"));
    }

    public static JsonObject getCityList(Req r) {
        Map<String, JsonArray> groups = new TreeMap<>();
        for (JsonObject c : r.s.all("cities", null, null)) {
            groups.computeIfAbsent(text(c, "group"), k -> new JsonArray()).add(pick(c, "id", "name"));
        }
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) data.add(obj("name", g.getKey(), "data", g.getValue()));
        return ok("获取成功", "data", data);
    }

    /** The city by name, or, with no name, the nearest one within 100 km of lat/lon. */
    public static JsonObject getCityidByName(Req r) {
        String name = r.str("cityName").replaceAll("市$", "");
        JsonObject city = null;
        double best = 100;
        for (JsonObject c : r.s.all("cities", null, null)) {
            if (!name.isEmpty() && text(c, "name").replaceAll("市$", "").equals(name)) city = c;
            double km = km(r.dbl("lat"), r.dbl("lon"), c);
            if (name.isEmpty() && km < best) {
                city = c;
                best = km;
            }
        }
        return city == null ? fail("当前城市暂未开通服务") : ok("获取成功", "id", text(city, "id"));
    }

    public static JsonObject getAreaStreet(Req r) {
        JsonObject city = r.s.find("cities", "id", r.num("city_id"));
        return city == null ? fail("城市不存在") : ok("获取成功", "data", city.get("streets"));
    }

    /** Provinces (parentid 0), their cities or a city's counties. */
    public static JsonObject getarea(Req r) {
        List<Object> data = new ArrayList<>();
        for (JsonObject a : r.s.all("regions", "parentid", r.num("parentid"))) data.add(pick(a, "id", "name"));
        return data.isEmpty() ? fail("暂无下级地区") : ok("获取成功", "data", data);
    }

    /** Top categories, or the sub-categories of type_id. */
    public static JsonObject getTypeList(Req r) {
        List<Object> data = new ArrayList<>();
        for (JsonObject t : r.s.all("types", "parentid", r.num("type_id"))) data.add(pick(t, "id", "name", "display", "image"));
        return data.isEmpty() ? fail("暂无分类") : ok("获取成功", "data", data);
    }

    public static JsonObject getBananeList(Req r) {
        List<Object> data = new ArrayList<>();
        for (JsonObject b : r.s.all("banners", "type_id", r.num("type_id"))) {
            if (r.num("city_id") == 0 || Store.is(b, "city_id", r.num("city_id")) || Store.is(b, "city_id", 0)) {
                data.add(pick(b, "image", "weburl"));
            }
        }
        return data.isEmpty() ? fail("暂无广告") : ok("获取成功", "data", data);
    }

    /** The home page headlines: the city's first four guides. */
    public static JsonObject getFeatureListLimit(Req r) {
        return guides(r, 4);
    }

    public static JsonObject getFeatureList(Req r) {
        return guides(r, Integer.MAX_VALUE);
    }

    private static JsonObject guides(Req r, int max) {
        List<Object> data = new ArrayList<>();
        for (JsonObject g : r.s.all("guides", "city_id", r.num("city_id"))) {
            if (data.size() < max) data.add(pick(g, "id", "photo", "sum", "title"));
        }
        return ok(data.isEmpty() ? "本城市暂无攻略" : "获取成功", "data", data);
    }

    /** "Guess you like": the city's shops, best rated first, then nearest; hotTop carries the hot words. */
    public static JsonObject getLikeShop(Req r) {
        List<JsonObject> shops = r.s.all("shops", "city_id", r.num("city_id"));
        shops.sort(Comparator.comparingDouble((JsonObject s) -> -toDouble(text(s, "rate")))
                .thenComparingDouble(s -> km(r.dbl("lat"), r.dbl("lon"), s)));
        return ok("获取成功", "list", shopList(page(shops, r.num("pages"), r.num("showNum")), r), "hotTop", r.s.list("hotwords"));
    }

    /** The 霸王单 shops. */
    public static JsonObject getstarshops(Req r) {
        return ok("获取成功", "list", shopList(r.s.all("shops", "star", 1), r));
    }

    /**
     * Shops of a city filtered by keyword (content), category (type_id, typeTwo_id: a top or sub category) and
     * business district (bus_district_id, 0 = whole city); order 0 nearest, 1 best rated, 2 dearest, 3 cheapest.
     */
    public static JsonObject getShopBySearch(Req r) {
        List<JsonObject> shops = new ArrayList<>();
        String key = r.str("content");
        for (JsonObject s : r.s.all("shops", r.num("city_id") > 0 ? "city_id" : null, r.num("city_id"))) {
            if (!key.isEmpty() && !(text(s, "title") + typeName(r.s, s) + text(s, "address")).contains(key)) continue;
            if (r.num("type_id") > 0 && !Store.is(s, "type_id", r.num("type_id"))) continue;
            int two = r.num("typeTwo_id");
            if (two > 0 && !Store.is(s, "typeTwo_id", two) && !Store.is(s, "type_id", two)) continue;
            if (r.num("bus_district_id") > 0 && !Store.is(s, "area_id", r.num("bus_district_id"))) continue;
            shops.add(s);
        }
        int order = r.num("order");
        shops.sort(order == 1 ? Comparator.comparingDouble((JsonObject s) -> -toDouble(text(s, "rate")))
                : order == 2 ? Comparator.comparingDouble((JsonObject s) -> -toDouble(text(s, "average")))
                : order == 3 ? Comparator.comparingDouble((JsonObject s) -> toDouble(text(s, "average")))
                : Comparator.comparingDouble((JsonObject s) -> km(r.dbl("lat"), r.dbl("lon"), s)));
        return ok("获取成功", "list", shopList(page(shops, r.num("pages"), r.num("showNum")), r),
                "city_id", r.num("city_id"), "lat", r.str("lat"), "lon", r.str("lon"));
    }

    public static JsonObject gethotsearch(Req r) {
        List<Object> data = new ArrayList<>();
        for (JsonElement w : r.s.list("hotwords")) data.add(obj("content", w.getAsString()));
        return ok("获取成功", "data", data);
    }

    /** Shops whose name holds the key: title for the search tips, and the fields of a shop pick. */
    public static JsonObject getsearchtip(Req r) {
        List<Object> data = new ArrayList<>();
        List<JsonObject> shops = new ArrayList<>();
        for (JsonObject s : r.s.all("shops", null, null)) if (text(s, "title").contains(r.str("searchkey"))) shops.add(s);
        for (JsonObject s : page(shops, r.num("page"), r.num("pagesize"))) {
            data.add(obj("id", text(s, "id"), "title", text(s, "title"), "logo", text(s, "logo"),
                    "county", countyName(r.s, s), "address", text(s, "address")));
        }
        return ok(data.isEmpty() ? "没有找到相关店铺" : "获取成功", "data", data);
    }

    public static JsonObject getCollectShopList(Req r) {
        JsonObject u = r.s.user(r.num("mid"));
        if (u == null) return fail("用户不存在");
        List<Object> list = new ArrayList<>();
        for (JsonElement id : u.getAsJsonArray("follows")) {
            JsonObject s = r.s.find("shops", "id", id.getAsString());
            if (s != null) list.add(pick(s, "id", "title", "logo", "address"));
        }
        return ok("获取成功", "list", list);
    }

    public static JsonObject addShopError(Req r) {
        JsonObject shop = r.s.find("shops", "id", r.num("shop_id"));
        if (shop == null) return fail("店铺不存在");
        if (r.s.user(r.num("mid")) == null) return fail("请先登录");
        if (r.str("error_ids").isEmpty()) return fail("请选择错误信息");
        r.s.add("errors", "reportid", obj("mid", r.num("mid"), "shopid", text(shop, "id"), "error_ids", r.str("error_ids"),
                "error_tel", r.str("error_tel"), "error_time", r.str("error_time"), "repeat_shop", r.str("repeat_shop"),
                "other_error", r.str("other_error"), "submittime", Store.now(), "dealtime", "", "is_deal", "1"));
        return ok("提交成功，感谢您的反馈");
    }

    /** status 5 = all, 1 processing, 2 adopted, 3 not adopted. */
    public static JsonObject getUserSubmitShopError(Req r) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject e : r.s.all("errors", "mid", r.num("mid"))) {
            if (r.num("status") == 5 || Store.is(e, "is_deal", r.num("status"))) mine.add(0, e);
        }
        List<Object> data = new ArrayList<>();
        for (JsonObject e : page(mine, r.num("page"), r.num("pageSize"))) data.add(errorJson(r.s, e));
        return ok("获取成功", "data", data);
    }

    public static JsonObject getSubmitShopErrorDetail(Req r) {
        JsonObject e = r.s.find("errors", "reportid", r.num("reportID"));
        if (e == null) return fail("报错记录不存在");
        JsonObject d = errorJson(r.s, e);
        List<Object> repeats = new ArrayList<>();
        for (String id : text(e, "repeat_shop").split(",")) {
            JsonObject s = r.s.find("shops", "id", id.trim());
            if (s == null) continue;
            repeats.add(obj("shopid", id.trim(), "shopname", text(s, "title"), "shopaddress", text(s, "address"), "logo", text(s, "logo")));
        }
        d.add("repeat_shop_list", json(repeats));
        return ok("获取成功", "data", d);
    }

    private static JsonObject errorJson(Store st, JsonObject e) {
        JsonObject shop = st.find("shops", "id", text(e, "shopid"));
        JsonObject d = pick(e, "reportid", "error_ids", "error_tel", "error_time", "repeat_shop", "other_error", "shopid", "is_deal");
        String deal = text(e, "is_deal");
        d.add("error_arr", json(List.of(text(e, "error_ids").split(","))));
        d.addProperty("shopname", text(shop, "title"));
        d.addProperty("shopaddress", text(shop, "address"));
        d.addProperty("logo", text(shop, "logo"));
        d.addProperty("title", text(shop, "title") + "的报错");
        d.addProperty("submittime", Store.date(text(e, "submittime"), "yyyy-MM-dd HH:mm"));
        d.addProperty("dealtime", text(e, "dealtime").isEmpty() ? "" : Store.date(text(e, "dealtime"), "yyyy-MM-dd HH:mm"));
        d.addProperty("is_deal_info", deal.equals("2") ? "已采纳" : deal.equals("3") ? "未采纳" : "审核中");
        return d;
    }

    public static JsonObject applyshopentry(Req r) {
        if (r.s.user(r.num("mid")) == null) return fail("请先登录");
        if (r.str("shopname").isEmpty() || r.str("address").isEmpty()) return fail("请填写店铺名称和地址");
        if (!r.str("mobile").matches("1\\d{10}")) return fail("手机号格式不正确");
        if (r.s.find("regions", "id", r.num("county")) == null || r.s.find("types", "id", r.num("industryid")) == null) {
            return fail("请选择地区和行业");
        }
        r.s.add("applications", "id", obj("mid", r.num("mid"), "shopname", r.str("shopname"), "mobile", r.str("mobile"),
                "province", r.num("province"), "city", r.num("city"), "county", r.num("county"), "address", r.str("address"),
                "industryid", r.num("industryid"), "status", "审核中", "time", Store.now()));
        return ok("提交成功，请等待审核");
    }

    // ---- shared with the other areas ----

    static List<Object> shopList(List<JsonObject> shops, Req r) {
        List<Object> out = new ArrayList<>();
        for (JsonObject s : shops) out.add(shopJson(s, r));
        return out;
    }

    /** A shop as the app's Shop bean, with the distance from the request's lat/lon. */
    static JsonObject shopJson(JsonObject s, Req r) {
        JsonObject o = pick(s, "id", "title", "logo", "banner", "average", "address", "is_activity", "label");
        o.addProperty("typeName", typeName(r.s, s));
        o.addProperty("countyname", countyName(r.s, s));
        o.addProperty("score", Math.round(toDouble(text(s, "rate"))));
        double km = km(r.dbl("lat"), r.dbl("lon"), s);
        o.addProperty("juli", km > 20000 ? "" : km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km));
        List<Object> member = new ArrayList<>(), appNew = new ArrayList<>();
        for (JsonObject c : r.s.all("coupons", "shopid", text(s, "id"))) {
            if (Store.is(c, "type", 2)) member.add(pick(c, "style", "equal_price", "minus_price"));
            else appNew.add(pick(c, "id", "begin_hi", "end_hi", "equal_price", "minus_price", "style"));
        }
        o.add("member", json(member));
        o.add("appNew", json(appNew));
        return o;
    }

    static String typeName(Store st, JsonObject shop) {
        return text(st.find("types", "id", text(shop, "typeTwo_id")), "name");
    }

    static String countyName(Store st, JsonObject shop) {
        for (JsonElement street : st.find("cities", "id", text(shop, "city_id")).getAsJsonArray("streets")) {
            if (Store.is(street.getAsJsonObject(), "id", text(shop, "street_id"))) return text(street.getAsJsonObject(), "name");
        }
        return "";
    }

    /** Kilometres from lat/lon to a record's lat/lng; very far when the request gave no position. */
    static double km(double lat, double lon, JsonObject o) {
        if (lat == -1 || lon == -1) return 99999;
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(toDouble(text(o, "lat")));
        double dLa = la2 - la1, dLo = Math.toRadians(toDouble(text(o, "lng")) - lon);
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }
}
