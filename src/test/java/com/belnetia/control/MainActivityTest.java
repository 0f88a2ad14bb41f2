/*
 * Exercises MainActivity's device search and connect flow against the device from AppTestBase.
 * search taps the search view twice, once to start the ripple and once while it runs, then waits
 * for the ripple to stop as the sign that the search has ended. The connect tests drive the
 * password dialog and the passwords saved in SPUtils under the device name, then check whether the
 * screen finishes toward ControlActivity or stays open with a toast.
 */
package com.belnetia.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.belnetia.control.activity.impl.ControlActivity;
import com.belnetia.control.activity.impl.MainActivity;
import com.belnetia.control.util.SPUtils;
import com.belnetia.control.util.socketClient.SocketHelper;
import com.belnetia.control.widget.searchView.RippleAnimationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;

/** Searching for devices and connecting to one. */
public class MainActivityTest extends AppTestBase {
    private MainActivity activity;
    private RecyclerView list;
    private RippleAnimationView ripple;

    @Before
    public void openMain() {
        activity = open(MainActivity.class).get();
        list = activity.findViewById(R.id.recyclerView);
        ripple = activity.findViewById(R.id.rippleView);
    }

    private void search() throws Exception {
        activity.findViewById(R.id.searchView).performClick();
        // The ripple must start on the first tap itself, before any looper work runs.
        assertTrue(ripple.isRippleRunning());
        activity.findViewById(R.id.searchView).performClick();
        // The ripple stopping on its own is the only signal that the search is over.
        waitFor(() -> !ripple.isRippleRunning());
    }

    @Test
    public void searchListsTheDevice() throws Exception {
        search();
        // Exactly one result: the single device started on the loopback address.
        assertEquals(1, list.getAdapter().getItemCount());
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name);
        assertEquals(NAME, name.getText().toString());
        // the second tap was ignored: a second search on the same port would have failed and toasted
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failedSearchToastsAndStopsTheRipple() throws Exception {
        // Holds UDP port 1901 until the ripple stops, so the search cannot succeed; the socket is
        // closed only afterwards.
        try (DatagramSocket busy = new DatagramSocket(1901)) {
            activity.findViewById(R.id.searchView).performClick();
            waitFor(() -> !ripple.isRippleRunning());
        }
        // The failure toast text is checked exactly, and the list stays empty.
        assertEquals("搜索失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    private Dialog tapDeviceForDialog(Dialog previous) throws Exception {
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Waits for a dialog other than the previous one, so a dialog left from an earlier tap is
        // not taken for the new one.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private void enter(Dialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.filename)).setText(password);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void connectAsksThePasswordAndOpensControl() throws Exception {
        search();
        enter(tapDeviceForDialog(null), PASSWORD);
        waitFor(() -> activity.isFinishing());
        assertEquals(ControlActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A successful connect saves the password under the device name.
        assertEquals(PASSWORD, SPUtils.getInstance("belneTiaSP").getString(NAME));
    }

    @Test
    public void badPasswordsAreRefusedAndForgotten() throws Exception {
        search();
        Dialog first = tapDeviceForDialog(null);
        enter(first, "1234");
        // A wrong password gets the tip_pwd_error toast.
        assertEquals(activity.getString(R.string.tip_pwd_error), ShadowToast.getTextOfLatestToast());

        // a saved password is sent without asking; the device refuses it and it is forgotten
        SPUtils.getInstance("belneTiaSP").put(NAME, "87654321");
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // The refused password is stored as an empty string, and the screen stays open.
        assertEquals("", SPUtils.getInstance("belneTiaSP").getString(NAME));
        assertFalse(activity.isFinishing());

        Dialog second = tapDeviceForDialog(first);
        // The retry must show a new dialog instance, not the first one again.
        assertNotSame(first, second);
        enter(second, PASSWORD);
        waitFor(() -> activity.isFinishing());
    }

    @Test
    public void unreachableDeviceFailsAfterOneRetry() throws Exception {
        // With the device stopped there is nothing on the loopback address to connect to.
        device.stop();
        SPUtils.getInstance("belneTiaSP").put(NAME, PASSWORD);
        // Calls the connect path directly with a saved password, skipping search and the dialog.
        SocketHelper.getInstance().networkModeConn(activity);
        waitFor(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // Failing to reach the device clears the saved password, just as a refused one is cleared.
        assertEquals("", SPUtils.getInstance("belneTiaSP").getString(NAME));
        assertFalse(activity.isFinishing());
    }
}
