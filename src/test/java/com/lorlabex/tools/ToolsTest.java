/*
 * Tests the tools package: KGLog levels, formatting and splitting, FileUtil's file operations,
 * file-name building from a URL, uris from the SDK's file provider, and saving an image into the
 * system album. setUp creates the file provider first, so uri tests can read through it. The album
 * test stands in MediaStore with AlbumProvider, which records the inserted and updated rows and
 * puts the bytes in one file.
 */
package com.lorlabex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Android creates the manifest's provider at process start; Robolectric does so on first use.
        context.getContentResolver().acquireContentProviderClient("com.dravorio.sdk.kg.tools.fileprovider").close();
    }

    /**
     * FileUtil.createFile has to make any missing parent directories, as "a/b/src.txt" needs,
     * before the stream opens.
     */
    private static File write(File file, String text) throws Exception {
        FileUtil.createFile(file);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    /**
     * Reads a content uri whole through the resolver, so the provider's openFile is what gets
     * tested.
     */
    private static byte[] read(ContentResolver resolver, Uri uri) throws Exception {
        InputStream in = resolver.openInputStream(uri);
        byte[] bytes = in.readAllBytes();
        try {
            in.close();
        } catch (RuntimeException e) {
            // Robolectric's ParcelFileDescriptor close needs --add-opens java.base/java.io on Java 17.
        }
        return bytes;
    }

    @Test
    public void kgLogLevelsFormattingAndLongMessages() {
        // With debug off even an error-level call logs nothing.
        KGLog.setDebug(false);
        KGLog.e("T", "hidden");
        assertTrue(ShadowLog.getLogsForTag("T").isEmpty());

        KGLog.setDebug(true);
        KGLog.v("T", "v");
        KGLog.d("T", "d");
        KGLog.w("T", "w", new RuntimeException("x"));
        // The format takes {0} and {1}; with no third argument, {2} stays as literal text.
        KGLog.i_F("T", "{0} of {1} {2}", 1, "two");
        StringBuilder longMsg = new StringBuilder();
        // 9000 characters are logged in 4000-character pieces: 4000, 4000 and 1000. With v, d, w
        // and i_F that makes seven entries.
        for (int i = 0; i < 9000; i++) longMsg.append((char) ('a' + i % 26));
        KGLog.i("T", longMsg.toString());

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
        assertEquals(7, logs.size());
        assertEquals(Log.VERBOSE, logs.get(0).type);
        assertEquals(Log.DEBUG, logs.get(1).type);
        assertEquals(Log.WARN, logs.get(2).type);
        assertEquals("x", logs.get(2).throwable.getMessage());
        assertEquals("1 of two {2}", logs.get(3).msg);
        assertEquals(4000, logs.get(4).msg.length());
        assertEquals(4000, logs.get(5).msg.length());
        // The last piece is the 1000 characters from index 8000 on.
        assertEquals(longMsg.substring(8000), logs.get(6).msg);
        // Debug is static, so it is switched off again for the tests that follow.
        KGLog.setDebug(false);
    }

    @Test
    public void fileUtilCreatesCopiesReadsAndDeletes() throws Exception {
        File dir = FileUtil.getAppFilesDir(context, "kg");
        File src = write(new File(dir, "a/b/src.txt"), "hello");
        assertTrue(FileUtil.isExistsFile(src));
        // createOrExistsDir on a path that is a file returns false rather than replacing it.
        assertFalse(FileUtil.createOrExistsDir(src));

        File dest = new File(FileUtil.getAppCacheDir(context, "kg"), "c/dest.txt");
        assertTrue(FileUtil.copyFile(src, dest));
        assertEquals("hello", new String(FileUtil.toByteArray(dest), "UTF-8"));
        // A missing source fails the copy and reads as an empty array rather than throwing.
        assertFalse(FileUtil.copyFile(new File(dir, "missing"), new File(dir, "x.txt")));
        assertEquals(0, FileUtil.toByteArray(new File(dir, "missing")).length);
        // Copying onto an existing directory fails.
        assertFalse(FileUtil.copyFile(src, dir));

        // delete removes the directory together with its a/b subtree.
        FileUtil.delete(dir);
        assertFalse(dir.exists());
    }

    @Test
    public void buildFileNameFromUrlKeepsTheExtension() {
        // The name is the md5 hex of the whole URL plus the extension after the last dot; a URL
        // with no dot gives the empty string.
        assertEquals(KGTools.md5("http://h/a.png") + ".png", FileUtil.buildFileNameFromUrl("http://h/a.png"));
        assertEquals("5d41402abc4b2a76b9719d911017c592", KGTools.md5("hello"));
        assertEquals("", FileUtil.buildFileNameFromUrl("no-dot"));
    }

    @Test
    public void getUriForFileServesTheFileThroughTheProvider() throws Exception {
        // The name has a space, and the uri still has to resolve back to this file.
        File file = write(new File(FileUtil.getAppCacheDir(context, "share"), "pic 1.jpg"), "img");
        Uri uri = FileUtil.getUriForFile(context, file);
        assertEquals("content", uri.getScheme());
        assertEquals("com.dravorio.sdk.kg.tools.fileprovider", uri.getAuthority());
        ContentResolver resolver = context.getContentResolver();
        assertEquals("img", new String(read(resolver, uri), "UTF-8"));
        // The type comes from the .jpg extension.
        assertEquals("image/jpeg", resolver.getType(uri));
        try {
            // A file outside the provider's configured roots gets IllegalArgumentException rather
            // than a uri.
            FileUtil.getUriForFile(context, new File("/etc/hosts"));
            throw new AssertionError("a file outside the roots has no uri");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }

    /**
     * Robolectric's own fake media provider refuses the "image/*" type that Android's accepts, so
     * the album is this plain MediaStore replacement: rows are recorded, bytes go to one file.
     */
    public static final class AlbumProvider extends ContentProvider {
        /**
         * Copies of the values are kept, so later changes by the caller don't alter what was
         * recorded.
         */
        final List<ContentValues> inserted = new ArrayList<>();
        final List<ContentValues> updated = new ArrayList<>();
        File image;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(new ContentValues(values));
            // The n-th insert returns id n, so the first image is album-1 when openFile writes it.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            image = new File(getContext().getCacheDir(), "album-" + uri.getLastPathSegment());
            // The caller's mode string decides whether the file is opened for writing.
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            updated.add(new ContentValues(values));
            // Reports one row changed, whatever the selection.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void saveImageToSystemAlbumWritesIntoMediaStore() throws Exception {
        // Registered under MediaStore.AUTHORITY, this provider receives the inserts, updates and
        // file opens that FileUtil sends to MediaStore.
        AlbumProvider album = Robolectric.setupContentProvider(AlbumProvider.class, MediaStore.AUTHORITY);
        Robolectric.buildActivity(Activity.class).setup();
        File file = write(new File(context.getCacheDir(), "photo.jpg"), "jpeg-bytes");
        assertTrue(FileUtil.saveImageToSystemAlbum(file));

        ContentValues row = album.inserted.get(0);
        // The row has to name the app package with a "_" suffix, be placed under DCIM/<package>,
        // and start pending with IS_PENDING 1. The update then clears it to 0, and the album file
        // holds the copied bytes.
        assertTrue(row.getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("com.dravorio.sdk_"));
        assertEquals("DCIM/com.dravorio.sdk", row.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals(1, (int) row.getAsInteger(MediaStore.Images.ImageColumns.IS_PENDING));
        assertEquals(0, (int) album.updated.get(0).getAsInteger(MediaStore.Images.ImageColumns.IS_PENDING));
        assertEquals("jpeg-bytes", new String(FileUtil.toByteArray(album.image), "UTF-8"));
    }
}
