/*
 * Calls invalidateAutoUpdate on the application singleton for every broadcast received, without
 * reading the intent, rather than calling checkAutoUpdate like the sibling receivers.
 */
package com.torreren.rob.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torreren.rob.app.ApplicationEx;

public class BootCompletedReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        //强制执行自动更新检测
        ApplicationEx.getInstance().invalidateAutoUpdate();
    }
}
