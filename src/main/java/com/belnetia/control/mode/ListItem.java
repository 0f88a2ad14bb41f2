/*
 * Plain data holder for one listed file: name, size and time as text, plus a local path, a sync
 * status and a progress value.
 */
package com.belnetia.control.mode;

/**
 * One video of the device's file list.
 */
public class ListItem {
    private String name;
    private String size;
    private String time;
    private String path; // 本地路径
    /**
     * Starts at 0 until setStatus is called.
     */
    private int status; // 0 待同步, 1 失败, 2 完成
    /**
     * No range is enforced here; any int is stored as given.
     */
    private int progress;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
