package com.misazo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.misazo.stub.ApiServer.error;

/**
 * The sport endpoints, computed from the "sport" part of api-data.json: the sport home (competitions,
 * matches and videos, narrowed to a chosen competition), the video list, a match, the matches after
 * one, and the streams of matches and videos, with the upsell when the account's package does not
 * cover them.
 */
final class ApiSportRoutes {
    private static final String V1 = "/api/v1/";
    private final ApiState state;

    ApiSportRoutes(ApiState state) {
        this.state = state;
    }

    private JsonArray all(String part) {
        return state.data.getAsJsonObject("sport").getAsJsonArray(part);
    }

    private JsonObject competition(String slug) {
        for (JsonElement c : all("competitions")) if (c.getAsJsonObject().get("slug").getAsString().equals(slug)) return c.getAsJsonObject();
        return new JsonObject();
    }

    private static JsonObject team(String name) {
        JsonObject team = new JsonObject();
        team.addProperty("name", name);
        team.addProperty("logo", "");
        return team;
    }

    private JsonObject match(JsonObject m, ApiState.Account account) {
        JsonObject match = new JsonObject();
        match.add("id", m.get("id"));
        match.add("match_date", m.get("match_date"));
        match.add("match_status", m.get("match_status"));
        match.add("home_team", team(m.get("home").getAsString()));
        match.add("away_team", team(m.get("away").getAsString()));
        match.add("competition_info", competition(m.get("competition").getAsString()));
        match.addProperty("thumbnail_url", "");
        match.addProperty("watch_tier_allowed", m.get("watch_tier_allowed").getAsBoolean() || (account != null && account.hasPackage));
        match.add("track", track("match", m.get("id")));
        return match;
    }

    /** The analytics event that a press on the item reports. */
    private static JsonArray track(String contentType, JsonElement id) {
        JsonObject params = new JsonObject();
        params.addProperty("content_type", contentType);
        params.add("content_id", id);
        JsonObject event = new JsonObject();
        event.addProperty("event", "sport_home_item_clicked");
        event.add("params", params);
        JsonArray track = new JsonArray();
        track.add(event);
        return track;
    }

    private JsonObject video(JsonObject v, ApiState.Account account) {
        JsonObject video = new JsonObject();
        for (String key : new String[]{"id", "title", "duration", "created_at"}) video.add(key, v.get(key));
        video.addProperty("category_display", competition(v.get("competition").getAsString()).get("name").getAsString());
        video.addProperty("thumbnail_url", "");
        video.addProperty("watch_tier_allowed", v.get("watch_tier_allowed").getAsBoolean() || (account != null && account.hasPackage));
        video.add("track", track("vod", v.get("id")));
        return video;
    }

    private static boolean chosen(JsonObject item, String competition) {
        return competition == null || item.get("competition").getAsString().equals(competition);
    }

    private static JsonObject section(String layout, String title, String contentType, JsonArray items) {
        JsonObject section = new JsonObject();
        section.addProperty("layout_type", layout);
        section.addProperty("title", title);
        section.addProperty("content_type", contentType);
        section.addProperty("can_see_more", true);
        section.add("items", items);
        return section;
    }

    /** A match's or video's stream: its HLS link, with the upsell when the account's package does not cover it. */
    private static ApiServer.Reply streams(JsonObject item, String prefix, String baseUrl) {
        item.add("streams", ApiServer.hlsStreams(baseUrl + "api/v1/streams/" + prefix + item.get("id").getAsInt() + ".m3u8"));
        boolean allowed = item.get("watch_tier_allowed").getAsBoolean();
        JsonObject upsell = new JsonObject();
        upsell.addProperty("title", "Sports package");
        upsell.addProperty("message", "Upgrade to watch the whole match.");
        JsonObject cta = new JsonObject();
        cta.addProperty("label", "Upgrade");
        cta.addProperty("deeplink", "monomax://package_list?category_id=2");
        JsonObject action = new JsonObject();
        action.add("cta1", cta);
        upsell.add("action", action);
        JsonObject extra = new JsonObject();
        extra.addProperty("is_show_upsell", !allowed);
        extra.add("upsell", upsell);
        JsonObject reply = new JsonObject();
        reply.add("data", item);
        reply.add("extra", extra);
        return new ApiServer.Reply(200, reply);
    }

    void register(ApiServer server) {
        server.route("GET", V1 + "sports/home", r -> {
            String competition = r.query.get("competition[]");
            JsonArray sections = new JsonArray();
            sections.add(section("competition", "Competitions", "competition", all("competitions").deepCopy()));
            JsonArray matches = new JsonArray();
            for (JsonElement m : all("matches")) if (chosen(m.getAsJsonObject(), competition)) matches.add(match(m.getAsJsonObject(), r.account));
            sections.add(section("match", "Matches", "live", matches));
            JsonArray videos = new JsonArray();
            for (JsonElement v : all("videos")) if (chosen(v.getAsJsonObject(), competition)) videos.add(video(v.getAsJsonObject(), r.account));
            sections.add(section("vod", "Highlights", "highlight", videos));
            return ApiServer.data(sections);
        });
        server.route("GET", V1 + "sports/vods", r -> {
            String competition = r.query.get("competition[]");
            JsonArray videos = new JsonArray();
            for (JsonElement v : all("videos")) if (chosen(v.getAsJsonObject(), competition)) videos.add(video(v.getAsJsonObject(), r.account));
            JsonObject page = new JsonObject();
            page.add("data", videos);
            page.add("competitions", all("competitions").deepCopy());
            page.addProperty("current_page", r.queryInt("page", 1));
            page.addProperty("has_next_page", false);
            return new ApiServer.Reply(200, page);
        });
        server.route("GET", V1 + "sports/matches/next", r -> {
            JsonArray matches = new JsonArray();
            for (JsonElement m : all("matches")) {
                JsonObject match = m.getAsJsonObject();
                if (match.get("id").getAsInt() != r.queryInt("id", 0) && !match.get("match_status").getAsString().equals("completed")) matches.add(match(match, r.account));
            }
            JsonObject page = new JsonObject();
            page.add("data", matches);
            page.addProperty("has_next_page", false);
            return new ApiServer.Reply(200, page);
        });
        server.route("GET", V1 + "sports/matches/{id}", r -> {
            for (JsonElement m : all("matches")) if (m.getAsJsonObject().get("id").getAsInt() == r.pathInt("id")) return ApiServer.data(match(m.getAsJsonObject(), r.account));
            return error(404, "No such match.");
        });
        server.signedIn("GET", V1 + "sports/matches/{id}/streams", r -> {
            for (JsonElement m : all("matches")) {
                if (m.getAsJsonObject().get("id").getAsInt() == r.pathInt("id")) return streams(match(m.getAsJsonObject(), r.account), "match-", r.baseUrl);
            }
            return error(404, "No such match.");
        });
        server.signedIn("GET", V1 + "sports/vods/{id}/streams", r -> {
            for (JsonElement v : all("videos")) {
                if (v.getAsJsonObject().get("id").getAsInt() == r.pathInt("id")) return streams(video(v.getAsJsonObject(), r.account), "video-", r.baseUrl);
            }
            return error(404, "No such video.");
        });
    }
}
