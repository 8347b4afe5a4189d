/*
 * Turns a server error code into text for the user: eight known codes map to string resources read
 * through the given Context, and any other code gets a fixed English message that carries the
 * number.
 */
package com.dravorio.sdk.utils;

import android.content.Context;

import com.dravorio.sdk.R;

import java.util.Locale;

/**
 * 错误码对应的提示信息
 */
public class PZMessage {

    public static String getErrorMsg(Context context, int code) {
        int resId;
        switch (code) {
            case 10000:
                resId = R.string.pz_error_10000;
                break;
            case 10003:
                resId = R.string.pz_error_10003;
                break;
            case 20011:
                resId = R.string.pz_error_20011;
                break;
            case 20014:
                resId = R.string.pz_error_20014;
                break;
            case 20016:
                resId = R.string.pz_error_20016;
                break;
            case 20018:
                resId = R.string.pz_error_20018;
                break;
            case 20019:
                resId = R.string.pz_error_20019;
                break;
            case 21001:
                resId = R.string.pz_error_21001;
                break;
            default:
                // Codes not listed never use the context. Locale.ENGLISH keeps the digits ASCII,
                // so code 404 gives "Request failed, error code 404 !".
                return String.format(Locale.ENGLISH, "Request failed, error code %d !", code);
        }
        return context.getString(resId);
    }
}
