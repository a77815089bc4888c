/*
 * Writes one event entry, and optionally a sharing flag, to the user's node in the Firebase
 * Realtime Database, retrying every second until the write succeeds. onStartCommand copies five
 * string extras into fields and calls updEvt, which builds a multi-path update. Only after the
 * server reports success does it mirror the values into the "userData" preferences. When a sharing
 * flag was sent, it also recomputes accNotShareReason and starts serviceEnableLocSharing or
 * schedules a notification refresh, then stops itself.
 */
package com.jalvaTia.kc0521;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

public class serviceUpdEvt extends Service {

    private static String userDataBase = "userData";
    private SharedPreferences sharedPreferences;

    /**
     * handler and runnable hold only the latest pending retry, so that onDestroy and onTaskRemoved
     * can cancel it.
     */
    private Handler handler;
    private Runnable runnable;

    private String userPhoNum;
    private String userEvtStr;
    private String userDoEvtStr;
    private String userDoEvtEnbStr;
    /**
     * The fields keep their values across retries, so each retry resends the same update.
     */
    private String userEvtNum ;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundleUserPost = intent.getExtras();
        if (bundleUserPost == null) {
            Intent intentEndService = new Intent(getApplicationContext(), serviceUpdEvt.class);
            stopService(intentEndService);
        } else {
            // Unlike serviceSavePicToFb, the key here is "phoNum" with a capital N. Every value is
            // cast to String, and userDoEvtEnbStr is needed because updEvt calls equals on it.
            userPhoNum = (String) bundleUserPost.get("phoNum");
            userEvtNum = (String) bundleUserPost.get("evtNum");
            userEvtStr = (String) bundleUserPost.get("evtStr");
            userDoEvtStr = (String) bundleUserPost.get("doEvtStr");
            userDoEvtEnbStr = (String) bundleUserPost.get("doEvtEnbStr");
            updEvt();
        }
        return START_NOT_STICKY;
    }

    private void updEvt() {
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("users/");
        Map<String, Object> childUpdates = new HashMap<>();

        // Example: phoNum "P" and evtNum "3" write evtStr at users/P/E/E3/03, and
        // serviceUpdTabHome parses the "03" key back to event 3.
        childUpdates.put(userPhoNum + "/E/E" + userEvtNum + "/0" + userEvtNum, userEvtStr);

        // "0" leaves the sharing flag alone. Any other value is also written to
        // <phoNum>/<phoNum>L/uE, which serviceUpdTabHome reads back as evtShareStatus.
        if (!userDoEvtEnbStr.equals("0")) {
            childUpdates.put(userPhoNum + "/" + userPhoNum + "L/uE", userDoEvtEnbStr);
        }
        // Both paths go in one updateChildren call, so they succeed or fail together and a retry
        // resends both.
        mDatabase.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                if (error != null) {
                    // Retry the update after a short delay
                    handler = new Handler();
                    runnable = new Runnable() {
                        public void run() {
                            updEvt();
                        }
                    };
                    handler.postDelayed(runnable, 1000);
                } else {
                    // Preferences change only on success, so a failed write leaves the local
                    // values untouched.
                    sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    // Only doEvtStr "1" stores the event text locally under ctEvt<evtNum>.
                    if (userDoEvtStr.equals("1")) {
                        editor.putString("ctEvt" + userEvtNum, userEvtStr);
                        editor.commit();
                    }
                    if (!userDoEvtEnbStr.equals("0")) {
                        editor.putString("evtShareStatus", userDoEvtEnbStr);
                        editor.commit();
                        // chkEvtShareStatus receives act_MainActivity.evtShareStatus, not the
                        // value just stored. Its result is saved only when it differs from
                        // act_MainActivity.accNotShareReason.
                        String userNotShareReason = actSubr_Utilities.chkEvtShareStatus(getApplicationContext(), act_MainActivity.evtShareStatus);
                        if (!userNotShareReason.equals(act_MainActivity.accNotShareReason)) {
                            act_MainActivity.accNotShareReason = userNotShareReason;
                            editor.putString("accNotShareReason", userNotShareReason);
                            editor.commit();
                        }
                        if (!isMyServiceRunning(serviceEnableLocSharing.class)) {
                            // From Android O on, a service launched this way has to be started
                            // with startForegroundService.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                getApplicationContext().startForegroundService(new Intent(getApplicationContext(), serviceEnableLocSharing.class));
                            } else {
                                getApplicationContext().startService(new Intent(getApplicationContext(), serviceEnableLocSharing.class));
                            }
                        } else {
                            // A running sharing service is not restarted; on Android O and later
                            // its notification is refreshed after 2 seconds. handlerTemp is local,
                            // so onDestroy cannot cancel it and the refresh still runs after this
                            // service stops.
                            Handler handlerTemp = new Handler();
                            handlerTemp.postDelayed(new Runnable() {
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        actSubr_Utilities.updateFGNotify(getApplicationContext(), act_MainActivity.accConfigStatus, act_MainActivity.accNotShareReason);
                                    }
                                }
                            }, 2000);
                        }
                    }
                    // The service stops only on success, so while errors continue the retry loop
                    // keeps it running.
                    stopService(new Intent(getApplicationContext(), serviceUpdEvt.class));
                }
            }
        });
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // A service is matched by its fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }

    /**
     * Cancels a pending retry when the app's task is removed, but does not stop the service.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
