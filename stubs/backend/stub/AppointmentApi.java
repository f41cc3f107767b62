// Stand-in backend (see BackendServer): appointments, the calendar, checkout and payment, and the client inbox.
package stub;

import static stub.BackendServer.arr;
import static stub.BackendServer.db;
import static stub.BackendServer.no;
import static stub.BackendServer.obj;
import static stub.BackendServer.ok;
import static stub.BackendServer.on;
import static stub.BackendServer.with;
import static stub.Db.DT;
import static stub.Db.pick;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import stub.BackendServer.Req;

final class AppointmentApi {
    static void register() {
        on("get_today_appointment", r -> {
            LocalDate day = r.s("current_date").isEmpty() ? LocalDate.now() : LocalDate.parse(r.s("current_date"));
            String who = r.s("service_provider_id");
            JSONArray rows = arr(booked(r.bid()).filter(a -> a.optInt("customer_id") > 0 && a.optInt("appointment_status") == 0 && a.optInt("is_requested") == 0
                            && Db.time(a, "appointment_start_time").toLocalDate().equals(day) && who.equals(a.optString("stylist_id")))
                    .map(a -> with(pick(a, "stylist_id", "appointment_id", "customer_id", "appointment_start_time", "appointment_end_time",
                            "total_amount"), "customer_name", db.customerName(a.optInt("customer_id")), "customer_image_path",
                            Db.customerImage(a.optInt("customer_id")), "total_number_services", a.optJSONArray("services"))));
            return ok(rows.length() + " appointments", obj("AppointmentData", rows));
        });
        on("get_appointment_details", r -> {
            JSONObject a = db.must("appointments", "appointment_id", r.i("appointment_id"), "Appointment not found");
            JSONArray services = arr(Db.list(a.getJSONArray("services")).map(s -> with(pick(s, "service_name", "service_duration", "service_cost",
                    "service_product_cost", "service_discount"), "appointment_service_id", s.optInt("business_service_id"))));
            return ok("Appointment details", obj("appointment_details", with(pick(a, "appointment_id", "customer_id", "appointment_start_time",
                            "appointment_end_time", "cancellation_status", "payment_status", "appointment_status", "is_requested", "request_id",
                            "no_show_status", "total_amount"), "customer_full_name", db.customerName(a.getInt("customer_id")),
                    "customer_image_path", Db.customerImage(a.getInt("customer_id")), "note", a.optString("notes"),
                    "is_stylist_appointment", a.getInt("stylist_id") == r.uid() ? 1 : 0, "is_business_appointment", a.getInt("business_id") == r.bid() ? 1 : 0),
                    "appointment_services_details", services));
        });
        on("select_edit_appointments", r -> {
            JSONObject a = appointment(r);
            JSONArray services = a.getJSONArray("services");
            double common = Db.list(services).map(s -> s.optDouble("service_discount")).distinct().count() == 1 ? services.getJSONObject(0).getDouble("service_discount") : 0;
            return ok("Appointment", obj("AppointmentDetail", new JSONArray().put(with(pick(a, "appointment_id", "stylist_id", "customer_id", "notes",
                            "appointment_start_time", "appointment_end_time", "product_cost", "tax", "total_amount"), "customer_name",
                    db.customerName(a.getInt("customer_id")), "discount", common, "appointment_duration",
                    Duration.between(Db.time(a, "appointment_start_time"), Db.time(a, "appointment_end_time")).toMinutes())), "Services", services));
        });
        on("add_appointments", r -> {
            JSONObject a = db.add("appointments", fill(created(r), r, r.i("stylist_id")));
            if (a.getInt("stylist_id") != r.uid())
                db.add("notifications", obj("request_id", db.next++, "appointment_id", a.getInt("appointment_id"), "to", a.getInt("stylist_id")));
            return ok("Appointment added", obj("appointment_id", a.getInt("appointment_id")));
        });
        on("edit_appointment", r -> {
            fill(open(r), r, r.i("stylist_id"));
            return ok("Appointment saved", null);
        });
        on("checkout_directly_appointment", r -> {
            JSONObject a = db.add("appointments", fill(created(r), r, r.uid()).put("payment_status", 1));
            return ok("Checked out, please confirm the payment", obj("appointment_id", a.getInt("appointment_id")));
        });
        on("add_personal_appointment", r -> {
            JSONObject a = created(r);
            Db.price(a, new JSONArray(), 0);
            db.add("appointments", times(a, r).put("stylist_id", r.uid()));
            return ok("Time blocked", obj("appointment_id", a.getInt("appointment_id")));
        });
        on("make_appointment_payment", r -> {
            JSONObject a = open(r).put("payment_status", 1);
            return ok("Please confirm the payment of " + r.biz().getString("currency") + " " + a.getDouble("total_amount"), null);
        });
        on("confirm_appointment_payment", r -> {
            JSONObject a = appointment(r);
            if (a.getInt("payment_status") != 1 || a.getInt("appointment_status") != 0) throw no("Please check out first");
            a.put("payment_status", 3).put("appointment_status", 1);
            return ok("Payment received", null);
        });
        on("mark_no_show", r -> {
            open(r).put("no_show_status", 1).put("appointment_status", 1);
            return ok("Appointment marked as no show", null);
        });
        on("cancel_appointment", r -> {
            open(r).put("cancellation_status", 1).put("appointment_status", 1);
            return ok("Appointment cancelled", null);
        });
        on("appointment_request_response", r -> {
            JSONObject a = db.where("appointments", "request_id", r.i("request_id")).filter(x -> x.optInt("is_requested") == 1 && x.optInt("business_id") == r.bid())
                    .findFirst().orElseThrow(() -> no("This request was already answered"));
            boolean accept = r.i("response_status") == 1;
            if (accept && Db.time(a, "appointment_start_time").isBefore(LocalDateTime.now()))
                throw no("Request timed out. You can only decline now.");
            a.put("is_requested", accept ? 0 : 2);
            return ok(accept ? "Appointment request accepted" : "Appointment request declined", null);
        });
        on("delete_notification", r -> {
            JSONObject n = db.where("notifications", "request_id", r.i("request_id")).filter(x -> x.optInt("to") == r.uid()).findFirst()
                    .orElseThrow(() -> no("Notification not found"));
            db.all("notifications").remove(n);
            return ok("Notification removed", null);
        });
        on("get_client_inbox", r -> {
            boolean manager = r.role() == 2;
            return ok("Inbox", obj("staff_sign_up_request", arr(db.where("staff_requests", "business_id", manager ? r.bid() : -1).map(q -> {
                        JSONObject u = db.user(q.optInt("service_provider_id"));
                        return with(pick(u, "full_name", "phone_number"), "request_id", q.optInt("request_id"), "image", Db.userImage(u));
                    })),
                    "appointment_booked_notification", arr(db.where("notifications", "to", r.uid()).map(n -> with(request(db.one("appointments",
                            "appointment_id", n.optInt("appointment_id"))), "request_id", n.optInt("request_id")))),
                    "appointment_booked_notification_from_customer", arr(booked(r.bid())
                            .filter(a -> a.optInt("is_requested") == 1 && (manager || a.optInt("stylist_id") == r.uid())).map(AppointmentApi::request))));
        });
        on("stylist_month_calendar", r -> {
            JSONObject u = db.must("users", "service_provider_id", r.i("stylist_id"), "Stylist not found");
            LocalDate from = LocalDate.parse(r.s("start_date")), to = LocalDate.parse(r.s("end_date"));
            JSONArray bits = u.getJSONArray("bits"), free = arr(IntStream.range(0, 7).mapToObj(d -> obj("day_id", d + 1,
                    "bit", arr(IntStream.range(0, 96).mapToObj(k -> 1 - bits.optJSONArray(d).optInt(k))))));
            JSONArray list = arr(booked(r.bid()).filter(a -> a.optInt("stylist_id") == u.optInt("service_provider_id")
                    && !Db.time(a, "appointment_start_time").toLocalDate().isBefore(from) && !Db.time(a, "appointment_start_time").toLocalDate().isAfter(to))
                    .map(a -> with(pick(a, "appointment_id", "appointment_start_time", "appointment_end_time"), "customer_name", db.customerName(a.optInt("customer_id")))));
            return ok(list.length() + " appointments", obj("defaultAvailabilityBit", free, "appointmentArray", list));
        });
    }

    /** The salon's appointments by start time, less the cancelled ones and declined requests. */
    static Stream<JSONObject> booked(int business) {
        return db.where("appointments", "business_id", business).filter(a -> a.optInt("cancellation_status") == 0 && a.optInt("is_requested") != 2)
                .sorted(Comparator.comparing(a -> a.optString("appointment_start_time")));
    }

    static JSONObject appointment(Req r) {
        JSONObject a = db.must("appointments", "appointment_id", r.i("appointment_id"), "Appointment not found");
        if (a.optInt("business_id") != r.bid()) throw no("Appointment not found");
        return a;
    }

    /** The appointment, if it is confirmed and not yet closed. */
    static JSONObject open(Req r) {
        JSONObject a = appointment(r);
        if (a.optInt("appointment_status") != 0) throw no("This appointment is already closed");
        if (a.optInt("is_requested") != 0) throw no("This appointment request is not accepted");
        return a;
    }

    static JSONObject created(Req r) {
        JSONObject a = obj("appointment_id", db.next++, "business_id", r.bid(), "customer_id", 0, "notes", "");
        for (String f : Db.FLAGS) with(a, f, 0);
        return a;
    }

    static JSONObject times(JSONObject a, Req r) {
        LocalDateTime start = LocalDateTime.parse(r.s("appointment_start_time"), DT), end = LocalDateTime.parse(r.s("appointment_end_time"), DT);
        if (!end.isAfter(start)) throw no("The appointment must end after it starts");
        return with(a, "appointment_start_time", start.format(DT), "appointment_end_time", end.format(DT));
    }

    /** Sets customer, stylist, notes, times, services (each with its discount) and the amounts from the request. */
    static JSONObject fill(JSONObject a, Req r, int stylist) throws Exception {
        db.must("customers", "customer_id", r.i("customer_id"), "Please select a customer");
        if (stylist != r.uid() && db.stylists(r.bid()).noneMatch(u -> u.optInt("service_provider_id") == stylist))
            throw no("Please select a stylist");
        if (r.s("business_service_id").isEmpty()) throw no("Please select a service");
        String[] ids = r.s("business_service_id").split(","), discounts = r.s("service_discounts").split(",");
        JSONArray services = new JSONArray();
        for (int k = 0; k < ids.length; k++) {
            JSONObject s = SalonApi.mustService(r, Integer.parseInt(ids[k].trim()));
            services.put(Db.snapshot(s, r.d("discount") > 0 ? r.d("discount")
                    : k < discounts.length && !discounts[k].isEmpty() ? Double.parseDouble(discounts[k]) : s.getDouble("discount")));
        }
        times(a, r);
        Db.price(a, services, r.d("tax"));
        return with(a, "stylist_id", stylist, "customer_id", r.i("customer_id"), "notes", r.s("notes"));
    }

    /** An appointment as the inbox lists it. */
    static JSONObject request(JSONObject a) {
        JSONObject c = db.one("customers", "customer_id", a.optInt("customer_id"));
        return with(pick(c, "customer_id", "customer_email", "customer_phone_number_prefix", "customer_phone_number"), "request_id", a.optInt("request_id"),
                "appointment_id", a.optInt("appointment_id"), "customer_name", db.customerName(a.optInt("customer_id")),
                "customer_image_path", Db.customerImage(a.optInt("customer_id")), "appointment_start_time", a.optString("appointment_start_time"),
                "appointment_end_time", a.optString("appointment_end_time"), "stylist_name", db.user(a.optInt("stylist_id")).optString("full_name"),
                "note", a.optString("notes"));
    }
}
