/*
 * Persists byte values under string keys in one text file, one line per entry in the form
 * Base64(key):checksum+Base64(value) ending in CRLF. put and remove take an exclusive lock on the
 * file's channel, load every entry with readEntries, change the map and rewrite the whole file.
 * get takes a shared lock and scans line by line. appendMd5 adds a 16-character prefix that
 * checkMd5 verifies on read, so a line whose value was altered is skipped rather than decoded.
 * Base64 with NO_WRAP has no colon or line break in its alphabet, so splitting on ':' and reading
 * by line stay unambiguous.
 */
package com.meizu.log;

import android.text.TextUtils;
import android.util.Base64;

import com.meizu.flyme.internet.util.Md5Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;

public class FileStorage {

    private String fileName;

    private String directory;

    public FileStorage(String directory, String fileName) {
        this.directory = directory;
        this.fileName = fileName;
    }

    /**
     * The lock is released before its channel is closed; IOExceptions from either are ignored so
     * cleanup cannot throw out of a finally block.
     */
    private void releaseLock(FileLock fl, FileChannel fc) {
        if (fl != null) {
            try {
                fl.release();
            } catch (IOException e) {
            }
        }
        if (fc != null) {
            try {
                fc.close();
            } catch (IOException e) {
            }
        }
    }

    // A stored value is prefixed with 16 characters taken from the MD5 of the rest.
    private boolean checkMd5(String text) {
        // A text of 16 characters or fewer has no payload after the prefix and is rejected.
        if (text == null || text.length() <= 16) {
            Logger2.log("GlobalStorage", "checkMd5 failed " + text + " !!!");
            return false;
        }

        String md5src = text.substring(0, 16);
        String src = text.substring(16, text.length());
        String md5dest = Md5Utils.md5(src.getBytes());
        // The prefix is compared, ignoring case, with characters 4 to 19 of the digest string, the
        // same slice appendMd5 prepends.
        if (TextUtils.isEmpty(md5dest) || !md5src.equalsIgnoreCase(md5dest.substring(4, 20))) {
            Logger2.log("GlobalStorage", "checkMd5 failed " + text + " !!!");
            return false;
        }

        return true;
    }

    private String appendMd5(String text) {
        if (TextUtils.isEmpty(text)) {
            Logger2.log("GlobalStorage", "appendMd5 failed " + text + " !!!");
            return null;
        }
        String md5hex = Md5Utils.md5(text.getBytes());
        if (TextUtils.isEmpty(md5hex)) {
            Logger2.log("GlobalStorage", "appendMd5 failed " + text + " !!!");
            return null;
        }
        // Example: for the Base64 value "AQID" the result is the 16-character slice followed by
        // "AQID", 20 characters in all.
        text = md5hex.substring(4, 20) + text;
        return text;
    }

    private Map<String, String> readEntries(RandomAccessFile raf) throws IOException {
        String line;
        Map<String, String> entries = new HashMap<String, String>();
        // Reading stops at end of file, where readLine returns null, or at the first empty line;
        // lines without exactly one colon are dropped, and a repeated key keeps its last value.
        while (!TextUtils.isEmpty(line = raf.readLine())) {
            String[] kv = line.split(":");
            if (kv.length == 2) {
                entries.put(kv[0], kv[1]);
            }
        }
        return entries;
    }

    public void put(String key, byte[] data) {
        RandomAccessFile raf = null;

        FileLock fl = null;
        FileChannel fc = null;
        FileWriter out = null;
        try {
            raf = new RandomAccessFile(new File(directory, fileName), "rw");
            fc = raf.getChannel();
            // Blocking exclusive lock held across the read-modify-write, so another locker of this
            // file cannot interleave between reading and rewriting the entries.
            fl = fc.lock();
            Map<String, String> entries = readEntries(raf);
            entries.put(Base64.encodeToString(key.getBytes(), Base64.NO_WRAP),
                    appendMd5(Base64.encodeToString(data, Base64.NO_WRAP)));

            // FileWriter truncates the file and every entry is rewritten, so an existing key is
            // replaced and line order follows HashMap iteration, not insertion.
            out = new FileWriter(new File(directory, fileName));
            for (Map.Entry<String, String> e : entries.entrySet()) {
                out.write(e.getKey() + ":" + e.getValue() + "\r\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }

            releaseLock(fl, fc);
        }
    }

    public void remove(String key) {
        RandomAccessFile raf = null;
        FileLock fl = null;
        FileChannel fc = null;
        FileWriter out = null;
        try {
            raf = new RandomAccessFile(new File(directory, fileName), "rw");

            fc = raf.getChannel();
            fl = fc.lock();
            Map<String, String> entries = readEntries(raf);
            entries.remove(Base64.encodeToString(key.getBytes(), Base64.NO_WRAP));

            // When the last entry is removed, the file is truncated to zero length rather than
            // deleted.
            if (entries.size() > 0) {
                out = new FileWriter(new File(directory, fileName));
                for (Map.Entry<String, String> e : entries.entrySet()) {
                    out.write(e.getKey() + ":" + e.getValue() + "\r\n");
                }
            } else {
                raf.setLength(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            releaseLock(fl, fc);
        }
    }

    public byte[] get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        RandomAccessFile raf = null;
        FileLock fl = null;
        FileChannel fc = null;
        try {
            File file = new File(directory, fileName);
            if (!file.exists()) {
                return null;
            }
            raf = new RandomAccessFile(file, "r");
            fc = raf.getChannel();
            // Shared lock: several readers may hold it at once, but it waits while a writer holds
            // the exclusive lock.
            fl = fc.lock(0, Long.MAX_VALUE, true);
            String line, value;
            while (!TextUtils.isEmpty(line = raf.readLine())) {
                String[] kv = line.split(":");
                if (kv.length != 2) {
                    continue;
                }
                // The lookup key is Base64-encoded the same way put stores it, so the comparison
                // is between encoded forms.
                if (Base64.encodeToString(key.getBytes(), Base64.NO_WRAP).equals(kv[0])) {
                    // A line whose checksum fails is skipped and the scan goes on, so a later line
                    // with the same key can still match.
                    if (checkMd5(kv[1])) {
                        value = kv[1].substring(16, kv[1].length());
                        return Base64.decode(value, Base64.NO_WRAP);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including malformed Base64, is logged and the method falls through to
            // return null.
            Logger2.logWithThrowable("GlobalStorage", "read storage file", e);
        } finally {
            releaseLock(fl, fc);
        }
        return null;
    }
}
