/*
 * Resolves every relative path against one directory fixed at construction. Offers whole-file
 * UTF-8 reading and overwriting, recursive deletion, and listings of a folder's files or
 * subfolders. Read and write turn IOException into "" or false instead of throwing, so readFile
 * gives "" alike for an empty, missing or unreadable file. The two listings share one private
 * method, so files and folders are ordered by the same rule.
 */
package com.obridor.pro.tool;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地存储工具类。所有路径都相对于应用的外部文件目录 (getExternalFilesDir(null))，
 * 与 VideoDownloadManager 写入 Downloads/ 的根目录相同，例如 "user/user.x"、"ls/<id>.txt"。
 */
public class StorageUtils {
    /**
     * The directory that every path argument is joined onto; it is fixed for the object's
     * lifetime.
     */
    private final File root;

    public StorageUtils(Context context) {
        root = context.getExternalFilesDir(null);
    }

    //文件或文件夹是否存在
    public boolean isFileExists(String path) {
        // True for files and folders alike, so it cannot tell them apart.
        return new File(root, path).exists();
    }

    /**
     * 读取文件内容 (UTF-8)。文件不存在或读取失败时返回 ""。
     */
    public String readFile(String path) {
        File file = new File(root, path);
        // isFile() is false for a folder as well as for a missing path, so both return "" without
        // opening a stream.
        if (!file.isFile()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Bytes are gathered 4096 at a time and decoded only once at the end, so a multi-byte
            // UTF-8 character split across two reads is still decoded whole.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 写入文件 (覆盖, UTF-8)，父文件夹不存在时自动创建。
     */
    public boolean writeFile(String path, String content) {
        File file = new File(root, path);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; if the folder cannot be made, the FileOutputStream
        // below fails and false is returned.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The stream opens without append, which truncates the file first, so shorter content
            // leaves no tail of the old content.
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 删除文件或文件夹 (连同其中所有内容)。路径删除后不再存在即返回 true，原本不存在也算成功。
     */
    public boolean delete(String path) {
        File file = new File(root, path);
        deleteAll(file);
        // The results of the individual delete calls are ignored; only whether the path is gone at
        // the end decides the result. A folder with one child that cannot be removed therefore
        // gives false.
        return !file.exists();
    }

    /**
     * Depth-first, so children are removed before their folder, because File.delete removes only
     * empty folders. listFiles returns null for a plain file, which ends the recursion.
     */
    private void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /**
     * 文件夹下的文件名 (不含子文件夹)，按修改时间从旧到新排列，调用方倒序遍历即得到最新在前。
     * 文件夹不存在时返回空列表。
     */
    public List<String> getFileList(String path) {
        return list(path, false);
    }

    /**
     * 文件夹下的子文件夹名，按修改时间从旧到新排列。文件夹不存在时返回空列表。
     */
    public List<String> getDirectoryList(String path) {
        return list(path, true);
    }

    private List<String> list(String path, boolean directories) {
        List<String> names = new ArrayList<>();
        // listFiles returns null when the path is missing or is a plain file; both cases give the
        // empty list.
        File[] files = new File(root, path).listFiles();
        if (files == null) {
            return names;
        }
        // Oldest first; equal times fall back to the name so the order is stable.
        Arrays.sort(files, (a, b) -> {
            int c = Long.compare(a.lastModified(), b.lastModified());
            return c != 0 ? c : a.getName().compareTo(b.getName());
        });
        // Filtering happens after sorting, so each list keeps the time order among its own kind.
        // For example, file a (t=5), folder b (t=3) and file c (t=7) give the file list [a, c].
        for (File file : files) {
            if (file.isDirectory() == directories) {
                names.add(file.getName());
            }
        }
        return names;
    }
}
