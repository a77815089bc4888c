/*
 * Writes the new username from the start intent to users/<phone>/I/uN for the phone number saved
 * in the preferences, then reports the outcome to the user. Control runs from onStartCommand to
 * chgeUsername, whose completion callback shows a toast and then calls updTabAccount, which stops
 * the service. On success the callback also copies the name into the preferences and the static
 * act_MainActivity field, so sharedPreferences must already be set when the callback runs.
 */
package com.jalvaTia.kc0521;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Changes the username: users/<phone>/I/uN, pref accUserName and act_MainActivity.accUserName.
 * The account tab waits with its buttons disabled, so tabAccState 1 is sent on success and on
 * failure.
 */
public class serviceChgeUsername extends Service {

    private static String userDataBase = "userData";
    /**
     * Set in onStartCommand before chgeUsername runs, because the completion callback reads it
     * after onStartCommand has returned.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Both values are copied into fields so that the asynchronous callback can still use them
     * after onStartCommand returns.
     */
    private String userPhoNum;
    private String newUsername;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = intent.getExtras();
        // Without extras there is no new name, so the service stops at once and nothing is
        // written.
        if (bundle == null) {
            stopService(new Intent(getApplicationContext(), serviceChgeUsername.class));
        } else {
            sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
            // If no number is saved, the default "Oops" is used as the child key.
            userPhoNum = sharedPreferences.getString("accPhoNum", "Oops");
            newUsername = (String) bundle.get("newUsername");
            chgeUsername();
        }
        // With START_NOT_STICKY the system does not restart a killed service, so a rename still
        // pending at that point is dropped.
        return START_NOT_STICKY;
    }

    private void chgeUsername() {
        FirebaseDatabase.getInstance().getReference("users/").child(userPhoNum).child("I").child("uN").setValue(newUsername).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("accUserName", newUsername);
                    // commit stores the value synchronously, before updTabAccount signals the tab.
                    editor.commit();
                    // Only a successful write replaces the static name, so after a failure the tab
                    // shows the old one.
                    act_MainActivity.accUserName = newUsername;

                    Toast.makeText(getApplicationContext(), "jalvaTia: Username changed.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "jalvaTia error: Username not changed.", Toast.LENGTH_SHORT).show();
                }
                updTabAccount();
            }
        });
    }

    private void updTabAccount() {
        // State 1 shows act_MainActivity.accUserName and enables the buttons again.
        if (sharedPreferences.getBoolean("tab_account_active", false)) {
            act_MainActivity.tabAccState = 1;
            act_TablayoutAccount.mListener.evtUpdate();
        }
        // The service stops itself after every rename attempt, whether or not the tab was
        // signalled.
        stopService(new Intent(getApplicationContext(), serviceChgeUsername.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
