/*
 * Copies one file byte for byte through an 8 KB buffer, creating the destination's folders first,
 * and reports any failure as false instead of throwing.
 */
package com.zennovan.locker.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtils {

    /** Copies source to destPath, making its folder; false when that fails. */
    public static boolean copyFile(File source, String destPath) {
        File dest = new File(destPath);
        if (dest.getParentFile() != null) {
            // The result of mkdirs is ignored; if the folder cannot be made, opening the output
            // stream throws and the method returns false.
            dest.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which stops the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
