/*
 * Handles every broadcast by clearing the stored flags named in its notes, then acts further only
 * on boot completion. For stored account status 2 it records a boot time string. For status 2 or 3
 * it copies the status to "accConfigStatusPlus" and starts serviceEnableLocSharing.
 */
package com.jalvaTia.kc0521;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class receiverIntentBootCompleted extends BroadcastReceiver{
    /*NOTES:
    1.  The stored activity-active flags ('main_activity_active', 'tab_home_active', 'tab_account_active', 'tab_invite_active', 'ctTrkEvt_active',
        'startCtTrkEvt_active') are reset to false whenever this receiver runs.
    */

    public static Context context;
    /**
     * Static and reassigned on every onReceive from the context passed in.
     */
    public static SharedPreferences sharedPreferences;
    public static String userDataBase = "userData"; 

    @Override
    public void onReceive(Context context, Intent intent) {
        sharedPreferences = context.getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = sharedPreferences.edit(); 
        editor1.putBoolean("main_activity_active", false); 
        editor1.putBoolean("tab_home_active", false); 
        editor1.putBoolean("tab_account_active", false); 
        editor1.putBoolean("tab_invite_active", false); 
        editor1.putBoolean("ctTrkEvt_active", false); 
        editor1.putBoolean("startCtTrkEvt_active", false); 
        // commit writes synchronously, so the cleared flags are saved before the boot check runs.
        editor1.commit(); 
        // A missing status reads as 0, so neither boot branch below runs.
        int accConfigStat = sharedPreferences.getInt("accConfigStatus", 0);
        if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())){
            if(accConfigStat == 2){
                SharedPreferences.Editor  editor2 = sharedPreferences.edit(); 
                // Joins the date and 24-hour time, then removes every slash, space and comma with
                // the character class [/ , ].
                editor2.putString("serviceLastBootUp", (actSubr_Utilities.getDate(context,0)+actSubr_Utilities.get24HrTime(context,0)).replaceAll("[/ , ]", ""));
                editor2.commit(); 
            } 
            if(accConfigStat == 2 || accConfigStat == 3){
                SharedPreferences.Editor editor3 = sharedPreferences.edit();
                editor3.putInt("accConfigStatusPlus", accConfigStat);
                editor3.commit();
                // From API 26 a service started from the background must go through
                // startForegroundService, and that service must then call startForeground
                // promptly.
                if (Build.VERSION.SDK_INT >= 26) { 
                    context.startForegroundService(new Intent(context, serviceEnableLocSharing.class));
                }else{
                     context.startService(new Intent(context, serviceEnableLocSharing.class));
                }
            }
        }
    } 
    
}
