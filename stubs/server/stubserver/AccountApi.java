/*
 * Part of the server stand-in (see ApiServer): the account's own API (the user, usage and limits, announcements,
 * push settings, login history, termination, connected drives) and the billing API on bill_url (catalogue, contracts,
 * usage history, refunds, coupons, in-app purchases). Billing keeps its own state: nothing is bought, refunded or
 * issued unless a call says so (an in-app purchase call with a purchase token, or the back-office methods below that
 * a test calls); Play purchases are not checked, since the app's Play billing stand-in answers unpaid.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AccountApi {
    private static final long GB = 1024L * 1024 * 1024;
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** How long over-limit data is kept after its supply type went over the limit. */
    private static final long GRACE = 30 * DAY;

    /** What a user has without any contract: supply type and limit. */
    private static final Object[][] FREE = {{"STORAGE", 5 * GB}, {"SHARE_TYPE_USER_CREATE_COUNT", 5L},
            {"SHARE_TYPE_USER_INV_COUNT", 10L}, {"META_DRIVE_CONNECTION_COUNT", 1L}, {"DEVICE_ACCESSIBLE_COUNT", 2L}};

    /** The catalogue: category, product id, group, name, monthly price, supply type, value. */
    private static final Object[][] PRODUCTS = {
            {"C-WS", "G-WS001", "STORAGE", "Storage 50GB", 1100L, "STORAGE", 50 * GB},
            {"C-WS", "G-WS002", "STORAGE", "Storage 200GB", 3300L, "STORAGE", 200 * GB},
            {"C-WS", "G-WS003", "STORAGE", "Storage 1TB", 9900L, "STORAGE", 1024 * GB},
            {"C-CW", "G-CW001", "DRIVE", "Drive connections +3", 1100L, "META_DRIVE_CONNECTION_COUNT", 3L},
            {"C-CD", "G-CD001", "DEVICE", "Devices +3", 1100L, "DEVICE_ACCESSIBLE_COUNT", 3L}};

    /** A user's own settings and history. */
    static final class Profile {
        String email;
        final JSONObject push = new JSONObject();
        final List<JSONObject> logins = new ArrayList<>();
        /** Since when each supply type has been over its limit (its over-limit data is deleted a grace period later). */
        final Map<String, Long> overSince = new HashMap<>();
    }

    /** A user's billing: contracts (pending until completed), usage history, refunds, coupons, pending changes. */
    static final class Billing {
        final List<JSONObject> contracts = new ArrayList<>();
        final List<JSONObject> usages = new ArrayList<>();
        final List<JSONObject> refundments = new ArrayList<>();
        final List<JSONObject> coupons = new ArrayList<>();
        final List<JSONObject> applies = new ArrayList<>();
        final List<JSONObject> pending = new ArrayList<>();
    }

    /** Announcements of the service (shared by all users). */
    static final class Popups {
        final List<JSONObject> list = new ArrayList<>();
    }

    private AccountApi() {
    }

    static void register(ApiServer server) {
        // the user, usage, announcements
        server.route("GET", "v2/me", c -> signedIn(c, a -> ApiServer.ok(user(a))));
        server.route("PUT", "v2/me", c -> signedIn(c, a -> {
            String email = c.json().optString("email", null);
            if (email != null) profile(a).email = email;
            return ApiServer.ok(user(a));
        }));
        server.route("GET", "v2/me/instances", c -> signedIn(c, a -> ApiServer.ok(instances(server, a, false))));
        server.route("GET", "v2/me/instances/isOverLimit", c -> signedIn(c, a ->
                ApiServer.ok(new JSONObject().put("usageInstanceLimits", instances(server, a, true)))));
        server.route("GET", "v2/popups", c -> {
            String category = c.query.get("popupCategoryName");
            long now = System.currentTimeMillis();
            JSONArray shown = new JSONArray();
            Popups popups = popups(server);
            synchronized (popups) {
                for (JSONObject p : popups.list) {
                    if ((category == null || category.equals(p.getString("popupCategoryName")))
                            && p.getLong("startTimestamp") <= now && now < p.getLong("endTimestamp")) shown.put(p);
                }
            }
            return ApiServer.ok(new JSONObject().put("popupList", shown));
        });

        // push settings
        server.route("GET", "v2/me/notification/config", c -> signedIn(c, a -> {
            JSONObject push = profile(a).push;
            return ApiServer.ok(new JSONObject().put("isNightAdAgreement", push.optBoolean("isNightAdAgreement"))
                    .put("isAdAgreement", push.optBoolean("isAdAgreement"))
                    .put("isNotificationAgreement", push.optBoolean("isNotificationAgreement", true)));
        }));
        server.route("PUT", "v2/me/notification/config", c -> signedIn(c, a -> {
            JSONObject body = c.json();
            JSONObject push = profile(a).push;
            for (String key : new String[]{"isNightAdAgreement", "isAdAgreement", "isNotificationAgreement"}) {
                if (body.has(key)) push.put(key, body.getBoolean(key));
            }
            return ApiServer.ok(new JSONObject());
        }));

        // login history
        server.route("GET", "v2/security/login-histories", c -> signedIn(c, a -> {
            JSONArray list = new JSONArray();
            for (JSONObject login : profile(a).logins) {
                list.put(new JSONObject(login, new String[]{"loginHistoryId", "osType", "appType", "loginTimeStamp", "loginIp"}));
            }
            return ApiServer.ok(new JSONObject().put("list", list));
        }));
        server.route("POST", "v2/security/login-histories/{id}/logout", c -> signedIn(c, a -> {
            JSONObject login = find(profile(a).logins, "loginHistoryId", c.vars.get("id"));
            if (login == null) return ApiServer.fail(404, "LOGIN_HISTORY_NOT_FOUND", "no such sign-in");
            profile(a).logins.remove(login);
            server.closeSession(login.optString("token", null));
            return ApiServer.ok(new JSONObject());
        }));

        // termination, connected drives
        server.route("GET", "v2/me/isTerminable", c -> signedIn(c, a -> {
            Billing billing = billing(a);
            if (!billing.contracts.isEmpty()) {
                return ApiServer.fail(400, "TERMINATE-0001", "the user has a contract in use");
            }
            if (!billing.pending.isEmpty()) {
                return ApiServer.fail(400, "TERMINATE-0002", "a purchase is in progress");
            }
            return ApiServer.ok(new JSONObject().put("terminateUrl", ApiServer.BASE + "terminate?userNo=" + a.userNo));
        }));
        server.route("GET", "terminate", c -> ApiServer.html("<html><body>Leave the service</body></html>"));
        server.route("POST", "v2/drives/connect", c -> signedIn(c, a -> {
            JSONObject body = c.json();
            if (body.optString("authCode", "").isEmpty() || body.optString("metaDriveType", "").isEmpty()) {
                return ApiServer.fail(400, "INVALID_PARAMETER", "no authorization code");
            }
            return connect(server, a, body.getString("metaDriveType"), body.getString("authCode"));
        }));
        // The Dropbox/OneDrive pages the app's web view opens (drive_url): the provider's sign-in form, its consent
        // redirecting to the callback, which connects the drive and hands the app the result in the page's script.
        Map<String, ApiServer.Account> states = new java.util.concurrent.ConcurrentHashMap<>();
        server.route("GET", "oauth/{provider}", c -> signedIn(c, a -> {
            String state = "state-" + server.nextId();
            states.put(state, a);
            return ApiServer.html("<html><body><form method=\"get\" action=\"/oauth/" + c.vars.get("provider")
                    + "/authorize\"><input type=\"hidden\" name=\"state\" value=\"" + state + "\">"
                    + "<input name=\"id\"><button type=\"submit\">Allow</button></form></body></html>");
        }));
        // The consent step redirects straight to the callback and passes the typed id as the code.
        // The real Dropbox and OneDrive sign-in checks the user's credentials and issues an opaque
        // authorization code.
        server.route("GET", "oauth/{provider}/authorize", c -> ApiServer.redirect("/oauth/" + c.vars.get("provider")
                + "/callback?state=" + c.query.get("state") + "&code=" + java.net.URLEncoder.encode(c.query.getOrDefault("id", ""), "UTF-8")));
        server.route("GET", "oauth/{provider}/callback", c -> {
            ApiServer.Account a = states.remove(String.valueOf(c.query.get("state")));
            if (a == null || c.query.getOrDefault("code", "").isEmpty()) return ApiServer.fail(400, "DRIVE-0010", "no authorization");
            ApiServer.Reply connected = connect(server, a, c.vars.get("provider"), c.query.get("code"));
            JSONObject answer = new JSONObject(new String(connected.bytes, java.nio.charset.StandardCharsets.UTF_8));
            String result = answer.has("body") ? new JSONObject().put("driveInfo", answer.getJSONObject("body")).toString() : "{}";
            return ApiServer.html("<html><body><script>ClientOS.receiveConnectResult(" + JSONObject.quote(result) + ");</script></body></html>");
        });

        // billing (bill_url)
        server.route("GET", "v1.0/products", c -> {
            JSONArray list = new JSONArray();
            for (Object[] p : PRODUCTS) {
                if (p[0].equals(c.query.get("productCategoryId"))) list.put(product(p));
            }
            return ApiServer.ok(list);
        });
        server.route("GET", "v1.0/contracts", c -> signedIn(c, a -> {
            List<String> groups = groups(c.query.get("product_groups"));
            JSONArray list = new JSONArray();
            for (JSONObject contract : billing(a).contracts) {
                if (groups == null || groups.contains(contract.getString("productGroupCode"))) list.put(contract);
            }
            return ApiServer.ok(new JSONObject().put("totalCount", list.length()).put("list", list));
        }));
        server.route("GET", "v1.0/contracts/{id}", c -> signedIn(c, a -> {
            JSONObject contract = find(billing(a).contracts, "contractId", c.vars.get("id"));
            return contract == null ? ApiServer.fail(404, "CONTRACT_NOT_FOUND", "no such contract") : ApiServer.ok(contract);
        }));
        server.route("GET", "v1.0/me/usage", c -> signedIn(c, a -> {
            List<String> groups = groups(c.query.get("product_groups"));
            int limit = Integer.parseInt(c.query.getOrDefault("limit", "100"));
            JSONArray list = new JSONArray();
            List<JSONObject> usages = billing(a).usages;
            for (int i = usages.size() - 1; i >= 0 && list.length() < limit; i--) {
                JSONObject usage = usages.get(i);
                if (groups == null || groups.contains(usage.getString("productGroupCode"))) list.put(usage);
            }
            return ApiServer.ok(new JSONObject().put("list", list));
        }));
        server.route("GET", "v1.0/me/usage/{userId}/discount", c -> signedIn(c, a -> {
            JSONArray list = new JSONArray();
            for (JSONObject coupon : billing(a).coupons) {
                if (coupon.has("couponUseTimestamp")) {
                    long used = coupon.getLong("couponUseTimestamp");
                    list.put(new JSONObject().put("usageDiscountId", "discount-" + coupon.getString("couponId"))
                            .put("couponName", coupon.getString("couponName")).put("discountStartTimestamp", used)
                            .put("discountEndTimestamp", used + coupon.getLong("couponApplyMonthValue") * 30 * DAY));
                }
            }
            return ApiServer.ok(new JSONObject().put("totalCount", list.length()).put("list", list));
        }));
        server.route("GET", "v1.0/contracts/{id}/refundment/{extraId}", c -> signedIn(c, a -> {
            JSONObject refundment = find(billing(a).refundments, "refundmentId", c.vars.get("extraId"));
            return refundment == null ? ApiServer.fail(404, "REFUNDMENT_NOT_FOUND", "no such refund") : ApiServer.ok(refundment);
        }));
        server.route("GET", "v1.0/apply/{productGroup}", c -> signedIn(c, a -> {
            JSONObject apply = find(billing(a).applies, "productGroupCode", c.vars.get("productGroup"));
            return apply == null ? ApiServer.fail(404, "APPLY_NOT_FOUND", "no change applied") : ApiServer.ok(apply);
        }));
        server.route("GET", "v1.0/contracts/{id}/paymentMethod/{extraId}", c -> signedIn(c, a -> {
            JSONObject contract = find(billing(a).contracts, "contractId", c.vars.get("id"));
            return contract == null ? ApiServer.fail(404, "CONTRACT_NOT_FOUND", "no such contract")
                    : ApiServer.ok(contract.getJSONObject("currentPaymentMethod"));
        }));
        server.route("GET", "v1.0/coupon", c -> signedIn(c, a -> {
            boolean availableOnly = "true".equals(c.query.get("availableOnly"));
            String group = c.query.get("applicableProductGroupCode");
            long now = System.currentTimeMillis();
            JSONArray list = new JSONArray();
            for (JSONObject coupon : billing(a).coupons) {
                boolean available = !coupon.has("couponUseTimestamp") && now < coupon.getLong("availableEndTimestamp");
                if ((!availableOnly || available) && (group == null || group.isEmpty() || group.equals(coupon.getString("productGroupCode")))) {
                    list.put(coupon);
                }
            }
            return ApiServer.ok(new JSONObject().put("totalCount", list.length()).put("list", list));
        }));
        server.route("POST", "v1.0/apply/purchase/in-app/apply", c -> signedIn(c, a -> {
            Object[] product = product(c.json().optString("productId"));
            if (product == null) return ApiServer.fail(400, "PRODUCT_NOT_FOUND", "no such product");
            JSONObject pending = contract(server, product);
            billing(a).pending.add(pending);
            return ApiServer.ok(new JSONObject().put("contractId", pending.getString("contractId")));
        }));
        server.route("POST", "v1.0/apply/purchase/in-app/complete", c -> signedIn(c, a -> {
            JSONObject body = c.json();
            Billing billing = billing(a);
            JSONObject pending = find(billing.pending, "contractId", body.optString("contractId"));
            if (pending == null) return ApiServer.fail(404, "CONTRACT_NOT_FOUND", "no purchase applied");
            if (body.optString("purchaseToken").isEmpty()) return ApiServer.fail(400, "PURCHASE_TOKEN", "no purchase token");
            billing.pending.remove(pending);
            activate(server, billing, pending, body);
            return ApiServer.ok(new JSONObject());
        }));
        server.route("POST", "v1.0/apply/purchase/in-app", c -> signedIn(c, a -> {
            JSONObject body = c.json();
            Object[] product = product(body.optString("productId"));
            if (product == null) return ApiServer.fail(400, "PRODUCT_NOT_FOUND", "no such product");
            if (body.optString("purchaseToken").isEmpty()) return ApiServer.fail(400, "PURCHASE_TOKEN", "no purchase token");
            Billing billing = billing(a);
            if (find(billing.contracts, "productGroupCode", (String) product[2]) != null) {
                return ApiServer.fail(409, "CONTRACT_EXIST", "a contract of this group is in use");
            }
            activate(server, billing, contract(server, product), body);
            return ApiServer.ok(new JSONObject());
        }));
        server.route("POST", "v1.0/apply/change/in-app", c -> signedIn(c, a -> {
            JSONObject body = c.json();
            Billing billing = billing(a);
            JSONObject contract = find(billing.contracts, "contractId", body.optString("currentContractId"));
            Object[] product = product(body.optString("changeProductId"));
            if (contract == null || product == null || !product[2].equals(contract.getString("productGroupCode"))) {
                return ApiServer.fail(400, "CHANGE_NOT_ALLOWED", "no such contract or product");
            }
            long start = contract.getLong("nextTransactionTimestamp");
            contract.put("nextProduct", new JSONObject().put("productId", product[1]).put("usageStartTimestamp", start));
            billing.applies.add(new JSONObject().put("applyId", "apply-" + server.nextId()).put("applyType", "CHANGE")
                    .put("contractId", contract.getString("contractId")).put("productGroupCode", product[2])
                    .put("usageStartTimestamp", start).put("changeApplyTimestamp", System.currentTimeMillis())
                    .put("changeProduct", product(product)));
            return ApiServer.ok(new JSONObject());
        }));
    }

    // ---- what tests and the other areas call ----

    /** Adds an announcement shown from now on to the app's popups of this category (e.g. "MOBILE"); returns its id. */
    public static long addAnnouncement(ApiServer server, String category, String title, String contentViewUri) {
        long id = server.nextId();
        try {
            JSONObject popup = new JSONObject().put("popupId", id).put("title", title).put("popupCategoryName", category)
                    .put("startTimestamp", System.currentTimeMillis() - 1000).put("endTimestamp", System.currentTimeMillis() + 30 * DAY)
                    .put("popupWidth", 300).put("popupHeight", 400).put("popupCloseType", "NEVER_OPEN")
                    .put("popupCloseCookieKey", "popup-" + id).put("contentViewUri", contentViewUri);
            Popups popups = popups(server);
            synchronized (popups) {
                popups.list.add(popup);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return id;
    }

    /** Records a sign-in of the user (called by the sign-in area when it opens a session); returns its history id. */
    public static String recordSignIn(ApiServer.Account account, String sessionToken, String osType, String appType, String ip) {
        String id = "login-" + System.nanoTime();
        try {
            Profile profile = profile(account);
            synchronized (profile) {
                profile.logins.add(0, new JSONObject().put("loginHistoryId", id).put("osType", osType).put("appType", appType)
                        .put("loginTimeStamp", System.currentTimeMillis()).put("loginIp", ip).put("token", sessionToken));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return id;
    }

    /** The user's last sign-in as drive info's lastLogin: its address (no place: the stand-in locates no address). */
    static JSONObject lastSignIn(ApiServer.Account account) throws JSONException {
        Profile profile = profile(account);
        synchronized (profile) {
            return new JSONObject().put("ip", profile.logins.isEmpty() ? "" : profile.logins.get(0).optString("loginIp")).put("location", "");
        }
    }

    /** The billing back office issues the user a coupon for the product group (e.g. "STORAGE"); returns its id. */
    public static String issueCoupon(ApiServer server, ApiServer.Account account, String name, String group, int months) {
        String id = "coupon-" + server.nextId();
        long now = System.currentTimeMillis();
        try {
            billing(account).coupons.add(new JSONObject().put("couponId", id).put("couponName", name).put("couponType", "MONTH")
                    .put("couponStatusType", "ISSUED").put("couponApplyValue", 100).put("couponApplyMonthValue", months)
                    .put("couponIssueTimestamp", now).put("availableStartTimestamp", now)
                    .put("availableEndTimestamp", now + 90 * DAY).put("productGroupCode", group));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return id;
    }

    /**
     * The billing back office refunds the user's contract: the contract ends and its last usage row carries the
     * completed refund. Returns the refund's id.
     */
    public static String refund(ApiServer server, ApiServer.Account account, String contractId) {
        Billing billing = billing(account);
        synchronized (account) {
            try {
                JSONObject contract = find(billing.contracts, "contractId", contractId);
                if (contract == null) throw new IllegalArgumentException("no contract " + contractId);
                billing.contracts.remove(contract);
                JSONObject usage = null;
                for (JSONObject u : billing.usages) if (contractId.equals(u.getString("contractId"))) usage = u;
                String id = "refund-" + server.nextId();
                long now = System.currentTimeMillis();
                JSONObject paid = contract.getJSONObject("lastTransaction");
                billing.refundments.add(new JSONObject().put("refundmentId", id).put("refundmentStatus", "COMPLETE")
                        .put("applyRefundTimestamp", now).put("completeRefundmentTimestamp", now).put("refundmentMethodType", "PAY_METHOD")
                        .put("refundmentAmount", paid.getLong("transactionAmount"))
                        .put("refundmentProduct", product(product(contract.getString("productId")))).put("paidTransaction", paid)
                        .put("canceledTransaction", new JSONObject(paid.toString()).put("transactionTimestamp", now)));
                usage.put("usageStatus", "USE_END").put("usageEndTimestamp", now).put("cancelRequestTimestamp", now)
                        .put("refundAmount", paid.getLong("transactionAmount")).put("refundApplyId", "apply-" + id).put("refundmentId", id);
                return id;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ---- state ----

    private interface AccountHandler {
        ApiServer.Reply handle(ApiServer.Account account) throws Exception;
    }

    private static ApiServer.Reply signedIn(ApiServer.Call call, AccountHandler handler) throws Exception {
        ApiServer.Account account = call.account();
        if (account == null) return ApiServer.fail(401, "SECURITY-0001", "not signed in");
        synchronized (account) {
            // a session no sign-in recorded is recorded at its first call here, from the app's own headers
            String token = call.header("X-AUTH-TOKEN");
            if (find(profile(account).logins, "token", token) == null) {
                String os = call.header("clientOs");
                recordSignIn(account, token, os == null ? "WINDOWS" : os.toUpperCase(), os == null ? "WEB" : "APP",
                        call.exchange.getRemoteAddress().getAddress().getHostAddress());
            }
            return handler.handle(account);
        }
    }

    private static Profile profile(ApiServer.Account account) {
        return account.state(Profile.class, Profile::new);
    }

    private static Billing billing(ApiServer.Account account) {
        return account.state(Billing.class, Billing::new);
    }

    private static Popups popups(ApiServer server) {
        return server.area(Popups.class, Popups::new);
    }

    private static JSONObject user(ApiServer.Account a) throws JSONException {
        return new JSONObject().put("userNo", a.userNo).put("displayId", a.name)
                .put("loginReferenceType", a.loginType.toUpperCase()).put("email", profile(a).email);
    }

    /** The user's limit of the supply type: the free plan's plus what the contracts in use add. */
    static long limit(ApiServer.Account a, String type) throws JSONException {
        long limit = 0;
        for (Object[] free : FREE) if (type.equals(free[0])) limit = (Long) free[1];
        for (JSONObject contract : billing(a).contracts) {
            JSONArray supplies = contract.getJSONArray("productInstanceList");
            for (int i = 0; i < supplies.length(); i++) {
                if (type.equals(supplies.getJSONObject(i).getString("supplyTypeCode"))) {
                    limit += supplies.getJSONObject(i).getLong("supplyTypeValue");
                }
            }
        }
        return limit;
    }

    /** What the user uses of the supply type, as the areas that keep it count it. */
    private static long usage(ApiServer server, ApiServer.Account a, String type) {
        switch (type) {
            case "STORAGE":
                DriveApi.Drives drives = DriveApi.drives(a);
                synchronized (drives) {
                    return drives.own().usage(false);
                }
            case "SHARE_TYPE_USER_CREATE_COUNT":
                return ShareApi.userShares(server, a)[0];
            case "SHARE_TYPE_USER_INV_COUNT":
                return ShareApi.userShares(server, a)[1];
            case "META_DRIVE_CONNECTION_COUNT":
                return DriveApi.drives(a).byId.size() - 1;
            default:
                return DeviceApi.accessible(a, null);
        }
    }

    /**
     * Each supply type's limit and use; as over-limit records when asked, those over their limit carrying when
     * their over-limit data is deleted (a grace period after the type went over).
     */
    private static JSONArray instances(ApiServer server, ApiServer.Account a, boolean overLimit) throws JSONException {
        JSONArray list = new JSONArray();
        long now = System.currentTimeMillis();
        for (Object[] free : FREE) {
            String type = (String) free[0];
            long limit = limit(a, type);
            long used = usage(server, a, type);
            if (used <= limit) profile(a).overSince.remove(type);
            JSONObject record = new JSONObject().put("supplyTypeCode", type).put("limit", limit);
            if (!overLimit) {
                record.put("usage", used);
            } else if (used > limit) {
                record.put("isOverLimit", true).put("dateTimeToBeDeletedTimestamp", profile(a).overSince.computeIfAbsent(type, k -> now) + GRACE);
            } else {
                record.put("isOverLimit", false);
            }
            list.put(record);
        }
        return list;
    }

    private static Object[] product(String productId) {
        for (Object[] p : PRODUCTS) if (p[1].equals(productId)) return p;
        return null;
    }

    private static JSONObject product(Object[] p) throws JSONException {
        return new JSONObject().put("productId", p[1]).put("productGroupCode", p[2]).put("productName", p[3])
                .put("productPrice", p[4]).put("languageCode", "en").put("productFormationList", new JSONArray()
                        .put(new JSONObject().put("supplyTypeCode", p[5]).put("supplyTypeValue", p[6])));
    }

    /** A new monthly contract for the product, not yet paid. */
    private static JSONObject contract(ApiServer server, Object[] p) throws JSONException {
        return new JSONObject().put("contractId", "contract-" + server.nextId()).put("productId", p[1])
                .put("productGroupCode", p[2]).put("productName", p[3]).put("languageCode", "en")
                .put("isPurchasable", false).put("isChangeable", true).put("willBeOverLimit", false)
                .put("purchaseType", "NORMAL").put("automaticPaymentCycle", "MONTH").put("automaticPaymentCycleValue", "1")
                .put("productPriceUnit", p[4]).put("contractPaymentPlatformType", "GOOGLE")
                .put("productInstanceList", product(p).getJSONArray("productFormationList"));
    }

    /** The purchase is paid: the contract runs from now for a month and its usage row is written. */
    private static void activate(ApiServer server, Billing billing, JSONObject contract, JSONObject purchase) throws JSONException {
        long now = System.currentTimeMillis();
        long price = purchase.optLong("price", contract.getLong("productPriceUnit"));
        contract.put("usageStartTimestamp", now).put("usageEndTimestamp", now + 30 * DAY).put("nextTransactionTimestamp", now + 30 * DAY)
                .put("currentPaymentMethod", new JSONObject().put("methodName", "Google Play")
                        .put("methodNumber", purchase.optString("orderId")).put("changeMethodTimestamp", now))
                .put("lastTransaction", new JSONObject().put("transactionTimestamp", now).put("transactionAmount", price)
                        .put("paymentMethodName", "Google Play").put("paymentMethodNumber", purchase.optString("orderId")));
        billing.contracts.add(contract);
        // an issued coupon of the group pays the first month
        JSONObject coupon = null;
        for (JSONObject c : billing.coupons) {
            if (coupon == null && !c.has("couponUseTimestamp") && c.getString("productGroupCode").equals(contract.getString("productGroupCode"))) coupon = c;
        }
        if (coupon != null) coupon.put("couponUseTimestamp", now).put("couponStatusType", "USED");
        billing.usages.add(new JSONObject().put("discountPrice", coupon == null ? 0 : price).put("usageId", "usage-" + server.nextId()).put("contractId", contract.getString("contractId"))
                .put("productId", contract.getString("productId")).put("productGroupCode", contract.getString("productGroupCode"))
                .put("productName", contract.getString("productName")).put("transactionTimestamp", now).put("transactionAmount", price)
                .put("usageStartTimestamp", now).put("usageEndTimestamp", now + 30 * DAY).put("usageStatus", "USING")
                .put("contractPaymentPlatformType", "GOOGLE"));
    }

    private static List<String> groups(String param) {
        return param == null || param.isEmpty() ? null : Arrays.asList(param.split(","));
    }

    /** Connects the user's drive at the provider (google, dropbox, onedrv), signed in there as the code's account; tells the user's apps. */
    private static ApiServer.Reply connect(ApiServer server, ApiServer.Account a, String provider, String code) throws Exception {
        DriveApi.Drives drives = DriveApi.drives(a);
        String type = provider.toUpperCase(Locale.ROOT);
        for (DriveApi.Drive d : drives.byId.values()) {
            if (d.provider.equals(type)) return ApiServer.fail(409, "DRIVE-0011", "drive already connected");
        }
        long limit = limit(a, "META_DRIVE_CONNECTION_COUNT");
        if (usage(server, a, "META_DRIVE_CONNECTION_COUNT") >= limit) {
            return ApiServer.fail(400, new JSONObject().put("code", "DRIVE-0010").put("msg", "drive count over limit").put("limit", limit));
        }
        String name = type.equals("ONEDRV") ? "OneDrive" : type.equals("GOOGLE") ? "Google Drive" : "Dropbox";
        DriveApi.Drive d = drives.connect(type, name);
        d.account = code.contains("@") ? code : a.name;
        server.relay().toUser(a, "drive_registration_info_v2", DriveApi.registration(drives, d, "CREATED"));
        return ApiServer.ok(DriveApi.driveInfo(drives, d));
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject item : list) if (value != null && value.equals(item.optString(key, null))) return item;
        return null;
    }
}
