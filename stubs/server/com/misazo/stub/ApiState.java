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
        public boolean verified;
        public String facebookId;
        /** Set by test code only: an account with a package may stream paid items. */
        public boolean hasPackage;
        /** A former 3BB member whose partner package was canceled and has ended. */
        public boolean former3bbMember;
        public final java.util.Set<Integer> favorites = new java.util.LinkedHashSet<>();
        public final java.util.Set<Integer> reminders = new java.util.LinkedHashSet<>();
        public final java.util.Set<Integer> inboxRead = new java.util.HashSet<>();
        /** Watch progress by "product:episode": position and length in seconds, newest last. */
        public final Map<String, int[]> progress = new LinkedHashMap<>();
        public int closedPlayers;
        public boolean deleted;
        /** The sign-ins the server saw: id, client, time. */
        public final List<String[]> devices = new ArrayList<>();
        /** Sub-profiles: id, name, avatar template id, kid ("true"/"false"). */
        public final List<String[]> subProfiles = new ArrayList<>();
        /** Push tokens by device id. */
        public final Map<String, String> pushTokens = new LinkedHashMap<>();

        Account(int id) {
            this.id = id;
        }
    }

    /** A code the server sent (OTP by SMS or a code by e-mail), waiting to be entered, by its reference. */
    public static final class PendingCode {
        public final int ref;
        public final Account account;
        public final String purpose;
        public String code;

        PendingCode(int ref, Account account, String purpose) {
            this.ref = ref;
            this.account = account;
            this.purpose = purpose;
        }
    }

    public final JsonObject data;
    private final Map<Integer, PendingCode> pendingCodes = new HashMap<>();
    /** QR device tokens shown by TVs, and the account that allowed each (null until allowed). */
    private final Map<String, Account> deviceTokens = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private int deviceIds;
    private int subProfileIds;

    public synchronized int nextSubProfileId() {
        return ++subProfileIds;
    }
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
        // Each account starts with its main sub-profile, named after it.
        String name = email != null ? email.substring(0, email.indexOf('@')) : telno != null ? telno : "Viewer";
        account.subProfiles.add(new String[]{String.valueOf(nextSubProfileId()), name, "1", "false"});
        accounts.add(account);
        return account;
    }

    public synchronized Account findAccount(String emailOrTelno) {
        for (Account account : accounts)
            if (emailOrTelno.equalsIgnoreCase(account.email) || emailOrTelno.equals(account.telno)) return account;
        return null;
    }

    public synchronized Account findFacebookAccount(String userId) {
        for (Account account : accounts)
            if (userId.equals(account.facebookId)) return account;
        return null;
    }

    /** New access and refresh tokens for the account, as the sign-in calls return them (AuthData). */
    public synchronized JsonObject issueTokens(Account account) {
        account.devices.add(new String[]{String.valueOf(++deviceIds), "Android app", java.time.OffsetDateTime.now().withNano(0).toString()});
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
        Account account = accessTokens.get(token);
        return account == null || account.deleted ? null : account;
    }

    /** A new six-digit code for the account, as an SMS or e-mail would carry it. */
    public synchronized PendingCode sendCode(Account account, String purpose) {
        PendingCode pending = new PendingCode(pendingCodes.size() + 1000, account, purpose);
        pending.code = String.format("%06d", RANDOM.nextInt(1_000_000));
        pendingCodes.put(pending.ref, pending);
        return pending;
    }

    /** Sends the reference's code again, as a new code. */
    public synchronized PendingCode resendCode(int ref) {
        PendingCode pending = pendingCodes.get(ref);
        if (pending != null) pending.code = String.format("%06d", RANDOM.nextInt(1_000_000));
        return pending;
    }

    public synchronized PendingCode pendingCode(int ref) {
        return pendingCodes.get(ref);
    }

    /** The newest code sent for the account and purpose: what the viewer reads in the SMS or e-mail. */
    public synchronized PendingCode lastCode(Account account, String purpose) {
        PendingCode last = null;
        for (PendingCode p : pendingCodes.values())
            if (p.account == account && p.purpose.equals(purpose) && (last == null || p.ref > last.ref)) last = p;
        return last;
    }

    /** Takes the code if it matches the reference's and purpose; a used code is gone. */
    public synchronized Account takeCode(int ref, String code, String purpose) {
        PendingCode pending = pendingCodes.get(ref);
        if (pending == null || !pending.purpose.equals(purpose) || !pending.code.equals(code)) return null;
        pendingCodes.remove(ref);
        return pending.account;
    }

    public synchronized String newDeviceToken() {
        String token = randomToken().substring(0, 12);
        deviceTokens.put(token, null);
        return token;
    }

    /** False for a token no TV asked for. */
    public synchronized boolean allowDevice(String token, Account account) {
        if (!deviceTokens.containsKey(token)) return false;
        deviceTokens.put(token, account);
        return true;
    }

    /** The account that allowed the token, once; null while it waits. */
    public synchronized Account takeAllowedDevice(String token) {
        Account account = deviceTokens.get(token);
        if (account != null) deviceTokens.remove(token);
        return account;
    }

    public synchronized boolean knowsDeviceToken(String token) {
        return deviceTokens.containsKey(token);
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
