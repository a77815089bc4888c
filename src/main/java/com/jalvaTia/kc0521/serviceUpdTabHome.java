/*
 * Runs a start-of-session refresh for the account kept in the "userData" preferences once the
 * network is reachable. chkInternet polls every two seconds. An account with accConfigStatus 2
 * then has its 20 event entries fetched from the Firebase Realtime Database into preferences. A
 * following read of the sharing flag updates evtShareStatus, accNotShareReason and
 * serviceEnableLocSharing. If any of the 20 entries is missing, failFB wipes the local and remote
 * account data and hands over to serviceUserDelAcc. The other paths end in setLastUse, which
 * stamps the entry time locally and on the server and stops the service.
 */
package com.jalvaTia.kc0521;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;

public class serviceUpdTabHome extends Service {

    private static String userDataBase = "userData";
    private SharedPreferences sharedPreferences;

    private Handler handler;
    private Runnable runnable;

    private String userPhoNum;
    private String userPwd;
    /**
     * Status 2 selects the full event fetch. Any other value, including the default 0 when the key
     * is missing, goes straight to setLastUse.
     */
    private int userConfigStatus;
    private String userNotShareReason;

    /**
     * Number of E1 to E20 replies received so far, shared by all 20 queries; the 20th reply
     * decides the next step.
     */
    private int tempInt;

    /**
     * Set when any of the 20 entries does not exist, and read only once the count reaches 20.
     */
    private boolean fbErr = false;
    private boolean TF = false;

    /**
     * reference is reassigned by each step, so it holds only the most recent query or write
     * target.
     */
    private DatabaseReference reference;
    private ValueEventListener dataFetchEventListener;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
        userPhoNum = sharedPreferences.getString("accPhoNum", "Oops");
        // The password is used only by delAcc, which passes it to serviceUserDelAcc.
        userPwd = sharedPreferences.getString("accUserPwd", "Oops");
        userConfigStatus = sharedPreferences.getInt("accConfigStatus", 0);
        chkInternet();
        return START_NOT_STICKY;
    }

    private void chkInternet() {
        TF = actSubr_Utilities.checkNetworkConnection_BkGnd(getApplicationContext());
        if (TF == false) {
            // No connection yet, check again later
            handler = new Handler();
            runnable = new Runnable() {
                public void run() {
                    chkInternet();
                }
            };
            handler.postDelayed(runnable, 2000);
        } else {
            // Clears the polling retry once connected, so onDestroy has nothing pending to cancel.
            if (handler != null) {
                handler.removeCallbacks(runnable);
                handler = null;
            }
            if (userConfigStatus == 2) {
                getUserData();
            } else {
                setLastUse();
            }
        }
    }

    private void getUserData() {
        tempInt = 0;
        // One listener object serves all 20 single-value queries, so tempInt and fbErr are updated
        // by whichever entry answers, in any order.
        dataFetchEventListener = new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Value has the form {number=value}
                    String tempString = dataSnapshot.getValue().toString();
                    // Example: "{05=abc}" gives evtValueString "abc" and evtNumString "05", which
                    // Integer.valueOf turns into the key ctEvt5.
                    String evtValueString = tempString.substring(tempString.indexOf('=') + 1, tempString.length() - 1);
                    String evtNumString = tempString.substring(1, tempString.indexOf('='));
                    // A value of "1" is not stored, so that ctEvt slot keeps its earlier local
                    // value; failFB uses "1" as the reset value for every slot.
                    if (!evtValueString.equals("1")) {
                        String strEvtNum = "ctEvt" + Integer.valueOf(evtNumString);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(strEvtNum, evtValueString);
                        editor.commit();
                    }
                    tempInt = tempInt + 1;
                    if (sharedPreferences.getBoolean("tab_home_active", false)) {
                        // evtLoadPct gets the running count from 1 to 20, and only while the home
                        // tab flag is set.
                        act_MainActivity.evtLoadPct = tempInt;
                    }
                    if (tempInt == 20) {
                        if (fbErr == true) {
                            failFB();
                        } else {
                            getUserLocEn();
                        }
                    }
                } else {
                    // A missing entry still counts toward the 20, so the decision waits for every
                    // reply.
                    fbErr = true;
                    tempInt = tempInt + 1;
                    if (tempInt == 20) {
                        failFB();
                    }
                }
            }

            public void onCancelled(DatabaseError databaseError) {
                // A cancelled query stops the service before the count reaches 20, so neither
                // failFB nor getUserLocEn runs.
                stopService(new Intent(getApplicationContext(), serviceUpdTabHome.class));
            }
        };

        reference = FirebaseDatabase.getInstance().getReference("users/").child(userPhoNum).child("/E");
        // Queries users/<phoNum>/E/E1 to E20, the slots serviceUpdEvt writes.
        for (int i = 0; i <= 19; i ++) {
            String strEvtNum = "E" + String.valueOf(i + 1);
            reference.child(strEvtNum).addListenerForSingleValueEvent(dataFetchEventListener);
        }
    }

    private void failFB() {
        // accConfigStatus 1 makes the next start of this service skip the event fetch, and all 20
        // ctEvt and ctEvtPrev slots are reset to "1".
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("accUserId", "");
        editor.putInt("accConfigStatus", 1);
        editor.putString("accNotShareReason", "0");
        for (int i = 0; i <= 19; i ++) {
            int intLoc = i + 1;
            String strEvtNum = "ctEvt" + String.valueOf(intLoc);
            editor.putString(strEvtNum, "1");
            editor.putString("ctEvtPrev" + String.valueOf(intLoc), "1");
        }
        editor.commit();

        // Both branches stop serviceEnableLocSharing; they differ only in the Context used for the
        // intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopService(new Intent(this, serviceEnableLocSharing.class));
        } else {
            stopService(new Intent(getApplicationContext(), serviceEnableLocSharing.class));
        }

        FirebaseMessaging.getInstance().unsubscribeFromTopic("userUpdate");

        // Only the direct children of .Images and .Data are deleted, including the <phonum>.png
        // copies that serviceSavePicToFb writes there.
        File fileDel = new File(getApplicationContext().getExternalFilesDir("") + "/jalvaTia/.Images");
        if (fileDel.isDirectory()) {
            String[] children = fileDel.list();
            for (int i = 0; i < children.length; i++) {
                new File(fileDel, children[i]).delete();
            }
        }

        File fileDel1 = new File(getApplicationContext().getExternalFilesDir("") + "/jalvaTia/.Data");
        if (fileDel1.isDirectory()) {
            String[] children = fileDel1.list();
            for (int i = 0; i < children.length; i++) {
                new File(fileDel1, children[i]).delete();
            }
        }

        reference = FirebaseDatabase.getInstance().getReference().child("users");
        // setValue(null) removes the whole users/<phoNum> node on the server.
        reference.child(userPhoNum).setValue(null);

        SharedPreferences.Editor editorLoad = sharedPreferences.edit();
        // tabHomeDataLoad is set true on this path as well as in setLastUse.
        editorLoad.putBoolean("tabHomeDataLoad", true);
        editorLoad.commit();

        String errMsg = "jalvaTia error: User data missing. Please setup account again.";
        Toast msg = Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT);
        msg.show();

        delAcc();
    }

    private void delAcc() {
        // The extras keys are "phonum" and "password". This service then stops at once without
        // waiting for the deletion.
        Intent intentUserPost = new Intent(this, serviceUserDelAcc.class);
        intentUserPost.putExtra("phonum", userPhoNum);
        intentUserPost.putExtra("password", userPwd);
        startService(intentUserPost);
        Intent intentEndService = new Intent(getApplicationContext(), serviceUpdTabHome.class);
        stopService(intentEndService);
    }

    private void getUserLocEn() {
        dataFetchEventListener = new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing uE value leaves evtShareStatus and the sharing service untouched, and
                // setLastUse still runs.
                if (dataSnapshot.exists()) {
                    String userDoEvtEnbStr = dataSnapshot.getValue().toString();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("evtShareStatus", userDoEvtEnbStr);
                    editor.commit();
                    sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
                    userNotShareReason = sharedPreferences.getString("accNotShareReason", "0");
                    // The reason is recomputed from the value just fetched and is saved only when
                    // it differs from the stored one.
                    String userNotShareReasonNew = actSubr_Utilities.chkEvtShareStatus(getApplicationContext(), userDoEvtEnbStr);
                    if (!userNotShareReasonNew.equals(userNotShareReason)) {
                        userNotShareReason = userNotShareReasonNew;
                        editor.putString("accNotShareReason", userNotShareReasonNew);
                        editor.commit();
                    }
                    if (!isMyServiceRunning(serviceEnableLocSharing.class)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            getApplicationContext().startForegroundService(new Intent(getApplicationContext(), serviceEnableLocSharing.class));
                        } else {
                            getApplicationContext().startService(new Intent(getApplicationContext(), serviceEnableLocSharing.class));
                        }
                    } else {
                        // Not the handler that onDestroy clears: setLastUse stops this service before it runs
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    actSubr_Utilities.updateFGNotify(getApplicationContext(), act_MainActivity.accConfigStatus, act_MainActivity.accNotShareReason);
                                }
                            }
                        }, 2000);
                    }
                }
                setLastUse();
            }

            public void onCancelled(DatabaseError databaseError) {
                stopService(new Intent(getApplicationContext(), serviceUpdTabHome.class));
            }
        };
        // users/<phoNum>/<phoNum>L/uE is the flag that serviceUpdEvt writes when its
        // doEvtStr-enable value is not "0".
        reference = FirebaseDatabase.getInstance().getReference().child("users/").child(userPhoNum).child(userPhoNum + "L/").child("uE");
        reference.addListenerForSingleValueEvent(dataFetchEventListener);
    }

    private void setLastUse() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The regex class removes every '/', ' ' and ',' from the joined date and 24-hour time
        // before storing it.
        editor.putString("inAppTime", (actSubr_Utilities.getDate(getApplicationContext(), 0) + actSubr_Utilities.get24HrTime(getApplicationContext(), 0)).replaceAll("[/ , ]", ""));
        editor.putBoolean("tabHomeDataLoad", true);
        editor.commit();

        String lastEnterTime = sharedPreferences.getString("inAppTime", "000000000000");
        reference = FirebaseDatabase.getInstance().getReference("users/").child(userPhoNum);
        // The first four characters of the stamp are dropped before it is written to
        // users/<phoNum>/<phoNum>U/uL.
        reference.child(userPhoNum + "U/").child("/uL").setValue(lastEnterTime.substring(4));

        // Both non-failure paths end here, so the service stops once this write is issued.
        stopService(new Intent(getApplicationContext(), serviceUpdTabHome.class));
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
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
