/*
 * The account endpoints of the API stand-in (not the real service): devices, account deletion,
 * sub-profiles, packages, purchases and redeem codes. Entitlement stays in force: packages are
 * listed, but every purchase verification and every redeem code is refused.
 */
package com.misazo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static com.misazo.stub.ApiServer.error;
import static com.misazo.stub.ApiServer.ok;

final class ApiAccountRoutes {
    private static final String V1 = "/api/v1/";
    private final ApiState state;

    ApiAccountRoutes(ApiState state) {
        this.state = state;
    }

    private static ApiServer.Reply data(JsonElement data) {
        return ApiServer.data(data);
    }

    static JsonArray subProfiles(ApiState.Account account) {
        JsonArray list = new JsonArray();
        for (String[] p : account.subProfiles) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Integer.parseInt(p[0]));
            o.addProperty("name", p[1]);
            o.addProperty("template_id", Integer.parseInt(p[2]));
            o.addProperty("avatar_url", "");
            o.addProperty("is_kid", Boolean.parseBoolean(p[3]));
            list.add(o);
        }
        return list;
    }

    private String[] subProfile(ApiState.Account account, int id) {
        for (String[] p : account.subProfiles) if (Integer.parseInt(p[0]) == id) return p;
        return null;
    }

    void register(ApiServer server) {
        server.signedIn("GET", V1 + "devices", r -> {
            JsonArray list = new JsonArray();
            for (int i = 0; i < r.account.devices.size(); i++) {
                String[] d = r.account.devices.get(i);
                JsonObject o = new JsonObject();
                o.addProperty("id", Integer.parseInt(d[0]));
                o.addProperty("device", d[1]);
                o.addProperty("client", d[1]);
                o.addProperty("device_class", "phone");
                o.addProperty("ip", "127.0.0.1");
                o.addProperty("location", "");
                o.addProperty("is_current_device", i == r.account.devices.size() - 1);
                o.addProperty("created_at", d[2]);
                list.add(o);
            }
            return ApiServer.data(list);
        });
        server.signedIn("POST", V1 + "devices/{id}/remove", r ->
                r.account.devices.removeIf(d -> d[0].equals(r.path.get("id"))) ? ok(Map.of("status", "success", "message", "Removed."))
                        : error(404, "No such device."));
        server.signedIn("GET", V1 + "account/can_delete", r -> ok(Map.of("status", "success", "can_delete", !r.account.hasPackage,
                "message", r.account.hasPackage ? "Cancel the subscription first." : "")));
        server.signedIn("POST", V1 + "account/delete", r -> {
            if (r.account.password == null || !r.account.password.equals(r.bodyString("password"))) return error(422, "The password is wrong.");
            r.account.deleted = true;
            return ok(Map.of("status", "success", "message", "The account will be deleted."));
        });
        server.signedIn("GET", V1 + "subprofile/avatars", r -> ApiServer.data(state.data.get("avatars")));
        server.signedIn("POST", V1 + "subprofile/add", r -> {
            String name = r.bodyString("name");
            if (name == null || name.isBlank()) return error(422, "The name is required.");
            r.account.subProfiles.add(new String[]{String.valueOf(state.nextSubProfileId()), name.trim(),
                    r.body.get("template_id").getAsString(), r.body.get("is_kid").getAsString()});
            return ok(Map.of("status", "success", "message", "Added."));
        });
        server.signedIn("POST", V1 + "subprofile/update", r -> {
            String[] p = subProfile(r.account, r.body.get("id").getAsInt());
            if (p == null) return error(404, "No such sub-profile.");
            String name = r.bodyString("name");
            if (name == null || name.isBlank()) return error(422, "The name is required.");
            p[1] = name.trim();
            p[2] = r.body.get("template_id").getAsString();
            p[3] = r.body.get("is_kid").getAsString();
            return ok(Map.of("status", "success", "message", "Updated."));
        });
        server.signedIn("POST", V1 + "subprofile/delete", r ->
                r.account.subProfiles.removeIf(p -> p[0].equals(r.body.get("id").getAsString())) ? ok(Map.of("status", "success", "message", "Deleted."))
                        : error(404, "No such sub-profile."));
        server.signedIn("GET", V1 + "account/package_status", r -> {
            JsonObject status = new JsonObject();
            status.addProperty("is_recurring", false);
            status.addProperty("is_3bb", r.account.former3bbMember);
            status.addProperty("is_expired", !r.account.hasPackage);
            status.addProperty("is_canceled", r.account.former3bbMember);
            return ApiServer.data(status);
        });
        server.signedIn("GET", V1 + "packages/verify_prepurchase", r -> {
            String sku = r.query("buying_sku", "");
            boolean known = false;
            for (JsonElement p : state.data.getAsJsonArray("packages"))
                for (String key : new String[]{"android_sku", "androidtv_sku"})
                    known |= sku.equals(p.getAsJsonObject().get(key).getAsString());
            JsonObject verify = new JsonObject();
            verify.addProperty("allow", known && !r.account.hasPackage);
            verify.addProperty("reason", known ? (r.account.hasPackage ? "already_subscribed" : "") : "unknown_sku");
            verify.addProperty("mode", "new_package");
            verify.addProperty("buying_sku", sku);
            return ApiServer.data(verify);
        });
        server.route("GET", V1 + "packages/{channel}", r -> ApiServer.data(state.data.get("packages")));
        server.signedIn("POST", V1 + "subscription/google/purchased", r -> error(402, "The purchase could not be verified."));
        server.signedIn("POST", V1 + "code/redeem", r -> {
            String code = r.bodyString("code");
            if (code == null || code.isBlank()) return error(422, "The code is required.");
            return error(404, "The code is invalid or was used.");
        });
    }
}
