/*
 * Packs a directory tree into one zip archive. zip checks the source and opens the output,
 * addDirectory walks the tree recursively and builds slash-separated entry names, and addFile
 * copies each file's bytes into its own entry.
 */
package com.lanrato.riversdk.common.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Zips every file under srcDir (subdirectories included, entry names relative to srcDir) into
     * zipFile, replacing it. Returns false when srcDir is not a directory. zipFile must not lie
     * inside srcDir.
     */
    public static boolean zip(String srcDir, String zipFile) throws IOException {
        File dir = new File(srcDir);
        if (!dir.isDirectory()) {
            return false;
        }
        // FileOutputStream truncates an existing zipFile, so a failure partway through leaves a
        // partial archive behind.
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            addDirectory(out, dir, "");
        } finally {
            // Closing the stream writes the zip's central directory; without this close the
            // archive is unreadable.
            out.close();
        }
        return true;
    }

    private static void addDirectory(ZipOutputStream out, File dir, String prefix) throws IOException {
        // listFiles gives null on an I/O error; that directory is skipped without any error.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Example: with prefix "logs/" and file "a.txt", the entry is "logs/a.txt". An empty
            // directory adds no entry at all.
            String entryName = prefix + file.getName();
            if (file.isDirectory()) {
                addDirectory(out, file, entryName + "/");
            } else {
                addFile(out, file, entryName);
            }
        }
    }

    private static void addFile(ZipOutputStream out, File file, String entryName) throws IOException {
        out.putNextEntry(new ZipEntry(entryName));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
