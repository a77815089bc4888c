/*
 * Robolectric tests that run each Account-tab job from the app's start to its end. They check the
 * outcome through toasts, the tab's state and labels, saved preferences, backend paths, stored
 * objects and the order in which services start. The jobs covered are number verification, account
 * creation, log out and log in, reinstall log-in, username and password change, profile picture
 * and account deletion. Each job builds on verify and createAccount, and reinstall is used where a
 * result must survive a new install. nearest lets the pixel checks tolerate small colour shifts.
 */
package com.jalvaTia.kc0521;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

/** The jobs of the Account tab, each from the app's start. */
public class AccountJobsTest extends AccountTestBase {

    @Test
    public void verifiesTheNumberWithAnSmsToItself() {
        openAccountTab();
        enter(R.id.edText_EntPhoNum, PHONE);
        pressInDialog(R.id.btn_Agree);
        // The OTP request is an SMS that the user sends to their own number.
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + PHONE, sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body.startsWith("jalvaTia REQ-OTP-"));

        Intent consent = new Intent("com.google.android.gms.auth.api.phone.USER_CONSENT");
        smsRetrieved(consent);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // The tab starts exactly the consent intent that the retriever delivered.
        assertEquals(consent, request);
        // Handing back the same body lets the tab take the OTP from it into the field and the
        // toast.
        result(main, request, Activity.RESULT_OK, new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, body));
        String otp = text(R.id.edText_EntOtp);
        assertEquals("jalvaTia: Success. OTP is " + otp + ".", toast());
        assertEquals("CHECK OTP", text(R.id.cmd_Login));

        press(R.id.cmd_Login);
        assertEquals("jalvaTia: OTP verified.", toast());
        assertEquals(1, state());
        assertEquals(NUM, pref("accPhoNum"));
        // The verified number is masked, keeping its country code and last four digits.
        assertEquals("+65*****4567", text(R.id.edText_EntPhoNum));
        assertEquals("OTP verified", text(R.id.edText_EntOtp));
        assertEquals("CREATE USERNAME", text(R.id.cmd_Login));
    }

    @Test
    public void createsTheAccountAndTellsTheBackend() throws Exception {
        openAccountTab();
        verify(PHONE);
        createAccount("Ann", "123456");
        assertEquals("jalvaTia: Account created.", toast());
        assertEquals(2, state());
        assertEquals("LOG OUT", text(R.id.cmd_Login));
        assertEquals("******", text(R.id.edText_EntUserPwd));
        // The account can be signed in with EMAIL and the chosen password, and its profile,
        // password and event slot are written under users/NUM.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(EMAIL, "123456").isSuccessful());
        assertEquals("Ann", db("users/" + NUM + "/I/uN"));
        assertEquals("SG", db("users/" + NUM + "/I/uC"));
        assertEquals("123456", db("users/" + NUM + "/O/uP"));
        assertEquals("1", db("users/" + NUM + "/E/E20/020"));
        // "1" here becomes "0" once the new-user message has gone out, as checked below.
        assertEquals("1", pref("accNewUserInform"));

        gateOpen();
        // Exactly these three services start, in this order.
        assertEquals(Arrays.asList("serviceMsgOutNewUser", "serviceLoadConCleanUp", "serviceEnableLocSharing"),
                services(serviceMsgOutNewUser.class));
        assertEquals("SG^1", db("users/X/" + NUM + "/D"));
        assertEquals("7", db("users/Z/F"));
        assertEquals("0", pref("accNewUserInform"));
    }

    @Test
    public void logsOutAndInAndAgainAfterARestart() throws Exception {
        openAccountTab();
        verify(PHONE);
        createAccount("Ann", "123456");
        press(R.id.cmd_Login);
        assertEquals("jalvaTia: Log out.", toast());
        // State 3 is logged out and state 2 is logged in again.
        assertEquals(3, state());
        enter(R.id.edText_EntUserPwd, "123456");
        assertEquals("jalvaTia: Log in.", toast());
        assertEquals(2, state());
        assertEquals("LOG OUT", text(R.id.cmd_Login));

        // a new process of the app, nobody signed in yet: the tab signs in by itself
        noSignedInUser();
        openAccountTab();
        assertEquals("jalvaTia: Log in.", toast());
        assertEquals(2, state());
        assertEquals("LOG OUT", text(R.id.cmd_Login));
        assertTrue(FirebaseAuth.getInstance().getCurrentUser() != null);

        // logged out when the app starts again: LOG IN signs in anew and the wait spinner goes
        press(R.id.cmd_Login);
        noSignedInUser();
        openAccountTab();
        enter(R.id.edText_EntUserPwd, "123456");
        assertEquals("jalvaTia: Log in.", toast());
        // After this log-in the wait spinner must be hidden.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.prgbar_Wait).getVisibility());
    }

    @Test
    public void reinstallLogInRebuildsProfileAndEvents() throws Exception {
        openAccountTab();
        verify(PHONE);
        createAccount("Ann", "123456");
        // the slot an event editor of that install left
        String event = "2^" + NUM + "^3^^0^`^Park^'^1.3^103.8^*^Run^2026/01/02,0900";
        // The event is written to slot 3 so that the reinstall log-in can be checked for restoring
        // it.
        FirebaseDatabase.getInstance().getReference("users/" + NUM + "/E/E3/03").setValue(event);

        reinstall();
        verify(PHONE);
        createAccount("Ann", "123456");
        // The same number is refused as a new account after a reinstall, and the tab asks for the
        // password in state 4.
        assertEquals("jalvaTia error: Device number already in use. Please key in password.", toast());
        assertEquals(4, state());
        assertEquals("REINSTALL LOG IN", text(R.id.cmd_Login));

        services();
        enter(R.id.edText_EntUserPwd, "123456");
        assertEquals("jalvaTia: Log in.", toast());
        assertEquals(2, state());
        assertEquals("Ann", pref("accUserName"));
        assertEquals("Ann", text(R.id.edText_EntUserName));
        assertEquals("123456", pref("accUserPwd"));
        // Reinstall log-in starts these four services in this order and copies the slot into
        // preference ctEvt3.
        assertEquals(Arrays.asList("serviceRecalPicFrFb", "serviceUpdTabHome", "serviceLoadConCleanUp", "serviceEnableLocSharing"),
                services(serviceUpdTabHome.class));
        assertEquals(event, pref("ctEvt3"));
    }

    @Test
    public void changesUsernameAndPassword() throws Exception {
        openAccountTab();
        verify(PHONE);
        createAccount("Ann", "123456");
        services();

        press(R.id.imgView_ChgUsername);
        inDialog(R.id.edText_EntNewUsername, "Bea");
        pressInDialog(R.id.btn_Ok);
        // The rename reaches the backend, the preference and the name field.
        services(serviceChgeUsername.class);
        assertEquals("jalvaTia: Username changed.", toast());
        assertEquals("Bea", db("users/" + NUM + "/I/uN"));
        assertEquals("Bea", pref("accUserName"));
        assertEquals("Bea", text(R.id.edText_EntUserName));

        press(R.id.imgView_ChgPassword);
        inDialog(R.id.edText_EntOldPassword, "123456");
        inDialog(R.id.edText_EntNewPassword, "654321");
        inDialog(R.id.edText_CfmNewPassword, "654321");
        pressInDialog(R.id.btn_Ok);
        // A password change updates the backend and the preference and logs out to state 3.
        // Logging in with the new password then works, both on the tab and with a fresh sign-in.
        services(serviceChgePwd.class);
        assertEquals("jalvaTia: Password changed. Please log in.", toast());
        assertEquals("654321", db("users/" + NUM + "/O/uP"));
        assertEquals("654321", pref("accUserPwd"));
        assertEquals(3, state());
        enter(R.id.edText_EntUserPwd, "654321");
        assertEquals("jalvaTia: Log in.", toast());
        assertEquals(2, state());
        noSignedInUser();
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(EMAIL, "654321").isSuccessful());
    }

    @Test
    public void setsTheProfilePictureAndGetsItBackAfterAReinstall() throws Exception {
        openAccountTab();
        verify(PHONE);
        createAccount("Ann", "123456");
        services();

        pickPicture();
        // the crop screen turned the picture right (red on top) and cut a square
        Bitmap cropped = BitmapFactory.decodeFile(new File(app.getExternalFilesDir(""), "jalvaTia/.Data/tmp.png").getPath());
        // The crop is square. A point 4 px from the top must be red and one 5 px from the bottom
        // blue.
        assertEquals(cropped.getWidth(), cropped.getHeight());
        assertEquals(Color.RED, nearest(cropped.getPixel(cropped.getWidth() / 2, 4)));
        assertEquals(Color.BLUE, nearest(cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() - 5)));

        pressInDialog(R.id.btn_Cfm);
        gateOpen();
        assertEquals(Arrays.asList("serviceSavePicToFb", "serviceMsgOutNewProPic"),
                services(serviceSavePicToFb.class, serviceMsgOutNewProPic.class));
        assertEquals("jalvaTia: Profile picture updated.", toast());
        byte[] object = stored(NUM);
        // The 12 bytes before the last byte of the stored object must read NUM followed by "10".
        String trailer = new String(object, object.length - 13, 12, "ISO-8859-1");
        assertEquals(NUM + "10", trailer);
        // Picture version 2 is recorded in the preferences and the backend, and in the "P2"
        // message.
        assertEquals(2, app.getSharedPreferences("userData", 0).getInt("accUserPicVer", 0));
        assertEquals(2L, db("users/" + NUM + "/I/uP"));
        assertEquals("P2", db("users/X/" + NUM + "/D"));
        assertTrue(new File(app.getExternalFilesDir(""), "jalvaTia/.Data/" + NUM + ".png").exists());

        reinstall();
        verify(PHONE);
        createAccount("Ann", "123456");
        services();
        enter(R.id.edText_EntUserPwd, "123456");
        assertEquals(2, app.getSharedPreferences("userData", 0).getInt("accUserPicVer", 0));
        services(serviceRecalPicFrFb.class);
        // After a reinstall the recalled bytes equal the uploaded object, and a copy is saved
        // under .Images.
        assertArrayEquals(object, act_MainActivity.tabAccPicBytes);
        assertTrue(new File(app.getExternalFilesDir(""), "jalvaTia/.Images/" + NUM + ".png").exists());
    }

    @Test
    public void deletesTheAccount() throws Exception {
        openAccountTab();
        verify(PHONE);
        // A picture picked before the account exists is uploaded along with the new-user message
        // once the account is created.
        pickPicture();
        createAccount("Ann", "123456");
        gateOpen();
        services(serviceSavePicToFb.class, serviceMsgOutNewUser.class);
        assertTrue(stored(NUM) != null);
        gateOpen();

        press(R.id.imgView_DelAcc);
        pressInDialog(R.id.btn_Cfm);
        services(serviceUserDelAcc.class);
        assertEquals("jalvaTia: Account deleted.", toast());
        assertEquals(1, state());
        assertEquals("", pref("accUserPwd"));
        assertEquals("0", pref("accDelInform"));
        assertEquals("CREATE USERNAME", text(R.id.cmd_Login));
        // Deletion removes the user's node, marks the number with "D", deletes the stored object,
        // and the old password no longer signs in.
        assertNull(db("users/" + NUM));
        assertEquals("D", db("users/X/" + NUM + "/D"));
        assertNull(stored(NUM));
        noSignedInUser();
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword(EMAIL, "123456").isSuccessful());
    }

    @Test
    public void aMissingPictureFileUploadsNothing() throws Exception {
        openAccountTab();
        verify(PHONE);
        createAccount("Ann", "123456");
        services();
        pickPicture();
        pressInDialog(R.id.btn_Cfm);
        new File(app.getExternalFilesDir(""), "jalvaTia/.Data/0001.bin").delete();   // gone before the upload reads it
        // The upload reports failure and stores nothing.
        services(serviceSavePicToFb.class);
        assertEquals("jalvaTia error: Profile picture not updated.", toast());
        assertNull(stored(NUM));
    }

    @Test
    public void aFailedReauthenticationEndsTheDeletion() throws Exception {
        openAccountTab();
        verify(PHONE);
        createAccount("Ann", "123456");
        services();
        FirebaseDatabase.getInstance().getReference("users/Z/F").setValue("5");   // the backend is busy
        press(R.id.imgView_DelAcc);
        pressInDialog(R.id.btn_Cfm);
        services(serviceUserDelAcc.class);
        // meanwhile the password is changed on another device signed in to the account
        FirebaseAuth.getInstance().getCurrentUser().updatePassword("654321");
        gateOpen();
        idle(1500);
        assertEquals("0", pref("accDelInform"));
        Intent stopped;
        // Stopped services are read in turn until serviceUserDelAcc is found or none remain.
        do stopped = shadowOf(app).getNextStoppedService();
        while (stopped != null && !stopped.getComponent().getClassName().equals(serviceUserDelAcc.class.getName()));
        assertNotNull(stopped);
    }

    /**
     * Maps a pixel to RED when red > 200 and blue < 60, to BLUE for the reverse, and otherwise
     * returns it unchanged; for example (230,10,20) counts as RED.
     */
    private static int nearest(int pixel) {
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60 ? Color.RED
                : Color.blue(pixel) > 200 && Color.red(pixel) < 60 ? Color.BLUE : pixel;
    }
}
