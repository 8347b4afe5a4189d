// Stand-in for the VK SDK (not served here): a signed-in user's token.
package com.vk.api.sdk.auth;

public class VKAccessToken {
    private final int userId;
    private final String accessToken;
    private final String email;
    private final long expiresAt;

    public VKAccessToken(int userId, String accessToken, String email, long expiresAt) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.email = email;
        this.expiresAt = expiresAt;
    }

    public int getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getEmail() {
        return email;
    }

    public boolean isValid() {
        return expiresAt <= 0 || System.currentTimeMillis() < expiresAt;
    }
}
