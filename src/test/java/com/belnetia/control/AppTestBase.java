/*
 * Base for the Robolectric tests: before each test it writes two video files into a temporary
 * folder, starts a FanDevice on the loopback address serving that folder, and points the app's
 * static settings at it. Activities opened through open are remembered and destroyed after the
 * test, before the shared socket is closed and the device stopped. idle, waitFor and
 * waitForCommand let a test run the main looper repeatedly until a condition holds, such as the
 * device having recorded a given command.
 */
package com.belnetia.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.belnetia.control.constant.Constant;
import com.belnetia.control.global.ControlApplication;
import com.belnetia.control.util.SSDPUtils;
import com.belnetia.control.util.socketClient.SocketHelper;

import fandevice.FanDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the device stand-in on 127.0.0.1 with two small made-up videos, and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Used both as the device name handed to FanDevice and as the app's device serial.
     */
    protected static final String NAME = "Fan_100s_01";
    protected static final String PASSWORD = "12345678";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected File videos;
    protected FanDevice device;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startDevice() throws Exception {
        videos = temp.newFolder("videos");
        // a.mp4 holds a picture, so that its thumbnail can be decoded
        try (FileOutputStream out = new FileOutputStream(new File(videos, "a.mp4"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // b.mp4 is 5000 zero bytes; tests compare the length of its copy against this.
        write(new File(videos, "b.mp4"), 5000);
        device = new FanDevice(NAME, PASSWORD, videos, "127.0.0.1");
        device.start();
        // These statics are set before any test opens an activity, so the screens read the
        // loopback values from the start.
        SSDPUtils.SEARCH_HOST = "127.0.0.1";
        ControlApplication.mDeviceIp = "127.0.0.1";
        ControlApplication.mDeviceSn = NAME;
        ControlApplication.isSocketFinish = true;
        SocketHelper.resetClient();
        // Clears files copied into Constant.OUT_PATH by earlier tests, so length and existence
        // checks start fresh; a missing folder gives null and the loop does nothing.
        File[] copied = new File(Constant.OUT_PATH).listFiles();
        for (int i = 0; copied != null && i < copied.length; i++) {
            copied[i].delete();
        }
    }

    /** Starts an activity as the app does; it is destroyed after the test, ending its bus subscriptions. */
    protected <T extends Activity> ActivityController<T> open(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        controllers.add(controller);
        return controller;
    }

    @After
    public void stopDevice() {
        for (ActivityController<?> controller : controllers) {
            // An activity the test already destroyed itself is skipped rather than destroyed
            // twice.
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        SocketHelper.getInstance().closeSocket();
        device.stop();
    }

    protected static void write(File file, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    /** Runs what the main looper has for the next 20 ms (layout frames included). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline is wall-clock: each pass advances the main looper by 20 ms and then sleeps 20
        // ms of real time, so work off the main thread can progress between checks.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            // The condition is always checked once more before the deadline test, so a condition
            // met on the last pass still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    protected void waitForCommand(final String command) throws Exception {
        // Matches the exact text the device records, for example "command 0x08 value 0"; entries
        // cleared from received no longer count.
        waitFor(() -> device.received.contains(command));
    }
}
