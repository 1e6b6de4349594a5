/*
 * Wraps the "user_session" preferences file with one getter and setter per field, each mapped to
 * its own key. Every setter applies its own edit, so fields are written one at a time rather than
 * as one transaction. A reader in the same process sees each value as soon as its setter returns.
 */
package org.linphone.pooka;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in account and what the server answered at login, kept in SharedPreferences. Every
 * string reads "" until it is set; setting null removes it.
 */
public class UserSession {
    private final SharedPreferences preferences;

    /**
     * Every instance opens the same private file, so instances built from different contexts share
     * values.
     */
    public UserSession(Context context) {
        preferences = context.getSharedPreferences("user_session", Context.MODE_PRIVATE);
    }

    private String get(String key) {
        return preferences.getString(key, "");
    }

    /**
     * A new editor on each call: two setters in a row make two separate asynchronous disk writes.
     */
    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void setLoggedIn(Boolean loggedIn) {
        // The Boolean is unboxed here, so passing null throws.
        preferences.edit().putBoolean("logged_in", loggedIn).apply();
    }

    public void setDisplayName(String displayName) {
        put("display_name", displayName);
    }

    public String getUsername() {
        return get("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public String getPassword() {
        return get("password");
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public String getOpcode() {
        return get("opcode");
    }

    public void setOpcode(String opcode) {
        put("opcode", opcode);
    }

    public String getToken() {
        return get("token");
    }

    public void setToken(String token) {
        put("token", token);
    }

    public String getBalanceApi() {
        return get("balance_api");
    }

    public void setBalanceApi(String balanceApi) {
        put("balance_api", balanceApi);
    }

    public String getBrandName() {
        return get("brand_name");
    }

    public void setBrandName(String brandName) {
        put("brand_name", brandName);
    }

    public String getSwitchIp() {
        return get("switch_ip");
    }

    public void setSwitchIp(String switchIp) {
        put("switch_ip", switchIp);
    }

    public String getPort() {
        return get("port");
    }

    public void setPort(String port) {
        put("port", port);
    }

    public String getCountryId() {
        return get("country_id");
    }

    public void setCountryId(String countryId) {
        put("country_id", countryId);
    }

    public String getTunnelUrl() {
        return get("tunnel_url");
    }

    public void setTunnelUrl(String tunnelUrl) {
        put("tunnel_url", tunnelUrl);
    }

    /** In minutes, as the register answer gives it. */
    public String getSessionOutDuration() {
        // Kept as a string, for example "30"; callers parse it themselves.
        return get("session_out_duration");
    }

    public void setSessionOutDuration(String minutes) {
        put("session_out_duration", minutes);
    }
}
