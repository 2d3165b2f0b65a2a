// Stand-in watch (a device, not rebuilt): its command handling. Reassembles the app's 20-byte
// writes into frames (66 LEN CMD payload SUM, docs: ble-protocol.md section 3.1), checks the sum,
// and answers each command from WatchState with reply frames (LEN bit 7 set) in the payload
// layouts of ble-protocol.md section 3.3, the same as assets/index.html.
package com.lanrenor.sport.standin.watch;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

class WatchFirmware {
    /** A partial frame older than this is dropped. */
    private static final long STALE_MS = 500;

    interface Radio {
        void send(byte[] frame);
    }

    private final WatchState state;
    private final Radio radio;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private long lastWrite;
    private int alertType;
    private final ByteArrayOutputStream[] alertText = new ByteArrayOutputStream[4];

    private final Runnable liveHeart = new Runnable() {
        @Override
        public void run() {
            if (state.liveHeartOn) {
                radio.send(frame(0xD4, 1, state.liveHeartRate));
                handler.postDelayed(this, 1000);
            }
        }
    };

    WatchFirmware(WatchState state, Radio radio) {
        this.state = state;
        this.radio = radio;
    }

    /** A new link: no partial frame, no live heart rate. */
    void reset() {
        buffer.reset();
        state.liveHeartOn = false;
        handler.removeCallbacks(liveHeart);
    }

    /** One write of the app on the command characteristic. */
    void onWrite(byte[] chunk) {
        long now = SystemClock.uptimeMillis();
        if (buffer.size() > 0 && (now - lastWrite > STALE_MS || isFrame(chunk))) {
            buffer.reset();
        }
        lastWrite = now;
        buffer.write(chunk, 0, chunk.length);
        byte[] data = buffer.toByteArray();
        int start = 0;
        while (start < data.length) {
            if ((data[start] & 0xff) != 0x66) {
                start++;
                continue;
            }
            if (data.length - start < 2) {
                break;
            }
            int total = (data[start + 1] & 0x7f) + 3;
            if (data.length - start < total) {
                break;
            }
            byte[] frame = Arrays.copyOfRange(data, start, start + total);
            if (isFrame(frame)) {
                handle(frame[2] & 0xff, Arrays.copyOfRange(frame, 3, total - 1));
                start += total;
            } else {
                start++;
            }
        }
        buffer.reset();
        buffer.write(data, start, data.length - start);
    }

    /** A complete frame with a correct sum. */
    private static boolean isFrame(byte[] f) {
        if (f.length < 4 || (f[0] & 0xff) != 0x66 || (f[1] & 0x7f) + 3 != f.length) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < f.length - 1; i++) {
            sum += f[i] & 0xff;
        }
        return (sum & 0xff) == (f[f.length - 1] & 0xff);
    }

    /** A frame from the watch: 66, 0x80 | LEN, CMD, payload, SUM. */
    static byte[] frame(int cmd, int... payload) {
        byte[] f = new byte[payload.length + 4];
        f[0] = 0x66;
        f[1] = (byte) (0x80 | (payload.length + 1));
        f[2] = (byte) cmd;
        for (int i = 0; i < payload.length; i++) {
            f[3 + i] = (byte) payload[i];
        }
        int sum = 0;
        for (int i = 0; i < f.length - 1; i++) {
            sum += f[i] & 0xff;
        }
        f[f.length - 1] = (byte) sum;
        return f;
    }

    private void ok(int cmd) {
        radio.send(frame(cmd, 1));
    }

    private void handle(int cmd, byte[] p) {
        state.received.put(String.format("%02x", cmd), hex(p));
        switch (cmd) {
            case 0xA1: // bind: flag, code
                state.boundCode = text(p, 1, p.length);
                radio.send(identity(0xA1, 1));
                break;
            case 0xA2: { // verify: code
                String code = text(p, 0, p.length);
                radio.send(identity(0xA2, state.boundCode == null || state.boundCode.equals(code) ? 1 : 0));
                break;
            }
            case 0xA3: { // unbind: code
                String code = text(p, 0, p.length);
                boolean mayUnbind = state.boundCode == null || state.boundCode.equals(code);
                if (mayUnbind) {
                    state.boundCode = null;
                }
                radio.send(frame(0xA3, mayUnbind ? 1 : 0));
                break;
            }
            case 0xA5: // set time: type YY MM DD hh mm ss
                if (p.length >= 7) {
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    c.set(2000 + (p[1] & 0xff), (p[2] & 0xff) - 1, p[3] & 0xff, p[4] & 0xff, p[5] & 0xff, p[6] & 0xff);
                    state.clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
                }
                ok(cmd);
                break;
            case 0xAB:
                pushAlert(p);
                break;
            case 0xAC: // firmware update: allowed from 30 % battery
                state.updateAccepted = state.battery >= 30;
                radio.send(frame(0xAC, state.updateAccepted ? 1 : 0));
                break;
            case 0xAE: // whitelist: list active slot name
                if (p.length >= 3) {
                    state.whitelist.put((p[0] & 0xff) + "/" + (p[2] & 0xff),
                            (p[1] != 0 ? "" : "(off) ") + text(p, 3, p.length));
                }
                ok(cmd);
                break;
            case 0xB2: // hands of the model 211: answered with the request type
                radio.send(frame(0xB2, p.length > 0 ? p[0] & 0xff : 0));
                break;
            case 0xC1:
                radio.send(display());
                break;
            case 0xC2:
                sendSport();
                break;
            case 0xC3:
                sendHeart();
                break;
            case 0xCD: // delete a stored history: C2 sport, C3 heart
                if (p.length > 0 && (p[0] & 0xff) == 0xC2) {
                    state.sport.clear();
                } else if (p.length > 0 && (p[0] & 0xff) == 0xC3) {
                    state.heart.clear();
                }
                radio.send(frame(0xCD, p.length > 0 ? p[0] & 0xff : 0));
                break;
            case 0xD4: // live heart rate on / off
                handler.removeCallbacks(liveHeart);
                state.liveHeartOn = p.length > 0 && p[0] != 0;
                if (state.liveHeartOn) {
                    liveHeart.run();
                } else {
                    radio.send(frame(0xD4, 0, 0));
                }
                break;
            case 0xD6: { // factory reset
                state.boundCode = null;
                state.steps = 0;
                state.distance = 0;
                state.calories = 0;
                state.sport.clear();
                state.heart.clear();
                state.alerts.clear();
                state.whitelist.clear();
                state.clockOffset = 0;
                ok(cmd);
                break;
            }
            case 0xA4: case 0xA6: case 0xA7: case 0xA8: case 0xA9: case 0xAA:
            case 0xB1: case 0xB3: case 0xD3:
                // settings: kept in state.received
                ok(cmd);
                break;
            default:
                break;
        }
    }

    /** A1/A2 reply: status, version (4 bytes), watch id (4 bytes). */
    private byte[] identity(int cmd, int status) {
        int[] p = new int[9];
        p[0] = status;
        byte[] version = bytes(state.version.replace(".", ""), 4);
        byte[] id = bytes(state.watchId, 4);
        for (int i = 0; i < 4; i++) {
            p[1 + i] = version[i] & 0xff;
            p[5 + i] = id[i] & 0xff;
        }
        return frame(cmd, p);
    }

    /** C1 reply: steps, metres, 0.1 kcal (3 bytes each), clock YY MM DD hh mm ss, battery. */
    private byte[] display() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + state.clockOffset);
        return frame(0xC1, state.steps >> 16 & 0xff, state.steps >> 8 & 0xff, state.steps & 0xff,
                state.distance >> 16 & 0xff, state.distance >> 8 & 0xff, state.distance & 0xff,
                state.calories >> 16 & 0xff, state.calories >> 8 & 0xff, state.calories & 0xff,
                c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), state.battery);
    }

    /** C2 stream: datatype YY MM DD hh mm v1 v2 v3 a record, then the end frame. */
    private void sendSport() {
        List<WatchState.SportRecord> records = state.sport;
        for (WatchState.SportRecord r : records) {
            int[] t = slot(r.time);
            if (r.datatype == 0) {
                radio.send(frame(0xC2, 0, t[0], t[1], t[2], t[3], t[4], r.steps >> 8 & 0xff, r.steps & 0xff, r.activeMinutes));
            } else {
                radio.send(frame(0xC2, r.datatype, t[0], t[1], t[2], t[3], t[4], r.sleepStatus, 0, 0));
            }
        }
        sendEnd(0xC2, records.size());
    }

    /** C3 stream: 02 YY MM DD hh mm avg max min a record, then the end frame. */
    private void sendHeart() {
        for (WatchState.HeartRecord r : state.heart) {
            int[] t = slot(r.time);
            radio.send(frame(0xC3, 2, t[0], t[1], t[2], t[3], t[4], r.avg, r.max, r.min));
        }
        sendEnd(0xC3, state.heart.size());
    }

    /** F4 when there was nothing, else F6 and the count of all frames sent, this one included. */
    private void sendEnd(int cmd, int records) {
        if (records == 0) {
            radio.send(frame(cmd, 0xF4));
        } else {
            int n = records + 1;
            radio.send(frame(cmd, 0xF6, n >> 8 & 0xff, n & 0xff));
        }
    }

    /**
     * AB from the app: op type item pack endpack, then UTF-8 text. A header (item 0) starts an
     * alert and the watch asks for item 1 (from), 2 (user), 3 (content) in turn; after item 3 it
     * shows the alert and answers item 0. Endpack FF is a control frame: op 1 ends a call alert.
     */
    private void pushAlert(byte[] p) {
        if (p.length < 5) {
            return;
        }
        int op = p[0] & 0xff;
        int type = p[1] & 0xff;
        int item = p[2] & 0xff;
        int endpack = p[4] & 0xff;
        if (endpack == 0xFF) {
            if (op == 1) {
                state.callAlert = false;
            }
            return;
        }
        if (item == 0) {
            alertType = type;
            for (int i = 0; i < alertText.length; i++) {
                alertText[i] = new ByteArrayOutputStream();
            }
            radio.send(frame(0xAB, type, 1, 0));
            return;
        }
        if (item > 3 || alertText[item] == null) {
            return;
        }
        alertText[item].write(p, 5, p.length - 5);
        if (endpack != 1) {
            return;
        }
        if (item < 3) {
            radio.send(frame(0xAB, type, item + 1, 0));
        } else {
            state.alerts.add(alertType + "|" + utf8(alertText[1]) + "|" + utf8(alertText[2]) + "|" + utf8(alertText[3]));
            state.callAlert = alertType == 0;
            radio.send(frame(0xAB, type, 0, 0));
        }
    }

    private static String utf8(ByteArrayOutputStream out) {
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** "yyyy-MM-dd HH:mm" -> YY MM DD hh mm. */
    private static int[] slot(String time) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(time));
        } catch (ParseException | NullPointerException e) {
            throw new IllegalArgumentException("record time must be yyyy-MM-dd HH:mm: " + time);
        }
        return new int[]{c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }

    private static String text(byte[] p, int from, int to) {
        return from >= to ? "" : new String(p, from, to - from, StandardCharsets.UTF_8);
    }

    /** The first n bytes of a hex string, zero-padded. */
    private static byte[] bytes(String hex, int n) {
        byte[] out = new byte[n];
        for (int i = 0; i < n && 2 * i + 1 < hex.length(); i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
