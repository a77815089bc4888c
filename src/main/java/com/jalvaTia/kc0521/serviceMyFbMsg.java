package com.jalvaTia.kc0521;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;

public class serviceMyFbMsg extends FirebaseMessagingService {
    private String              namecsv;
    private String              userPhoNum, userPhoNumNoCty;
    private int                 userConfigStatus;
    private String              messageTitle, messageBody, tempStr;
    private int                 fcmID;
    private boolean             mainActOn;
    private String              userDataBase = "userData";
    private String[]            namearray, phonearraycountry;
    private String[]            msgarray, userPhoInfor, strRes;

    private String              phonecountrycsv;
    private SharedPreferences   sharedPreferences;
    private SharedPreferences.Editor editor;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        sharedPreferences = getSharedPreferences(userDataBase, MODE_PRIVATE);
        userPhoNum = sharedPreferences.getString("accPhoNum", "Oops");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("accUserToken", token);
        editor.commit();

        // No number stored yet: the account's creation writes the token under the number
        if (userPhoNum.equals("Oops")) { return; }
        DatabaseReference lookIdRef = FirebaseDatabase.getInstance().getReference("users/").child(userPhoNum);
        lookIdRef.child("/O/").child("/uT").setValue(token);
        lookIdRef.child("/O/").child("/uD").setValue(actSubr_Utilities.getDate(getApplicationContext(),0).replaceAll("/","") + actSubr_Utilities.get24HrTime(getApplicationContext(),0));
        lookIdRef.child("/T/").child("/uT").setValue(token);
    }

    @Override
    public void onMessageReceived(final RemoteMessage message) {

        sharedPreferences = getSharedPreferences(userDataBase, MODE_PRIVATE);
        fcmID = sharedPreferences.getInt("fcmID", 150);
        mainActOn = sharedPreferences.getBoolean("main_activity_active", false);
        userConfigStatus = sharedPreferences.getInt("accConfigStatus", 0);
        if(!isMyServiceRunning(serviceEnableLocSharing.class)){
            if(userConfigStatus == 2 || userConfigStatus == 3){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { startForegroundService(new Intent(this, serviceEnableLocSharing.class)); }
                else { startService(new Intent(this, serviceEnableLocSharing.class)); }
            }
        }

        Boolean tab = false;
        Boolean smsMsg = false;
        try {
            messageTitle = message.getNotification().getTitle();
            messageBody = message.getNotification().getBody();
            smsMsg = true;tab = false;
        }
        catch (Exception e){
            messageTitle = message.getData().get("title").toString();
            messageBody = message.getData().get("text").toString();
            msgarray = messageBody.split(",");
            int msgNum = msgarray.length;
            if(msgNum > 3) {
                sharedPreferences = getSharedPreferences(userDataBase, MODE_PRIVATE);
                userConfigStatus  = sharedPreferences.getInt("accConfigStatus", 0);
                userPhoNum        = sharedPreferences.getString("accPhoNum", "Oops");
                userPhoNumNoCty   = sharedPreferences.getString("accPhoNumNoCty", "Oops");
                userPhoInfor      = actSubr_Utilities.getUserCountryCode(getApplicationContext(), userConfigStatus, userPhoNum, userPhoNumNoCty);

                strRes = actSubr_Utilities.getUserContacts(getApplicationContext(), userPhoInfor[0], userPhoInfor[1]);
                namecsv = strRes[0];
                phonecountrycsv = strRes[3];
                namearray = namecsv.split("\u0006");
                phonearraycountry = phonecountrycsv.split("\\u005E");
                int nameArPos = Arrays.asList(phonearraycountry).indexOf(msgarray[1]);
                if(nameArPos >= 0) { tempStr = namearray[nameArPos]; }
                else { tempStr = "+" + msgarray[1]; }
                tab  = true;smsMsg = true;
            }
            else { tab = false;smsMsg = false; }
        }

        if(smsMsg) {
            if(fcmID >= 250){ fcmID = 150; } fcmID++;
            editor = sharedPreferences.edit(); editor.putInt("fcmID", fcmID); editor.commit();
            Intent intent = new Intent(getApplicationContext(), act_MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle extras = new Bundle(); extras.putInt("fcmID", fcmID);
            if(tab){
                intent.putExtra("fcmIDStr", msgarray[2] + "," +msgarray[3]);
                if(mainActOn){ intent.putExtra("fcmAppOn","1"); }
                else{ intent.putExtra("fcmAppOn","0"); }
            }
            intent.putExtras(extras);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), fcmID, intent, PendingIntent.FLAG_ONE_SHOT);

            Bitmap scaleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_jalvatia35);
            NotificationCompat.Builder notificationBuilder;
            if(tab){
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "Default")
                        .setContentTitle(messageTitle).setContentText(tempStr + " " + msgarray[0])
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(tempStr + " " + msgarray[0]))
                        .setSmallIcon(R.mipmap.icon_jalvatia_round)
                        .setLargeIcon(scaleBitmap)
                        .setColor(getResources().getColor(R.color.mediumBlue))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);
            }
            else{
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "Default")
                        .setContentTitle(messageTitle).setContentText(messageBody)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setSmallIcon(R.mipmap.icon_jalvatia_round)
                        .setLargeIcon(scaleBitmap)
                        .setColor(getResources().getColor(R.color.mediumBlue))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("Default", "Default channel", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(fcmID,notificationBuilder.build());
        }
    }
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) { return true; } }
        return false;
    }
}
