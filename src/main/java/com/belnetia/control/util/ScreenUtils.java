/*
 * Reads the current display width in pixels from the Application's resources.
 */
package com.belnetia.control.util;

public class ScreenUtils {

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth() {
        return Utils.getApp().getResources().getDisplayMetrics().widthPixels;
    }
}
