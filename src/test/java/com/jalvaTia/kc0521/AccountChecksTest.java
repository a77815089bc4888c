/*
 * Robolectric tests that drive the Account tab through inputs it must refuse or handle in a
 * special way. After each step they check the toast, the button label and the tab state. Each test
 * starts from openAccountTab and uses the helpers it inherits to reach the step under test.
 * requestOtp covers the steps from pressing REQUEST OTP to the start of the consent prompt.
 */
package com.jalvaTia.kc0521;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/** The Account tab's refusals and its other branches, grouped by job. */
public class AccountChecksTest extends AccountTestBase {

    /** REQUEST OTP until the consent prompt's activity is started; returns {its intent, the SMS text}. */
    private Object[] requestOtp() {
        press(R.id.cmd_Login);
        pressInDialog(R.id.btn_Agree);
        // The SMS body sent to the device's own number is kept so that a test can later hand it
        // back as the received message.
        String body = shadowOf(main).getNextStartedActivity().getStringExtra("sms_body");
        // Delivering the consent intent makes the tab start it for a result, and that request is
        // returned below.
        smsRetrieved(new Intent("com.google.android.gms.auth.api.phone.USER_CONSENT"));
        return new Object[]{shadowOf(main).getNextStartedActivityForResult().intent, body};
    }

    @Test
    public void refusesBadNumbersAbortedConsentForeignSmsAndWrongOtp() {
        openAccountTab();
        // An empty number and a number without a country code are both refused, and the button
        // stays at REQUEST OTP.
        enter(R.id.edText_EntPhoNum, "");
        assertEquals("jalvaTia error: Empty phone number.", toast());
        enter(R.id.edText_EntPhoNum, "91234567");
        assertEquals("jalvaTia error: Please enter country code.", toast());
        assertEquals("REQUEST OTP", text(R.id.cmd_Login));

        type(R.id.edText_EntPhoNum, "");
        // The typed text includes a space and a dash, yet the field must end up equal to PHONE.
        field(R.id.edText_EntPhoNum).append("+65 9123-4567");   // typed: the field keeps only what the code parses
        assertEquals(PHONE, text(R.id.edText_EntPhoNum));
        Object[] asked = requestOtp();
        // Cancelling the consent prompt aborts the request and returns the button to REQUEST OTP.
        result(main, (Intent) asked[0], Activity.RESULT_CANCELED, null);
        assertEquals("jalvaTia: Aborted REQ-OTP.", toast());
        assertEquals("REQUEST OTP", text(R.id.cmd_Login));

        asked = requestOtp();
        // A message other than the request body fails in the same way as a missing result (next
        // case): the OTP field stays empty.
        result(main, (Intent) asked[0], Activity.RESULT_OK, new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "See you at 6"));
        assertEquals("jalvaTia error: Fail to obtain OTP. Please try again.", toast());
        assertEquals("", text(R.id.edText_EntOtp));
        asked = requestOtp();
        result(main, (Intent) asked[0], Activity.RESULT_OK, null);
        assertEquals("jalvaTia error: Fail to obtain OTP. Please try again.", toast());
        assertEquals("", text(R.id.edText_EntOtp));

        asked = requestOtp();
        result(main, (Intent) asked[0], Activity.RESULT_OK, new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, (String) asked[1]));
        String otp = text(R.id.edText_EntOtp);
        // Whichever of 1111 and 2222 differs from the real OTP is entered, so the value is always
        // wrong. The state stays -1 until the real one is entered.
        enter(R.id.edText_EntOtp, otp.equals("1111") ? "2222" : "1111");
        assertEquals("jalvaTia error: OTP invalid.", toast());
        assertEquals(-1, state());
        enter(R.id.edText_EntOtp, otp);
        assertEquals(1, state());
    }

    @Test
    public void testNumberGetsItsOtpOnCancel() {
        openAccountTab();
        // A number one digit short only closes the dialog on Cancel.
        enter(R.id.edText_EntPhoNum, "+65912345");   // a digit short: Cancel only closes the dialog
        pressInDialog(R.id.btn_Cancel);
        assertEquals("REQUEST OTP", text(R.id.cmd_Login));
        // For this number, Cancel starts no SMS activity and moves the button to CHECK OTP, and
        // pressing it verifies the number directly.
        enter(R.id.edText_EntPhoNum, "+6500000001");
        pressInDialog(R.id.btn_Cancel);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("CHECK OTP", text(R.id.cmd_Login));
        press(R.id.cmd_Login);
        assertEquals("jalvaTia: OTP verified.", toast());
        assertEquals(1, state());
        // The number is saved without its leading plus sign.
        assertEquals("6500000001", pref("accPhoNum"));
    }

    @Test
    public void refusesEmptyUsernameBadPasswordLengthAndMismatch() {
        openAccountTab();
        verify(PHONE);
        enter(R.id.edText_EntUserName, "");
        assertEquals("jalvaTia error: Empty username.", toast());
        assertEquals("CREATE USERNAME", text(R.id.cmd_Login));
        enter(R.id.edText_EntUserName, "Ann");
        // Passwords of 5 and 7 digits are refused while 6 is accepted, so the length must be
        // exactly 6.
        enter(R.id.edText_EntUserPwd, "12345");
        assertEquals("jalvaTia error: Invalid password length.", toast());
        assertEquals("SET PASSWORD", text(R.id.cmd_Login));
        enter(R.id.edText_EntUserPwd, "123456");
        // The second entry is the confirmation, and its length is checked as well.
        enter(R.id.edText_EntUserPwd, "1234567");
        assertEquals("jalvaTia error: Invalid password length.", toast());
        assertEquals("SET PASSWORD", text(R.id.cmd_Login));
        enter(R.id.edText_EntUserPwd, "123456");
        enter(R.id.edText_EntUserPwd, "654321");
        assertEquals("jalvaTia error: Both passwords do not match.", toast());
        assertEquals("SET PASSWORD", text(R.id.cmd_Login));
        assertEquals(1, state());
        // After all these refusals, no account exists for the email.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword(EMAIL, "123456").isSuccessful());
    }

    @Test
    public void refusesBadPasswordsAtLogInAndReinstallLogIn() throws Exception {
        openAccountTab();
        verify(PHONE);
        createAccount("Ann", "123456");
        // Pressing the button logs out, so the following passwords are checked as a log-in; a
        // wrong one keeps state 3.
        press(R.id.cmd_Login);
        enter(R.id.edText_EntUserPwd, "12345");
        assertEquals("jalvaTia error: Invalid password length.", toast());
        enter(R.id.edText_EntUserPwd, "654321");
        assertEquals("jalvaTia error Invalid password.", toast());
        assertEquals(3, state());

        // After a reinstall, creating the same account leads to state 4, where a wrong password
        // gives the longer message.
        reinstall();
        verify(PHONE);
        createAccount("Ann", "123456");
        assertEquals(4, state());
        enter(R.id.edText_EntUserPwd, "12345");
        assertEquals("jalvaTia error: Invalid password length.", toast());
        enter(R.id.edText_EntUserPwd, "654321");
        assertEquals("jalvaTia error: Wrong password. Forget password? Please refer to 'About Us' to contact jalvaTia administrator for assistance.", toast());
        assertEquals(4, state());
        assertEquals("REINSTALL LOG IN", text(R.id.cmd_Login));
    }

    @Test
    public void refusesAWrongOldOrUnconfirmedNewPassword() throws Exception {
        openAccountTab();
        verify(PHONE);
        createAccount("Ann", "123456");
        services();
        press(R.id.imgView_ChgPassword);
        inDialog(R.id.edText_EntOldPassword, "654321");
        inDialog(R.id.edText_EntNewPassword, "111111");
        inDialog(R.id.edText_CfmNewPassword, "111111");
        pressInDialog(R.id.btn_Ok);
        assertEquals("jalvaTia error: Wrong old password.", toast());
        press(R.id.imgView_ChgPassword);
        inDialog(R.id.edText_EntOldPassword, "123456");
        inDialog(R.id.edText_EntNewPassword, "111111");
        inDialog(R.id.edText_CfmNewPassword, "222222");
        pressInDialog(R.id.btn_Ok);
        assertEquals("jalvaTia error: Wrong new password.", toast());
        // Neither refused dialog started a service, and the stored password and state 2 are
        // unchanged.
        assertEquals(0, services().size());
        assertEquals("123456", db("users/" + NUM + "/O/uP"));
        assertEquals(2, state());
    }

    @Test
    public void cropScreenThatCannotReadThePictureGivesTheTabBack() throws Exception {
        openAccountTab();
        verify(PHONE);
        // A plain 60x40 PNG stands as the picture picked from the gallery.
        File png = new File(app.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        press(R.id.img_ViewCamera);
        pressInDialog(R.id.btn_Gallery);
        result(main, shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        new File(app.getExternalFilesDir(""), "jalvaTia/.Data/tmp.png").delete();   // storage lost the picture
        // The crop screen is built from the intent that the tab started, then run until Done
        // finishes it.
        actSubr_AccCropProPic cropper = Robolectric.buildActivity(actSubr_AccCropProPic.class, crop).setup().get();
        idle(1100);
        cropper.findViewById(R.id.cmd_Done).performClick();
        idle(300);
        assertTrue(cropper.isFinishing());
        // The crop screen's result is passed back to the tab, which reports the abort and shows
        // the camera button again.
        result(main, crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals("jalvaTia: Abort create profile picture.", toast());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.img_ViewCamera).getVisibility());
    }
}
