package com.jalvaTia.kc0521;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Listens to the open event, users/<hostPhoNum>/E/E<hostEvtNum>/0<hostEvtNum>, while
 * act_HmConstTrackEvt is open (it stops this service in onDestroy). A changed event string goes to
 * act_MainActivity.ctEvtXStr and the event screen refreshes; "1" (deleted by the admin) closes the
 * event screens the way serviceEnableLocSharing does for message 8.
 */
public class serviceListenEvtData extends Service {

    private static String userDataBase = "userData";
    private SharedPreferences sharedPreferences;

    private String hostPhoNum;
    private String hostEvtNum;

    private DatabaseReference reference;
    private ValueEventListener dataFetchEventListener;
    private boolean firstValue;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            stopService(new Intent(getApplicationContext(), serviceListenEvtData.class));
        } else {
            sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
            hostPhoNum = (String) bundle.get("hostPhoNum");
            hostEvtNum = (String) bundle.get("hostEvtNum");
            startListener();
        }
        return START_NOT_STICKY;
    }

    private void startListener() {
        // Started again for each event load, so only one listener is kept.
        if (reference != null) {
            reference.removeEventListener(dataFetchEventListener);
        }
        dataFetchEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String evtStr = "1";
                if (dataSnapshot.exists()) {
                    evtStr = dataSnapshot.getValue(String.class);
                }
                // The first value is the one the event screen has just written or loaded, and the admin's own
                // delete sets ctEvtXStr to "1" first and closes its screen itself. Other changes refresh the
                // screens, also those a screen wrote (act_HmConstTrackEvtCon's add/remove).
                boolean known = evtStr.equals(act_MainActivity.ctEvtXStr) && (firstValue || evtStr.equals("1"));
                firstValue = false;
                if (known || !sharedPreferences.getBoolean("ctTrkEvt_active", false)) {
                    return;
                }
                act_MainActivity.ctEvtXStr = evtStr;
                if (evtStr.equals("1")) {
                    // Admin deleted the event
                    act_MainActivity.trgEvtId = act_MainActivity.ctEvtSel + 100;
                    act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][0] = "8";
                    act_HmConstTrackEvt.mListener.evtUpdate();
                    act_HmConstTrackEvtCon.mListener.evtUpdate();
                    act_HmConstTrackEvtLoc.mListener.evtUpdate();
                    act_HmConstTrackEvtLocStart.mListener.evtUpdate();
                } else {
                    String[] evtArray = evtStr.split("\\u005E");
                    // Title as the event screen compares it with its stored title
                    act_MainActivity.ctEvtDesInfor = evtArray[evtArray.length - 2];
                    if (hostPhoNum.equals(act_MainActivity.accPhoNum)) {
                        // Admin keeps the whole event string in its slot
                        act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1] = evtArray;
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("ctEvt" + String.valueOf(act_MainActivity.ctEvtSel), evtStr);
                        editor.commit();
                    }
                    act_MainActivity.trgEvtId = act_MainActivity.ctEvtSel;
                    act_HmConstTrackEvt.mListener.evtUpdate();
                    act_HmConstTrackEvtCon.mListener.evtUpdate();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        firstValue = true;
        reference = FirebaseDatabase.getInstance().getReference("users/").child(hostPhoNum).child("E").child("E" + hostEvtNum).child("0" + hostEvtNum);
        reference.addValueEventListener(dataFetchEventListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (reference != null) {
            reference.removeEventListener(dataFetchEventListener);
            dataFetchEventListener = null;
            reference = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
