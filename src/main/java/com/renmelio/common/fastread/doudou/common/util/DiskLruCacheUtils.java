/*
 * Stores objects as JSON text in one lazily opened disk LRU cache, hashing each caller key with
 * MD5 before it reaches the cache. Every read and write first calls getDiskLruCache, which opens
 * the cache once in the directory picked by getDiskCacheDir. That call also records the directory
 * in sCacheDir, which clear later sweeps for leftover files. Writes serialize through JsonUtils
 * and can run on ThreadPool, and reads parse by class, by Type or as a list. Failures print a
 * stack trace and end in a null result or no write.
 */
package com.renmelio.common.fastread.doudou.common.util;

import com.renmelio.common.fastread.doudou.common.business.ad.utils.ThreadPool;
import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.renmelio.common.fastread.doudou.app.MainApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.List;

public class DiskLruCacheUtils {

    private static final String DIR_NAME = "diskCache";
    private static final int DEFAULT_APP_VERSION = 1;
    /**
     * Each entry holds one value, so every read and write uses index 0.
     */
    private static final int DEFAULT_VALUE_COUNT = 1;
    /**
     * Size limit passed to DiskLruCache.open: 1024 * 1024 * 500 = 524,288,000 bytes (500 MiB),
     * past which least recently used entries are evicted.
     */
    private static final int MAX_COUNT = 1024 * 1024 * 500;
    private static DiskLruCache sDiskLruCache;
    private static String sCacheDir;

    /**
     * Returns the shared cache and opens it on first use. If open throws, the field stays null,
     * null is returned, and the next call tries again.
     */
    private static synchronized DiskLruCache getDiskLruCache() {
        if (sDiskLruCache != null) {
            return sDiskLruCache;
        }
        try {
            sDiskLruCache = DiskLruCache.open(getDiskCacheDir(MainApplication.getAppContext(),
                    DIR_NAME), DEFAULT_APP_VERSION, DEFAULT_VALUE_COUNT, MAX_COUNT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sDiskLruCache;
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        if (context == null) {
            return null;
        }
        String cachePath = null;
        try {
            // External storage is used when it is mounted or not removable. If the app's external
            // cache directory is unavailable, the storage root is used instead, and any exception
            // falls back to the internal cache.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                File f = context.getExternalCacheDir();
                cachePath = f != null ? f.getPath() : Environment.getExternalStorageDirectory().getPath();
            } else {
                cachePath = context.getCacheDir().getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            cachePath = context.getCacheDir().getPath();
        }

        // clear relies on this side effect: uniqueName "diskCache" stores "<cachePath>/diskCache"
        // in sCacheDir.
        sCacheDir = cachePath + File.separator + uniqueName;
        return new File(sCacheDir);
    }

    public static void put(final String key, final Object object) {
        String value = JsonUtils.bean2JsonByFastJson(object);
        put(key, value);
    }

    public static void put(final String key, final Object object, boolean isUseThread) {
        // With isUseThread the write is queued and the method returns at once, so a get made right
        // after may still see the old value.
        if (isUseThread) {
            ThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    put(key, object);
                }
            });
        } else {
            put(key, object);
        }
    }

    public static void put(String key, String value) {
        getDiskLruCache();
        // The field is checked, not the return value; a failed open leaves it null and the write
        // is skipped.
        if (sDiskLruCache == null) {
            return;
        }

        DiskLruCache.Editor editor = null;
        BufferedWriter bw = null;
        try {
            String md5_key = MD5Util.md5(key);
            editor = sDiskLruCache.edit(md5_key);
            // edit returns null while another edit of the same entry is open, and in that case
            // this value is dropped.
            if (editor == null) {
                return;
            }

            FileOutputStream out = new FileOutputStream(editor.getFile(0));
            bw = new BufferedWriter(new OutputStreamWriter(out));
            bw.write(value);
            bw.flush();
            // commit publishes the file only after flush has pushed the buffered text into it.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            // Aborting releases the entry so that a later edit of the same key is not blocked.
            if (editor != null) {
                try {
                    editor.abort();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public static <T> T get(String key, Class<T> clazz) {
        getDiskLruCache();
        if (sDiskLruCache == null) {
            return null;
        }

        String value = null;
        try {
            String md5_key = MD5Util.md5(key);
            DiskLruCache.Value valueInfo = sDiskLruCache.get(md5_key);
            if (valueInfo != null) {
                value = valueInfo.getString(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing entry and a read error both leave value null, so null means absent or
        // unreadable.
        if (value != null) {
            return JsonUtils.json2BeanByFastJson(value, clazz);
        }
        return null;
    }

    public static <T> T get(String key, Type type) {
        getDiskLruCache();
        if (sDiskLruCache == null) {
            return null;
        }

        String value = null;
        try {
            String md5_key = MD5Util.md5(key);
            DiskLruCache.Value valueInfo = sDiskLruCache.get(md5_key);
            if (valueInfo != null) {
                value = valueInfo.getString(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (value != null) {
            return JsonUtils.json2Bean(value, type);
        }
        return null;
    }


    public static <T> List<T> getArray(String key, Class<T> clazz) {
        getDiskLruCache();
        if (sDiskLruCache == null) {
            return null;
        }

        String value = null;
        try {
            String md5_key = MD5Util.md5(key);
            DiskLruCache.Value valueInfo = sDiskLruCache.get(md5_key);
            if (valueInfo != null) {
                value = valueInfo.getString(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (value != null) {
            return JsonUtils.json2ArrayByFastJson(value, clazz);
        }
        return null;
    }


    /**
     * Closes and deletes an open cache through DiskLruCache, then deletes any remaining top-level
     * files directly, journal included.
     */
    public static synchronized void clear() {
        if (sDiskLruCache != null) {
            try {
                sDiskLruCache.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // With the field cleared, the next access reopens a fresh cache through
            // getDiskLruCache.
            sDiskLruCache = null;
        }
        // Only getDiskCacheDir sets sCacheDir, so before any cache access there is no directory to
        // sweep.
        if (sCacheDir == null) {
            return;
        }
        File file = new File(sCacheDir);
        if (file.exists() && file.isDirectory()) {
            File[] tempList = file.listFiles();
            if (tempList != null) {
                for (File f : tempList) {
                    f.delete();
                }
            }
        }
    }
}
