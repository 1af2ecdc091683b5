// Stand-in for the app server's database: in-memory records seeded from stubs/data/seed.json, plus the SMS gateway's codes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each list of seed.json (users, shops, cards, records, ...) is a JSON array of records whose field names are the
 * app's bean fields; "$BASE" in the seed is replaced by this server's address. Tests read and change it directly.
 */
public class Store {

    public final JsonObject db;
    public final String base;
    final File dataDir;
    final File uploads;
    private final Map<String, String> codes = new HashMap<>();
    /** Mobiles whose voice code was checked and that may now set a new password once. */
    final Set<String> verified = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    Store(File dataDir, String base) throws IOException {
        this.dataDir = dataDir;
        this.base = base;
        String seed = new String(Files.readAllBytes(new File(dataDir, "seed.json").toPath()), StandardCharsets.UTF_8);
        db = JsonParser.parseString(seed.replace("$BASE", base)).getAsJsonObject();
        uploads = Files.createTempDirectory("backend-uploads").toFile();
        uploads.deleteOnExit();
        String[] couponDefaults = {"begin_week", "1", "end_week", "7", "begin_hi", "0", "end_hi", "86400", "number", "0",
                "usertotal", "0", "restrictions", "", "shared", "0"};
        for (JsonObject c : all("coupons", null, null)) {
            for (int i = 0; i < couponDefaults.length; i += 2) {
                if (!c.has(couponDefaults[i])) c.addProperty(couponDefaults[i], couponDefaults[i + 1]);
            }
        }
    }

    public JsonArray list(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** The records of a list whose field key equals value (compared as text); key null gives all. */
    public List<JsonObject> all(String name, String key, Object value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (key == null || is(o, key, value)) out.add(o);
        }
        return out;
    }

    public JsonObject find(String name, String key, Object value) {
        List<JsonObject> l = all(name, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Adds a record, giving it the next number in field idKey. */
    JsonObject add(String name, String idKey, JsonObject rec) {
        int max = 0;
        for (JsonObject o : all(name, null, null)) max = Math.max(max, toInt(text(o, idKey)));
        rec.addProperty(idKey, max + 1);
        list(name).add(rec);
        return rec;
    }

    public JsonObject user(int mid) {
        return find("users", "mid", mid);
    }

    public JsonObject userByMobile(String mobile) {
        return mobile.isEmpty() ? null : find("users", "mobile", mobile);
    }

    /** The last code sent to a mobile (SMS or voice) and not used yet, or null. */
    public String code(String mobile) {
        return codes.get(mobile);
    }

    String sendCode(String mobile) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return code;
    }

    /** True when code is the one sent to mobile; a right code is used up. */
    boolean useCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(codes.get(mobile))) return false;
        codes.remove(mobile);
        return true;
    }

    String saveUpload(String name, byte[] data) throws IOException {
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String file = System.currentTimeMillis() + "_" + random.nextInt(10000) + ext.replaceAll("[^.A-Za-z0-9]", "");
        File f = new File(uploads, file);
        Files.write(f.toPath(), data);
        f.deleteOnExit();
        return base + "/uploads/" + file;
    }

    // ---- small record helpers ----

    static boolean is(JsonObject o, String key, Object value) {
        return o.has(key) && !o.get(key).isJsonNull() && !o.get(key).isJsonArray() && !o.get(key).isJsonObject()
                && o.get(key).getAsString().equals(String.valueOf(value));
    }

    static String text(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    static int toInt(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** An amount as text: "20" for whole numbers, else two decimals. */
    static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.2f", v);
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static String date(String epochSeconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(epochSeconds) * 1000));
    }

    /** A new order or record number: time stamp plus four random digits. */
    String orderCode() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (1000 + random.nextInt(9000));
    }
}
