/*
 * Calls createBond or removeBond on the given device by looking the method up by name on btClass.
 * Any lookup or invocation failure is thrown to the caller.
 */
package com.lanrenor.sport.utils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/** Bonding calls on a BluetoothDevice, reached by reflection (removeBond is hidden API). */
public class ClsUtils {

    public static boolean createBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        Method createBond = btClass.getMethod("createBond");
        // The invoke result is cast to Boolean and unboxed into the returned boolean.
        return (Boolean) createBond.invoke(device);
    }

    public static boolean removeBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        Method removeBond = btClass.getMethod("removeBond");
        return (Boolean) removeBond.invoke(device);
    }
}
