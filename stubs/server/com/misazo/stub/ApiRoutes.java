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
        server.signedIn("GET", V1 + "account/check_consent", r -> {
            JsonObject consent = new JsonObject();
            consent.addProperty("accepted", r.account.acceptedConsent);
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
        server.route("GET", "/consent/{version}", r -> ApiServer.page("<html><body><h1>Consent "
                + r.path.get("version") + "</h1><p>" + state.data.getAsJsonObject("consent").get("text").getAsString() + "</p></body></html>"));
        server.route("POST", V1 + "register_push_notification", r -> {
            String token = r.bodyString("token");
            if (token == null || token.isEmpty()) return error(422, "The token field is required.");
            if (r.account != null) r.account.pushTokens.put(r.bodyString("device_id"), token);
            return ok(Map.of("message", "Registered."));
        });
        server.route("GET", V1 + "home", r -> feed(null, r.queryInt("limit", 20)));
        server.route("GET", V1 + "movie/home", r -> feed("movie", r.queryInt("limit", 20)));
        server.route("GET", V1 + "series/home", r -> feed("series", r.queryInt("limit", 20)));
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
            if (account == null) account = state.createAccount(email, null, null, state.consentVersion());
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
        products.sort(Comparator.comparingInt((JsonObject p) -> p.get("year").getAsInt()).reversed());
        JsonArray sections = new JsonArray();
        sections.add(section("New", "new", products, limit));
        Map<String, List<JsonObject>> byGenre = new LinkedHashMap<>();
        for (JsonObject p : products)
            for (JsonElement g : p.getAsJsonArray("genres")) byGenre.computeIfAbsent(g.getAsString(), k -> new ArrayList<>()).add(p);
        byGenre.forEach((genre, items) -> sections.add(section(genre, genre.toLowerCase(), items, limit)));
        JsonObject reply = new JsonObject();
        reply.add("data", sections);
        return new ApiServer.Reply(200, reply);
    }

    private JsonObject section(String title, String slug, List<JsonObject> products, int limit) {
        JsonObject section = new JsonObject();
        section.addProperty("title", title);
        section.addProperty("type", "poster");
        section.addProperty("slug", slug);
        JsonArray items = new JsonArray();
        for (JsonObject p : products.subList(0, Math.min(limit, products.size()))) items.add(homeItem(p));
        section.add("items", items);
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
