package com.belnetia.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnetia.control.global.ControlApplication;
import com.belnetia.control.mode.Event;
import com.belnetia.control.util.RxBus;
import com.belnetia.control.util.socketClient.SocketHelper;

import io.reactivex.disposables.Disposable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The device upkeep calls. */
public class SocketHelperTest extends AppTestBase {

    /**
     * Toast checks compare against the app's string resources, so changing the wording does not
     * break them.
     */
    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void upkeepCallsReachTheDevice() throws Exception {
        List<Integer> events = new ArrayList<>();
        // The subscription is made before any call, so no event is missed.
        Disposable subscription = RxBus.getInstance().toObservable(Event.class)
                .subscribe(event -> events.add(event.getEventType()));
        SocketHelper helper = SocketHelper.getInstance();
        helper.switchControlMode(true);
        waitForCommand("command 0x32 value 1");

        helper.deleteFile(1);
        // The recorded command is checked only after event 303 arrives, so the test relies on the
        // event coming after the command reaches the device.
        waitFor(() -> events.contains(303));
        assertTrue(device.received.contains("command 0x04 value 1"));
        helper.clearList();
        waitFor(() -> events.contains(304));
        assertTrue(device.received.contains("command 0x05 value 0"));

        helper.lightChange(30);
        waitForCommand("command 0x03 value 30");
        waitFor(() -> text(R.string.setPageSetSuccess).equals(ShadowToast.getTextOfLatestToast()));
        // Without this reset, the next wait could pass on the toast left by lightChange.
        ShadowToast.reset();
        helper.angleChange(300);
        // The device reads the value as two bytes, high byte first, so 300 travels as 0x01, 0x2C.
        waitForCommand("command 0x11 value 300");
        waitFor(() -> text(R.string.setPageSetSuccess).equals(ShadowToast.getTextOfLatestToast()));
        // Disposing stops events from later tests landing in this list.
        subscription.dispose();
    }

    @Test
    public void upkeepCallsWithoutALinkFailAtOnce() {
        // A cleared flag stands for no link. The call is expected to show connect_failed at once
        // and set the flag back to true.
        ControlApplication.isSocketFinish = false;
        SocketHelper.getInstance().lightChange(30);
        assertEquals(text(R.string.connect_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(ControlApplication.isSocketFinish);
    }
}
