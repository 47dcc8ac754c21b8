/*
 * Handles two broadcasts and ignores all other actions. A notification-click action opens the
 * history screen through IntentTools. A platform connectivity change recomputes the static
 * netActive flag and logs either the network type or the absence of a network.
 */
package com.telvitor.lande.lvjia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telvitor.lande.lvjia.constants.Actions;
import com.telvitor.lande.lvjia.utils.IntentTools;
import com.telvitor.lande.lvjia.utils.Logger;

public class AppReceiver extends BroadcastReceiver
{
    /**
     * Shared across the process and written only from connectivity broadcasts, so it reads false
     * until the first such broadcast arrives.
     */
    public static boolean netActive = false;
    private final String TAG = AppReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Actions.NOTIFICATION_CLICK.equals(intent.getAction()))
        {
            IntentTools.showHistoryIntentActivity(context);
        }

        else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
        {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context
                    .CONNECTIVITY_SERVICE);

            NetworkInfo info = manager.getActiveNetworkInfo();
            // A null NetworkInfo means there is no active network. This check keeps
            // info.getTypeName() below from being called on null.
            netActive = info != null && info.isAvailable();
            if (netActive)
            {
                Logger.i(TAG, "网络：" + info.getTypeName());
            }
            else
            {
                Logger.e(TAG, "无网络连接");
            }
        }
    }
}
