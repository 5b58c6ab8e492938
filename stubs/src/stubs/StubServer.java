/*
 * Stand-in for the app's web server, for tests and the start command.
 * It serves every path the app's code calls over HTTP (port 80) and HTTPS (port 443) on 127.0.0.1,
 * matched by path whatever the host (stubs/hosts points the host names here). Its state lives in
 * memory, seeded from the JSON file named by system property stub.data (default stubs/data.json),
 * and every reply is computed from that state and the request. HTTPS uses the PKCS12 key store named
 * by stub.keystore with password stub.pass (made at build time, never committed).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer {
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;

    // In-memory state, rebuilt from the data file by reset().
    private static JSONObject data;
    private static String appVersion;
    private static final List<JSONObject> accounts = new ArrayList<>();
    private static final List<JSONObject> visits = new ArrayList<>();
    private static final List<JSONObject> uploads = new ArrayList<>();
    private static final List<JSONObject> orders = new ArrayList<>();
    private static Random random;
    private static int cleartextPosts;

    private StubServer() {
    }

    /** Binds 127.0.0.1:80 and :443 and seeds the state; does nothing when already started. */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        reset();
        try {
            pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", StubServer::handle);
            http.setExecutor(pool);
            http.start();
            String keyStore = System.getProperty("stub.keystore");
            if (keyStore == null) {
                System.err.println("StubServer: no stub.keystore set, serving HTTP only");
                return;
            }
            char[] pass = System.getProperty("stub.pass", "").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", StubServer::handle);
            https.setExecutor(pool);
            https.start();
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("StubServer could not start: " + e, e);
        }
    }

    /** Reloads the seed state from the data file, so each test starts fresh. */
    public static synchronized void reset() {
        try {
            String file = System.getProperty("stub.data", "stubs/data.json");
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            appVersion = data.getString("appversion");
            load(accounts, "accounts");
            load(visits, "visits");
            load(uploads, "uploads");
            load(orders, "orders");
            random = new Random(42);
            cleartextPosts = 0;
        } catch (Exception e) {
            throw new IllegalStateException("StubServer could not read its data: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
        http = null;
        https = null;
        pool = null;
    }

    /** The app version that download-delta3.php replies (until the next reset). */
    public static synchronized void setAppVersion(String version) {
        appVersion = version;
    }

    /** The bonus wallet balance of a partner. */
    public static synchronized double wallet(String partnerId) {
        JSONObject a = byId(partnerId);
        if (a == null) {
            throw new IllegalArgumentException("unknown partner " + partnerId);
        }
        return a.optDouble("wallet", 0);
    }

    /** How many requests with a body came over plain HTTP since the last reset. */
    public static synchronized int cleartextPosts() {
        return cleartextPosts;
    }

    private static void load(List<JSONObject> list, String key) throws Exception {
        list.clear();
        JSONArray array = data.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
    }

    // ---- HTTP plumbing ----

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type;
        byte[] body;
        try {
            boolean get = ex.getRequestMethod().equalsIgnoreCase("GET");
            String path = ex.getRequestURI().getPath();
            JSONObject q = new JSONObject();
            addForm(q, ex.getRequestURI().getRawQuery());
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                JSONObject j = new JSONObject(text);
                for (Iterator<String> k = j.keys(); k.hasNext(); ) {
                    String key = k.next();
                    q.put(key, j.get(key));
                }
            } else {
                addForm(q, text);
            }
            Object reply;
            synchronized (StubServer.class) {
                cleartextPosts += get || ex instanceof HttpsExchange ? 0 : 1;
                reply = route(get, path, q);
            }
            if (reply instanceof JSONObject) {
                type = "application/json; charset=utf-8";
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            } else if (reply instanceof String) {
                type = "text/html; charset=utf-8";
                body = ((String) reply).getBytes(StandardCharsets.UTF_8);
            } else {
                type = "image/png";
                body = (byte[]) reply;
            }
        } catch (Exception e) {
            status = 500;
            type = "text/plain; charset=utf-8";
            body = ("Server stand-in error: " + e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static void addForm(JSONObject q, String form) throws Exception {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static Object route(boolean get, String path, JSONObject q) throws Exception {
        switch (path) {
            case "/mobileapp/download-delta3.php": return delta(q);
            case "/mobileapp/register1.php": return register(q);
            case "/mobileapp/login.php": return login(q);
            case "/mobileapp/activate.php": return activate(q);
            case "/mobileapp/generate-oac.php": return generateOac(q);
            case "/mobileapp/initiate-shopping.php": return shopping(q);
            case "/mobileapp/mydashboard.php": return dashboard(q);
            case "/mobileapp/upload-shopping-detail.php": return upload(q);
            case "/mobile-recharge-bon-wallet.php": return bonWallet(q);
            case "/validate-couponcode-app.php": return validateCoupon(q);
            case "/mobile-recharge-pre.php": return rechargePre(q);
            case "/mobile-recharge-app.php":
                return get ? paymentPage(q) : confirmRecharge(q);
            case "/mobile-recharge-track-order-detail.php": return trackOrder(q);
            case "/faq.php": return faq(q);
            default:
                return get ? png(path) : reply(0, "Unknown path " + path);
        }
    }

    // ---- helpers ----

    /** A request field, trimmed; missing or the text "null" (String.valueOf(null)) count as empty. */
    private static String s(JSONObject q, String key) {
        String v = q.optString(key, "").trim();
        return v.equals("null") ? "" : v;
    }

    private static JSONObject reply(int success, String message) throws Exception {
        return new JSONObject().put("success", success).put("message", message);
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static double number(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static JSONObject byId(String id) {
        for (JSONObject a : accounts) {
            if (!id.isEmpty() && a.optString("partnerid").equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** The account whose email (any case) or phone is the given user name. */
    private static JSONObject byUser(String user) {
        for (JSONObject a : accounts) {
            if (!user.isEmpty() && (a.optString("email").equalsIgnoreCase(user) || a.optString("phone").equals(user))) {
                return a;
            }
        }
        return null;
    }

    private static String newCode() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "<p><small>Server stand-in page.</small></p></body></html>\n";
    }

    private static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- store data ----

    private static JSONObject delta(JSONObject q) throws Exception {
        double mine = number(s(q, "myVersion"));
        int myVersion = Double.isNaN(mine) ? 0 : (int) mine;
        JSONObject r = reply(1, "Store data").put("appversion", appVersion).put("addStr", data.getString("addStr"));
        JSONArray stores = data.getJSONArray("stores");
        int newVer = 1;
        int n = 0;
        for (int i = 0; i < stores.length(); i++) {
            JSONObject st = stores.getJSONObject(i);
            newVer = Math.max(newVer, st.getInt("version"));
            if (st.getInt("version") > myVersion) {
                n++;
                for (String k : new String[] {"N", "categoryName", "U", "B", "D", "BF", "AF", "OF", "IM"}) {
                    r.put(k + n, st.get(k));
                }
            }
        }
        return r.put("newVer", newVer).put("changeFlag", n > 0 ? 1 : 0).put("totalstore", n);
    }

    // ---- accounts ----

    private static JSONObject register(JSONObject q) throws Exception {
        String name = s(q, "username");
        String password = q.optString("password", "");
        String email = s(q, "email");
        String phone = s(q, "contactNumber");
        String referrer = s(q, "referenceId");
        if (email.isEmpty() && phone.isEmpty()) {
            return reply(0, "Please enter email/Contact No.");
        }
        if (password.isEmpty()) {
            return reply(0, "Please enter a password");
        }
        if (byUser(email) != null) {
            return reply(0, "Email " + email + " is already registered");
        }
        if (byUser(phone) != null) {
            return reply(0, "Contact number " + phone + " is already registered");
        }
        if (!referrer.isEmpty() && byId(referrer) == null) {
            return reply(0, "Reference id " + referrer + " is not a partner");
        }
        int max = 1000;
        for (JSONObject a : accounts) {
            max = Math.max(max, Integer.parseInt(a.getString("partnerid").substring(2)));
        }
        String id = "BM" + (max + 1);
        String code = newCode();
        accounts.add(new JSONObject().put("partnerid", id).put("name", name.isEmpty() ? email : name)
                .put("email", email).put("phone", phone).put("password", password).put("activated", false)
                .put("code", code).put("referrer", referrer).put("wallet", 0.0));
        return reply(1, "Registered. Your activation code has been sent by SMS.").put("activateCode", code)
                .put("partnerid", id);
    }

    private static JSONObject login(JSONObject q) throws Exception {
        JSONObject a = byUser(s(q, "username"));
        if (a == null || !a.getString("password").equals(q.optString("password", ""))) {
            return reply(0, "Invalid user name or password").put("partnerid", "");
        }
        return reply(1, "Login successful").put("partnerid", a.getString("partnerid")).put("name", a.getString("name"))
                .put("partneremail", a.getString("email"));
    }

    private static JSONObject activate(JSONObject q) throws Exception {
        String user = s(q, "email");
        JSONObject a = byUser(user);
        if (a == null) {
            return reply(0, "No account found for " + user);
        }
        if (a.getBoolean("activated")) {
            return reply(0, "Account already activated. Please login.");
        }
        if (!a.getString("code").equals(s(q, "activation_code"))) {
            return reply(0, "Invalid activation code");
        }
        a.put("activated", true).put("code", "");
        return reply(1, "Account activated").put("name", a.getString("name"))
                .put("partnerid", a.getString("partnerid")).put("partneremail", a.getString("email"));
    }

    private static JSONObject generateOac(JSONObject q) throws Exception {
        JSONObject a = byUser(s(q, "username"));
        if (a == null) {
            a = byUser(s(q, "contactNumber"));
        }
        if (a == null) {
            return reply(0, "No account found");
        }
        if (!a.getString("password").equals(q.optString("password", ""))) {
            return reply(0, "Wrong password");
        }
        if (a.getBoolean("activated")) {
            return reply(2, "Already activated").put("oac", "Your account is already activated. Please login.");
        }
        String code = newCode();
        a.put("code", code);
        return reply(1, "A new activation code has been sent by SMS.").put("oac", code);
    }

    // ---- shopping ----

    private static JSONObject shopping(JSONObject q) throws Exception {
        JSONObject a = byId(s(q, "partnerId"));
        String store = s(q, "storeName");
        String promo = s(q, "promoCode");
        if (a == null) {
            return reply(0, "Please login to shop");
        }
        boolean known = promo.isEmpty();
        JSONArray promos = data.getJSONArray("promoCodes");
        for (int i = 0; i < promos.length(); i++) {
            known |= promos.getString(i).equalsIgnoreCase(promo);
        }
        if (!known) {
            return reply(2, "Invalid promo code " + promo);
        }
        if (store.isEmpty()) {
            return reply(0, "No store given");
        }
        String link = data.getJSONObject("links").optString(store.toLowerCase(Locale.ROOT), "");
        if (link.isEmpty()) {
            link = store.startsWith("http") ? store
                    : "http://www." + store.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "") + ".example/";
        }
        link += (link.contains("?") ? "&" : "?") + "subid=" + a.getString("partnerid") + (promo.isEmpty() ? "" : "&promo=" + promo);
        visits.add(new JSONObject().put("partnerid", a.getString("partnerid")).put("store", store).put("promo", promo)
                .put("date", LocalDate.now().toString()));
        return reply(1, "Redirecting to " + store).put("siteLink", link);
    }

    private static JSONObject dashboard(JSONObject q) throws Exception {
        JSONObject a = byId(s(q, "partnerId"));
        if (a == null) {
            return reply(0, "Please login to see your dashboard");
        }
        String id = a.getString("partnerid");
        int partners = 0, inactive = 0, shoppings = 0, count = 0;
        double total = 0, actualized = 0, paid = 0;
        for (JSONObject p : accounts) {
            if (p.optString("referrer").equals(id)) {
                partners++;
                inactive += p.getBoolean("activated") ? 0 : 1;
            }
        }
        for (JSONObject v : visits) {
            shoppings += v.getString("partnerid").equals(id) ? 1 : 0;
        }
        for (JSONObject u : uploads) {
            if (u.getString("partnerid").equals(id)) {
                count++;
                double bonus = u.getDouble("bonus");
                String status = u.getString("status");
                total += bonus;
                actualized += status.equals("Shoppping Validated") || status.equals("Bonus Paid") ? bonus : 0;
                paid += status.equals("Bonus Paid") ? bonus : 0;
            }
        }
        return reply(1, "Dashboard").put("totalPartners", String.valueOf(partners))
                .put("totalInactivePartners", String.valueOf(inactive)).put("totalshoppings", String.valueOf(shoppings))
                .put("totalBonusUploads", String.valueOf(count)).put("totalBonus", money(total))
                .put("actualizedBonus", money(actualized)).put("paidBonus", money(paid));
    }

    private static JSONObject upload(JSONObject q) throws Exception {
        JSONObject a = byId(s(q, "partnerId"));
        String store = s(q, "storeName");
        String invoice = s(q, "invoiceNumber");
        double amount = number(s(q, "invoiceAmount"));
        if (a == null) {
            return reply(0, "Please login to upload your shopping");
        }
        if (store.isEmpty() || invoice.isEmpty()) {
            return reply(0, "Please enter the store and the invoice number");
        }
        if (!(amount > 0)) {
            return reply(0, "Please enter a valid invoice amount");
        }
        for (JSONObject u : uploads) {
            if (u.getString("storeName").equalsIgnoreCase(store) && u.getString("invoiceNumber").equalsIgnoreCase(invoice)) {
                return reply(0, "Invoice " + invoice + " of " + store + " is already uploaded");
            }
        }
        double bonus = round(amount * data.getDouble("uploadBonusPercent") / 100);
        uploads.add(new JSONObject().put("partnerid", a.getString("partnerid")).put("storeName", store)
                .put("invoiceNumber", invoice).put("itemName", s(q, "itemName")).put("invoiceAmount", amount)
                .put("invoiceDate", s(q, "invoiceDate")).put("bonus", bonus).put("status", "Not Validated"));
        return reply(1, "Shopping uploaded. A bonus of Rs " + money(bonus) + " will be credited after validation.");
    }

    // ---- recharge ----

    private static JSONObject bonWallet(JSONObject q) throws Exception {
        JSONObject a = byId(s(q, "partnerid"));
        if (a == null) {
            return reply(0, "Please login to use your bonus wallet").put("grand_actualized_bonus", "0.00");
        }
        JSONArray list = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject o = orders.get(i);
            if (o.getString("partnerid").equals(a.getString("partnerid"))) {
                list.put(new JSONObject().put("invoicenumber", o.getString("invoicenumber"))
                        .put("invoiceamount", money(o.getDouble("amount"))).put("invoicedate", o.getString("invoicedate"))
                        .put("itemname", item(o)).put("status", o.getString("status")));
            }
        }
        JSONArray coupons = new JSONArray();
        for (int i = 0; i < data.getJSONArray("coupons").length(); i++) {
            JSONObject c = data.getJSONArray("coupons").getJSONObject(i);
            if (!LocalDate.parse(c.getString("expiry_date")).isBefore(LocalDate.now())) {
                coupons.put(c);
            }
        }
        return reply(1, "Bonus wallet").put("grand_actualized_bonus", money(a.getDouble("wallet")))
                .put("detailsBonRecharge ", data.getJSONArray("rechargeBonus"))
                .put("operator_details_pre", data.getJSONArray("operatorsPre"))
                .put("operator_details_post", data.getJSONArray("operatorsPost"))
                .put("orderdetail", list).put("coupondetail", coupons);
    }

    /** Null when the coupon applies to that method and amount, else the reason. */
    private static String couponError(String code, String method, double amount) throws Exception {
        JSONArray coupons = data.getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject c = coupons.getJSONObject(i);
            if (c.getString("promo_code").equalsIgnoreCase(code)) {
                if (LocalDate.parse(c.getString("expiry_date")).isBefore(LocalDate.now())) {
                    return "Coupon " + code + " has expired";
                }
                if (!c.getString("method").equals("Any") && !c.getString("method").equals(method)) {
                    return "Coupon " + code + " is not valid for " + method;
                }
                if (!(amount >= c.getDouble("min"))) {
                    return "Coupon " + code + " needs an amount of at least Rs " + money(c.getDouble("min"));
                }
                return null;
            }
        }
        return "Invalid coupon code " + code;
    }

    private static double couponCashback(String code) throws Exception {
        JSONArray coupons = data.getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("promo_code").equalsIgnoreCase(code)) {
                return coupons.getJSONObject(i).getDouble("cashback");
            }
        }
        return 0;
    }

    private static JSONObject validateCoupon(JSONObject q) throws Exception {
        String code = s(q, "couponcode");
        if (code.isEmpty()) {
            return reply(0, "Please enter Coupon Code");
        }
        String error = couponError(code, s(q, "methodtype"), number(s(q, "amount")));
        return error == null ? reply(1, "Coupon " + code + " applied: Rs " + money(couponCashback(code)) + " cashback")
                : reply(0, error);
    }

    private static JSONObject rechargePre(JSONObject q) throws Exception {
        JSONObject a = byId(s(q, "partnerid"));
        if (a == null) {
            return reply(0, "Please login to recharge").put("grand_actualized_bonus", "0.00");
        }
        return reply(1, "Proceed to pay").put("grand_actualized_bonus", money(a.getDouble("wallet")));
    }

    private static String item(JSONObject o) throws Exception {
        return o.getString("operator") + (o.getString("method").equals("DTHRecharge") ? " DTH recharge " : " recharge ")
                + o.getString("customer_no");
    }

    /** The thirteen values of a recharge reply, in the order the app reads them (param1key..param13key). */
    private static JSONObject receipt(JSONObject o) throws Exception {
        boolean ok = o.getString("status").equals("Confirmed");
        String kind = o.getString("method").equals("DTHRecharge") ? "DTH" : o.optInt("postpaid") == 1 ? "Postpaid" : "Prepaid";
        return new JSONObject().put("cashback", money(o.getDouble("cashback"))).put("success", ok ? 1 : 0)
                .put("OperatorMessage", ok ? "Recharge of Rs " + money(o.getDouble("amount")) + " for " + o.getString("customer_no")
                        + " is successful" : o.getString("message"))
                .put("OrderId", o.getString("invoicenumber")).put("customer_no", o.getString("customer_no"))
                .put("OperatorName", o.getString("operator")).put("amount", money(o.getDouble("amount")))
                .put("BonWalletBalance", money(o.getDouble("wallet_after")))
                .put("OperatorLogo", "http://store-app.example/images/op_" + o.getString("op_code").toLowerCase(Locale.ROOT) + ".png")
                .put("TransactionInfo", "Bonus wallet Rs " + money(o.getDouble("bonus_used")) + ", paid Rs " + money(o.getDouble("paid")))
                .put("OperatorInfo", kind + " " + o.getString("operator")).put("OperatorStatus", ok ? "SUCCESS" : "FAILED")
                .put("storename", "BonRecharge");
    }

    private static JSONObject confirmRecharge(JSONObject q) throws Exception {
        JSONObject a = byId(s(q, "partnerId"));
        String method = s(q, "method_type");
        int postpaid = s(q, "postpaid").equals("1") ? 1 : 0;
        double amount = number(s(q, "amount"));
        double bonusUsed = number(s(q, "cashBonus_adjusted"));
        double paid = number(s(q, "balance_payment"));
        String coupon = s(q, "couponcode");
        double wallet = a == null ? 0 : a.getDouble("wallet");
        String error = null;
        if (a == null) {
            error = "Please login to recharge";
        } else if (!s(q, "OperationType").equals("confm_recharge")) {
            error = "Unknown operation " + s(q, "OperationType");
        } else if (!method.equals("MobileRecharge") && !method.equals("DTHRecharge")) {
            error = "Unknown recharge type " + method;
        } else if (s(q, "customer_number").isEmpty() || s(q, "op_code").isEmpty()) {
            error = "Please enter the number and select the operator";
        } else if (!(amount > 0) || !(bonusUsed >= 0) || !(paid >= 0) || Math.abs(bonusUsed + paid - amount) > 0.005) {
            error = "The amounts do not add up";
        } else if (bonusUsed > wallet + 0.005) {
            error = "Insufficient bonus wallet balance";
        } else if (paid > 0.005) {
            error = "Rs " + money(paid) + " must be paid on the payment page";
        } else if (!coupon.isEmpty()) {
            error = couponError(coupon, method, amount);
        }
        JSONObject o = new JSONObject().put("partnerid", a == null ? "" : a.getString("partnerid")).put("invoicenumber", "")
                .put("invoicedate", LocalDate.now().toString()).put("method", method).put("postpaid", postpaid)
                .put("operator", s(q, "operator")).put("op_code", s(q, "op_code")).put("customer_no", s(q, "customer_number"))
                .put("amount", Double.isNaN(amount) ? 0 : amount).put("bonus_used", 0).put("paid", 0).put("cashback", 0)
                .put("wallet_after", wallet).put("status", "Not Confirmed").put("message", error == null ? "" : error);
        if (error == null) {
            int rate = method.equals("DTHRecharge") ? 1 : postpaid == 1 ? 2 : 0;
            double percent = number(data.getJSONArray("rechargeBonus").getJSONObject(rate).getString("bonus"));
            a.put("wallet", round(wallet - bonusUsed));
            int max = 5000;
            for (JSONObject x : orders) {
                max = Math.max(max, Integer.parseInt(x.getString("invoicenumber").substring(2)));
            }
            o.put("invoicenumber", "RC" + (max + 1)).put("bonus_used", bonusUsed).put("status", "Confirmed")
                    .put("cashback", round(amount * percent / 100 + (coupon.isEmpty() ? 0 : couponCashback(coupon))))
                    .put("wallet_after", a.getDouble("wallet"));
            orders.add(o);
        }
        return receipt(o);
    }

    private static JSONObject trackOrder(JSONObject q) throws Exception {
        String id = s(q, "orderid");
        for (JSONObject o : orders) {
            if (o.getString("invoicenumber").equalsIgnoreCase(id) && o.getString("partnerid").equals(s(q, "partnerid"))) {
                JSONObject r = receipt(o);
                JSONObject reply = reply(1, "Order " + id);
                Iterator<String> keys = r.keys();
                for (int i = 1; keys.hasNext(); i++) {
                    reply.put("param" + i + "key", r.get(keys.next()));
                }
                return reply;
            }
        }
        return reply(0, "Order " + id + " not found");
    }

    // ---- pages and images ----

    private static String paymentPage(JSONObject q) throws Exception {
        if (!s(q, "OperationType").equals("proceed_payment")) {
            return html("Recharge", "<p>Nothing to do for operation " + esc(s(q, "OperationType")) + ".</p>");
        }
        double amount = number(s(q, "amount"));
        double paid = number(s(q, "balance_payment"));
        return html("Payment", "<p>Recharge of " + esc(s(q, "customer_number")) + " (" + esc(s(q, "method_type")) + ")</p>"
                + "<p>Amount: Rs " + money(Double.isNaN(amount) ? 0 : amount) + "</p>"
                + "<p>From bonus wallet: Rs " + esc(s(q, "cashBonus_adjusted")) + "</p>"
                + "<p id=\"pay\">Amount to pay: Rs " + money(Double.isNaN(paid) ? 0 : paid) + "</p>"
                + "<p>This stand-in payment page takes no payment.</p>");
    }

    private static String faq(JSONObject q) {
        return html("Help", "<p>Partner " + esc(s(q, "partnerid")) + "</p><h2>How do I earn cashback?</h2>"
                + "<p>Go to a store through the app, shop, then upload your invoice under Upload.</p>"
                + "<h2>How do I use my bonus wallet?</h2><p>Recharge a mobile or DTH number from the BonRecharge tile.</p>");
    }

    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(path.hashCode() & 0xffffff).getRGB();
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
