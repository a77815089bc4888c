/*
 * Runs when started and acts once a shared database gate opens. It reads the account number,
 * config status and picture version from the "userData" preferences, then runs a transaction on
 * users/Z/F. If that node holds "0", it is replaced with the last character of the number; after a
 * commit, one updateChildren call writes this user's entry and removes another node, the
 * preference accNewUserInform is set to "0", serviceEnableLocSharing is started and this service
 * stops. Otherwise checkAdminFlag is posted again on a Handler, and the handler and runnable
 * fields let onDestroy and onTaskRemoved cancel that loop.
 */
package com.jalvaTia.kc0521;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import java.util.HashMap;
import java.util.Map;

public class serviceMsgOutNewUser extends Service {
    private static String userDataBase = "userData";
    private Handler             handler;
    private Runnable            runnable;
    private SharedPreferences   sharedPreferences;
    private Boolean             TF;
    private DatabaseReference   reference;
    private String              userPhoNum, userPhoNumNoCty;
    private String[]            userPhoInfor;
    private String              userPicVer;
    private int                 userConfigStatus;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        checkAdminFlag();
        // If the process is killed, the system does not restart the service, so a pending retry is
        // lost until something starts the service again.
        return START_NOT_STICKY;
    }

    private void checkAdminFlag() {
        sharedPreferences = getSharedPreferences(userDataBase, MODE_PRIVATE);
        userPhoNum          =  sharedPreferences.getString("accPhoNum", "Oops");
        userConfigStatus    = sharedPreferences.getInt("accConfigStatus", 0);
        userPhoNumNoCty     = sharedPreferences.getString("accPhoNumNoCty", "Oops");
        userPicVer          = String.valueOf(sharedPreferences.getInt("accUserPicVer",0));
        // The result is indexed at 1 and 2 in onComplete, so it must hold at least three entries.
        userPhoInfor        = actSubr_Utilities.getUserCountryCode(getApplicationContext(), userConfigStatus, userPhoNum, userPhoNumNoCty);
        // TF starts true on every attempt and each run of doTransaction sets it, so onComplete goes
        // by the last run of doTransaction.
        TF = true;
        reference = FirebaseDatabase.getInstance().getReference();
        reference.child("users/Z/F").runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                String tempVal = currentData.getValue(String.class);
                // Nothing cached yet: the database reruns this with the stored value.
                if(tempVal == null){ TF = false;
                    return Transaction.success(currentData); }
                if(tempVal.equals("0")){
                    TF = true;
                    // The gate value becomes the number's last character, e.g. "12345" gives "5",
                    // so later readers no longer see "0".
                    currentData.setValue(userPhoNum.substring(userPhoNum.length() - 1));
                    return Transaction.success(currentData);
                }
                else {
                    TF = false;
                    return null;
                }
            }
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, boolean committed, @Nullable DataSnapshot currentData) {
                if(TF && committed && databaseError == null) {
                    // The message is written once, after the gate was taken.
                    Map<String, Object> childUpdates = new HashMap<>();
                    // The entry joins the second country-code entry and the picture version with a
                    // caret, e.g. "A" and version 3 give "A^3".
                    childUpdates.put("users/X/" + userPhoNum + "/D", userPhoInfor[1] + "^" + userPicVer);
                    // A null value in an updateChildren map deletes that child, and both paths are
                    // applied in the same update.
                    childUpdates.put("users/" + userPhoInfor[2] + "/M", null);
                    reference.updateChildren(childUpdates);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("accNewUserInform", "0");
                    // commit writes synchronously, so the flag is stored before the next service
                    // is started.
                    editor.commit();
                    // From Android O on, a service started from the background must go through
                    // startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        getApplicationContext().startForegroundService(new Intent(getApplicationContext(), serviceEnableLocSharing.class));
                    else getApplicationContext().startService(new Intent(getApplicationContext(), serviceEnableLocSharing.class));
                    // Stopping this service by its own class ends it and runs onDestroy, which
                    // clears any pending retry.
                    stopService(new Intent(getApplicationContext(), serviceMsgOutNewUser.class));
                }
                else {
                    //Check the flag again after 10 seconds.
                    if (handler != null) handler.removeCallbacks(runnable);
                    // The Handler is bound to the looper of the thread running onComplete.
                    handler = new Handler();
                    runnable = new Runnable(){ public void run() { checkAdminFlag(); }};
                    // This retries after 10000 ms. Each failed attempt drops a retry still pending
                    // (the service may have been started again) and schedules exactly one, so
                    // removing the latest runnable in onDestroy ends the loop.
                    handler.postDelayed(runnable, 10000);
                }
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing the pending runnable is what ends the retry loop, since each run only posts
            // another on failure.
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (handler != null) {
            // The task leaving recents cancels the retry, but this does not stop the service
            // itself.
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }

}
