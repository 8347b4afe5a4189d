// Stand-in for the VK SDK (not served here): told when the signed-in token expires.
package com.vk.api.sdk;

public interface VKTokenExpiredHandler {
    void onTokenExpired();
}
