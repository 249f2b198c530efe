/*
 * Stand-in for the company's Odoo-style XML-RPC server (replaces it for runs and tests): the records,
 * seeded from stubs/server/seed.json and kept in memory for the process lifetime, and every method the
 * app calls (see shared SERVER.md section 2), plus the receipt PDF and blog page.
 */
package stubserver;

import com.google.gson.*;
import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts.FontName;
import org.apache.xmlrpc.XmlRpcException;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Store {
    // ---- records, as in seed.json ----
    static class Settings { String db = "zenvarel", default_lang = "en_US", order_prefix = "SO"; int port = 8069, page_size = 10, illustration_width = 800, illustration_height = 600; }
    static class Company { String name, currency_name, currency_symbol, paypal_merchant_id, paypal_id, paypal_client_id, merchant_id, secretKey, private_key; int currency_id; }
    static class Ref { int id, country; String name, code; }   // countries, states, languages, brands, catalogues
    static class User { int id, country_id, state_id; String login, password, name = "", email = "", image = "", lang = "", street = "", street2 = "", city = "", zip = "", phone = "", mobile = "", fax = "", website = ""; }
    static class Model { int id, brand; String name, code, year; }
    static class Category { int id, parent; String name, side; }
    static class Product { int id, category, sugg_qty = 1; String name, part_number, side = "part"; double price, old_price; List<String> old_part_no = new ArrayList<>(); }
    static class Illustration { int id, model, catalogue; String name; List<int[]> parts = new ArrayList<>(); } // line id, number, product, x, y, x2, y2
    static class Order { int id, user; String name, date, state; List<Line> lines = new ArrayList<>(); }
    static class Line { int product, qty; double price; }
    static class Post { int id; String name, subtitle, date, body; boolean published; }
    static class Seed {
        Settings settings; Company company; Map<String, String[]> messages;
        List<Ref> countries, states, langs, brands, catalogues; List<User> users; List<Model> models; List<Category> categories;
        List<Product> products; List<Illustration> illustrations; List<Order> orders; List<Post> posts;
    }

    static final int SERVICE_UID = 62;
    static final List<String> PROFILE_KEYS = Arrays.asList("name", "street", "street2", "city", "zip", "mobile", "website", "phone", "fax",
            "state_id", "country_id", "lang", "image");
    private static final java.util.logging.Logger PDF_LOG = java.util.logging.Logger.getLogger("org.apache.pdfbox");
    static { PDF_LOG.setLevel(java.util.logging.Level.SEVERE); } // no font-fallback chatter on each receipt
    final Seed d;
    final File imgDir;
    private final Map<String, String[]> pendingSignups = new HashMap<>(); // login -> name, phone, code
    private final Random rnd = new SecureRandom();

    Store(Seed d, File imgDir) { this.d = d; this.imgDir = imgDir; }

    /** Reads the seed: -Dstub.seed=path, else stubs/server/seed.json under the working directory. Pictures are in img/ beside it. */
    static Store load() throws IOException {
        File f = new File(System.getProperty("stub.seed", "stubs/server/seed.json")).getAbsoluteFile();
        if (!f.isFile()) throw new FileNotFoundException(f + " not found: run from the project root or set -Dstub.seed=<path>");
        Seed s = new Gson().fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), Seed.class);
        for (Illustration i : s.illustrations)
            for (int[] p : i.parts)
                if (p[3] < 0 || p[4] < 0 || p[5] > s.settings.illustration_width / 2 || p[6] > s.settings.illustration_height / 2)
                    throw new IllegalStateException("seed: hotspot of line " + p[0] + " is outside half the picture size");
        return new Store(s, new File(f.getParentFile(), "img"));
    }

    // ---- small helpers ----
    static XmlRpcException fault(String msg) { return new XmlRpcException(1, msg); }
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }
    static Object arg(Object[] a, int i) throws XmlRpcException {
        if (i >= a.length || a[i] == null) throw fault("Missing argument " + (i + 1));
        return a[i];
    }
    static int num(Object o) throws XmlRpcException {
        if (o instanceof Integer) return (Integer) o;
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return ((Double) o).intValue();
        try { if (o instanceof String) return Integer.parseInt(((String) o).trim()); } catch (NumberFormatException e) { /* fault below */ }
        throw fault("Expected an integer, got " + o);
    }
    static List<Object> one(Object o) { return Collections.singletonList(o); }
    static String str(Object o) { return o == null ? "" : o.toString(); }
    static String lc(String s) { return s == null ? "" : s.trim().toLowerCase(Locale.ROOT); }
    static double money(double v) { return Math.round(v * 100) / 100.0; }
    static <T> T find(List<T> l, Predicate<T> p) { for (T t : l) if (p.test(t)) return t; return null; }
    static <T, R> List<R> each(Collection<T> l, Function<T, R> f) { return l.stream().map(f).collect(Collectors.toList()); }
    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    User user(int id) { return find(d.users, u -> u.id == id); }
    User byLogin(String login) { return find(d.users, u -> lc(u.login).equals(lc(login))); }
    Ref ref(List<Ref> l, int id) { return find(l, r -> r.id == id); }
    Model model(int id) { return find(d.models, m -> m.id == id); }
    Product product(int id) { return find(d.products, p -> p.id == id); }
    Illustration illustration(int id) { return find(d.illustrations, i -> i.id == id); }
    Order order(int id) { return find(d.orders, o -> o.id == id); }
    String msg(String key, int lang) { String[] m = d.messages.get(key); return m == null ? key : m[lang]; }
    int nextId(List<?> l, Function<Object, Integer> id) { int m = 0; for (Object o : l) m = Math.max(m, id.apply(o)); return m + 1; }
    static int yearOf(Model m) { try { return Integer.parseInt(m.year.trim()); } catch (Exception e) { return 0; } }

    // ---- XML-RPC entry points (StubServer calls these; one call at a time) ----
    synchronized Object common(String method, Object[] p) throws XmlRpcException {
        if (!"authenticate".equals(method)) throw fault("Unknown method: common." + method);
        if (p.length < 3) throw fault("authenticate needs db, login, password, {}");
        checkDb(p[0]);
        User u = byLogin(str(p[1]));
        return u != null && u.password.equals(str(p[2])) ? (Object) u.id : Boolean.FALSE;
    }

    synchronized Object object(String method, Object[] p, String base) throws XmlRpcException {
        if (!"execute".equals(method) && !"execute_kw".equals(method)) throw fault("Unknown method: object." + method);
        if (p.length < 5) throw fault(method + " needs db, uid, password, model, method");
        checkDb(p[0]);
        User me = p[1] instanceof Integer ? user((Integer) p[1]) : null;
        if (me == null || !me.password.equals(str(p[2]))) throw fault("Access denied: wrong user id or password");
        Object[] args;
        // The execute_kw branch passes on only the positional argument list in p[5] and ignores
        // anything after it, including the keyword-argument map that execute_kw calls can carry as
        // a seventh parameter; the XML-RPC object service this stub copies passes those keyword
        // arguments on to the model method.
        if ("execute".equals(method)) args = Arrays.copyOfRange(p, 5, p.length);
        else if (p.length < 6) args = new Object[0];
        else if (p[5] instanceof Object[]) args = (Object[]) p[5];
        else throw fault("execute_kw: args must be a list");
        return call(me, p[3] + "." + p[4], args, base);
    }

    void checkDb(Object db) throws XmlRpcException {
        if (!d.settings.db.equals(str(db))) throw fault("Database \"" + db + "\" does not exist on this server");
    }

    Object call(User me, String name, Object[] a, String base) throws XmlRpcException {
        switch (name) {
            case "res.users.new_signup": return newSignup(str(arg(a, 0)));
            case "res.users.forgot_passwords": return forgotPassword(str(arg(a, 0)));
            case "res.users.reset_passwords": return resetPassword(me, str(arg(a, 0)), str(arg(a, 1)));
            case "res.users.get_user_detail": return one(profile(me));
            case "res.users.update_user": return updateUser(me, num(arg(a, 0)), str(arg(a, 1)));
            case "res.country.get_country": return each(d.countries, c -> map("id", c.id, "name", c.name, "code", c.code));
            case "res.country.state.get_state": return each(d.states, this::state);
            case "res.lang.get_lang": return each(d.langs, l -> map("id", l.id, "name", l.name, "code", l.code));
            case "vehicle.brand.get_vehicle_brand":
                return d.brands.stream().sorted(Comparator.comparing((Ref b) -> b.name).thenComparing(b -> b.id))
                        .map(b -> brand(b, base)).collect(Collectors.toList());
            case "vehicle.model.filter_year_vehicle_model": {
                int brand = num(arg(a, 0)), year = num(arg(a, 1));
                return map("model", each(models(brand, year, 0), m -> model(m, base)), "year", years(brand), "last_id", 0);
            }
            case "vehicle.model.get_year_model_groupby": {
                int brand = num(arg(a, 0));
                Map<String, Object> r = page(models(brand, num(arg(a, 2)), num(arg(a, 3))), m -> m.id, num(arg(a, 1)), m -> model(m, base), "model");
                r.put("year", years(brand));
                return r;
            }
            case "vehicle.model.filter_vehicle_model": {
                int brand = num(arg(a, 0));
                return map("model", each(models(brand, 0, 0), m -> model(m, base)), "year", years(brand));
            }
            case "vehicle.illustration.get_vehicle_illustration_bygroup":
                return page(illustrations(num(arg(a, 0))), i -> i.id, num(arg(a, 1)), i -> illustrationMap(i, base), "illustration_data");
            case "vehicle.illustration.get_vehicle_illustration":
                return each(illustrations(num(arg(a, 0))), i -> illustrationMap(i, base));
            case "vehicle.spareparts.get_illustration_bypart": return illustrationsByPart(a.length > 0 ? str(a[0]) : "", base);
            case "vehicle.illustration.get_vehicle_spareparts": {
                Illustration i = illustration(num(arg(a, 0)));
                return map("parts", i == null ? new ArrayList<>() : parts(i));
            }
            case "vehicle.illustration.get_offline_illustration_data": {
                Illustration i = illustration(num(arg(a, 0)));
                if (i == null) return new ArrayList<>();
                Model m = model(i.model);
                return one(map("id", i.id, "name", i.name, "image", img(base, "illustration", i.id),
                        "brand_id", one(brand(ref(d.brands, m.brand), base)),
                        "model_id", one(model(m, base)), "parts", parts(i)));
            }
            case "product.public.category.get_aftermarkter_category_list": return categories("aftermarket", base);
            case "product.public.category.get_accessories_category_list": return categories("accessory", base);
            case "product.template.get_market_product_with_by_price": return productPage("aftermarket", a, base);
            case "product.template.get_accessories_product_with_by_price": return productPage("accessory", a, base);
            case "product.template.get_product_bypartno": return productsByPartNo(arg(a, 0), str(arg(a, 1)), base);
            case "sale.order.commite_oncart": return checkout(me, num(arg(a, 0)), str(arg(a, 1)));
            case "sale.order.get_order_history": return orderHistory(me);
            case "sale.order.get_sale_receipt": {
                Order o = order(num(arg(a, 0)));
                return o != null && o.user == me.id ? map("attachment_url", "/receipt/" + o.id + ".pdf") : Boolean.FALSE;
            }
            case "blog.blog.get_blog_data":
                return d.posts.stream().filter(p -> p.published)
                        .sorted(Comparator.comparing((Post p) -> p.date).reversed().thenComparing(p -> -p.id))
                        .map(p -> map("id", p.id, "name", p.name, "create_date", p.date, "subtitle", p.subtitle,
                                "url", "/blog/" + p.id, "image", img(base, "post", p.id)))
                        .collect(Collectors.toList());
            case "res.company.get_paypal_gateways":
                return one(map("paypal_merchant_id", d.company.paypal_merchant_id,
                        "paypal_id", d.company.paypal_id, "paypal_client_id", d.company.paypal_client_id));
            case "res.company.get_payment_gateways":
                return one(map("merchant_id", d.company.merchant_id,
                        "secretKey", d.company.secretKey, "private_key", d.company.private_key));
            default: throw fault("Unknown method: " + name);
        }
    }

    /** A page of a fixed-order list: after the record whose id is lastId (0 = from the top); past the end it echoes the cursor. */
    <T> Map<String, Object> page(List<T> all, Function<T, Integer> id, int lastId, Function<T, Object> fmt, String key) {
        int start = 0;
        if (lastId != 0) {
            start = all.size();
            for (int i = 0; i < all.size(); i++) if (id.apply(all.get(i)) == lastId) { start = i + 1; break; }
        }
        List<T> sub = all.subList(start, Math.min(all.size(), start + Math.max(10, d.settings.page_size)));
        return map(key, each(sub, fmt), "last_id", sub.isEmpty() ? lastId : id.apply(sub.get(sub.size() - 1)));
    }

    // ---- account ----
    Object newSignup(String json) throws XmlRpcException {
        JsonObject in;
        try { in = JsonParser.parseString(json).getAsJsonObject(); } catch (Exception e) { throw fault("new_signup: invalid JSON " + json); }
        String login = jstr(in, "login").trim(), name = jstr(in, "name").trim(), phone = jstr(in, "phone").trim();
        if (in.has("phone")) { // code step: keep a pending sign-up and send the code
            if (phone.isEmpty()) return false;
            String key = login.isEmpty() ? "signup_no_login" : byLogin(login) != null ? "signup_taken" : null, code = "";
            if (key == null) {
                code = String.valueOf(100000 + rnd.nextInt(900000));
                pendingSignups.put(lc(login), new String[]{name, phone, code});
                System.out.println("[sms] to " + phone + ": sign-up code for " + login + " is " + code);
                key = "signup_code_sent";
            }
            return one(map("result", !code.isEmpty(), "messageEng", msg(key, 0).replace("{phone}", phone),
                    "messageThai", msg(key, 1).replace("{phone}", phone), "otp", code, "phone", phone));
        }
        if (login.isEmpty() || byLogin(login) != null) return false;  // create step
        User u = new User();
        u.id = nextId(d.users, o -> ((User) o).id);
        u.login = login; u.email = login; u.name = name; u.password = jstr(in, "password"); u.lang = d.settings.default_lang;
        String[] pending = pendingSignups.remove(lc(login));
        if (pending != null) u.phone = pending[1];
        d.users.add(u);
        System.out.println("[signup] user " + u.id + " created for " + login);
        return true;
    }

    static String jstr(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    Object forgotPassword(String login) throws XmlRpcException {
        User u = byLogin(login);
        if (u == null || u.id == SERVICE_UID) throw fault("No account found for \"" + login + "\"");
        StringBuilder pw = new StringBuilder();
        for (int i = 0; i < 8; i++) pw.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(rnd.nextInt(31)));
        u.password = pw.toString();
        System.out.println("[mail] to " + u.email + ": new password for " + u.login + " is " + u.password);
        return true;
    }

    Object resetPassword(User me, String login, String newPassword) {
        if (!lc(login).equals(lc(me.login)) || newPassword.isEmpty()) return false;
        me.password = newPassword;
        return true;
    }

    Map<String, Object> state(Ref s) { return map("id", s.id, "name", s.name, "code", s.code, "country", s.country); }

    Map<String, Object> profile(User u) {
        Ref c = ref(d.countries, u.country_id), s = ref(d.states, u.state_id);
        return map("name", u.name, "email", u.email, "image", u.image, "lang", u.lang, "street", u.street, "street2", u.street2,
                "address", u.street, "city", u.city, "zip", u.zip, "phone", u.phone, "mobile", u.mobile, "fax", u.fax, "website", u.website,
                "country_id", c == null ? Boolean.FALSE : map("id", c.id, "name", c.name, "code", c.code),
                "state_id", s == null ? Boolean.FALSE : state(s));
    }

    Object updateUser(User me, int uid, String json) {
        JsonObject in;
        try { in = JsonParser.parseString(json).getAsJsonObject(); } catch (Exception e) { return false; }
        if (uid != me.id) return false;
        Map<String, String> set = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            String k = e.getKey();
            if (!PROFILE_KEYS.contains(k)) continue; // not a profile field: ignored
            if (!e.getValue().isJsonPrimitive()) return false;
            String v = e.getValue().getAsString().trim();
            if (k.endsWith("_id")) {
                try { if (ref(k.equals("state_id") ? d.states : d.countries, Integer.parseInt(v)) == null) return false; }
                catch (NumberFormatException x) { return false; }
            } else if (k.equals("lang") && !d.langs.stream().map(l -> l.code).collect(Collectors.toList()).contains(v)) {
                return false;
            } else if (k.equals("image")) {
                try { Base64.getDecoder().decode(v = v.replaceAll("\\s", "")); } catch (IllegalArgumentException x) { return false; }
            }
            set.put(k, v);
        }
        try {
            for (Map.Entry<String, String> e : set.entrySet()) {
                java.lang.reflect.Field f = User.class.getDeclaredField(e.getKey());
                f.set(me, f.getType() == int.class ? (Object) Integer.parseInt(e.getValue()) : e.getValue());
            }
        } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        return true;
    }

    // ---- catalogue ----
    static String img(String base, String kind, int id) { return base + "/img/" + kind + "/" + id + ".png"; }
    Map<String, Object> brand(Ref b, String base) { return map("id", b.id, "name", b.name, "image", img(base, "brand", b.id)); }
    Map<String, Object> model(Model m, String base) {
        return map("id", m.id, "brand", m.brand, "name", m.name, "image", img(base, "model", m.id), "code", m.code, "year", m.year);
    }

    /** The brand's models of that year (0 = all) and model (0 = all): year newest first, then name, then id. */
    List<Model> models(int brand, int year, int modelId) {
        return d.models.stream().filter(m -> m.brand == brand && (year == 0 || yearOf(m) == year) && (modelId == 0 || m.id == modelId))
                .sorted(Comparator.comparing(Store::yearOf).reversed().thenComparing(m -> m.name).thenComparing(m -> m.id))
                .collect(Collectors.toList());
    }

    List<String> years(int brand) {
        return d.models.stream().filter(m -> m.brand == brand).map(Store::yearOf).distinct()
                .sorted(Comparator.reverseOrder()).map(String::valueOf).collect(Collectors.toList());
    }

    List<Illustration> illustrations(int modelId) {
        return d.illustrations.stream().filter(i -> i.model == modelId)
                .sorted(Comparator.comparing((Illustration i) -> i.catalogue).thenComparing(i -> i.id)).collect(Collectors.toList());
    }

    Map<String, Object> illustrationMap(Illustration i, String base) {
        Model m = model(i.model);
        Ref c = ref(d.catalogues, i.catalogue);
        return map("id", i.id, "name", i.name, "image", img(base, "illustration", i.id),
                "model_id", one(model(m, base)),
                "brand_id", one(brand(ref(d.brands, m.brand), base)),
                "catalogue", one(map("id", c.id, "name", c.name)));
    }

    Object illustrationsByPart(String text, String base) {
        String t = lc(text);
        List<Object> out = new ArrayList<>();
        for (Illustration i : d.illustrations) {
            if (t.isEmpty() || i.parts.stream().noneMatch(p -> lc(product(p[2]).part_number).equals(t))) continue;
            Ref c = ref(d.catalogues, i.catalogue);
            out.add(map("id", i.id, "name", i.name, "image", img(base, "illustration", i.id),
                    "model_id", one(model(model(i.model), base)),
                    "catalogue_id", one(map("id", c.id, "name", c.name))));
        }
        return map("illustrations", out);
    }

    List<Object> parts(Illustration i) {
        List<Object> out = new ArrayList<>();
        for (int[] p : i.parts) {
            Product pr = product(p[2]);
            out.add(map("id", p[0], "number", String.valueOf(p[1]), "product_name", pr.name,
                    "product_part_no", one(map("id", pr.id, "part_number", pr.part_number)),
                    "product_old_part_no", new ArrayList<>(pr.old_part_no), "price", pr.price, "old_price", pr.old_price,
                    "sugg_qty", pr.sugg_qty, "currency_id", d.company.currency_id, "currency_symbol", d.company.currency_symbol,
                    "x", p[3], "y", p[4], "x2", p[5], "y2", p[6], "length", 0));
        }
        return out;
    }

    // ---- shop ----
    List<Object> categories(String side, String base) {
        List<Object> out = new ArrayList<>();
        for (Category c : d.categories)
            if (c.parent == 0 && side.equals(c.side))
                out.add(map("id", c.id, "name", c.name, "url", img(base, "category", c.id), "child",
                        d.categories.stream().filter(k -> k.parent == c.id).map(k -> map("id", k.id, "name", k.name)).collect(Collectors.toList())));
        return out;
    }

    Map<String, Object> productItem(Product p, String base) {
        return map("id", p.id, "name", p.name, "part_number", p.part_number, "price", p.price, "sugg_qty", p.sugg_qty,
                "currency_id", d.company.currency_id, "currency_symbol", d.company.currency_symbol, "image", img(base, "product", p.id));
    }

    Object productPage(String side, Object[] a, String base) throws XmlRpcException {
        int lastId = num(arg(a, 0)), cat = num(arg(a, 2));
        String sort = str(arg(a, 1)), part = lc(str(arg(a, 3)));
        Comparator<Product> byName = Comparator.comparing(p -> p.name.toLowerCase(Locale.ROOT)), byPrice = Comparator.comparing(p -> p.price);
        Comparator<Product> order = sort.equals("ztoa") ? byName.reversed() : sort.equals("lowtohigh") ? byPrice
                : sort.equals("hightolow") ? byPrice.reversed() : byName;
        List<Product> all = d.products.stream().filter(p -> side.equals(p.side) && lc(p.part_number).contains(part)
                        && (cat == 0 || p.category == cat || find(d.categories, c -> c.id == p.category && c.parent == cat) != null))
                .sorted(order.thenComparing(p -> p.id)).collect(Collectors.toList());
        return page(all, p -> p.id, lastId, p -> productItem(p, base), "product_dict");
    }

    Object productsByPartNo(Object scan, String text, String base) {
        boolean exact = Boolean.TRUE.equals(scan) || "1".equals(str(scan)) || "true".equalsIgnoreCase(str(scan));
        String t = lc(text);
        List<Object> out = new ArrayList<>();
        if (!t.isEmpty())
            for (Product p : d.products)
                if (exact ? lc(p.part_number).equals(t) : lc(p.part_number).contains(t)) out.add(productItem(p, base));
        return out;
    }

    Object checkout(User me, int uid, String json) {
        if (uid != me.id) return false;
        Order o = new Order();
        try {
            JsonArray lines = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement e : lines) {
                JsonObject l = e.getAsJsonObject();
                Line line = new Line();
                line.product = Integer.parseInt(jstr(l, "product_id").trim());
                double qty = Double.parseDouble(jstr(l, "product_uom_qty").trim());
                line.price = Double.parseDouble(jstr(l, "price_unit").trim());
                if (product(line.product) == null || qty < 1 || qty != Math.rint(qty) || line.price < 0) return false;
                line.qty = (int) qty;
                o.lines.add(line);
            }
        } catch (Exception e) {
            return false;
        }
        if (o.lines.isEmpty()) return false;
        o.id = nextId(d.orders, x -> ((Order) x).id);
        o.name = d.settings.order_prefix + String.format("%04d", o.id);
        o.user = me.id; o.date = now(); o.state = "sale";
        d.orders.add(o);
        System.out.println("[order] " + o.name + " (id " + o.id + ") for user " + me.id + ", total " + total(o));
        return map("order", o.name, "id", o.id);
    }

    double total(Order o) { return money(o.lines.stream().mapToDouble(l -> l.qty * l.price).sum()); }

    Object orderHistory(User me) {
        return d.orders.stream().filter(o -> o.user == me.id)
                .sorted(Comparator.comparing((Order o) -> o.date).thenComparing(o -> o.id).reversed())
                .map(o -> map("id", o.id, "order_no", o.name, "date_order", o.date, "state", o.state,
                        "qty", o.lines.stream().mapToInt(l -> l.qty).sum(), "total_amount", total(o),
                        "order_line", each(o.lines, l -> {
                            Product p = product(l.product);
                            return map("order_ref", o.name, "product", p.name, "name", "[" + p.part_number + "] " + p.name,
                                    "partnumber", p.part_number, "price", l.price, "qty", l.qty, "product_id", p.id,
                                    "currency_symbol", d.company.currency_symbol);
                        })))
                .collect(Collectors.toList());
    }

    // ---- plain HTTP pages ----
    /** The order's receipt as a PDF, or null for an unknown order. */
    synchronized byte[] receiptPdf(int orderId) throws IOException {
        Order o = order(orderId);
        if (o == null) return null;
        User u = user(o.user);
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"Part number", "Product", "Qty", "Unit price", "Amount"});
        for (Line l : o.lines) {
            Product p = product(l.product);
            rows.add(new String[]{p.part_number, p.name, String.valueOf(l.qty), String.format("%.2f", l.price), String.format("%.2f", money(l.qty * l.price))});
        }
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDType1Font font = new PDType1Font(FontName.HELVETICA), bold = new PDType1Font(FontName.HELVETICA_BOLD);
            PDPageContentStream cs = newPage(doc);
            text(cs, bold, 16, 50, 790, d.company.name);
            text(cs, bold, 13, 50, 760, "Sales receipt " + o.name);
            text(cs, font, 10, 50, 740, "Date: " + o.date + "    State: " + o.state);
            text(cs, font, 10, 50, 725, "Customer: " + (u == null ? "" : u.name + " <" + u.email + ">"));
            float y = 695;
            float[] x = {50, 150, 380, 420, 490};
            for (int r = 0; r < rows.size(); r++, y -= 16) {
                if (y < 60) { cs.close(); cs = newPage(doc); y = 790; }
                for (int c = 0; c < 5; c++) text(cs, r == 0 ? bold : font, 10, x[c], y, rows.get(r)[c]);
            }
            text(cs, bold, 11, 380, Math.max(y - 10, 40), "Total " + d.company.currency_name + " " + String.format("%.2f", total(o)));
            cs.close();
            doc.save(out);
            return out.toByteArray();
        }
    }

    static PDPageContentStream newPage(PDDocument doc) throws IOException {
        PDPage page = new PDPage(PDRectangle.A4);
        doc.addPage(page);
        return new PDPageContentStream(doc, page);
    }

    static void text(PDPageContentStream cs, PDType1Font f, float size, float x, float y, String s) throws IOException {
        StringBuilder b = new StringBuilder();  // keep what the standard PDF font can encode
        for (char ch : str(s).toCharArray()) b.append(ch >= 32 && ch < 127 || ch >= 160 && ch < 256 ? ch : '?');
        cs.beginText();
        cs.setFont(f, size);
        cs.newLineAtOffset(x, y);
        cs.showText(b.toString());
        cs.endText();
    }

    /** A published post as an HTML page, or null. */
    synchronized String blogHtml(int id, String base) {
        Post p = find(d.posts, x -> x.id == id && x.published);
        if (p == null) return null;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(p.name) + "</title></head><body style=\"font-family:sans-serif;margin:16px\"><h1>" + esc(p.name) + "</h1><p><i>"
                + esc(p.subtitle) + "</i></p><p>" + esc(p.date) + "</p><img src=\"" + img(base, "post", p.id) + "\" width=\"64\" height=\"64\">"
                + p.body + "</body></html>";
    }

    static String esc(String s) { return str(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
}
