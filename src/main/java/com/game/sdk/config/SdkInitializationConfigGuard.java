/*
 * Validates the SDK's initialization settings and pins them for the rest of the process. The first
 * successful freeze call stores an app id, app key, orientation and optional server URL, and later
 * calls must pass identical values. checkServerOverride tests a proposed server URL against the
 * pinned one, and both methods share validateServerUrl. Both instance methods are synchronized, so
 * the first freeze and later comparisons always see the same fields.
 */
package com.game.sdk.config;

import java.net.URI;
import java.net.URISyntaxException;

public final class SdkInitializationConfigGuard {
    private boolean frozen;
    private String appId;
    private String appKey;
    private int orientation;
    private String serverUrl;

    public static void validateServerUrl(String value) {
        // Rejects null, blank text and any value with leading or trailing whitespace; padding is
        // refused, not trimmed.
        if (value == null || value.trim().isEmpty() || !value.equals(value.trim())) {
            throw new IllegalArgumentException("SDK server URL must be explicit HTTPS.");
        }
        try {
            URI uri = new URI(value);
            if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null
                    || uri.getRawUserInfo() != null || uri.getRawQuery() != null
                    || uri.getRawFragment() != null) {
                throw new IllegalArgumentException("SDK server URL must be HTTPS without credentials, query or fragment.");
            }
        } catch (URISyntaxException exception) {
            throw new IllegalArgumentException("Invalid SDK server URL.");
        }
    }

    public synchronized void freeze(String appId, String appKey, int orientation, String serverUrl) {
        // appId and appKey must be non-blank and orientation must be exactly 1 or 2. These checks
        // run before the frozen check, so bad input throws IllegalArgumentException even after
        // freezing.
        if (appId == null || appId.trim().isEmpty() || appKey == null || appKey.trim().isEmpty()
                || (orientation != 1 && orientation != 2)) {
            throw new IllegalArgumentException("Incomplete SDK initialization configuration.");
        }
        // A null or empty URL skips the format check, so the server URL is optional while the
        // other three settings are required.
        if (serverUrl != null && !serverUrl.isEmpty()) validateServerUrl(serverUrl);
        // Null is stored as "". A later freeze passing null or "" therefore matches. Once "" is
        // stored, checkServerOverride rejects every URL, because a URL that passes validation is
        // never empty.
        serverUrl = serverUrl == null ? "" : serverUrl;
        // A repeat call with the same values returns without changing anything. Any difference
        // throws IllegalStateException and leaves the first values in place.
        if (frozen) {
            if (!appId.equals(this.appId) || !appKey.equals(this.appKey)
                    || orientation != this.orientation || !serverUrl.equals(this.serverUrl)) {
                throw new IllegalStateException("SDK initialization configuration cannot change in this process.");
            }
            return;
        }
        this.appId = appId;
        this.appKey = appKey;
        this.orientation = orientation;
        this.serverUrl = serverUrl;
        frozen = true;
    }

    public synchronized void checkServerOverride(String serverUrl) {
        validateServerUrl(serverUrl);
        if (frozen && !serverUrl.equals(this.serverUrl)) {
            throw new IllegalStateException("SDK server configuration is already frozen.");
        }
    }
}
