/*
 * Default BaseCache settings: a fixed subdirectory of the app cache directory and a fixed cache
 * version.
 */
package com.obterex.sdk.core.imgloader;

import com.obterex.sdk.core.FPSDK;

import java.io.File;

/**
 * The default disk cache, under the app's cache directory.
 */
final class DefCacheImpl extends BaseCache {

    @Override
    public File initDiskCacheDir() {
        // Needs FPSDK's app context to be set whenever this is called.
        return new File(FPSDK.getAppContext().getCacheDir(), "fp_sdk__img");
    }

    @Override
    public String getDiskCacheVersion() {
        return "1";
    }
}
