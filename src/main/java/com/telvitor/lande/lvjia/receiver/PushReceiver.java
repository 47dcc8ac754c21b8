/*
 * Receives push SDK broadcasts and acts on action codes 10001 and 10002. Action 10001 carries a
 * payload. For a logged-in user, the receiver acknowledges it, parses it as JSON and, when its
 * type is 1, stores the alarm and may post a notification. Action 10002 carries a client id. The
 * id is cached in shared preferences and, for a logged-in user, passed with the app version to
 * Bd_dataconnect.saveClientId. The context is kept in a field, so the helper methods rely on
 * onReceive having run first on the same instance.
 */
package com.telvitor.lande.lvjia.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import com.elvivio.sgt.Bd_ApplicationUtil;
import com.elvivio.sgt.Bd_dataconnect;
import com.elvivio.sgt.db;
import com.zalmetec.sgt.AlertList;
import com.igexin.sdk.PushManager;
import com.telvitor.lande.lvjia.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver
{

    /**
     * Set at the start of each onReceive and read by every helper, including delnotification,
     * which needs it to be set already.
     */
    private Context mcontext = null;
    private db _dbalert = null;

    private NotificationManager notiManager;
    private Notification notification;
    private PendingIntent contentIntent;
    /**
     * Static, so it persists across receiver instances. showNotification adds each notification id
     * to it and resets it to the id once the value passes 30.
     */
    private static int alermCodeId;

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Installs thread and VM StrictMode policies on every broadcast. The VM policy's
        // penaltyDeath ends the process on a detected leak of SQLite or closable objects, so every
        // open in the helpers must be paired with a close.
        StrictMode.setThreadPolicy(new
                StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
                .penaltyLog().penaltyDeath().build());
        mcontext = context;
        Bundle bundle = intent.getExtras();
        Log.e("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

        // A null or empty LOGUSER value means no user is logged in, and both action branches then
        // skip their user-specific work.
        String currUser = Bd_ApplicationUtil.getSPValue("LOGUSER", context);

        switch (bundle.getInt("action"))
        {
            case 10001:
                if (currUser != null && !currUser.equals(""))
                {
                    byte[] payload = bundle.getByteArray("payload");
                    String taskid = bundle.getString("taskid");
                    String messageid = bundle.getString("messageid");
                    // Sends the acknowledgement with taskid, messageid and code 90001 before the
                    // payload is parsed. The result is only printed and never changes the flow.
                    boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid,
                            messageid, 90001);
                    System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
                    if (payload != null)
                    {
                        // Decodes the bytes with the platform default charset.
                        String data = new String(payload);
                        Log.e("GetuiSdkDemo", "Got Payload:" + data);

                        // 这里收到的消息
                        try
                        {
                            JSONObject jsonobj = new JSONObject(data);
                            // getInt throws JSONException when "type" is missing, and the catch
                            // below only logs it. Type values other than 1 are ignored.
                            int dataType = jsonobj.getInt("type");

                            switch (dataType)
                            {
                                case 1://警报
                                    JSONObject dataobj = jsonobj.getJSONObject("alarm");
                                    analysisAlermData(dataobj);
                                    break;
                            }
                        }
                        catch (JSONException e)
                        {
                            Log.e("GetuiSdkDemo", e.toString());
                        }
                    }
                }
                break;
            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                String spClientId = Bd_ApplicationUtil.getSPValue("CLIENTID", context);
                // Writes the preference only when the cached value is missing or differs, so an
                // unchanged client id causes no write.
                if (spClientId == null || !spClientId.equals(cid))
                {
                    Bd_ApplicationUtil.setSPValue("CLIENTID", cid, context);
                }
                if (currUser != null && !currUser.equals(""))
                {
                    // 发送clientid
                    Bd_dataconnect getdata = new Bd_dataconnect();
                    String versionname = "";
                    // If the version lookup fails, an empty version name is passed on instead of
                    // aborting the registration.
                    try
                    {
                        versionname = getVersionName();
                    }
                    catch (Exception ex)
                    {
                    }
                    String logtype = "0";
                    if (logtype.equals("0"))
                    {
                        // Passes cid together with the stored SBIDS value, this package's name and
                        // the version name.
                        getdata.saveClientId(cid, Bd_ApplicationUtil.getSPValue("SBIDS", context),
                                mcontext, mcontext.getPackageName(), versionname);
                    }
                    else if (logtype.equals("1"))
                    {
                        getdata.saveClientId(cid, null, mcontext, mcontext.getPackageName(),
                                versionname);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads every alarm field, builds the text "type label, time", stores the alarm, and then
     * decides whether to notify. Types 80, 6 and 7 are gated by the CONTROLALARM, SHORTALARM and
     * LONGALARM preferences respectively, and any other type always notifies. Type 6 uses
     * notification id 4 and every other type uses id 3, which selects the sound in
     * showNotification. A missing field makes its getter throw before anything is stored, and the
     * exception reaches onReceive's catch.
     */
    private void analysisAlermData(JSONObject alarm) throws JSONException
    {
        _dbalert = new db(mcontext);
        int id = alarm.getInt("id");
        String cid = alarm.getString("cid");
        int atype = alarm.getInt("atype");
        String cretattime = alarm.getString("cretattime");
        String lat = alarm.getString("lat");
        String lng = alarm.getString("lng");
        String olat = alarm.getString("olat");
        String olng = alarm.getString("olng");
        String blat = alarm.getString("blat");
        String blng = alarm.getString("blng");
        String spe = alarm.getString("spe");
        // All three switches start as true, so an exception while reading the preferences leaves
        // every alarm type enabled.
        Boolean longopen = true, shortopen = true, conopen = true;
        String satype = "";
        // An atype not listed here leaves satype empty, so the notification text begins with a
        // space.
        switch (atype)
        {
            case 1:
                satype = Bd_ApplicationUtil.getResourcesText(mcontext, R.string.RuntimeService_csbj);
                break;
            case 2:
                satype = Bd_ApplicationUtil
                        .getResourcesText(mcontext, R.string.RuntimeService_zdyqy);
                break;
            case 3:
                satype = Bd_ApplicationUtil
                        .getResourcesText(mcontext, R.string.RuntimeService_zdydd);
                break;
            case 4:
                satype = Bd_ApplicationUtil.getResourcesText(mcontext, R.string.RuntimeService_dwbj);
                break;
            case 5:
                satype = Bd_ApplicationUtil.getResourcesText(mcontext, R.string.RuntimeService_zdyd);
                break;
            case 6:
                satype = Bd_ApplicationUtil.getResourcesText(mcontext, R.string.RuntimeService_fftd);
                break;
            case 7:
                satype = Bd_ApplicationUtil.getResourcesText(mcontext, R.string.RuntimeService_fdbj);
                break;
            case 80:
                satype = Bd_ApplicationUtil.getResourcesText(mcontext, R.string.RuntimeService_lxbj);
                break;
            case 91:
                satype = Bd_ApplicationUtil
                        .getResourcesText(mcontext, R.string.RuntimeService_dzwl);
                break;
            case 99:
                satype = Bd_ApplicationUtil
                        .getResourcesText(mcontext, R.string.RuntimeService_cjbj);
                break;
            case 100:
                satype = Bd_ApplicationUtil
                        .getResourcesText(mcontext, R.string.RuntimeService_sqbj);
                break;
        }
        // Example: a cretattime of "T" gives the type label, a space, "T" and a trailing space.
        String sresult = satype + " " + cretattime + " ";

        // Storing happens before the ALERTID comparison, so that comparison affects only whether a
        // notification is shown.
        insertAlermDetail(id, cid, cretattime, spe,
                String.valueOf(atype), lat, lng,
                olat, olng, blat, blng);
        // ALERTID must hold an integer string. This parse sits outside the try below, so a
        // non-numeric or missing value escapes as NumberFormatException rather than JSONException.
        int alertid = Integer.parseInt(Bd_ApplicationUtil.getSPValue("ALERTID", mcontext));
        try
        {
            String longalarm = Bd_ApplicationUtil.getSPValue("LONGALARM", mcontext);
            String shortalarm = Bd_ApplicationUtil.getSPValue("SHORTALARM", mcontext);
            String conalarm = Bd_ApplicationUtil.getSPValue("CONTROLALARM", mcontext);
            // Only the exact string "0" disables a type; null, an empty string or any other value
            // leaves it enabled.
            if ("0".equals(longalarm))
            {
                longopen = false;
            }
            else
            {
                longopen = true;
            }
            if ("0".equals(shortalarm))
            {
                shortopen = false;
            }
            else
            {
                shortopen = true;
            }
            if ("0".equals(conalarm))
            {
                conopen = false;
            }
            else
            {
                conopen = true;
            }
        }
        catch (Exception ex)
        {
        }
        // Skips notifying when the alarm id equals the stored ALERTID. This method never writes
        // ALERTID itself.
        if (id != alertid)
        {
            switch (atype)
            {
                case 80:
                    if (conopen)
                    {
                        showNotification(3, Bd_ApplicationUtil.getResourcesText(mcontext,
                                R.string.RuntimeService_clbj), sresult, "2", "2", 0, R.drawable
                                .alert, 1, cid);
                    }
                    break;
                case 6:
                    if (shortopen)
                    {
                        showNotification(4, Bd_ApplicationUtil.getResourcesText(mcontext,
                                R.string.RuntimeService_clbj), sresult, "2", "2", 0, R.drawable
                                .alert, 1, cid);
                    }
                    break;
                case 7:
                    if (longopen)
                    {
                        showNotification(3, Bd_ApplicationUtil.getResourcesText(mcontext,
                                R.string.RuntimeService_clbj), sresult, "2", "2", 0, R.drawable
                                .alert, 1, cid);
                    }
                    break;
                default:
                    showNotification(3, Bd_ApplicationUtil.getResourcesText(mcontext,
                            R.string.RuntimeService_clbj), sresult, "2", "2", 0, R.drawable.alert,
                            1, cid);
            }
        }
    }

    /**
     * Opens a new db instance, calls insertAlert with the fields in the same order, then closes
     * it. Keeping open and close paired matters under the StrictMode VM policy set in onReceive.
     */
    private void insertAlermDetail(Integer id, String cid,
                                   String cretattime, String spe,
                                   String atype, String lat,
                                   String lng, String olat,
                                   String olng, String blat, String blng)
    {
        _dbalert.open();
        _dbalert.insertAlert(id, cid, cretattime, spe, atype, lat,
                lng, olat, olng, blat, blng);
        _dbalert.close();
    }

    /**
     * Posts a notification under the given id. The same id is the PendingIntent request code, so
     * with FLAG_UPDATE_CURRENT a later call with that id replaces both the notification and the
     * extras of its intent. An nShow of 0 makes the notification auto-cancel and gives it a raw
     * sound chosen by id plus the unread number. Any other nShow makes it ongoing with no sound.
     */
    private void showNotification(int id, String sTitle, String sText, String Flag,
                                  String info, int nShow, int icon, int nUnread, String cid)
    {
        notiManager = (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(icon, sTitle, System.currentTimeMillis());
        if (nShow == 0)
        {
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            if (id == 3)
            {
                notification.sound = Uri.parse("android.resource://" + mcontext.getPackageName() +
                        "/" + R.raw.alert);
                // Starts at once and alternates 2000 ms of vibration with 500 ms pauses, for five
                // vibrations in all.
                notification.vibrate = new long[]{0, 2000, 500, 2000, 500, 2000, 500, 2000, 500,
                        2000};
            }
            else if (id == 4)
            {
                notification.sound = Uri.parse("android.resource://" + mcontext.getPackageName() +
                        "/" + R.raw.zdbj);
            }
            else
            {
                notification.sound = Uri.parse("android.resource://" + mcontext.getPackageName() +
                        "/" + R.raw.rs);
            }
            notification.number = nUnread;
        }
        else
        {
            notification.flags = Notification.FLAG_ONGOING_EVENT;
        }

        // Only ids 3 and 4 give this intent AlertList as its target, and every call in
        // analysisAlermData passes one of those two ids.
        Intent apkIntent = new Intent();
        if (id == 3)
        {
            // Example: starting from 0, ids 3, 4 and 3 give 3, 7 and 10. Once the value exceeds
            // 30, the next call sets it back to that call's id.
            if (alermCodeId > 30)
            {
                alermCodeId = id;
            }
            else
            {
                alermCodeId = alermCodeId + id;
            }
            apkIntent = new Intent(mcontext, AlertList.class);
        }
        else if (id == 4)
        {
            if (alermCodeId > 30)
            {
                alermCodeId = id;
            }
            else
            {
                alermCodeId = alermCodeId + id;
            }
            apkIntent = new Intent(mcontext, AlertList.class);
        }

        Bundle bundle = new Bundle();
        bundle.putString("FLAG", Flag);
        bundle.putString("INFO", info);
        bundle.putString("CID", cid);
        apkIntent.putExtras(bundle);
        // NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP brings an
        // existing AlertList to the top instead of stacking another one.
        apkIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        contentIntent = PendingIntent.getActivity(mcontext, id,
                apkIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(mcontext, sTitle, sText,
                contentIntent);

        notiManager.notify(id, notification);
    }

    /**
     * Returns the versionName of this app's own package. A lookup failure throws, and the caller
     * in onReceive catches it and ignores it.
     */
    private String getVersionName() throws Exception
    {
        // 获取packagemanager的实例
        PackageManager packageManager = mcontext.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(mcontext.getPackageName(), 0);
        return packInfo.versionName;
    }

    /**
     * Cancels notification ids 1 through 4, which covers ids 3 and 4 posted by showNotification.
     * mcontext must already be set by onReceive.
     */
    public void delnotification()
    {
        NotificationManager mNotificationManager =
                (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(1);
        mNotificationManager.cancel(2);
        mNotificationManager.cancel(3);
        mNotificationManager.cancel(4);
    }


}
