package com.lanrenor.sport.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lanrenor.sport.standin.watch.StandinWatch;
import com.lanrenor.sport.standin.watch.WatchState;
import com.lanrenor.sport.utils.CommAgreement;
import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.IBleCallback;
import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.callback.scan.IScanCallback;
import com.vise.baseble.callback.scan.ScanCallback;
import com.vise.baseble.common.PropertyType;
import com.vise.baseble.core.BluetoothGattChannel;
import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.exception.BleException;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;
import com.vise.baseble.utils.HexUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The BLE path below the app's BluetoothDeviceManager: the vise replacement over Android's
 * Bluetooth LE API, with the stand-in watch behind Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WatchLinkTest {
    private StandinWatch watch;
    private final List<String> notified = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private DeviceMirror mirror;

    @Before
    public void setUp() {
        WatchState state = new WatchState();
        state.steps = 6543;
        state.battery = 80;
        watch = StandinWatch.install(state);
        ViseBle.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static void run(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private BluetoothLeDevice scan() {
        final List<BluetoothLeDevice> found = new ArrayList<>();
        ScanCallback callback = new ScanCallback(new IScanCallback() {
            @Override
            public void onDeviceFound(BluetoothLeDevice device) {
                found.add(device);
            }

            @Override
            public void onScanFinish(BluetoothLeDeviceStore store) {
            }

            @Override
            public void onScanTimeout() {
            }
        });
        ViseBle.getInstance().startScan(callback);
        run(100);
        ViseBle.getInstance().stopScan(callback);
        assertEquals(1, found.size());
        return found.get(0);
    }

    private final IBleCallback receive = new IBleCallback() {
        @Override
        public void onSuccess(byte[] data, BluetoothGattChannel channel, BluetoothLeDevice device) {
            notified.add(HexUtil.encodeHexStr(data));
        }

        @Override
        public void onFailure(BleException exception) {
        }
    };

    /** Binds ffa2/ffa3 and turns notifications on, as the app does after a connect. */
    private final IBleCallback channels = new IBleCallback() {
        @Override
        public void onSuccess(byte[] data, BluetoothGattChannel channel, BluetoothLeDevice device) {
            if (channel.getPropertyType() == PropertyType.PROPERTY_NOTIFY) {
                mirror.setNotifyListener(channel.getGattInfoKey(), receive);
            }
        }

        @Override
        public void onFailure(BleException exception) {
            events.add("fail " + exception.getDescription());
        }
    };

    private void connect(BluetoothLeDevice device) {
        ViseBle.getInstance().connect(device, new IConnectCallback() {
            @Override
            public void onPairing(BleException exception) {
            }

            @Override
            public void onConnectting() {
            }

            @Override
            public void onConnectSuccess(DeviceMirror deviceMirror) {
                mirror = deviceMirror;
                events.add("connected");
                bind(PropertyType.PROPERTY_WRITE, StandinWatch.WRITE);
                bind(PropertyType.PROPERTY_NOTIFY, StandinWatch.NOTIFY);
                mirror.registerNotify(false);
            }

            @Override
            public void onConnectFailure(BleException exception) {
                events.add("failed");
            }

            @Override
            public void onDisconnect(boolean isActive) {
                events.add("disconnected " + isActive);
            }
        });
        run(100);
    }

    private void bind(PropertyType type, java.util.UUID characteristic) {
        mirror.bindChannel(channels, new BluetoothGattChannel.Builder()
                .setBluetoothGatt(mirror.getBluetoothGatt())
                .setPropertyType(type)
                .setServiceUUID(StandinWatch.SERVICE)
                .setCharacteristicUUID(characteristic)
                .setDescriptorUUID(null)
                .builder());
    }

    @Test
    public void scanFindsTheWatchAsTheAppFiltersIt() {
        BluetoothLeDevice device = scan();
        assertEquals("C0:00:00:00:00:01", device.getAddress());
        assertTrue(device.getName().contains("BSW"));
        assertTrue(CommAgreement.bytesToHexString(device.getScanRecord()).contains("fffafa"));
        assertTrue(device.getRssi() > -60);
    }

    @Test
    public void writesReachTheWatchAndRepliesComeBackAsNotifications() {
        BluetoothLeDevice device = scan();
        // the app keeps the device as JSON and connects with the restored copy
        BluetoothLeDevice restored = new com.google.gson.Gson().fromJson(
                new com.google.gson.Gson().toJson(device), BluetoothLeDevice.class);
        connect(restored);
        assertEquals(Arrays.asList("connected"), events);
        assertTrue(ViseBle.getInstance().isConnect(device));
        assertTrue(watch.isConnected());
        assertEquals("Paired", restored.getBluetoothDeviceBondState());

        // A2 "9999" (one write), then A8 (24 bytes: two writes, reassembled by the watch)
        mirror.writeData(CommAgreement.parseCommand("\"6605A239393939F1\""));
        run(300);
        byte[] a8 = CommAgreement.parseCommand("\"6615A8010700FF000000000000000000000000000000002A\"");
        mirror.writeData(Arrays.copyOfRange(a8, 0, 20));
        mirror.writeData(Arrays.copyOfRange(a8, 20, a8.length));
        mirror.writeData(CommAgreement.parseCommand("6601C128"));
        run(300);
        assertEquals(Arrays.asList("668aa2010202040612345678b5", "6682a80191"), notified.subList(0, 2));
        assertEquals("010700ff000000000000000000000000", watch.state.received.get("a8").substring(0, 32));
        assertTrue(notified.get(2).startsWith("6691c100198f"));

        watch.dropLink();
        run(100);
        assertEquals("disconnected false", events.get(events.size() - 1));
        assertFalse(ViseBle.getInstance().isConnect(device));
        assertNotNull(watch.state.received.get("c1"));
    }
}
