/*
 * Reads the current charge level, as a percentage, from the system BatteryManager's capacity
 * property on each call.
 */
package com.raltevan.utils;

import android.content.Context;
import android.os.BatteryManager;

public class BatteryUtils {

    public static int getBatteryPercentage(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
}
