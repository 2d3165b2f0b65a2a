package com.lanrenor.sport.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanrenor.sport.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Installed app queries, and version comparison.
 */
public class AppUtils {

    /** Every installed app with its label; flags go to PackageManager.getInstalledPackages. */
    public static List<AppInfo> scanInstallApp(PackageManager packageManager, int flags) {
        List<AppInfo> apps = new ArrayList<>();
        for (PackageInfo info : packageManager.getInstalledPackages(flags)) {
            String name = info.applicationInfo != null
                    ? info.applicationInfo.loadLabel(packageManager).toString() : info.packageName;
            apps.add(new AppInfo(name, info.packageName));
        }
        return apps;
    }

    /**
     * Compares dotted versions part by part, as numbers where both parts are numbers, so "1.0.10"
     * is newer than "1.0.9"; a missing part counts as 0.
     */
    public static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            if (x.matches("\\d{1,18}") && y.matches("\\d{1,18}")) {
                c = Long.valueOf(x).compareTo(Long.valueOf(y));
            } else {
                c = x.compareTo(y);
            }
            if (c != 0)
                return c;
        }
        return 0;
    }
}
