/*
 * Keeps a map from key to size in access order, a running byte total and the set of keys being
 * edited. open rebuilds this state from the journal, getFile and commits update it, and trimToSize
 * deletes entries from the least recently used end. Writers call edit, then
 * Editor.newOutputStream, then commit or abort. The journal on disk changes only when flush is
 * called, so entries committed after the last flush are not loaded by the next open and their
 * files stay on disk untracked.
 */
package com.obterex.sdk.core.imgloader.cache;

import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPIOUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A size-bounded file cache in one directory. Each entry is a file named by its key (keys must be
 * valid file names, e.g. MD5 hex). An entry is written through an Editor to a temporary file and
 * becomes visible on commit. The least recently used entries are deleted once the total size
 * passes maxSize. The journal file keeps the version and the entries in access order; flush
 * writes it. A cache opened with another version starts empty.
 */
public final class DiskLruCache {
    private static final String JOURNAL = "journal";
    private static final String TMP_SUFFIX = ".tmp";

    private final File mDirectory;
    private final String mVersion;
    private final long mMaxSize;
    /** key -> size in bytes, in access order */
    private final LinkedHashMap<String, Long> mEntries = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Keys that have an open Editor; there is at most one edit per key at a time.
     */
    private final Set<String> mEditing = new HashSet<>();
    /**
     * Sum of the sizes in mEntries, in bytes.
     */
    private long mSize;

    private DiskLruCache(File directory, String version, long maxSize) {
        mDirectory = directory;
        mVersion = version;
        mMaxSize = maxSize;
    }

    public static DiskLruCache open(File directory, String version, long maxSize) throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        DiskLruCache cache = new DiskLruCache(directory, version, maxSize);
        // The journal is read before the cache is returned, so no caller sees a half-loaded cache.
        cache.readJournal();
        return cache;
    }

    public File getDirectory() {
        return mDirectory;
    }

    /**
     * @return the committed file of key, or null
     */
    public synchronized File getFile(String key) {
        // get (not containsKey) marks the entry as recently used
        Long size = mEntries.get(key);
        if (size == null) return null;
        File file = new File(mDirectory, key);
        if (!file.exists()) {
            // deleted behind the cache's back
            mEntries.remove(key);
            // Keeps mSize equal to the sum of the remaining entries.
            mSize -= size;
            return null;
        }
        return file;
    }

    /**
     * @return an editor of key, or null while another edit of key is open
     */
    public synchronized Editor edit(String key) throws IOException {
        // add returns false when the key is already being edited, which is how a second concurrent
        // edit gets null.
        if (!mEditing.add(key)) return null;
        if (!mDirectory.isDirectory() && !mDirectory.mkdirs()) {
            // Releases the claim, so a later edit of this key is not refused for good.
            mEditing.remove(key);
            throw new IOException("cannot create " + mDirectory);
        }
        return new Editor(key);
    }

    /**
     * Writes the journal.
     */
    public synchronized void flush() throws IOException {
        if (!mDirectory.isDirectory() && !mDirectory.mkdirs()) {
            throw new IOException("cannot create " + mDirectory);
        }
        // Written to journal.tmp and then renamed over the journal, so a failed write leaves the
        // previous journal in place.
        File tmp = new File(mDirectory, JOURNAL + TMP_SUFFIX);
        Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), FPIOUtil.UTF8_CHARSET);
        try {
            writer.write(mVersion + '\n');
            // Keys come out least recently used first, and readJournal puts them back in that
            // order, so the eviction order survives a reopen.
            for (String key : mEntries.keySet()) {
                writer.write(key + '\n');
            }
        } finally {
            FPIOUtil.close(writer);
        }
        if (!tmp.renameTo(new File(mDirectory, JOURNAL))) {
            throw new IOException("cannot write the journal in " + mDirectory);
        }
    }

    private void readJournal() {
        File journal = new File(mDirectory, JOURNAL);
        // Without a journal, no file can be matched to an entry, so the files in the directory are
        // removed.
        if (!journal.exists()) {
            clearDirectory();
            return;
        }
        BufferedReader reader = null;
        ArrayList<String> keys = new ArrayList<>();
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(journal), FPIOUtil.UTF8_CHARSET));
            // Example: a journal whose first line is "1", opened with version "2", clears the
            // directory, and the cache starts empty.
            if (!mVersion.equals(reader.readLine())) {
                FPLog.d("[DiskLruCache] version changed, clear {0}", mDirectory);
                FPIOUtil.close(reader);
                clearDirectory();
                return;
            }
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty()) keys.add(line);
            }
        } catch (IOException e) {
            // Keys read before the error are still loaded below.
            FPLog.w("[DiskLruCache] read journal failed", e);
        } finally {
            FPIOUtil.close(reader);
        }
        for (String key : keys) {
            File file = new File(mDirectory, key);
            // Sizes are taken from the files themselves, and keys whose files are gone are
            // dropped.
            if (file.isFile()) {
                mEntries.put(key, file.length());
                mSize += file.length();
            }
        }
    }

    private void clearDirectory() {
        File[] files = mDirectory.listFiles();
        // listFiles returns null when the directory does not exist yet.
        if (files == null) return;
        for (File f : files) {
            // Only plain files are deleted; subdirectories are left in place.
            if (f.isFile() && !f.delete()) {
                FPLog.w("[DiskLruCache] cannot delete " + f);
            }
        }
    }

    private synchronized void completeEdit(Editor editor, boolean success) {
        mEditing.remove(editor.mKey);
        File clean = new File(mDirectory, editor.mKey);
        // A commit with no tmp file, that is one where no stream was ever opened, ends like an
        // abort.
        if (success && editor.mTmp.exists()) {
            Long old = mEntries.remove(editor.mKey);
            if (old != null) mSize -= old;
            // The previous file of the key is removed first, so the rename can take its place.
            clean.delete();
            if (editor.mTmp.renameTo(clean)) {
                mEntries.put(editor.mKey, clean.length());
                mSize += clean.length();
                editor.mOutputFile = clean;
                // Example: with maxSize 100 and entries A=40 and B=50, committing C=30 gives 120,
                // so A, the least recently used, is deleted and 80 remain.
                trimToSize();
                return;
            }
        }
        editor.mTmp.delete();
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, Long>> it = mEntries.entrySet().iterator();
        // Iteration starts at the least recently used entry.
        while (mSize > mMaxSize && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            mSize -= eldest.getValue();
            new File(mDirectory, eldest.getKey()).delete();
            it.remove();
        }
    }

    /**
     * Writes one entry. Exactly one of commit or abort ends it.
     */
    public final class Editor {
        private final String mKey;
        private final File mTmp;
        private File mOutputFile;

        private Editor(String key) {
            mKey = key;
            // Writes go to key.tmp, so getFile never returns a half-written entry under key.
            mTmp = new File(mDirectory, key + TMP_SUFFIX);
        }

        public OutputStream newOutputStream() throws IOException {
            // Nothing here closes the returned stream, so the caller must close it and should do
            // so before commit, so that all data has reached the file.
            return new FileOutputStream(mTmp);
        }

        public void commit() {
            completeEdit(this, true);
        }

        public void abort() {
            completeEdit(this, false);
        }

        /**
         * @return the entry's file after a successful commit, else null
         */
        public File getOutputFile() {
            return mOutputFile;
        }
    }
}
