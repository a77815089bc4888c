package com.jalvaTia.kc0521;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class serviceEnableLocSharing extends Service {

    private LocationManager locationManager = null;
    private LocationListener locationListener = null;
    private Location lastKnownLocation = null;
    private String msg;
    private String msgTime;
    private String[] msgarray;
    private String[] strRes;
    private String namecsv;
    private String phonecountrycsv;
    private String[] phonearraycountry;
    private String logStr="-";
    private static String userDataBase = "userData";
    private int userConfigStatus;
    private String userNotShareReason;
    private final LocationServiceBinder binder = new LocationServiceBinder();
    private String[] namearray;
    private int tempInt;
    private String fileName;
    private String userFileStr;
    private String[] phonearraycountryTemp;
    private boolean noNetWk = false;
    private boolean gpsValid = false;
    private boolean airplaneMode;
    private boolean carMode = false;
    private boolean carModePrev = false;
    private boolean evtMode = false;
    private boolean evtModePrev = false;
    private String evtNum;
    private boolean inApp;
    private boolean screenOn = true;
    private Handler taskHandler;
    private Runnable taskRunnable;
    private int tempMsgCnt=0;
    private int tempttlMsgCnt=0;
    private long lastUpdLocTime = 0;
    private long lastUpdKpAliveTime = 0;
    private long currTime =  0;
    private int waitToResume = 15;
    private int timerResume = 30000; // 30 seconds
    private DecimalFormat df;

    private FirebaseStorage storage;
    private StorageReference storageReference;
    private String[] userPhoInfor;
    private String userPhoNum;
    private String userPhoNumNoCty;
    private DatabaseReference reference;
    private DatabaseReference ref;
    private DatabaseReference reference2;
    private String[] tempArray;
    private String setUserLocEnStr;
    private ValueEventListener dataFetchEventListener;
    private ChildEventListener msgEventListener;
    private BroadcastReceiver intentReceiver1, intentReceiver2;
    private Query query;
    private UserAccProfile1 userprofile;
    private CountDownTimer timer;
    private SharedPreferences sharedPreferences;

    public serviceEnableLocSharing() { }

    public class LocationServiceBinder extends Binder {
        public serviceEnableLocSharing getService() { return serviceEnableLocSharing.this; }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
        userConfigStatus = sharedPreferences.getInt("accConfigStatus", 0);
        userPhoNum = sharedPreferences.getString("accPhoNum", "Oops");
        userNotShareReason = sharedPreferences.getString("accNotShareReason", "0");

        // Reset stored map bearing
        sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
        SharedPreferences.Editor setShared = sharedPreferences.edit();
        setShared.putInt("mMapBear", 999);
        setShared.commit();

        airplaneMode = isAirplaneModeOn(getApplicationContext());

        fgNotify();
        FirebaseMessaging.getInstance().subscribeToTopic("userUpdate");

        // Send a single alive update and read pending messages once
        startOneUpdate();
        startOneCheck();

        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }

        sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("main_activity_active", false)) {
            inApp = true;
            startTracking(1);
        } else {
            inApp = false;
            waitToResume = 15;
            startTracking(0);
        }

        startTimer();

        // AIRPLANE_MODE BroadcastReceiver
        IntentFilter intentFilter1 = new IntentFilter("android.intent.action.AIRPLANE_MODE");
        if (intentReceiver1 != null) { this.getApplicationContext().unregisterReceiver(intentReceiver1); }
        intentReceiver1 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getBooleanExtra("state", false)) {
                    // Airplane mode is on
                    airplaneMode = true;
                    fgNotify();
                } else {
                    // Airplane mode is off
                    airplaneMode = false;
                    fgNotify();
                }
            }
        };
        this.getApplicationContext().registerReceiver(intentReceiver1, intentFilter1);

        // SCREEN_ON, SCREEN_OFF BroadcastReceiver
        IntentFilter intentFilter2 = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter2.addAction(Intent.ACTION_SCREEN_OFF);
        if (intentReceiver2 != null) { this.unregisterReceiver(intentReceiver2); }
        intentReceiver2 = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    screenOn = false;
                    if(locationManager != null) {
                        locationManager.removeUpdates(locationListener);
                        waitToResume = 15;
                        startTracking(0);
                    }
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    screenOn = true;
                    timerResume = 5000; // 5 seconds, Need quick response on screen on.
                    startTimer();
                    if (inApp) {
                        if (locationManager != null) {
                            locationManager.removeUpdates(locationListener);
                        }
                        startTracking(1);
                    } else {
                        if (locationManager != null) {
                            locationManager.removeUpdates(locationListener);
                        }
                        waitToResume = 15;
                        startTracking(0);
                    }
                }
            }
        };
        this.registerReceiver(intentReceiver2, intentFilter2);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(12345678, getNotification());
        }

        return START_STICKY;
    }

    private void startOneUpdate() {
        // Send single alive timestamp to Firebase
        if (actSubr_Utilities.checkNetworkConnection_BkGnd(getApplicationContext())) {
            sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
            userPhoNum = sharedPreferences.getString("accPhoNum", "Oops");
            ref = FirebaseDatabase.getInstance().getReference("users/").child(userPhoNum).child("A").child("uA");
            ref.setValue(actSubr_Utilities.getDate(getApplicationContext(),0).replaceAll("/","") + actSubr_Utilities.get24HrTime(getApplicationContext(),0));
        }
    }

    private void startOneCheck() {
        // Read pending messages directly from Firebase
        sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
        userConfigStatus = sharedPreferences.getInt("accConfigStatus", 0);
        userPhoNum = sharedPreferences.getString("accPhoNum", "Oops");
        userPhoNumNoCty = sharedPreferences.getString("accPhoNumNoCty","Oops");
        userPhoInfor = actSubr_Utilities.getUserCountryCode(getApplicationContext(), userConfigStatus, userPhoNum, userPhoNumNoCty);

        if ((userConfigStatus == 2) || (userConfigStatus == 3)) {
            dataFetchEventListener = new ValueEventListener() {
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        strRes = actSubr_Utilities.getUserContacts(getApplicationContext(), userPhoInfor[0], userPhoInfor[1]);
                        namecsv = strRes[0];
                        phonecountrycsv = strRes[3];
                        namearray = namecsv.split("\u0006");
                        phonearraycountry = phonecountrycsv.split("\\u005E");
                        tempttlMsgCnt = (int)dataSnapshot.getChildrenCount();

                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                            msgTime = data.getKey().replaceAll("_","/") + "hrs";
                            msg = data.getValue().toString();
                            msgarray = msg.split("\\u005E");
                            // Delete message
                            FirebaseDatabase.getInstance().getReference("users/").child(userPhoNum).child("M")
                                    .child(data.getKey()).setValue(null);
                            // Process message
                            processMsgIn();
                            tempMsgCnt++;
                            if (tempMsgCnt == tempttlMsgCnt) {
                                tempMsgCnt = 0;
                                startListener();
                            }
                        }
                    } else {
                        startListener();
                    }
                }
                @Override
                public void onCancelled(DatabaseError firebaseError) {}
            };
            ref = FirebaseDatabase.getInstance().getReference("users/").child(userPhoNum).child("M");
            ref.addListenerForSingleValueEvent(dataFetchEventListener);
        }
        return;
    }

    private void keepLocAlive(){
        sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
        userConfigStatus = sharedPreferences.getInt("accConfigStatus", 0);
        userNotShareReason = sharedPreferences.getString("accNotShareReason", "0");
        if ((userConfigStatus == 2) && (userNotShareReason.equals("1"))) {
            if(locationManager == null){
                if ((inApp) && (screenOn)) { }
                else { startTracking(0); }    } }
    }

    private void updKeepAlive(){
        if (actSubr_Utilities.checkNetworkConnection_BkGnd(getApplicationContext())){
            sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
            userConfigStatus = sharedPreferences.getInt("accConfigStatus", 0);
            lastUpdKpAliveTime = Long.parseLong((actSubr_Utilities.getDate(getApplicationContext(),0)+actSubr_Utilities.get24HrTime(getApplicationContext(),0)).replaceAll("[/ , ]", ""));

            if (sharedPreferences.getBoolean("main_activity_active", false)) { }
            else{
                SharedPreferences.Editor setShared = sharedPreferences.edit();
                setShared.putString ("serviceHrBeMsgIn", (actSubr_Utilities.getDate(getApplicationContext(),0)+actSubr_Utilities.get24HrTime(getApplicationContext(),0)).replaceAll("[/ , ]", ""));
                setShared.commit();
                if (userConfigStatus == 3){
                    setShared.putString ("serviceHrBeUpdLoc", (actSubr_Utilities.getDate(getApplicationContext(),0)+actSubr_Utilities.get24HrTime(getApplicationContext(),0)).replaceAll("[/ , ]", ""));
                    setShared.commit(); }
                keepLocAlive();
            }

            String tempServiceHrBeUpdLoc = sharedPreferences.getString("serviceHrBeUpdLoc", "000000000000");
            String tempServiceHrBeMsgIn = sharedPreferences.getString("serviceHrBeMsgIn", "000000000000");
            sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
            userPhoNum = sharedPreferences.getString("accPhoNum", "Oops");
            String tempErrorCodeAdmin = sharedPreferences.getString("accErrorCodeAdmin", "9");
            String tempAppAwakeTime = sharedPreferences.getString("appAwakeTime", "000000000000");
            // Last screen off time
            String panicString1 = sharedPreferences.getString("serviceLastScrOff", "000000000000");
            // Last in app update time
            String panicString2 = sharedPreferences.getString("inAppTime", "000000000000");
            long panicInt1 = Long.parseLong(panicString1);
            long panicInt2 = Long.parseLong(panicString2);

            ref = FirebaseDatabase.getInstance().getReference("users/").child(userPhoNum);
            Map<String, Object> childUpdates = new HashMap<>();
            childUpdates.put("A/uA", actSubr_Utilities.getDate(getApplicationContext(),0).replaceAll("/","") + actSubr_Utilities.get24HrTime(getApplicationContext(),0));

            childUpdates.put("S/uE", getResources().getString(R.string.versionname) + "^" + userConfigStatus + "^" + tempErrorCodeAdmin + "^" + tempAppAwakeTime.substring(4)
                    + "^" + panicString1.substring(4) + "^" + tempServiceHrBeMsgIn.substring(4) + "^" + tempServiceHrBeUpdLoc.substring(4));

            if (panicInt1 >= panicInt2)
            { childUpdates.put(userPhoNum+"U/uL", panicString1.substring(4)); }
            else { childUpdates.put(userPhoNum+"U/uL", panicString2.substring(4)); }

            if ((userConfigStatus == 3) || !((evtMode) && (inApp) && (screenOn)))
            {
                childUpdates.put(userPhoNum+"L/uN", "0"); }

            ref.updateChildren(childUpdates);
        }
    }

    private void startListener() {
        // Listen for new messages directly from Firebase
        sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
        userConfigStatus = sharedPreferences.getInt("accConfigStatus", 0);
        userPhoNum = sharedPreferences.getString("accPhoNum", "Oops");
        userPhoNumNoCty = sharedPreferences.getString("accPhoNumNoCty","Oops");

        userPhoInfor = actSubr_Utilities.getUserCountryCode(getApplicationContext(), userConfigStatus, userPhoNum, userPhoNumNoCty);

        // One inbox listener for this service, however often it is started
        if (((userConfigStatus == 2) || (userConfigStatus == 3)) && (msgEventListener == null)) {
            ref = FirebaseDatabase.getInstance().getReference("users/").child(userPhoNum).child("M");
            msgEventListener = ref.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                    strRes = actSubr_Utilities.getUserContacts(getApplicationContext(), userPhoInfor[0], userPhoInfor[1]);
                    namecsv = strRes[0];
                    phonecountrycsv = strRes[3];
                    namearray = namecsv.split("\u0006");
                    phonearraycountry = phonecountrycsv.split("\\u005E");

                    msgTime = dataSnapshot.getKey().replaceAll("_","/") + "hrs";
                    msg = dataSnapshot.getValue().toString();
                    msgarray = msg.split("\\u005E");

                    // Delete message
                    FirebaseDatabase.getInstance().getReference("users/").child(userPhoNum).child("M")
                            .child(dataSnapshot.getKey()).setValue(null);
                    // Process message
                    processMsgIn();
                }
                @Override public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {}
                @Override public void onChildRemoved(DataSnapshot dataSnapshot) { }
                @Override public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) { }
                @Override public void onCancelled(DatabaseError firebaseError) {}
            });
        }
        return;
    }

    private void processMsgIn() {
        // Update heartbeat
        updKeepAlive();
        // Process message

        // Event created, added, removed or deleted
        if ((msgarray[0].equals("3")) || (msgarray[0].equals("6")) || (msgarray[0].equals("7")) || (msgarray[0].equals("8"))) {
            eventTrg();
        }
        // New app version available
        if (msgarray[0].equals("y")) {
            SharedPreferences.Editor setShared = sharedPreferences.edit();
            setShared.putString("adminVerName", msgarray[1]);
            setShared.commit();

        }
        if (msgarray[0].equals("z")) {
            SharedPreferences.Editor setShared = sharedPreferences.edit();
            setShared.putString("adminGenMsg", msgarray[1]+"^"+actSubr_Utilities.getDate(getApplicationContext(),0));
            setShared.commit();
        }
        // New Account init/update
        else {
            // New user
            if (msgarray[0].equals("a"))
            { chkNewUser(); }
            // Delete user
            if (msgarray[0].equals("b"))
            { chkCompDelUser(); }
            // Delete user
            if (msgarray[0].equals("d"))
            { chkCompDelUser(); }
            // Complete Add
            if (msgarray[0].equals("c"))
            { chkCompAddUser(); }
            // Change/Add user private pic
            if (msgarray[0].equals("e"))
            { chkProPicUser(); }
        }
    }

    private void chkProPicUser ()
    {
        msgarray = Arrays.copyOf(msgarray,4);
        msgarray[3] = msgarray[2];
        chkNewUser();
    }

    private void chkNewUser(){
        tempInt = -1;
        tempInt = Arrays.asList(phonearraycountry).indexOf(msgarray[1]);
        if (tempInt >= 0)
        {
            fileName = actSubr_Utilities.getUserFileName(getApplicationContext(), ".txt");
            if (fileName.equals("x"))
            {
            }
            else
            {
                File userFile = new File(getApplicationContext().getExternalFilesDir("") + "/jalvaTia/.Data/" + fileName);
                try {
                    if (userFile.exists()) {
                        FileInputStream fIn = new FileInputStream(userFile);
                        BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                        String aDataRow = myReader.readLine();
                        userFileStr = "";
                        while (aDataRow != null) {
                            aDataRow = myReader.readLine();
                            userFileStr = userFileStr + aDataRow; }
                        myReader.close();
                        phonearraycountryTemp = userFileStr.split("\\u005E");
                        phonearraycountryTemp = Arrays.copyOf(phonearraycountryTemp, phonearraycountryTemp.length - 1);
                        tempInt = -1;
                        if (msgarray[0].equals("e"))
                        {   // User profile update
                        }
                        else
                        {   // User invite - Not in user file
                            tempInt = Arrays.asList(phonearraycountryTemp).indexOf(msgarray[1]); }
                        if (tempInt < 0)
                        {
                            try {
                                File fileLocation = new File(getApplicationContext().getExternalFilesDir(""), "/jalvaTia/.Data");
                                fileName = actSubr_Utilities.getDate(getApplicationContext(),0).replaceAll("/","") + actSubr_Utilities.get24HrTime(getApplicationContext(),0);
                                File newUserFile = new File(fileLocation, fileName + ".txt");
                                FileWriter writer = new FileWriter(newUserFile);
                                userFileStr = "Date: " + actSubr_Utilities.getDate(getApplicationContext(),0) + "\n";
                                for (int r=0; r<= phonearraycountryTemp.length-1; r=r+3)
                                {    if ((msgarray[0].equals("e")) && (phonearraycountryTemp[r].equals(msgarray[1])))
                                {
                                    // User profile update
                                    userFileStr = userFileStr + phonearraycountryTemp[r] + "^" + phonearraycountryTemp[r+1] + "^" + msgarray[3] + "^" + "\n"; }
                                else
                                {   // User invite or No profile update, write existing user
                                    userFileStr = userFileStr + phonearraycountryTemp[r] + "^" + phonearraycountryTemp[r+1] + "^" + phonearraycountryTemp[r+2] + "^" + "\n";  }
                                }
                                if ((msgarray[0].equals("a")) || (msgarray[0].equals("c")))
                                {   // New user OR Complete add, write new user AND Profile update.
                                    userFileStr = userFileStr + msgarray[1] + "^" + msgarray[2] + "^" + msgarray[3] + "^" + "\n";
                                }
                                writer.append(userFileStr);
                                writer.flush();
                                writer.close();
                                SharedPreferences.Editor setShared = sharedPreferences.edit();
                                setShared.putString("accUserConSync", actSubr_Utilities.getDate(getApplicationContext(),0)
                                        + " , " + actSubr_Utilities.get24HrTime(getApplicationContext(),0) + "hrs");
                                setShared.commit();
                                if (msgarray[3].equals("1"))
                                {
                                    if (msgarray[0].equals("c"))
                                    {
                                        updateConFile();
                                    }
                                    else if (msgarray[0].equals("a"))
                                    {   updTabInvite();
                                    }
                                }
                                else
                                {
                                    genUserConPic();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (IOException e) {}
            }
        }
    }

    private void chkCompDelUser(){
        fileName = actSubr_Utilities.getUserFileName(getApplicationContext(), ".txt");
        if (fileName.equals("x"))
        {
        }
        else
        {
            File userFile = new File(getApplicationContext().getExternalFilesDir("") + "/jalvaTia/.Data/" + fileName);
            try {
                if (userFile.exists()) {
                    FileInputStream fIn = new FileInputStream(userFile);
                    BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                    String aDataRow = myReader.readLine();
                    userFileStr = "";
                    while (aDataRow != null) {
                        aDataRow = myReader.readLine();
                        userFileStr = userFileStr + aDataRow; }
                    myReader.close();
                    phonearraycountryTemp = userFileStr.split("\\u005E");
                    phonearraycountryTemp = Arrays.copyOf(phonearraycountryTemp, phonearraycountryTemp.length - 1);
                    tempInt = -1;
                    tempInt = Arrays.asList(phonearraycountryTemp).indexOf(msgarray[1]);
                    if (tempInt < 0)
                    {
                        // Phone not in user file
                    }
                    else
                    {
                        try {
                            File fileLocation = new File(getApplicationContext().getExternalFilesDir(""), "/jalvaTia/.Data");
                            fileName = actSubr_Utilities.getDate(getApplicationContext(),0).replaceAll("/","") + actSubr_Utilities.get24HrTime(getApplicationContext(),0);
                            File newUserFile = new File(fileLocation, fileName + ".txt");
                            FileWriter writer = new FileWriter(newUserFile);
                            userFileStr = "Date: " + actSubr_Utilities.getDate(getApplicationContext(),0) + ""
                                    + "\n";
                            for (int r=0; r<= phonearraycountryTemp.length-1; r=r+3)
                            {
                                if (phonearraycountryTemp[r].equals(msgarray[1])) {
                                    if (phonearraycountryTemp[r+2].equals("1")) { }
                                    else {
                                        // Delete the private picture file
                                        File userFileDel = new File(getApplicationContext().getExternalFilesDir("") + "/jalvaTia/.Images/"
                                                + phonearraycountryTemp[r] + ".png");
                                        userFileDel.delete(); }
                                }
                                else {
                                    userFileStr = userFileStr + phonearraycountryTemp[r] + "^" + phonearraycountryTemp[r+1] + "^" + phonearraycountryTemp[r+2] + "^"
                                            + "\n";
                                }
                            }
                            writer.append(userFileStr);
                            writer.flush();
                            writer.close();
                            SharedPreferences.Editor setShared = sharedPreferences.edit();
                            setShared.putString("accUserConSync", actSubr_Utilities.getDate(getApplicationContext(),0)
                                    + " , " + actSubr_Utilities.get24HrTime(getApplicationContext(),0) + "hrs");
                            setShared.commit();
                            updateConFile();
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (IOException e) {}
        }
    }

    private void chkCompAddUser(){
        // This message, not the one msgarray holds when the read returns
        final String[] msgarrayAdd = msgarray;
        dataFetchEventListener = new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    userprofile = dataSnapshot.getValue(UserAccProfile1.class);
                    msgarray = Arrays.copyOf(msgarrayAdd,4);
                    msgarray[2] = userprofile.getuC();
                    msgarray[3] = String.valueOf(userprofile.getuP().intValue());
                    chkNewUser();
                }
            }
            @Override
            public void onCancelled(DatabaseError firebaseError) {}
        };
        query = FirebaseDatabase.getInstance().getReference("users/").child(msgarray[1]).child("I/");
        query.addListenerForSingleValueEvent(dataFetchEventListener);
    }

    private void updateConFile () {
        fileName = actSubr_Utilities.getUserFileName(getApplicationContext(), ".con");
        if (fileName.equals("x"))
        {   Toast.makeText(getApplicationContext(),
                    "jalvaTia error: Unable to access user file.", Toast.LENGTH_SHORT).show();
        }
        else
        {
            if (actSubr_Utilities.createFolder(getApplicationContext())) {
                // Create files
                try {
                    userFileStr = "Date: " + actSubr_Utilities.getDate(getApplicationContext(), 0) + "\n";
                    for (int r = 0; r <= phonearraycountry.length - 1; r++) {
                        userFileStr = userFileStr + phonearraycountry[r] + "^" + "\n"; }
                    File fileLocation = new File(getApplicationContext().getExternalFilesDir(""), "/jalvaTia/.Data");
                    fileName = actSubr_Utilities.getDate(getApplicationContext(), 0).replaceAll("/", "") + actSubr_Utilities.get24HrTime(getApplicationContext(), 0);
                    File newUserFile = new File(fileLocation, fileName + ".con");
                    FileWriter writer = new FileWriter(newUserFile);
                    writer.append(userFileStr);
                    writer.flush();
                    writer.close();
                    updTabInvite();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),
                            "jalvaTia error: Unable to save user file.", Toast.LENGTH_SHORT).show();
                }
            }
            else { Toast.makeText(getApplicationContext(),
                    "jalvaTia error: Unable to create user folder.", Toast.LENGTH_SHORT).show(); }
        }
    }

    private void genUserConPic () {
        // Get user contact's private picture

        // This message, not the one msgarray holds when the download returns
        final String[] msgarrayPic = msgarray;
        storage = FirebaseStorage.getInstance();
        storage.setMaxDownloadRetryTimeMillis(1000);
        storage.setMaxOperationRetryTimeMillis(10000);
        storageReference = storage.getReference().child(msgarray[1]);
        storageReference.getBytes(1024*1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                msgarray = msgarrayPic;
                // Trailer: phone number, its 2-digit length, then a 1-digit field
                byte[] byteResNum = Arrays.copyOfRange(bytes, bytes.length-1, bytes.length);
                Integer.parseInt(new String(byteResNum));
                byte[] byteNumLen = Arrays.copyOfRange(bytes, bytes.length-3, bytes.length-1);
                int intNumLen = Integer.parseInt(new String(byteNumLen));
                // Decode user phone number
                byte[] byteNum = Arrays.copyOfRange(bytes, bytes.length-intNumLen-3, bytes.length-3);
                String decodedNum = new String(byteNum);
                // Check whether write storage is available
                if (isExternalStorageWritable()) {
                    File privateStorageDirectory = getApplicationContext().getExternalFilesDir("");
                    File privateFileDirectory = new File(privateStorageDirectory.getAbsolutePath() + "/jalvaTia/.Images/");
                    String fileName = decodedNum + ".png";
                    File userFile = new File(privateFileDirectory, fileName);
                    if (isInsideFolder(privateFileDirectory, userFile)) {
                        // Overwrite local file (if exists)
                        if (userFile.exists()){
                            userFile.delete();
                        }
                        try {
                            // Make new local user file
                            FileOutputStream stream = new FileOutputStream(userFile);
                            stream.write(bytes);
                            stream.flush();
                            stream.close();
                        } catch (Exception e){}
                    }
                }
                if (msgarray[0].equals("c"))
                {
                    updateConFile();
                }
                else if ((msgarray[0].equals("a")) || (msgarray[0].equals("e")))
                {
                    updTabInvite();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    private void updTabInvite () {
        // Update tab_invite
        if (sharedPreferences.getBoolean("tab_invite_active", false))
        {
            if ((msgarray[0].equals("b")) || (msgarray[0].equals("d")))
            {
                act_MainActivity.trgPhoNum = msgarray[0] + "^" + msgarray[1] + "^" + 0; }
            else { act_MainActivity.trgPhoNum = msgarray[0] + "^" + msgarray[1] + "^" + msgarray[3]; }
            act_TablayoutInvite.mListener.evtUpdate();
        }
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private void eventTrg() {
        String notifyTitle  = "Uk";
        String notifyText   = "Uk";
        String notifyId     = "99";

        tempInt = -1;
        tempInt = Arrays.asList(phonearraycountry).indexOf(msgarray[1]);
        String MsgSender;
        if (tempInt >= 0) {  MsgSender = namearray[tempInt]; }
        else { MsgSender = "+" + msgarray[1]; }

        if (msgarray[0].equals("8") || msgarray[0].equals("7"))
        {
            // Slot it
            sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
            userDataBase = "userData";
            String[] strList = new String[20];
            for (int i = 0; i <= 19; i++) {
                strList[i] = sharedPreferences.getString("ctEvt" + String.valueOf(i+1), "1");
                String[] msgCurrList = strList[i].split("\\u005E");
                if (msgCurrList.length > 1) {
                    if (msgCurrList[1].equals(msgarray[1]) && msgCurrList[2].equals(msgarray[2]) && (msgCurrList[msgCurrList.length-1].equals(msgarray[msgarray.length-1])))
                    {   // Delete from slot
                        // Table update
                        ref = FirebaseDatabase.getInstance().getReference("users/");
                        tempArray = (sharedPreferences.getString("evtShareStatus","E1,0,E2,0,E3,0,E4,0,E5,0,E6,0,E7,0,E8,0,E9,0,E10,0,E11,0,E12,0,E13,0,E14,0,E15,0,E16,0,E17,0,E18,0,E19,0,E20,0")).split(",");
                        tempArray[2*i+1] = "0"; // Disable share status for this slot
                        tempArray[2*i] = "E"+String.valueOf(i+1); // Error proofing
                        setUserLocEnStr = "";
                        for (int j = 0; j <= tempArray.length-1; j++){
                            setUserLocEnStr = setUserLocEnStr + tempArray[j] + ",";}

                        Map<String, Object> childUpdates = new HashMap<>();
                        childUpdates.put(userPhoNum+"/"+userPhoNum+"L/uE", setUserLocEnStr);
                        childUpdates.put(userPhoNum+"/E/"+"E" + String.valueOf(i+1) + "/0" + String.valueOf(i+1), "1");
                        ref.updateChildren(childUpdates);
                        // Slot update - Make it completed
                        msgCurrList[2] = "99";
                        String msgNew = "10^";
                        for (int s = 1; s <= msgCurrList.length-1; s++){ msgNew = msgNew + msgCurrList[s] + "^"; }
                        SharedPreferences.Editor setShared = sharedPreferences.edit();
                        setShared.putString("ctEvt"+String.valueOf(i+1), msgNew);
                        setShared.putString("ctEvt"+String.valueOf(i+1)+"Type", "3");
                        setShared.putString("evtShareStatus", setUserLocEnStr);
                        setShared.commit();
                        notifyId = String.valueOf(i+1);
                        break;
                    }}}
            if (msgarray[0].equals("8")) { notifyTitle = "Event Deleted"; notifyText = "< " + msgarray[3] + " > by " + MsgSender; }
            else if (msgarray[0].equals("7")) { notifyTitle = "Removed from Event"; notifyText = "< " + msgarray[3] + " > by " + MsgSender; }
        }


        if (msgarray[0].equals("3") || msgarray[0].equals("6")) {
            // Slot it
            sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
            userDataBase = "userData";
            String[] strList = new String[20];
            // Skip if the same event is already stored
            for (int i = 0; i <= 19; i++) {
                strList[i] = sharedPreferences.getString("ctEvt" + String.valueOf(i+1), "1");
                char[] tempMsg = msg.toCharArray();
                tempMsg[0] = 'x';
                String theStringRaw = String.valueOf(tempMsg);
                char[] tempList = strList[i].toCharArray();
                tempList[0] = 'x';
                String theStringList = String.valueOf(tempList);
                if (theStringRaw.equals(theStringList)) { return; }
                else if ((theStringRaw+"^").equals(theStringList)) { return; }
                else { }
            }
            boolean addEventSuccess = false;
            for (int i = 0; i <= 19; i++) {
                if (strList[i].equals("1")) {
                    if (msgarray[0].equals("6"))
                    {   char[] myChar = msg.toCharArray();
                        myChar[0] = '3';
                        msg = String.valueOf(myChar);  }
                    // Add event
                    notifyId = String.valueOf(i+1);
                    SharedPreferences.Editor setShared = sharedPreferences.edit();
                    setShared.putString("ctEvt"+String.valueOf(i+1), msg);
                    setShared.putString("ctEvt"+String.valueOf(i+1)+"Type", "2"); // Redefine as Managed Event
                    setShared.commit();
                    addEventSuccess = true;
                    break;
                } else { }
            }
            if (addEventSuccess) {
                if (msgarray[0].equals("3")) { notifyTitle = "Event Created";  notifyText = "< " + msgarray[3] + " > by " + MsgSender; }
                else if (msgarray[0].equals("6")) { notifyTitle = "Added to Event";  notifyText = "< " + msgarray[3] + " > by " + MsgSender; } }
            else { notifyTitle = "Exceeded Event Quota"; notifyText = "Missed Invitation from " + MsgSender; notifyId = "98"; }
        }

        Intent intent = new Intent(getApplicationContext(), act_MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bundle = new Bundle();
        if (msgarray[0].equals("3") || msgarray[0].equals("6")){
            bundle.putInt("NotifyID", Integer.parseInt(notifyId));
        } else if (msgarray[0].equals("8") || msgarray[0].equals("7")){
            // Event Deleted
            bundle.putInt("NotifyID", Integer.parseInt(notifyId)+100);
        }
        intent.putExtras(bundle);
        // A request code per notification id, so each notification keeps its own NotifyID
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), bundle.getInt("NotifyID"), intent, PendingIntent.FLAG_ONE_SHOT);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_jalvatia35);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext(), "Default")
                        .setSmallIcon(R.mipmap.icon_jalvatia_round)
                        .setLargeIcon(bmp)
                        .setColor(getResources().getColor(R.color.mediumBlue))
                        .setContentTitle(notifyTitle)
                        .setContentText(notifyText)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent); // On tap of notification

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "Default";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Default channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        if (notifyId.equals("99")) { }
        else {

            if (msgarray[0].equals("3") || msgarray[0].equals("6")) {
                // Check if tab home or tab event slot is active
                boolean homeAtab = sharedPreferences.getBoolean("tab_home_active", false);
                boolean homeGtab = sharedPreferences.getBoolean("tab_home_postion", true);
                if (homeAtab && homeGtab)
                { }
                else {
                    // If user in tab home or on home gen tab, skip do not create notification.
                    notificationManager.cancel(Integer.parseInt(notifyId) + 100);
                    notificationManager.notify(Integer.parseInt(notifyId), mBuilder.build());}
                // Update home tab notify/cancel icon
                if (sharedPreferences.getBoolean("tab_home_active", false)) {
                    act_MainActivity.trgEvtId = Integer.parseInt(notifyId);
                    act_TablayoutHome.mListener.evtUpdate(); } }
            else if (msgarray[0].equals("8")|| msgarray[0].equals("7")) {
                // Check if tab home or tab event slot is active
                boolean homeAtab = sharedPreferences.getBoolean("tab_home_active", false);
                boolean homeGtab = sharedPreferences.getBoolean("tab_home_postion", true);
                if (homeAtab && homeGtab)
                { }
                else {
                    notificationManager.cancel(Integer.parseInt(notifyId));
                    notificationManager.notify(Integer.parseInt(notifyId) + 100, mBuilder.build());
                }
                // Update home tab notify/cancel icon
                if (sharedPreferences.getBoolean("tab_home_active", false)) {
                    act_MainActivity.trgEvtId = Integer.parseInt(notifyId)+100;
                    act_MainActivity.evtTtlStatus[Integer.parseInt(notifyId)-1][0] = msgarray[0];
                    act_TablayoutHome.mListener.evtUpdate(); }
                // Direct update on track event
                if (sharedPreferences.getBoolean("ctTrkEvt_active", false)) {
                    act_MainActivity.trgEvtId = Integer.parseInt(notifyId)+100;
                    act_MainActivity.evtTtlStatus[Integer.parseInt(notifyId)-1][0] = msgarray[0];
                    act_HmConstTrackEvt.mListener.evtUpdate();
                    act_HmConstTrackEvtCon.mListener.evtUpdate();
                    act_HmConstTrackEvtLoc.mListener.evtUpdate();
                    act_HmConstTrackEvtLocStart.mListener.evtUpdate();
                } } } }

    private void startTimer() {
        if (taskHandler != null) {
            taskHandler.removeCallbacks(taskRunnable);
            taskHandler = null; }
        taskHandler = new Handler();
        taskRunnable = new Runnable() {
            @Override
            public void run() {
                currTime =  Long.parseLong((actSubr_Utilities.getDate(getApplicationContext(),0) + actSubr_Utilities.get24HrTime(getApplicationContext(),0)).replaceAll("[/ , ]", ""));
                if ((currTime - lastUpdKpAliveTime) >= 15) { updKeepAlive(); }
                if ((currTime - lastUpdLocTime) >= waitToResume) { keepLocAlive(); }
                if (noNetWk) {
                    if (actSubr_Utilities.checkNetworkConnection_BkGnd(getApplicationContext())) {
                        noNetWk = false;
                        fgNotify(); } }
                timerTask();
            } };
        taskHandler.postDelayed(taskRunnable, timerResume);
    }

    private void timerTask() {
        sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
        userConfigStatus = sharedPreferences.getInt("accConfigStatus", 0);
        userNotShareReason = sharedPreferences.getString("accNotShareReason", "0");
        carMode = sharedPreferences.getBoolean("carMode", false);
        evtMode = sharedPreferences.getBoolean("startCtTrkEvt_active", false);
        evtNum = sharedPreferences.getString("startCtTrkEvtNum", "0");
        // Publish current tracked event number
        if (actSubr_Utilities.checkNetworkConnection_BkGnd(getApplicationContext())){
            reference2 = FirebaseDatabase.getInstance().getReference();
            Map<String, Object> childUpdates = new HashMap<>();
            childUpdates.put("users/"+userPhoNum+"/"+userPhoNum+"L/uN", evtNum);
            reference2.updateChildren(childUpdates);
        }
        // Check live tracking mode
        if ((userConfigStatus == 2) && (userNotShareReason.equals("1"))) {
            sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
            if (sharedPreferences.getBoolean("main_activity_active", false)) {
                boolean tempStartTracking1 = false;
                if (inApp) { } else {
                    inApp = true;
                    tempStartTracking1 = true; }
                if (evtMode != evtModePrev)
                { evtModePrev = evtMode; tempStartTracking1 = true; }
                if (carMode != carModePrev)
                { carModePrev = carMode; tempStartTracking1 = true;}
                if (tempStartTracking1) {
                    if (locationManager != null) {  locationManager.removeUpdates(locationListener); }
                    startTracking(1);   }
                SharedPreferences.Editor setShared = sharedPreferences.edit();
                setShared.putString("inAppTime", (actSubr_Utilities.getDate(getApplicationContext(),0) + actSubr_Utilities.get24HrTime(getApplicationContext(),0)).replaceAll("[/ , ]", ""));
                setShared.commit();
            } else {
                boolean tempStartTracking2 = false;
                if (inApp) {
                    inApp = false;
                    tempStartTracking2 = true;  }
                else { }
                if (tempStartTracking2) {
                    if (locationManager != null) {  locationManager.removeUpdates(locationListener); }
                    waitToResume = 15;
                    startTracking(0); } }
        } else {
            if ((userConfigStatus == 2) && !(userNotShareReason.equals("1"))) {
                if (locationManager != null) {  locationManager.removeUpdates(locationListener); }
            } else { if (locationManager != null) { locationManager.removeUpdates(locationListener); } } }
        fgNotify();
        // Determine timer resume time
        if (screenOn) {
            timerResume = 30000; }
        else { timerResume = 90000; }
        startTimer();
    }

    public static boolean isAirplaneModeOn(Context context) {
        // Android versions under 4.2
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
            // Android versions over 4.2
        } else {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
    }

    private boolean chkLocService() {
        boolean tempBoolGPS = false;
        boolean tempBoolNW = false;

        try {
            tempBoolGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {}

        try {
            tempBoolNW = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {}

        if(!tempBoolGPS && !tempBoolNW) {
            return false;
        }
        else {
            return true;
        }
    }

    void fgNotify() {
        sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
        userConfigStatus = sharedPreferences.getInt("accConfigStatus", 0);
        userNotShareReason = sharedPreferences.getString("accNotShareReason", "0");
        if (airplaneMode) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                actSubr_Utilities.updateFGNotify(getApplicationContext(), userConfigStatus, "8"); }
        } else {
            if (userConfigStatus == 3) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    actSubr_Utilities.updateFGNotify(getApplicationContext(), userConfigStatus, "x"); }
            } else if ((userConfigStatus == 2) && (userNotShareReason.equals("0")) && inApp) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    actSubr_Utilities.updateFGNotify(getApplicationContext(), userConfigStatus, "0"); }
            } else if ((userConfigStatus == 2) && !(gpsValid) && inApp) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    actSubr_Utilities.updateFGNotify(getApplicationContext(), userConfigStatus, "9"); }
            } else if ((userConfigStatus == 2) && noNetWk && inApp) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    actSubr_Utilities.updateFGNotify(getApplicationContext(), userConfigStatus, "7"); }
            } else if ((userConfigStatus == 2) && !(inApp)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (noNetWk) {
                        actSubr_Utilities.updateFGNotify(getApplicationContext(), userConfigStatus, "7"); }
                    else if (!gpsValid) {
                        actSubr_Utilities.updateFGNotify(getApplicationContext(), userConfigStatus, "9"); }
                    else if(locationManager == null) {
                        actSubr_Utilities.updateFGNotify(getApplicationContext(), userConfigStatus, "5"); }
                    else {
                        actSubr_Utilities.updateFGNotify(getApplicationContext(), userConfigStatus, "6"); } }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    actSubr_Utilities.updateFGNotify(getApplicationContext(), userConfigStatus, "1"); } } }
    }

    private Notification getNotification() {
        String channelId = "channel_01";
        String channelName = "My Channel";
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setShowBadge(false);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(notificationChannel);

        Bitmap bmp= BitmapFactory.decodeResource(getResources(), R.drawable.icon_jalvatia35);

        Notification.Builder builder = new Notification.Builder(getApplicationContext(), channelId)
                .setContentTitle("jalvaTia Is Initiating")
                .setContentText("")
                .setSmallIcon(R.drawable.icon_jalvatia35)
                .setLargeIcon(bmp)
                .setColor(getResources().getColor(R.color.mediumBlue))
                .setStyle(new Notification.BigTextStyle().bigText(""))
                .setOnlyAlertOnce(true)
                .setAutoCancel(true);

        return builder.build();
    }

    public static int getBatteryPercentage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) context.getSystemService(BATTERY_SERVICE);
            return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = context.registerReceiver(null, iFilter);

            int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
            int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

            double batteryPct = level / (double) scale;

            return (int) (batteryPct * 100);
        }
    }

    private void startTracking(int mode) {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            gpsValid = chkLocService();

            locationListener = new LocationListener() {
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                    gpsValid = true;
                    fgNotify();
                }

                @Override
                public void onProviderDisabled(String provider) {
                    gpsValid = false;
                    fgNotify();
                }

                @Override
                public void onLocationChanged(Location location) {
                    updLoc(location);
                } };

            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // Mode 1: in-app tracking, otherwise background tracking
                if (mode==1) {
                    if (evtMode) {
                        if (carMode) { locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, locationListener); }
                        else { locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 5, locationListener); }
                    } else { locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 25000, 5, locationListener); }
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 5, locationListener);
                } else {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 600000, 10, locationListener);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 720000, 10, locationListener);
                } }
        } else {
            if (mode==1) {
                if (evtMode) {
                    if (carMode) { locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, locationListener); }
                    else { locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 5, locationListener); }
                } else { locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 25000, 5, locationListener); }
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 5, locationListener);
            } else {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 600000, 10, locationListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 720000, 10, locationListener);
            }
        }
    }

    private static final int TWO_MINUTES = 1000 * 60 * 2;

    private boolean chkNewLoc(Location locationNew, Location locationOld) {
        if (locationOld == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = locationNew.getTime() - locationOld.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        // because the user has likely moved.
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (locationNew.getAccuracy() - locationOld.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(locationNew.getProvider(), locationOld.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    private void updLoc(Location location) {
        sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
        userConfigStatus = sharedPreferences.getInt("accConfigStatus", 0);
        userNotShareReason = sharedPreferences.getString("accNotShareReason", "0");

        long updLocTimeTemp = Long.parseLong((actSubr_Utilities.getDate(getApplicationContext(),0)+actSubr_Utilities.get24HrTime(getApplicationContext(),0)).replaceAll("[/ , ]", ""));
        sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("main_activity_active", false)) { }
        else{
            SharedPreferences.Editor setShared = sharedPreferences.edit();

            setShared.putString ("serviceHrBeUpdLoc", (actSubr_Utilities.getDate(getApplicationContext(),0)+actSubr_Utilities.get24HrTime(getApplicationContext(),0)).replaceAll("[/ , ]", ""));
            setShared.commit(); }

        Location tempLocation = lastKnownLocation;
        Boolean tempNetworkPass = actSubr_Utilities.checkNetworkConnection_BkGnd(getApplicationContext());

        if (chkNewLoc(location, lastKnownLocation)) {
            lastKnownLocation = location; }

        if ((userConfigStatus == 2) && (tempNetworkPass) && (userNotShareReason.equals("1"))) {
            int batteryPct = getBatteryPercentage(getApplicationContext());
            // Define a DatabaseReference to the exact location = users
            reference = FirebaseDatabase.getInstance().getReference();
            // uS: <mode>,<date><time>,<battery>; mode 1/2 in-app gps/network, 3/4 background gps/network
            df = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US)); // '.' as Double.valueOf reads it
            Map<String, Object> childUpdates = new HashMap<>();

            childUpdates.put("users/"+userPhoNum+"/"+userPhoNum+"L/uA", Double.valueOf(df.format(lastKnownLocation.getLatitude())));
            childUpdates.put("users/"+userPhoNum+"/"+userPhoNum+"L/uO", Double.valueOf(df.format(lastKnownLocation.getLongitude())));

            //Format of 24 hours time + Date
            SharedPreferences.Editor setShared;
            String timeTemp = actSubr_Utilities.get24HrTime(getApplicationContext(),0);
            String datetimeTemp = actSubr_Utilities.getDate(getApplicationContext(),0).replace("/","").substring(4,8) + timeTemp;
            if (inApp && screenOn) {
                sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
                evtNum = sharedPreferences.getString("startCtTrkEvtNum", "0");
                childUpdates.put("users/"+userPhoNum+"/"+userPhoNum+"L/uN", evtNum);
                if ((lastKnownLocation.getProvider()).equals("gps")) {
                    childUpdates.put("users/"+userPhoNum+"/"+userPhoNum+"L/uS", "1" + "," + datetimeTemp + "," + batteryPct);
                    setShared = sharedPreferences.edit();
                    setShared.putInt("mMapBear", (int)lastKnownLocation.getBearing());
                    if (lastKnownLocation.getBearing()==0) { }
                    else { }
                } else {
                    childUpdates.put("users/"+userPhoNum+"/"+userPhoNum+"L/uS", "2" + "," + datetimeTemp + "," + batteryPct);
                    setShared = sharedPreferences.edit();
                    setShared.putInt("mMapBear", 888);
                }
                setShared.putString("inAppTime", (actSubr_Utilities.getDate(getApplicationContext(),0)+actSubr_Utilities.get24HrTime(getApplicationContext(),0)).replaceAll("[/ , ]", ""));
                setShared.commit();

                String panicString1 = sharedPreferences.getString("serviceLastScrOff", "000000000000");
                String panicString2 = sharedPreferences.getString("inAppTime", "000000000000");
                long panicInt1 = Long.parseLong(panicString1);
                long panicInt2 = Long.parseLong(panicString2);
                if (panicInt1 >= panicInt2)
                { childUpdates.put("users/"+userPhoNum+"/"+userPhoNum+"U/uL", panicString1.substring(4)); }
                else { childUpdates.put("users/"+userPhoNum+"/"+userPhoNum+"U/uL", panicString2.substring(4)); }

            }
            else {
                childUpdates.put("users/"+userPhoNum+"/"+userPhoNum+"L/uN", "0");
                if ((lastKnownLocation.getProvider()).equals("gps")) {
                    childUpdates.put("users/"+userPhoNum+"/"+userPhoNum+"L/uS", "3" + "," + datetimeTemp + "," + batteryPct); }
                else {childUpdates.put("users/"+userPhoNum+"/"+userPhoNum+"L/uS", "4" + "," + datetimeTemp + "," + batteryPct); }
                setShared = sharedPreferences.edit();
                setShared.putInt("mMapBear", 888);
                setShared.putBoolean("carMode", false);
                setShared.putBoolean("startCtTrkEvt_active", false);
                setShared.putString("startCtTrkEvtNum", "0");
                setShared.commit();
            }

            // Location update
            reference.updateChildren(childUpdates);

            SharedPreferences.Editor setShared2 = sharedPreferences.edit();
            setShared2.putString("enLocSharLat", String.valueOf(Double.valueOf(df.format(lastKnownLocation.getLatitude()))));
            setShared2.putString("enLocSharLong", String.valueOf(Double.valueOf(df.format(lastKnownLocation.getLongitude()))));
            setShared2.putString("enLocSharTime",actSubr_Utilities.getDate(getApplicationContext(),0) + " , " + actSubr_Utilities.get24HrTime(getApplicationContext(),0));
            setShared2.commit();

            if (noNetWk) {
                noNetWk = false;
                fgNotify(); }

            // Dynamic tracking interval
            if (!inApp || !screenOn) {
                if (locationManager != null) {
                    locationManager.removeUpdates(locationListener);
                    locationManager = null; }
                if (lastUpdLocTime != 0) {
                    if ((updLocTimeTemp - lastUpdLocTime) > 200) {
                        waitToResume = 90; }
                    else if ((updLocTimeTemp - lastUpdLocTime) > 150) {
                        waitToResume = 60; }
                    else if ((updLocTimeTemp - lastUpdLocTime) > 100) {
                        waitToResume = 45; }
                    else { waitToResume = 15; } }
                lastUpdLocTime = updLocTimeTemp; } }
        else {
            if (!tempNetworkPass && !noNetWk) {
                noNetWk = true;
                fgNotify(); }
        }
    }

    private void logFile(String aString, String bString) {
        int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) { }
        else {
            int tempLocket = 0;
            Boolean pathExists = false;
            try {
                File tempFile1 = new File(getApplicationContext().getExternalFilesDir("") + "/jalvaTia");
                // If the directory does not exist, creates it
                if (!tempFile1.exists()) { tempFile1.mkdirs(); }
                File fileLocation = new File(getApplicationContext().getExternalFilesDir(""), "/jalvaTia/Log");
                if (fileLocation.mkdir()) {
                    File tempFile2 = new File(getApplicationContext().getExternalFilesDir("") + "/jalvaTia/Log/.nomedia");
                    if (!tempFile2.exists()) { tempFile2.createNewFile(); } }
                pathExists = true; }
            catch (Exception e) {}

            if (pathExists) {
                try {
                    File fileLocation = new File(getApplicationContext().getExternalFilesDir(""), "/jalvaTia/Log");
                    File tempFile = new File(fileLocation, "locUpdLog.txt");
                    FileWriter writer2 = new FileWriter(tempFile, true);

                    String printStr = "LocShar: " + actSubr_Utilities.getDate(getApplicationContext(),0) + " ... " + actSubr_Utilities.get24HrTime(getApplicationContext(),0) + "hrs" ;
                    printStr = printStr + "\n" + aString + " , " + bString + "\n";

                    String aDataRow = "";
                    FileReader fReader = new FileReader(tempFile);
                    BufferedReader myReader = new BufferedReader(fReader);
                    while ((aDataRow = myReader.readLine()) != null) { tempLocket ++; }

                    if (tempLocket > 200) {
                        tempFile.delete();
                    } else {
                        // Skip duplicate entries
                        if (logStr.equals(printStr)) {}
                        else {
                            writer2.append(printStr);
                            //Write and empty buffer
                            writer2.flush();
                            writer2.close();
                            logStr = printStr;
                        }
                    }
                } catch (Exception e) { }
            } else { }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Fixes, timer, receivers and the inbox listener end with the service on every version; the restart below is for before O
        if (dataFetchEventListener != null) { ref.removeEventListener(dataFetchEventListener); }
        if (msgEventListener != null) { FirebaseDatabase.getInstance().getReference("users/").child(userPhoNum).child("M").removeEventListener(msgEventListener); }
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;  }
        if (taskHandler != null) {
            taskHandler.removeCallbacks(taskRunnable);
            taskHandler = null;  }
        if (intentReceiver1 != null) { this.getApplicationContext().unregisterReceiver(intentReceiver1); intentReceiver1 = null; }
        if (intentReceiver2 != null) { this.unregisterReceiver(intentReceiver2); intentReceiver2 = null; }
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) { }
        else {
            sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
            userConfigStatus = sharedPreferences.getInt("accConfigStatus", 0);
            if ((userConfigStatus == 2) || (userConfigStatus == 3)) {
                // Schedule a restart of this service
                Intent broadcastIntent = new Intent(getApplicationContext(), getClass());
                broadcastIntent.setPackage(getPackageName());
                PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, broadcastIntent, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1 * 1000, pendingIntent); } }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) { }
        else {
            if (dataFetchEventListener != null) { ref.removeEventListener(dataFetchEventListener); }
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
                locationManager = null;  }
            if (taskHandler != null) {
                taskHandler.removeCallbacks(taskRunnable);
                taskHandler = null;  }
            sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
            userConfigStatus = sharedPreferences.getInt("accConfigStatus", 0);
            if ((userConfigStatus == 2) || (userConfigStatus == 3)) {
                // Schedule a restart of this service
                Intent broadcastIntent = new Intent(getApplicationContext(), getClass());
                broadcastIntent.setPackage(getPackageName());
                PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, broadcastIntent, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1 * 1000, pendingIntent); } }
    }
}
