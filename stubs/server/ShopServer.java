// Stand-in for the shop's backend HTTP API (merchant 10146: /merchants/api/front/1.9/... on the www.*.example hosts,
// /v1/shops/tables on apiv1.tables-api.example), which cannot be had here. Contract: shared/API.md. State lives in
// memory, seeded from data.json. HTTP on :80, HTTPS on :443 (stub.jks). Routes on the path only; always HTTP 200 + JSON.
// Run from the project root: java -Dfile.encoding=UTF-8 -cp gson-2.10.1.jar stubs/server/ShopServer.java [dir of data.json, stub.jks]
// Back office: /stub/reset (reload the seed), /stub/ship?order_id=T1001 (the shop ships a submitted takeaway order),
// /stub/release?version=2&force=true (a new app version is published),
// /stub/config?shop_id=1&is_closed=true (the shop changes its global configs),
// /stub/scheme?path=customers/login (whether the last call to that API came over http or https).
import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.math.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.*;
import javax.net.ssl.*;

public class ShopServer {
    static final Gson G = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).disableHtmlEscaping().create();
    static final String FLAGS = "MTPCAR";
    static final String[] FLAG_NAMES = {"removable", "trackable", "payable", "cancellable", "approvable", "refundable"};
    // order state -> {status text, action flags (letters of FLAGS)}
    static final Map<String, String[]> ST = Map.of("pending", new String[]{"待付款", "PC"}, "submitted", new String[]{"已提交", "C"},
        "shipping", new String[]{"配送中", "TA"}, "done", new String[]{"已完成", "RM"}, "refunding", new String[]{"退款中", ""},
        "cancelled", new String[]{"已取消", "M"}, "open", new String[]{"未结账", "P"}, "closed", new String[]{"已结账", "M"},
        "new", new String[]{"待支付", ""}, "paid", new String[]{"已支付", ""});
    static Path dir;
    static Data d;
    static final Map<String, String> schemes = new HashMap<>(); // API path after /1.9/ -> scheme of its last call

    static class Data {
        List<Shop> shops; List<Cat> categories; List<Range> price_ranges; List<Product> products;
        List<Customer> customers; List<Code> redeem_codes; List<Team> teams;
        Map<String, Order> orders = new LinkedHashMap<>();
        Map<String, String> bindings = new HashMap<>(); // customer id or device token -> table id
        int seq = 1000, version;
        boolean force;
    }
    static class Shop {
        String shop_id, name, address, phone, longitude, latitude;
        double full_cut_over, full_cut_minus, manual_over, manual_minus;
        Map<String, Object> config; List<Pay> payment_methods; List<Table> tables = new ArrayList<>();
    }
    static class Pay { int payment_method_id; String name, request_url = "", notify_url = ""; }
    static class Table { String table_id, table_name, shop_id, meal_id; }
    static class Cat { String id, name; }
    static class Range { String id, name; double min, max; }
    static class Product {
        String product_id, category_id, name, original_price, image_url, discount_num = "10", tips = "", barcode = "";
        boolean recommended, sold_out, is_group_campaign, is_flash_sale, is_discount, is_full_cut, attend_credit, attend_shipping_start_amount;
        double package_fee; int sales, group_size;
        List<String> shop_ids = new ArrayList<>(); List<Spec> specs = new ArrayList<>(); List<Sku> skus;
        List<Object> descriptions = new ArrayList<>(), ratings = new ArrayList<>();
    }
    static class Spec { String name; List<Opt> options; }
    static class Opt { int option_id; String name; }
    static class Sku { String product_sku_id, name, image_url; List<Integer> options = new ArrayList<>(); double price; boolean sold_out; transient Product p; }
    static class Customer { String customer_id, login, phone, password, nickname; List<Address> addresses = new ArrayList<>(); List<Gift> gifts = new ArrayList<>(); }
    static class Address {
        String address_id, contact_name, phone, address_name = "", address, longitude = "", latitude = "", community_id = "", community_name = "", shop_id = "";
        boolean is_default, in_shop_scope = true;
    }
    static class Gift { String gift_id, title, valid_from, valid_to, code, used_in = ""; double amount, min_amount; }
    static class Code { String code, title; double amount, min_amount; int valid_days; }
    static class Team { String group_campaign_team_id, team_code, product_id, created_at; int required; List<String> members = new ArrayList<>(); }
    static class Line {
        String product_id, product_sku_id, product_name, product_sku_name, image_url, price; int quantity;
        boolean attend_credit, attend_shipping_start_amount, attend_full_cut; transient double package_fee;
    }
    // takeaway order (kind T), dine-in meal (M) or manual-checkout pay order (P)
    static class Order {
        String order_id, kind, shop_id, customer_id, state, order_date, address_id, gift_id, team_id, table_id = "", table_name = "";
        String contact = "", phone = "", address = "", comment = "", payment_method = "", transaction_id = "";
        boolean self_take, removed, group; double amount;
        List<String> customers = new ArrayList<>(); List<Line> lines = new ArrayList<>(); List<Object> log = new ArrayList<>();
    }
    static class Fail extends RuntimeException { final String code; Fail(String code, String msg) { super(msg); this.code = code; } }

    public static void main(String[] args) throws Exception {
        dir = Path.of(args.length > 0 ? args[0] : "stubs/server");
        reset();
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(dir.resolve("stub.jks"))) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
        for (HttpServer s : List.of(http, https)) { s.createContext("/", ShopServer::handle); s.start(); }
        System.out.println("ShopServer listening on :80 and :443");
    }

    static void reset() throws IOException {
        d = G.fromJson(Files.readString(dir.resolve("data.json")), Data.class);
        d.products.forEach(p -> p.skus.forEach(k -> k.p = p));
        d.shops.forEach(s -> s.tables.forEach(t -> t.shop_id = s.shop_id));
        schemes.clear();
    }

    static synchronized void handle(HttpExchange x) throws IOException {
        Map<String, String> q = new HashMap<>();
        parse(new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), q);
        parse(x.getRequestURI().getRawQuery(), q);
        schemes.put(x.getRequestURI().getPath().replaceFirst(".*/1\\.9/", ""), x instanceof HttpsExchange ? "https" : "http");
        Object res;
        int status = 200;
        try {
            res = route(x.getRequestURI().getPath(), q);
        } catch (Fail f) {
            if (f.code.equals("NOT_FOUND")) status = 404;
            res = m("success", false, "error_code", f.code, "error_message", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            res = m("success", false, "error_code", "SERVER_ERROR", "error_message", String.valueOf(e));
        }
        byte[] b = G.toJson(res).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(status, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    // raw form bodies: split on & and the first =, decode only valid %XX, no '+' rule; first value wins; "" and "null" are absent
    static void parse(String s, Map<String, String> q) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            String v = dec(kv.substring(i + 1));
            if (!v.isEmpty() && !v.equals("null")) q.putIfAbsent(dec(kv.substring(0, i)), v);
        }
    }

    static String dec(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else b.write(s.charAt(i));
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    static Object route(String path, Map<String, String> q) throws IOException {
        int i = path.indexOf("/1.9/");
        String r = (i >= 0 ? path.substring(i + 5) : path.startsWith("/v1/") ? path.substring(4) : path).replaceAll("/+$", "");
        boolean meal = r.startsWith("meals/");
        return switch (r) {
            case "/stub/reset" -> { reset(); yield ok(); }
            case "/stub/ship" -> ship(q);
            case "/stub/release" -> { d.version = Integer.parseInt(q.get("version")); d.force = "true".equals(q.get("force")); yield ok(); }
            case "/stub/echo" -> q;
            case "/stub/scheme" -> m("scheme", schemes.get(q.get("path")));
            case "/stub/config" -> { shop(q).config.putAll(q); yield ok(); }
            case "version" -> m("version_number_android", d.version, "force_upgrade", d.force, "download_url", "http://www.shop.example/download/baadi.apk");
            case "options/shops-for-switch", "options/shops", "options/shops-with-more-details", "shops/addresses" -> shops(q);
            case "global-configs" -> config(shop(q));
            case "meals/products/header", "takeaways/products/header" -> header(q, meal);
            case "meals/products", "takeaways/products" -> m("addObj", products(q, false));
            case "meals/products/search", "takeaways/products/search", "products/search-by-barcode" -> m("addObj", products(q, true));
            case "meals/products/details", "takeaways/products/details" -> details(q);
            case "meals/products/descriptions", "takeaways/products/descriptions" -> m("descriptions", prod(q).descriptions);
            case "meals/products/ratings", "takeaways/products/ratings" -> ratings(q);
            case "products/specs" -> specs(q);
            case "products/specs/available" -> m("addObj", specState(prod(q), sel(q)));
            case "products/skus/query" -> skuMap(resolve(prod(q), sel(q)));
            case "cart/items" -> cart(q);
            case "customers/login" -> login(q);
            case "customers/logout" -> ok();
            case "customers/cell_phone_number/bind" -> bindPhone(q);
            case "customers/addresses" -> m("addObj", cust(q).addresses);
            case "customers/addresses/save" -> saveAddress(q);
            case "customers/addresses/remove" -> {
                if (!cust(q).addresses.removeIf(a -> a.address_id.equals(q.get("address_id")))) throw new Fail("ADDRESS_NOT_FOUND", "地址不存在");
                yield ok();
            }
            case "customers/takeaway-orders" -> m("addObj", list(q, "T"));
            case "customers/takeaway-orders/checkout" -> checkout(q);
            case "customers/takeaway-orders/confirm" -> confirm(q);
            case "customers/takeaway-orders/submit" -> submit(q);
            case "customers/takeaway-orders/details" -> detail(own(q, "T"));
            case "customers/takeaway-orders/cancel" -> act(q, 'C', "cancelled", "订单已取消");
            case "customers/takeaway-orders/apply-refund" -> act(q, 'R', "refunding", "已申请退款");
            case "customers/takeaway-orders/approve-received" -> act(q, 'A', "done", "已确认收货");
            case "customers/takeaway-orders/remove" -> remove(own(q, "T"));
            case "customers/takeaway-orders/track" -> {
                Order o = own(q, "T");
                yield m("order_id", o.order_id, "status", ST.get(o.state)[0], "addObj", o.log);
            }
            case "options/shops/dining-tables" -> m("addObj", shop(q).tables.stream().map(ShopServer::tableInfo).toList());
            case "dining-tables/details" -> tableInfo(table(q));
            case "shops/tables", "meals/bind-dining-table" -> bindTable(q);
            case "meals/orders" -> mealOrder(q);
            case "meals/checkout" -> mealCheckout(q);
            case "meals/checkout-complete" -> mealComplete(q);
            case "customers/meals" -> m("addObj", list(q, "M"));
            case "meals/details" -> detail(own(q, "M"));
            case "meals/remove" -> remove(own(q, "M"));
            case "customers/manual-checkout-orders/new" -> {
                Shop s = shop(q);
                yield m("shop_id", s.shop_id, "shop_name", s.name, "discount_over", money(s.manual_over), "discount_minus", money(s.manual_minus),
                    "discount_text", "满" + money(s.manual_over) + "减" + money(s.manual_minus), "payment_methods", s.payment_methods);
            }
            case "customers/manual-checkout-orders/create" -> manualCreate(q);
            case "customers/manual-checkout-orders/confirm" -> {
                Order o = own(q, "P");
                Map<String, Object> answer = manual(o);
                answer.put("payment_methods", shopOf(o).payment_methods);
                yield answer;
            }
            case "customers/manual-checkout-orders/submit" -> manualSubmit(q);
            case "customers/manual-checkout-orders/mine" -> m("addObj", list(q, "P"));
            case "customers/gifts/available" -> gifts(q, true);
            case "customers/gifts/history" -> gifts(q, false);
            case "customers/gifts/share" -> m("title", "送你一个红包", "description", "鲜味小馆红包，下单立减", "image_url",
                "http://www.shop.example/images/gift.png", "sharing_url", "http://www.shop.example/gifts/share?customer_id=" + cust(q).customer_id);
            case "customers/gifts/redeem" -> redeem(q);
            case "group_campaign_teams/search" -> {
                Team t = d.teams.stream().filter(x -> x.team_code.equals(q.get("team_code"))).findFirst().orElse(null);
                yield m("group_campaign_team_id", t == null ? "" : t.group_campaign_team_id, "addObj", List.of());
            }
            case "group_campaign_teams/details" -> team(team(q));
            case "group_campaign_teams/mine" -> {
                String c = cust(q).customer_id;
                yield m("addObj", d.teams.stream().filter(t -> t.members.contains(c)).map(ShopServer::team).toList());
            }
            case "group_campaign_teams/share" -> {
                Team t = team(q);
                yield m("title", "快来和我一起拼团", "description", prodById(t.product_id).name + "，还差" + pending(t) + "人",
                    "image_url", prodById(t.product_id).image_url, "sharing_url", "http://www.shop.example/groups/" + t.team_code);
            }
            default -> throw new Fail("NOT_FOUND", "未知接口：" + r);
        };
    }

    // ---------- helpers ----------
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> r = m("success", true);
        r.putAll(m(kv));
        return r;
    }

    static String money(double v) { return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(); }
    static double r2(double v) { return Math.round(v * 100) / 100.0; }
    static double num(Object o) { try { return Double.parseDouble(String.valueOf(o)); } catch (Exception e) { return 0; } }
    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")); }
    static String today() { return LocalDate.now().toString(); }
    static String cf(Shop s, String k) { return String.valueOf(s.config.get(k)); }
    static String id() { return String.valueOf(++d.seq); }

    static List<String> csv(Map<String, String> q, String k) {
        return Arrays.stream(q.getOrDefault(k, "").split(",")).map(String::trim).filter(t -> !t.isEmpty()).toList();
    }

    static <T> List<T> page(List<T> l, Map<String, String> q) {
        int size = 6, from = (Math.max(1, (int) num(q.getOrDefault("page", "1"))) - 1) * size;
        return from >= l.size() ? List.of() : l.subList(from, Math.min(l.size(), from + size));
    }

    static Shop shop(Map<String, String> q) {
        String id = q.get("shop_id");
        return id == null ? d.shops.get(0) : shopById(id);
    }

    static Shop shopById(String id) {
        return d.shops.stream().filter(s -> s.shop_id.equals(id)).findFirst().orElseThrow(() -> new Fail("SHOP_NOT_FOUND", "门店不存在"));
    }

    static Shop shopOf(Order o) { return shopById(o.shop_id); }

    static Customer cust(Map<String, String> q) {
        String id = q.getOrDefault("customer_id", q.get("counter_customer_id"));
        return d.customers.stream().filter(c -> c.customer_id.equals(id)).findFirst().orElseThrow(() -> new Fail("NOT_LOGGED_IN", "请先登录"));
    }

    // ---------- shops and catalogue ----------
    static double km(Map<String, String> q, Shop s) {
        double la = num(q.get("latitude")), dx = (num(q.get("longitude")) - num(s.longitude)) * 111.32 * Math.cos(Math.toRadians(la));
        return Math.hypot(dx, (la - num(s.latitude)) * 110.57);
    }

    static Object shops(Map<String, String> q) {
        boolean here = q.containsKey("latitude") && q.containsKey("longitude");
        List<Shop> l = new ArrayList<>(d.shops);
        if (here) l.sort(Comparator.comparingDouble(s -> km(q, s)));
        return m("addObj", l.stream().map(s -> m("shop_id", s.shop_id, "name", s.name, "address", s.address, "phone", s.phone,
            "longitude", s.longitude, "latitude", s.latitude, "main_business", s.config.get("main_business"),
            "distance", here ? money(km(q, s)) + "km" : "")).toList());
    }

    static Object config(Shop s) {
        Map<String, Object> r = m("shop_id", s.shop_id, "name", s.name);
        r.putAll(s.config);
        return r;
    }

    static Map<String, Object> filter(String name, String value, String text) { return m("filter_name", name, "filter_value", value, "filter_text", text); }

    static Object header(Map<String, String> q, boolean meal) {
        Shop s = shop(q);
        List<Object> cats = new ArrayList<>(List.of(filter("", "", "全部"))), prices = new ArrayList<>(List.of(filter("", "", "价格")));
        d.categories.stream().filter(c -> d.products.stream().anyMatch(p -> p.shop_ids.contains(s.shop_id) && p.category_id.equals(c.id)))
            .forEach(c -> cats.add(filter("filter_category_id", c.id, c.name)));
        d.price_ranges.forEach(r -> prices.add(filter("price_range", r.id, r.name)));
        Table t = meal ? boundTable(q) : null;
        return m("filters", m("category_filters", cats, "other_filters", List.of(filter("", "", "综合"), filter("filter_by", "1", "销量"),
            filter("filter_by", "2", "价格")), "price_range_filters", prices), "shop", m("shop_id", s.shop_id, "name", s.name),
            "table_name", t != null && t.shop_id.equals(s.shop_id) ? t.table_name : "");
    }

    static List<Map<String, Object>> products(Map<String, String> q, boolean search) {
        Shop s = shop(q);
        String kw = q.get("keyword"), bc = q.get("barcode"), cat = q.get("filter_category_id"), by = q.get("filter_by");
        if (search && kw == null && bc == null) return List.of();
        Range rg = d.price_ranges.stream().filter(r -> r.id.equals(q.get("price_range"))).findFirst().orElse(null);
        Stream<Product> st = d.products.stream().filter(p -> p.shop_ids.contains(s.shop_id))
            .filter(p -> kw == null || p.name.toLowerCase().contains(kw.toLowerCase()))
            .filter(p -> bc == null || bc.equals(p.barcode))
            .filter(p -> cat == null || cat.equals(p.category_id))
            .filter(p -> rg == null || def(p).price >= rg.min && def(p).price < rg.max);
        if ("1".equals(by)) st = st.sorted(Comparator.comparingInt(p -> -p.sales));
        if ("2".equals(by)) st = st.sorted(Comparator.comparingDouble(p -> def(p).price));
        return page(st.map(ShopServer::card).toList(), q);
    }

    static Product prodById(String id) { return d.products.stream().filter(p -> p.product_id.equals(id)).findFirst().orElse(null); }

    static Product prod(Map<String, String> q) {
        Product p = prodById(q.get("product_id"));
        if (p == null) throw new Fail("PRODUCT_NOT_FOUND", "商品不存在");
        return p;
    }

    static boolean soldOut(Sku k) { return k.sold_out || k.p.sold_out; }

    static Sku def(Product p) { return p.skus.stream().filter(k -> !soldOut(k)).findFirst().orElse(p.skus.get(0)); }

    // a SKU id, or a product id standing for its default SKU (client quirk §8.1)
    static Sku skuById(String id) {
        for (Product p : d.products) for (Sku k : p.skus) if (k.product_sku_id.equals(id)) return k;
        Product p = prodById(id);
        return p == null ? null : def(p);
    }

    static String img(Sku k) { return k.image_url != null ? k.image_url : k.p.image_url; }

    static Map<String, Object> card(Product p) {
        Sku k = def(p);
        return m("product_id", p.product_id, "name", p.name, "app_price", money(k.price), "original_price", p.original_price,
            "image_url", p.image_url, "sold_out", String.valueOf(p.skus.stream().allMatch(ShopServer::soldOut)),
            "recommended", String.valueOf(p.recommended), "is_group_campaign", p.is_group_campaign, "is_flash_sale", p.is_flash_sale,
            "is_full_cut", p.is_full_cut, "is_discount", p.is_discount, "discount_num", p.discount_num,
            "default_product_sku_id", k.product_sku_id, "product_sku_id", k.product_sku_id, "product_sku_name", k.name,
            "specs", specState(p, Set.of()), "attend_shipping_start_amount", p.attend_shipping_start_amount, "attend_credit", p.attend_credit,
            "attend_full_cut", p.is_full_cut, "attend_discount", p.is_discount, "category_id", p.category_id, "sales", p.sales);
    }

    static Object details(Map<String, String> q) {
        Product p = prod(q);
        Sku k = skuById(q.getOrDefault("product_sku_id", ""));
        if (k == null || k.p != p) k = def(p);
        Map<String, Object> r = card(p);
        r.putAll(m("app_price", money(k.price), "default_product_sku_id", k.product_sku_id, "product_sku_id", k.product_sku_id,
            "product_sku_name", k.name, "is_flash_sale", String.valueOf(p.is_flash_sale), "tips", p.tips,
            "share_url", "http://www.shop.example/share/products/" + p.product_id, "merchant_phone", cf(shop(q), "merchant_phone"), "merchant_qq", "10146"));
        return m("product", r);
    }

    static Object ratings(Map<String, String> q) {
        Product p = prod(q);
        double avg = p.ratings.stream().mapToDouble(x -> num(((Map<?, ?>) x).get("rating"))).average().orElse(0);
        return m("rating_count", String.valueOf(p.ratings.size()), "average_rating", money(avg), "addObj", page(p.ratings, q));
    }

    static Set<Integer> sel(Map<String, String> q) {
        return csv(q, "option_ids").stream().filter(t -> t.matches("\\d+")).map(Integer::valueOf).collect(Collectors.toSet());
    }

    // spec list in product order; an option is available when some sellable SKU has it plus the selection made in the other specs
    static List<Object> specState(Product p, Set<Integer> sel) {
        List<Object> out = new ArrayList<>();
        for (Spec s : p.specs) {
            Set<Integer> mine = s.options.stream().map(o -> o.option_id).collect(Collectors.toSet());
            Set<Integer> others = sel.stream().filter(x -> !mine.contains(x) && p.specs.stream().anyMatch(z -> z.options.stream().anyMatch(o -> o.option_id == x))).collect(Collectors.toSet());
            out.add(m("name", s.name, "options", s.options.stream().map(o -> m("option_id", o.option_id, "name", o.name,
                "available", p.skus.stream().anyMatch(k -> !soldOut(k) && k.options.contains(o.option_id) && k.options.containsAll(others)),
                "selected", sel.contains(o.option_id))).toList()));
        }
        return out;
    }

    static Sku resolve(Product p, Set<Integer> sel) {
        Set<Integer> own = sel.stream().filter(x -> p.skus.stream().anyMatch(k -> k.options.contains(x))).collect(Collectors.toSet());
        return p.skus.stream().filter(k -> new HashSet<>(k.options).equals(own)).findFirst()
            .orElse(p.skus.stream().filter(k -> !soldOut(k) && k.options.containsAll(own)).findFirst().orElse(def(p)));
    }

    static Map<String, Object> skuMap(Sku k) {
        return m("product_sku_id", k.product_sku_id, "price", money(k.price), "image_url", img(k), "product_sku_name", k.name, "sold_out", String.valueOf(soldOut(k)));
    }

    static Object specs(Map<String, String> q) {
        Product p = prod(q);
        List<Object> s = specState(p, Set.of());
        return m("product_sku", skuMap(def(p)), "specs", s, "addObj", s);
    }

    static Object cart(Map<String, String> q) {
        Shop s = shop(q);
        List<String> ids = csv(q, "product_sku_ids"), prices = csv(q, "prices");
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            Sku k = skuById(ids.get(i));
            boolean ok = k != null && k.p.shop_ids.contains(s.shop_id);
            String sent = i < prices.size() ? prices.get(i) : "";
            out.add(m("product_sku_id", ids.get(i), "product_id", ok ? k.p.product_id : "", "price", ok ? money(k.price) : sent,
                "sold_out", String.valueOf(ok && soldOut(k)), "image_url", ok ? img(k) : "", "name", ok ? k.p.name : "",
                "product_sku_name", ok ? k.name : "", "attend_credit", ok && k.p.attend_credit,
                "attend_shipping_start_amount", ok && k.p.attend_shipping_start_amount, "attend_full_cut", ok && k.p.is_full_cut,
                "available", ok, "price_changed", ok && !sent.isEmpty() && Math.abs(num(sent) - k.price) > 0.001));
        }
        return m("addObj", out);
    }

    // ---------- customers ----------
    static Map<String, Object> account(Customer c) {
        return ok("customer_id", c.customer_id, "has_cell_phone_number", !c.phone.isEmpty(), "cell_phone_number", c.phone, "nickname", c.nickname);
    }

    static Object login(Map<String, String> q) {
        String who = Stream.of("phone_number", "phone", "cell_phone_number", "login").map(q::get).filter(Objects::nonNull).findFirst().orElse(null);
        String pw = q.get("password");
        if (who == null || pw == null) throw new Fail("INVALID_PARAMS", "请输入手机号和密码");
        return account(d.customers.stream().filter(c -> (who.equals(c.phone) || who.equals(c.login)) && c.password.equals(pw))
            .findFirst().orElseThrow(() -> new Fail("LOGIN_FAILED", "手机号或密码错误")));
    }

    static Object bindPhone(Map<String, String> q) {
        Customer c = cust(q);
        String ph = q.getOrDefault("cell_phone_number", q.get("phone"));
        if (ph == null || !ph.matches("1\\d{10}")) throw new Fail("INVALID_PHONE", "请输入正确的手机号");
        if (d.customers.stream().anyMatch(x -> x != c && ph.equals(x.phone))) throw new Fail("PHONE_TAKEN", "该手机号已被绑定");
        c.phone = ph;
        return account(c);
    }

    static Address address(Customer c, String id) { return c.addresses.stream().filter(a -> a.address_id.equals(id)).findFirst().orElse(null); }

    static Object saveAddress(Map<String, String> q) {
        Customer c = cust(q);
        Address old = address(c, q.get("address_id")), a = old != null ? old : new Address();
        a.contact_name = q.getOrDefault("contact_name", a.contact_name);
        a.phone = q.getOrDefault("phone", a.phone);
        a.address_name = q.getOrDefault("address_name", a.address_name);
        a.address = q.getOrDefault("address", a.address);
        a.longitude = q.getOrDefault("longitude", a.longitude);
        a.latitude = q.getOrDefault("latitude", a.latitude);
        if (a.contact_name == null || a.phone == null || a.address == null) throw new Fail("INVALID_ADDRESS", "请填写联系人、电话和地址");
        if (old == null) { a.address_id = id(); c.addresses.add(a); }
        if ("true".equals(q.get("is_default")) || c.addresses.size() == 1) { c.addresses.forEach(x -> x.is_default = false); a.is_default = true; }
        return ok("address_id", a.address_id);
    }

    // ---------- gifts ----------
    static String status(Gift g) { return !g.used_in.isEmpty() ? "已使用" : g.valid_to.compareTo(today()) < 0 ? "已过期" : ""; }

    static boolean usable(Gift g) { return status(g).isEmpty() && g.valid_from.compareTo(today()) <= 0; }

    static Map<String, Object> giftMap(Gift g) {
        return m("gift_id", g.gift_id, "title", g.title, "amount", money(g.amount), "min_limin_amount",
            g.min_amount > 0 ? "满" + money(g.min_amount) + "元可用" : "无门槛", "valid_date_range", g.valid_from + "至" + g.valid_to, "status", status(g));
    }

    static Object gifts(Map<String, String> q, boolean avail) {
        List<Gift> l = cust(q).gifts.stream().filter(g -> status(g).isEmpty() == avail).toList();
        String soon = LocalDate.now().plusDays(3).toString();
        return m("almost_expire_count", String.valueOf(avail ? l.stream().filter(g -> g.valid_to.compareTo(soon) <= 0).count() : 0),
            "gifts", page(l.stream().map(ShopServer::giftMap).toList(), q));
    }

    static Object redeem(Map<String, String> q) {
        Customer c = cust(q);
        Code k = d.redeem_codes.stream().filter(x -> x.code.equalsIgnoreCase(q.getOrDefault("redeem_code", "").trim())).findFirst()
            .orElseThrow(() -> new Fail("INVALID_REDEEM_CODE", "兑换码无效"));
        if (c.gifts.stream().anyMatch(g -> k.code.equals(g.code))) throw new Fail("REDEEM_CODE_USED", "该兑换码已兑换");
        Gift g = new Gift();
        g.gift_id = id(); g.title = k.title; g.amount = k.amount; g.min_amount = k.min_amount; g.code = k.code;
        g.valid_from = today(); g.valid_to = LocalDate.now().plusDays(k.valid_days).toString();
        c.gifts.add(g);
        return ok("gift", giftMap(g));
    }

    // ---------- orders ----------
    static Order newOrder(String kind, Customer c, Shop s) {
        Order o = new Order();
        o.order_id = kind + id(); o.kind = kind; o.shop_id = s.shop_id; o.customer_id = c.customer_id; o.customers.add(c.customer_id);
        o.state = kind.equals("T") ? "pending" : kind.equals("M") ? "open" : "new"; o.order_date = now();
        log(o, "订单已创建");
        d.orders.put(o.order_id, o);
        return o;
    }

    static void log(Order o, String what) { o.log.add(m("status", what, "time", now())); }

    static boolean flag(Order o, char f) { return ST.get(o.state)[1].indexOf(f) >= 0; }

    static Order own(Map<String, String> q, String kind) {
        Customer c = cust(q);
        Order o = d.orders.get(q.getOrDefault("order_id", q.getOrDefault("meal_id", "")));
        if (o == null || !o.kind.equals(kind) || o.removed || !kind.equals("M") && !o.customers.contains(c.customer_id))
            throw new Fail("ORDER_NOT_FOUND", "订单不存在");
        return o;
    }

    static List<Line> lines(Map<String, String> q, Shop s) {
        if ("true".equals(cf(s, "is_closed")) && !"true".equals(cf(s, "is_orderable"))) throw new Fail("SHOP_CLOSED", cf(s, "close_notice"));
        List<String> ids = csv(q, "product_sku_ids"), qty = csv(q, "quantity");
        if (ids.isEmpty()) throw new Fail("EMPTY_CART", "请选择商品");
        List<Line> r = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            Sku k = skuById(ids.get(i));
            if (k == null || !k.p.shop_ids.contains(s.shop_id)) throw new Fail("PRODUCT_UNAVAILABLE", "商品不存在或已下架");
            if (soldOut(k)) throw new Fail("SOLD_OUT", k.p.name + "已售罄");
            int n = i < qty.size() ? (int) num(qty.get(i)) : 1;
            if (n <= 0) throw new Fail("INVALID_QUANTITY", "商品数量不正确");
            Line l = r.stream().filter(x -> x.product_sku_id.equals(k.product_sku_id)).findFirst().orElse(null);
            if (l == null) {
                l = new Line();
                l.product_id = k.p.product_id; l.product_sku_id = k.product_sku_id; l.product_name = k.p.name; l.product_sku_name = k.name;
                l.image_url = img(k); l.price = money(k.price); l.package_fee = k.p.package_fee; l.attend_credit = k.p.attend_credit;
                l.attend_shipping_start_amount = k.p.attend_shipping_start_amount; l.attend_full_cut = k.p.is_full_cut;
                r.add(l);
            }
            l.quantity += n;
        }
        return r;
    }

    static double sum(List<Line> ls, java.util.function.Predicate<Line> f) {
        return r2(ls.stream().filter(f).mapToDouble(l -> num(l.price) * l.quantity).sum());
    }

    static Gift giftOf(Order o) {
        for (Customer c : d.customers) for (Gift g : c.gifts) if (g.gift_id.equals(o.gift_id)) return g;
        return null;
    }

    // bill from the lines: subtotal + package_total + shipping_fee - credit_total - price_reduction_amount = total
    static Map<String, Object> bill(Order o) {
        Shop s = shopOf(o);
        boolean ta = o.kind.equals("T");
        double sub = sum(o.lines, l -> true), credit = sum(o.lines, l -> l.attend_credit), cut = sum(o.lines, l -> l.attend_full_cut);
        double pack = ta ? r2(o.lines.stream().mapToDouble(l -> l.package_fee * l.quantity).sum()) : 0;
        double ship = !ta || o.self_take ? 0 : num(cf(s, sum(o.lines, l -> l.attend_shipping_start_amount) < num(cf(s, "shipping_start_amount"))
            ? "shipping_fee_under_shipping_start_amount" : "shipping_fee"));
        double red = s.full_cut_over > 0 && cut >= s.full_cut_over ? s.full_cut_minus : 0;
        Customer c = d.customers.stream().filter(x -> x.customer_id.equals(o.customer_id)).findFirst().get();
        if (o.state.equals("pending") || o.state.equals("open")) // choose the best usable gift whose minimum the bill meets
            o.gift_id = c.gifts.stream().filter(g -> usable(g) && g.min_amount <= credit).max(Comparator.comparingDouble(g -> g.amount))
                .map(g -> g.gift_id).orElse(null);
        Gift g = giftOf(o);
        double cr = g == null ? 0 : Math.min(g.amount, credit), orig = r2(sub + pack + ship);
        int count = o.lines.stream().mapToInt(l -> l.quantity).sum();
        return m("order_id", o.order_id, "table_name", o.table_name, "subtotal", money(sub), "package_total", money(pack),
            "shipping_fee", money(ship), "credit_total", money(cr), "price_reduction_amount", money(red), "original_total", money(orig),
            "total", money(Math.max(0, r2(orig - cr - red))), "total_updated", false, "total_updated_diff", "0",
            "line_items_count", String.valueOf(count), "line_items", o.lines, "customer_address", address(c, o.address_id));
    }

    static void useGift(Order o) {
        Gift g = giftOf(o);
        if (g != null) g.used_in = o.order_id;
    }

    static Map<String, Object> detail(Order o) {
        if (o.kind.equals("P")) return manual(o);
        Map<String, Object> r = bill(o);
        Shop s = shopOf(o);
        r.putAll(m("meal_id", o.kind.equals("M") ? o.order_id : "", "status", ST.get(o.state)[0], "order_type", o.group ? "1" : "0",
            "is_self_take", String.valueOf(o.self_take), "shop_id", s.shop_id, "shop_name", s.name, "shop_phone", cf(s, "shop_phone"),
            "order_date", o.order_date, "payment_method", o.payment_method, "contact", o.contact, "phone", o.phone, "comment", o.comment,
            "address", o.address, "group_campaign_team_id", o.team_id == null ? "" : o.team_id));
        for (int i = 0; i < FLAG_NAMES.length; i++) r.put(FLAG_NAMES[i], !o.removed && flag(o, FLAGS.charAt(i)));
        return r;
    }

    static List<Map<String, Object>> list(Map<String, String> q, String kind) {
        String c = cust(q).customer_id;
        List<Order> l = d.orders.values().stream().filter(o -> o.kind.equals(kind) && !o.removed && o.customers.contains(c)).collect(Collectors.toList());
        Collections.reverse(l);
        return page(l.stream().map(ShopServer::detail).toList(), q);
    }

    static Pay pay(Shop s, Map<String, String> q) {
        return s.payment_methods.stream().filter(p -> String.valueOf(p.payment_method_id).equals(q.get("payment_method_id"))).findFirst()
            .orElseThrow(() -> new Fail("INVALID_PAYMENT_METHOD", "请选择支付方式"));
    }

    static Object checkout(Map<String, String> q) {
        Customer c = cust(q);
        Shop s = shop(q);
        List<Line> ls = lines(q, s);
        if (sum(ls, l -> l.attend_shipping_start_amount) < num(cf(s, "shipping_start_amount"))
            && "false".equals(cf(s, "orderable_when_under_shipping_start_amount"))) throw new Fail("UNDER_SHIPPING_START_AMOUNT", "未达到起送金额");
        Order o = d.orders.get(q.getOrDefault("order_id", ""));
        if (o == null || !o.kind.equals("T") || !o.state.equals("pending") || !o.customers.contains(c.customer_id) || !o.shop_id.equals(s.shop_id))
            o = newOrder("T", c, s);
        o.lines = ls;
        o.group = ls.stream().anyMatch(l -> prodById(l.product_id).is_group_campaign);
        return ok("order_id", o.order_id);
    }

    static Object confirm(Map<String, String> q) {
        Customer c = cust(q);
        Order o = own(q, "T");
        Shop s = shopOf(o);
        if (o.state.equals("pending")) {
            if (q.containsKey("is_self_take")) o.self_take = "true".equals(cf(s, "support_self_take")) && "true".equals(q.get("is_self_take"));
            Address a = address(c, q.get("address_id"));
            if (a == null && address(c, o.address_id) == null) a = c.addresses.stream().filter(x -> x.is_default).findFirst().orElse(null);
            if (a != null) o.address_id = a.address_id;
        }
        return m("order", bill(o), "payment_methods", s.payment_methods);
    }

    static Object submit(Map<String, String> q) {
        Customer c = cust(q);
        Order o = own(q, "T");
        Shop s = shopOf(o);
        if (!o.state.equals("pending")) throw new Fail("INVALID_STATE", "订单已提交");
        Pay pm = pay(s, q);
        if (q.containsKey("is_self_take")) o.self_take = "true".equals(cf(s, "support_self_take")) && "true".equals(q.get("is_self_take"));
        Address a = address(c, q.getOrDefault("address_id", o.address_id));
        if (o.self_take) {
            o.contact = q.getOrDefault("self_take_contact_name", a != null ? a.contact_name : c.nickname);
            o.phone = q.getOrDefault("self_take_phone", a != null ? a.phone : c.phone);
            o.address = "到店自提：" + s.address;
        } else {
            if (a == null) throw new Fail("NO_ADDRESS", "请选择收货地址");
            o.contact = a.contact_name; o.phone = a.phone; o.address = a.address_name + " " + a.address;
        }
        if (a != null) o.address_id = a.address_id;
        bill(o);
        useGift(o);
        o.state = "submitted"; o.payment_method = pm.name; o.transaction_id = q.getOrDefault("transaction_id", ""); o.comment = q.getOrDefault("comment", "");
        log(o, "订单已提交，等待商家接单");
        Team t = null;
        if (o.group) {
            t = d.teams.stream().filter(x -> x.group_campaign_team_id.equals(q.get("group_campaign_team_id")) && pending(x) > 0).findFirst().orElse(null);
            if (t == null) {
                t = new Team();
                t.group_campaign_team_id = id(); t.team_code = String.valueOf(100000 + d.seq); t.created_at = now();
                t.product_id = o.lines.stream().filter(l -> prodById(l.product_id).is_group_campaign).findFirst().get().product_id;
                t.required = prodById(t.product_id).group_size;
                d.teams.add(t);
            }
            t.members.add(c.customer_id);
            o.team_id = t.group_campaign_team_id;
        }
        return ok("order_id", o.order_id, "group_campaign_team_id", t == null ? "" : t.group_campaign_team_id,
            "group_campaign_team_pending_count", t == null ? "0" : String.valueOf(pending(t)), "group_campaign_status", t == null ? "" : teamStatus(t));
    }

    static Object act(Map<String, String> q, char f, String state, String what) {
        Order o = own(q, "T");
        if (!flag(o, f)) throw new Fail("INVALID_STATE", "当前订单状态不能进行此操作");
        if (f == 'C') { // release the gift
            Gift g = giftOf(o);
            if (g != null && g.used_in.equals(o.order_id)) g.used_in = "";
            o.gift_id = null;
        }
        o.state = state;
        log(o, what);
        return ok();
    }

    static Object remove(Order o) {
        if (!flag(o, 'M')) throw new Fail("INVALID_STATE", "当前订单不能删除");
        o.removed = true;
        return ok();
    }

    static Object ship(Map<String, String> q) {
        Order o = d.orders.get(q.getOrDefault("order_id", ""));
        if (o == null || !o.state.equals("submitted")) throw new Fail("INVALID_STATE", "只有已提交的外卖订单可以配送");
        o.state = "shipping";
        log(o, "商家已接单，配送中");
        return ok("order_id", o.order_id, "status", ST.get(o.state)[0]);
    }

    // ---------- dine-in ----------
    static Table table(Map<String, String> q) { return table(q.get("table_id")); }

    static Table table(String id) {
        return d.shops.stream().flatMap(s -> s.tables.stream()).filter(t -> t.table_id.equals(id)).findFirst()
            .orElseThrow(() -> new Fail("TABLE_NOT_FOUND", "餐桌不存在"));
    }

    static Map<String, Object> tableInfo(Table t) {
        Order o = t.meal_id == null ? null : d.orders.get(t.meal_id);
        String meal = o != null && o.state.equals("open") ? o.order_id : "";
        return m("table_id", t.table_id, "table_name", t.table_name, "shop_id", t.shop_id, "has_unpaid_meals", !meal.isEmpty(),
            "meal_id", meal, "unpaid_meal_id", meal);
    }

    static List<String> who(Map<String, String> q) {
        return Stream.of(q.getOrDefault("customer_id", q.get("counter_customer_id")), q.get("device_token")).filter(Objects::nonNull).toList();
    }

    static Table boundTable(Map<String, String> q) {
        for (String k : who(q)) if (d.bindings.containsKey(k)) return table(d.bindings.get(k));
        return null;
    }

    static Object bindTable(Map<String, String> q) {
        Table t = table(q);
        who(q).forEach(k -> d.bindings.put(k, t.table_id));
        Map<String, Object> r = ok();
        r.putAll(tableInfo(t));
        return r;
    }

    static Object mealOrder(Map<String, String> q) {
        Customer c = cust(q);
        Shop s = shop(q);
        List<Line> ls = lines(q, s);
        Order o;
        if (q.containsKey("meal_id")) {
            o = d.orders.get(q.get("meal_id"));
            if (o == null || !o.kind.equals("M") || !o.state.equals("open")) throw new Fail("MEAL_ALREADY_PAID", "该订单已结账");
        } else {
            o = newOrder("M", c, s);
            Table t = boundTable(q);
            if (t != null && t.shop_id.equals(s.shop_id)) { o.table_id = t.table_id; o.table_name = t.table_name; t.meal_id = o.order_id; }
        }
        if (!o.customers.contains(c.customer_id)) o.customers.add(c.customer_id);
        for (Line l : ls) {
            Line old = o.lines.stream().filter(x -> x.product_sku_id.equals(l.product_sku_id)).findFirst().orElse(null);
            if (old != null) old.quantity += l.quantity; else o.lines.add(l);
        }
        if (q.containsKey("comment")) o.comment = o.comment.isEmpty() ? q.get("comment") : o.comment + "；" + q.get("comment");
        log(o, "已下单" + ls.stream().mapToInt(l -> l.quantity).sum() + "份");
        return ok("meal_id", o.order_id, "order_id", o.order_id, "shop_name", shopOf(o).name, "table_name", o.table_name);
    }

    static Object mealCheckout(Map<String, String> q) {
        Customer c = cust(q);
        Order o = own(q, "M");
        if (o.state.equals("open")) o.customer_id = c.customer_id; // the payer's gifts apply
        return m("order", bill(o), "payment_methods", shopOf(o).payment_methods);
    }

    static Object mealComplete(Map<String, String> q) {
        Customer c = cust(q);
        Order o = own(q, "M");
        if (!o.state.equals("open")) throw new Fail("MEAL_ALREADY_PAID", "该订单已结账");
        Pay pm = pay(shopOf(o), q);
        o.customer_id = c.customer_id;
        if (!o.customers.contains(c.customer_id)) o.customers.add(c.customer_id);
        bill(o);
        useGift(o);
        o.state = "closed"; o.payment_method = pm.name; o.transaction_id = q.getOrDefault("transaction_id", "");
        if (q.containsKey("comment")) o.comment = q.get("comment");
        log(o, "已结账");
        return ok("order_id", o.order_id);
    }

    // ---------- manual checkout (优惠买单) and group teams ----------
    static Map<String, Object> manual(Order o) {
        Shop s = shopOf(o);
        double disc = s.manual_over > 0 && o.amount >= s.manual_over ? s.manual_minus : 0;
        return m("order_id", o.order_id, "shop_id", s.shop_id, "shop_name", s.name, "amount", money(o.amount), "discount_amount", money(disc),
            "total", money(r2(o.amount - disc)), "payment_method", o.payment_method, "status", ST.get(o.state)[0], "created_at", o.order_date,
            "order_date", o.order_date);
    }

    static Object manualCreate(Map<String, String> q) {
        Customer c = cust(q);
        double amt = r2(num(q.get("amount")));
        if (amt <= 0) throw new Fail("INVALID_AMOUNT", "请输入消费金额");
        Order o = newOrder("P", c, shop(q));
        o.amount = amt;
        Map<String, Object> r = ok();
        r.putAll(manual(o));
        return r;
    }

    static Object manualSubmit(Map<String, String> q) {
        Order o = own(q, "P");
        if (!o.state.equals("new")) throw new Fail("INVALID_STATE", "订单已支付");
        o.payment_method = pay(shopOf(o), q).name;
        o.state = "paid";
        log(o, "已支付");
        return ok("order", manual(o));
    }

    static Team team(Map<String, String> q) {
        return d.teams.stream().filter(t -> t.group_campaign_team_id.equals(q.get("group_campaign_team_id"))).findFirst()
            .orElseThrow(() -> new Fail("TEAM_NOT_FOUND", "拼团不存在"));
    }

    static int pending(Team t) { return Math.max(0, t.required - t.members.size()); }

    static String teamStatus(Team t) { return pending(t) > 0 ? "拼团中" : "拼团成功"; }

    static Map<String, Object> team(Team t) {
        Product p = prodById(t.product_id);
        return m("group_campaign_team_id", t.group_campaign_team_id, "team_code", t.team_code, "product_id", p.product_id,
            "product_name", p.name, "image_url", p.image_url, "price", money(def(p).price), "original_price", p.original_price,
            "required_count", t.required, "members_count", t.members.size(), "group_campaign_team_pending_count", String.valueOf(pending(t)),
            "group_campaign_status", teamStatus(t), "members", t.members.stream().map(id -> d.customers.stream()
                .filter(c -> c.customer_id.equals(id)).map(c -> c.nickname).findFirst().orElse("")).toList(), "created_at", t.created_at);
    }
}
