// Stand-in for the VK SDK (not served here): the access a sign-in asks for.
package com.vk.api.sdk.auth;

public enum VKScope {
    EMAIL, FRIENDS, PHOTOS
}
