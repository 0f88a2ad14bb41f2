package com.belnetia.control.util;

/**
 * Reports overall transfer progress, with the total and already-transferred byte counts across all
 * files.
 */
public interface OnLoadCallBack {
    void onProgress(int progressAll, long fileSizeAll, long fileAlreadySizeAll);
}
