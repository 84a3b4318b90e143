/*
 * StoreServer - a small in-memory stand-in for the shop's REST backend, used for running and
 * testing the app. It is NOT the real server: the shop below is seeded at class load, every
 * change lives only in memory and is gone when the JVM exits.
 *
 *   run:    java stubs/StoreServer.java          (JDK 17, no libraries)
 *   tests:  StoreServer.start() by reflection    (once per class loader; a port already bound,
 *                                                  e.g. by another class loader, is ignored)
 *
 * http://127.0.0.1:8765/api/<path>    GET query string or POST x-www-form-urlencoded (UTF-8);
 *                                     HTTP 200 with a JSON object, unknown path 404, a fault
 *                                     in a handler 500 (each with a JSON "reason")
 * http://127.0.0.1:8765/images/<name> generated one-colour PNG per product ("p7.png" 200x200,
 *                                     "p7_thumb.png" 80x80), unknown name 404
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StoreServer {
    static final String HOST = "127.0.0.1";
    static final int PORT = 8765;
    static final int STORE_ID = 1;
    static final int PRODUCT_PAGE = 10;
    static final int ORDER_PAGE = 7;
    static final String JSON_TYPE = "application/json; charset=utf-8";
    static final String PICKUP = "Ambil di toko";
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static HttpServer server;
    /** Every handler works on the state below while holding this lock. */
    private static final Object LOCK = new Object();

    /* ******** state ******** */

    static class Product {
        int id, category, price, minimum, weight;
        String name, status, description, image;
        final List<String> colors = new ArrayList<>();
        final List<Integer> stock = new ArrayList<>();
    }

    static class User {
        String device, name, address, phone, pin;
        int status; // 0 waiting, 1 verified, 2 blocked
    }

    /** One ordered product line; pending until it is put into an order's group. */
    static class Line {
        int id, shippingId, quantity;
        Product product;
        String device, color, comment, type = "NON-DS";
        String senderName = "", senderPhone = "", receiverName = "", receiverPhone = "";
    }

    static class Group {
        int id, ongkir, shippingId;
        String type, senderName, senderPhone, receiverName, receiverPhone, address;
        final List<Line> lines = new ArrayList<>();
    }

    static class Order {
        int id, paid, confirm, transferAmount;
        String device, date, resi = "", method, adminComment = "";
        String transferBank = "", transferName = "", transferDate = "";
        final List<Group> groups = new ArrayList<>();
    }

    /** A city (parent 0) or a kecamatan (parent = its city). */
    static class Place {
        final int id, parent;
        final String name;

        Place(int id, int parent, String name) {
            this.id = id;
            this.parent = parent;
            this.name = name;
        }
    }

    static class Tariff {
        final int id, kecamatan, price;
        final String courier;

        Tariff(int id, int kecamatan, int price, String courier) {
            this.id = id;
            this.kecamatan = kecamatan;
            this.price = price;
            this.courier = courier;
        }
    }

    static class Address {
        int id, city;
        String device, address, receiverName, receiverPhone;
    }

    static final Map<Integer, String> categories = new LinkedHashMap<>();
    static final Map<Integer, Product> products = new LinkedHashMap<>();
    static final Map<String, User> users = new HashMap<>();
    static final Map<Integer, Line> pending = new LinkedHashMap<>();
    static final TreeMap<Integer, Order> orders = new TreeMap<>();
    static final Map<Integer, Place> cities = new LinkedHashMap<>();
    static final Map<Integer, Place> kecamatans = new LinkedHashMap<>();
    static final Map<Integer, Tariff> tariffs = new LinkedHashMap<>();
    static final Map<Integer, Address> addresses = new HashMap<>();
    static final TreeMap<Integer, String> receipts = new TreeMap<>();
    static final Map<String, byte[]> images = new HashMap<>();
    static int nextLine = 1, nextGroup = 1, nextOrder = 1, nextAddress = 1;

    static {
        seed();
    }

    /* ******** start-up ******** */

    public static void main(String[] args) {
        start();
        if (server != null) {
            System.out.println("StoreServer listening on http://" + HOST + ":" + PORT
                    + "/ (API under /api/, images under /images/)");
        } else {
            System.out.println("StoreServer: port " + PORT + " on " + HOST + " is already in use");
        }
    }

    /** Starts the server once per class loader; returns quietly when the port is already bound. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
            s.createContext("/api/", StoreServer::handleApi);
            s.createContext("/images/", StoreServer::handleImage);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "StoreServer-worker");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (BindException e) {
            // another class loader of this JVM (or another process) already serves the port
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stops serving; a later start() serves the same state again. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /* ******** seed data ******** */

    static void seed() {
        String[] catNames = {"Kemeja", "Kaos", "Celana"};
        String[][] variants = {
            {"Batik", "Flanel", "Oxford", "Denim", "Linen", "Polos"},
            {"Polos", "Raglan", "Sablon", "Polo", "Stripe"},
            {"Chino", "Jeans", "Cargo", "Jogger"}};
        int[][] counts = {{12, 11}, {3, 2}, {2, 2}}; // Ready, PO per category
        int[] basePrice = {85000, 45000, 120000};
        int[] baseWeight = {250, 200, 500};
        String[] palette = {"Merah", "Biru", "Hitam", "Putih", "Hijau", "Abu-abu"};
        int id = 1;
        for (int c = 0; c < catNames.length; c++) {
            categories.put(c + 1, catNames[c]);
            int n = 0; // running number inside the category
            for (int s = 0; s < 2; s++) {
                for (int k = 0; k < counts[c][s]; k++, n++) {
                    Product p = new Product();
                    p.id = id++;
                    p.category = c + 1;
                    p.status = s == 0 ? "Ready" : "PO";
                    p.name = String.format("%s %s %02d", catNames[c],
                            variants[c][n % variants[c].length], n + 1);
                    p.price = basePrice[c] + (n % 4) * 5000;
                    p.minimum = 1 + n % 3;
                    p.weight = baseWeight[c] + (n % 3) * 50;
                    p.description = p.name + ", bahan adem dan nyaman, ukuran All Size";
                    p.image = "p" + p.id + ".png";
                    for (int j = 0; j < 2 + n % 2; j++) {
                        p.colors.add(palette[(n + j) % palette.length]);
                        p.stock.add(3 + (n + 3 * j) % 5 * 2);
                    }
                    products.put(p.id, p);
                }
            }
        }

        String[][] geo = {
            {"Bandung", "Coblong", "Sukajadi", "Lengkong"},
            {"Jakarta Selatan", "Kebayoran Baru", "Tebet", "Cilandak"},
            {"Surabaya", "Gubeng", "Wonokromo"}};
        int[][] perKg = {{9000, 11000}, {10000, 12000}, {15000, 17000}}; // JNE, TIKI
        String[] couriers = {"JNE", "TIKI"};
        int kecId = 1, tariffId = 1;
        for (int c = 0; c < geo.length; c++) {
            cities.put(c + 1, new Place(c + 1, 0, geo[c][0]));
            for (int k = 1; k < geo[c].length; k++, kecId++) {
                kecamatans.put(kecId, new Place(kecId, c + 1, geo[c][k]));
                for (int i = 0; i < couriers.length; i++, tariffId++) {
                    tariffs.put(tariffId, new Tariff(tariffId, kecId, perKg[c][i] + (k - 1) * 500, couriers[i]));
                }
            }
        }

        User verified = user("device-verified", "Budi Santoso", "Jl. Dago No. 12, Bandung",
                "081234567890", "5A1B2C3D", 1);
        user("device-blocked", "Andi Wijaya", "Jl. Tebet Raya No. 8, Jakarta Selatan",
                "081298765432", "7E8F9A0B", 2);

        // one paid, confirmed order of device-verified: two lines, sent by JNE to Coblong
        Line a = line(verified.device, products.get(1), products.get(1).colors.get(0), 2, "-");
        Line b = line(verified.device, products.get(24), products.get(24).colors.get(0), 3, "-");
        Group g = group("NON-DS", List.of(a, b), 1, verified.name, verified.phone,
                verified.name, verified.phone, verified.address);
        Tariff jne = tariffs.get(1);
        g.ongkir = jne.price * kilos(g.lines);
        Order o = order(verified.device, "2024-01-15 10:30:00", jne.courier, g);
        o.paid = 1;
        o.confirm = 1;
        o.transferBank = "BCA";
        o.transferName = verified.name;
        o.transferDate = "2024-01-15";
        o.transferAmount = total(o) + ongkir(o);
        o.resi = "JNE 0112345678";
        o.adminComment = "Sudah dikirim";

        receipts.put(1, "<b>Resi 15 Januari 2024</b><br>TA-" + o.id + " " + verified.name
                + " (Bandung) " + o.resi);
        receipts.put(2, "<b>Resi 16 Januari 2024</b><br>Siti Aminah (Surabaya) TIKI 0330987654"
                + "<br>Rina Putri (Jakarta Selatan) JNE 0113456789");
        receipts.put(3, "<b>Resi 17 Januari 2024</b><br>Dewi Lestari (Surabaya) JNE 0114567890");
    }

    static User user(String device, String name, String address, String phone, String pin, int status) {
        User u = new User();
        u.device = device;
        u.name = name;
        u.address = address;
        u.phone = phone;
        u.pin = pin;
        u.status = status;
        users.put(device, u);
        return u;
    }

    static Line line(String device, Product p, String color, int quantity, String comment) {
        Line l = new Line();
        l.id = nextLine++;
        l.device = device;
        l.product = p;
        l.color = color;
        l.quantity = quantity;
        l.comment = comment;
        return l;
    }

    static Group group(String type, List<Line> lines, int shippingId, String senderName,
            String senderPhone, String receiverName, String receiverPhone, String address) {
        Group g = new Group();
        g.id = nextGroup++;
        g.type = type;
        g.lines.addAll(lines);
        g.shippingId = shippingId;
        g.senderName = senderName;
        g.senderPhone = senderPhone;
        g.receiverName = receiverName;
        g.receiverPhone = receiverPhone;
        g.address = address;
        return g;
    }

    static Order order(String device, String date, String method, Group g) {
        Order o = new Order();
        o.id = nextOrder++;
        o.device = device;
        o.date = date;
        o.method = method;
        o.groups.add(g);
        orders.put(o.id, o);
        return o;
    }

    /** Total weight of the lines in whole kilograms, rounded up. */
    static int kilos(List<Line> lines) {
        int grams = 0;
        for (Line l : lines) grams += l.product.weight * l.quantity;
        return (grams + 999) / 1000;
    }

    static int total(Order o) {
        int sum = 0;
        for (Group g : o.groups) for (Line l : g.lines) sum += l.product.price * l.quantity;
        return sum;
    }

    static int ongkir(Order o) {
        int sum = 0;
        for (Group g : o.groups) sum += g.ongkir;
        return sum;
    }

    /* ******** HTTP plumbing ******** */

    static void handleApi(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            }
            Map<String, Object> answer;
            synchronized (LOCK) {
                answer = api(path, p);
            }
            if (answer == null) {
                send(ex, 404, JSON_TYPE, json(reason("unknown path")).getBytes(UTF_8));
            } else {
                send(ex, 200, JSON_TYPE, json(answer).getBytes(UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, JSON_TYPE, json(reason("server error: " + e)).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    static void handleImage(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/images/".length());
            byte[] png;
            synchronized (LOCK) {
                png = image(name);
            }
            if (png == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
            else send(ex, 200, "image/png", png);
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Parameter as text, "" when absent. */
    static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    /** Parameter as a number, def when absent or not a number. */
    static int num(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(str(p, key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /* ******** tiny JSON builder ******** */

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    static Map<String, Object> reason(String why) {
        return obj("reason", why);
    }

    static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            String sep = "";
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            String sep = "";
            sb.append('[');
            for (Object item : (Collection<?>) v) {
                sb.append(sep);
                write(sb, item);
                sep = ",";
            }
            sb.append(']');
        } else {
            quote(sb, v.toString());
        }
    }

    static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }

    /* ******** API ******** */

    static Map<String, Object> api(String path, Map<String, String> p) {
        switch (path) {
            case "verify_user": return verifyUser(p);
            case "insert_user": return insertUser(p);
            case "update_biodata": return updateBiodata(p);
            case "select_biodata": return selectBiodata(p);
            case "get_product_new": return getProducts(p);
            case "get_product_detail": return getProductDetail(p);
            case "insert_rekap_order": return orderProduct(p, "NON-DS");
            case "insert_order_nonds": return orderProduct(p, "NON-DS");
            case "insert_order_ds": return orderProduct(p, "DS");
            case "select_rekap_order_detail": return selectRekap(p);
            case "insert_order_shipping": return insertOrderShipping(p);
            case "insert_order_detail": return insertOrderDetail(p);
            case "select_order":
            case "select_order_header": return selectOrders(p);
            case "select_order_group_detail": return selectOrderGroups(p);
            case "update_shipping_method": return updateShippingMethod(p);
            case "update_confirmation": return updateConfirmation(p);
            case "insert_shipping_address": return insertShippingAddress(p);
            case "get_city": return getCity(p);
            case "get_kecamatan": return getKecamatan(p);
            case "get_tarif": return getTarif(p);
            case "get_resi": return getResi(p);
            case "get_store_contact": return storeContact();
            default: return null;
        }
    }

    /* users */

    static Map<String, Object> verifyUser(Map<String, String> p) {
        User u = users.get(p.get("DeviceID"));
        int status = u == null ? -1 : u.status;
        Map<String, Object> r = obj("isVerified", status);
        if (status == 1) {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<Integer, String> c : categories.entrySet()) {
                list.add(obj("StoreCategoryID", c.getKey(), "StoreID", STORE_ID,
                        "StoreCategoryName", c.getValue()));
            }
            r.put("StoreCategory", list);
        }
        return r;
    }

    static void fillUser(User u, Map<String, String> p) {
        u.name = str(p, "UserName");
        u.address = str(p, "UserAddress");
        u.phone = str(p, "UserPhone");
        u.pin = str(p, "UserPINBB");
    }

    static Map<String, Object> insertUser(Map<String, String> p) {
        String device = str(p, "DeviceID");
        if (device.isEmpty()) return reason("no device");
        if (users.containsKey(device)) return reason("exist");
        User u = user(device, "", "", "", "", 0); // waits for the shop's approval
        fillUser(u, p);
        return reason("success");
    }

    static Map<String, Object> updateBiodata(Map<String, String> p) {
        User u = users.get(p.get("DeviceID"));
        if (u == null) return reason("not found");
        fillUser(u, p);
        return reason("success");
    }

    static Map<String, Object> selectBiodata(Map<String, String> p) {
        User u = users.get(p.get("DeviceID"));
        if (u == null) return reason("not found");
        return obj("UserName", u.name, "UserAddress", u.address, "UserPhone", u.phone, "UserPINBB", u.pin);
    }

    /* products */

    static Map<String, Object> productJson(Product p) {
        return obj("ID", p.id, "P", p.price, "M", p.minimum, "N", p.name, "I", p.image,
                "A", p.status, "W", p.weight, "D", p.description,
                "C", String.join(",", p.colors), "O", join(p.stock));
    }

    static String join(List<Integer> numbers) {
        StringBuilder sb = new StringBuilder();
        for (Integer n : numbers) sb.append(sb.length() == 0 ? "" : ",").append(n);
        return sb.toString();
    }

    static Map<String, Object> getProducts(Map<String, String> p) {
        int category = num(p, "StoreCategoryID", 0);
        int start = Math.max(0, num(p, "StartIndex", 0));
        String status = str(p, "ProductStatus").trim();
        String search = str(p, "Search").trim().toLowerCase(Locale.ROOT);
        List<Object> data = new ArrayList<>();
        int seen = 0;
        for (Product pr : products.values()) {
            if (category != 0 && pr.category != category) continue;
            if (!status.isEmpty() && !status.equalsIgnoreCase(pr.status)) continue;
            if (!pr.name.toLowerCase(Locale.ROOT).contains(search)) continue;
            if (seen++ >= start && data.size() < PRODUCT_PAGE) data.add(productJson(pr));
        }
        return obj("data", data);
    }

    static Map<String, Object> getProductDetail(Map<String, String> p) {
        Product pr = products.get(num(p, "ProductID", -1));
        return pr == null ? reason("not found") : productJson(pr);
    }

    /* pending order lines */

    /** insert_rekap_order, insert_order_nonds and insert_order_ds: stock check, then a pending line. */
    static Map<String, Object> orderProduct(Map<String, String> p, String type) {
        Product pr = products.get(num(p, "ProductID", -1));
        if (pr == null) return reason("product not found");
        User u = users.get(p.get("DeviceID"));
        int quantity = num(p, "OrderQuantity", 0);
        int c = pr.colors.indexOf(str(p, "OrderColor"));
        String why = u == null || u.status != 1 ? "user not verified"
                : c < 0 ? "color not found"
                : quantity < 1 ? "quantity"
                : pr.stock.get(c) < quantity ? "stock" : null;
        if (why == null) {
            pr.stock.set(c, pr.stock.get(c) - quantity);
            Line l = line(u.device, pr, pr.colors.get(c), quantity, str(p, "ClientComment"));
            l.type = type;
            l.shippingId = num(p, "ShippingID", 0);
            l.senderName = str(p, "SenderName");
            l.senderPhone = str(p, "SenderPhone");
            l.receiverName = str(p, "ReceiverName");
            l.receiverPhone = str(p, "ReceiverPhone");
            pending.put(l.id, l);
            why = "success";
        }
        Map<String, Object> r = reason(why);
        r.put("Product", productJson(pr));
        return r;
    }

    static Map<String, Object> selectRekap(Map<String, String> p) {
        String device = p.get("DeviceID");
        List<Object> data = new ArrayList<>();
        for (Line l : pending.values()) {
            if (!l.device.equals(device)) continue;
            data.add(obj("ODID", s(l.id), "N", l.product.name, "C", l.color,
                    "Q", s(l.quantity), "P", s(l.product.price)));
        }
        return obj("data", data);
    }

    static String s(int n) {
        return String.valueOf(n);
    }

    /** The pending lines named in a "5,9" list, all of them the device's; null if any is not. */
    static List<Line> pendingLines(String ids, String device) {
        return linesIn(pending, ids, device);
    }

    /** The lines of the source named in a "5,9" list, all of them the device's; null if any is not. */
    static List<Line> linesIn(Map<Integer, Line> source, String ids, String device) {
        Set<Line> lines = new LinkedHashSet<>();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            Line l;
            try {
                l = source.get(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                return null;
            }
            if (l == null || !l.device.equals(device)) return null;
            lines.add(l);
        }
        return lines.isEmpty() ? null : new ArrayList<>(lines);
    }

    /* orders */

    /**
     * Pending lines become a new order; lines that all lie in one unpaid order of the device are
     * set up for shipping within it, as a group of their own.
     */
    static Map<String, Object> insertOrderShipping(Map<String, String> p) {
        String device = str(p, "DeviceID");
        List<Line> lines = pendingLines(str(p, "OrderDetailID"), device);
        Order held = null;
        for (Order o : orders.values()) {
            if (lines != null) break;
            if (o.paid != 0) continue;
            Map<Integer, Line> in = new HashMap<>();
            for (Group g : o.groups) for (Line l : g.lines) in.put(l.id, l);
            lines = linesIn(in, str(p, "OrderDetailID"), device);
            if (lines != null) held = o;
        }
        if (lines == null) return reason("order detail not found");
        int tariffId = num(p, "TariffID", 0);
        Tariff t = tariffs.get(tariffId);
        if (tariffId != 0 && t == null) return reason("tariff not found");
        Group g = group("NON-DS", lines, num(p, "ShippingID", 0), str(p, "SenderName"),
                str(p, "SenderPhone"), str(p, "ReceiverName"), str(p, "ReceiverPhone"),
                str(p, "ShippingAddress"));
        g.ongkir = t == null ? 0 : t.price * kilos(lines);
        Order o = held;
        if (o == null) {
            o = order(device, LocalDateTime.now().format(DATE_TIME), t == null ? PICKUP : t.courier, g);
        } else {
            for (Group old : o.groups) old.lines.removeAll(lines);
            o.groups.removeIf(old -> old.lines.isEmpty());
            o.groups.add(g);
            if (t != null) o.method = t.courier;
        }
        for (Line l : lines) pending.remove(l.id);
        Map<String, Object> r = reason("success");
        r.put("OrderID", o.id);
        return r;
    }

    /** Moves pending lines into an existing order as a new dropship group. */
    static Map<String, Object> insertOrderDetail(Map<String, String> p) {
        Order o = orders.get(num(p, "OrderID", -1));
        if (o == null) return reason("order not found");
        List<Line> lines = pendingLines(str(p, "OrderDetailID"), o.device);
        if (lines == null) return reason("order detail not found");
        Address a = addresses.get(num(p, "ShippingID", 0));
        Line first = lines.get(0);
        String receiverName = !first.receiverName.isEmpty() ? first.receiverName : a != null ? a.receiverName : "";
        String receiverPhone = !first.receiverPhone.isEmpty() ? first.receiverPhone : a != null ? a.receiverPhone : "";
        o.groups.add(group("DS", lines, num(p, "ShippingID", 0), str(p, "SenderName"),
                str(p, "SenderPhone"), receiverName, receiverPhone, a != null ? a.address : ""));
        for (Line l : lines) pending.remove(l.id);
        return reason("success");
    }

    static Map<String, Object> selectOrders(Map<String, String> p) {
        String device = str(p, "DeviceID");
        int paid = num(p, "IsPaid", -1);
        int start = Math.max(0, num(p, "StartIndex", 0));
        List<Object> all = new ArrayList<>();
        int seen = 0;
        for (Order o : orders.descendingMap().values()) {
            if (!o.device.equals(device) || (paid >= 0 && o.paid != paid)) continue;
            if (seen++ >= start && all.size() < ORDER_PAGE) all.add(orderJson(o));
        }
        return obj("AllOrder", all);
    }

    static Map<String, Object> orderJson(Order o) {
        Map<String, Object> header = obj("OrderID", s(o.id), "OrderDate", o.date,
                "Ongkir", s(ongkir(o)), "Resi", o.resi, "isPaid", s(o.paid), "isConfirm", s(o.confirm),
                "TransferBank", o.transferBank, "TransferName", o.transferName,
                "TransferDate", o.transferDate, "TransferAmount", s(o.transferAmount),
                "ShippingMethod", o.method, "AdminComment", o.adminComment);
        List<Object> details = new ArrayList<>();
        for (Group g : o.groups) {
            for (Line l : g.lines) {
                details.add(obj("ProductName", l.product.name, "ProductPrice", s(l.product.price),
                        "OrderColor", l.color, "OrderQuantity", s(l.quantity),
                        "ProductWeight", s(l.product.weight)));
            }
        }
        return obj("OrderHeader", header, "OrderDetail", details);
    }

    static Map<String, Object> selectOrderGroups(Map<String, String> p) {
        Order o = orders.get(num(p, "OrderID", -1));
        List<Object> data = new ArrayList<>();
        if (o != null) {
            for (Group g : o.groups) {
                List<Object> details = new ArrayList<>();
                for (Line l : g.lines) {
                    details.add(obj("OrderDetailID", l.id, "ProductID", l.product.id,
                            "ProductWeight", l.product.weight, "OrderColor", l.color,
                            "OrderQuantity", l.quantity, "ClientComment", l.comment,
                            "ProductName", l.product.name, "ProductDescription", l.product.description,
                            "ProductPrice", l.product.price));
                }
                data.add(obj("OrderDetailGroupID", g.id, "Ongkir", g.ongkir,
                        "SenderName", g.senderName, "SenderPhone", g.senderPhone,
                        "ReceiverName", g.receiverName, "ReceiverPhone", g.receiverPhone,
                        "OrderType", g.type, "ShippingAddress", g.address, "OrderDetail", details));
            }
        }
        return obj("data", data);
    }

    static Map<String, Object> updateShippingMethod(Map<String, String> p) {
        Order o = orders.get(num(p, "OrderID", -1));
        if (o == null) return reason("order not found");
        o.method = str(p, "ShippingMethod");
        return reason("success");
    }

    static Map<String, Object> updateConfirmation(Map<String, String> p) {
        Order o = orders.get(num(p, "OrderID", -1));
        if (o == null) return reason("order not found");
        String amount = str(p, "TransferAmount").replaceAll("[^0-9]", "");
        if (amount.isEmpty() || amount.length() > 9) return reason("invalid amount");
        String date = str(p, "TransferDate").trim();
        try {
            LocalDate.parse(date); // yyyy-MM-dd, as the app sends and parses it
        } catch (RuntimeException e) {
            return reason("invalid date");
        }
        o.transferBank = str(p, "TransferBank");
        o.transferName = str(p, "TransferName");
        o.transferDate = date;
        o.transferAmount = Integer.parseInt(amount);
        o.confirm = 1;
        return reason("success");
    }

    /* shipping */

    static Map<String, Object> insertShippingAddress(Map<String, String> p) {
        Place city = cities.get(num(p, "CityID", -1));
        if (city == null) return reason("city not found");
        Address a = new Address();
        a.id = nextAddress++;
        a.device = str(p, "DeviceID");
        a.city = city.id;
        a.address = str(p, "ShippingAddress");
        a.receiverName = str(p, "ReceiverName");
        a.receiverPhone = str(p, "ReceiverPhone");
        addresses.put(a.id, a);
        Map<String, Object> r = reason("success");
        r.put("ShippingID", a.id);
        return r;
    }

    static Map<String, Object> getCity(Map<String, String> p) {
        String search = str(p, "Search").trim().toLowerCase(Locale.ROOT);
        List<Object> list = new ArrayList<>();
        for (Place c : cities.values()) {
            if (c.name.toLowerCase(Locale.ROOT).contains(search)) {
                list.add(obj("CityID", s(c.id), "CityName", c.name));
            }
        }
        return obj("City", list);
    }

    static Map<String, Object> getKecamatan(Map<String, String> p) {
        int city = num(p, "CityID", -1);
        List<Object> list = new ArrayList<>();
        for (Place k : kecamatans.values()) {
            if (k.parent == city) list.add(obj("KecamatanID", s(k.id), "KecamatanName", k.name));
        }
        return obj("Kecamatan", list);
    }

    static Map<String, Object> getTarif(Map<String, String> p) {
        int kecamatan = num(p, "KecamatanID", -1);
        List<Object> list = new ArrayList<>();
        for (Tariff t : tariffs.values()) {
            if (t.kecamatan == kecamatan) {
                list.add(obj("TariffID", s(t.id), "Price", s(t.price), "CourierName", t.courier));
            }
        }
        return obj("Tariff", list);
    }

    /** Level "" -> newest (or ResiID itself), "-1" -> the one before ResiID, "1" -> the one after. */
    static Map<String, Object> getResi(Map<String, String> p) {
        int ref = num(p, "ResiID", 0);
        String level = str(p, "Level").trim();
        Map.Entry<Integer, String> e;
        if (level.isEmpty() || level.equals("0")) {
            e = receipts.containsKey(ref) ? receipts.ceilingEntry(ref) : receipts.lastEntry();
        } else if (ref <= 0) {
            e = null;
        } else if (level.equals("-1")) {
            e = receipts.lowerEntry(ref);
        } else if (level.equals("1")) {
            e = receipts.higherEntry(ref);
        } else {
            e = null;
        }
        return e == null ? obj("Resi", "") : obj("Resi", e.getValue(), "ResiID", s(e.getKey()));
    }

    static Map<String, Object> storeContact() {
        return obj("StoreName", "Toko Busana Lestari",
                "StoreAddress", "Jl. Merdeka No. 45#Bandung 40111#Jawa Barat",
                "StoreEmail", "cs@busanalestari.example",
                "StorePhone", "022-4201234",
                "StorePINBB", "5B7C9D1E#5A2F4C6B",
                "StoreBank", "BCA 1234567890 a.n. Busana Lestari#Mandiri 1320012345678 a.n. Busana Lestari",
                "StoreWebsite", "www.busanalestari.example",
                // the app turns the two characters backslash-n into a line break
                "StoreOtherInfo", "Buka Senin - Sabtu 09.00 - 17.00\\nMinggu dan hari libur tutup");
    }

    /* images */

    /** A PNG in one colour derived from the product id: 200x200 for the image, 80x80 for its thumb. */
    static byte[] image(String name) {
        byte[] cached = images.get(name);
        if (cached != null) return cached;
        for (Product p : products.values()) {
            boolean full = name.equals(p.image);
            if (!full && !name.equals(p.image.replace(".", "_thumb."))) continue;
            int size = full ? 200 : 80;
            int rgb = Color.HSBtoRGB((p.id * 47 % 360) / 360f, 0.55f, 0.85f);
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            images.put(name, out.toByteArray());
            return out.toByteArray();
        }
        return null;
    }
}
