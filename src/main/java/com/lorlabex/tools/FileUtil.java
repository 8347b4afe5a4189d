/*
 * Static helpers that resolve app and shared storage folders, create and delete files, read a file
 * into memory, copy files, and publish a local image to the device photo album. Most methods
 * report problems through KGLog or a boolean or empty result instead of throwing. The album path
 * branches on API level: below Android 10 the file is copied into the public DCIM folder and
 * handed to the media scanner, while Android 10 and above inserts a pending MediaStore row,
 * streams the bytes into it, then clears the pending flag. copyFile relies on createOrExistsFile,
 * which relies on createOrExistsDir, so the destination's parent folders are made before any bytes
 * are written.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.lorlabex.tools.support.KGFileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /**
     * Shared copy buffer size: 1024 * 512 = 524288 bytes (512 KiB), used by copyFile and by the
     * boolean album save.
     */
    private static final int sBufferSize = 1024 * 512;

    public static File getAppFilesDir(Context context, String folder) {
        return new File(context.getFilesDir(), folder);
    }

    /**
     * Returns the app-specific external folder only when external storage reports mounted and the
     * platform returns a non-null directory; otherwise it logs and returns null, so callers must
     * null-check.
     */
    public static File getSdCardDir(Context context, String folder) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = context.getExternalFilesDir(folder);
            if (file != null) return file;
        }

        KGLog.w("[sdk-log-tools]", "[FileUtil|getSdCardDir]==> not found sdcard");
        return null;
    }

    @Deprecated
    public static String getSystemDcim() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
    }

    /**
     * The MIME type is always passed as image/jpeg, so this is only meant for JPEG files; the
     * client receives the scanner's connection and completion events.
     */
    public static void scanFileToSystemDcim(Context context, File file, MediaScannerConnection.MediaScannerConnectionClient client) {
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/jpeg"}, client);
    }

    public static boolean isExistsFile(File file) {
        return file.exists() && file.isFile();
    }

    public static String buildPictureName() {
        // Names are unique per millisecond, e.g. package name plus "_1700000000000.jpg"; two calls
        // in the same millisecond produce the same name.
        return KGTools.pkgName + "_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Builds the MD5 of the whole URL and appends everything from the last '.' to the end, e.g.
     * ".../photo.png" gives md5 + ".png". A URL with no '.' makes lastIndexOf return -1, the
     * append throws, and the catch returns "".
     */
    public static String buildFileNameFromUrl(String url) {
        try {
            String fileName = KGTools.md5(url);
            int index = url.lastIndexOf('.');
            StringBuilder sb = new StringBuilder(fileName);
            sb.append(url, index, url.length());
            return sb.toString();
        } catch (Exception e) {
            KGLog.w(KGLog._TAG, "[FileUtil|buildFileNameFromUrl]==> url: " + url, e);
            return "";
        }
    }

    /**
     * Ensures a file exists at this path. When the path is missing, missing parent folders are
     * created first because createNewFile fails if the parent directory does not exist; an
     * IOException is only logged.
     */
    public static void createFile(File file) {
        if (file.exists()) {
            if (!file.isFile()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    KGLog.e("[sdk-log-tools]", "[FileUtil|createFile-1]==> create new file failed: " + file.getPath(), e);
                }
            }
        } else {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                KGLog.e("[sdk-log-tools]", "[FileUtil|createFile-2]==> create new file failed: " + file.getPath(), e);
            }
        }
    }

    public static boolean createOrExistsDir(File file) {
        // True when the directory already exists or mkdirs succeeded; false for null or when a
        // plain file already occupies the path.
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    public static boolean createOrExistsFile(File file) {
        if (file == null) return false;
        // 如果存在，是文件则返回 true，是目录则返回 false
        if (file.exists()) return file.isFile();
        // Parent folders must exist before createNewFile can succeed; a null parent (a bare
        // relative name) makes createOrExistsDir return false, so this method returns false too.
        if (!createOrExistsDir(file.getParentFile())) return false;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns early if the file already exists as a regular file; otherwise it creates the parent
     * folders and then the file, and only logs when something throws.
     */
    public static void createFile(File parent, File file) {
        try {
            if (file.isFile() && file.exists()) return;

            if (parent.isFile() || !parent.exists()) {
                parent.mkdirs();
            }

            file.createNewFile();
        } catch (Exception e) {
            KGLog.e_F(KGLog._TAG, "[FileUtil|createFile]==> create new file failed: parent={0} file={1}", parent, file);
        }
    }

    public static void createFolder(File file) {
        if (!file.exists()) file.mkdirs();
    }

    public static Uri getUriForFile(Context context, File file) {
        KGLog.i("[sdk-log-tools]", "[FileUtil|getUriForFile]==> file: ", file.getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context appContext = context.getApplicationContext();
            Uri fileUri = KGFileProvider.getUriForFile(appContext, appContext.getPackageName() + ".kg.tools.fileprovider", file);
            KGLog.i("[sdk-log-tools]", "[FileUtil|getUriForFile]==> uri: ", fileUri);
            return fileUri;
        }

        Uri uri = Uri.fromFile(file);
        KGLog.i("[sdk-log-tools]", "[FileUtil|getUriForFile]==> uri: ", uri);
        return uri;
    }

    public static void saveBitmap2File(Bitmap bitmap, File savePath) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(savePath);
            // JPEG at quality 100; the stream is closed in finally whether or not compress
            // succeeds.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            KGLog.i("[sdk-log-tools]", "[FileUtil|saveBitmap2File]==> save file path: ", savePath);
        } catch (IOException e) {
            KGLog.e("[sdk-log-tools]", "[FileUtil|saveBitmap2File]==> save bitmap to local failed", e);
        } finally {
            KGTools.closeIO(fos);
        }
    }

    /**
     * Deletes only the regular files directly inside dir; subfolders and their contents stay. A
     * missing or empty folder, or one that cannot be listed, returns quietly.
     */
    public static void clearFolder(File dir) {
        if (dir == null) return;

        File[] files = dir.listFiles();
        if (files == null || files.length == 0) return;

        try {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
            KGLog.i("[sdk-log-tools]", "[FileUtil|clearFolder]==> clear folder succeed: ", dir);
        } catch (Exception e) {
            KGLog.w("[sdk-log-tools]", "[FileUtil|clearFolder]==> clear folder failed: " + dir, e);
        }
    }

    public static void clearFolder(File dir, int spareDay) {

    }

    /**
     * Depth-first recursive delete: children go first because File.delete fails on a directory
     * that still has entries. A path that does not exist lists as null, so it just falls through
     * to a delete that returns false.
     */
    public static void delete(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            file.delete();
            return;
        }

        for (File child : files) {
            delete(child);
        }
        file.delete();
    }

    /**
     * Prefers the external cache dir when storage is mounted and the platform returns one, else
     * the internal cache dir; the subfolder is created if missing and returned either way.
     */
    public static File getAppCacheDir(Context context, String folder) {
        String cacheDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = context.getExternalCacheDir();
            if (file == null) {
                cacheDir = context.getCacheDir().getPath();
            } else {
                cacheDir = file.getPath();
            }
        } else {
            cacheDir = context.getCacheDir().getPath();
        }

        File appDir = new File(cacheDir, folder);
        if (!appDir.exists() || !appDir.isDirectory()) appDir.mkdirs();
        return appDir;
    }

    /**
     * With storage mounted the platform creates and returns the folder, but it may return null,
     * which is passed back to the caller; without it an internal files subfolder is used.
     */
    public static File getFilesCacheDir(Context context, String folder) {
        File cacheDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalFilesDir(folder);
        } else {
            File appDir = context.getFilesDir();
            cacheDir = new File(appDir, folder);
        }

        if (cacheDir != null && (!cacheDir.exists() || !cacheDir.isDirectory())) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public static byte[] toByteArray(File file) {
        long size = file.length();
        // A byte array is indexed by int, so a file longer than Integer.MAX_VALUE cannot fit and
        // an empty array is returned.
        if (size > Integer.MAX_VALUE) {
            KGLog.e(KGLog._TAG, "[FileUtil|toByteArray]==> file too big, unable to read: " + file.getAbsolutePath());
            return new byte[0];
        }
        byte[] bytes;
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            bytes = new byte[(int) size];

            // one read may return fewer bytes than asked for, so read until the array is full
            int read = 0;
            int count;
            while (read < bytes.length && (count = input.read(bytes, read, bytes.length - read)) >= 0) {
                read += count;
            }
            // If the stream ended early the short count is logged, but the full-length array is
            // still returned, with zero bytes after the last byte read.
            if (read < bytes.length) {
                KGLog.e_F(KGLog._TAG, "[FileUtil|toByteArray]==> read file failed, size:{0}, path:{1}", read, file.getAbsoluteFile());
            }
            return bytes;
        } catch (Exception e) {
            // Any failure to open or read returns an empty array rather than null.
            return new byte[0];
        } finally {
            KGTools.closeIO(input);
        }
    }

    /**
     * Returns whether the image reached the album. The Activity comes from KGTools and supplies
     * both the scanner context and the ContentResolver.
     */
    public static boolean saveImageToSystemAlbum(File localFile) {
        Activity activity = KGTools.getActivity();
        String picName = buildPictureName();
        boolean copySuccess;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File destFile = new File(fileDir, picName);
            // Before Android 10 the file is copied straight into public DCIM; the method returns
            // as soon as the copy ends and does not wait for the scan, which only makes the
            // picture visible to gallery apps.
            copySuccess = copyFile(localFile, destFile);
            if (copySuccess) {
                scanFileToSystemDcim(activity, destFile, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            }
        } else {
            // Android10及以上 创建指定路径的文件
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, picName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            Uri external;
            // Uses the external images collection when storage is mounted, otherwise the internal
            // one.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                external = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            }
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + KGTools.pkgName);
            // IS_PENDING = 1 keeps the new row hidden from other apps while its bytes are written;
            // setting it back to 0 after the copy publishes it.
            values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
            ContentResolver resolver = activity.getContentResolver();
            Uri insertUri = resolver.insert(external, values);
            if (insertUri == null) {
                return false;
            }

            InputStream input = null;
            OutputStream output = null;
            try {
                input = new FileInputStream(localFile);
                output = resolver.openOutputStream(insertUri);
                //文件写入Uri
                byte[] buffer = new byte[FileUtil.sBufferSize];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
                output.flush();

                values.clear();
                values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
                resolver.update(insertUri, values, null, null);
                copySuccess = true;
            } catch (Exception e) {
                copySuccess = false;
                // On any failure the half-written row is deleted so no broken image is left in the
                // album.
                resolver.delete(insertUri, null, null);
            } finally {
                KGTools.closeIO(input, output);
            }
        }
        return copySuccess;
    }

    /**
     * Same two paths as the boolean version, but the result goes to the optional callback instead
     * of a return value, and a null callback is allowed. In the pre-Android-10 path success is
     * reported from the scan-completed event, so onSuccess fires only after the media scanner has
     * processed the copy.
     */
    public static void saveImageToSystemAlbum(File localFile, FileWriteCallback c) {
        Activity activity = KGTools.getActivity();
        String picName = buildPictureName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android10及以上 创建指定路径的文件
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, picName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "");
            values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);

            Uri external;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                external = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            }

            ContentResolver resolver = activity.getContentResolver();
            Uri insertUri = resolver.insert(external, values);
            if (insertUri == null) {
                if (c != null) c.onFail("insert uri failed");
                return;
            }

            InputStream input = null;
            OutputStream output = null;
            try {
                input = new FileInputStream(localFile);
                output = resolver.openOutputStream(insertUri);
                if (output == null) {
                    if (c != null) c.onFail("openOutputStream failed");
                    return;
                }

                //文件写入Uri
                byte[] buffer = new byte[100 * 1024];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }

                output.flush();

                values.clear();
                values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
                resolver.update(insertUri, values, null, null);
                if (c != null) c.onSuccess();
            } catch (Exception e) {
                // The inserted row is removed before reporting the error so the album never keeps
                // a pending, partial image.
                resolver.delete(insertUri, null, null);
                if (c != null) c.onFail(e.getLocalizedMessage());
            } finally {
                KGTools.closeIO(input, output);
            }
        } else {
            File fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File destFile = new File(fileDir, picName);
            boolean copy = FileUtil.copyFile(localFile, destFile);
            if (copy) {
                scanFileToSystemDcim(activity, destFile, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        if (c != null) c.onSuccess();
                    }

                    @Override
                    public void onMediaScannerConnected() {

                    }
                });
            } else {
                if (c != null) c.onFail("failed");
            }
        }
    }

    /**
     * Returns false if the destination cannot be made or is a directory. An existing destination
     * file is truncated and overwritten, because FileOutputStream opens without append.
     */
    public static boolean copyFile(File srcFile, File destFile) {
        if (!createOrExistsFile(destFile)) return false;

        InputStream input = null;
        boolean result = true;
        byte[] buffer = new byte[sBufferSize];
        BufferedOutputStream output = null;
        try {
            input = new BufferedInputStream(new FileInputStream(srcFile));
            output = new BufferedOutputStream(new FileOutputStream(destFile), sBufferSize);
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.flush();
        } catch (Exception e) {
            // Any read or write failure only flips the result to false; both streams are still
            // closed in finally.
            result = false;
        } finally {
            KGTools.closeIO(input, output);
        }
        return result;
    }

    public interface FileWriteCallback {
        void onSuccess();

        void onFail(String msg);
    }
}
