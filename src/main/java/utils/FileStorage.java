/*
 * Reads and writes the whole user map, keyed by string, as one serialized object in the file named
 * by Config.USER_DATA_FILE. Each save replaces the file, and read, write or class errors come back
 * as IllegalStateException with the path.
 */
package utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import controller.Config;
import model.User;

/**
 * 用户数据以 Java 序列化保存在 Config.USER_DATA_FILE 中。
 */
public class FileStorage {

    /**
     * The cast is unchecked because readObject returns Object and the stream does not keep the
     * map's generic types.
     */
    @SuppressWarnings("unchecked")
    public Map<String, User> loadUsers() {
        File file = new File(Config.USER_DATA_FILE);
        // 文件还不存在时返回空表
        if (!file.exists()) {
            return new HashMap<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (Map<String, User>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("无法读取用户数据: " + file.getAbsolutePath(), e);
        }
    }

    public void saveUsers(Map<String, User> users) {
        // FileOutputStream empties the file first, so every save replaces the old contents with
        // the full map passed in.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(Config.USER_DATA_FILE))) {
            out.writeObject(users);
        } catch (IOException e) {
            throw new IllegalStateException("无法保存用户数据: " + Config.USER_DATA_FILE, e);
        }
    }
}
