/*
 * A ContentProvider used only for its startup hook: the platform calls onCreate of a declared
 * provider while the app process starts, before Application.onCreate, so the SDK receives the
 * application context and its adapter is built without a call from app code. All data methods
 * return null or 0, so the provider serves no content.
 */
package com.obterex.diff_sdk.adapter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obterex.sdk.core.FPSDK;

public class FunSdkProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        FPSDK.setAppContext(getContext().getApplicationContext());
        // The instance is discarded; only the constructor's effects matter.
        new FunSdkAdapter();

        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }
}
