/*
 * Drives ControlActivity against the device started by AppTestBase and checks both the commands
 * the device records and what the screen shows. Helpers open the screen, wait for an item to play,
 * and reach into the pager's laid-out pages, their VideoView shadows and the popup menu's list.
 * Several tests move mDeviceIp to another loopback address after opening, either to one nothing
 * listens on so the sync never ends, or to a ServerSocket the test answers itself. waitPlayed
 * clears the device's received list, so later waits only see commands sent after the last
 * playback.
 */
package com.belnetia.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.belnetia.control.activity.impl.ControlActivity;
import com.belnetia.control.constant.Constant;
import com.belnetia.control.global.ControlApplication;
import com.belnetia.control.mode.Event;
import com.belnetia.control.util.RxBus;
import com.belnetia.control.util.socketClient.SocketHelper;

import com.daimajia.numberprogressbar.NumberProgressBar;

import io.reactivex.disposables.Disposable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** The control screen against the device stand-in. */
public class ControlActivityTest extends AppTestBase {
    private ActivityController<ControlActivity> controller;
    private ControlActivity activity;
    private RecyclerView pager;

    private void openControl() {
        controller = open(ControlActivity.class);
        activity = controller.get();
        // The pager whose layout manager page uses to find laid-out items.
        pager = activity.findViewById(R.id.recycler);
    }

    /** Opens the screen and waits until item 0 plays after the sync. */
    private void openControlAndPlay() throws Exception {
        openControl();
        waitPlayed(0);
    }

    /** Waits for 0x08 with the index, then 0x07, with the gate open again. */
    private void waitPlayed(int index) throws Exception {
        // Each wait only checks that the text is present, so the relative order of the two
        // commands is not enforced.
        waitForCommand("command 0x08 value " + index);
        waitForCommand("command 0x07 value 0");
        // Clearing received only after the gate reopens means later waits cannot match commands
        // from this playback.
        waitFor(() -> ControlApplication.isSocketFinish);
        device.received.clear();
    }

    private View page(int index) {
        // findViewByPosition gives null for a position not laid out, which is why tests wait for
        // page(1) before touching it.
        return pager.getLayoutManager().findViewByPosition(index);
    }

    private ShadowVideoView video(int index) {
        return shadowOf((VideoView) page(index).findViewById(R.id.video_view));
    }

    private RecyclerView menu() {
        // Looks up the latest popup on each call, so a rebuilt popup is picked up; popup() is null
        // before any popup exists, which callers guard.
        return popup().getContentView().findViewById(R.id.recyclerView);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static int imageOf(View view) {
        // Compares resource ids: the shadow records which drawable resource the ImageView's
        // drawable was created from.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void enteringControlReadsTheFileList() throws Exception {
        openControl();
        waitForCommand("command 0x32 value 1");
        // Both commands must reach the device before the list is checked; the count of 2 matches
        // the two files AppTestBase writes.
        waitForCommand("command 0x0B value 0");
        waitFor(() -> pager.getAdapter().getItemCount() == 2);
        assertEquals(2, menu().getAdapter().getItemCount());
        // Menu rows are laid out later than the adapter fills, so the test waits for two children
        // before reading row 1's name.
        waitFor(() -> menu().getChildCount() == 2);
        assertEquals("b.mp4", ((TextView) menu().getChildAt(1).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void syncFetchesMissingFilesThenPlaysItemZero() throws Exception {
        List<Object> completions = new ArrayList<>();
        // Subscribed before the screen opens so no event of type 326 is missed; exactly one is
        // expected for the whole sync.
        Disposable subscription = RxBus.getInstance().toObservable(Event.class)
                .filter(event -> event.getEventType() == 326).subscribe(completions::add);
        openControlAndPlay();
        subscription.dispose();
        assertEquals(1, completions.size());
        // a.mp4 holds the PNG bytes, so its copy must match the source length exactly, while b.mp4
        // must be the full 5000 bytes.
        assertEquals(new File(videos, "a.mp4").length(), new File(Constant.OUT_PATH + "a.mp4").length());
        assertEquals(5000, new File(Constant.OUT_PATH + "b.mp4").length());
        waitFor(() -> menu().getChildCount() == 2);
        // Row 1's progress bar must read 100 once its file has been copied.
        assertEquals(100, ((NumberProgressBar) menu().getChildAt(1).findViewById(R.id.progress)).getProgress());
        assertEquals(ShadowVideoView.START, video(0).getCurrentVideoState());
        assertEquals(Constant.OUT_PATH + "a.mp4", video(0).getVideoPath());
        ImageView thumb = page(0).findViewById(R.id.img_thumb);
        assertEquals(View.VISIBLE, thumb.getVisibility());
        // The thumbnail's drawable is set later than playback starts, hence the wait.
        waitFor(() -> thumb.getDrawable() != null);

        // nothing is missing now
        popup().getContentView().findViewById(R.id.tv_synchronize).performClick();
        // A second sync with every file present ends with the complete toast.
        waitFor(() -> activity.getString(R.string.tip_synchronize_complete).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> ControlApplication.isSocketFinish);
        device.received.clear();
        // With the gate closed, tapping the sync icon must only toast, and no file list request
        // may reach the device.
        ControlApplication.isSocketFinish = false;
        popup().getContentView().findViewById(R.id.iv_synchronize).performClick();
        assertEquals(activity.getString(R.string.tip_operation_now), ShadowToast.getTextOfLatestToast());
        assertFalse(device.received.contains("command 0x0B value 0"));
    }

    @Test
    public void syncReadsHeadersThatArriveInPieces() throws Exception {
        // a file port that sends each header in two pieces, as a network may
        try (ServerSocket files = new ServerSocket(8006, 1, InetAddress.getByName("127.0.0.3"))) {
            openControl();
            // Set after the screen opens; the file connection accepted below arrives on this
            // address, while waitPlayed still reads the commands recorded by the device.
            ControlApplication.mDeviceIp = "127.0.0.3";
            waitFor(() -> popup() != null && popup().isShowing());
            // Blocks until the app connects; a backlog of 1 covers the single expected connection.
            Socket link = files.accept();
            link.setSoTimeout(5000);
            DataInputStream in = new DataInputStream(link.getInputStream());
            // Reads the app's opening message, one length byte then that many bytes, and discards
            // them.
            in.readFully(new byte[in.readUnsignedByte()]);
            for (String name : new String[]{"a.mp4", "b.mp4"}) {
                byte[] bytes = name.getBytes("UTF-8");
                // Example for "a.mp4" (5 bytes): a 113-byte message holding the int 113, the int
                // 5, the five name bytes, then 100 zero bytes.
                byte[] message = ByteBuffer.allocate(108 + bytes.length).putInt(108 + bytes.length)
                        .putInt(bytes.length).put(bytes).array();
                // Two bytes split the leading 4-byte int; the pause lets the app see the partial
                // header before the rest arrives.
                link.getOutputStream().write(message, 0, 2);
                Thread.sleep(100);
                link.getOutputStream().write(message, 2, message.length - 2);
                // The app must answer each header with a single byte of value 2 before the next
                // header is sent.
                assertEquals(2, in.read());
            }
            link.close();
        }
        waitPlayed(0);
        // 100 is what is left of each 108-plus-name message after its two ints and the name.
        assertEquals(100, new File(Constant.OUT_PATH + "a.mp4").length());
        assertEquals(100, new File(Constant.OUT_PATH + "b.mp4").length());
    }

    @Test
    public void syncFailureMarksTheItemFailed() throws Exception {
        // b.mp4 can't be read by the device any more: it stops sending in the middle
        File b = new File(videos, "b.mp4");
        // The && chain fails the test at once if deleting the file or creating the directory and
        // its entry does not succeed.
        assertTrue(b.delete() && b.mkdir() && new File(b, "x").createNewFile());
        openControlAndPlay();
        // The failed copy leaves no file behind, yet the sync still ends and item 0 plays.
        assertFalse(new File(Constant.OUT_PATH + "b.mp4").exists());
        // A plain scrollToPosition only needs a layout pass, so the wait is just for page 1 to
        // appear.
        pager.scrollToPosition(1);
        waitFor(() -> page(1) != null);
        ImageView thumb = page(1).findViewById(R.id.img_thumb);
        assertEquals(View.VISIBLE, thumb.getVisibility());
        assertEquals(R.mipmap.icon_load_failed, imageOf(thumb));
    }

    @Test
    public void switchTurnsTheDeviceOnAndOff() throws Exception {
        openControlAndPlay();
        ImageView switchView = activity.findViewById(R.id.iv_switch);
        // The first tap switches the icon at once; a second tap while that command is in flight
        // only toasts.
        switchView.performClick();
        assertEquals(R.mipmap.switch_on, imageOf(switchView));
        switchView.performClick();
        assertEquals(activity.getString(R.string.tip_operation_now), ShadowToast.getTextOfLatestToast());
        waitForCommand("command 0x01 value 0");
        waitForCommand("command 0x07 value 0");
        waitFor(() -> ControlApplication.isSocketFinish);

        // Once the gate has reopened, the third tap is accepted: icon switch_off, command 0x02 and
        // video 0 paused.
        switchView.performClick();
        assertEquals(R.mipmap.switch_off, imageOf(switchView));
        waitForCommand("command 0x02 value 0");
        assertEquals(ShadowVideoView.PAUSE, video(0).getCurrentVideoState());
    }

    @Test
    public void swipeOrMenuTapPlaysAVideo() throws Exception {
        openControlAndPlay();
        // A swipe to page 1 must make the device play index 1.
        pager.smoothScrollToPosition(1);
        waitPlayed(1);
        assertEquals(ShadowVideoView.START, video(1).getCurrentVideoState());

        // Tapping menu row 0 returns to item 0 through the same 0x08 then 0x07 sequence.
        menu().getChildAt(0).performClick();
        waitPlayed(0);
    }

    @Test
    public void menuTapDuringSyncIsRefused() throws Exception {
        openControl();
        // the file port can't be reached, so the sync never ends
        ControlApplication.mDeviceIp = "127.0.0.2";
        // Two rows mean the list arrived over the control connection even though files cannot be
        // fetched.
        waitFor(() -> popup() != null && menu().getChildCount() == 2);
        // While the sync hangs, a menu tap toasts tip_synchronizing and the switch toasts
        // tip_operation_now.
        menu().getChildAt(1).performClick();
        assertEquals(activity.getString(R.string.tip_synchronizing), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.iv_switch).performClick();
        assertEquals(activity.getString(R.string.tip_operation_now), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuFollowsANewFileList() throws Exception {
        openControl();
        // the file port can't be reached, so the sync never ends and never reselects a row
        ControlApplication.mDeviceIp = "127.0.0.2";
        waitFor(() -> popup() != null && popup().isShowing() && menu().getChildCount() == 2);
        List<Integer> replies = new ArrayList<>();
        // Records every event type on the bus; 303 and 327 are the two the test waits for.
        Disposable subscription = RxBus.getInstance().toObservable(Event.class)
                .subscribe(event -> replies.add(event.getEventType()));
        // Deletes index 0 through the shared SocketHelper directly, without any tap on the screen.
        SocketHelper.getInstance().deleteFile(0);
        waitFor(() -> replies.contains(303));
        // The screen is stopped before event 327 arrives, so the new list must be applied once it
        // resumes.
        controller.pause().stop();
        waitFor(() -> replies.contains(327));
        subscription.dispose();
        controller.restart().resume();
        waitFor(() -> pager.getAdapter().getItemCount() == 1);
        // One extra idle lets the menu lay out its rows after the adapter changed.
        idle();
        assertEquals(1, menu().getChildCount());
        assertEquals("b.mp4", ((TextView) menu().getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void playButtonPausesAndResumes() throws Exception {
        openControlAndPlay();
        page(0).findViewById(R.id.img_play).performClick();
        // The pause takes effect on the VideoView at once; the device command follows later.
        assertEquals(ShadowVideoView.PAUSE, video(0).getCurrentVideoState());
        waitForCommand("command 0x06 value 0");
        waitFor(() -> ControlApplication.isSocketFinish);

        page(0).findViewById(R.id.img_play).performClick();
        waitForCommand("command 0x07 value 0");
        assertEquals(ShadowVideoView.START, video(0).getCurrentVideoState());
    }

    @Test
    public void repeatModeDecidesWhatPlaysNext() throws Exception {
        openControlAndPlay();
        ImageView repeat = activity.findViewById(R.id.icon_repeat);
        repeat.performClick();
        // The first tap selects single repeat; the second, below, selects list repeat.
        assertEquals(R.mipmap.icon_single_repeat, imageOf(repeat));
        // Fires the completion callback by hand; in single repeat item 0 plays again.
        video(0).getOnCompletionListener().onCompletion(null);
        waitPlayed(0);

        repeat.performClick();
        assertEquals(R.mipmap.icon_list_repeat, imageOf(repeat));
        video(0).getOnCompletionListener().onCompletion(null);
        waitPlayed(1);
        waitFor(() -> page(1) != null);
        // With two items, completing item 1 in list repeat wraps back to item 0.
        video(1).getOnCompletionListener().onCompletion(null);
        waitPlayed(0);
    }

    @Test
    public void menuButtonOpensAndClosesTheMenu() throws Exception {
        openControlAndPlay();
        View menuButton = activity.findViewById(R.id.iv_menu);
        // Compared with the starting state, whatever it is, since the menu may already be open
        // after the sync.
        boolean shown = popup().isShowing();
        menuButton.performClick();
        assertEquals(!shown, popup().isShowing());
        menuButton.performClick();
        assertEquals(shown, popup().isShowing());
    }

    @Test
    public void leavingControlEndsControlModeAndClosesTheSocket() throws Exception {
        openControlAndPlay();
        controller.pause().stop();
        // Stopping the screen sends 0x32 with value 0, where entering sent value 1.
        waitForCommand("command 0x32 value 0");

        // The system-dialog broadcast with reason homekey must make the screen finish itself.
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        RuntimeEnvironment.getApplication().sendBroadcast(home);
        idle();
        assertTrue(activity.isFinishing());
        controller.destroy();
        // After destroy the shared normalClient must no longer be connected.
        assertFalse(SocketHelper.getInstance().normalClient.isConnected());
    }

    @Test
    public void permissionsAreAskedAndLogged() throws Exception {
        // INTERNET is granted up front; the screen then requests three permissions, answered here
        // as one grant and two denials.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        openControl();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3, request.requestedPermissions.length);
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        String tag = "ControlActivity";
        assertTrue(logged(tag, Manifest.permission.INTERNET + " is granted."));
        assertTrue(logged(tag, request.requestedPermissions[0] + " is granted."));
        // Only the first two answers are checked in the log.
        assertTrue(logged(tag, request.requestedPermissions[1] + " is denied."));
    }

    /**
     * True if any log entry for the tag has exactly this message.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
