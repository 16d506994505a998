/*
 * Reads and writes files with Java serialization or as appended UTF-8 text, and creates missing
 * parent folders before writing. Each method opens one stream and passes any exception to
 * LogUtils.error before returning false or null. The stream is closed in finally through close,
 * which ignores errors on closing.
 */
package com.rc.health.lib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;

/**
 * 文件读写
 */
public class IOUtils {

    /**
     * 读出用 writeObject 保存的对象；文件不存在或读不出时为 null
     */
    public static Object readObject(String path) {
        File file = new File(path);
        // A missing path or a folder gives null without a log entry.
        if (!file.isFile()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            LogUtils.error("IOUtils", e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * 把可序列化的对象写入文件（覆盖原有内容）
     */
    public static boolean writeObject(String path, Object obj) {
        // Only the top object is checked here. A field that cannot be serialized fails inside
        // writeObject and is caught as an IOException.
        if (!(obj instanceof Serializable)) {
            return false;
        }
        ObjectOutputStream out = null;
        try {
            makeParent(path);
            out = new ObjectOutputStream(new FileOutputStream(path));
            out.writeObject(obj);
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtils.error("IOUtils", e);
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * 在文本文件末尾追加文字（UTF-8），文件不存在时创建
     */
    public static boolean appendText(String path, String text) {
        Writer writer = null;
        try {
            makeParent(path);
            // The true flag opens the file in append mode and creates it when it is missing.
            writer = new OutputStreamWriter(new FileOutputStream(path, true), "UTF-8");
            writer.write(text);
            writer.flush();
            return true;
        } catch (IOException e) {
            LogUtils.error("IOUtils", e);
            return false;
        } finally {
            close(writer);
        }
    }

    private static void makeParent(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is ignored; if the folder cannot be made, opening the file
            // fails and the caller gets false.
            parent.mkdirs();
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
