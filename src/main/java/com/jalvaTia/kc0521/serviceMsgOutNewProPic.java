/*
 * Announces a new profile picture version once the service can claim a shared flag in the Firebase
 * Realtime Database. It reads the account number and picture version from the "userData"
 * preferences, then runs a transaction on users/Z/F that takes the flag only while it holds "0".
 * After a successful commit it writes "P" plus the version to the user's users/X entry, clears
 * accNewProPicInform and stops itself. Any other outcome repeats the whole step ten seconds later.
 */
package com.jalvaTia.kc0521;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import java.util.HashMap;
import java.util.Map;

public class serviceMsgOutNewProPic extends Service {

    private Handler handler;
    private Runnable runnable;

    private DatabaseReference reference;
    /**
     * Firebase may call doTransaction more than once, so onComplete sees the value set by the last
     * attempt.
     */
    private Boolean TF;

    private String userPhoNum, userPhoNumNoCty, userPicVer;
    private int userConfigStatus;

    private SharedPreferences sharedPreferences;
    private String[] userPhoInfor;
    private static String userDataBase = "userData";

   @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_NOT_STICKY means the system won't recreate the service after killing it.
        checkAdminFlag ();
        return START_NOT_STICKY;
    }

    private void checkAdminFlag (){
        sharedPreferences =  getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
        userPhoNum = sharedPreferences.getString("accPhoNum", "Oops");
        userConfigStatus = sharedPreferences.getInt("accConfigStatus", 0);
        userPhoNumNoCty = sharedPreferences.getString("accPhoNumNoCty", "Oops");
        // The version is stored as an int and kept as text, so an unset value gives "0" and the
        // posted marker "P0".
        userPicVer = String.valueOf(sharedPreferences.getInt("accUserPicVer", 0));
        userPhoInfor = actSubr_Utilities.getUserCountryCode(getApplicationContext(), userConfigStatus, userPhoNum, userPhoNumNoCty);

        TF = true;
        reference = FirebaseDatabase.getInstance().getReference();
        reference.child("users/Z/F").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData currentData) {
                String userF = currentData.getValue(String.class);
                // An absent flag counts as not taken: the data commits unchanged, but TF stays
                // false, so onComplete schedules a retry.
                if(userF==null){
                    TF = false;
                    return Transaction.success(currentData);
                }
                if(userF.equals("0")){
                    TF = true;
                    // Claims the flag with the last character of the account number, so a number
                    // ending in 7 stores "7". An empty number would throw here.
                    currentData.setValue(userPhoNum.substring(userPhoNum.length()-1));
                    return Transaction.success(currentData);
                }else{
                    TF = false;
                    return null;
                }
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed,
                                   DataSnapshot dataSnapshot) {
                if(TF && committed && databaseError == null) {
                    Map<String, Object> postValues = new HashMap<>();
                    postValues.put("users/X/" + userPhoNum+ "/D", "P"+userPicVer );
                    reference.updateChildren(postValues);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("accNewProPicInform", "0");
                    editor.commit();
                    stopService(new Intent(getApplicationContext(),serviceMsgOutNewProPic.class));
                } else{
                    // Any pending retry is removed before a new one is posted, so only one retry
                    // is queued at a time.
                    if(handler != null) handler.removeCallbacks(runnable);
                    handler = new Handler();
                    runnable = new Runnable() {
                        public void run() {
                            checkAdminFlag ();
                        }
                    };
                    handler.postDelayed(runnable, 10000);
                }
            }
        });
    }

   @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps a queued retry from calling checkAdminFlag after the service is destroyed.
        if(handler != null) {
            handler.removeCallbacks(runnable);
            handler =  null;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if(handler != null) {
            handler.removeCallbacks(runnable);
            handler =  null;
        }
    }
}
