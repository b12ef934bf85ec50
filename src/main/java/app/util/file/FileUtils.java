/*
 * Path and file-system helpers built on java.io.File, plus Android storage lookups. Write and
 * unzip operations go through joinPath, deletePath and createParentDirectories: an existing target
 * is removed first, its parent directories are created, and then the data is streamed in.
 * Recursive deletion alternates between deleteFileOrDirectory and deleteDirectory, and removes
 * children before their directory. The nested ExternalStorage class and getDiskCacheDir choose a
 * cache root, falling back from readable external storage to the app's external cache and then to
 * a private app directory.
 */
package app.util.file;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import app.toolkit.core.common.util.base.system.DeviceUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.annotation.Nonnull;

/**
 * 文件工具类
 */
public final class FileUtils {

    /**
     * 是否为分隔符
     *
     * @param ch 要检测的字符
     * @return 如果为分隔符返回true
     */
    public static boolean isSeparator(char ch) {
        // Accepts both File.separatorChar and the backslash, so paths written in either style are
        // recognised on any platform.
        return ch == File.separatorChar || ch == '\\';
    }

    /**
     * 检测指定目录是否存在
     *
     * @param path 目录路径
     * @return 如果存在且是目录返回true
     */
    public static boolean isDirectoryExisting(String path) {
        File file = new File(path);
        return file.exists() && file.isDirectory();
    }

    /**
     * 将一个目录和一个子目录组合成一个完整路径
     * <p/>
     * basePath="c:/a/b/", child="/c/d", 返回: "c:/a/b/c/d"
     *
     * @param basePath 要组合的基础目录
     * @param child    要组合的子路径
     * @return 组合之后的路径
     */
    public static String joinPath(String basePath, String... child) {
        // basePath must be non-empty, because appending a child reads the builder's last
        // character, and no child may be null, because each is trimmed. Example: base "/data/"
        // with children " /a", "" and "b". " /a" is trimmed and loses one leading separator, then
        // is appended with no extra separator because the base already ends in one, giving
        // "/data/a". The empty child is skipped, and "b" adds "/b" for "/data/a/b".
        StringBuilder b = new StringBuilder(basePath);
        for (String str : child) {
            str = str.trim();
            if (TextUtils.isEmpty(str))
                continue;
            // Only one leading separator is removed, so a child of just "/" becomes empty and the
            // next check skips it.
            if (isSeparator(str.charAt(0)))
                str = str.substring(1);
            if (TextUtils.isEmpty(str))
                continue;
            if (!isSeparator(b.charAt(b.length() - 1)))
                b.append(File.separatorChar);
            b.append(str);
        }
        return b.toString();
    }

    /**
     * 删除指定文件, 文件不存在或为目录时不执行任何操作
     *
     * @param file 要删除的文件
     * @throws IOException 如果删除失败
     */
    public static void deleteFile(File file) throws IOException {
        // A missing path or a directory is silently left alone; only a failed delete of an
        // existing regular file raises.
        if (file.exists() && !file.isDirectory()) {
            boolean result = file.delete();
            if (!result)
                throw new IOException(String.format("delete \"%s\" failed", file.getAbsoluteFile()));
        }
    }

    /**
     * 删除指定文件或目录，目录时递归删除
     *
     * @param file 要删除的文件
     * @throws IOException 如果删除失败
     */
    public static void deletePath(String file) throws IOException {
        deleteFileOrDirectory(new File(file));
    }

    /**
     * 删除指定文件或目录，目录时递归删除
     *
     * @param file 要删除的文件
     * @throws IOException 如果删除失败
     */
    public static void deleteFileOrDirectory(File file) throws IOException {
        // A missing path is a no-op, so deleting the same path twice does not throw.
        if (!file.exists()) return;
        if (!file.isDirectory())
            deleteFile(file);
        else
            deleteDirectory(file);
    }

    /**
     * 删除指定目录
     *
     * @param dir 要删除的目录
     * @throws IOException 如果删除失败
     */
    public static void deleteDirectory(File dir) throws IOException {
        if (!dir.exists()) return;
        if (!dir.isDirectory()) {
            throw new IOException(String.format("\"%s\" is not folder", dir.getAbsoluteFile()));
        }
        // dir.list() returns null when the directory can't be listed; then no children are removed
        // and the final delete is tried directly.
        String[] files = dir.list();
        if (files != null) {
            for (String file : files) {
                // Each child goes back through deletePath, so subdirectories recurse here and
                // files go through deleteFile. Any failure propagates and leaves this directory
                // and its remaining children in place.
                deletePath(joinPath(dir.getAbsolutePath(), file));
            }
        }
        // Runs only after all children are gone, because File.delete fails on a non-empty
        // directory.
        boolean result = dir.delete();
        if (!result)
            throw new IOException(String.format("delete \"%s\" failed", dir.getAbsoluteFile()));
    }

    /**
     * 检测指定文件是否存在
     *
     * @param path 文件路径
     * @return 如果存在返回true
     */
    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * 分割目录及文件
     *
     * @param dir     父目录
     * @param files   存储文件的容器
     * @param folders 存储目录的容器
     */
    public static void splitDirAndFiles(File dir, Collection<File> files, Collection<File> folders) {
        // Only the immediate children of dir are sorted; there is no recursion. A missing dir, or
        // one that is not a directory, adds nothing.
        if (!isDirectoryExisting(dir.toString())) {
            return;
        }
        // Either collection may be null to ignore that kind of entry; if both are null, no listing
        // is done.
        if (files == null && folders == null) return;

        File[] fileList = dir.listFiles();
        if (fileList == null || fileList.length == 0) return;

        for (File file : fileList) {
            if (file.isDirectory()) {
                if (folders != null) {
                    folders.add(file);
                }
            } else if (files != null) {
                files.add(file);
            }
        }
    }

    /**
     * 将流写入文件，如果文件不存在, 则创建文件，如果目录不存在, 则创建目录
     *
     * @param input    输入数据流
     * @param filePath 文件路径
     * @throws IOException 如果写入文件失败
     */
    public static void writeStreamToFile(InputStream input, String filePath) throws IOException {
        FileOutputStream output = null;
        try {
            // Any existing file or whole directory at filePath is deleted first, so new content
            // never mixes with old data. Parent directories are created before the stream opens.
            deletePath(filePath);
            createParentDirectories(new File(filePath));
            output = new FileOutputStream(filePath);
            IoUtils.copy(input, output);
        } finally {
            // Only the output stream opened here is closed; the input stays with the caller, as
            // writeBytesToFile shows by closing its own stream.
            IoUtils.closeQuietly(output);
        }
    }

    /**
     * 将字节数据写入文件，如果文件不存在, 则创建文件，如果目录不存在, 则创建目录
     *
     * @param data     要写入的字节数组
     * @param filePath 文件路径
     * @throws IOException 如果写入文件失败
     */
    public static void writeBytesToFile(byte[] data, String filePath) throws IOException {
        InputStream input = null;
        try {
            input = new ByteArrayInputStream(data);
            writeStreamToFile(input, filePath);
        } finally {
            IoUtils.closeQuietly(input);
        }
    }

    /**
     * 读取文件字节数据
     *
     * @param filePath 文件路径
     * @return 文件字节数据
     * @throws IOException 如果读取文件数据失败
     */
    public static byte[] readFileBytes(String filePath) throws IOException {
        File file = new File(filePath);
        // Existence and readability are checked up front, so the caller gets a message naming the
        // path rather than a generic open failure.
        if (!file.exists())
            throw new IOException(String.format("\"%s\" not exists", filePath));

        if (!file.canRead())
            throw new IOException(String.format("\"%s\" not readable", filePath));

        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            return IoUtils.readBytes(input);
        } finally {
            IoUtils.closeQuietly(input);
        }
    }

    /**
     * 解压缩文件
     *
     * @param filePath 压缩文件路径
     * @param dirPath  输出目录
     * @throws IOException 如果解压缩失败
     */
    public static void unzipFile(String filePath, String dirPath) throws IOException {
        File zip = new File(filePath);
        if (!zip.exists() || zip.isDirectory()) {
            throw new IOException(String.format("%s invalid", filePath));
        }
        ZipFile file = null;
        try {
            // The canonical form resolves ".." and symbolic links, so entry paths can be compared
            // with the output directory as plain text.
            String baseDir = new File(dirPath).getCanonicalPath();
            // The trailing separator stops a sibling such as "/out2/x" from passing a prefix test
            // against "/out".
            String basePrefix = baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator;
            file = new ZipFile(zip, ZipFile.OPEN_READ);
            for (Enumeration<? extends ZipEntry> entries = file.entries(); entries.hasMoreElements(); ) {
                ZipEntry zipEntry = entries.nextElement();
                String name = joinPath(dirPath, zipEntry.getName());
                String entryPath = new File(name).getCanonicalPath();
                // Example: dirPath "/out" and entry "../etc/x" join to "/out/../etc/x". Its
                // canonical path "/etc/x" neither equals "/out" nor starts with "/out/", so
                // extraction stops with IOException. Entries already written stay on disk.
                if (!entryPath.equals(baseDir) && !entryPath.startsWith(basePrefix)) {
                    throw new IOException(String.format("\"%s\" is outside of \"%s\"", zipEntry.getName(), dirPath));
                }
                if (zipEntry.isDirectory()) {
                    createDirectory(name);
                } else {
                    // writeStreamToFile creates each file entry's parent directories, so archives
                    // without explicit directory entries still extract. An existing file with the
                    // same name is replaced.
                    writeStreamToFile(file.getInputStream(zipEntry), name);
                }
            }
        } finally {
            if (file != null) {
                // Closing the ZipFile also closes the entry streams passed to writeStreamToFile,
                // which does not close them itself.
                file.close();
            }
        }
    }

    /**
     * 读取UTF-8文本文件
     *
     * @param filePath 文本文件路径
     * @return 文本文件内容
     * @throws IOException 如果读取失败
     */
    public static String readTextFile(String filePath) throws IOException {
        // Reads the whole file into memory and then decodes it as UTF-8.
        return new String(readFileBytes(filePath), "utf-8");
    }

    /**
     * 创建指定目录, 如果目录已经存在则不执行任何操作
     *
     * @param dirPath 目录路径
     * @throws IOException 如果创建目录出错
     */
    public static void createDirectory(String dirPath) throws IOException {
        File file = new File(dirPath);
        // An existing directory is a no-op. If the path exists as a regular file, mkdirs returns
        // false and IOException is raised.
        if (file.exists() && file.isDirectory())
            return;
        boolean result = file.mkdirs();
        if (!result)
            throw new IOException(String.format("mkdirs for \"%s\" failed", file));
    }

    /**
     * 创建文件的上级目录, 如果目录已经存在则不执行任何操作
     *
     * @param file 文件
     * @throws IOException 如果创建目录出错
     */
    public static void createParentDirectories(File file) throws IOException {
        if (file == null)
            return;
        // getParent() is null for a bare file name, which has no parent directory to create.
        String dir = file.getParent();
        if (dir == null)
            return;
        createDirectory(dir);
    }

    /**
     * 检测指定文件是否存在
     *
     * @param path 文件路径
     * @return 如果存在且为文件返回true
     */
    public static boolean isFile(String path) {
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /**
     * 检测指定目录是否存在
     *
     * @param path 目录路径
     * @return 如果存在且为目录返回true
     */
    public static boolean isDirectory(String path) {
        File file = new File(path);
        return file.exists() && file.isDirectory();
    }

    /**
     * 重新创建指定目录, 如果目录已经存在则先删除
     *
     * @param path 目录路径
     * @throws IOException 如果创建目录失败
     */
    public static void recreateDirectory(String path) throws IOException {
        // Only an existing directory is removed first. A regular file at the path stays, so mkdirs
        // returns false and IOException follows.
        if (isDirectory(path)) {
            deletePath(path);
        }
        File file = new File(path);
        if (!file.mkdirs())
            throw new IOException(String.format("mkdirs for \"%s\" failed", path));
    }

    /**
     * 获取存储外部空间目录
     */
    public static final class ExternalStorage {

        /**
         * 获取外部存储空间的可读目录
         *
         * @param context 上下文
         * @return 返回可读目录
         */
        public static File getReadableExternalDir(Context context) {
            // Returns null unless the read permission is granted, storage is mounted and its root
            // is a readable directory. getDiskCacheDir treats null as a signal to fall back.
            if (!hasReadStoragePermission(context)) {
                return null;
            }
            final File file = getMountedExternalDir(context);
            if (file != null && file.isDirectory() && file.canRead()) {
                return file;
            }
            return null;
        }

        /**
         * 是否拥有读取存储空间的权限
         *
         * @param context 上下文
         * @return 如果拥有权限返回true
         */
        public static boolean hasReadStoragePermission(Context context) {
            return DeviceUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        public static File getMountedExternalDir(Context context) {
            String state = Environment.getExternalStorageState();
            // Only the read-write MEDIA_MOUNTED state counts; read-only or absent media yields
            // null.
            if (!TextUtils.isEmpty(state) && state.equals(Environment.MEDIA_MOUNTED)) {
                return Environment.getExternalStorageDirectory();
            }
            return null;
        }
    }

    /**
     * 获取磁盘缓存目录下的文件
     *
     * @param context 上下文
     * @param name    参数列表
     * @return 缓存文件
     */
    public static File getCacheFile(Context context, String... name) {
        // With no names, the result is the cache directory itself. Neither the directory nor the
        // file is created here.
        final String path = getDiskCacheDir(context).getAbsolutePath();
        return new File(joinPath(path, name));
    }

    /**
     * 获取磁盘缓存目录
     *
     * @param context 上下文
     * @return 磁盘缓存目录
     */
    @Nonnull
    public static File getDiskCacheDir(Context context) {
        // Fallback order: the external storage root when readable, then the app's external cache
        // directory on API 19 and later, then a private app directory from getDir, which the
        // platform creates if it is absent.
        File root = ExternalStorage.getReadableExternalDir(context);
        if (root == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            root = context.getExternalCacheDir();
        }
        if (root == null) {
            root = context.getDir("com.example.toolkits.android._external", Context.MODE_PRIVATE);
        }
        // A fixed-name subdirectory under whichever root was chosen. It is not created here, so
        // writers rely on createParentDirectories or createDirectory.
        return new File(root, ".com.example.toolkits.android.test");
    }
}
