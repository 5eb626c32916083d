/*
 * The endpoints of the API stand-in (not the real service), each computing its reply from
 * ApiState and the request. Paths are those of MonoMaxService under /api/v1/.
 */
package com.misazo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.misazo.stub.ApiServer.error;
import static com.misazo.stub.ApiServer.ok;

final class ApiRoutes {
    private static final String V1 = "/api/v1/";
    private final ApiState state;

    ApiRoutes(ApiState state) {
        this.state = state;
    }

    void register(ApiServer server) {
        server.route("POST", V1 + "refresh_token", r -> {
            JsonObject auth = state.refresh(r.bodyString("refresh_token"));
            return auth == null ? error(401, "Invalid refresh token.") : authReply(auth);
        });
        server.route("POST", V1 + "account/login3bb", this::partnerLogin);
        server.route("POST", V1 + "account/loginstb", this::partnerLogin);
        // Sign-up asks for the current version and its page before there is an account.
        server.route("GET", V1 + "account/check_consent", r -> {
            JsonObject consent = new JsonObject();
            consent.addProperty("accepted", r.account == null ? 0 : r.account.acceptedConsent);
            consent.addProperty("current", state.consentVersion());
            consent.addProperty("url", r.baseUrl + "consent/" + state.consentVersion());
            return ok(consent);
        });
        server.signedIn("POST", V1 + "account/accept_consent", r -> {
            int version = r.body.get("version").getAsInt();
            if (version > state.consentVersion()) return error(422, "No such consent version.");
            r.account.acceptedConsent = version;
            return ok(Map.of("status", "success"));
        });
        server.route("GET", "/consent/{version}", r -> {
            StringBuilder page = new StringBuilder("<html><body><h1>Consent " + r.path.get("version") + "</h1>");
            for (JsonElement paragraph : state.data.getAsJsonObject("consent").getAsJsonArray("text"))
                page.append("<p>").append(paragraph.getAsString()).append("</p>");
            return ApiServer.page(page.append("</body></html>").toString());
        });
        server.route("POST", V1 + "register_push_notification", r -> {
            String token = r.bodyString("token");
            if (token == null || token.isEmpty()) return error(422, "The token field is required.");
            if (r.account != null) r.account.pushTokens.put(r.bodyString("device_id"), token);
            return ok(Map.of("message", "Registered."));
        });
        registerAuth(server);
        server.route("GET", V1 + "home", r -> feed(null, r.queryInt("limit", 20)));
        server.route("GET", V1 + "movie/home", r -> feed("movie", r.queryInt("limit", 20)));
        server.route("GET", V1 + "series/home", r -> feed("series", r.queryInt("limit", 20)));
    }

    private static final java.util.regex.Pattern EMAIL = java.util.regex.Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final java.util.regex.Pattern TELNO = java.util.regex.Pattern.compile("0\\d{8,9}");

    private static JsonObject ref(ApiState.PendingCode pending) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ref", pending.ref);
        reply.addProperty("message", "Sent.");
        return reply;
    }

    /** Sign-in, sign-up with its codes, password reset, QR device sign-in. */
    private void registerAuth(ApiServer server) {
        server.route("POST", V1 + "account/login", r -> {
            ApiState.Account account = state.findAccount(String.valueOf(r.bodyString("username")));
            if (account == null || account.password == null || !account.password.equals(r.bodyString("password")))
                return error(401, "Invalid username or password.");
            if (!account.verified) return error(403, "Please verify your account first.");
            return authReply(state.issueTokens(account));
        });
        server.route("POST", V1 + "account/fblogin", r -> {
            String userId = r.bodyString("user_id");
            if (userId == null || r.bodyString("token") == null) return error(401, "Invalid Facebook token.");
            ApiState.Account account = state.findFacebookAccount(userId);
            if (account == null) {
                account = state.createAccount(null, null, null, state.consentVersion());
                account.facebookId = userId;
                account.verified = true;
            }
            return authReply(state.issueTokens(account));
        });
        server.route("POST", V1 + "signup/email", r -> signUp(r, r.bodyString("email"), EMAIL, true));
        server.route("POST", V1 + "signup/telno", r -> signUp(r, r.bodyString("telno"), TELNO, false));
        server.route("POST", V1 + "signup/email_verify", r -> verifySignUp(r, "signup-email"));
        server.route("POST", V1 + "signup/telno_verify", r -> verifySignUp(r, "signup-telno"));
        server.route("POST", V1 + "signup/email_resend", this::resend);
        server.route("POST", V1 + "signup/otp_resend", this::resend);
        server.route("POST", V1 + "account/forget_password_email", r -> {
            ApiState.Account account = state.findAccount(String.valueOf(r.bodyString("email")));
            if (account == null || account.email == null) return error(422, "No account uses this e-mail address.");
            state.sendCode(account, "reset-email");
            return ok(Map.of("status", "success", "message", "A reset link was sent."));
        });
        server.route("POST", V1 + "account/forget_password_telno", r -> {
            ApiState.Account account = state.findAccount(String.valueOf(r.bodyString("telno")));
            if (account == null || account.telno == null) return error(422, "No account uses this phone number.");
            return ok(ref(state.sendCode(account, "reset-telno")));
        });
        server.route("POST", V1 + "account/resend_forget_password_telno", this::resend);
        server.route("POST", V1 + "account/verify_forget_password_telno", r -> {
            ApiState.Account account = state.takeCode(r.body.get("ref").getAsInt(), r.bodyString("code"), "reset-telno");
            if (account == null) return error(422, "The OTP is invalid.");
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "success");
            reply.addProperty("message", "Verified.");
            reply.add("data", state.issueTokens(account));
            return new ApiServer.Reply(200, reply);
        });
        server.signedIn("POST", V1 + "account/new_password", r -> {
            String password = r.bodyString("password");
            if (password == null || password.length() < 6) return error(422, "The password must be at least 6 characters.");
            if (!password.equals(r.bodyString("password_confirmation"))) return error(422, "The passwords do not match.");
            r.account.password = password;
            return ok(Map.of("status", "success", "message", "Password changed."));
        });
        server.route("POST", V1 + "account/devicetoken", r -> {
            JsonObject token = new JsonObject();
            token.addProperty("token", state.newDeviceToken());
            return ApiServer.data(token);
        });
        server.route("POST", V1 + "account/devicelogin", r -> {
            String token = r.bodyString("token");
            if (!state.knowsDeviceToken(token)) return error(404, "Unknown device token.");
            ApiState.Account account = state.takeAllowedDevice(token);
            if (account == null) return error(401, "Waiting for a signed-in phone to allow this device.");
            return authReply(state.issueTokens(account));
        });
        server.signedIn("POST", V1 + "account/allowdevice", r ->
                state.allowDevice(r.bodyString("token"), r.account) ? ok(Map.of("status", "success", "message", "Allowed."))
                        : error(404, "Unknown device token."));
    }

    private ApiServer.Reply signUp(ApiServer.Request r, String id, java.util.regex.Pattern format, boolean email) {
        String password = r.bodyString("password");
        if (id == null || !format.matcher(id).matches()) return error(422, email ? "The e-mail address is invalid." : "The phone number is invalid.");
        if (state.findAccount(id) != null) return error(422, email ? "The e-mail address is already used." : "The phone number is already used.");
        if (password == null || password.length() < 6) return error(422, "The password must be at least 6 characters.");
        ApiState.Account account = state.createAccount(email ? id : null, email ? null : id, password, r.body.get("accept_version").getAsInt());
        return ok(ref(state.sendCode(account, email ? "signup-email" : "signup-telno")));
    }

    private ApiServer.Reply verifySignUp(ApiServer.Request r, String purpose) {
        ApiState.Account account = state.takeCode(r.body.get("ref").getAsInt(), r.bodyString("code"), purpose);
        if (account == null) return error(422, "The code is invalid.");
        account.verified = true;
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.add("data", state.issueTokens(account));
        return new ApiServer.Reply(200, reply);
    }

    private ApiServer.Reply resend(ApiServer.Request r) {
        ApiState.PendingCode pending = state.resendCode(r.body.get("ref").getAsInt());
        return pending == null ? error(422, "Unknown reference.") : ok(ref(pending));
    }

    private ApiServer.Reply authReply(JsonObject auth) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.add("data", auth);
        return new ApiServer.Reply(200, reply);
    }

    /** A partner's token signs in the account the partner registered it for. */
    private ApiServer.Reply partnerLogin(ApiServer.Request r) {
        String token = r.bodyString("token");
        for (JsonElement e : state.data.getAsJsonArray("partner_tokens")) {
            JsonObject partner = e.getAsJsonObject();
            if (!partner.get("token").getAsString().equals(token)) continue;
            String email = partner.get("email").getAsString();
            ApiState.Account account = state.findAccount(email);
            if (account == null) {
                account = state.createAccount(email, null, null, state.consentVersion());
                account.verified = true;
            }
            return authReply(state.issueTokens(account));
        }
        return error(401, "Invalid token.");
    }

    /** The newest titles first, then one section per genre; kind limits it to movies or series. */
    private ApiServer.Reply feed(String kind, int limit) {
        List<JsonObject> products = new ArrayList<>();
        for (JsonElement e : state.products()) {
            JsonObject p = e.getAsJsonObject();
            if (kind == null || kind.equals(p.get("kind").getAsString())) products.add(p);
        }
        ApiServer.Reply reply = feedOf(products, limit);
        if (kind != null) return reply;
        // The home feed leads with the newest series and the newest movies instead of one "New".
        JsonArray byGenre = reply.json.getAsJsonObject().getAsJsonArray("data");
        JsonArray sections = new JsonArray();
        sections.add(section("New Series", "product-series", newest(products, "series"), limit));
        sections.add(section("Newly Added", "product-new", newest(products, "movie"), limit));
        for (int i = 1; i < byGenre.size(); i++) sections.add(byGenre.get(i));
        return ApiServer.data(sections);
    }

    static List<JsonObject> newest(List<JsonObject> products, String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : products) if (kind.equals(p.get("kind").getAsString())) list.add(p);
        list.sort(Comparator.comparingInt((JsonObject p) -> p.get("year").getAsInt()).reversed());
        return list;
    }

    static ApiServer.Reply feedOf(List<JsonObject> products, int limit) {
        products = new ArrayList<>(products);
        products.sort(Comparator.comparingInt((JsonObject p) -> p.get("year").getAsInt()).reversed());
        JsonArray sections = new JsonArray();
        sections.add(section("New", "new", products, limit));
        Map<String, List<JsonObject>> byGenre = new LinkedHashMap<>();
        for (JsonObject p : products)
            for (JsonElement g : p.getAsJsonArray("genres")) byGenre.computeIfAbsent(g.getAsString(), k -> new ArrayList<>()).add(p);
        byGenre.forEach((genre, items) -> sections.add(section(genre, genre.toLowerCase(), items, limit, genre)));
        return ApiServer.data(sections);
    }

    /** How many titles a home row shows at most; a genre row with more links to its whole list. */
    private static final int ROW_SIZE = 2;

    private static JsonObject section(String title, String slug, List<JsonObject> products, int limit) {
        return section(title, slug, products, limit, null);
    }

    private static JsonObject section(String title, String slug, List<JsonObject> products, int limit, String genre) {
        JsonObject section = new JsonObject();
        section.addProperty("title", title);
        section.addProperty("type", "product");
        section.addProperty("slug", slug);
        JsonArray items = new JsonArray();
        int shown = Math.min(genre == null ? limit : Math.min(limit, ROW_SIZE), products.size());
        for (JsonObject p : products.subList(0, shown)) items.add(homeItem(p));
        section.add("items", items);
        if (genre != null && shown < products.size()) {
            JsonObject more = new JsonObject();
            more.addProperty("page", "category");
            more.addProperty("value", genre);
            section.add("more", more);
        }
        return section;
    }

    static JsonObject homeItem(JsonObject p) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"id", "title", "description", "year", "kind", "poster", "banner", "duration"})
            if (p.has(key)) item.add(key, p.get(key));
        item.add("image_url", p.get("poster"));
        item.addProperty("url", "monomax://product/detail/" + p.get("id").getAsInt());
        item.addProperty("slug", p.get("title").getAsString().toLowerCase().replace(' ', '-'));
        return item;
    }
}
