/*
 * Serializable holder for a third-party account's profile and credentials. toJSON and toString
 * expose only the profile, so logging the object prints neither the token nor the secret.
 */
package com.dravorio.sdk.social;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方帐号信息。Public fields, so Gson stores it as it is inside PZUserInfo.
 */
public class PZSocialUser implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id = "";
    public String name = "";
    public String email = "";
    public String avatar = "";
    public String token = "";
    public String tokenSecret = "";

    /**
     * The profile only: the token and token secret stay out of it.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("email", email);
            json.put("avatar", avatar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @NonNull
    @Override
    public String toString() {
        return "PZSocialUser" + toJSON();
    }
}
