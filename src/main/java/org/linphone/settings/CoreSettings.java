/*
 * Wraps the "core_settings" preferences file. Each setter opens its own editor and applies one
 * key, and isDarkModeEnabled reads one key with false as its default. instance() builds a fresh
 * wrapper on every call, but all wrappers use the same file, so a value set through one is visible
 * through the next.
 */
package org.linphone.settings;

import android.content.Context;
import android.content.SharedPreferences;

import org.linphone.LinphoneContext;

/**
 * Codec, tunnel and display settings, kept in SharedPreferences. There is none before
 * LinphoneContext exists. Each setter applies at once; save() waits until all are on disk.
 */
public class CoreSettings {
    private final SharedPreferences preferences;

    private CoreSettings(Context context) {
        preferences = context.getSharedPreferences("core_settings", Context.MODE_PRIVATE);
    }

    public static CoreSettings instance() {
        // Callers must handle null: before LinphoneContext exists, there is no context to open the
        // file with.
        if (!LinphoneContext.isReady()) return null;
        return new CoreSettings(LinphoneContext.instance().getApplicationContext());
    }

    public void save() {
        // commit() blocks the calling thread until the write ends and returns whether it
        // succeeded; that result is ignored here.
        preferences.edit().commit();
    }

    public boolean isDarkModeEnabled() {
        return preferences.getBoolean("dark_mode", false);
    }

    public void setCodecBitrateLimit(int bitrate) {
        // One apply per setter: the value is in memory at once and reaches disk later.
        preferences.edit().putInt("codec_bitrate_limit", bitrate).apply();
    }

    public void enableAdaptiveRateControl(boolean enable) {
        preferences.edit().putBoolean("adaptive_rate_control", enable).apply();
    }

    public void setPlaybackGain(float gain) {
        preferences.edit().putFloat("playback_gain", gain).apply();
    }

    public void setActivationToken(String token) {
        preferences.edit().putString("activation_token", token).apply();
    }

    public void setRegistrationEnabled(boolean enable) {
        preferences.edit().putBoolean("registration_enabled", enable).apply();
    }

    public void setTunnelEnabled(boolean enable) {
        preferences.edit().putBoolean("tunnel_enabled", enable).apply();
    }

    public void setSecondTunnelEnabled(boolean enable) {
        preferences.edit().putBoolean("second_tunnel_enabled", enable).apply();
    }

    /** "always", "auto" or "disabled". */
    public void setTunnelMode(String mode) {
        // Any other string is stored as given; nothing here checks for the three values.
        preferences.edit().putString("tunnel_mode", mode).apply();
    }

    public void setTunnelHost1(String host) {
        preferences.edit().putString("tunnel_host1", host).apply();
    }

    public void setTunnelPort1(int port) {
        preferences.edit().putInt("tunnel_port1", port).apply();
    }

    public void setTunnelHost2(String host) {
        preferences.edit().putString("tunnel_host2", host).apply();
    }

    public void setTunnelPort2(int port) {
        preferences.edit().putInt("tunnel_port2", port).apply();
    }
}
