// Stand-in watch (a device, not rebuilt): everything the stand-in watch knows. A run sets it
// before or while the app runs (fields, or a JSON file named by -Dstandin.watch.state) and reads
// back what the app sent.
package com.lanrenor.sport.standin.watch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WatchState {
    /** Advertised name and address; the app lists names with "BSW" or the brand word. */
    public String name = "BSW-Lanrenor";
    public String address = "C0:00:00:00:00:01";
    public int rssi = -50;
    /** False: out of range, neither found by scans nor connectable. */
    public boolean inRange = true;

    /** "0202.04.06" is sent as the bytes 02 02 04 06; a "0211..." version is the model 211. */
    public String version = "0202.04.06";
    /** Eight hex digits. */
    public String watchId = "12345678";
    public int battery = 80;
    /** The code of the account the watch is bound to; null when unbound. */
    public String boundCode;

    /** Today's figures (C1): steps, metres, tenths of a kcal. */
    public int steps;
    public int distance;
    public int calories;
    /** Watch clock minus phone clock, in ms; set by the app's A5. */
    public long clockOffset;

    /** Stored 10-minute slots of steps (datatype 0) and sleep (datatype 1), sent by C2. */
    public List<SportRecord> sport = new ArrayList<>();
    /** Stored heart-rate slots, sent by C3. */
    public List<HeartRecord> heart = new ArrayList<>();
    /** The live heart rate D4 reports. */
    public int liveHeartRate = 72;
    public boolean liveHeartOn;

    /** The last payload (lowercase hex) of each command the app sent, by command ("a6", "a8"...). */
    public Map<String, String> received = new LinkedHashMap<>();
    /** Alerts the app pushed completely (AB): "type|from|user|content". */
    public List<String> alerts = new ArrayList<>();
    /** Whitelist slots (AE) by "list/slot". */
    public Map<String, String> whitelist = new LinkedHashMap<>();
    /** True while an incoming-call alert shows (until the app's "call over" frame). */
    public boolean callAlert;
    /** Set when the app asked for a firmware update (AC) and the battery allowed it. */
    public boolean updateAccepted;

    public static class SportRecord {
        /** 0 steps, 1 sleep. */
        public int datatype;
        /** "yyyy-MM-dd HH:mm", the start of the 10-minute slot. */
        public String time;
        public int steps;
        public int activeMinutes;
        /** 0 awake, 1 light, 2 deep. */
        public int sleepStatus;

        public SportRecord() {
        }

        public SportRecord(int datatype, String time, int steps, int activeMinutes, int sleepStatus) {
            this.datatype = datatype;
            this.time = time;
            this.steps = steps;
            this.activeMinutes = activeMinutes;
            this.sleepStatus = sleepStatus;
        }
    }

    public static class HeartRecord {
        public String time;
        public int avg;
        public int max;
        public int min;

        public HeartRecord() {
        }

        public HeartRecord(String time, int avg, int max, int min) {
            this.time = time;
            this.avg = avg;
            this.max = max;
            this.min = min;
        }
    }
}
