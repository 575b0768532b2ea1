// Stand-in for the app's backend server: its in-memory state and every endpoint the app calls (gaps/api.md).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

class Store {

    /** Certificate fields, in ctype / reason_item order "1".."5". */
    static final List<String> CERTS = Arrays.asList("id_card", "driver_license", "driving_license",
            "operation_certificate", "person_cart_image");
    /** Host that absolute image URLs name when an admin call (not a request) builds them. */
    static final String HOST = "https://driver.logistics.example";

    /** A refusal: its message is the error code the app maps (api/ErrorMessages). */
    static class Fail extends IllegalStateException {
        Fail(String code) {
            super(code);
        }
    }

    static class Upload {
        final String name;
        final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    /** One request: merged params, uploaded files, the scheme://host it came to, the session {token, phone, sign}. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();
        String base = HOST;
        String[] session;

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }
    }

    static class User {
        String phone, pwd, alias, deviceNo = "";
        String realName = "", cartType = "", cartNo = "", length = "", load = "", volume = "", pdc = "1";
        int audit;
        String auditMsg = "";
        List<String> reasons = new ArrayList<>();
        final Map<String, String> certs = new HashMap<>();
        final List<String[]> lines = new ArrayList<>(); // {id, start, end}
        final List<Msg> msgs = new ArrayList<>(); // newest first
        final Set<String> ignored = new HashSet<>();
        String[] location; // {lng, lat, address, time} last reported
        int heartbeats;
    }

    static class Msg {
        String id, sn, text, mtype, time;
        boolean viewed;
    }

    static class Order {
        JsonObject f; // the broker's record as the app reads it, order_status and timestamps included
        String sn, driver, assigned, type = "2", refuseReason;
        final Map<String, String> quotes = new LinkedHashMap<>();
        boolean expired, inDelivery, inDestination;
        List<String> receipts = new ArrayList<>();
        JsonObject exc, assess;
        String assessTime = "0";

        String st() {
            return f.get("order_status").getAsString();
        }

        void set(String key, String value) {
            f.addProperty(key, value);
        }
    }

    private final JsonObject seed;
    private JsonObject release; // the newest app version on offer
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String[]> sessions = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>(); // phone -> {code, sent millis}
    private final List<String> pushes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int seq;
    private final Map<String, String> cities = new HashMap<>(); // city id -> name, from the region data the app ships

    Store(JsonObject seed, JsonArray regions) {
        this.seed = seed;
        for (JsonElement p : regions) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities")) {
                cities.put(str(c.getAsJsonObject(), "id"), str(c.getAsJsonObject(), "name"));
            }
        }
        this.release = seed.getAsJsonObject("upgrade");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject s = e.getAsJsonObject();
            User u = newUser(str(s, "phone"), str(s, "pwd"));
            u.realName = str(s, "real_name");
            u.cartType = str(s, "cart_type");
            u.cartNo = str(s, "cart_no");
            u.length = str(s, "length");
            u.load = str(s, "load");
            u.volume = str(s, "volume");
            u.audit = s.has("is_audit") ? s.get("is_audit").getAsInt() : 0;
            if (s.has("certificates")) {
                for (String c : CERTS) u.certs.put(c, seedImage(u.phone + "_" + c + ".png"));
            }
            for (JsonElement l : s.getAsJsonArray("lines")) {
                u.lines.add(new String[]{next(), l.getAsJsonArray().get(0).getAsString(), l.getAsJsonArray().get(1).getAsString()});
            }
            u.pdc = u.certs.size() == CERTS.size() ? "2" : u.realName.isEmpty() ? "1" : "3";
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) addOrder(e.getAsJsonObject());
    }

    // ---- requests ----

    synchronized JsonObject handle(String path, Req r) {
        r.session = sessions.get(r.get("token"));
        JsonElement data;
        String message = "";
        try {
            data = call(path, r);
        } catch (Fail f) {
            message = f.getMessage();
            data = null;
        }
        JsonObject env = new JsonObject();
        env.addProperty("status", message.isEmpty());
        env.addProperty("message", message);
        env.add("data", data == null ? JsonNull.INSTANCE : data);
        env.addProperty("time", now());
        env.addProperty("token", r.session == null ? "" : r.session[0]);
        env.addProperty("sign", r.session == null ? "" : r.session[2]);
        return env;
    }

    synchronized byte[] file(String path) {
        return files.get(path);
    }

    synchronized List<String> drainPushes() {
        List<String> out = new ArrayList<>(pushes);
        pushes.clear();
        return out;
    }

    private JsonElement call(String path, Req r) {
        switch (path) {
            case "/SMS/sendVerifycode":
            case "/SMS/sendVoiceVerifyCode":
                return sendCode(r);
            case "/userAction/register":
                return register(r);
            case "/userAction/login":
                return login(r);
            case "/userActionV2/login":
                return r.get("phone").isEmpty() ? session(me(r), r) : login(r);
            case "/password/forgetPassword":
                return forgetPassword(r);
            case "/sysConfLoader/getCartList":
                return dictionary("truck_types");
            case "/sysConfLoader/getCartDescList":
                return dictionary("truck_descs");
            case "/orderV2/getCartLengthDescList":
                return seed.get("truck_lengths").deepCopy();
            case "/app/checkAppUpgrade":
                return release.deepCopy();
            default:
                return authed(path, r, me(r));
        }
    }

    private JsonElement authed(String path, Req r, User u) {
        switch (path) {
            case "/userAction/logout":
                sessions.remove(r.session[0]);
                r.session = null;
                return null;
            case "/user/addDeviceNo":
                u.deviceNo = r.get("device_no");
                return null;
            case "/UserActionV2/heartbeat":
                u.heartbeats++;
                return null;
            case "/location/updateLocation":
                number(r.get("lng"));
                number(r.get("lat"));
                u.location = new String[]{r.get("lng"), r.get("lat"), r.get("address"), String.valueOf(now())};
                return null;
            case "/order/completeDelivery":
            case "/order/reportException":
            case "/order/orderTransferException":
            case "/upload/uploadExceptionImage":
            case "/upload/uploadReceiptImage":
                return null;
            case "/user/changUserPhone":
                return changePhone(u, r);
            case "/password/resetPassword":
                return resetPassword(u, r);
            case "/user/getMyInformation":
            case "/userV2/getMyInformation":
            case "/user/getPersonalInfo":
                return profile(u);
            case "/user/updatePersonalInfo":
            case "/user/updatePersonalInfoIgnoreCertificate":
                return updateInfo(u, r);
            case "/userV2/updatePersonalInfoV2":
                updateInfo(u, r);
                for (int i = 0; i < CERTS.size(); i++) {
                    Upload f = r.files.get(CERTS.get(i));
                    if (f != null) putCert(u, i, f);
                }
                certsChanged(u);
                return null;
            case "/upload/uploadCertificateImage":
                return uploadCert(u, r);
            case "/audit/getDriverAudit":
                return auditData(u);
            case "/user/accountDetail":
                return account(u, r);
            case "/user/getAssessHistory":
                return assessHistory(u, r);
            case "/user/getUserDealLog":
                return dealLog(u, r);
            case "/LineV2/getLineList":
                return lineList(u);
            case "/line/addUserLine":
                return addLine(u, r);
            case "/line/editUserLine":
                return editLine(u, r);
            case "/line/deleteUserLine":
                if (!u.lines.removeIf(l -> l[0].equals(r.get("user_line_id")))) throw new Fail("input_check_error");
                return null;
            case "/line/updateLine":
                return updateLines(u, r);
            case "/order/getOrderMessage":
                return page(rows(o -> open(o) && o.assigned == null && !u.ignored.contains(o.sn)
                        && !o.quotes.containsKey(u.phone), u.phone, r.base), r, "data");
            case "/order/checkOrder":
                return r.p.containsKey("status") ? orderList(u, r) : orderStatus(order(r), u.phone);
            case "/order/getOrderStatusBySn":
                return orderStatus(order(r), u.phone);
            case "/order/getOrderDetail":
                return view(order(r), u.phone, r.base);
            case "/order/ignoreOrder":
                if (!orders.containsKey(r.get("order_sn"))) throw new Fail("set_order_ignore_fail");
                u.ignored.add(r.get("order_sn"));
                return null;
            case "/order/acceptOrder":
                return quote(u, r);
            case "/order/acceptAssignedOrder":
                return acceptAssigned(u, r);
            case "/order/assignmentRefuse":
                return refuseAssigned(u, r);
            case "/order/driverComing":
                return move(u, r, "5.0", "driver_coming_time", "4.0");
            case "/order/deliveryOrder":
                return move(u, r, "6.0", "load_time", "5.0");
            case "/order/driverReach":
                return move(u, r, "8.0", "driver_reach_time", "6.0", "7.0", "7.5");
            case "/order/reportEnterDestination":
                return enterFence(u, r);
            case "/order/unloadingReport":
                return reportException(u, r, "1");
            case "/orderV2/reportException":
                return reportException(u, r, "2");
            case "/orderV2/orderTransferException":
                return reportException(u, r, "3");
            case "/orderV2/completeDelivery":
                return completeDelivery(u, r);
            case "/order/checkReceipt":
                return urls(mine(u, r).receipts, r.base);
            case "/order/checkExceptionReport":
                return exceptionReport(order(r), r.base);
            case "/msg/getUserMessage":
                return messages(u, r);
            case "/msg/msgView":
                for (Map.Entry<String, String> e : r.p.entrySet()) {
                    if (e.getKey().startsWith("msgid")) {
                        u.msgs.stream().filter(m -> m.id.equals(e.getValue())).forEach(m -> m.viewed = true);
                    }
                }
                return null;
            case "/msg/msgClearAll":
                u.msgs.clear();
                return null;
            case "/msg/getUnReadNum":
                return obj("unRead", String.valueOf(u.msgs.stream().filter(m -> !m.viewed).count()));
            default:
                throw new Fail("no_func_error");
        }
    }

    // ---- account ----

    private User me(Req r) {
        if (r.session == null) throw new Fail("token_error");
        if (!r.session[2].equals(r.get("sign"))) throw new Fail("arg_sign_error");
        User u = users.get(r.session[1]);
        if (u == null) throw new Fail("no_user_id_error");
        return u;
    }

    private User newUser(String phone, String pwd) {
        User u = new User();
        u.phone = phone;
        u.pwd = pwd;
        u.alias = "driver_" + phone;
        users.put(phone, u);
        return u;
    }

    private JsonElement sendCode(Req r) {
        String phone = r.get("phone");
        if (!phone.matches("1\\d{10}")) throw new Fail("input_check_error");
        boolean mustExist = "1".equals(r.get("user_exist"));
        if (mustExist && !users.containsKey(phone)) throw new Fail("user_no_exist_error");
        if (!mustExist && users.containsKey(phone)) throw new Fail("user_exist_error");
        String[] old = codes.get(phone);
        if (old != null && System.currentTimeMillis() - Long.parseLong(old[1]) < 60_000) throw new Fail("send_too_offen");
        codes.put(phone, new String[]{String.format("%06d", random.nextInt(1_000_000)), String.valueOf(System.currentTimeMillis())});
        return null;
    }

    private void useCode(String phone, String code) {
        String[] c = codes.get(phone);
        if (c == null || !c[0].equals(code)) throw new Fail("verify_code_error");
        if (System.currentTimeMillis() - Long.parseLong(c[1]) > 600_000) throw new Fail("verify_code_expire_error");
        codes.remove(phone);
    }

    private JsonElement session(User u, Req r) {
        String[] s = {token(), u.phone, token()};
        sessions.put(s[0], s);
        r.session = s;
        return obj("personal_data_complete", u.pdc, "user_alias", u.alias);
    }

    private JsonElement register(Req r) {
        String phone = r.get("phone");
        if (users.containsKey(phone)) throw new Fail("user_exist_error");
        useCode(phone, r.get("verify_code"));
        if (r.get("pwd").isEmpty()) throw new Fail("input_check_error");
        return session(newUser(phone, r.get("pwd")), r);
    }

    private JsonElement login(Req r) {
        User u = users.get(r.get("phone"));
        if (u == null) throw new Fail("user_no_exist_error");
        if (!u.pwd.equals(r.get("pwd"))) throw new Fail("password_error");
        return session(u, r);
    }

    private JsonElement forgetPassword(Req r) {
        User u = users.get(r.get("phone"));
        if (u == null) throw new Fail("user_no_exist_error");
        useCode(u.phone, r.get("verify_code"));
        if (r.get("new_password").isEmpty()) throw new Fail("input_check_error");
        u.pwd = r.get("new_password");
        return session(u, r);
    }

    private JsonElement resetPassword(User u, Req r) {
        if (!u.pwd.equals(r.get("old_password"))) throw new Fail("password_error");
        if (r.get("new_password").isEmpty()) throw new Fail("update_password_fail");
        u.pwd = r.get("new_password");
        sessions.remove(r.session[0]);
        return session(u, r);
    }

    private JsonElement changePhone(User u, Req r) {
        String phone = r.get("phone"), old = u.phone;
        if (phone.equals(old)) throw new Fail("phone_is_some_error");
        if (users.containsKey(phone)) throw new Fail("phone_exist_error");
        if (!phone.matches("1\\d{10}")) throw new Fail("input_check_error");
        useCode(phone, r.get("verify_code"));
        users.remove(old);
        u.phone = phone;
        users.put(phone, u);
        for (String[] s : sessions.values()) if (old.equals(s[1])) s[1] = phone;
        for (Order o : orders.values()) {
            if (old.equals(o.driver)) o.driver = phone;
            if (old.equals(o.assigned)) o.assigned = phone;
            String q = o.quotes.remove(old);
            if (q != null) o.quotes.put(phone, q);
        }
        return null;
    }

    // ---- profile, certificates, audit ----

    private JsonObject profile(User u) {
        JsonObject d = obj("real_name", u.realName, "cart_type", u.cartType, "cart_desc", dictionaryDesc(u.cartType),
                "cart_no", u.cartNo, "cart_rear_no", "", "length", u.length, "load", u.load, "volume", u.volume,
                "width", "", "height", "", "remark", "", "desc", "", "desc_detail", "", "id_no", "",
                "personal_data_complete", u.pdc,
                "line", u.lines.stream().map(l -> l[1] + "~" + l[2]).collect(Collectors.joining("||")),
                "line_desc", u.lines.stream().map(l -> province(l[1]) + "-" + province(l[2])).collect(Collectors.joining(",")));
        for (String c : CERTS) d.addProperty(c, u.certs.getOrDefault(c, ""));
        d.add("audit_data", auditData(u));
        d.addProperty("is_waybill", orders.values().stream().anyMatch(o -> u.phone.equals(o.driver) && !"9.0".equals(o.st())));
        d.add("line_list", lineList(u));
        d.addProperty("line_list_sum", u.lines.size());
        return d;
    }

    private JsonElement updateInfo(User u, Req r) {
        double length = number(r.get("length").replace("m", ""));
        number(r.get("load"));
        number(r.get("volume"));
        if (length > 25) throw new Fail("input_length_error");
        if (r.get("real_name").isEmpty() || r.get("cart_no").isEmpty() || r.get("cart_type").isEmpty()) {
            throw new Fail("input_check_error");
        }
        u.realName = r.get("real_name");
        u.cartType = r.get("cart_type");
        u.cartNo = r.get("cart_no");
        u.length = r.get("length").replace("m", "");
        u.load = r.get("load");
        u.volume = r.get("volume");
        if ("1".equals(u.pdc)) u.pdc = "3";
        return null;
    }

    private JsonElement uploadCert(User u, Req r) {
        int i = CERTS.size();
        try {
            i = Integer.parseInt(r.get("ctype")) - 1;
        } catch (NumberFormatException ignored) {
        }
        Upload f = r.files.get("image");
        if (i < 0 || i >= CERTS.size() || f == null) throw new Fail("input_check_error");
        putCert(u, i, f);
        certsChanged(u);
        JsonObject d = obj("personal_data_complete", u.pdc);
        d.add("audit_data", auditData(u));
        return d;
    }

    private void putCert(User u, int i, Upload f) {
        u.certs.put(CERTS.get(i), store(f, "cert"));
        u.reasons.remove(String.valueOf(i + 1));
    }

    /** All five certificates present: profile complete, and (unless photos are still to redo) waiting for review. */
    private void certsChanged(User u) {
        if (u.certs.size() < CERTS.size()) return;
        u.pdc = "2";
        if (u.reasons.isEmpty()) {
            u.audit = 1;
            u.auditMsg = "";
        }
    }

    private JsonObject auditData(User u) {
        JsonObject d = obj("message", u.auditMsg);
        d.addProperty("is_audit", u.audit);
        d.add("reason_item", array(u.reasons));
        return d;
    }

    private JsonElement account(User u, Req r) {
        List<Order> done = completed(u);
        String portrait = u.certs.get("person_cart_image");
        return obj("real_name", u.realName, "order_total", String.valueOf(done.size()),
                "income", money(done.stream().mapToDouble(o -> Double.parseDouble(quoteOf(o, u.phone))).sum()),
                "assess", rated(done).isEmpty() ? "" : averageAssess(done),
                "is_checked", u.audit == 3 ? "2" : "1",
                "portrait", portrait == null ? "" : r.base + portrait,
                "about_us", str(seed.getAsJsonObject("account"), "about_us"),
                "service", str(seed.getAsJsonObject("account"), "service"));
    }

    private JsonElement assessHistory(User u, Req r) {
        List<Order> rated = rated(completed(u));
        rated.sort(Comparator.comparingLong((Order o) -> Long.parseLong(o.assessTime)).reversed());
        List<JsonObject> rows = rated.stream().map(o -> obj("create_time", o.assessTime,
                "val", str(o.assess, "val"), "content", str(o.assess, "content"))).collect(Collectors.toList());
        JsonObject d = page(rows, r, "data");
        d.addProperty("assess", rated.isEmpty() ? "0" : averageAssess(rated));
        return d;
    }

    private JsonElement dealLog(User u, Req r) {
        List<Order> done = completed(u);
        done.sort(Comparator.comparingLong((Order o) -> time(o, "complete_time")).reversed());
        List<JsonObject> rows = done.stream().map(o -> obj("create_time", str(o.f, "complete_time"),
                "item", "运费收入（运单" + o.sn + "）", "total", quoteOf(o, u.phone))).collect(Collectors.toList());
        JsonObject d = obj("message", "");
        d.addProperty("status", true);
        d.add("data", page(rows, r, "data"));
        return d;
    }

    private List<Order> completed(User u) {
        return orders.values().stream().filter(o -> u.phone.equals(o.driver) && "9.0".equals(o.st()))
                .collect(Collectors.toList());
    }

    private static List<Order> rated(List<Order> done) {
        return done.stream().filter(o -> o.assess != null).collect(Collectors.toList());
    }

    private static String averageAssess(List<Order> done) {
        return String.format(Locale.ROOT, "%.1f", rated(done).stream()
                .mapToDouble(o -> Double.parseDouble(str(o.assess, "val"))).average().orElse(0));
    }

    // ---- lines ----

    private JsonArray lineList(User u) {
        JsonArray a = new JsonArray();
        for (String[] l : u.lines) {
            a.add(obj("id", l[0], "start_province", l[1], "start_province_name", province(l[1]), "start_city_name", "",
                    "end_province", l[2], "end_province_name", province(l[2]), "end_city_name", "",
                    "line", province(l[1]) + "-" + province(l[2])));
        }
        return a;
    }

    private JsonElement addLine(User u, Req r) {
        String start = r.get("start_province"), end = r.get("end_province");
        if (start.isEmpty() || end.isEmpty()) throw new Fail("input_check_error");
        if (u.lines.stream().anyMatch(l -> l[1].equals(start) && l[2].equals(end))) throw new Fail("the_line_is_exist");
        if (u.lines.size() >= 5) throw new Fail("the_line_gt_max_range");
        String id = next();
        u.lines.add(new String[]{id, start, end});
        return new JsonPrimitive(id);
    }

    private JsonElement editLine(User u, Req r) {
        String id = r.get("line_id"), start = r.get("start_province"), end = r.get("end_province");
        String[] line = u.lines.stream().filter(l -> l[0].equals(id)).findFirst().orElse(null);
        if (line == null || start.isEmpty() || end.isEmpty()) throw new Fail("input_check_error");
        if (u.lines.stream().anyMatch(l -> l != line && l[1].equals(start) && l[2].equals(end))) {
            throw new Fail("the_line_is_exist");
        }
        line[1] = start;
        line[2] = end;
        return new JsonPrimitive(id);
    }

    /** Legacy: line = "startId~endId||startId~endId" replaces every line. */
    private JsonElement updateLines(User u, Req r) {
        List<String[]> lines = new ArrayList<>();
        for (String pair : r.get("line").split("\\|\\|")) {
            String[] ends = pair.split("~");
            if (pair.isEmpty()) continue;
            if (ends.length != 2) throw new Fail("input_check_error");
            if (lines.stream().noneMatch(l -> l[1].equals(ends[0]) && l[2].equals(ends[1]))) {
                String id = u.lines.stream().filter(l -> l[1].equals(ends[0]) && l[2].equals(ends[1]))
                        .map(l -> l[0]).findFirst().orElseGet(this::next);
                lines.add(new String[]{id, ends[0], ends[1]});
            }
        }
        if (lines.size() > 5) throw new Fail("the_line_gt_max_range");
        u.lines.clear();
        u.lines.addAll(lines);
        return null;
    }

    private String province(String id) {
        JsonObject names = seed.getAsJsonObject("provinces");
        return names.has(id) ? names.get(id).getAsString() : cities.getOrDefault(id, id);
    }

    // ---- orders ----

    /** Adds an order from a seed or admin record over the seed's order_defaults; state keys are taken out of it. */
    private Order addOrder(JsonObject record) {
        JsonObject f = seed.getAsJsonObject("order_defaults").deepCopy();
        record.entrySet().forEach(x -> f.add(x.getKey(), x.getValue().deepCopy()));
        long now = now();
        for (Map.Entry<String, JsonElement> x : f.entrySet()) {
            if (x.getValue().isJsonPrimitive() && x.getValue().getAsString().matches("[+-]\\d+")) {
                x.setValue(new JsonPrimitive(String.valueOf(now + Long.parseLong(x.getValue().getAsString().replace("+", "")))));
            }
        }
        Order o = new Order();
        o.f = f;
        o.sn = str(f, "order_sn");
        o.driver = take(f, "driver");
        o.assigned = take(f, "assigned");
        String type = take(f, "driver_order_type");
        if (type != null) o.type = type;
        o.expired = "true".equals(take(f, "expired"));
        JsonElement quotes = f.remove("quotes");
        if (quotes != null) quotes.getAsJsonObject().entrySet().forEach(x -> o.quotes.put(x.getKey(), x.getValue().getAsString()));
        JsonElement receipts = f.remove("receipts");
        if (receipts != null) receipts.getAsJsonArray().forEach(x -> o.receipts.add(seedImage(x.getAsString())));
        JsonElement assess = f.remove("assess");
        if (assess != null) {
            o.assess = assess.getAsJsonObject();
            o.assessTime = str(f, "complete_time");
        }
        JsonElement exc = f.remove("exception");
        if (exc != null) {
            JsonObject x = exc.getAsJsonObject();
            List<String> images = new ArrayList<>();
            x.getAsJsonArray("image").forEach(i -> images.add(seedImage(i.getAsString())));
            o.exc = exception(str(x, "etype"), str(x, "desc"), str(x, "remark"), "", "", "", images);
        }
        JsonArray goods = new JsonArray();
        f.getAsJsonArray("goods_image").forEach(i -> goods.add(seedImage(i.getAsString())));
        f.add("goods_image", goods);
        orders.put(o.sn, o);
        return o;
    }

    private static boolean open(Order o) {
        return "2.0".equals(o.st()) && o.driver == null && !o.expired;
    }

    private Order order(Req r) {
        Order o = orders.get(r.get("order_sn"));
        if (o == null) throw new Fail("no_deal_info_error");
        return o;
    }

    private Order mine(User u, Req r) {
        Order o = order(r);
        if (!u.phone.equals(o.driver)) throw new Fail("no_deal_info_error");
        return o;
    }

    private String quoteOf(Order o, String phone) {
        String q = phone == null ? null : o.quotes.get(phone);
        return q == null ? str(o.f, "order_quote") : q;
    }

    /** The order as driver `me` sees it (me null: as anyone in the square); one superset record for square, list and detail. */
    JsonObject view(Order o, String me, String base) {
        JsonObject j = o.f.deepCopy();
        String q = me == null ? null : o.quotes.get(me);
        boolean mine = me != null && me.equals(o.driver), lost = q != null && !mine && o.driver != null;
        j.addProperty("order_status", o.expired ? "0.0" : o.st());
        j.add("goods_image", urls(o.f.getAsJsonArray("goods_image"), base));
        j.addProperty("driver_quote", q == null ? "" : q);
        j.addProperty("total", quoteOf(o, me));
        j.addProperty("driver_order_type", mine ? o.type : me != null && me.equals(o.assigned) ? "1" : lost || o.expired ? "3" : "2");
        j.addProperty("driver_failed_order_order_status", lost ? "1" : "0");
        j.addProperty("order_quote_status", q == null ? "0" : "1");
        j.addProperty("order_assign_status", me != null && (me.equals(o.assigned) || mine && "1".equals(o.type)) ? "1" : "0");
        j.addProperty("is_exception", o.exc == null ? "1" : "2");
        if (o.exc != null) {
            JsonObject x = o.exc.deepCopy();
            x.add("image", urls(o.exc.getAsJsonArray("image"), base));
            j.add("exception", x);
            j.addProperty("exception_desc", str(x, "exception_desc"));
            j.addProperty("exception_etypes", str(x, "etype"));
        }
        j.addProperty("is_assessed", o.assess == null ? "0" : "1");
        j.add("assess", o.assess != null ? o.assess.deepCopy() : obj("val", "0", "content", ""));
        j.addProperty("isInDelivery", o.inDelivery);
        j.addProperty("isInDestination", o.inDestination);
        return j;
    }

    private List<JsonObject> rows(Predicate<Order> which, String me, String base) {
        return orders.values().stream().filter(which)
                .sorted(Comparator.comparingLong((Order o) -> time(o, "create_time")).reversed())
                .map(o -> view(o, me, base)).collect(Collectors.toList());
    }

    /** checkOrder list mode: 1 waiting for the broker or for my acceptance, 2 in progress, 3 ended. */
    private JsonElement orderList(User u, Req r) {
        String me = u.phone;
        Predicate<Order> which;
        switch (r.get("status")) {
            case "1":
                which = o -> me.equals(o.assigned) || o.quotes.containsKey(me) && open(o);
                break;
            case "2":
                which = o -> me.equals(o.driver) && !"9.0".equals(o.st());
                break;
            case "3":
                which = o -> me.equals(o.driver) ? "9.0".equals(o.st()) : o.quotes.containsKey(me) && (o.driver != null || o.expired);
                break;
            default:
                throw new Fail("input_check_error");
        }
        return page(rows(which, me, r.base), r, "data");
    }

    private JsonElement orderStatus(Order o, String me) {
        JsonObject v = view(o, me, HOST);
        return obj("order_status", str(v, "order_status"), "is_exception", str(v, "is_exception"),
                "exception_type", o.exc == null ? "" : str(o.exc, "etype"),
                "order_quote_status", str(v, "order_quote_status"), "order_assign_status", str(v, "order_assign_status"));
    }

    private JsonElement quote(User u, Req r) {
        Order o = order(r);
        if (o.expired) throw new Fail("already_cancel_error");
        if (o.quotes.containsKey(u.phone)) throw new Fail("already_quote_error");
        if (!open(o) || o.assigned != null && !o.assigned.equals(u.phone)) throw new Fail("already_deal_error");
        String q = r.get("quote").isEmpty() ? str(o.f, "order_quote") : r.get("quote");
        try {
            if (!(Double.parseDouble(q) > 0)) throw new Fail("quote_fail");
        } catch (NumberFormatException e) {
            throw new Fail("quote_fail");
        }
        o.quotes.put(u.phone, q);
        return null;
    }

    private JsonElement acceptAssigned(User u, Req r) {
        Order o = order(r);
        if (o.expired) throw new Fail("already_cancel_error");
        if (!u.phone.equals(o.assigned)) throw new Fail("no_deal_info_error");
        o.assigned = null;
        o.driver = u.phone;
        o.type = "1";
        o.quotes.put(u.phone, str(o.f, "order_quote"));
        o.set("order_status", "4.0");
        return null;
    }

    private JsonElement refuseAssigned(User u, Req r) {
        Order o = order(r);
        if (!u.phone.equals(o.assigned)) throw new Fail("refuse_fail");
        o.assigned = null;
        o.refuseReason = r.get("reason");
        u.ignored.add(o.sn);
        return null;
    }

    private JsonElement move(User u, Req r, String to, String timeKey, String... from) {
        Order o = mine(u, r);
        if (!Arrays.asList(from).contains(o.st())) throw new Fail("func_access_fail");
        o.set("order_status", to);
        o.set(timeKey, String.valueOf(now()));
        return null;
    }

    /** Geofence entered: near the pickup (4.0) or near the destination (6.0/7.0 become 7.5). */
    private JsonElement enterFence(User u, Req r) {
        Order o = mine(u, r);
        if ("4.0".equals(o.st())) o.inDelivery = true;
        if ("6.0".equals(o.st()) || "7.0".equals(o.st())) {
            o.inDestination = true;
            o.set("order_status", "7.5");
        }
        return null;
    }

    /** etype 1 empty run (at pickup), 2 fault (on the way), 3 refusal (at the consignee). */
    private JsonElement reportException(User u, Req r, String etype) {
        Order o = mine(u, r);
        List<String> allowed = Arrays.asList("1".equals(etype) ? new String[]{"4.0", "5.0"}
                : "2".equals(etype) ? new String[]{"6.0", "7.0", "7.5"} : new String[]{"8.0"});
        if (!allowed.contains(o.st())) throw new Fail("set_order_exception_fail");
        List<String> images = new ArrayList<>();
        for (Map.Entry<String, Upload> e : r.files.entrySet()) {
            if (e.getKey().startsWith("image")) images.add(store(e.getValue(), "exception"));
        }
        String desc = "1".equals(etype) ? "1" : r.get("desc");
        if ("8".equals(desc) && r.get("remark").isEmpty()) throw new Fail("input_check_error");
        o.exc = exception(etype, desc, r.get("remark"), r.get("lat"), r.get("lng"), r.get("address"), images);
        return null;
    }

    private JsonObject exception(String etype, String desc, String remark, String lat, String lng, String address, List<String> images) {
        JsonObject x = obj("etype", etype, "exception_desc", str(seed.getAsJsonObject("exception_types"), etype),
                "desc", desc, "detail_desc", str(seed.getAsJsonObject("exception_reasons"), desc), "remark", remark,
                "lat", lat.isEmpty() ? "0.00000000" : lat, "lng", lng.isEmpty() ? "0.00000000" : lng,
                "address", address, "create_time", String.valueOf(now()));
        x.add("image", array(images));
        return x;
    }

    private JsonElement exceptionReport(Order o, String base) {
        JsonObject x = o.exc == null ? obj() : o.exc;
        JsonObject d = obj("exception_desc", str(x, "exception_desc"), "detail_desc", str(x, "detail_desc"), "remark", str(x, "remark"));
        d.add("image", o.exc == null ? new JsonArray() : urls(o.exc.getAsJsonArray("image"), base));
        return d;
    }

    private JsonElement completeDelivery(User u, Req r) {
        Order o = mine(u, r);
        if (!"8.0".equals(o.st())) throw new Fail("func_access_fail");
        List<String> receipts = new ArrayList<>();
        for (Map.Entry<String, Upload> e : r.files.entrySet()) {
            if (e.getKey().startsWith("receipt")) receipts.add(store(e.getValue(), "receipt"));
        }
        if (receipts.isEmpty()) throw new Fail("input_check_error");
        o.receipts = receipts;
        o.set("order_status", "8.5");
        return null;
    }

    // ---- messages and push ----

    private JsonElement messages(User u, Req r) {
        List<JsonObject> rows = u.msgs.stream().map(m -> obj("id", m.id, "user_id", u.phone, "order_sn", m.sn,
                "is_viewed", m.viewed ? "2" : "1", "message", m.text, "mtype", m.mtype, "create_time", m.time))
                .collect(Collectors.toList());
        return page(rows, r, "user_message");
    }

    /** An order message (mtype 7) is only made while the app can route it: 4.0 to 9.0, or an exception. */
    private void message(User u, Order o, String text) {
        if (o != null && !(u.phone.equals(o.driver) && (o.exc != null
                || Float.parseFloat(o.st()) >= 4 && Float.parseFloat(o.st()) <= 9))) {
            throw new Fail("input_check_error");
        }
        Msg m = new Msg();
        m.id = next();
        m.sn = o == null ? "" : o.sn;
        m.text = text;
        m.mtype = o == null ? "1" : "7";
        m.time = String.valueOf(now());
        u.msgs.add(0, m);
        push("message", u.alias, text);
    }

    /** A push for the app: type order / assign / message / clear; alias "" = every device, else "device" = the number its user sent (addDeviceNo). */
    private void push(String type, String alias, String message) {
        JsonObject m = obj("type", type, "alias", alias, "message", message);
        users.values().stream().filter(u -> u.alias.equals(alias)).forEach(u -> m.addProperty("device", u.deviceNo));
        pushes.add(m.toString());
    }

    // ---- admin: what the broker, the auditor and the SMS gateway do ----

    synchronized JsonElement admin(String action, Map<String, String> p) {
        String sn = p.getOrDefault("order_sn", ""), phone = p.getOrDefault("phone", "");
        Order o = orders.get(sn);
        if (Arrays.asList("assignOrder", "confirmQuote", "expireOrder", "checkReceipt", "assess", "order").contains(action) && o == null) {
            throw new Fail("no_deal_info_error");
        }
        switch (action) {
            case "smsCode": {
                String[] c = codes.get(phone);
                if (c == null) throw new Fail("verify_code_error");
                return new JsonPrimitive(c[0]);
            }
            case "addOrder": {
                JsonObject record = new JsonObject();
                p.forEach(record::addProperty);
                if (sn.isEmpty()) record.addProperty("order_sn", "YD" + now() + next());
                if (orders.containsKey(str(record, "order_sn"))) throw new Fail("input_check_error");
                record.addProperty("order_status", "2.0");
                if (!p.containsKey("create_time")) record.addProperty("create_time", String.valueOf(now()));
                Order added = addOrder(record);
                JsonObject d = page(Arrays.asList(view(added, null, HOST)), new Req(), "data");
                JsonObject env = obj("message", "");
                env.addProperty("status", true);
                env.add("data", d);
                env.addProperty("time", now());
                push("order", "", env.toString());
                return new JsonPrimitive(added.sn);
            }
            case "assignOrder": {
                User u = user(phone);
                if (!open(o) || o.assigned != null) throw new Fail("already_deal_error");
                o.assigned = u.phone;
                push("assign", u.alias, "您有一条新的指派运单：" + o.sn);
                return null;
            }
            case "confirmQuote": {
                if (!open(o)) throw new Fail("already_deal_error");
                if (!o.quotes.containsKey(phone)) throw new Fail("no_deal_info_error");
                o.driver = phone;
                o.type = "2";
                o.assigned = null;
                o.set("order_status", "4.0");
                if (users.containsKey(phone)) message(users.get(phone), o, "您对运单" + o.sn + "的报价已被确认，请按时前往发货地装货。");
                return null;
            }
            case "expireOrder":
                if (!open(o)) throw new Fail("already_deal_error");
                o.expired = true;
                o.assigned = null;
                o.set("cancel_time", String.valueOf(now()));
                return null;
            case "checkReceipt":
                if (!"8.5".equals(o.st())) throw new Fail("func_access_fail");
                o.set("order_status", "9.0");
                o.set("complete_time", String.valueOf(now()));
                if (users.containsKey(o.driver)) message(users.get(o.driver), o, "运单" + o.sn + "的回单已验收，运单完成。");
                return null;
            case "audit": {
                User u = user(phone);
                u.audit = Integer.parseInt(p.getOrDefault("is_audit", "3"));
                u.auditMsg = p.getOrDefault("message", "");
                u.reasons = new ArrayList<>();
                if (u.audit == 2 && !p.getOrDefault("reason_item", "").isEmpty()) {
                    u.reasons.addAll(Arrays.asList(p.get("reason_item").split(",")));
                }
                return null;
            }
            case "assess":
                if (!"9.0".equals(o.st()) || o.driver == null) throw new Fail("func_access_fail");
                number(p.getOrDefault("val", ""));
                o.assess = obj("val", p.get("val"), "content", p.getOrDefault("content", ""));
                o.assessTime = String.valueOf(now());
                return null;
            case "sendMessage": {
                User u = user(phone);
                if (!sn.isEmpty() && o == null) throw new Fail("no_deal_info_error");
                message(u, o, p.getOrDefault("message", ""));
                return null;
            }
            case "push":
                pushes.add(p.getOrDefault("json", ""));
                return null;
            case "release": {
                // A new version on offer: its package is served by the stand-in, md5 and time computed here.
                String code = String.valueOf((int) number(p.getOrDefault("version_code", ""))), name = p.getOrDefault("version_name", "");
                byte[] apk = ("driver " + name + " (" + code + ")").getBytes(java.nio.charset.StandardCharsets.UTF_8);
                String path = "/upload/apk/driver_" + code + ".apk";
                files.put(path, apk);
                JsonObject v = obj("version_code", code, "version_name", name, "title", p.getOrDefault("title", ""),
                        "content", p.getOrDefault("content", ""), "src", HOST + path, "md5", md5(apk),
                        "force_update", p.getOrDefault("force_update", "0"), "create_time", String.valueOf(now()));
                release = v;
                return null;
            }
            case "user": {
                User u = user(phone);
                JsonObject d = profile(u);
                d.addProperty("device_no", u.deviceNo);
                d.add("location", u.location == null ? JsonNull.INSTANCE
                        : obj("lng", u.location[0], "lat", u.location[1], "address", u.location[2], "time", u.location[3]));
                d.addProperty("heartbeats", u.heartbeats);
                return d;
            }
            case "order": {
                JsonObject v = view(o, o.driver, HOST);
                v.addProperty("driver", o.driver == null ? "" : o.driver);
                v.addProperty("assigned", o.assigned == null ? "" : o.assigned);
                v.addProperty("expired", o.expired);
                v.addProperty("refuse_reason", o.refuseReason == null ? "" : o.refuseReason);
                JsonObject quotes = new JsonObject();
                o.quotes.forEach(quotes::addProperty);
                v.add("quotes", quotes);
                return v;
            }
            default:
                throw new Fail("no_func_error");
        }
    }

    private User user(String phone) {
        User u = users.get(phone);
        if (u == null) throw new Fail("user_no_exist_error");
        return u;
    }

    // ---- helpers ----

    private JsonObject page(List<JsonObject> rows, Req r, String key) {
        int size = Math.max(1, integer(r.get("page_size"), 20)), page = Math.max(1, integer(r.get("page"), 1));
        JsonObject d = obj("current_page", String.valueOf(page), "page_size", String.valueOf(size));
        d.addProperty("total", rows.size());
        d.addProperty("total_page", (rows.size() + size - 1) / size);
        JsonArray a = new JsonArray();
        rows.stream().skip((long) (page - 1) * size).limit(size).forEach(a::add);
        d.add(key, a);
        return d;
    }

    private JsonElement dictionary(String key) {
        JsonObject d = obj("message", "");
        d.addProperty("status", true);
        d.add("data", seed.get(key).deepCopy());
        return d;
    }

    private String dictionaryDesc(String id) {
        for (JsonElement e : seed.getAsJsonArray("truck_types")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) return str(e.getAsJsonObject(), "desc");
        }
        return "";
    }

    /** Keeps an uploaded file; its path is served on every host, with and without /v2.1. */
    private String store(Upload f, String dir) {
        String name = f.name == null ? "" : f.name.toLowerCase(Locale.ROOT);
        String path = "/upload/" + dir + "/" + next() + (name.endsWith(".png") ? ".png" : ".jpg");
        files.put(path, f.bytes);
        return path;
    }

    /** A picture for a seed record (goods, receipts, certificates): a small PNG in a colour of its own. */
    private String seedImage(String name) {
        String path = "/upload/seed/" + name;
        if (!files.containsKey(path)) {
            BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, name.hashCode() + x * 0x30201 + y);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            files.put(path, out.toByteArray());
        }
        return path;
    }

    private static JsonArray urls(Iterable<?> paths, String base) {
        JsonArray a = new JsonArray();
        for (Object p : paths) a.add(base + (p instanceof JsonElement ? ((JsonElement) p).getAsString() : p));
        return a;
    }

    private static JsonArray array(List<String> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String take(JsonObject o, String key) {
        JsonElement e = o.remove(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long time(Order o, String key) {
        try {
            return Long.parseLong(str(o.f, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new Fail("input_check_error");
        }
    }

    private static int integer(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(data)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String next() {
        return String.valueOf(++seq);
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }
}
