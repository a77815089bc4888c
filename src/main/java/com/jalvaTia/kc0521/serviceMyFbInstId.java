/*
 * Receives each new messaging registration token and saves it in the "userData" preferences as
 * accUserToken. Once an account number is stored, it also copies the token to users/<number>/O/uT
 * and users/<number>/T/uT and writes an update stamp at O/uD.
 */
package com.jalvaTia.kc0521;

import android.content.SharedPreferences;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;

public class serviceMyFbInstId extends FirebaseMessagingService {

    private static String userDataBase = "userData";

    private String userPhoNum;
    private SharedPreferences sharedPreferences;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        sendRegistrationToServer(token);
    }
    private void sendRegistrationToServer(String token) {
        sharedPreferences = getSharedPreferences(userDataBase, MODE_PRIVATE);
        userPhoNum = sharedPreferences.getString("accPhoNum", "Oops");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("accUserToken", token);
        // The token is committed before the number check, so it is kept even when no account
        // exists yet.
        editor.commit();

        // No number stored yet: the account's creation writes the token under the number
        if (userPhoNum.equals("Oops")) { return; }
        DatabaseReference lookIdRef = FirebaseDatabase.getInstance().getReference("users/").child(userPhoNum);
        lookIdRef.child("/O/").child("/uT").setValue(token);
        // The stamp is the date from getDate with its slashes removed, followed directly by the
        // time from get24HrTime.
        lookIdRef.child("/O/").child("/uD").setValue(actSubr_Utilities.getDate(getApplicationContext(),0).replaceAll("/","") + actSubr_Utilities.get24HrTime(getApplicationContext(),0));
        lookIdRef.child("/T/").child("/uT").setValue(token);
    }
}
