// Stand-in backend (see BackendServer): the salons, their profile, social links, categories, services,
// discounts and customers.
package stub;

import static stub.BackendServer.db;
import static stub.BackendServer.no;
import static stub.BackendServer.obj;
import static stub.BackendServer.ok;
import static stub.BackendServer.on;
import static stub.BackendServer.open;
import static stub.BackendServer.with;
import static stub.BackendServer.arr;
import static stub.Db.pick;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import stub.BackendServer.Req;

final class SalonApi {
    static final String[] BUSINESS = {"business_name", "business_address", "business_city", "business_state", "business_country", "business_zipcode",
            "business_phone_number_prefix", "business_phone_number", "business_descriptions", "business_type_name"};
    static final String[] CUSTOMER = {"customer_first_name", "customer_last_name", "customer_phone_number_prefix", "customer_phone_number", "customer_gender"};

    static void register() {
        on("get_business_profile_info", r -> {
            JSONObject b = r.biz();
            JSONArray reviews = arr(db.where("reviews", "business_id", r.bid()).map(v -> pick(v, "review_rating", "review", "review_id")));
            double rating = db.where("reviews", "business_id", r.bid()).mapToDouble(v -> v.optDouble("review_rating")).average().orElse(0);
            JSONArray hours = arr(IntStream.range(0, 7).mapToObj(d -> obj("day_id", d + 1, "slots", slots(b.optJSONArray("bits").optJSONArray(d)))));
            JSONObject images = new JSONObject();
            for (String type : new String[]{"front", "side", "inside"})
                images.put(type + "Image", arr(Db.list(b.getJSONArray("images")).filter(i -> i.optString("type").equals(type))
                        .map(i -> obj("profile_image_path", BackendServer.IMAGES + i.optString("name"), "profile_image_id", i.optInt("profile_image_id")))));
            JSONObject info = with(pick(b, BUSINESS), "business_id", b.getInt("business_id"), "business_latitude", b.getDouble("business_latitude"),
                    "business_longitude", b.getDouble("business_longitude"), "businessReviewsCount", reviews.length(), "business_final_rating", Db.round(rating));
            return ok("Salon profile", obj("businessInfo", new JSONArray().put(info), "businessReviews", reviews, "businessAvaialbilityBit", hours,
                    "businessImage", new JSONArray().put(images)));
        });
        open("add_business", r -> {
            if (r.s("business_name").isEmpty()) throw no("Please enter the salon's name");
            JSONObject b = db.add("businesses", obj("business_id", db.next++, "business_approval_status", 1, "business_completion_status", 0,
                    "currency", "$", "business_website", "", "facebook_page", "", "twitter_username", "", "images", new JSONArray(), "bits", Db.bits(""),
                    "business_latitude", 0.0, "business_longitude", 0.0));
            editBusiness(b, r);
            return ok("Salon added", obj("business_id", b.getInt("business_id")));
        });
        on("edit_business_profile_info", r -> {
            editBusiness(r.biz(), r);
            return ok("Salon profile saved", null);
        });
        on("get_social_media_info", r -> ok("Social media", new JSONArray().put(pick(r.biz(), "business_website", "facebook_page", "twitter_username"))));
        on("edit_social_media_info", r -> {
            for (String k : new String[]{"business_website", "facebook_page", "twitter_username"}) r.biz().put(k, r.s(k));
            return ok("Social media links saved", null);
        });
        open("get_all_business_for_stylist", r -> salons(true));
        open("get_all_business_for_manager", r -> salons(false));

        on("get_category_services", r -> ok("Categories", obj("category_services_list", db.catalog(r.bid(), s -> true, true))));
        on("get_stylist_category_services_with_all", r -> {
            Set<Integer> ids = Db.ints(r.user.getJSONArray("services"));
            return ok("Services", obj("business_category_services", db.catalog(r.bid(), s -> true, true), "stylist_services",
                    arr(services(r).filter(s -> ids.contains(s.optInt("business_service_id"))).map(s -> pick(s, "business_service_id", "service_name")))));
        });
        on("edit_stylist_category_services", r -> {
            List<Integer> ids = Arrays.stream(r.s("business_service_ids").split(",")).filter(x -> !x.isEmpty()).map(Integer::valueOf)
                    .filter(id -> service(r, id) != null).collect(Collectors.toList());
            if (ids.isEmpty()) throw no("Please select at least one service");
            r.user.put("services", new JSONArray(ids));
            return ok("Services saved", null);
        });
        on("get_category_services_for_appointment", r -> {
            JSONObject u = r.has("service_provider_id") ? db.must("users", "service_provider_id", r.i("service_provider_id"), "Stylist not found") : r.user;
            Set<Integer> ids = Db.ints(u.getJSONArray("services"));
            return ok("Services", obj("category_services_list", db.catalog(r.bid(), s -> !Db.stylist(u) || ids.contains(s.optInt("business_service_id")), false)));
        });
        on("apply_discount_on_all_services", r -> discount(r, services(r).collect(Collectors.toList())));
        on("apply_discount_on_selected_services", r -> discount(r, Arrays.stream(r.s("business_service_ids").split(","))
                .map(id -> service(r, Integer.parseInt(id.trim()))).filter(s -> s != null).collect(Collectors.toList())));
        on("select_business_category", r -> ok("Categories", arr(db.where("categories", "business_id", r.bid())
                .map(c -> obj("business_category_id", c.optInt("category_id"), "category_name", c.optString("category_name"))))));
        on("add_business_category", r -> {
            if (r.s("category_name").isEmpty()) throw no("Please enter a category name");
            if (db.where("categories", "business_id", r.bid()).noneMatch(c -> c.optString("category_name").equalsIgnoreCase(r.s("category_name"))))
                db.add("categories", obj("category_id", db.next++, "business_id", r.bid(), "category_name", r.s("category_name")));
            return ok("Category added", null);
        });
        on("edit_business_category", r -> {
            if (r.s("category_name").isEmpty()) throw no("Please enter a category name");
            category(r, r.i("business_category_id")).put("category_name", r.s("category_name"));
            return ok("Category renamed", null);
        });
        on("delete_business_category", r -> {
            JSONObject c = category(r, r.i("category_id"));
            db.where("services", "category_id", c.getInt("category_id")).collect(Collectors.toList()).forEach(s -> db.all("services").remove(s));
            db.all("categories").remove(c);
            return ok("Category and its services deleted", null);
        });
        on("delete_business_category_service", r -> {
            db.all("services").remove(mustService(r, r.i("service_id")));
            return ok("Service deleted", null);
        });
        on("add_business_category_services", r -> {
            JSONObject s = obj("business_service_id", db.next++, "discount", 0);
            JSONObject res = editService(s, r, "Service added");
            db.add("services", s);
            return res;
        });
        on("edit_business_category_service", r -> editService(mustService(r, r.i("service_id")), r, "Service saved"));

        on("get_business_customers", r -> ok("Customers", obj("customer_list", arr(db.all("customers").stream().filter(c -> inBusiness(c, r.bid()))
                .map(c -> with(pick(c, "customer_id", "customer_phone_number_prefix", "customer_phone_number"), "customer_name",
                        db.customerName(c.optInt("customer_id")), "customer_image_path", Db.customerImage(c.optInt("customer_id"))))
                .sorted(Comparator.comparing(c -> c.optString("customer_name").toLowerCase()))))));
        on("add_customer", r -> {
            JSONObject same = db.all("customers").stream().filter(c -> c.optString("customer_phone_number").equals(r.s("customer_phone_number"))).findFirst().orElse(null);
            if (same != null) return BackendServer.obj("status", 111, "message", "A customer with this phone number already exists",
                    "data", obj("customer_info", new JSONArray().put(with(pick(same, "customer_id", "customer_phone_number", "customer_phone_number_prefix"),
                            "customer_full_name", db.customerName(same.getInt("customer_id"))))));
            JSONObject c = db.add("customers", obj("customer_id", db.next++, "customer_email", "", "customer_birth_date", "0000-00-00",
                    "customer_anniversary_date", "0000-00-00", "customer_verification_status", 0, "biz", new JSONArray().put(r.bid())));
            editCustomer(c, r);
            return addedCustomer(c);
        });
        on("add_customer_with_id", r -> {
            JSONObject c = db.must("customers", "customer_id", r.i("customer_id"), "Customer not found");
            if (!inBusiness(c, r.bid())) c.getJSONArray("biz").put(r.bid());
            return addedCustomer(c);
        });
        on("get_customer_details", r -> {
            JSONObject c = db.must("customers", "customer_id", r.i("customer_id"), "Customer not found");
            JSONArray upcoming = new JSONArray(), past = new JSONArray();
            db.where("appointments", "customer_id", c.getInt("customer_id"))
                    .filter(a -> a.optInt("business_id") == r.bid() && a.optInt("cancellation_status") == 0 && a.optInt("is_requested") != 2)
                    .sorted(Comparator.comparing(a -> a.optString("appointment_start_time"))).forEach(a -> {
                        boolean ahead = Db.time(a, "appointment_start_time").isAfter(LocalDateTime.now()) && a.optInt("appointment_status") == 0;
                        (ahead ? upcoming : past).put(with(pick(a, "appointment_id", "appointment_start_time", "appointment_end_time", "total_amount"),
                                "total_number_services", a.optJSONArray("services").length()));
                    });
            return ok("Customer details", with(pick(c, "customer_id", "customer_phone_number_prefix", "customer_phone_number", "customer_email",
                            "customer_gender", "customer_verification_status", "customer_birth_date", "customer_anniversary_date"),
                    "customer_full_name", db.customerName(c.getInt("customer_id")), "customer_image_path", Db.customerImage(c.getInt("customer_id")),
                    "business_customer_appointment_status", inBusiness(c, r.bid()) ? 1 : 0, "upcoming_appointments", upcoming, "past_appointments", past));
        });
        on("edit_customer_details", r -> {
            JSONObject c = db.must("customers", "customer_id", r.i("customer_id"), "Customer not found");
            if (c.getInt("customer_verification_status") == 1) throw no("A verified customer's details can't be edited");
            editCustomer(c, r);
            return ok("Customer details saved", null);
        });
        on("delete_customer_from_business", r -> {
            JSONObject c = db.must("customers", "customer_id", r.i("customer_id"), "Customer not found");
            JSONArray biz = c.getJSONArray("biz");
            for (int k = biz.length() - 1; k >= 0; k--) if (biz.getInt(k) == r.bid()) biz.remove(k);
            return ok(db.customerName(c.getInt("customer_id")) + " was removed from your customers", null);
        });
    }

    /** The runs of available quarter hours as "HH:MM-HH:MM". */
    static JSONArray slots(JSONArray day) {
        JSONArray out = new JSONArray();
        for (int k = 0; k < 96; k++) {
            int start = k;
            while (k < 96 && day.optInt(k) == 0) k++;
            if (k > start) out.put(String.format("%02d:%02d-%02d:%02d", start / 4, start % 4 * 15, k / 4, k % 4 * 15));
        }
        return out;
    }

    static JSONObject salons(boolean forStylist) {
        JSONArray list = arr(db.all("businesses").stream().filter(b -> b.optInt("business_approval_status") == 1 && (db.manager(b.optInt("business_id")) != null) == forStylist)
                .map(b -> obj("business_id", b.optInt("business_id"), "business_name", b.optString("business_name"), "profile_image_path",
                        BackendServer.IMAGES + Db.list(b.optJSONArray("images")).map(i -> i.optString("name")).findFirst().orElse("salon.png"))));
        return ok(list.length() == 0 ? "No business found." : list.length() + " salons", obj("business_list", list));
    }

    static void editBusiness(JSONObject b, Req r) throws Exception {
        for (String k : BUSINESS) if (r.has(k)) b.put(k, r.s(k));
        for (String k : new String[]{"business_latitude", "business_longitude"}) if (r.has(k)) b.put(k, r.d(k));
    }

    static java.util.stream.Stream<JSONObject> services(Req r) {
        Set<Integer> categories = db.where("categories", "business_id", r.bid()).map(c -> c.optInt("category_id")).collect(Collectors.toSet());
        return db.all("services").stream().filter(s -> categories.contains(s.optInt("category_id")));
    }

    static JSONObject service(Req r, int id) {
        return services(r).filter(s -> s.optInt("business_service_id") == id).findFirst().orElse(null);
    }

    static JSONObject mustService(Req r, int id) {
        JSONObject s = service(r, id);
        if (s == null) throw no("Service not found");
        return s;
    }

    static JSONObject category(Req r, int id) {
        JSONObject c = db.must("categories", "category_id", id, "Please choose a category");
        if (c.optInt("business_id") != r.bid()) throw no("Please choose a category");
        return c;
    }

    static JSONObject editService(JSONObject s, Req r, String message) throws Exception {
        if (r.s("service_name").isEmpty()) throw no("Please enter the service name");
        if (r.i("duration") < 15) throw no("A service lasts at least 15 minutes");
        s.put("category_id", category(r, r.i("category_id")).getInt("category_id")).put("service_name", r.s("service_name"))
                .put("service_description", r.s("description")).put("service_duration", r.i("duration"))
                .put("service_cost", r.d("cost")).put("service_product_cost", r.d("product_cost"));
        return ok(message, null);
    }

    static JSONObject discount(Req r, List<JSONObject> list) throws Exception {
        double v = r.d("discount_value");
        if (v < 0 || v > 100) throw no("The discount must be between 0 and 100");
        for (JSONObject s : list) s.put("discount", v);
        return ok("discount applied to " + list.size() + " services", null);
    }

    static boolean inBusiness(JSONObject c, int business) {
        return Db.ints(c.optJSONArray("biz")).contains(business);
    }

    static void editCustomer(JSONObject c, Req r) throws Exception {
        if (r.s("customer_first_name").isEmpty() || r.s("customer_phone_number").isEmpty()) throw no("Please enter the name and phone number");
        for (String k : CUSTOMER) c.put(k, r.s(k));
        c.put("customer_email", r.s("customer_email"));
        for (String k : new String[]{"customer_birth_date", "customer_anniversary_date"}) if (r.has(k)) c.put(k, r.s(k));
    }

    static JSONObject addedCustomer(JSONObject c) {
        return ok("Customer added", with(pick(c, "customer_id", "customer_phone_number_prefix", "customer_phone_number"),
                "customer_name", db.customerName(c.optInt("customer_id"))));
    }
}
