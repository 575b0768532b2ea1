package cn.velmeno.driver.util.cache;

import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Object cache kept in memory and, by Java serialization, in files under the init directory, so
 * values must be Serializable. A file written by an older class shape no longer reads and counts
 * as absent.
 */
public class CacheConfigurator {
    private static String name;
    private static File dir;
    private static LruCache<String, Object> memory;

    /**
     * maxSize is the number of entries kept in memory.
     */
    public static void init(String name, int maxSize, String dirPath) {
        CacheConfigurator.name = name;
        CacheConfigurator.dir = new File(dirPath);
        memory = new LruCache<>(maxSize);
    }

    private static File file(String key) {
        return new File(dir, name + "_" + key);
    }

    public static Object get(String key) {
        Object value = memory.get(key);
        if (value == null && file(key).exists()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(key)));
                try {
                    value = in.readObject();
                } finally {
                    in.close();
                }
                memory.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static void put(String key, Object value) {
        memory.put(key, value);
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
            out.writeObject(value);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void remove(String key) {
        memory.remove(key);
        file(key).delete();
    }
}
