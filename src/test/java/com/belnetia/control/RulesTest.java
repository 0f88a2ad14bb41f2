/*
 * Checks, under Robolectric, four rules of the app's helpers: how the device's file-list reply
 * becomes list items, how a Wi-Fi name sets the device address, resolution and bit rate, which
 * byte order the byte helpers use, and how search replies become a device list. The two private
 * parsers are reached by reflection, so renaming getVideoListData or parseStr, or changing their
 * parameters, breaks these tests only when they run, not when they compile.
 */
package com.belnetia.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnetia.control.constant.Constant;
import com.belnetia.control.global.ControlApplication;
import com.belnetia.control.mode.ListItem;
import com.belnetia.control.mode.SsdpDevice;
import com.belnetia.control.presenter.impl.ControlPresenter;
import com.belnetia.control.util.SSDPUtils;
import com.belnetia.control.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;

/** The rules behind the screens: list parsing, Wi-Fi names, byte order, search replies. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @SuppressWarnings("unchecked")
    @Test
    public void fileListParsesTriplesIntoPathsInsideTheOutputFolder() throws Exception {
        Method parse = ControlPresenter.class.getDeclaredMethod("getVideoListData", String.class);
        parse.setAccessible(true);
        // Split on commas, the reply holds ten fields: three name,size,time triples and a lone
        // trailing "cut". The test expects the CRLF before the second name to be dropped and the
        // leftover field to form no item.
        List<ListItem> list = (List<ListItem>) parse.invoke(new ControlPresenter(),
                "a.mp4,10,1,\r\n../../x.mp4,20,2,dir/c.mp4,30,3,cut");
        assertEquals(3, list.size());
        assertEquals("a.mp4", list.get(0).getName());
        assertEquals(Constant.OUT_PATH + "a.mp4", list.get(0).getPath());
        // The name is kept as sent, but the path takes only "x.mp4" after the output folder, so
        // the "../../" steps are not carried into the path.
        assertEquals("../../x.mp4", list.get(1).getName());
        assertEquals(Constant.OUT_PATH + "x.mp4", list.get(1).getPath());
        // A plain subfolder in the name, unlike the parent steps above, stays in the path.
        assertEquals(Constant.OUT_PATH + "dir/c.mp4", list.get(2).getPath());
        // An empty reply gives an empty list, not an exception.
        assertEquals(0, ((List<?>) parse.invoke(new ControlPresenter(), "")).size());
    }

    @Test
    public void wifiNameSetsDeviceAddressAndResolution() {
        assertTrue(Utils.resetIPandResolution("Fan_100Z_7"));
        // The results land in static fields, so each check reads only what the call just before it
        // set.
        assertEquals("192.168.0.1", ControlApplication.mDeviceIp);
        assertEquals("768", Utils.Util_Resolution);
        // Quotes around the name, as Android reports SSIDs, are expected to be accepted.
        assertTrue(Utils.resetIPandResolution("\"Fan_65h_3\""));
        assertEquals("2M", Utils.Util_bitRate);
        assertTrue(Utils.resetIPandResolution("Fan_100h"));
        assertEquals("192.168.43.1", ControlApplication.mDeviceIp);
        assertEquals("1M", Utils.Util_bitRate);
        // An unknown model, a name without the Fan_ form, and null are all rejected with false.
        assertFalse(Utils.resetIPandResolution("Fan_200s"));
        assertFalse(Utils.resetIPandResolution("HomeWifi"));
        assertFalse(Utils.resetIPandResolution(null));
    }

    @Test
    public void byteHelpersKeepTheirByteOrder() {
        // Big-endian: 0,0,1,2 reads as 1*256+2 = 258.
        assertEquals(258, Utils.byteArrayToInt(new byte[]{0, 0, 1, 2}));
        // Only the first four bytes are read, so the trailing 9 is ignored, and four 0xFF bytes
        // give -1.
        assertEquals(-1, Utils.byteArrayToInt(new byte[]{-1, -1, -1, -1, 9}));
        // The short is written high byte first: 258 gives 0x01, 0x02.
        assertArrayEquals(new byte[]{1, 2}, Utils.shortToByteArray((short) 258));
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFE}, Utils.shortToByteArray((short) -2));
        // longToByteArray writes low byte first, the opposite of shortToByteArray: 258 in two
        // bytes gives 2, 1.
        assertArrayEquals(new byte[]{2, 1}, Utils.longToByteArray(258, 2));
    }

    @Test
    public void searchRepliesListEachDeviceOnce() throws Exception {
        SSDPUtils search = new SSDPUtils(RuntimeEnvironment.getApplication());
        Method parse = SSDPUtils.class.getDeclaredMethod("parseStr", String.class);
        parse.setAccessible(true);
        String reply = "HTTP/1.1 200 OK\r\nSERVER:Fan_100s_01\r\nLOCATION:10.0.0.5\r\nST:ssdp:belnetia_client\r\n\r\n";
        // The same reply given twice must still leave one entry.
        parse.invoke(search, reply);
        parse.invoke(search, reply);
        // A reply whose ST is not ssdp:belnetia_client is ignored, even from a new address.
        parse.invoke(search, reply.replace("10.0.0.5", "10.0.0.6").replace("belnetia_client", "other"));
        // A NOTIFY message, which is not a "200 OK" reply, is ignored.
        parse.invoke(search, "NOTIFY * HTTP/1.1\r\nSERVER:X\r\nLOCATION:10.0.0.7\r\nST:ssdp:belnetia_client\r\n");
        assertEquals(1, search.addresses.size());
        SsdpDevice device = search.addresses.get(0);
        assertEquals("Fan_100s_01", device.getName());
        assertEquals("10.0.0.5", device.getIp());
        // The resolution is not in the reply, so it must come from the SERVER name "Fan_100s_01".
        assertEquals(1024, device.getResolution());
    }
}
