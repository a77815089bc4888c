/*
 * Changes the account password in a started service that receives the new password as the extra
 * newPwd. It reads the phone number and old password from preferences, re-authenticates the
 * current Firebase user and then updates the password; each step runs only after the previous one
 * succeeds. On success, updState saves the new password to the database, the shared static fields
 * and preferences, marks the user logged out, makes sure the location sharing service runs or
 * refreshes its notification, and tells the Account tab. The service stops itself either at once
 * or from a 2 second delayed runnable, which onDestroy cancels.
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
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Changes the password: the sign-in account <phone>@user.example, users/<phone>/O/uP, pref
 * accUserPwd and act_MainActivity.accUserPwd. On success the user is logged out (status 3) and
 * the account tab asks for a log in with the new password (tabAccState 7). On failure tabAccState
 * 1 only enables the buttons again.
 */
public class serviceChgePwd extends Service {

    /**
     * The same preferences file act_MainActivity loads.
     */
    private static String userDataBase = "userData";
    private SharedPreferences sharedPreferences;

    private FirebaseUser firebaseUser;

    /**
     * Non-null only on the delayed stop path in updState; onDestroy and the final check in
     * updState both rely on that.
     */
    private Handler handler;
    private Runnable runnable;

    /**
     * Set in onStartCommand before chgePwd starts; the asynchronous callbacks read them later.
     */
    private String userPhoNum;
    private String userPwd;
    private String newPwd;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = intent.getExtras();
        // Without extras nothing is changed and the service stops itself.
        if (bundle == null) {
            stopService(new Intent(getApplicationContext(), serviceChgePwd.class));
        } else {
            sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
            userPhoNum = sharedPreferences.getString("accPhoNum", "Oops");
            userPwd = sharedPreferences.getString("accUserPwd", "Oops");
            newPwd = (String) bundle.get("newPwd");
            chgePwd();
        }
        // If the process is killed, the service is not recreated, so the change is not retried.
        return START_NOT_STICKY;
    }

    private void chgePwd() {
        // The account tab signed in with the old password just before, so a user is present.
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Firebase needs a recent sign-in before it will change a password, so the user is signed
        // in again with the stored phone-based login and the old password.
        AuthCredential authCredential = EmailAuthProvider.getCredential(userPhoNum + "@user.example", userPwd);

        // updatePassword runs only after re-authentication succeeds, and a failure at either step
        // goes to failChgePwd.
        firebaseUser.reauthenticate(authCredential).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    firebaseUser.updatePassword(newPwd).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                updState();
                            } else {
                                failChgePwd();
                            }
                        }
                    });
                } else {
                    failChgePwd();
                }
            }
        });
    }

    private void updState() {
        // The database write is not awaited; it runs only after the sign-in password has changed.
        FirebaseDatabase.getInstance().getReference("users/").child(userPhoNum).child("O").child("uP").setValue(newPwd);

        // Logged out, as the Log Out button does, so the new password is used at the next log in.
        act_MainActivity.accUserPwd = newPwd;
        act_MainActivity.accConfigStatus = 3;
        // Produces "Last log out:  " + date + " , " + time + "hrs", the same form the Account tab
        // shows.
        act_MainActivity.accUserLogoutTime = "Last log out:  " + actSubr_Utilities.getDate(getApplicationContext(), 0) + " , " + actSubr_Utilities.get24HrTime(getApplicationContext(), 0) + "hrs";
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("accUserPwd", newPwd);
        editor.putInt("accConfigStatus", 3);
        editor.putString("accUserLogoutTime", act_MainActivity.accUserLogoutTime);
        // commit is synchronous, so a location service started right after reads status 3.
        editor.commit();

        // If the sharing service is not running it is started (as a foreground service on Android
        // O and later). If it is running, its notification is refreshed after 2 seconds to show
        // the new status.
        if (!isMyServiceRunning(serviceEnableLocSharing.class)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getApplicationContext().startForegroundService(new Intent(getApplicationContext(), serviceEnableLocSharing.class));
            } else {
                getApplicationContext().startService(new Intent(getApplicationContext(), serviceEnableLocSharing.class));
            }
        } else {
            handler = new Handler();
            runnable = new Runnable() {
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        actSubr_Utilities.updateFGNotify(getApplicationContext(), act_MainActivity.accConfigStatus, act_MainActivity.accNotShareReason);
                    }
                    stopService(new Intent(getApplicationContext(), serviceChgePwd.class));
                }
            };
            // On this path the service stops inside the runnable, not at the end of updState.
            handler.postDelayed(runnable, 2000);
        }

        Toast.makeText(getApplicationContext(), "jalvaTia: Password changed. Please log in.", Toast.LENGTH_SHORT).show();
        // The tab is notified only while it reports itself active; state 7 asks it to prompt for a
        // log in.
        if (sharedPreferences.getBoolean("tab_account_active", false)) {
            act_MainActivity.tabAccState = 7;
            act_TablayoutAccount.mListener.evtUpdate();
        }
        // A null handler means the start path was taken and nothing is pending, so the service
        // stops now.
        if (handler == null) {
            stopService(new Intent(getApplicationContext(), serviceChgePwd.class));
        }
    }

    private void failChgePwd() {
        Toast.makeText(getApplicationContext(), "jalvaTia error: Password not changed.", Toast.LENGTH_SHORT).show();
        if (sharedPreferences.getBoolean("tab_account_active", false)) {
            // State 1 only enables the tab's buttons again.
            act_MainActivity.tabAccState = 1;
            act_TablayoutAccount.mListener.evtUpdate();
        }
        stopService(new Intent(getApplicationContext(), serviceChgePwd.class));
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches by fully qualified class name.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending refresh so it cannot run after the service is gone.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
