// Stand-in for the shop's server (not served here): the mobile/index.php calls of the seller app, app_seller.php
// with its APK, and the images under data/upload/. One store in memory, loaded from the resource /shop.json.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ShopServer {

    private static final int PAGE_SIZE = 10;
    // image addresses as the shop writes them; the app's client sends them to baseUrl()
    private static final String GOODS_IMAGES = "https://www.shop.example/data/upload/shop/store/goods/";
    private static final String[] STATE_DESC = {"已取消", "待付款", "待发货", "待收货", "交易完成"};

    private final HttpServer server;
    private final JsonObject data;
    private int minute; // spreads the loaded times over the day

    private ShopServer(int port) throws IOException {
        data = load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** Starts on a free loopback port with fresh state from /shop.json. */
    public static ShopServer start() {
        return start(0);
    }

    static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String sellerKey() {
        return data.getAsJsonObject("seller").get("key").getAsString();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs alone: port from the first argument, else a free one; prints the base URL and the seller key. */
    public static void main(String[] args) {
        ShopServer shop = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(shop.baseUrl());
        System.out.println("seller key: " + shop.sellerKey());
    }

    // ---------------------------------------------------------------- loading

    private JsonObject load() throws IOException {
        try (Reader reader = new InputStreamReader(ShopServer.class.getResourceAsStream("/shop.json"), StandardCharsets.UTF_8)) {
            JsonObject d = JsonParser.parseReader(reader).getAsJsonObject(); // lenient: the // comments are skipped
            dates(d);
            return d;
        }
    }

    /** "X_days_ago": n becomes "X": the unix time n days before today, as a string. */
    private void dates(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) dates(c);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String k : new ArrayList<>(o.keySet())) {
                if (k.endsWith("_days_ago")) {
                    o.addProperty(k.substring(0, k.length() - 9), String.valueOf(daysAgo(o.remove(k).getAsInt())));
                } else {
                    dates(o.get(k));
                }
            }
        }
    }

    private long daysAgo(int days) {
        int k = minute++ % 60;
        long t = dayStart(days) + 9 * 3600 + k * 600;
        if (days == 0 && t > now()) t = Math.max(dayStart(0) + k, now() - (60 - k) * 60L); // today's times stay in the past
        return t;
    }

    private static long dayStart(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String day(long unix) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(unix * 1000));
    }

    private static String readable(String unix) {
        return "0".equals(unix) || unix.isEmpty() ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(unix) * 1000));
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.equals("/mobile/index.php")) {
            body = call(params(ex)).toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/app_seller.php")) {
            body = ok(data.get("app_version")).toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith(".apk")) {
            body = apk();
            type = "application/vnd.android.package-archive";
        } else if (image(path)) {
            body = png(path);
            type = "image/png";
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** The query string and the form body together. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        parse(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private byte[] apk() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 200; i++) s.append("stand-in APK ").append(data.getAsJsonObject("app_version").get("version_name").getAsString()).append('\n');
        return s.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The images the shop holds: the store's avatar, the default avatar and the goods' pictures. */
    private boolean image(String path) {
        if (path.equals("/data/upload/shop/store/" + s(data.getAsJsonObject("store_info"), "store_avatar"))
                || path.equals("/data/upload/shop/common/default_store_avatar.gif")) {
            return true;
        }
        for (JsonElement g : data.getAsJsonArray("goods")) {
            String name = s(g.getAsJsonObject(), "goods_image");
            if (path.equals("/data/upload/shop/store/goods/" + name.split("_")[0] + "/" + name)) {
                return true;
            }
        }
        return false;
    }

    /** A small plain square, its colour taken from the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x808080 | (path.hashCode() & 0x7f7f7f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- replies

    private static JsonObject ok(JsonElement datas) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.add("datas", datas);
        return o;
    }

    private static JsonObject ok(String message) {
        return ok(new JsonPrimitive(message));
    }

    private static JsonObject error(String message) {
        JsonObject d = new JsonObject();
        d.addProperty("error", message);
        JsonObject o = new JsonObject();
        o.addProperty("code", 250);
        o.add("datas", d);
        return o;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String money(BigDecimal m) {
        return m.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    // ---------------------------------------------------------------- the calls

    private synchronized JsonObject call(Map<String, String> p) {
        if (!sellerKey().equals(p.get("key"))) return error("登录已失效，请重新登录");
        String op = p.get("act") + "/" + p.get("op");
        switch (op) {
            case "seller_store/store_info": {
                JsonObject d = new JsonObject();
                d.add("store_info", data.get("store_info"));
                return ok(d);
            }
            case "seller_store/store_edit_field": return storeEdit(p.get("store_data"));
            case "seller_store/edit_member_login_pwd": return password(p);
            case "seller_store/store_exchange": return vrExchange(p.get("vr_code"));
            case "seller_store/store_filmexchange":
            case "seller_filmcard/filmcel": return filmExchange(p.get("rc_sn"));
            case "seller_store/get_area_by_id": return areas(p);
            case "seller_order/order_list": return orderList(p, false);
            case "seller_order/order_info": {
                JsonObject order = find("orders", "order_id", p.get("order_id"));
                if (order == null) return error("订单不存在");
                JsonObject d = new JsonObject();
                d.add("order_info", orderInfo(order));
                return ok(d);
            }
            case "seller_order/order_cancel": return cancel(p);
            case "seller_order/order_deliver_send": return deliver(p);
            case "seller_order/get_express_mycompany": {
                JsonObject company = new JsonObject();
                company.add("my_express_list", data.get("express"));
                company.add("express_list", data.get("express"));
                JsonObject d = new JsonObject();
                d.add("express_company", company);
                return ok(d);
            }
            case "seller_order/search_deliver": return searchDeliver(p.get("order_id"));
            case "seller_vr_order/order_list": return orderList(p, true);
            case "seller_vr_order/order_info": {
                JsonObject order = find("vr_orders", "order_id", p.get("order_id"));
                if (order == null) return error("订单不存在");
                JsonObject d = new JsonObject();
                d.add("data", vrRow(order));
                return ok(d);
            }
            case "seller_refund/index": return refundList(p, "1", "refund_list");
            case "seller_return/index": return refundList(p, "2", "return_list");
            case "seller_refund/view": return refundView(p.get("refund_id"), "1", "refund");
            case "seller_return/view": return refundView(p.get("return_id"), "2", "return");
            case "seller_refund/edit": return refundEdit(p.get("refund_id"), "1", p);
            case "seller_return/edit": return refundEdit(p.get("return_id"), "2", p);
            case "seller_return/receive": return receive(p);
            case "seller_filmcard/index": return lists(data.getAsJsonArray("film_cards"), false);
            case "seller_whkcard/index": return lists(data.getAsJsonArray("whk_records"), "1".equals(p.get("isToday")));
            case "seller_whkcard/whkcel": return spend(find("whk_cards", "card_sn", p.get("rc_sn")), p.get("rc_sn"), p.get("cel_money"));
            case "seller_whkcard/rechgcel": return spend(find("members", "member_id", p.get("member_id")), p.get("member_id"), p.get("cel_money"));
            case "seller_whkcard/celQuery": {
                JsonObject account = account(p.get("card_sn"));
                return account == null ? error("该卡不存在") : ok(s(account, "balance"));
            }
            case "seller_whkcard/celRefund": return celRefund(p.get("id"));
            default: return error("接口不存在: " + op);
        }
    }

    // ---- store

    private JsonObject storeEdit(String storeData) {
        JsonObject fields;
        try {
            fields = JsonParser.parseString(storeData).getAsJsonObject();
        } catch (RuntimeException e) {
            return error("参数错误");
        }
        JsonObject store = data.getAsJsonObject("store_info");
        for (String k : new String[]{"store_name", "store_description", "store_phone"}) {
            if (fields.has(k)) store.addProperty(k, s(fields, k));
        }
        return ok("保存成功");
    }

    private JsonObject password(Map<String, String> p) {
        JsonObject seller = data.getAsJsonObject("seller");
        if (!s(seller, "password").equals(p.get("password_old"))) return error("原密码错误");
        String pwd = p.get("password_new");
        if (pwd == null || pwd.isEmpty()) return error("请输入新密码");
        seller.addProperty("password", pwd);
        return ok("密码修改成功");
    }

    private JsonObject areas(Map<String, String> p) {
        String parent = p.get("area_id");
        if (parent == null || parent.isEmpty()) parent = p.containsKey("member_provinceid") ? p.get("member_provinceid") : "0";
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("areas")) {
            JsonArray a = e.getAsJsonArray();
            if (a.get(2).getAsString().equals(parent)) {
                JsonObject c = new JsonObject();
                c.addProperty("areaId", a.get(0).getAsString());
                c.addProperty("areaName", a.get(1).getAsString());
                out.add(c);
            }
        }
        return ok(out);
    }

    // ---- codes and cards, each usable once

    private JsonObject vrExchange(String code) {
        for (JsonElement e : data.getAsJsonArray("vr_orders")) {
            JsonObject order = e.getAsJsonObject();
            JsonArray codes = order.getAsJsonArray("codes");
            for (JsonElement c : codes) {
                JsonObject vr = c.getAsJsonObject();
                if (!s(vr, "vr_code").equals(code)) continue;
                if (s(vr, "vr_state").equals("1")) return error("该兑换码已被使用");
                if (!s(order, "order_state").equals("20")) return error("该兑换码不可用");
                vr.addProperty("vr_state", "1");
                vr.addProperty("vr_usetime", String.valueOf(now()));
                boolean all = true;
                for (JsonElement other : codes) all &= s(other.getAsJsonObject(), "vr_state").equals("1");
                if (all) order.addProperty("order_state", "40");
                JsonObject d = new JsonObject();
                d.addProperty("vr_code", code);
                d.addProperty("order_sn", s(order, "order_sn"));
                d.addProperty("goods_name", s(goods(s(order, "goods_id")), "goods_name"));
                return ok(d);
            }
        }
        return error("兑换码不存在");
    }

    private JsonObject filmExchange(String sn) {
        JsonObject card = find("film_cards", "filmsn", sn);
        if (card == null) return error("电影卡不存在");
        if (!s(card, "statcancel").equals("0") || !s(card, "statsave").equals("0")) return error("该电影卡已核销");
        if (card.has("filmyxq_endtime") && Long.parseLong(s(card, "filmyxq_endtime")) < now()) return error("该电影卡已过期");
        card.addProperty("statcancel", "1");
        card.addProperty("canceltime", String.valueOf(now()));
        JsonObject d = new JsonObject();
        d.addProperty("filmsn", sn);
        d.addProperty("filmdenomination", s(card, "filmdenomination"));
        return ok(d);
    }

    /** A prepaid card (card_sn) or a member (member_id) with its balance. */
    private JsonObject account(String sn) {
        JsonObject card = find("whk_cards", "card_sn", sn);
        return card != null ? card : find("members", "member_id", sn);
    }

    private JsonObject spend(JsonObject account, String sn, String celMoney) {
        if (account == null) return error("该卡不存在");
        BigDecimal m;
        try {
            m = new BigDecimal(celMoney);
        } catch (RuntimeException e) {
            return error("核销金额不正确");
        }
        if (m.signum() <= 0 || m.stripTrailingZeros().scale() > 2) return error("核销金额不正确");
        BigDecimal balance = new BigDecimal(s(account, "balance"));
        if (m.compareTo(balance) > 0) return error("余额不足，当前余额" + money(balance) + "元");
        balance = balance.subtract(m);
        account.addProperty("balance", money(balance));
        int id = 0;
        for (JsonElement e : data.getAsJsonArray("whk_records")) id = Math.max(id, Integer.parseInt(s(e.getAsJsonObject(), "id")));
        JsonObject r = new JsonObject();
        r.addProperty("id", String.valueOf(id + 1));
        r.addProperty("whksn", sn);
        r.addProperty("whkdenomination", money(m));
        r.addProperty("celsurplus", money(balance));
        r.addProperty("member_id", s(account, "member_id"));
        r.addProperty("member_name", s(account, "member_name"));
        r.addProperty("creattime", String.valueOf(now()));
        r.addProperty("refundtime", "");
        r.addProperty("isrefund", 0);
        data.getAsJsonArray("whk_records").add(r);
        JsonObject d = new JsonObject();
        d.addProperty("cel_money", money(m));
        d.addProperty("balance", money(balance));
        return ok(d);
    }

    private JsonObject celRefund(String id) {
        JsonObject r = find("whk_records", "id", id);
        if (r == null) return error("记录不存在");
        if (s(r, "isrefund").equals("1")) return error("该记录已退款");
        r.addProperty("isrefund", 1);
        r.addProperty("refundtime", String.valueOf(now()));
        JsonObject account = account(s(r, "whksn"));
        BigDecimal balance = new BigDecimal(s(account, "balance")).add(new BigDecimal(s(r, "whkdenomination")));
        account.addProperty("balance", money(balance));
        return ok("退款成功");
    }

    /** Film cards or prepaid-card records, newest first; today's only when asked. */
    private JsonObject lists(JsonArray all, boolean today) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            if (today && !day(Long.parseLong(s(o, "creattime"))).equals(day(now()))) continue;
            if (o.has("whksn")) {
                o.addProperty("store_id", s(data.getAsJsonObject("store_info"), "store_id"));
                o.addProperty("store_name", s(data.getAsJsonObject("store_info"), "store_name"));
            }
            rows.add(o);
        }
        rows.sort((a, b) -> Long.compare(Long.parseLong(s(b, "creattime")), Long.parseLong(s(a, "creattime"))));
        JsonArray lists = new JsonArray();
        for (JsonObject o : rows) lists.add(o);
        JsonObject d = new JsonObject();
        d.add("lists", lists);
        return ok(d);
    }

    // ---- goods orders and virtual orders

    private JsonObject goods(String id) {
        return find("goods", "goods_id", id);
    }

    private JsonArray goodsList(JsonObject order) {
        JsonArray list = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("goods")) {
            JsonObject g = goods(e.getAsJsonArray().get(0).getAsString()).deepCopy();
            g.addProperty("goods_num", e.getAsJsonArray().get(1).getAsString());
            g.addProperty("image_60_url", GOODS_IMAGES + s(g, "goods_image").split("_")[0] + "/" + s(g, "goods_image"));
            list.add(g);
        }
        return list;
    }

    private BigDecimal amount(JsonObject order) {
        BigDecimal sum = new BigDecimal(s(order, "shipping_fee"));
        for (JsonElement e : goodsList(order)) {
            JsonObject g = e.getAsJsonObject();
            sum = sum.add(new BigDecimal(s(g, "goods_price")).multiply(new BigDecimal(s(g, "goods_num"))));
        }
        return sum;
    }

    private JsonObject orderRow(JsonObject order) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"order_id", "order_sn", "add_time", "order_state", "shipping_fee"}) o.addProperty(k, s(order, k));
        o.addProperty("buyer_name", s(order, "buyer"));
        o.addProperty("state_desc", STATE_DESC[Integer.parseInt(s(order, "order_state")) / 10]);
        o.addProperty("order_amount", money(amount(order)));
        int count = 0;
        for (JsonElement e : order.getAsJsonArray("goods")) count += e.getAsJsonArray().get(1).getAsInt();
        o.addProperty("goods_count", count);
        o.add("goods_list", goodsList(order));
        JsonObject group = new JsonObject();
        group.add("order_list", o);
        return group;
    }

    private JsonObject orderInfo(JsonObject order) {
        JsonObject buyer = find("buyers", "buyer_name", s(order, "buyer"));
        JsonObject info = new JsonObject();
        for (String k : new String[]{"order_id", "order_sn", "order_state", "shipping_fee", "shipping_code"}) info.addProperty(k, s(order, k));
        info.addProperty("add_time", readable(s(order, "add_time")));
        info.addProperty("payment_time", readable(s(order, "payment_time")));
        info.addProperty("buyer_name", s(order, "buyer"));
        info.addProperty("reciver_name", s(buyer, "reciver_name"));
        info.addProperty("order_amount", money(amount(order)));
        JsonObject reciver = new JsonObject();
        reciver.addProperty("phone", s(buyer, "tel_phone"));
        reciver.addProperty("mob_phone", s(buyer, "mob_phone"));
        reciver.add("tel_phone", buyer.get("tel_phone"));
        reciver.addProperty("address", s(buyer, "area") + " " + s(buyer, "street"));
        reciver.addProperty("area", s(buyer, "area"));
        reciver.addProperty("street", s(buyer, "street"));
        JsonObject common = new JsonObject();
        common.addProperty("order_message", s(order, "order_message"));
        common.addProperty("daddress_id", "0");
        common.addProperty("reciver_name", s(buyer, "reciver_name"));
        common.add("reciver_info", reciver);
        info.add("extend_order_common", common);
        info.add("goods_list", goodsList(order));
        return info;
    }

    private JsonObject vrRow(JsonObject order) {
        JsonObject g = goods(s(order, "goods_id"));
        JsonObject o = new JsonObject();
        for (String k : new String[]{"order_id", "order_sn", "order_state", "add_time", "payment_time", "buyer_msg", "goods_num"}) o.addProperty(k, s(order, k));
        o.addProperty("buyer_name", s(order, "buyer"));
        o.addProperty("buyer_phone", s(find("buyers", "buyer_name", s(order, "buyer")), "mob_phone"));
        o.addProperty("goods_name", s(g, "goods_name"));
        o.addProperty("goods_price", s(g, "goods_price"));
        o.addProperty("goods_image", s(g, "goods_image"));
        o.addProperty("order_amount", money(new BigDecimal(s(g, "goods_price")).multiply(new BigDecimal(s(order, "goods_num")))));
        return o;
    }

    /** Filters by the order's day (query_start_date..query_end_date) and by state_type, newest first, one page. */
    private JsonObject orderList(Map<String, String> p, boolean vr) {
        Map<String, String> states = new HashMap<>();
        states.put("state_pay", "20");
        states.put("state_send", "30");
        states.put("state_success", "40");
        states.put("state_cancel", "0");
        String start = p.get("query_start_date"), end = p.get("query_end_date"), state = states.get(p.get("state_type"));
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(vr ? "vr_orders" : "orders")) {
            JsonObject o = e.getAsJsonObject();
            String d = day(Long.parseLong(s(o, "add_time")));
            if (start != null && !start.isEmpty() && d.compareTo(start) < 0) continue;
            if (end != null && !end.isEmpty() && d.compareTo(end) > 0) continue;
            if (state != null && !state.equals(s(o, "order_state"))) continue;
            orders.add(o);
        }
        orders.sort((a, b) -> Long.compare(Long.parseLong(s(b, "add_time")), Long.parseLong(s(a, "add_time"))));
        JsonArray page = new JsonArray();
        int total = page(orders, p.get("curpage"), page);
        JsonArray rows = new JsonArray();
        for (JsonElement e : page) rows.add(vr ? vrRow(e.getAsJsonObject()) : orderRow(e.getAsJsonObject()));
        JsonObject d = new JsonObject();
        d.add(vr ? "order_list" : "order_group_list", rows);
        JsonObject reply = ok(d);
        reply.addProperty("page_total", total);
        return reply;
    }

    /** Puts page curpage (from 1) of the items into out; returns the number of pages. */
    private static int page(List<JsonObject> items, String curpage, JsonArray out) {
        int n = curpage == null || curpage.isEmpty() ? 1 : Integer.parseInt(curpage);
        for (int i = (n - 1) * PAGE_SIZE; i >= 0 && i < Math.min(items.size(), n * PAGE_SIZE); i++) out.add(items.get(i));
        return (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    private JsonObject cancel(Map<String, String> p) {
        JsonObject order = find("orders", "order_id", p.get("order_id"));
        if (order == null) return error("订单不存在");
        if (!s(order, "order_state").equals("10")) return error("该订单不能取消：只有待付款的订单可以取消");
        order.addProperty("order_state", "0");
        order.addProperty("cancel_reason", p.get("reason"));
        return ok("订单已取消");
    }

    private JsonObject deliver(Map<String, String> p) {
        JsonObject order = find("orders", "order_id", p.get("order_id"));
        if (order == null) return error("订单不存在");
        if (!s(order, "order_state").equals("20")) return error("该订单不能发货：只有已付款的订单可以发货");
        if (find("express", "id", p.get("shipping_express_id")) == null) return error("请选择物流公司");
        String code = p.get("shipping_code");
        if (code == null || code.isEmpty()) return error("请填写物流单号");
        order.addProperty("order_state", "30");
        order.addProperty("shipping_express_id", p.get("shipping_express_id"));
        order.addProperty("shipping_code", code);
        order.addProperty("shipping_time", String.valueOf(now()));
        return ok("发货成功");
    }

    private JsonObject searchDeliver(String orderId) {
        JsonObject order = find("orders", "order_id", orderId);
        if (order == null) return error("订单不存在");
        JsonObject express = find("express", "id", s(order, "shipping_express_id"));
        String code = s(order, "shipping_code");
        JsonObject d = new JsonObject();
        if (express == null) d.add("express_name", null); else d.addProperty("express_name", s(express, "e_name"));
        if (code.isEmpty()) d.add("shipping_code", null); else d.addProperty("shipping_code", code);
        JsonElement lines = new JsonPrimitive(false);
        for (JsonElement e : data.getAsJsonArray("traces")) {
            JsonObject t = e.getAsJsonObject();
            if (express != null && s(t, "express_id").equals(s(express, "id")) && s(t, "shipping_code").equals(code)) {
                JsonArray out = new JsonArray();
                for (JsonElement l : t.getAsJsonArray("lines")) {
                    JsonArray a = l.getAsJsonArray();
                    out.add(LocalDate.now().minusDays(a.get(0).getAsInt()) + " " + a.get(1).getAsString() + "  " + a.get(2).getAsString());
                }
                lines = out;
            }
        }
        d.add("deliver_info", lines);
        return ok(d);
    }

    // ---- refunds (refund_type 1) and returns (refund_type 2)

    private JsonObject refund(String id, String type) {
        JsonObject r = find("refunds", "refund_id", id);
        return r != null && s(r, "refund_type").equals(type) ? r : null;
    }

    private JsonObject refundRow(JsonObject r) {
        JsonObject order = find("orders", "order_id", s(r, "order_id"));
        JsonObject first = goodsList(order).get(0).getAsJsonObject();
        JsonObject o = new JsonObject();
        for (String k : new String[]{"refund_id", "refund_sn", "refund_type", "order_id", "add_time", "seller_state", "seller_message", "goods_state", "buyer_message"}) {
            o.addProperty(k, s(r, k));
        }
        o.addProperty("seller_time", r.has("seller_time") ? s(r, "seller_time") : "0");
        o.addProperty("order_sn", s(order, "order_sn"));
        o.addProperty("buyer_name", s(order, "buyer"));
        o.addProperty("goods_name", s(first, "goods_name"));
        o.addProperty("goods_image", s(first, "goods_image"));
        o.addProperty("refund_amount", money(amount(order)));
        return o;
    }

    private JsonObject refundList(Map<String, String> p, String type, String name) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("refunds")) {
            if (s(e.getAsJsonObject(), "refund_type").equals(type)) items.add(e.getAsJsonObject());
        }
        items.sort((a, b) -> Long.compare(Long.parseLong(s(b, "add_time")), Long.parseLong(s(a, "add_time"))));
        JsonArray page = new JsonArray();
        int total = page(items, p.get("curpage"), page);
        JsonArray rows = new JsonArray();
        for (JsonElement e : page) rows.add(refundRow(e.getAsJsonObject()));
        JsonObject d = new JsonObject();
        d.add(name, rows);
        JsonObject reply = ok(d);
        reply.addProperty("page_total", total);
        return reply;
    }

    private JsonObject refundView(String id, String type, String name) {
        JsonObject r = refund(id, type);
        if (r == null) return error("记录不存在");
        JsonObject d = new JsonObject();
        d.add(name, refundRow(r));
        d.add("order_info", orderInfo(find("orders", "order_id", s(r, "order_id"))));
        JsonObject datas = new JsonObject();
        datas.add("data", d);
        return ok(datas);
    }

    /** seller_state 2 agrees, 3 refuses; only while the request waits (seller_state 1). */
    private JsonObject refundEdit(String id, String type, Map<String, String> p) {
        JsonObject r = refund(id, type);
        if (r == null) return error("记录不存在");
        String state = p.get("seller_state");
        if (!"2".equals(state) && !"3".equals(state)) return error("参数错误");
        if (!s(r, "seller_state").equals("1")) return error("该申请已处理，不能重复审核");
        r.addProperty("seller_state", state);
        r.addProperty("seller_message", p.get("seller_message"));
        r.addProperty("seller_time", String.valueOf(now()));
        return ok("审核成功");
    }

    /** return_type 4 received, 3 not received; only for an agreed return whose goods were sent back (goods_state 2). */
    private JsonObject receive(Map<String, String> p) {
        JsonObject r = refund(p.get("return_id"), "2");
        if (r == null) return error("记录不存在");
        String type = p.get("return_type");
        if (!"3".equals(type) && !"4".equals(type)) return error("参数错误");
        if (!s(r, "seller_state").equals("2") || !s(r, "goods_state").equals("2")) return error("该退货不在待收货状态");
        r.addProperty("goods_state", type);
        r.addProperty("receive_time", String.valueOf(now()));
        return ok("4".equals(type) ? "已确认收货" : "已标记为未收到");
    }
}
