/*
 * Maps the app's own files to content uris and back, and serves them to other apps through the
 * ContentProvider calls. getUriForFile turns a file into a root name plus a path relative to that
 * root. fileForUri reverses this by looking up the first path segment in the same roots map and
 * refusing paths whose canonical form leaves the root. query, openFile and delete all go through
 * fileForUri, so they share the same root lookup and escape check. Inserts and updates are
 * refused.
 */
package com.lorlabex.tools.support;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.lorlabex.tools.KGTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shares the app's own files as content://<authority>/<root>/<path> uris, the roots being the
 * internal and external files and cache dirs. Created by the system at process start, it also sets
 * up KGTools.
 */
public class KGFileProvider extends ContentProvider {
    /**
     * Default projection for query when the caller passes null.
     */
    private static final String[] COLUMNS = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    @Override
    public boolean onCreate() {
        // Hands the provider's context to KGTools; returning true reports a successful start.
        KGTools.init(getContext());
        return true;
    }

    /**
     * @throws IllegalArgumentException when the file lies under none of the roots
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        // Both the file and each root are compared in canonical form, so symlinks and ".." in
        // either path are resolved before the prefix test.
        String path = canonicalPath(file);
        String rootName = null;
        String rootPath = null;
        for (Map.Entry<String, File> root : roots(context).entrySet()) {
            String candidate = canonicalPath(root.getValue());
            // The separator suffix stops a root such as /x/files from matching /x/files2/a. When
            // several roots match, the longest wins. A file equal to a root matches none, since
            // nothing follows the separator.
            if (path.startsWith(candidate + File.separator) && (rootPath == null || candidate.length() > rootPath.length())) {
                rootName = root.getKey();
                rootPath = candidate;
            }
        }
        if (rootName == null) {
            throw new IllegalArgumentException("[KGFileProvider|getUriForFile] no root contains " + path);
        }
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(rootName + '/' + Uri.encode(path.substring(rootPath.length() + 1), "/")).build();
    }

    /**
     * Built fresh on every call. The external dirs are left out when the Context returns null for
     * them, so such a root becomes unknown to fileForUri.
     */
    private static Map<String, File> roots(Context context) {
        Map<String, File> roots = new LinkedHashMap<>();
        roots.put("files", context.getFilesDir());
        roots.put("cache", context.getCacheDir());
        File externalFiles = context.getExternalFilesDir(null);
        if (externalFiles != null) roots.put("external_files", externalFiles);
        File externalCache = context.getExternalCacheDir();
        if (externalCache != null) roots.put("external_cache", externalCache);
        return roots;
    }

    private static String canonicalPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            // The fallback absolute path keeps any ".." unresolved.
            return file.getAbsolutePath();
        }
    }

    private File fileForUri(Uri uri) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        // The first segment names the root; an empty path or an unknown name ends in
        // FileNotFoundException.
        File root = segments.isEmpty() ? null : roots(getContext()).get(segments.get(0));
        if (root == null) {
            throw new FileNotFoundException("[KGFileProvider] unknown root: " + uri);
        }
        String rootPath = canonicalPath(root);
        // getPath is decoded, so %20 turns back into a space. Skipping the root name and both
        // slashes leaves the relative path: "/files/a b/c.txt" minus 7 characters is "a b/c.txt".
        File file = new File(rootPath, uri.getPath().substring(segments.get(0).length() + 2));
        // A path that climbs out of its root with ".." is refused.
        if (!canonicalPath(file).startsWith(rootPath + File.separator)) {
            // Thrown as SecurityException rather than FileNotFoundException, so query and delete
            // do not catch it and it reaches the caller.
            throw new SecurityException("[KGFileProvider] outside of its root: " + uri);
        }
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileForUri(uri);
        } catch (FileNotFoundException e) {
            // An unknown root gives a null cursor instead of an exception.
            return null;
        }
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        // Requested columns other than name and size stay null in the single row.
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(columns[i])) {
                // File.length gives 0 for a missing file, so a row is still returned.
                row[i] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        // Uses the lowercased extension after the last dot. No dot, or an extension MimeTypeMap
        // does not know, falls back to application/octet-stream.
        String mime = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return mime != null ? mime : "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string is turned into open flags. The same root and escape checks as query
        // apply before the file is opened.
        return ParcelFileDescriptor.open(fileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("[KGFileProvider] no inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("[KGFileProvider] no updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            // Returns 1 only when File.delete succeeded; an unknown root counts as 0 rows.
            return fileForUri(uri).delete() ? 1 : 0;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }
}
