/*
 * Turns a Request into an image on its target view. startWork sends file requests straight to the
 * downloader, and for images it tries the memory cache on the calling thread before queuing
 * loadImage through FPLoader.startLoadImage. loadImage resolves the bitmap from the disk cache, a
 * network download, a resource id or a local path, and shows a placeholder while a network fetch
 * is pending. loadImageComplete applies the bitmap transform and caches the result. updateUI then
 * converts the bitmap to a drawable or an error image and posts an UpdateViewRunnable, which only
 * touches a view whose tag is still the same Request.
 */
package com.obterex.sdk.core.imgloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.imgloader.interfaces.IWorker;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPIOUtil;
import com.obterex.sdk.core.utils.thread.FPThreadUtil;

import java.io.File;
import java.io.FileInputStream;

class FPWorker implements IWorker {

    @Override
    public void startWork(Request request) {
        if (request.isAsFile()) {
            FPLoader.downloaderImpl().download(request);
        } else {
            // A memory hit is delivered synchronously from here, so no background task is queued
            // for it.
            if (fromMemoryCacheLoadSuccess(request)) {
                return;
            }
            FPLoader.startLoadImage(() -> loadImage(request));
        }
    }

    @Override
    public void loadImage(Request request) {
        // Checked again on the loader thread because the entry may have been cached after
        // startWork queued this call.
        if (fromMemoryCacheLoadSuccess(request)) {
            return;
        }

        if (request.isFromNet(request.mImgPath)) {
            Bitmap bitmap = request.cache().getBitmapFromDisk(request.sourceKey(), request);
            if (bitmap != null) {
                loadImageComplete(request, bitmap);
                return;
            }

            // The placeholder goes out before the download starts so the view shows something
            // while waiting; it needs both a placeholder and a non-empty image path.
            if (request.mPlaceholder != null && !TextUtils.isEmpty(request.mImgPath)) {
                bitmap = loadPlaceholder(request, request.placeholderKey());
                deliverPlaceholderToUIThread(request, bitmap);
            }

            // The download callback decodes the cached file at the request's size; a null file
            // decodes to null, which updateUI turns into the error image if one is set.
            FPLoader.downloaderImpl().download(request, (r, localCache) -> loadImageComplete(r, loadLocalFile(r, localCache)));
        } else {
            // Local sources prefer a resource id over mImgPath; a path that is neither an asset
            // path nor a file path yields null.
            Bitmap bitmap = request.mImgId != null ?
                    loadLocalId(request, request.mImgId) : loadLocalResource(request, request.mImgPath);
            loadImageComplete(request, bitmap);
        }
    }

    @Override
    public void loadImageComplete(Request request, Bitmap bitmap) {
        if (bitmap != null && request.mTransformBitmap != null) {
            bitmap = request.mTransformBitmap.transform(request, bitmap);
        }

        if (bitmap != null) {
            // The transformed bitmap is what gets cached, so a later memory hit goes straight to
            // updateUI without being transformed again.
            if (request.isUseMemoryCache()) {
                request.cache().addToMemoryCache(request.memoryCacheKey(), bitmap);
            }
        }

        updateUI(request, bitmap);
    }

    @Override
    public void updateUI(Request request, Bitmap bitmap) {
        Drawable drawable = null;

        if (bitmap != null && request.mTransformDrawable != null) {
            drawable = request.mTransformDrawable.transform(request, bitmap);
            if (drawable != null) {
                // Once a drawable replaces the bitmap, the bitmap is recycled, unless the memory
                // cache still holds it and other requests may draw it.
                if (!bitmap.isRecycled() && !request.isUseMemoryCache()) {
                    bitmap.recycle();
                }
            }
        }

        if (drawable == null) {
            // The error image is loaded only when nothing was produced, and it skips both
            // transforms and the memory cache; mError may be an Integer resource id, a File or a
            // String path.
            if (bitmap == null && request.mError != null) {
                if (request.isFromId(request.mError)) {
                    bitmap = loadLocalId(request, (Integer) request.mError);
                } else if (request.isFile(request.mError)) {
                    File file = (File) request.mError;
                    bitmap = loadLocalFile(request, file.getPath());
                } else {
                    bitmap = loadLocalResource(request, (String) request.mError);
                }
            }
            if (request.isAsDrawable()) {
                if (bitmap != null) {
                    drawable = new BitmapDrawable(FPSDK.getActivity().getResources(), bitmap);
                }
                // isClearTag is true for final results, so the view's tag is released and any
                // later post for this request is dropped.
                FPThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, drawable, request, true));
            } else {
                FPThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, bitmap, request, true));
            }
        } else {
            FPThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, drawable, request, true));
        }

    }

    /**
     * Returns true only after the cached bitmap has been handed to updateUI; requests that bypass
     * the memory cache always report false.
     */
    private boolean fromMemoryCacheLoadSuccess(Request request) {
        if (request.isUseMemoryCache()) {
            Bitmap bitmap = request.cache().getBitmapFromMemory(request.memoryCacheKey());
            if (bitmap != null) {
                updateUI(request, bitmap);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }


    private Bitmap loadLocalResource(Request request, String path) {
        Bitmap bitmap = null;
        if (request.isFromAssets(path)) {
            String assetName = request.toAssetsName(path);
            bitmap = FPDecoder.decodeFromAssets(assetName, request.mBitmapConfig, request.mWidth, request.mHeight);
        } else if (request.isFromFile(path)) {
            bitmap = loadLocalFile(request, request.toFileName(path));
        }
        return bitmap;
    }

    private Bitmap loadLocalFile(Request request, File file) {
        return file == null ? null : loadLocalFile(request, file.getPath());
    }

    /**
     * Decoding goes through the open file descriptor at the requested config and size; any failure
     * is logged and gives null, and the stream is closed either way.
     */
    private Bitmap loadLocalFile(Request request, String path) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            FileInputStream file = null;
            try {
                file = new FileInputStream(path);
                bitmap = FPDecoder.decodeFD(file.getFD(), request.mBitmapConfig, request.mWidth, request.mHeight);
            } catch (Exception e) {
                FPLog.w("[FPWorker|loadLocalFile] load file failed: " + request, e);
            } finally {
                FPIOUtil.close(file);
            }
        }
        return bitmap;
    }

    private Bitmap loadLocalId(Request request, Integer id) {
        return FPDecoder.decodeFromRes(id, request.mBitmapConfig, request.mWidth, request.mHeight);
    }

    /**
     * The placeholder is cached under placeholderKey, kept apart from the image's own entry; any
     * load failure, including a placeholder of an unexpected type, is logged and returns null.
     */
    private Bitmap loadPlaceholder(Request request, String key) {
        Bitmap bitmap = null;
        try {
            if (request.isUseMemoryCache()) {
                bitmap = request.cache().getBitmapFromMemory(key);
                if (bitmap == null) {
                    if (request.isFromId(request.mPlaceholder)) {
                        bitmap = loadLocalId(request, (Integer) request.mPlaceholder);
                    } else if (request.isFile(request.mPlaceholder)) {
                        bitmap = loadLocalFile(request, ((File) request.mPlaceholder).getPath());
                    } else {
                        bitmap = loadLocalResource(request, (String) request.mPlaceholder);
                    }
                    if (bitmap != null) {
                        request.cache().addToMemoryCache(key, bitmap);
                    }
                }
            } else {
                if (request.isFromId(request.mPlaceholder)) {
                    bitmap = loadLocalId(request, (Integer) request.mPlaceholder);
                } else if (request.isFile(request.mPlaceholder)) {
                    File file = (File) request.mPlaceholder;
                    bitmap = loadLocalFile(request, file.getPath());
                } else {
                    bitmap = loadLocalResource(request, (String) request.mPlaceholder);
                }
            }
        } catch (Exception e) {
            FPLog.w("[FPWorker|loadPlaceholder] load placeholder failed, placeholder: " + request.mPlaceholder, e);
        }
        return bitmap;
    }

    private void deliverPlaceholderToUIThread(Request request, Bitmap bitmap) {
        // no target view
        if (request.mTargetView == null) {
            return;
        }

        // In drawable mode the runnable shows only a drawable, so the placeholder goes as one.
        if (request.mTargetView instanceof ImageView && !request.isAsDrawable()) {
            // isClearTag false keeps the tag in place, so the final result posted later still
            // matches this request.
            FPThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, bitmap, request, false));
        } else {
            Drawable drawable = new BitmapDrawable(request.mTargetView.getResources(), bitmap);
            FPThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, drawable, request, false));
        }
    }

    /**
     * Carries one result to the UI thread; each constructor fixes whether a bitmap or a drawable
     * is shown, and isBitmap is read only by toString.
     */
    private static class UpdateViewRunnable implements Runnable {

        private final View target;
        private final Bitmap bitmap;
        private final Drawable drawable;
        private final Request tag;
        private final boolean isBitmap;
        private final boolean isClearTag;

        private UpdateViewRunnable(View target, Bitmap bitmap, Request tag, boolean isClearTag) {
            this.target = target;
            this.bitmap = bitmap;
            this.drawable = null;
            this.tag = tag;
            this.isBitmap = true;
            this.isClearTag = isClearTag;
        }

        private UpdateViewRunnable(View target, Drawable drawable, Request tag, boolean isClearTag) {
            this.target = target;
            this.bitmap = null;
            this.drawable = drawable;
            this.tag = tag;
            this.isBitmap = false;
            this.isClearTag = isClearTag;
        }

        @Override
        public void run() {

            // The identity comparison with the view's tag drops results for a view that has since
            // been given another tag, such as a newer request.
            if (target == null || target.getTag() != tag) {
                return;
            }
            if (isClearTag) {
                target.setTag(null);
            }

            try {
                // Outside drawable mode the target is cast to ImageView for setImageBitmap; for
                // any other view the ClassCastException is caught and logged below.
                if (tag.isAsDrawable()) {
                    if (drawable != null) {
                        // setAutoMirrored exists only from API 19 (KITKAT), so older devices skip
                        // it.
                        if (tag.mAutoMirrored && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            drawable.setAutoMirrored(true);
                        }
                    }
                    // In drawable mode an ImageView gets the image and any other view gets it as
                    // its background; a null drawable clears either one.
                    if (target instanceof ImageView) {
                        ((ImageView)target).setImageDrawable(drawable);
                    } else {
                        target.setBackground(drawable);
                    }
                } else {
                    ((ImageView)target).setImageBitmap(bitmap);
                }

                // Logged only when the request had a usable source yet nothing could be shown.
                if (bitmap == null && drawable == null && tag.isValidSource()) {
                    FPLog.w("[FPWorker|NotFoundResource]==> " + this);
                }
            } catch (Exception e) {
                FPLog.e("[FPWorker|UpdateViewRunnable]==> failed", e);
            }
        }

        @Override
        public String toString() {
            return "UpdateViewRunnable{" +
                    "target=" + target +
                    ", bitmap=" + bitmap +
                    ", drawable=" + drawable +
                    ", isBitmap=" + isBitmap +
                    ", isClearTag=" + isClearTag +
                    '}';
        }
    }
}
