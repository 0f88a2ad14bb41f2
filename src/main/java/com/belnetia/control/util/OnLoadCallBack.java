package com.belnetia.control.util;

/**
 * Reports one file's transfer progress: the list position of the item, its total byte count and
 * the bytes transferred so far.
 */
public interface OnLoadCallBack {
    void onProgress(int position, long totalSize, long currentSize);
}
