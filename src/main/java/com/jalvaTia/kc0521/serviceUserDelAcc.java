/*
 * Deletes the signed-in user's account in the background, using the phonum and password extras it
 * is started with. onStartCommand flags the deletion in preferences and signs in; on success
 * updState wipes local account data and userDelAccP1 runs a database transaction on users/Z/F,
 * retrying every second until it commits with TF set. The user's database and storage entries are
 * then removed, and userDelAccP2 reauthenticates and deletes the auth user, retrying failed
 * deletes every second. The handler and runnable fields hold the newest pending retry, which
 * onDestroy and onTaskRemoved cancel.
 */
package com.jalvaTia.kc0521;

import android.app.NotificationManager;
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
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A started service only: onBind returns null, so all work is driven from onStartCommand and
 * Firebase completion callbacks.
 */
public class serviceUserDelAcc extends Service{
    private String phonum;
    private String password;
    private FirebaseUser firebaseUser;
    private static String userDataBase = "userData";

    private DatabaseReference reference;

    /**
     * Written inside doTransaction and read in onComplete; because the database may rerun
     * doTransaction, it reflects only the last run.
     */
    private Boolean TF;

    /**
     * Each retry overwrites both fields, so only the newest scheduled retry can be cancelled.
     */
    private Handler handler;
    private Runnable runnable;

    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(){
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = intent.getExtras();
        if (bundle != null){
            // This is the only place the field is assigned, and every later callback and updState
            // rely on it.
            sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Flags a deletion in progress; it is set back to "0" when sign-in or reauthentication
            // fails, or after the auth user is deleted.
            editor.putString("accDelInform", "1");
            editor.commit();
            // Clears every notification this app has shown before the deletion starts.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            // The sign-in email is built from phonum plus "@user.example", so phonum must match
            // the value used at account creation.
            phonum = (String) bundle.get("phonum");
            password = (String) bundle.get("password");
            userDelAccLogIn();
        }
        else{
            // Without extras the service stops itself and touches no stored state.
            stopService(new Intent(getApplicationContext(), serviceUserDelAcc.class));
        }
        // If the process is killed mid-deletion the system does not restart the service, so
        // accDelInform stays "1" and the work is not resumed.
        return Service.START_NOT_STICKY;

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void userDelAccLogIn(){
        // sign in
        FirebaseAuth.getInstance().signInWithEmailAndPassword(
                phonum+"@user.example", password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>(){
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task){
                        // Local state is wiped as soon as sign-in succeeds, before any remote data
                        // is removed.
                        if (task.isSuccessful()){
                            updState();
                            userDelAccP1();
                        }
                        else{
                            Toast.makeText(getApplicationContext(), "jalvaTia error: Account not deleted. Please try again later.", Toast.LENGTH_SHORT).show();
                            // The static UI fields and the tab listener are only touched when the
                            // stored flag says the account tab is active.
                            if (sharedPreferences.getBoolean("tab_account_active", false)){
                                act_MainActivity.tabAccState = 21;
                                act_TablayoutAccount.mListener.evtUpdate();
                            }
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("accDelInform", "0");
                            editor.commit();
                        }

                    }
                });

    }

    private void updState(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("accConfigStatus", 1);
        editor.putString("accNotShareReason", "0");
        editor.putString("accUserName", "");
        editor.putString("accUserId", "");
        editor.putInt("accUserPicVer", 0);
        editor.putString("accUserConSync", "Oops");
        editor.putString("accUserAccCreaTime", "Oops");
        editor.putString("accUserLoginTime", "Oops");
        editor.putString("accUserLogoutTime", "Oops");
        // Resets the twenty indexed keys ctEvt1 to ctEvt20 and ctEvtPrev1 to ctEvtPrev20.
        for (int i = 1; i <= 20 ; i++) {
            editor.putString("ctEvt"+i, "1");
            editor.putString("ctEvtPrev"+i, "1");
        }
        editor.commit();

        // Both branches stop the same service and differ only in which Context builds the Intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopService(new Intent(this, serviceEnableLocSharing.class));
        }
        else{
            stopService(new Intent(getApplicationContext(), serviceEnableLocSharing.class));
        }
        FirebaseMessaging.getInstance().unsubscribeFromTopic("userUpdate");

        Toast.makeText(getApplicationContext(), "jalvaTia: Account deleted.", Toast.LENGTH_SHORT).show();
        if (sharedPreferences.getBoolean("tab_account_active", false)){
            act_MainActivity.accConfigStatus = 1;
            act_MainActivity.accUserName = "";
            act_MainActivity.accUserPwd = "";
            act_MainActivity.accUserId = "";
            act_MainActivity.accUserPicVer = 0;
            act_MainActivity.accUserConSync = "Oops";
            act_MainActivity.accUserAccCreaTime = "Oops";
            act_MainActivity.accUserLoginTime = "Oops";
            act_MainActivity.accUserLogoutTime = "Oops";
            act_MainActivity.tabAccState = 2;
            act_TablayoutAccount.mListener.evtUpdate();
        }

        // Deletes only the direct children of the folder; a child directory that is not empty
        // fails to delete and stays.
        File files1 = new File(getApplicationContext().getExternalFilesDir("") + "/jalvaTia/.Images");
        if (files1.isDirectory()) {
            String[] children = files1.list();
            for (int i = 0; i < children.length; i++)
            {
                new File(files1, children[i]).delete();
            }
        }

        File files2 = new File(getApplicationContext().getExternalFilesDir("") + "/jalvaTia/.Data");
        if (files2.isDirectory()) {
            String[] children = files2.list();
            for (int i = 0; i < children.length; i++)
            {
                new File(files2, children[i]).delete();
            }
        }
    }

    private void userDelAccP1(){
        TF = true;
        reference = FirebaseDatabase.getInstance().getReference();
        // The transaction writes only when the stored value is "0", so the removal below starts
        // only after this write commits.
        reference.child("users/Z/F").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                String data = mutableData.getValue(String.class);
                if (data == null) {
                    TF = false;
                    // Nothing cached yet: the database reruns this with the stored value.
                    return Transaction.success(mutableData);
                } else if (data.equals("0")) {
                    TF = true;
                    // Stores the last character of phonum, for example "0123456789" stores "9".
                    mutableData.setValue(phonum.substring(phonum.length()-1));
                    return Transaction.success(mutableData);
                } else{
                    TF = false;
                    // With TF false, onComplete takes the retry branch.
                    return null;
                }
            }
            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // On success, the data is removed once and any pending retry is dropped before the
                // auth account is deleted.
                if (TF && committed && databaseError == null){
                    Map<String, Object> map = new HashMap<>();
                    // One updateChildren call applies both paths together: the D marker under
                    // users/X is written, and the null value removes the user's node.
                    map.put("users/X/"+phonum+"/D", "D");
                    map.put("users/"+phonum, null);
                    reference.updateChildren(map);
                    FirebaseStorage.getInstance().getReference().child(phonum).delete();
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                        handler = null;
                    }
                    userDelAccP2();
                }
                else{
                    // new Handler() binds to the looper of the thread running this callback; the
                    // retry reruns the whole transaction after 1000 ms.
                    handler = new Handler();
                    runnable = new Runnable() {
                        @Override
                        public void run(){
                            userDelAccP1();
                        }};
                    handler.postDelayed(runnable, 1000);
                }
            }
        });
    }

    private void userDelAccP2(){
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // The credential uses the same email and password as the sign-in in userDelAccLogIn.
        AuthCredential authCredential = EmailAuthProvider.getCredential(phonum+"@user.example", password);

        firebaseUser.reauthenticate(authCredential)
                .addOnCompleteListener(new OnCompleteListener<Void>(){
                    @Override
                    public void onComplete(@NonNull Task<Void> task){
                        if (task.isSuccessful()){
                            // The auth user is deleted only after a successful reauthentication.
                            firebaseUser.delete()
                                    .addOnCompleteListener(new OnCompleteListener<Void>(){
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task){
                                            if (task.isSuccessful()){
                                                // updState runs a second time here, repeating the
                                                // local wipe and the account-deleted toast.
                                                updState();
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putString("accUserPwd", "");
                                                editor.putString("accDelInform", "0");
                                                editor.commit();

                                                stopService(new Intent(getApplicationContext(), serviceUserDelAcc.class));
                                            }
                                            else{
                                                // A failed delete retries userDelAccP2 as a whole,
                                                // so reauthentication is repeated before each new
                                                // delete attempt.
                                                handler = new Handler();
                                                runnable = new Runnable() {
                                                    @Override
                                                    public void run(){
                                                        userDelAccP2();
                                                    }};
                                                handler.postDelayed(runnable, 1000);
                                            }
                                        }
                                    });
                        }
                        else{
                            // Reauthentication failed: the data is already gone, so the deletion ends here
                            // as it does after delete(), and the auth account stays.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("accDelInform", "0");
                            editor.commit();
                            stopService(new Intent(getApplicationContext(), serviceUserDelAcc.class));
                        }
                    }
                });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels a pending retry so no callback runs userDelAccP1 or userDelAccP2 after the
        // service is destroyed.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Only the pending retry is dropped here; Firebase callbacks already in flight still
        // complete.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }
}
