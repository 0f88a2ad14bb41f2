/*
 * Shared static settings: socket ports, a timeout, the preferences file name, the local download
 * folder and playback repeat-mode codes.
 */
package com.belnetia.control.constant;

import android.os.Environment;

import java.io.File;

public class Constant {
    public final static int COMMAND_PORT = 8000;
    public static final String SP_NAME = "belneTiaSP";

    public final static int FILE_PORT = 8006;
    public final static int TIME_OUT = 20000;

    /**
     * Ends with a separator, so file names can be appended directly.
     */
    public final static String OUT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "BelneTia" + File.separator;

    /**
     * 单曲循环
     */
    public final static int SINGLE_REPEAT_MODE = 1;

    /**
     * 列表循环
     */
    public final static int LIST_REPEAT_MODE = 2;
}
