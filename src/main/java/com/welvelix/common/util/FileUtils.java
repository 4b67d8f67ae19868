/*
 * Writes string content to files, creating missing parent directories first and appending to
 * whatever the file already holds. Also holds static lookup tables built once when the class
 * loads: a sorted array of reserved character codes and sets of lowercase image, video and audio
 * file extensions.
 */
package com.welvelix.common.util;

import com.welvelix.common.ThLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileUtils {
    private static final ThLogger logger = ThLogger.getLogger(FileUtils.class);

    public static String prefix = "rws";

    private static final int[] reservedChars;

    private static List<Object> objectList;

    private static Set<String> imageExtensions;
    private static Set<String> videoExtensions;
    private static Set<String> audioExtensions;

    private static boolean ensureParentDirectoryOfFile(File file) {
        if (file == null) {
            return false;
        }
        File parentFile = file.getParentFile();
        // A path with no parent component, such as a bare file name, is treated as failure.
        if (parentFile == null) {
            return false;
        }
        if (parentFile.exists() && parentFile.isDirectory()) {
            return true;
        }
        // Returns false if the parent exists as a regular file or cannot be created.
        return parentFile.isDirectory() || parentFile.mkdirs();
    }

    private static void writeStreamToFile(InputStream inputStream, File outputFile) throws IOException {
        if (!ensureParentDirectoryOfFile(outputFile)) {
            throw new IOException("EnsureParentDirectoryOfFile failed, path: " + outputFile);
        }

        FileOutputStream fileOutputStream = null;
        try {
            // The file is opened in append mode, so existing bytes stay and the new ones go at the
            // end. The input stream is read to its end but not closed here.
            fileOutputStream = new FileOutputStream(outputFile, true);

            byte[] data = new byte[4096];
            int count;
            while ((count = inputStream.read(data)) != -1) {
                fileOutputStream.write(data, 0, count);
            }

            // flush then sync forces the bytes to storage before the stream is closed.
            fileOutputStream.flush();
            FileDescriptor fd = fileOutputStream.getFD();
            fd.sync();
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
        }
    }

    public static boolean writeStringToFile(String content, File outputFile) throws IOException {
        // A null string returns false without touching the file; other strings are encoded with
        // the platform default charset.
        if (content == null) {
            return false;
        }
        byte[] data = content.getBytes();
        InputStream inputStream = new ByteArrayInputStream(data);
        writeStreamToFile(inputStream, outputFile);
        return true;
    }

    static {
        reservedChars = new int[] {34, 60, 62, 124, 0, 1, 2, 3, 4, 5, 6, 7,
                8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
                24, 25, 26, 27, 28, 29, 30, 31, 58, 42, 63, 92, 47};
        // Sorted ascending after creation, whatever order the literal lists.
        Arrays.sort(reservedChars);

        objectList = new ArrayList<>();

        imageExtensions = new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "bmp", "gif", "raw"));
        videoExtensions = new HashSet<>(Arrays.asList("rm", "rmvb", "wmv", "mkv", "flv", "avi", "3g2", "3gp",
                "3gpp", "asx", "m4v", "mov", "mp4", "srt", "swf", "vob", "asf", "mpg", "m3u8"));
        audioExtensions = new HashSet<>(Arrays.asList("ogg", "mp3", "wav", "wma", "gsm", "au", "amr"));
    }
}
