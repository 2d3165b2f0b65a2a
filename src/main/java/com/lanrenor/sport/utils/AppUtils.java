package com.lanrenor.sport.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanrenor.sport.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Installed app queries.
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
}
