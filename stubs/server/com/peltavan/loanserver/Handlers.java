/*
 * Stand-in for the loan app's backend: the work behind each /api/... path the app calls, and the
 * files (images, APKs, web pages) its data names. Used by LoanServer.
 */
package com.peltavan.loanserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static com.peltavan.loanserver.LoanServer.browsed;
import static com.peltavan.loanserver.LoanServer.data;
import static com.peltavan.loanserver.LoanServer.feedback;
import static com.peltavan.loanserver.LoanServer.imageCodes;
import static com.peltavan.loanserver.LoanServer.outbox;
import static com.peltavan.loanserver.LoanServer.smsCodes;
import static com.peltavan.loanserver.LoanServer.smsSent;
import static com.peltavan.loanserver.LoanServer.tokens;
import static com.peltavan.loanserver.LoanServer.url;
import static com.peltavan.loanserver.LoanServer.users;

/**
 * Turns each /api/ path into a JSON result built from LoanServer's shared data and per-phone maps,
 * and throws ApiError with an envelope status on failure, which LoanServer.handle turns into the
 * response. file() serves PNG and APK placeholders only for img/ and apk/ paths that appear quoted
 * in the data, and HTML for entries under "pages"; any other path gives null. Sign-in runs in
 * order: smsCode stores a code, and once smsLimit codes are sent it needs a matching image code.
 * register then checks and clears that code, creates the user if new and maps a fresh token to the
 * phone.
 */
final class Handlers {

    /** A non-success answer: the envelope's status and msg. */
    static final class ApiError extends RuntimeException {
        final String status;

        ApiError(String status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    static final class Static {
        final String type;
        final byte[] bytes;

        Static(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String IMAGE_CODE_CHARS = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";

    private Handlers() {
    }

    /** The result of an /api/ call from the user signed in with this phone (null: signed out). */
    static JsonElement answer(String path, Map<String, String> form, String phone) {
        switch (path) {
            case "/api/platform/index/new":
                return home();
            case "/api/platform/list":
                return platformList(form);
            case "/api/app/announcement":
                JsonObject notice = new JsonObject();
                notice.add("content", data.get("announcement"));
                return notice;
            case "/api/dispatcher":
                return dispatch(product(form), phone);
            case "/api/product/detail":
                return productDetail(product(form), phone);
            case "/api/platform/apk/detail":
                return publicProduct(product(form));
            case "/api/browse/user_operate":
                String platformNo = product(form).get("platformNo").getAsString();
                if (phone != null) {
                    List<String> list = browsed.computeIfAbsent(phone, p -> Collections.synchronizedList(new ArrayList<>()));
                    list.remove(platformNo);
                    list.add(0, platformNo);
                }
                return new JsonPrimitive(true);
            case "/api/browse/userlist":
                return browseList(signedIn(phone), form);
            case "/api/message/sms_code":
                return smsCode(form);
            case "/api/message/image_code":
                String code = randomCode();
                imageCodes.put(phone(form), code);
                return new JsonPrimitive(Art.imageCode(code));
            case "/api/user/register":
                return register(form);
            case "/api/user/index_native":
                JsonObject user = userJson(signedIn(phone));
                user.remove("token");
                return user;
            case "/api/my/info":
                return orderBadges(signedIn(phone));
            case "/api/app/client":
                JsonObject service = data.getAsJsonObject("service").deepCopy();
                service.addProperty("qrCode", url(service.get("qrCode").getAsString()));
                return service;
            case "/api/user/feedback":
                return feedback(phone, form);
            case "/api/app/update":
                return update(form);
            default:
                throw new ApiError("404", "No such API: " + path);
        }
    }

    /** A file the data names: img/*.png placeholders, apk/*.apk placeholders, web pages. */
    static Static file(String path) {
        String named = "\"" + path + "\"";
        if (path.startsWith("img/") && path.endsWith(".png") && data.toString().contains(named)) {
            return new Static("image/png", Art.placeholder(path));
        }
        if (path.startsWith("apk/") && path.endsWith(".apk") && data.toString().contains(named)) {
            return new Static("application/vnd.android.package-archive", Art.apk(path));
        }
        for (JsonElement page : data.getAsJsonArray("pages")) {
            if (page.getAsJsonObject().get("path").getAsString().equals(path)) {
                String title = page.getAsJsonObject().get("title").getAsString();
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h1>" + title + "</h1></body></html>";
                return new Static("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return null;
    }

    private static JsonObject home() {
        JsonObject home = data.getAsJsonObject("home");
        JsonObject result = new JsonObject();
        JsonArray banners = new JsonArray();
        for (JsonElement b : data.getAsJsonArray("banners")) {
            JsonObject banner = b.getAsJsonObject().deepCopy();
            banner.addProperty("imgUrl", url(banner.get("imgUrl").getAsString()));
            if (!"3".equals(banner.get("type").getAsString())) {
                banner.addProperty("url", url(banner.get("url").getAsString()));
            }
            banners.add(banner);
        }
        result.add("bannerList", banners);
        result.add("carouseList", data.getAsJsonArray("notices").deepCopy());
        String popularNo = home.get("popular").getAsString();
        for (JsonObject p : sorted("1", "asc")) {
            if (p.get("platformNo").getAsString().equals(popularNo)) {
                JsonObject popular = new JsonObject();
                popular.addProperty("popularTitle", "Most popular");
                popular.add("platformNo", p.get("platformNo"));
                popular.add("platformName", p.get("platformName"));
                popular.add("platformDesc", p.get("desc"));
                popular.addProperty("amountSpan", "Rp " + money(p.get("minimumAmount")) + " - " + money(p.get("maximumAmount")));
                popular.addProperty("applyContent", "Apply now");
                popular.addProperty("applyStatus", 0);
                result.add("popularPlatform", popular);
            }
        }
        result.add("list", page(sorted("1", "asc"), 1, home.get("listSize").getAsInt(), result));
        return result;
    }

    private static JsonObject platformList(Map<String, String> form) {
        JsonObject result = new JsonObject();
        List<JsonObject> all = sorted(form.getOrDefault("sortType", "1"), form.getOrDefault("orderBy", "asc"));
        result.add("list", page(all, number(form.get("pageNum"), 1), number(form.get("pageSize"), 10), result));
        return result;
    }

    /** Products in order: sortType "4" by amount, "3" by period, else by the recommend rank. */
    private static List<JsonObject> sorted(String sortType, String orderBy) {
        final String key = "4".equals(sortType) ? "maximumAmount" : "3".equals(sortType) ? "maximumPeriod" : "recommend";
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement p : data.getAsJsonArray("products")) {
            list.add(p.getAsJsonObject());
        }
        Comparator<JsonObject> order = Comparator.comparingLong(p -> Long.parseLong(p.get(key).getAsString()));
        if ("desc".equalsIgnoreCase(orderBy)) {
            order = order.reversed();
        }
        list.sort(order.thenComparing(p -> p.get("platformNo").getAsString()));
        return list;
    }

    /** One page (1-based) of these products; adds pageEntity to the result. */
    private static JsonArray page(List<JsonObject> all, int pageNum, int pageSize, JsonObject result) {
        JsonArray list = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i >= 0 && i < all.size() && i < pageNum * pageSize; i++) {
            list.add(publicProduct(all.get(i)));
        }
        JsonObject pageEntity = new JsonObject();
        pageEntity.addProperty("currentPage", pageNum);
        pageEntity.addProperty("pageSize", pageSize);
        pageEntity.addProperty("totalCount", all.size());
        pageEntity.addProperty("totalPage", (all.size() + pageSize - 1) / pageSize);
        result.add("pageEntity", pageEntity);
        return list;
    }

    private static JsonObject product(Map<String, String> form) {
        String platformNo = form.get("platformNo");
        for (JsonElement p : data.getAsJsonArray("products")) {
            if (p.getAsJsonObject().get("platformNo").getAsString().equals(platformNo)) {
                return p.getAsJsonObject();
            }
        }
        throw new ApiError("10130", "Product not found");
    }

    /** The product as the app reads it (Product, ProductApkDetailEntity), URLs made absolute. */
    private static JsonObject publicProduct(JsonObject product) {
        JsonObject p = product.deepCopy();
        for (String key : new String[]{"iconURL", "androidDownUrl", "jumpUrl"}) {
            if (p.has(key)) {
                p.addProperty(key, url(p.get(key).getAsString()));
            }
        }
        return p;
    }

    /** The code follows the product's kind (data "dispatchCodes"); "-1" when it needs a signed-in user. */
    private static JsonObject dispatch(JsonObject product, String phone) {
        JsonObject p = publicProduct(product);
        JsonObject result = new JsonObject();
        boolean needLogin = p.has("needLogin") && p.get("needLogin").getAsBoolean();
        String code = needLogin && phone == null ? "-1"
                : data.getAsJsonObject("dispatchCodes").get(p.get("kind").getAsString()).getAsString();
        result.addProperty("code", code);
        result.add("platformName", p.get("platformName"));
        result.add("title", p.get("platformName"));
        result.addProperty("jumpUrl", p.has("jumpUrl") && "1".equals(code) ? p.get("jumpUrl").getAsString() : "");
        result.addProperty("msg", "-1".equals(code) ? "Please sign in first" : "");
        return result;
    }

    private static JsonObject productDetail(JsonObject p, String phone) {
        JsonObject base = new JsonObject();
        base.add("companyFullName", p.get("companyName"));
        base.add("fastLoanTime", p.get("lendingTime"));
        base.add("interestRate", p.get("interestrate"));
        base.add("kfPhone", p.get("companyPhone"));
        base.add("pfNo", p.get("platformNo"));
        base.add("platfromName", p.get("platformName"));
        base.add("productDesc", p.get("desc"));
        base.add("repaymeentDesc", p.get("repaymeentDesc"));
        base.add("overduePolicy", p.get("overduePolicy"));
        base.add("tag", p.get("tag"));
        JsonObject info = new JsonObject();
        info.add("baseInfo", base);
        info.addProperty("pass", 1);
        JsonObject accept = new JsonObject();
        accept.addProperty("acceptUser", phone != null);
        accept.add("min_amount", p.get("minimumAmount"));
        accept.add("amount", p.get("maximumAmount"));
        JsonArray amounts = new JsonArray();
        amounts.add(p.get("minimumAmount"));
        amounts.add(p.get("maximumAmount"));
        accept.add("amountRang", amounts);
        JsonArray terms = new JsonArray();
        terms.add(p.get("minimumPeriod"));
        terms.add(p.get("maximumPeriod"));
        accept.add("terms", terms);
        JsonObject result = new JsonObject();
        result.add("platformNo", p.get("platformNo"));
        result.add("platformName", p.get("platformName"));
        result.add("platformBaseInfo", info);
        result.add("userAccept", accept);
        return result;
    }

    private static JsonArray browseList(String phone, Map<String, String> form) {
        List<JsonObject> products = new ArrayList<>();
        for (String platformNo : new ArrayList<>(browsed.getOrDefault(phone, new ArrayList<>()))) {
            Map<String, String> query = new HashMap<>();
            query.put("platformNo", platformNo);
            products.add(product(query));
        }
        return page(products, number(form.get("pageNum"), 1), number(form.get("pageSize"), 10), new JsonObject());
    }

    /** Sends a code to the phone's outbox; after "smsLimit" codes an image code must come along. */
    private static JsonPrimitive smsCode(Map<String, String> form) {
        String phone = phone(form);
        String imgCode = form.get("imgCode");
        int sent = smsSent.getOrDefault(phone, 0);
        if (imgCode != null && !imgCode.isEmpty()) {
            if (!imgCode.equalsIgnoreCase(imageCodes.get(phone))) {
                throw new ApiError("10112", "The image code is wrong");
            }
            imageCodes.remove(phone);
            sent = 0;
        } else if (sent >= data.get("smsLimit").getAsInt()) {
            throw new ApiError("10113", "Please enter the image code");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(phone, code);
        outbox.computeIfAbsent(phone, p -> Collections.synchronizedList(new ArrayList<>())).add(code);
        smsSent.put(phone, sent + 1);
        return new JsonPrimitive(true);
    }

    /** Checks the phone's last SMS code, then finds or creates the user and issues a token. */
    private static JsonObject register(Map<String, String> form) {
        String phone = phone(form);
        String code = form.get("code");
        if (code == null || !code.equals(smsCodes.get(phone))) {
            throw new ApiError("10114", "The verification code is wrong");
        }
        smsCodes.remove(phone);
        smsSent.remove(phone);
        synchronized (users) {
            if (!users.containsKey(phone)) {
                JsonObject user = new JsonObject();
                user.addProperty("phone", phone);
                user.addProperty("userId", String.valueOf(1001 + users.size()));
                user.addProperty("realname", "");
                user.addProperty("idcardno", "");
                user.addProperty("haseBasicVerify", "0");
                user.addProperty("certificationStatus", 0);
                user.addProperty("unread", "0");
                user.addProperty("sourceCode", form.get("sourceCode"));
                users.put(phone, user);
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        JsonObject user = userJson(phone);
        user.addProperty("token", token);
        return user;
    }

    private static JsonObject userJson(String phone) {
        JsonObject user = users.get(phone).deepCopy();
        if (user.has("headImg")) {
            user.addProperty("headImg", url(user.get("headImg").getAsString()));
        }
        return user;
    }

    /** iconNumN counts this user's orders (data "orders") with status N. */
    private static JsonObject orderBadges(String phone) {
        int[] counts = new int[8];
        for (JsonElement o : data.getAsJsonArray("orders")) {
            JsonObject order = o.getAsJsonObject();
            int status = order.get("status").getAsInt();
            if (order.get("phone").getAsString().equals(phone) && status >= 1 && status <= 7) {
                counts[status]++;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("mobilePhone", phone);
        for (int i = 1; i <= 7; i++) {
            result.addProperty("iconNum" + i, String.valueOf(counts[i]));
        }
        String unread = users.get(phone).get("unread").getAsString();
        result.addProperty("unread", unread);
        result.addProperty("messageStatus", !"0".equals(unread));
        return result;
    }

    private static JsonPrimitive feedback(String phone, Map<String, String> form) {
        String title = form.getOrDefault("title", "").trim();
        String content = form.getOrDefault("content", "").trim();
        if (title.isEmpty() || content.isEmpty()) {
            throw new ApiError("10120", "Please fill in the title and the content");
        }
        if (title.length() > 30 || content.length() > 300) {
            throw new ApiError("10121", "The title or the content is too long");
        }
        Map<String, String> entry = new HashMap<>();
        entry.put("title", title);
        entry.put("content", content);
        feedback.computeIfAbsent(phone == null ? "" : phone, p -> Collections.synchronizedList(new ArrayList<>())).add(entry);
        return new JsonPrimitive(true);
    }

    /** upgradeStatus "1" when the data's latestVersion is newer than the client's version. */
    private static JsonObject update(Map<String, String> form) {
        JsonObject app = data.getAsJsonObject("app");
        String latest = app.get("latestVersion").getAsString();
        JsonObject result = new JsonObject();
        result.addProperty("upgradeStatus", compareVersions(latest, form.getOrDefault("version", "0")) > 0 ? "1" : "0");
        result.add("upgradeType", app.get("upgradeType"));
        result.add("upgradeWay", app.get("upgradeWay"));
        result.add("content", app.get("content"));
        result.addProperty("targetVersion", latest);
        result.addProperty("upgradeUrl", url(app.get("apk").getAsString()));
        return result;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(i < x.length ? x[i] : "0", 0), number(i < y.length ? y[i] : "0", 0));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static String signedIn(String phone) {
        if (phone == null) {
            throw new ApiError("10101", "Please sign in first");
        }
        return phone;
    }

    private static String phone(Map<String, String> form) {
        String phone = form.get("cellphone");
        if (phone == null || !phone.matches("\\d{8,15}")) {
            throw new ApiError("10110", "Please enter a valid phone number");
        }
        return phone;
    }

    private static String randomCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(IMAGE_CODE_CHARS.charAt(RANDOM.nextInt(IMAGE_CODE_CHARS.length())));
        }
        return code.toString();
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String money(JsonElement amount) {
        return String.format(Locale.ROOT, "%,d", Long.parseLong(amount.getAsString())).replace(',', '.');
    }
}
