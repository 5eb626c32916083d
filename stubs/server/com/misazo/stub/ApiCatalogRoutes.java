/*
 * The catalogue endpoints of the API stand-in (not the real service): products, lists by genre,
 * origin, tag, category and person, search, favourites, history and progress, reminders, streams,
 * live TV and the inbox, each computed from ApiState and the request.
 */
package com.misazo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import static com.misazo.stub.ApiServer.error;
import static com.misazo.stub.ApiServer.ok;

final class ApiCatalogRoutes {
    private static final String V1 = "/api/v1/";
    private final ApiState state;

    ApiCatalogRoutes(ApiState state) {
        this.state = state;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static boolean has(JsonObject p, String listKey, String value) {
        for (JsonElement e : p.getAsJsonArray(listKey))
            if (e.getAsString().equalsIgnoreCase(value)) return true;
        return false;
    }

    private List<JsonObject> products(Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.products())
            if (filter.test(e.getAsJsonObject())) list.add(e.getAsJsonObject());
        return list;
    }

    private static String slug(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    private String personSlug(String name) {
        for (JsonElement e : state.data.getAsJsonArray("people"))
            if (str(e.getAsJsonObject(), "name").equals(name)) return str(e.getAsJsonObject(), "slug");
        return slug(name);
    }

    /** A product as ProductElement, with the account's favourite mark and progress. */
    JsonObject product(JsonObject p, ApiState.Account account, String baseUrl) {
        int id = p.get("id").getAsInt();
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "title", "description", "year", "kind", "duration", "rate", "poster", "banner", "tags", "actors", "directors"})
            if (p.has(key)) o.add(key, p.get(key));
        o.addProperty("detail", str(p, "description"));
        o.add("categories", p.get("genres"));
        o.addProperty("lposter", str(p, "poster"));
        o.addProperty("promo", str(p, "banner"));
        o.addProperty("url", "monomax://product/detail/" + id);
        o.addProperty("updated", "2026-12-01T00:00:00+07:00");
        o.addProperty("is_favorited", account != null && account.favorites.contains(id));
        o.addProperty("has_active_package", account != null && account.hasPackage);
        if (account != null && account.hasPackage) {
            JsonObject member = new JsonObject();
            member.addProperty("package_tier", "MINI");
            o.add("member", member);
        }
        for (String kind : new String[]{"actors", "directors"}) {
            JsonArray people = new JsonArray();
            for (JsonElement name : p.getAsJsonArray(kind)) {
                JsonObject person = new JsonObject();
                person.addProperty("name", name.getAsString());
                person.addProperty("slug", personSlug(name.getAsString()));
                people.add(person);
            }
            o.add(kind + "_list", people);
        }
        JsonObject availability = new JsonObject();
        availability.addProperty("start", "2020-01-01T00:00:00+07:00");
        availability.addProperty("end", "2099-12-31T23:59:59+07:00");
        availability.addProperty("status", true);
        o.add("availability", availability);
        JsonArray episodes = new JsonArray();
        if (p.has("episodes"))
            for (JsonElement e : p.getAsJsonArray("episodes")) {
                JsonObject ep = e.getAsJsonObject();
                JsonObject episode = new JsonObject();
                episode.add("id", ep.get("id"));
                episode.add("title", ep.get("title"));
                episode.add("episode", ep.get("number"));
                episode.add("duration", p.get("duration"));
                episode.add("availability", availability);
                if (ep.has("free_in_days")) {
                    // Released to all later; until then a package holder may buy it early (fast track), from today.
                    java.time.OffsetDateTime today = java.time.OffsetDateTime.now().truncatedTo(java.time.temporal.ChronoUnit.DAYS);
                    JsonObject later = availability.deepCopy();
                    later.addProperty("start", today.plusDays(ep.get("free_in_days").getAsInt()).format(java.time.format.DateTimeFormatter.ISO_OFFSET_DATE_TIME));
                    later.addProperty("status", false);
                    episode.add("availability", later);
                    JsonObject fastTrack = new JsonObject();
                    fastTrack.addProperty("can_buy", account != null && account.hasPackage);
                    fastTrack.addProperty("start_at", today.format(java.time.format.DateTimeFormatter.ISO_OFFSET_DATE_TIME));
                    episode.add("fasttrack", fastTrack);
                }
                episode.addProperty("watch_tier_allowed", ep.get("free").getAsBoolean() || (account != null && account.hasPackage));
                episode.add("progress", progress(account, id, ep.get("id").getAsInt()));
                episodes.add(episode);
            }
        o.add("episodes", episodes);
        o.addProperty("num_episodes", episodes.size());
        o.add("progress", progress(account, id, p.has("episodes") ? -1 : id));
        JsonArray trailers = new JsonArray();
        JsonObject trailer = new JsonObject();
        trailer.addProperty("id", id * 10);
        trailer.addProperty("title", str(p, "title") + " trailer");
        trailer.add("streams", streams(baseUrl, "trailer-" + id));
        trailers.add(trailer);
        o.add("trailers", trailers);
        return o;
    }

    /** The newest progress of the product (episode -1: any episode). */
    private JsonObject progress(ApiState.Account account, int productId, int episodeId) {
        if (account == null) return null;
        JsonObject found = null;
        for (Map.Entry<String, int[]> e : account.progress.entrySet()) {
            String[] key = e.getKey().split(":");
            if (Integer.parseInt(key[0]) != productId || (episodeId != -1 && Integer.parseInt(key[1]) != episodeId)) continue;
            found = new JsonObject();
            found.addProperty("second", e.getValue()[0]);
            found.addProperty("duration", e.getValue()[1]);
            found.addProperty("updated_at", "2026-12-16T00:00:00+07:00");
        }
        return found;
    }

    /** StreamData: HLS manifests on this server (Thai and soundtrack), with Thai and English audio and an English subtitle. */
    private static JsonObject streams(String baseUrl, String name) {
        JsonObject element = new JsonObject();
        element.addProperty("link", baseUrl + "api/v1/streams/" + name + ".m3u8");
        element.addProperty("bitrate", "auto");
        JsonArray audios = new JsonArray();
        audios.add("th");
        audios.add("en");
        element.add("audios", audios);
        JsonArray subtitles = new JsonArray();
        JsonObject subtitle = new JsonObject();
        subtitle.addProperty("language", "en");
        subtitle.addProperty("url", baseUrl + "api/v1/streams/" + name + ".en.vtt");
        subtitles.add(subtitle);
        element.add("subtitles", subtitles);
        JsonArray list = new JsonArray();
        list.add(element);
        JsonObject soundtrack = element.deepCopy();
        soundtrack.addProperty("link", baseUrl + "api/v1/streams/" + name + "-soundtrack.m3u8");
        JsonArray soundtracks = new JsonArray();
        soundtracks.add(soundtrack);
        JsonObject group = new JsonObject();
        group.add("auto", list);
        group.add("th", list);
        group.add("soundtrack", soundtracks);
        JsonObject streams = new JsonObject();
        streams.add("hls", group);
        return streams;
    }

    private JsonObject list(List<JsonObject> products, ApiState.Account account, String baseUrl, int page, int limit) {
        JsonArray data = new JsonArray();
        int from = Math.max(0, (page - 1) * limit);
        for (int i = from; i < Math.min(products.size(), from + limit); i++) data.add(product(products.get(i), account, baseUrl));
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    private ApiServer.Reply listReply(ApiServer.Request r, Predicate<JsonObject> filter) {
        return new ApiServer.Reply(200, list(products(filter), r.account, r.baseUrl, r.queryInt("page", 1), r.queryInt("limit", 100)));
    }

    private static boolean ofType(JsonObject p, String type) {
        return type == null || type.isEmpty() || type.equals("all") || type.equals(str(p, "kind"));
    }

    private JsonObject navItem(int id, String name, String page, String value, String type, String genre, String origin) {
        JsonObject params = new JsonObject();
        params.addProperty("type", type);
        params.addProperty("genre", genre);
        params.addProperty("origin", origin);
        JsonObject more = new JsonObject();
        more.addProperty("page", page);
        more.addProperty("value", value);
        more.add("params", params);
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("name", name);
        item.addProperty("slug", slug(name));
        item.add("more", more);
        return item;
    }

    void register(ApiServer server) {
        server.signedIn("GET", V1 + "account/profile", r -> {
            JsonObject profile = new JsonObject();
            profile.addProperty("id", r.account.id);
            profile.addProperty("username", r.account.email != null ? r.account.email : r.account.telno);
            profile.addProperty("fullname", "");
            profile.addProperty("mobile", r.account.telno);
            profile.addProperty("email", r.account.email);
            profile.addProperty("customer_type", "free");
            profile.addProperty("registered_at", "2026-12-01T00:00:00+07:00");
            profile.addProperty("is_allow_iap", true);
            profile.add("subprofiles", ApiAccountRoutes.subProfiles(r.account));
            JsonArray registers = new JsonArray();
            profile.add("package_registers", registers);
            if (r.account.hasPackage) {
                JsonObject registered = new JsonObject();
                registered.addProperty("type", "subscription");
                registered.addProperty("expires_at", java.time.OffsetDateTime.now().plusDays(30).withNano(0).toString());
                registered.addProperty("is_expired", false);
                registered.addProperty("is_canceled", false);
                registered.add("package", state.data.getAsJsonArray("packages").get(0));
                profile.add("package_registered", registered);
                registers.add(registered);
            }
            return ApiServer.data(profile);
        });
        server.route("GET", V1 + "{type}/nav", r -> {
            String type = r.path.get("type");
            JsonArray data = new JsonArray();
            List<String> genres = new ArrayList<>(), origins = new ArrayList<>(), tags = new ArrayList<>();
            for (JsonObject p : products(p -> ofType(p, type))) {
                for (JsonElement g : p.getAsJsonArray("genres")) if (!genres.contains(g.getAsString())) genres.add(g.getAsString());
                if (!origins.contains(str(p, "origin"))) origins.add(str(p, "origin"));
                for (JsonElement t : p.getAsJsonArray("tags")) if (!tags.contains(t.getAsString())) tags.add(t.getAsString());
            }
            int id = 1;
            for (String g : genres) data.add(navItem(id++, g, "genre-home", g, type, g, ""));
            for (String o : origins) data.add(navItem(id++, o, "origin-home", o, type, "", o));
            for (String t : tags) data.add(navItem(id++, t, "tag", t, type, "", ""));
            return ApiServer.data(data);
        });
        server.route("GET", V1 + "{type}/genre/{genre}/home", r -> ApiRoutes.feedOf(
                products(p -> ofType(p, r.path.get("type")) && has(p, "genres", r.path.get("genre"))), r.queryInt("limit", 20)));
        server.route("GET", V1 + "{type}/origin/{origin}/home", r -> ApiRoutes.feedOf(
                products(p -> ofType(p, r.path.get("type")) && str(p, "origin").equalsIgnoreCase(r.path.get("origin"))), r.queryInt("limit", 20)));
        server.route("GET", V1 + "{type}/origin/{origin}/genre/{genre}", r -> listReply(r, p -> ofType(p, r.path.get("type"))
                && str(p, "origin").equalsIgnoreCase(r.path.get("origin")) && has(p, "genres", r.path.get("genre"))));
        server.route("GET", V1 + "tags/{tag}", r -> listReply(r, p -> has(p, "tags", r.path.get("tag"))));
        server.route("GET", V1 + "categories/{name}", r -> listReply(r, p -> has(p, "genres", r.path.get("name"))));
        server.route("GET", V1 + "people/{slug}", r -> listReply(r, p -> {
            for (String kind : new String[]{"actors", "directors"})
                for (JsonElement name : p.getAsJsonArray(kind))
                    if (personSlug(name.getAsString()).equals(r.path.get("slug")) || name.getAsString().equals(r.path.get("slug"))) return true;
            return false;
        }));
        server.route("GET", V1 + "products/{id}", r -> {
            JsonObject p = state.product(r.pathInt("id"));
            if (p == null) return error(404, "No such product.");
            return ApiServer.data(product(p, r.account, r.baseUrl));
        });
        server.route("GET", V1 + "products/{id}/related", r -> {
            JsonObject p = state.product(r.pathInt("id"));
            if (p == null) return error(404, "No such product.");
            return listReply(r, other -> other != p && other.getAsJsonArray("genres").asList().stream()
                    .anyMatch(g -> has(p, "genres", g.getAsString())));
        });
        server.route("GET", V1 + "products/{id}/trailers", r -> {
            JsonObject p = state.product(r.pathInt("id"));
            if (p == null) return error(404, "No such product.");
            return ApiServer.data(product(p, r.account, r.baseUrl).get("trailers"));
        });
        server.signedIn("GET", V1 + "products/{id}/streams", r -> {
            JsonObject p = state.product(r.pathInt("id"));
            if (p == null) return error(404, "No such product.");
            // A series with a free episode plays that episode without a package.
            boolean free = p.get("free").getAsBoolean() || (p.has("episodes") && p.getAsJsonArray("episodes").asList()
                    .stream().anyMatch(e -> e.getAsJsonObject().get("free").getAsBoolean()));
            if (!free && !r.account.hasPackage) return error(402, "A package is needed to watch this.");
            JsonObject meta = new JsonObject();
            meta.add("kind", p.get("kind"));
            meta.add("streams", streams(r.baseUrl, String.valueOf(p.get("id").getAsInt())));
            JsonArray episodes = new JsonArray();
            if (p.has("episodes"))
                for (JsonElement e : p.getAsJsonArray("episodes")) {
                    JsonObject ep = e.getAsJsonObject();
                    // Every episode is listed, in the product's order; a locked one has no streams.
                    JsonObject episode = new JsonObject();
                    episode.add("id", ep.get("id"));
                    if (ep.get("free").getAsBoolean() || r.account.hasPackage)
                        episode.add("streams", streams(r.baseUrl, p.get("id").getAsInt() + "-" + ep.get("id").getAsInt()));
                    episode.add("skippable", new JsonArray());
                    episodes.add(episode);
                }
            meta.add("episodes", episodes);
            return ApiServer.data(meta);
        });
        server.route("GET", "/api/v1/streams/{name}", r -> {
            String name = r.path.get("name");
            if (name.contains("-p")) return ApiServer.text("application/vnd.apple.mpegurl",
                    "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10.0,\n" + name + "-0.ts\n#EXT-X-ENDLIST\n");
            // A manifest offers two qualities.
            StringBuilder variants = new StringBuilder("#EXTM3U\n");
            for (int height : new int[]{360, 720})
                variants.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(height * 2000).append(",RESOLUTION=").append(height * 16 / 9).append('x')
                        .append(height).append(",CODECS=\"avc1.4d401e,mp4a.40.2\"\n").append(name.replace(".m3u8", "")).append("-p").append(height).append(".m3u8\n");
            return ApiServer.text("application/vnd.apple.mpegurl", variants.toString());
        });
        server.signedIn("POST", V1 + "products/{productId}/{episodeId}/watch", r -> {
            if (state.product(r.pathInt("productId")) == null) return error(404, "No such product.");
            String key = r.path.get("productId") + ":" + r.path.get("episodeId");
            r.account.progress.remove(key);
            r.account.progress.put(key, new int[]{r.body.get("pos").getAsInt(), r.body.get("len").getAsInt()});
            return ok(Map.of("status", "success", "message", "Saved."));
        });
        server.signedIn("POST", V1 + "player/closed", r -> {
            r.account.closedPlayers++;
            return ok(Map.of("status", "success", "message", "Closed."));
        });
        server.signedIn("GET", V1 + "fav", r -> {
            JsonArray data = new JsonArray();
            for (int id : r.account.favorites) {
                JsonObject fav = new JsonObject();
                fav.addProperty("id", id);
                fav.addProperty("product_id", id);
                fav.add("product", product(state.product(id), r.account, r.baseUrl));
                data.add(fav);
            }
            return ApiServer.data(data);
        });
        server.signedIn("POST", V1 + "products/{id}/add_fav", r -> mark(r, r.account.favorites, true));
        server.signedIn("POST", V1 + "products/{id}/delete_fav", r -> mark(r, r.account.favorites, false));
        server.signedIn("POST", V1 + "products/{id}/remind", r -> mark(r, r.account.reminders, true));
        server.signedIn("POST", V1 + "products/{id}/delete_remind", r -> mark(r, r.account.reminders, false));
        server.signedIn("GET", "/api/v2/history", r -> {
            JsonArray data = new JsonArray();
            List<String> keys = new ArrayList<>(r.account.progress.keySet());
            for (int i = keys.size() - 1; i >= 0; i--) {
                String[] key = keys.get(i).split(":");
                int[] value = r.account.progress.get(keys.get(i));
                JsonObject item = new JsonObject();
                item.addProperty("id", i + 1);
                item.addProperty("product_id", Integer.parseInt(key[0]));
                item.addProperty("episode_id", Integer.parseInt(key[1]));
                item.addProperty("position", value[0]);
                item.addProperty("length", value[1]);
                item.add("product", product(state.product(Integer.parseInt(key[0])), r.account, r.baseUrl));
                data.add(item);
            }
            return ApiServer.data(data);
        });
        server.signedIn("POST", "/api/v2/history/all/delete", r -> {
            r.account.progress.clear();
            return ok(Map.of("status", "success", "message", "History deleted."));
        });
        server.route("GET", V1 + "upcoming", r -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : state.data.getAsJsonArray("upcoming")) {
                JsonObject u = e.getAsJsonObject().deepCopy();
                u.addProperty("has_reminder", String.valueOf(r.account != null && r.account.reminders.contains(u.get("id").getAsInt())));
                data.add(u);
            }
            return ApiServer.data(data);
        });
        server.route("GET", V1 + "search/keyword", r -> {
            String q = r.query("q", "").trim().toLowerCase(Locale.ROOT);
            return new ApiServer.Reply(200, list(products(p -> !q.isEmpty() && (str(p, "title").toLowerCase(Locale.ROOT).contains(q)
                    || str(p, "description").toLowerCase(Locale.ROOT).contains(q))), r.account, r.baseUrl, r.queryInt("page", 1), r.queryInt("limit", 20)));
        });
        server.route("GET", V1 + "highlights", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject p : ApiRoutes.newest(products(p -> true), "series")) data.add(product(p, r.account, r.baseUrl));
            return ApiServer.data(data);
        });
        server.route("GET", V1 + "search/title/popular", r -> listReply(r, p -> true));
        server.route("GET", V1 + "search/keyword/popular", r -> {
            JsonArray data = new JsonArray();
            for (JsonElement k : state.data.getAsJsonArray("keywords")) {
                JsonObject keyword = new JsonObject();
                keyword.add("keyword", k);
                keyword.addProperty("count", products(p -> str(p, "title").toLowerCase(Locale.ROOT).contains(k.getAsString())).size());
                data.add(keyword);
            }
            return ApiServer.data(data);
        });
        server.route("GET", V1 + "search/options", r -> {
            List<String> genres = new ArrayList<>();
            for (JsonObject p : products(p -> true))
                for (JsonElement g : p.getAsJsonArray("genres")) if (!genres.contains(g.getAsString())) genres.add(g.getAsString());
            JsonArray data = new JsonArray();
            data.add(option("Type", "kind", List.of("all", "movie", "series")));
            List<String> genreKeys = new ArrayList<>(List.of("all"));
            genreKeys.addAll(genres);
            data.add(option("Genre", "genre", genreKeys));
            data.add(option("Sort", "sort", List.of("newest", "oldest", "title")));
            return ApiServer.data(data);
        });
        server.route("GET", V1 + "search/product", r -> {
            String genre = r.query("genre", "all");
            List<JsonObject> found = products(p -> ofType(p, r.query("kind", "all")) && (genre.equals("all") || has(p, "genres", genre)));
            String sort = r.query("sort", "newest");
            found.sort(java.util.Comparator.comparing((JsonObject p) -> sort.equals("title") ? str(p, "title") : String.format("%06d", p.get("year").getAsInt())));
            if (sort.equals("newest")) java.util.Collections.reverse(found);
            return new ApiServer.Reply(200, list(found, r.account, r.baseUrl, r.queryInt("page", 1), r.queryInt("limit", 100)));
        });
        server.route("GET", V1 + "livetv/home", r -> {
            JsonArray channels = new JsonArray();
            for (JsonElement e : state.data.getAsJsonArray("channels")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject channel = new JsonObject();
                channel.add("id", c.get("id"));
                channel.add("title", c.get("title"));
                channel.add("description", c.get("description"));
                channel.addProperty("image_url", "");
                JsonObject streams = ApiServer.hlsStreams(r.baseUrl + "api/v1/streams/channel-" + c.get("id").getAsInt() + ".m3u8");
                streams.getAsJsonObject("hls").getAsJsonObject("default").addProperty("bitrate", "auto");
                channel.add("streams", streams);
                channel.addProperty("drm_enabled", false);
                channel.addProperty("watch_tier_allowed", r.account != null);
                channels.add(channel);
            }
            JsonObject data = new JsonObject();
            data.add("channels", channels);
            return ApiServer.data(data);
        });
        server.signedIn("GET", V1 + "livetv/channels/{id}/streams", r -> {
            return ApiServer.data(ApiServer.hlsStreams(r.baseUrl + "api/v1/streams/channel-" + r.pathInt("id") + ".m3u8"));
        });
        server.route("GET", V1 + "livetv/channels/{id}/programs", r -> {
            for (JsonElement e : state.data.getAsJsonArray("channels")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("id").getAsInt() != r.pathInt("id")) continue;
                JsonArray items = new JsonArray();
                int n = 0;
                for (JsonElement pe : c.getAsJsonArray("programs")) {
                    JsonArray program = pe.getAsJsonArray();
                    JsonObject item = new JsonObject();
                    item.addProperty("id", c.get("id").getAsInt() * 100 + n++);
                    item.add("title", program.get(0));
                    item.add("channel_id", c.get("id"));
                    item.addProperty("begin_time", "2026-12-16T" + program.get(1).getAsString() + ":00+07:00");
                    item.addProperty("end_time", "2026-12-16T" + program.get(2).getAsString() + ":00+07:00");
                    items.add(item);
                }
                JsonObject day = new JsonObject();
                day.addProperty("date", "2026-12-16");
                day.add("items", items);
                JsonArray data = new JsonArray();
                data.add(day);
                return ApiServer.data(data);
            }
            return error(404, "No such channel.");
        });
        server.signedIn("GET", V1 + "inbox/recent", r -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : state.data.getAsJsonArray("inbox")) {
                JsonObject m = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.add("subject", m.get("subject"));
                item.add("message", m.get("message"));
                item.add("received_at", m.get("received_at"));
                item.addProperty("is_new", !r.account.inboxRead.contains(m.get("id").getAsInt()));
                JsonObject target = new JsonObject();
                target.addProperty("page", "product");
                target.add("product_id", m.get("product_id"));
                item.add("target", target);
                items.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            return ApiServer.data(data);
        });
        server.signedIn("GET", V1 + "inbox/unreadcount", r -> {
            int count = 0;
            for (JsonElement e : state.data.getAsJsonArray("inbox"))
                if (!r.account.inboxRead.contains(e.getAsJsonObject().get("id").getAsInt())) count++;
            JsonObject data = new JsonObject();
            data.addProperty("count", count);
            return ApiServer.data(data);
        });
        server.signedIn("POST", V1 + "inbox/markasread", r -> {
            for (JsonElement e : state.data.getAsJsonArray("inbox")) r.account.inboxRead.add(e.getAsJsonObject().get("id").getAsInt());
            return ok(Map.of("message", "Marked as read."));
        });
    }

    private JsonObject option(String label, String field, List<String> keys) {
        JsonArray options = new JsonArray();
        for (String key : keys) {
            JsonObject o = new JsonObject();
            o.addProperty("key", key);
            o.addProperty("value", key);
            o.addProperty("default", key.equals(keys.get(0)));
            options.add(o);
        }
        JsonObject group = new JsonObject();
        group.addProperty("label", label);
        group.addProperty("field", field);
        group.add("options", options);
        return group;
    }

    private ApiServer.Reply mark(ApiServer.Request r, java.util.Set<Integer> set, boolean add) {
        int id = r.pathInt("id");
        if (add) set.add(id); else set.remove(id);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.addProperty("message", add ? "Added." : "Removed.");
        return new ApiServer.Reply(200, reply);
    }
}
