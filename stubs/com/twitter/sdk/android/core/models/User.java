// Stand-in for Twitter Kit (not served here): the user fields the app reads.
package com.twitter.sdk.android.core.models;

public class User {
    public final long id;
    public final String name;
    public final String email;
    public final String profileImageUrl;
    public final String profileImageUrlHttps;

    public User(long id, String name, String email, String profileImageUrl, String profileImageUrlHttps) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.profileImageUrl = profileImageUrl;
        this.profileImageUrlHttps = profileImageUrlHttps;
    }

    public long getId() {
        return id;
    }
}
