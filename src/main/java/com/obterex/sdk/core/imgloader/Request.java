/*
 * Collects the options for one image load and, once submitted, hands itself to a static worker
 * shared by every Request. The options are a path or resource id, target size, placeholder and
 * error images, bitmap config, transforms, caching and result type. into(View) settles the target
 * size before it submits; into(IFileReady) submits at once. submit() rejects drawable-only options
 * unless the result type is drawable, and only then calls WORKER.startWork. Helpers classify path
 * prefixes, build MD5 cache keys and forward finished downloads or files to the callbacks that
 * were set.
 */
package com.obterex.sdk.core.imgloader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.obterex.sdk.core.imgloader.interfaces.ICache;
import com.obterex.sdk.core.imgloader.interfaces.IFileReady;
import com.obterex.sdk.core.imgloader.interfaces.ITransformBitmap;
import com.obterex.sdk.core.imgloader.interfaces.ITransformDrawable;
import com.obterex.sdk.core.imgloader.interfaces.IWorker;
import com.obterex.sdk.core.imgloader.interfaces.OnDownloadComplete;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPEncrypt;
import com.obterex.sdk.core.utils.FPStrUtil;

import java.io.File;

/**
 * Images need to load the configuration item
 */
public final class Request {
    /**
     * The default value 0 of mCallbackType equals TYPE_BITMAP, so a request returns a bitmap
     * unless a call below changes the type.
     */
    private static final int TYPE_BITMAP = 0;
    private static final int TYPE_DRAWABLE = 1;
    private static final int TYPE_FILE = 2;
    // default disk cache
    static final DefCacheImpl DEF_CACHE = new DefCacheImpl();
    // global task manager
    static final IWorker WORKER = new FPWorker();
    //---------Image target view size---------
    int mWidth;
    /**
     * Zero or less means no explicit size, so into(View) takes the size from the view or its
     * layout params.
     */
    int mHeight;
    // resource id
    final Integer mImgId;
    // resource source
    final String mImgPath;
    // default placeholder id or path
    Object mPlaceholder;
    // default error placeholder id or path
    Object mError;
    // bitmap config: default RGB_565
    Bitmap.Config mBitmapConfig;
    // bitmap transform
    ITransformBitmap mTransformBitmap;
    // drawable transform
    ITransformDrawable mTransformDrawable;
    // custom cache key
    String mCustomKey;
    // whether the drawable is auto mirrored
    boolean mAutoMirrored;
    // bitmap, drawable, file
    private int mCallbackType;
    // using memory cache
    private boolean mUseMemoryCache;
    // computed memory cache key
    private String mMemoryCacheKey;
    /**
     * When null, cache() falls back to the shared DEF_CACHE.
     */
    ICache mDiskCache;
    // target view
    View mTargetView;
    // download completed
    private OnDownloadComplete mDownloadCompleteCallback;
    // file result callback
    IFileReady mFileReady;

    /**
     * mImgId stays null, so sourceKey() hashes the path instead.
     */
    public Request(String imgPath) {
        mImgPath = imgPath;
        mImgId = null;
        mBitmapConfig = Bitmap.Config.RGB_565;
    }

    /**
     * mImgPath stays null, so isValidSource() then needs an id greater than zero.
     */
    public Request(int imgId) {
        mImgId = imgId;
        mImgPath = null;
        mBitmapConfig = Bitmap.Config.RGB_565;
    }

    /**
     * Both values become positive here, which makes into(View) use them ahead of the view's own
     * size.
     */
    public Request size(int size) {
        mWidth = mHeight = size;
        return this;
    }

    public Request size(int width, int height) {
        mWidth = width;
        mHeight = height;
        return this;
    }

    /**
     * The last type call wins. autoMirrored() and transformDrawable() also set the drawable type,
     * so calling this after them makes submit() throw.
     */
    public Request asFile() {
        mCallbackType = TYPE_FILE;
        return this;
    }

    public Request asBitmap() {
        mCallbackType = TYPE_BITMAP;
        return this;
    }

    public Request asDrawable() {
        mCallbackType = TYPE_DRAWABLE;
        return this;
    }

    public Request placeholder(String placeholder) {
        mPlaceholder = placeholder;
        return this;
    }

    public Request placeholder(File placeholder) {
        mPlaceholder = placeholder;
        return this;
    }

    public Request placeholder(Integer placeholder) {
        mPlaceholder = placeholder;
        return this;
    }

    /**
     * Warn: Only valid on Drawable type
     */
    public Request autoMirrored() {
        // Setting the drawable type here lets checkAutoMirrored() pass, unless asBitmap() or
        // asFile() is called afterwards.
        mAutoMirrored = true;
        mCallbackType = TYPE_DRAWABLE;
        return this;
    }

    public Request error(String error) {
        mError = error;
        return this;
    }

    public Request error(File error) {
        mError = error;
        return this;
    }

    public Request error(Integer error) {
        mError = error;
        return this;
    }

    public Request config(Bitmap.Config bitmapConfig) {
        mBitmapConfig = bitmapConfig;
        return this;
    }

    public Request useMemoryCache() {
        mUseMemoryCache = true;
        return this;
    }

    public Request setCustomKey(String customKey) {
        mCustomKey = customKey;
        return this;
    }

    /**
     * Passing null brings back DEF_CACHE through cache().
     */
    public Request setDiskCache(BaseCache cache) {
        mDiskCache = cache;
        return this;
    }

    /**
     * The transformer's getKey result becomes part of memoryCacheKey(), so different transforms
     * get different memory cache entries.
     */
    public Request transformBitmap(@NonNull ITransformBitmap transformer) {
        mTransformBitmap = transformer;
        return this;
    }

    public Request transformDrawable(@NonNull ITransformDrawable transformer) {
        mTransformDrawable = transformer;
        mCallbackType = TYPE_DRAWABLE;
        return this;
    }

    public void into(View targetView) {
        if (targetView == null) return;
        mTargetView = targetView;
        // The view is tagged with this request before any load starts, including the case where
        // the load is only posted for later.
        mTargetView.setTag(this);
        int paddingHorizontal = targetView.getPaddingLeft()
                + targetView.getPaddingRight();
        int paddingVertical = targetView.getPaddingTop()
                + targetView.getPaddingBottom();
        // an explicitly set size takes priority over the view's size
        if (mWidth > 0 && mHeight > 0) {
            // Example: size(200) with 10px padding on each side gives 180x180 before submit.
            checkAndCalPaddingImpact(paddingHorizontal, paddingVertical);
            submit();
        } else if (targetView.getWidth() > 0 && targetView.getHeight() > 0) {
            mWidth = targetView.getWidth();
            mHeight = targetView.getHeight();
            checkAndCalPaddingImpact(paddingHorizontal, paddingVertical);
            submit();
        } else if (isParamsValid(targetView.getLayoutParams())) {
            ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
            int layoutWidth = layoutParams.width;
            int layoutHeight = layoutParams.height;
            // WRAP_CONTENT is negative, so it fails this test and the size is measured after
            // layout instead.
            if (layoutWidth > 0 && layoutHeight > 0) {
                mWidth = layoutWidth;
                mHeight = layoutHeight;
                checkAndCalPaddingImpact(paddingHorizontal, paddingVertical);
                submit();
            } else {
                // layout_width or layout_height is wrap_content
                postCalWidthHeightAndStartLoad(paddingHorizontal, paddingVertical);
            }
        } else {
            // LayoutParams is null or not a fixed/wrap_content size,
            // wait for the view to be laid out to get its size
            postCalWidthHeightAndStartLoad(paddingHorizontal, paddingVertical);
        }
    }

    /**
     * Configure the file callback
     */
    public void into(IFileReady fileReady) {
        // No view is involved here, so the size is whatever size() set, or 0 when it was never
        // called.
        mFileReady = fileReady;
        submit();
    }

    /**
     * The checks run on the caller's thread, so a conflicting type throws IllegalArgumentException
     * before the work is queued.
     */
    public void submit() {
        checkAsDrawable();
        checkAutoMirrored();
        WORKER.startWork(this);
    }

    /**
     * cache key
     */
    public String memoryCacheKey() {
        // The key is computed on the first call and kept. Options changed afterwards do not alter
        // it, so configure the request fully before it is submitted.
        if (mMemoryCacheKey == null) {
            StringBuilder builder = new StringBuilder(512);
            // Null fields append as "null". Example: path "a.png" with size 100 gives
            // "null&a.png&null&100*100&null&null" before hashing.
            builder.append(mCustomKey).append('&')
                    .append(mImgPath).append('&')
                    .append(mImgId).append('&')
                    .append(mWidth).append('*')
                    .append(mHeight).append('&')
                    .append(mPlaceholder).append('&')
                    .append(mError);
            if (mTransformBitmap != null)
                builder.append('&').append(mTransformBitmap.getKey(this));
            if (mTransformDrawable != null)
                builder.append('&').append(mTransformDrawable.getKey(this));
            mMemoryCacheKey = FPEncrypt.md5(builder.toString());
        }
        return mMemoryCacheKey;
    }

    /**
     * Subtracts the view padding from the target size when the size is larger than the padding.
     *
     * @param paddingHorizontal the total width of the layout horizontal padding
     * @param paddingVertical   the total height of the layout vertical padding
     */
    private void checkAndCalPaddingImpact(int paddingHorizontal, int paddingVertical) {
        // The padding is removed only when both sizes exceed it. Example: a width of 100 with
        // 120px horizontal padding leaves both sizes unchanged.
        if (mWidth > paddingHorizontal && mHeight > paddingVertical) {
            mWidth -= paddingHorizontal;
            mHeight -= paddingVertical;
        }
    }

    /**
     * With no target view nothing is posted, so the request is never submitted.
     */
    private void postCalWidthHeightAndStartLoad(int paddingHorizontal, int paddingVertical) {
        if (mTargetView != null) {
            // The posted task runs after the current layout pass. If the view still measures 0, a
            // size of 0 is submitted.
            mTargetView.post(() -> {
                mWidth = mTargetView.getWidth();
                mHeight = mTargetView.getHeight();
                checkAndCalPaddingImpact(paddingHorizontal, paddingVertical);
                submit();
            });
        }
    }

    private boolean isParamsValid(ViewGroup.LayoutParams params) {
        // Either dimension being MATCH_PARENT or zero makes this return false.
        return params != null && (params.width > 0 || params.width == ViewGroup.LayoutParams.WRAP_CONTENT)
                && (params.height > 0 || params.height == ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void checkAutoMirrored() {
        if (mAutoMirrored && mCallbackType != TYPE_DRAWABLE)
            throw new IllegalArgumentException("[Request.checkAutoMirrored] cannot set this type: " + mCallbackType);
    }

    private void checkAsDrawable() {
        if (mTransformDrawable != null && mCallbackType != TYPE_DRAWABLE)
            throw new IllegalArgumentException("[Request.checkAsDrawable] cannot set this type: " + mCallbackType);
    }

    // fromType
    boolean isFromNet(String imgPath) {
        // The "http" prefix also matches "https" URLs.
        return imgPath != null && imgPath.startsWith("http");
    }

    boolean isFromAssets(String imgPath) {
        return imgPath != null && imgPath.startsWith("android_asset://");
    }

    boolean isFromFile(String imgPath) {
        return imgPath != null && imgPath.startsWith("file://");
    }

    boolean isFile(Object obj) {
        return obj instanceof File;
    }

    String toAssetsName(String imgPath) {
        String assetsName;
        try {
            assetsName = imgPath.substring(16);
        } catch (Exception e) {
            assetsName = null;
            FPLog.w("[Request|toAssetsName]==> not found assets file: " + imgPath, e);
        }
        return assetsName;
    }

    String toFileName(String imgPath) {
        String fileName;
        try {
            fileName = imgPath.substring(7);
        } catch (Exception e) {
            fileName = null;
            FPLog.w("[Request|toFileName]==> not found file: " + imgPath, e);
        }
        return fileName;
    }


    boolean isFromId(Object id) {
        return id instanceof Integer;
    }

    // source
    public String sourceKey() {
        String key;
        // A non-empty custom key wins over the source. Size, placeholders and transforms are left
        // out, so requests for one source at different sizes share this key.
        if (TextUtils.isEmpty(mCustomKey))
            key = FPEncrypt.md5(mImgId != null ? mImgId.toString() : mImgPath);
        else
            key = FPEncrypt.md5(mCustomKey);
        return key;
    }

    // placeholder
    String placeholderKey() {
        // FPStrUtil converts the placeholder, whether an id, path or File, to text before it is
        // hashed.
        return FPEncrypt.md5(FPStrUtil.toString(mPlaceholder));
    }


    // type
    boolean isAsDrawable() {
        return mCallbackType == TYPE_DRAWABLE;
    }

    boolean isAsFile() {
        return mCallbackType == TYPE_FILE;
    }

    // whether valid
    boolean isValidSource() {
        // Valid when a path exists, even an empty one, or when the id is positive.
        return !(mImgPath == null && (mImgId == null || mImgId <= 0));
    }

    // cache
    boolean isUseMemoryCache() {
        return mUseMemoryCache;
    }


    public Request setOnDownloadComplete(OnDownloadComplete onDownloadComplete) {
        mDownloadCompleteCallback = onDownloadComplete;
        return this;
    }

    public void downloadComplete(File file) {
        // Without a registered OnDownloadComplete the downloaded file is ignored here.
        if (mDownloadCompleteCallback != null)
            mDownloadCompleteCallback.complete(this, file);
    }

    // hands a file request's result to its IFileReady
    public void onFileReady(File file) {
        // The path is passed along with the file, so id-based requests report a null path.
        if (mFileReady != null) mFileReady.onReady(file, mImgPath);
    }

    public ICache cache() {
        // A per-request disk cache overrides the shared default.
        return mDiskCache == null ? DEF_CACHE : mDiskCache;
    }

    @Override
    public String toString() {
        // mMemoryCacheKey shows null until memoryCacheKey() has been called.
        return "Request{" +
                "mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mImgId=" + mImgId +
                ", mImgPath='" + mImgPath + '\'' +
                ", mError=" + mError +
                ", mPlaceholder=" + mPlaceholder +
                ", mBitmapConfig=" + mBitmapConfig +
                ", mTransformBitmap=" + mTransformBitmap +
                ", mTransformDrawable=" + mTransformDrawable +
                ", mCustomKey='" + mCustomKey + '\'' +
                ", mAutoMirrored=" + mAutoMirrored +
                ", mCallbackType=" + mCallbackType +
                ", mUseMemoryCache=" + mUseMemoryCache +
                ", mMemoryCacheKey='" + mMemoryCacheKey + '\'' +
                '}';
    }
}
