/*
 * Defines the integer codes for login methods, social platforms, analytics plugins and contact
 * channels, plus a table that maps a plugin code to its display name and helper class name.
 * Callers pass these ints around, and PZPlugin turns a code into a label or a fully qualified
 * class name, giving null for codes that have no entry. The nested annotations only tag which
 * group an int parameter belongs to, and because they have source retention they are dropped at
 * compile time.
 */
package com.dravorio.sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PZType {

    /**
     * In AccountProcess, TYPE_AUTO means try the saved session first and fall back to the stored
     * login type.
     */
    public static final int TYPE_AUTO = 0;

    public static final int TYPE_GUEST = 1;

    public static final int TYPE_UI = 2;

    /**
     * The social codes are neither contiguous nor in order (10, 12, 13, 15, 17, 18, 19), so always
     * compare against a constant and never test a range.
     */
    public static final int TYPE_FACEBOOK = 10;

    public static final int TYPE_TWITTER = 15;

    public static final int TYPE_GOOGLE = 13;

    public static final int TYPE_VK = 12;

    public static final int TYPE_YOUTUBE = 18;

    public static final int TYPE_LINE = 19;

    public static final int TYPE_INSTAGRAM = 17;

    /**
     * The analytics plugin codes use the 200s, which keeps them apart from the social codes (10 to
     * 19) and the contact codes (101, 102).
     */
    public static final int TYPE_APPSFLYER = 201;

    public static final int TYPE_ADJUST = 202;

    public static final int TYPE_FIREBASE = 203;

    public static final int TYPE_MBI = 204;

    public static final int TYPE_PHONE = 101;

    public static final int TYPE_EMAIL = 102;


    /**
     * Only these eight codes have an entry. Guest, UI, YouTube, Line, Instagram, phone and email
     * have none, so both lookups return null for them.
     */
    public enum PZPlugin {
        PZ_FACEBOOK(TYPE_FACEBOOK, "Facebook", "com.dravorio.sdk.facebook.PZFacebookHelper"),
        PZ_TWITTER(TYPE_TWITTER, "Twitter", "com.dravorio.sdk.twitter.PZTwitterHelper"),
        PZ_GOOGLE(TYPE_GOOGLE, "Google", "com.dravorio.sdk.google.PZGoogleHelper"),
        PZ_VK(TYPE_VK, "VK", "com.dravorio.sdk.vk.PZVKHelper"),
        PZ_ADJUST(TYPE_ADJUST, "Adjust", "com.dravorio.sdk.adjust.PZAdjustHelper"),
        PZ_APPSFLYER(TYPE_APPSFLYER, "Appsflyer", "com.dravorio.sdk.appsflyer.PZAppsflyerHelper"),
        PZ_FIREBASE(TYPE_FIREBASE, "Firebase", "com.dravorio.sdk.analyze.PZFirebaseHelper"),
        PZ_MBI(TYPE_MBI, "MBI", "com.dravorio.sdk.mbi.PZAnalyticsSDK");

        private final int type;
        private final String name;

        /**
         * Fully qualified helper class name, held only as a string. Nothing in this file loads the
         * class.
         */
        private final String pluginClass;

        PZPlugin(int type, String name, String clazz) {
            this.type = type;
            this.name = name;
            this.pluginClass = clazz;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getPluginClass() {
            return pluginClass;
        }

        /**
         * Scans values() in declaration order and returns the first match. Example: 13 gives the
         * Google helper name, and 19 (Line) gives null.
         */
        public static String getPluginClass(int type) {
            for (PZPlugin plugin : values()) {
                if (plugin.getType() == type) {
                    return plugin.getPluginClass();
                }
            }

            return null;
        }

        /**
         * Same scan as getPluginClass(int). Example: 12 gives "VK", and 101 (phone) gives null.
         */
        public static String getName(int type) {
            for (PZPlugin plugin : values()) {
                if (plugin.getType() == type) {
                    return plugin.getName();
                }
            }
            return null;
        }
    }

    /**
     * Tags int parameters that take a login code, as in PZAccount.login. The annotation declares
     * no allowed values, so the compiler does not check the argument.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PZLoginType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PZPluginType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PZSocialType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PZFansPageType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PZShareType {
    }

}
