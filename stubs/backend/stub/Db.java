// Stand-in backend's data (see BackendServer): tables of JSON records seeded from stubs/seed.json, times made
// relative to today, plus the images it serves.
package stub;

import static stub.BackendServer.IMAGES;
import static stub.BackendServer.arr;
import static stub.BackendServer.no;
import static stub.BackendServer.obj;
import static stub.BackendServer.with;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

final class Db {
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] FLAGS = {"is_requested", "request_id", "payment_status", "appointment_status", "cancellation_status", "no_show_status"};
    final Map<String, List<JSONObject>> t = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    int next = 1000;

    Db(String seed) throws JSONException {
        JSONObject s = new JSONObject(seed);
        for (Iterator<String> it = s.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONArray a = s.getJSONArray(name);
            for (int k = 0; k < a.length(); k++) all(name).add(a.getJSONObject(k));
        }
        Stream.concat(all("users").stream(), all("businesses").stream()).forEach(o -> with(o, "bits", bits(o.remove("avail"))));
        for (JSONObject a : all("appointments")) {
            JSONArray ids = a.getJSONArray("svc"), svc = new JSONArray();
            for (int k = 0; k < ids.length(); k++) {
                JSONObject sv = one("services", "business_service_id", ids.getInt(k));
                svc.put(snapshot(sv, sv.getDouble("discount")));
            }
            int min = a.optInt("min", duration(svc));
            String at = a.getString("at");
            int m = at.startsWith("now") ? Math.max(0, Math.min((LocalTime.now().toSecondOfDay() / 60 + Integer.parseInt(at.substring(3))) / 15 * 15, 1440 - min))
                    : LocalTime.parse(at).toSecondOfDay() / 60;
            LocalDateTime start = LocalDate.now().plusDays(a.getInt("day")).atStartOfDay().plusMinutes(m);
            a.put("appointment_start_time", start.format(DT)).put("appointment_end_time", start.plusMinutes(min).format(DT));
            for (String f : FLAGS) a.put(f, a.optInt(f));
            price(a, svc, a.getDouble("tax"));
        }
    }

    List<JSONObject> all(String table) {
        return t.computeIfAbsent(table, k -> new ArrayList<>());
    }

    Stream<JSONObject> where(String table, String key, int v) {
        return all(table).stream().filter(o -> o.optInt(key) == v);
    }

    JSONObject one(String table, String key, int v) {
        return where(table, key, v).findFirst().orElse(null);
    }

    /** The record, or a refusal with this message. */
    JSONObject must(String table, String key, int v, String refusal) {
        JSONObject o = one(table, key, v);
        if (o == null) throw no(refusal);
        return o;
    }

    JSONObject user(int id) {
        return one("users", "service_provider_id", id);
    }

    JSONObject add(String table, JSONObject o) {
        all(table).add(o);
        return o;
    }

    static JSONObject pick(JSONObject src, String... keys) {
        try {
            return new JSONObject(src, keys);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static Stream<JSONObject> list(JSONArray a) {
        return java.util.stream.IntStream.range(0, a.length()).mapToObj(a::optJSONObject);
    }

    static Set<Integer> ints(JSONArray a) {
        Set<Integer> s = new HashSet<>();
        for (int k = 0; k < a.length(); k++) s.add(a.optInt(k));
        return s;
    }

    /** A week of availability, day_id 1..7 (Sunday first), 96 quarter hours each: 0 = available, 1 = not. */
    static JSONArray bits(Object ranges) {
        JSONArray week = new JSONArray();
        for (int d = 0; d < 7; d++) {
            String day = ranges instanceof JSONArray ? ((JSONArray) ranges).optString(d) : String.valueOf(ranges);
            int[] q = new int[96];
            java.util.Arrays.fill(q, 1);
            for (String r : day.split(",")) {
                String[] se = r.split("-");
                if (se.length == 2) for (int k = quarter(se[0]); k < quarter(se[1]); k++) q[k] = 0;
            }
            JSONArray a = new JSONArray();
            for (int b : q) a.put(b);
            week.put(a);
        }
        return week;
    }

    static int quarter(String hhmm) {
        return LocalTime.parse(hhmm).toSecondOfDay() / 900;
    }

    static LocalDateTime time(JSONObject a, String key) {
        return LocalDateTime.parse(a.optString(key), DT);
    }

    static JSONObject snapshot(JSONObject s, double discount) {
        return obj("business_service_id", s.optInt("business_service_id"), "service_name", s.optString("service_name"),
                "service_duration", s.optInt("service_duration"), "service_cost", s.optDouble("service_cost"),
                "service_product_cost", s.optDouble("service_product_cost"), "service_discount", discount);
    }

    static int duration(JSONArray svc) {
        int m = 0;
        for (int k = 0; k < svc.length(); k++) m += svc.optJSONObject(k).optInt("service_duration");
        return m;
    }

    /** Sets the services and the amounts they make: cost, product cost, tax % and the total after discounts and tax. */
    static void price(JSONObject a, JSONArray svc, double tax) {
        double cost = 0, net = 0, product = 0;
        for (int k = 0; k < svc.length(); k++) {
            JSONObject s = svc.optJSONObject(k);
            cost += s.optDouble("service_cost");
            net += s.optDouble("service_cost") * (1 - s.optDouble("service_discount") / 100);
            product += s.optDouble("service_product_cost");
        }
        with(a, "services", svc, "cost", round(cost), "product_cost", round(product), "tax", tax, "total_amount", round((net + product) * (1 + tax / 100)));
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static boolean stylist(JSONObject u) {
        return u.optInt("user_default_role") == 1 || u.optInt("stylist_eligible_status") == 2;
    }

    /** The approved stylists of a business (a manager counts when also a stylist). */
    Stream<JSONObject> stylists(int businessId) {
        return where("users", "business_id", businessId).filter(u -> stylist(u) && u.optInt("service_provider_approval_status") == 1);
    }

    JSONObject manager(int businessId) {
        return where("users", "business_id", businessId).filter(u -> u.optInt("user_default_role") == 2).findFirst().orElse(null);
    }

    String customerName(int id) {
        JSONObject c = one("customers", "customer_id", id);
        return c == null ? "Walkin Customers" : c.optString("customer_first_name") + " " + c.optString("customer_last_name");
    }

    static String userImage(JSONObject u) {
        return IMAGES + u.optString("image", "user" + u.optInt("service_provider_id") + ".png");
    }

    static String customerImage(int id) {
        return IMAGES + "customer" + id + ".png";
    }

    /** The business's categories, each with those of its services that pass the filter; empty ones only if asked. */
    JSONArray catalog(int businessId, Predicate<JSONObject> filter, boolean keepEmpty) {
        return arr(where("categories", "business_id", businessId).map(c -> with(pick(c, "category_id", "category_name"), "service_list",
                arr(where("services", "category_id", c.optInt("category_id")).filter(filter).map(s -> pick(s, "business_service_id", "service_name",
                        "service_duration", "service_cost", "service_product_cost", "discount", "service_description")))))
                .filter(c -> keepEmpty || c.optJSONArray("service_list").length() > 0));
    }

    /** An uploaded image, or a small PNG of one colour made from its name. */
    byte[] image(String name) throws IOException {
        if (images.containsKey(name)) return images.get(name);
        BufferedImage im = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int k = 0; k < 32 * 32; k++) im.setRGB(k % 32, k / 32, name.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }
}
