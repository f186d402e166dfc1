/*
 * Static helpers over java.io.File for checking, reading, writing, deleting and unzipping local
 * paths, with no shared state. Deletion is recursive: deletePath wraps the string in a File,
 * deleteFileOrDirectory picks deleteFile or deleteDirectory, and deleteDirectory calls deletePath
 * again for each child path built by joinPath. Writes go through writeStreamToFile, which deletes
 * the target, creates its parents and copies with StreamUtils; writeBytesToFile and unzip both
 * feed into it. Failures surface as IOException, and tryDeletePath and deleteQuietly turn them
 * into a boolean.
 */
package com.obrilor.toolkits.android.tksdk.common.file;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

public final class FileUtils {
    public static boolean fileExists(@NonNull String filePath) {
        return new File(filePath).exists();
    }

    public static boolean isRegularFile(@NonNull String filePath) {
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }

    public static boolean isDirectory(@NonNull String dirPath) {
        File file = new File(dirPath);
        return file.exists() && file.isDirectory();
    }

    /**
     * Same test as isDirectory; recreateDirectory uses this one.
     */
    public static boolean isDirectoryExisting(@NonNull String dirPath) {
        File file = new File(dirPath);
        return file.exists() && file.isDirectory();
    }

    @NonNull
    public static String readText(@NonNull String textFile) throws IOException {
        // The whole file is read into memory by readBytes, which also throws for missing or
        // unreadable paths, and then decoded as UTF-8.
        return new String(readBytes(textFile), "utf-8");
    }

    /**
     * A missing path counts as success, since deleteFileOrDirectory returns early for it; false
     * can leave a tree partly deleted.
     */
    public static boolean tryDeletePath(@NonNull String dirPath) {
        try {
            deletePath(dirPath);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void recreateDirectory(String targetDir) throws IOException {
        // Only an existing directory is removed; if targetDir is a regular file it stays, mkdirs
        // returns false and the method throws.
        if (isDirectoryExisting(targetDir)) {
            deletePath(targetDir);
        }

        File targetDirObject = new File(targetDir);
        // mkdirs also returns false for a directory that already exists, which the delete above
        // rules out for this call.
        if (!targetDirObject.mkdirs()) {
            throw new IOException(String.format("mkdirs for \"%s\" failed", targetDir));
        }
    }

    private static boolean isSeparator(char ch) {
        // Both the platform separator and a backslash count, so joinPath strips either one from
        // the start of a token.
        return (ch == File.separatorChar) || (ch == '\\');
    }

    public static void deleteFileOrDirectory(@NonNull File entry) throws IOException {
        if (!entry.exists()) {
            return;
        }

        if (!entry.isDirectory()) {
            deleteFile(entry);
        } else {
            deleteDirectory(entry);
        }
    }

    /**
     * Children are removed first because File.delete fails on a non-empty directory; the first
     * child that fails throws and leaves the rest in place.
     */
    public static void deleteDirectory(File dir) throws IOException {
        if (!dir.exists()) {
            return;
        }

        if (!dir.isDirectory()) {
            throw new IOException(String.format("\"%s\" is not folder", dir.getAbsoluteFile()));
        }

        // list() returns null on an I/O error, so no children are removed and the final delete
        // fails on a non-empty directory.
        String[] fileNames = dir.list();
        if (fileNames != null) {
            for (String fileName : fileNames) {
                deletePath(joinPath(dir.getAbsolutePath(), fileName));
            }
        }

        if (!dir.delete()) {
            throw new IOException(String.format("delete \"%s\" failed", dir.getAbsoluteFile()));
        }
    }

    public static void createParentDirectories(File file) throws IOException {
        if (file == null) {
            return;
        }

        // Every missing ancestor is created; an existing parent directory is left as is.
        FileUtils.ensureDirectory(file.getParent());
    }

    @NonNull
    public static byte[] readBytes(@NonNull String path) throws IOException {
        File target = new File(path);
        // Checked up front so the exception names the path instead of coming from the stream
        // constructor.
        if (!target.exists()) {
            throw new IOException(String.format("\"%s\" not exists", path));
        } else if (!target.canRead()) {
            throw new IOException(String.format("\"%s\" not readable", path));
        }

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(target);
            return StreamUtils.toByteArray(inputStream);
        } finally {
            // Runs even when reading throws; a close error is logged, not rethrown.
            StreamUtils.closeQuietly(inputStream);
        }
    }

    public static void deletePath(@NonNull String path) throws IOException {
        deleteFileOrDirectory(new File(path));
    }

    public static boolean deleteQuietly(@NonNull File entry) {
        try {
            deleteFileOrDirectory(entry);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Entries already extracted stay on disk if a later entry is rejected or fails.
     */
    public static void unzip(@NonNull String zipPath, @NonNull String dstDir) throws IOException {
        File file = new File(zipPath);
        if (!file.exists() || file.isDirectory()) {
            throw new IOException(String.format("%s invalid", zipPath));
        }

        // Resolved once so that each entry path, also canonicalized, is compared like for like
        // with ".." and links resolved.
        String canonicalDstDir = new File(dstDir).getCanonicalPath();
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file, ZipFile.OPEN_READ);
            Enumeration<? extends ZipEntry> items = zipFile.entries();
            while (items.hasMoreElements()) {
                ZipEntry item = items.nextElement();
                String itemPath = joinPath(dstDir, item.getName());
                // For example, an entry "../x" under "/d" joins to "/d/../x", canonicalizes to
                // "/x", fails the check and aborts the unzip.
                if (!isInsideDirectory(canonicalDstDir, itemPath)) {
                    throw new IOException(String.format("%s invalid", item.getName()));
                }

                if (item.isDirectory()) {
                    ensureDirectory(itemPath);
                } else {
                    writeStreamToFile(zipFile.getInputStream(item), itemPath);
                }
            }
        } finally {
            if (zipFile != null) {
                zipFile.close();
            }
        }
    }

    private static boolean isInsideDirectory(@NonNull String canonicalBase,
                                             @NonNull String path) throws IOException {
        String canonicalPath = new File(path).getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/app2" from matching base
        // "/data/app"; equality still admits the base itself.
        String prefix = canonicalBase.endsWith(File.separator)
                ? canonicalBase : canonicalBase + File.separator;
        return canonicalPath.equals(canonicalBase) || canonicalPath.startsWith(prefix);
    }

    @NonNull
    public static String joinPath(@NonNull String pathPrefix, String... tokens) {
        StringBuilder path = new StringBuilder(pathPrefix);
        for (String token : tokens) {
            String trimmedToken = token.trim();
            if (TextUtils.isEmpty(trimmedToken)) {
                continue;
            }

            if (isSeparator(trimmedToken.charAt(0))) {
                trimmedToken = trimmedToken.substring(1);
            }
            if (!TextUtils.isEmpty(trimmedToken)) {
                if (!isSeparator(path.charAt(path.length() - 1))) {
                    path.append(File.separatorChar);
                }
                path.append(trimmedToken);
            }
        }
        return path.toString();
    }

    public static void ensureDirectory(String dirPath) throws IOException {
        File dirObject = new File(dirPath);
        if (dirObject.exists() && dirObject.isDirectory()) {
            return;
        }

        // If the path exists as a regular file, mkdirs fails and this throws.
        if (!dirObject.mkdirs()) {
            throw new IOException(String.format("mkdirs for \"%s\" failed", dirObject));
        }
    }

    public static void deleteFile(@NonNull File file) throws IOException {
        // A missing path or a directory is silently ignored rather than reported.
        if (!file.exists() || file.isDirectory()) {
            return;
        }

        if (!file.delete()) {
            throw new IOException(String.format("delete \"%s\" failed", file.getAbsoluteFile()));
        }
    }

    /**
     * Only the direct children are listed, with no recursion: directories go to subDirs and
     * everything else to files. A null collection skips that kind, both null skip the listing, and
     * a base that is not a directory adds nothing.
     */
    public static void collectFiles(File baseDir,
                                    @Nullable Collection<File> files,
                                    @Nullable Collection<File> subDirs) {
        if (!FileUtils.isDirectory(baseDir.toString())) {
            return;
        }

        if (files == null && subDirs == null) {
            return;
        }

        File[] entries = baseDir.listFiles();
        if (entries == null || entries.length == 0) {
            return;
        }

        for (File entry : entries) {
            if (entry.isDirectory()) {
                if (subDirs != null) {
                    subDirs.add(entry);
                }
            } else {
                if (files != null) {
                    files.add(entry);
                }
            }
        }
    }

    public static void writeStreamToFile(@NonNull InputStream inputStream,
                                         @NonNull String dstPath) throws IOException {
        FileOutputStream outputStream = null;
        try {
            // Whatever is at dstPath is removed first, including a whole directory tree, so the
            // new file replaces it.
            deletePath(dstPath);
            File dstFile = new File(dstPath);
            createParentDirectories(dstFile);

            outputStream = new FileOutputStream(dstPath);
            StreamUtils.copy(inputStream, outputStream);
        } finally {
            // Only the output stream is closed here; the caller keeps ownership of inputStream,
            // and flush or close errors are logged, not thrown.
            StreamUtils.flushAndClose(outputStream);
        }
    }

    public static void writeBytesToFile(@NonNull byte[] bytes,
                                        @NonNull String dstPath) throws IOException {
        ByteArrayInputStream inputStream = null;
        try {
            inputStream = new ByteArrayInputStream(bytes);
            // The byte array stream needs no real closing; closeQuietly below is kept for form.
            FileUtils.writeStreamToFile(inputStream, dstPath);
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
    }
}
