// Stand-in watch (a device, not rebuilt): a plain stand-in behind Android's Bluetooth LE API as
// Robolectric shadows it. It advertises (name, manufacturer data FA FA, so a scan record holds
// "fffafa"), accepts GATT connections to its device (service ffa1: write ffa2, notify ffa3; DFU
// service fe59 with the buttonless-DFU characteristic), bonds on connect, reports itself
// connected (BluetoothDevice.isConnected) while linked, hands the app's writes
// to WatchFirmware and sends each reply frame as one notification. On the DFU trigger its
// bootloader (its name and the DFU service only) takes the firmware (DfuTarget) and the watch
// comes back with the new version. Runs set and read its WatchState.
package com.lanrenor.sport.standin.watch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class StandinWatch {
    public static final UUID SERVICE = UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000ffa2-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000ffa3-0000-1000-8000-00805f9b34fb");
    public static final UUID DFU_SERVICE = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
    public static final UUID DFU_BUTTONLESS = UUID.fromString("8ec90003-f315-4f60-9fb8-838830daea50");
    public static final UUID DFU_CONTROL = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50");
    public static final UUID DFU_PACKET = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Gap between two notifications, so each reaches the app on its own. */
    private static final long SPACING_MS = 20;
    /** Time the watch takes to boot new firmware after its bootloader has reset. */
    private static final long BOOT_MS = 10000;

    private static StandinWatch current;

    public final WatchState state;
    private final WatchFirmware firmware;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Set<BluetoothDevice> bonded = new HashSet<>();
    private final Set<ScanResult> advertised = new HashSet<>();
    /** The current GATT link, null when none. */
    private Link link;
    private BluetoothGattCharacteristic notifyChar;
    private BluetoothGattCharacteristic dfuChar;
    private boolean notifyOn;
    private boolean dfuIndicateOn;
    private long nextSend;
    /** The bootloader's device while the watch is in it, else null. */
    private BluetoothDevice bootloader;
    /** The bootloader's last link, null when none. */
    private ShadowBluetoothGatt bootloaderLink;

    private StandinWatch(WatchState state) {
        this.state = state;
        this.firmware = new WatchFirmware(state, new WatchFirmware.Radio() {
            @Override
            public void send(byte[] frame) {
                notifyApp(NOTIFY, frame);
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager.getAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        device = adapter.getRemoteDevice(state.address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(state.name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setCreatedBond(true);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
    }

    /**
     * Puts a watch in range of the running app's Bluetooth adapter (switched on), advertising.
     * Its state comes from the JSON file named by -Dstandin.watch.state, else the defaults.
     */
    public static StandinWatch install() {
        String path = System.getProperty("standin.watch.state");
        WatchState state = new WatchState();
        if (path != null && !path.isEmpty()) {
            try (Reader reader = new FileReader(path)) {
                state = new Gson().fromJson(reader, WatchState.class);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read watch state " + path, e);
            }
        }
        return install(state);
    }

    public static StandinWatch install(WatchState state) {
        current = new StandinWatch(state);
        current.advertise();
        return current;
    }

    /** The watch installed last, or null. */
    public static StandinWatch get() {
        return current;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** The bootloader's device (DfuTarg) while the watch is in it, else null. */
    public BluetoothDevice getBootloader() {
        return bootloader;
    }

    /** Connected to the app, with its notifications switched on. */
    public boolean isConnected() {
        return link != null && notifyOn;
    }

    /** Advertises once more (found by running and later scans) while in range. */
    public void advertise() {
        if (state.inRange) {
            advertiseAs(device, state.name);
        }
    }

    /** Goes out of range: no longer found, and the link (if any) is lost. */
    public void leaveRange() {
        state.inRange = false;
        scanResults().removeAll(advertised);
        advertised.clear();
        dropLink();
    }

    /** The link is lost (the app sees a disconnect that it did not ask for), the bootloader's as well. */
    public void dropLink() {
        if (link != null) {
            ShadowBluetoothGatt shadowGatt = Shadow.extract(link.gatt);
            shadowGatt.notifyDisconnection(state.address);
        }
        if (bootloaderLink != null && bootloaderLink.isConnected()) {
            bootloaderLink.notifyDisconnection(bootloader.getAddress());
        }
    }

    /** The watch asks the phone to ring (D5). */
    public void findPhone() {
        notifyApp(NOTIFY, WatchFirmware.frame(0xD5));
    }

    /** SOS from the watch (D1). */
    public void sos() {
        notifyApp(NOTIFY, WatchFirmware.frame(0xD1));
    }

    /** The user rejects the incoming call on the watch. */
    public void rejectCall() {
        state.callAlert = false;
        notifyApp(NOTIFY, WatchFirmware.frame(0xAB, 0, 0, 0xCD));
    }

    private void accept(BluetoothGatt newGatt) {
        if (!state.inRange) {
            return;
        }
        final ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        BluetoothGattService dfu = new BluetoothGattService(DFU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic buttonless = new BluetoothGattCharacteristic(DFU_BUTTONLESS,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        buttonless.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        dfu.addCharacteristic(buttonless);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.addDiscoverableService(dfu);
        shadowGatt.allowCharacteristicNotification(notify);
        shadowGatt.allowCharacteristicNotification(buttonless);
        shadowGatt.setRssi(state.rssi);

        link = new Link(newGatt, shadowGatt.getGattCallback());
        notifyChar = notify;
        dfuChar = buttonless;
        notifyOn = false;
        dfuIndicateOn = false;
        firmware.reset();
        shadowGatt.setGattCallback(link);
        // the radio link comes up after connectGatt has returned
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!shadowGatt.isClosed()) {
                    shadowGatt.notifyConnection(state.address);
                }
            }
        });
    }

    /** Just-works bonding: bonded with the phone from the first connection on. */
    private void bond() {
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        bonded.add(device);
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setBondedDevices(new HashSet<>(bonded));
    }

    /** One notification (or indication) per frame, spaced, on the current link only. */
    private void notifyApp(final UUID characteristic, final byte[] value) {
        final Link target = link;
        long now = SystemClock.uptimeMillis();
        nextSend = Math.max(now, nextSend) + SPACING_MS;
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (target == null || target != link) {
                    return;
                }
                ShadowBluetoothGatt shadowGatt = Shadow.extract(target.gatt);
                boolean isDfu = DFU_BUTTONLESS.equals(characteristic);
                if (!shadowGatt.isConnected() || shadowGatt.isClosed() || !(isDfu ? dfuIndicateOn : notifyOn)) {
                    return;
                }
                BluetoothGattCharacteristic changed = isDfu ? dfuChar : notifyChar;
                changed.setValue(value);
                target.app.onCharacteristicChanged(target.gatt, changed, value);
            }
        }, nextSend);
    }

    private void advertiseAs(BluetoothDevice target, String name) {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        // the watch: manufacturer data, company FA FA; its bootloader: the DFU service fe59 (complete
        // list of 16-bit service UUIDs) and not the watch's data
        byte[] data = target == device ? new byte[]{5, (byte) 0xFF, (byte) 0xFA, (byte) 0xFA, 0x01, 0x02}
                : new byte[]{3, 0x03, 0x59, (byte) 0xFE};
        byte[] record = new byte[3 + 2 + nameBytes.length + data.length];
        int i = 0;
        record[i++] = 2;
        record[i++] = 0x01; // flags: LE general discoverable, no BR/EDR
        record[i++] = 0x06;
        record[i++] = (byte) (nameBytes.length + 1);
        record[i++] = 0x09; // complete local name
        System.arraycopy(nameBytes, 0, record, i, nameBytes.length);
        System.arraycopy(data, 0, record, i + nameBytes.length, data.length);
        ScanResult result = new ScanResult(target, ScanRecord.parseFromBytes(record), state.rssi,
                SystemClock.elapsedRealtimeNanos());
        scanResults().add(result);
        advertised.add(result);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The results the shadow scanner hands to every scan that starts. */
    private Set<ScanResult> scanResults() {
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        return ReflectionHelpers.getField(scanner, "scanResults");
    }

    /**
     * Enters the bootloader (on the app's DFU trigger, or left there by an interrupted update):
     * indicates success, drops the link, is no longer reachable at its own address, advertises as
     * DfuTarg with the DFU service at address + 1 and takes a secure DFU transfer there.
     */
    public void enterBootloader() {
        notifyApp(DFU_BUTTONLESS, new byte[]{0x20, 0x01, 0x01});
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                leaveRange();
                String[] parts = state.address.split(":");
                int last = (Integer.parseInt(parts[5], 16) + 1) & 0xff;
                parts[5] = String.format("%02X", last);
                bootloader = adapter.getRemoteDevice(String.join(":", parts));
                ShadowBluetoothDevice shadowBootloader = Shadow.extract(bootloader);
                shadowBootloader.setName("DfuTarg");
                shadowBootloader.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
                    @Override
                    public void onNewGattConnection(BluetoothGatt newGatt) {
                        acceptDfu(newGatt);
                    }
                });
                advertiseAs(bootloader, "DfuTarg");
            }
        }, 500);
    }

    /** The bootloader's link: service fe59 with the control point and the packet characteristic. */
    private void acceptDfu(final BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        bootloaderLink = shadowGatt;
        BluetoothGattService dfu = new BluetoothGattService(DFU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(DFU_CONTROL,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        control.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        dfu.addCharacteristic(control);
        dfu.addCharacteristic(new BluetoothGattCharacteristic(DFU_PACKET,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowGatt.addDiscoverableService(dfu);
        shadowGatt.allowCharacteristicNotification(control);
        final DfuTarget target = new DfuTarget();
        final BluetoothGattCallback app = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
                // the answer comes over the radio, after the write call has returned
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        app.onDescriptorWrite(g, descriptor, status);
                    }
                });
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                // the bootloader keeps the default ATT MTU
                app.onMtuChanged(g, 23, status);
            }

            @Override
            public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic, final int status) {
                byte[] value = characteristic.getValue();
                final byte[] response = DFU_PACKET.equals(characteristic.getUuid()) ? null : target.onControl(value);
                if (response == null) {
                    target.onPacket(value);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!shadowGatt.isConnected()) {
                            return; // the link was lost before the answer
                        }
                        app.onCharacteristicWrite(g, characteristic, status);
                        if (response == null) {
                            return;
                        }
                        control.setValue(response);
                        app.onCharacteristicChanged(g, control, response);
                        if (target.installed() != null) {
                            restart(shadowGatt, target.installed());
                        }
                    }
                });
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!shadowGatt.isClosed()) {
                    shadowGatt.notifyConnection(newGatt.getDevice().getAddress());
                }
            }
        });
    }

    /**
     * After a complete update: the bootloader resets into the new firmware at once, and the watch,
     * booted on it, is back some seconds later.
     */
    private void restart(final ShadowBluetoothGatt shadowGatt, final String version) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shadowGatt.isConnected()) {
                    shadowGatt.notifyDisconnection(bootloader.getAddress());
                }
                bootloader = null;
                bootloaderLink = null;
                scanResults().removeAll(advertised);
                advertised.clear();
                state.version = version;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        state.inRange = true;
                        advertise();
                    }
                }, BOOT_MS);
            }
        }, 100);
    }

    /** Sits between the shadow GATT and the app's callback: sees the app's writes. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                bond();
                shadowDevice.setConnected(true);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && link == this) {
                shadowDevice.setConnected(false);
                notifyOn = false;
                dfuIndicateOn = false;
                firmware.reset();
                link = null;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            app.onCharacteristicWrite(g, characteristic, status);
            if (link != this || value == null) {
                return;
            }
            if (WRITE.equals(characteristic.getUuid())) {
                firmware.onWrite(value);
            } else if (DFU_BUTTONLESS.equals(characteristic.getUuid()) && Arrays.equals(value, new byte[]{0x01})) {
                enterBootloader();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            byte[] value = descriptor.getValue();
            boolean on = value != null && value.length > 0 && value[0] != 0;
            if (NOTIFY.equals(descriptor.getCharacteristic().getUuid())) {
                notifyOn = on;
            } else if (DFU_BUTTONLESS.equals(descriptor.getCharacteristic().getUuid())) {
                dfuIndicateOn = Arrays.equals(value, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }
}
