package com.belnetia.control.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * Reads exactly length bytes from is (the stream goes on with the next file, so no more and it
     * is not closed) into the file at path, making its folders first. Reports
     * callBack.onProgress(position, length, bytes so far) as it goes (callBack may be null).
     * Returns the bytes written: fewer than length if the stream ends early or writing fails.
     */
    public static long writeFileFromIS(String path, InputStream is, long length, OnLoadCallBack callBack,
                                       int position) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long written = 0;
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            while (written < length) {
                int len = is.read(buffer, 0, (int) Math.min(buffer.length, length - written));
                if (len == -1) {
                    break;
                }
                os.write(buffer, 0, len);
                written += len;
                if (callBack != null) {
                    callBack.onProgress(position, length, written);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return written;
    }
}
