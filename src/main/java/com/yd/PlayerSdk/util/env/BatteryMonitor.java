/*
 * A broadcast receiver that keeps the last reported battery level as a percentage, readable
 * through getBatteryLevel.
 */
package com.yd.PlayerSdk.util.env;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryMonitor extends BroadcastReceiver {
    private  int currBatteryLevel = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        int value = intent.getIntExtra("level", 0);
        int maxvalue = intent.getIntExtra("scale", 1);
        // Scales the level to a percentage, so level 50 of scale 200 gives 25. When the scale is
        // not above the level, the raw level is kept.
        if (maxvalue > 0 && maxvalue >value ) {
            currBatteryLevel = value * 100 / maxvalue;
        } else {
            currBatteryLevel = value;
        }
    }

    public int getBatteryLevel() {
        return this.currBatteryLevel;
    }
}
