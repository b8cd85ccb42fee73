/*
 * Stores objects under string keys in a memory table, backed by one Java-serialized file per key
 * in an obj_cache folder inside the app's files directory. The static initializer records file
 * names already on disk as known keys. setObject rewrites or deletes a key's file and updates
 * memory. getObject answers from memory first, and for a known key falls back to reading the file
 * and caching the result. Both public methods are synchronized on the class, so one thread at a
 * time touches the shared list, table and folder.
 */
package cn.melbezo.pinche.utils.cache;

import cn.melbezo.pinche.EDJApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ObjectCache {
    /**
     * Holds keys found on disk at start-up or set in this process; getObject reads a file only
     * when its name is in this list.
     */
    private static List<String> keys = new ArrayList<String>();
    private static Hashtable<String, Object> objs;
    private static File rootFolder;

    static {
        // init runs first so rootFolder and keys exist before any call; EDJApp.getInstance() must
        // already return the app when ObjectCache is first used.
        init();
        objs = new Hashtable<String, Object>();
    }

    private static void init() {
        rootFolder = new File(EDJApp.getInstance().getFilesDir(), "obj_cache");
        if (!rootFolder.exists())
            rootFolder.mkdir();
        else {
            String[] files = rootFolder.list();
            for (int i = 0; i < files.length; i++) {
                keys.add(files[i]);
            }
        }
    }

    /**
     * A null obj removes the key's file, list entry and memory entry. A failed write is only
     * printed; the object still goes into memory and the key list, so later reads in this process
     * still return it.
     */
    public synchronized static void setObject(String key, Object obj) {
        try {
            // The key is used directly as the file name inside rootFolder.
            File file = new File(rootFolder, key);
            if (file.exists()) {
                file.delete();
            }
            if (obj == null) {
                keys.remove(key);
                objs.remove(key);
                return;
            }
            file.createNewFile();
            FileOutputStream fileOut = new FileOutputStream(file);
            try {
                ObjectOutputStream out = new ObjectOutputStream(fileOut);
                out.writeObject(obj);
                out.flush();
            } finally {
                fileOut.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        objs.put(key, obj);
        keys.add(key);
    }

    @SuppressWarnings("unchecked")
    public synchronized static <T> T getObject(String key) {
        Object value = null;
        if (objs.containsKey(key)) {
            value = objs.get(key);
        } else if (keys.contains(key)) {
            File file = new File(rootFolder, key);
            // A known key whose file is gone yields null and leaves memory unchanged.
            if (!file.exists()) return null;
            try {
                FileInputStream fileIn = new FileInputStream(file);
                try {
                    ObjectInputStream in = new ObjectInputStream(fileIn);
                    value = in.readObject();
                } finally {
                    fileIn.close();
                }
                objs.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
                value = null;
            }
        }

        // The cast is unchecked, so a wrong T surfaces as a ClassCastException where the caller
        // assigns the result.
        return (T) value;
    }
}
