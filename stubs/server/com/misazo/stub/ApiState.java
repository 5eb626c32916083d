/*
 * The API stand-in's state (not the real service): the catalogue and texts read from
 * api-data.json beside this file, and the accounts, tokens and per-account records that requests
 * create and change, all in memory. Every account is without a package.
 */
package com.misazo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ApiState {
    private static final long TOKEN_SECONDS = 30L * 24 * 3600;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static final class Account {
        public final int id;
        public String email;
        public String telno;
        public String password;
        public int acceptedConsent;
        /** Push tokens by device id. */
        public final Map<String, String> pushTokens = new LinkedHashMap<>();

        Account(int id) {
            this.id = id;
        }
    }

    public final JsonObject data;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> accessTokens = new HashMap<>();
    private final Map<String, Account> refreshTokens = new HashMap<>();

    private ApiState(JsonObject data) {
        this.data = data;
    }

    static ApiState load() throws IOException {
        String file = System.getProperty("monomax.stub.data", "stubs/server/api-data.json");
        return new ApiState(JsonParser.parseString(Files.readString(Paths.get(file), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    public synchronized Account createAccount(String email, String telno, String password, int acceptedConsent) {
        Account account = new Account(accounts.size() + 1);
        account.email = email;
        account.telno = telno;
        account.password = password;
        account.acceptedConsent = acceptedConsent;
        accounts.add(account);
        return account;
    }

    public synchronized Account findAccount(String emailOrTelno) {
        for (Account account : accounts)
            if (emailOrTelno.equalsIgnoreCase(account.email) || emailOrTelno.equals(account.telno)) return account;
        return null;
    }

    /** New access and refresh tokens for the account, as the sign-in calls return them (AuthData). */
    public synchronized JsonObject issueTokens(Account account) {
        String access = randomToken();
        String refresh = randomToken();
        accessTokens.put(access, account);
        refreshTokens.put(refresh, account);
        JsonObject auth = new JsonObject();
        auth.addProperty("access_token", access);
        auth.addProperty("refresh_token", refresh);
        auth.addProperty("expires_in", System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
        auth.addProperty("token_type", "Bearer");
        auth.addProperty("member_id", account.id);
        return auth;
    }

    /** Trades a refresh token for new tokens; the old pair stops working. Null for an unknown token. */
    public synchronized JsonObject refresh(String refreshToken) {
        Account account = refreshTokens.remove(refreshToken);
        if (account == null) return null;
        accessTokens.values().removeIf(a -> a == account);
        return issueTokens(account);
    }

    public synchronized Account accountForAccessToken(String token) {
        return accessTokens.get(token);
    }

    public int consentVersion() {
        return data.getAsJsonObject("consent").get("version").getAsInt();
    }

    public JsonArray products() {
        return data.getAsJsonArray("products");
    }

    public JsonObject product(int id) {
        for (JsonElement p : products())
            if (p.getAsJsonObject().get("id").getAsInt() == id) return p.getAsJsonObject();
        return null;
    }

    private static String randomToken() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
