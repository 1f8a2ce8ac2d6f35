/*
 * Hands every broadcast it receives straight to the application singleton's auto-update check,
 * without reading the intent's action or extras.
 */
package com.torreren.rob.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torreren.rob.app.ApplicationEx;

public class AlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        ApplicationEx.getInstance().checkAutoUpdate();
    }
}
