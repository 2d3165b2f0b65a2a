/*
 * Keeps a foreground service running with a high-accuracy AMap location client that reports about
 * once a minute. Each successful fix is stamped in LocationStatusManager, appended to the track
 * file for the fix's own day, and broadcast as JSON to this app's package. The close receiver
 * registered in onCreate stops the service, and onDestroy releases the client and then that
 * receiver.
 */
package com.lanrenor.sport.utils.amaplocation;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.model.LocationData;
import com.tincent.android.utils.TXShareFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Foreground service that records the phone's track while the path line setting is on: every
 * fix is appended to the day's file in Constants.LOCAT_DIR (a JSON array of LocationData, named
 * after the bind code), which HomeFragment uploads. The close broadcast of Utils stops it.
 */
public class LocationService extends Service implements AMapLocationListener {

    /**
     * The notification id given to startForeground; stopForeground(true) in onDestroy removes that
     * notification.
     */
    private static final int NOTI_ID = 2001;
    /**
     * 60000 ms between the fixes requested from the location client.
     */
    private static final long INTERVAL = 60 * 1000;

    private AMapLocationClient locationClient;

    /**
     * Reacts to the intent from Utils.getCloseBrodecastIntent. stopSelf leads to onDestroy, which
     * unregisters this receiver.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Called first so the service is already in the foreground before any location work
        // starts.
        startForeground(NOTI_ID, Utils.buildNotification(this));
        IntentFilter filter = new IntentFilter(Utils.CLOSE_BRODECAST_INTENT_ACTION_NAME);
        // From API 33 a receiver must declare whether other apps may reach it; this one only takes
        // broadcasts from inside the app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(INTERVAL);
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so if the process is killed the system recreates the service and onCreate starts
        // locating again.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // An error code other than 0 marks a failed fix, and such a fix is neither stamped nor
        // written.
        if (location == null || location.getErrorCode() != 0) {
            return;
        }
        LocationStatusManager.getInstance().onLocationSuccess(this, System.currentTimeMillis());
        LocationData point = new LocationData();
        point.latitude = location.getLatitude();
        point.longitude = location.getLongitude();
        // The fix time in whole seconds, as text; for example, 1500 ms becomes "1".
        point.location_time = String.valueOf(location.getTime() / 1000);
        // The cast cuts speed to a whole number, so 2.9 becomes 2.
        point.speed = (int) location.getSpeed();
        point.address = location.getAddress() == null ? "" : location.getAddress();
        // The file follows the time of the fix, not the time it was delivered.
        appendPoint(trackFile(new Date(location.getTime())), point);

        // MainActivity.RECEIVER_ACTION
        Intent intent = new Intent("location_in_background");
        // Limited to this app's package, so only its own receivers get the point.
        intent.setPackage(getPackageName());
        intent.putExtra("result", new Gson().toJson(point));
        sendBroadcast(intent);
    }

    /** The day's track file: LOCAT_DIR/<bind code>_<yyyyMMdd>.txt. */
    static File trackFile(Date day) {
        // The name depends on the bind code stored at the moment of the fix, so a changed code
        // starts a separate file.
        String bindCode = TXShareFileUtil.getInstance().getString("BIND_CODE", "");
        String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(day);
        return new File(Constants.LOCAT_DIR, bindCode + "_" + date + ".txt");
    }

    /** Adds the point to the JSON array in the file, creating both when missing. */
    static void appendPoint(File file, LocationData point) {
        // A missing, unreadable or malformed file leads to a fresh list, and the rewrite below
        // then holds only the new point.
        List<LocationData> points = null;
        if (file.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                points = new Gson().fromJson(reader, new TypeToken<List<LocationData>>() {
                }.getType());
            } catch (IOException | RuntimeException e) {
                points = null;
            }
        }
        if (points == null) {
            points = new ArrayList<>();
        }
        points.add(point);
        // Creates LOCAT_DIR when needed, before the temporary file is opened.
        file.getParentFile().mkdirs();
        // Writing to a .tmp file and then renaming it means the track file never holds a
        // half-written array when writing fails.
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            new Gson().toJson(points, writer);
        } catch (IOException e) {
            // the fix is lost; the next one tries again
            return;
        }
        // If the rename fails, the old file stays as it was and this fix is not kept.
        tmp.renameTo(file);
    }

    @Override
    public void onDestroy() {
        // Updates are stopped before the client is destroyed. The field is cleared afterwards so
        // the client is not used again.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        // Pairs with the registration in onCreate.
        unregisterReceiver(closeReceiver);
        stopForeground(true);
        super.onDestroy();
    }
}
