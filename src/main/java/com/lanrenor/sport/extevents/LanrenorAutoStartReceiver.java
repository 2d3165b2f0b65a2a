package com.lanrenor.sport.extevents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanrenor.sport.utils.amaplocation.LocationService;
import com.tincent.android.utils.TXShareFileUtil;

/**
 * Restarts the background services when MainActivity starts or goes away: the location track
 * while the path line setting ("PATH_LINE") is "1", and the watch link service while a watch is
 * bound ("BINDADDRESS").
 */
public class LanrenorAutoStartReceiver extends BroadcastReceiver {

    public static final String ACTION_LOCATION = "com.autorun.location.service.toberny";
    public static final String ACTION_COMMUNICATION = "com.autorun.commnunication.service.toberny";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_LOCATION.equals(action)) {
            if (TXShareFileUtil.getInstance().getString("PATH_LINE", "0").equals("1")) {
                start(context, new Intent(context, LocationService.class));
            }
        } else if (ACTION_COMMUNICATION.equals(action)) {
            if (TXShareFileUtil.getInstance().getString("BINDADDRESS", "").length() > 0) {
                start(context, new Intent().setClassName(context,
                        context.getPackageName() + ".extevents.LanrenorCommunicationService"));
            }
        }
    }

    private void start(Context context, Intent service) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
        } catch (IllegalStateException | SecurityException e) {
            // not allowed from the background now; the app starts it when it comes back
        }
    }
}
