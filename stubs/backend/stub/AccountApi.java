// Stand-in backend (see BackendServer): sign-in and sign-up, the user's profile, role, password and availability,
// and the salon's staff.
package stub;

import static stub.BackendServer.arr;
import static stub.BackendServer.db;
import static stub.BackendServer.no;
import static stub.BackendServer.obj;
import static stub.BackendServer.ok;
import static stub.BackendServer.on;
import static stub.BackendServer.open;
import static stub.BackendServer.with;
import static stub.Db.pick;
import static stub.Db.userImage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;
import java.util.stream.IntStream;

final class AccountApi {
    static void register() {
        open("service_provider_login", r -> {
            String name = r.s("username");
            JSONObject u = db.all("users").stream().filter(x -> (x.optString("user_name").equalsIgnoreCase(name) || x.optString("email").equalsIgnoreCase(name))
                    && x.optString("password").equals(r.s("password"))).findFirst().orElseThrow(() -> no("Invalid username or password"));
            if (r.has("device_token")) u.put("device_token", r.s("device_token"));
            String token = UUID.randomUUID().toString();
            db.tokens.put(token, u.getInt("service_provider_id"));
            JSONObject b = db.one("businesses", "business_id", u.getInt("business_id"));
            return ok("Login successful", obj("service_provider_data", with(pick(u, "service_provider_id", "current_user_role", "full_name", "user_name",
                    "user_default_role", "business_id", "stylist_eligible_status", "service_provider_completion_status", "service_provider_approval_status"),
                    "verification_status", u.optInt("verification_status", 1), "access_token", token, "image", userImage(u),
                    "currency_type", b.getString("currency"), "business_name", b.getString("business_name"),
                    "business_completion_status", b.getInt("business_completion_status"), "business_approval_status", b.getInt("business_approval_status"))));
        });
        // Only checks that some user has this email; nothing is sent, though the reply says a
        // reset link was.
        open("forgot_password", r -> {
            if (db.all("users").stream().noneMatch(u -> u.optString("email").equalsIgnoreCase(r.s("email"))))
                throw no("No account is registered with " + r.s("email"));
            return ok("A link to reset your password has been sent to " + r.s("email"), null);
        });
        on("logout", r -> {
            db.tokens.remove(r.s("access_token"));
            return ok("Logged out", null);
        });
        on("toggle_role", r -> {
            int role = r.i("role_id");
            if (r.user.getInt("user_default_role") != 2 || r.user.getInt("stylist_eligible_status") != 2 || role < 1 || role > 2)
                throw no("You cannot switch to this role");
            r.user.put("current_user_role", role);
            return ok("You are now working as " + (role == 1 ? "stylist" : "manager"), null);
        });
        on("change_password", r -> {
            if (!r.user.getString("password").equals(r.s("old_password"))) throw no("The old password is wrong");
            if (r.s("password").isEmpty()) throw no("Please enter a new password");
            r.user.put("password", r.s("password"));
            return ok("Your password has been changed", null);
        });
        on("get_personal_info", r -> ok("Personal info", new JSONArray().put(with(pick(r.user, "full_name", "stylist_eligible_status", "current_user_role",
                "service_provider_about", "email", "service_provider_website_address", "phone_number_prefix", "phone_number"),
                "business_name", r.biz().getString("business_name"), "image", userImage(r.user)))));
        on("edit_personal_info", r -> {
            JSONObject u = r.user;
            if (r.s("full_name").isEmpty()) throw no("Please enter your name");
            for (String k : new String[]{"full_name", "service_provider_about", "service_provider_website_address", "email", "phone_number_prefix", "phone_number"})
                if (r.has(k)) u.put(k, r.s(k));
            if (r.i("flag") == 1 && r.files.containsKey("profile_image")) {
                String image = "user" + r.uid() + "-" + db.next++;
                db.images.put(image, r.files.get("profile_image"));
                u.put("image", image);
            }
            int was = u.getInt("stylist_eligible_status");
            if (u.getInt("user_default_role") == 2 && r.role() == 2)
                u.put("stylist_eligible_status", was >= 2 ? (r.i("stylist_eligible_status") == 1 ? 2 : 3) : r.i("stylist_eligible_status") == 1 ? 1 : 0);
            return ok("Profile saved", obj("full_name", u.getString("full_name"), "imageUrl", userImage(u), "status", u.getInt("stylist_eligible_status")));
        });
        on("get_availability", r -> {
            JSONArray bits = (r.role() == 2 ? r.biz() : r.user).getJSONArray("bits");
            return ok("Availability", obj("bit", arr(IntStream.range(0, 7).mapToObj(d -> obj("day_id", d + 1, "bit", bits.optJSONArray(d))))));
        });
        on("set_availability", r -> {
            int flag = r.json.optInt("set_availability_flag");
            JSONArray days = r.json.getJSONArray("availabilityBit"), bits = new JSONArray();
            for (int d = 0; d < 7; d++) bits.put(new JSONArray());
            for (int k = 0; k < days.length(); k++) {
                JSONArray b = days.getJSONObject(k).getJSONArray("bit");
                if (b.length() != 96) throw no("Each day needs 96 slots");
                bits.put(days.getJSONObject(k).getInt("day_id") - 1, b);
            }
            boolean forBusiness = r.role() == 2 && flag == 0;
            (forBusiness ? r.biz() : r.user).put("bits", bits);
            if (forBusiness) r.biz().put("business_completion_status", 1);
            else r.user.put("service_provider_completion_status", 1);
            if (flag == 1 && r.user.getInt("stylist_eligible_status") == 1) r.user.put("stylist_eligible_status", 2);
            return ok("Availability saved", null);
        });
        open("service_provider_signup", r -> {
            if (r.s("user_name").isEmpty() || r.s("password").isEmpty() || r.s("full_name").isEmpty()) throw no("Please fill in all the fields");
            if (db.all("users").stream().anyMatch(u -> u.optString("user_name").equalsIgnoreCase(r.s("user_name"))
                    || !r.s("email").isEmpty() && u.optString("email").equalsIgnoreCase(r.s("email"))))
                throw no("This user name or email is already registered");
            int type = r.i("user_type"), id = db.next++, business = db.must("businesses", "business_id", r.i("business_id"), "Salon not found").getInt("business_id");
            if (type == 2 && db.manager(business) != null) throw no("This salon already has a manager");
            db.add("users", obj("service_provider_id", id, "user_name", r.s("user_name"), "password", r.s("password"), "full_name", r.s("full_name"),
                    "email", r.s("email"), "phone_number_prefix", "+1", "phone_number", r.s("phone_number"), "business_id", business,
                    "user_default_role", type, "current_user_role", type, "stylist_eligible_status", 0, "service_provider_completion_status", 0,
                    "service_provider_approval_status", type == 2 ? 1 : 0, "service_provider_about", "", "service_provider_website_address", "",
                    "services", new JSONArray(), "bits", Db.bits(""), "device_token", r.p.get("device_token")));
            if (type == 1) db.add("staff_requests", obj("request_id", db.next++, "service_provider_id", id, "business_id", business));
            return ok(type == 1 ? "Registered. You can start once the salon approves you." : "Registered. Please log in.", null);
        });
        on("staff_request_response", r -> {
            JSONObject q = db.must("staff_requests", "request_id", r.i("request_id"), "This request was already answered");
            if (q.getInt("business_id") != r.bid()) throw no("This request is not for your salon");
            JSONObject u = db.user(q.getInt("service_provider_id"));
            db.all("staff_requests").remove(q);
            if (r.i("response_status") == 1) u.put("service_provider_approval_status", 1);
            return ok(r.i("response_status") == 1 ? u.getString("full_name") + " joined your salon" : "Request declined", null);
        });
        on("get_stylist_list", r -> ok("Stylists", obj("stylist_data", arr(db.stylists(r.has("business_id") ? r.i("business_id") : r.bid())
                .map(u -> with(pick(u, "full_name", "service_provider_id", "phone_number_prefix", "phone_number"), "image", userImage(u)))))));
        on("get_stylist_info", r -> {
            JSONObject u = r.has("service_provider_id") && r.i("service_provider_id") > 0
                    ? db.must("users", "service_provider_id", r.i("service_provider_id"), "Stylist not found") : r.user;
            return ok("Stylist info", obj("stylistBasicInfo", new JSONArray().put(with(pick(u, "service_provider_id", "full_name", "current_user_role",
                            "business_id", "email", "phone_number_prefix", "phone_number"), "image", userImage(u),
                            "business_name", db.one("businesses", "business_id", u.getInt("business_id")).getString("business_name"))),
                    "stylistServiceDetail", db.catalog(u.getInt("business_id"), s -> Db.ints(u.optJSONArray("services")).contains(s.optInt("business_service_id")), false),
                    "reviews", arr(db.where("reviews", "stylist_id", u.getInt("service_provider_id")).map(v -> pick(v, "review_rating", "review", "review_id")))));
        });
    }
}
