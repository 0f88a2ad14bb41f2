/*
 * Integer event types carried by Event objects on the RxBus; publishers and subscribers switch on
 * these values, so each must stay distinct.
 */
package com.belnetia.control.constant;

public class RxBusConstant {
    public static final int CLOSE_DEVICE = 301;

    public static final int DELETE_VIDEO = 303;

    public static final int CLEAR_LIST = 304;

    public static final int AP_MODE = 315;

    public static final int STATION_MODE = 316;

    /**
     * Posted with the discovered device list, including when the search ends by timeout.
     */
    public static final int SEARCH_SUCCESS = 317;

    public static final int SEARCH_FAILED = 318;

    public static final int CONNECT_SUCCESS = 319;

    public static final int CONNECT_FAILED = 320;

    /**
     * Its data is the comma-separated file list text that ControlPresenter parses.
     */
    public static final int READ_FILE_SUCCESS = 321;

    public static final int PLAYER_VIDEO_SUCCESS = 322;

    public static final int PLAYER_VIDEO_FAILED = 323;

    public static final int SYNCHRONIZE_SUCCESS = 324;

    public static final int SYNCHRONIZE_FAILED = 325;

    public static final int SYNCHRONIZE_COMPLETE = 326;

    public static final int SWITCH_MODE_SUCCESS = 327;

    public static final int SWITCH_MODE_FAILED = 328;

    public static final int OPEN_DEVICE_SUCCESS = 329;
}
