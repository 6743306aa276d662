/*
 * Part of the server stand-in (see ApiServer): sign-in.
 * - The PAYCO ID service the in-tree SDK (com.pridalio.android.paycoid) talks to: the authorize page (a form: any id
 *   signs in) redirecting to the SDK's app callback with a code and the same state, the token
 *   call echoing the state of its request, third-party flag, token exchange, member profile, token removal, logout
 *   and the AID log. Its tokens name the user they were issued to.
 * - The app's own calls: v2/login/{type}/token trades an SNS token for a session (X-AUTH-TOKEN) of that user,
 *   the preview user's auto sign-up (an RSA key pair per keyId; the app's AES key arrives RSA-encrypted),
 *   v1/activity/login, and the summary/removal of stale partial uploads (see Uploads; DriveApi keeps it).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class SignInApi {
    private SignInApi() {
    }

    /** The ID service's state: codes and tokens, each naming the user it was issued to. */
    static final class Ids {
        final Map<String, String> codes = new ConcurrentHashMap<>();
        final Map<String, String> tokens = new ConcurrentHashMap<>();
        final Map<String, KeyPair> sessionKeys = new ConcurrentHashMap<>();
        int aidLogs;

        String issue(String user) {
            String token = "payco-" + UUID.randomUUID();
            tokens.put(token, user);
            return token;
        }

        String bearer(ApiServer.Call call) {
            String auth = call.header("Authorization");
            return auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        }
    }

    /** The user's sign-ins (v1/activity/login), newest last: the account area's login history reads it. */
    static final class Logins {
        final List<Long> times = new ArrayList<>();
    }

    /**
     * Partial (chunked) uploads that were started and not finished, by session id: the MetaObject the file will have
     * and the start time. DriveApi adds and removes them; "old_uploading" ones are those started a day ago or more.
     */
    static final class Uploads {
        final Map<String, JSONObject> open = new LinkedHashMap<>();
        final Map<String, Long> started = new LinkedHashMap<>();

        synchronized List<JSONObject> old(long now) {
            List<JSONObject> old = new ArrayList<>();
            for (Map.Entry<String, Long> e : started.entrySet()) {
                if (now - e.getValue() >= 24L * 3600 * 1000) old.add(open.get(e.getKey()));
            }
            return old;
        }
    }

    static Uploads uploads(ApiServer.Account account) {
        return account.state(Uploads.class, Uploads::new);
    }

    static void register(ApiServer server) {
        Ids ids = server.area(Ids.class, Ids::new);
        registerApple(server);

        // ---- the ID service (plain JSON, form-encoded requests) ----
        // The login page: its form sends the id back to the same page, which then redirects to the app callback.
        server.route("GET", "oauth2.0/authorize", call -> {
            // Any non-empty id signs in here without a password or client_id, and the redirect_uri
            // is taken as given. A missing redirect_uri therefore fails at its contains call
            // rather than giving an OAuth error, unlike an OAuth 2.0 authorize endpoint, which
            // checks the client and its registered redirect URI first.
            String id = call.query.getOrDefault("id", "").trim();
            if (id.isEmpty()) return ApiServer.html(loginPage(call.query, call.query.containsKey("id") ? "Enter your ID." : ""));
            String code = "code-" + UUID.randomUUID();
            ids.codes.put(code, id);
            String redirect = call.query.get("redirect_uri");
            return ApiServer.redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + enc(code)
                    + "&state=" + enc(call.query.get("state")));
        });
        server.route("POST", "oauth2.0/token", call -> {
            Map<String, String> form = call.form();
            // The code is single-use, since a redeemed code is removed here. This stub reads only
            // code and state from the form and ignores grant_type, client credentials and
            // redirect_uri, none of which it checks. An OAuth 2.0 token endpoint checks the grant
            // type and authenticates the client, and when the authorize request carried a
            // redirect_uri it requires the same one here.
            String user = form.get("code") == null ? null : ids.codes.remove(form.get("code"));
            if (user == null) {
                return ApiServer.json(401, new JSONObject().put("error", "invalid_grant").put("state", form.get("state")));
            }
            ApiServer.Account account = server.account(user, "payco");
            return ApiServer.json(200, new JSONObject().put("state", form.get("state"))
                    .put("access_token", ids.issue(user)).put("refresh_token", ids.issue(user))
                    .put("expires_in", 3600L).put("id", String.valueOf(account.userNo)).put("displayId", user));
        });
        server.route("POST", "oauth2.0/logout", call -> {
            String user = ids.tokens.remove(call.form().getOrDefault("access_token", ""));
            return ApiServer.json(200, new JSONObject().put("rtn_cd", user != null ? "0" : "-1")
                    .put("rtn_msg", user != null ? "success" : "unknown token")
                    .put("rtn_data", new JSONObject().put("loginStatus", "0")));
        });
        server.route("GET", "aid", call -> {
            synchronized (ids) {
                ids.aidLogs++;
            }
            return ApiServer.json(200, new JSONObject());
        });
        server.route("GET", "member/thirdParty", call -> ApiServer.json(200, new JSONObject().put("thirdPartyYn", "N")));
        server.route("POST", "member/token/exchange", call -> {
            String user = ids.bearer(call);
            if (user == null) return ApiServer.json(401, new JSONObject().put("returnCode", "401").put("returnMessage", "invalid token"));
            JSONObject token = new JSONObject().put("access_token", ids.issue(user)).put("refresh_token", ids.issue(user))
                    .put("expires_in", 3600L);
            return ApiServer.json(200, new JSONObject().put("returnCode", "0").put("returnMessage", "SUCCESS").put("token", token));
        });
        server.route("POST", "member/token/remove", call -> {
            JSONArray list = new JSONArray(call.form().getOrDefault("tokenList", "[]"));
            for (int i = 0; i < list.length(); i++) ids.tokens.remove(list.getJSONObject(i).optString("access_token"));
            return ApiServer.json(200, new JSONObject().put("returnCode", "0").put("returnMessage", "SUCCESS"));
        });
        server.route("GET", "member/profile", call -> {
            String user = ids.bearer(call);
            if (user == null) return ApiServer.json(401, new JSONObject().put("error_code", "401").put("message", "invalid token"));
            ApiServer.Account account = server.account(user, "payco");
            String email = user.contains("@") ? user : user + "@example.com";
            return ApiServer.json(200, new JSONObject().put("idNo", String.valueOf(account.userNo)).put("email", email)
                    .put("maskedEmail", email.charAt(0) + "***" + email.substring(email.indexOf('@'))).put("name", user)
                    .put("extraData", new JSONObject()).put("agreedFields", new JSONArray()));
        });

        // ---- the app's sign-in ----
        server.route("POST", "v2/login/{type}/token", call -> {
            String type = call.vars.get("type");
            String snsToken = call.json().optString("snsToken");
            // PAYCO tokens are this server's; the other services are plain stand-ins whose token names the user.
            String user = "payco".equals(type) ? ids.tokens.get(snsToken) : (snsToken.isEmpty() ? null : snsToken);
            if (user == null) return ApiServer.fail(401, "SECURITY-0001", "invalid sns token");
            String session = server.openSession(server.account(user, type));
            return ApiServer.ok(new JSONObject().put("accessToken", session).put("termsInfos", new JSONArray()));
        });
        server.route("GET", "v2/secure/random-session-key", call -> {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            String keyId = "key-" + server.nextId();
            KeyPair pair = generator.generateKeyPair();
            ids.sessionKeys.put(keyId, pair);
            return ApiServer.ok(new JSONObject().put("keyId", keyId).put("encodingMode", "BASE64")
                    .put("pubKey", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded())));
        });
        server.route("POST", "v2/users/sign-up/auto", call -> {
            JSONObject request = call.json();
            KeyPair pair = ids.sessionKeys.get(request.optString("pubKeyIdx"));
            if (pair == null) return ApiServer.fail(400, "SECURITY-0002", "unknown key");
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
            byte[] aesKey = rsa.doFinal(Base64.getDecoder().decode(request.getString("encryptedDek")));
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            JSONObject data = new JSONObject(new String(aes.doFinal(Base64.getDecoder().decode(request.getString("encryptedData"))),
                    StandardCharsets.UTF_8));
            if (!"FILE_MANAGER".equals(data.optString("autoSignType"))) return ApiServer.fail(400, "SIGN_UP", "autoSignType");
            // The preview user is the installation's package signing up; a sign-in gets a new session.
            ApiServer.Account account = server.account(data.getString("signValue"), "preview");
            return ApiServer.ok(new JSONObject().put("sessionToken", server.openSession(account)));
        });
        server.route("POST", "v1/activity/login", call -> {
            ApiServer.Account account = call.account();
            if (account == null) return ApiServer.fail(401, "SECURITY-0001", "not signed in");
            Logins logins = account.state(Logins.class, Logins::new);
            synchronized (logins) {
                logins.times.add(System.currentTimeMillis());
            }
            return ApiServer.ok(new JSONObject());
        });
        server.route("GET", "v1/invalid_files/summary", call -> {
            ApiServer.Account account = call.account();
            if (account == null) return ApiServer.fail(401, "SECURITY-0001", "not signed in");
            List<JSONObject> old = uploads(account).old(System.currentTimeMillis());
            JSONObject body = new JSONObject().put("totalCount", old.size());
            if (!old.isEmpty()) body.put("oldestMetadata", old.get(0));
            return ApiServer.ok(body);
        });
        server.route("DELETE", "v1/invalid_files", call -> {
            ApiServer.Account account = call.account();
            if (account == null) return ApiServer.fail(401, "SECURITY-0001", "not signed in");
            Uploads uploads = uploads(account);
            synchronized (uploads) {
                long now = System.currentTimeMillis();
                uploads.started.entrySet().removeIf(e -> now - e.getValue() >= 24L * 3600 * 1000 && uploads.open.remove(e.getKey()) != null);
            }
            return ApiServer.ok(new JSONObject());
        });
    }

    private static String loginPage(Map<String, String> fields, String message) {
        StringBuilder html = new StringBuilder("<html><head><title>PAYCO</title></head><body><p>").append(esc(message))
                .append("</p><form method=\"get\" action=\"/oauth2.0/authorize\">");
        for (Map.Entry<String, String> f : fields.entrySet()) {
            if (f.getKey().equals("id")) continue;
            html.append("<input type=\"hidden\" name=\"").append(esc(f.getKey())).append("\" value=\"").append(esc(f.getValue())).append("\">");
        }
        return html.append("<input name=\"id\"><button type=\"submit\">Log in</button>")
                .append("</form></body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String enc(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /**
     * Apple sign-in (the app's apple_url page, opened through the login bridge): a form where any Apple ID signs in;
     * its answer hands the app, as the page's script does, the URL-encoded AuthInfo whose accessToken is a session of
     * that user, so it is taken as X-AUTH-TOKEN (the app makes no token exchange for Apple).
     */
    static void registerApple(ApiServer server) {
        // The login bridge (bridge_url): signs the web view in by its headers, then shows the page it names.
        server.route("GET", "login/bridge", call -> ApiServer.redirect(call.query.get("url")));
        server.route("GET", "apple/login", call -> {
            String id = call.query.getOrDefault("id", "").trim();
            if (id.isEmpty()) {
                return ApiServer.html("<html><head><title>Apple</title></head><body><form method=\"get\" action=\"/apple/login\">"
                        + "<input name=\"id\"><button type=\"submit\">Sign in with Apple</button></form></body></html>");
            }
            JSONObject authInfo = new JSONObject().put("accessToken", server.openSession(server.account(id, "apple")))
                    .put("termsInfos", new JSONArray());
            return ApiServer.html("<html><body><script>ClientOS.onSuccess(\"" + enc(authInfo.toString())
                    + "\");</script></body></html>");
        });
    }
}
