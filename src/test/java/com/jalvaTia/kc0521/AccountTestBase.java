package com.jalvaTia.kc0521;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The Account tab driven as a user drives it, and the device parts around it (SMS app, consent, services). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AccountTestBase extends AppTestBase {
    static final String PHONE = "+6591234567", NUM = "6591234567", EMAIL = NUM + "@user.example";
    protected ActivityController<act_MainActivity> controller;
    protected act_MainActivity main;
    protected Fragment tab;

    @Before
    public void device() {
        // a new process: no OTP drawn yet
        ReflectionHelpers.setStaticField(act_TablayoutAccount.class, "optPass", 0);
        // the device's SMS app takes smsto: intents
        ComponentName sms = new ComponentName("com.android.mms", "com.android.mms.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sms);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("smsto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(sms, filter);
    }

    /** Starts the app and swipes to the Account tab. */
    protected void openAccountTab() {
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(act_MainActivity.class).setup();
        main = controller.get();
        idle(500);
        ((ViewPager) main.findViewById(R.id.viewPager_Main)).setCurrentItem(1);
        idle(500);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof act_TablayoutAccount) tab = f;
    }

    protected TextView field(int id) { return tab.getView().findViewById(id); }

    protected String text(int id) { return field(id).getText().toString(); }

    protected void type(int id, String text) { field(id).setText(text); }

    protected void press(int id) {
        tab.getView().findViewById(id).performClick();
        idle(300);
    }

    /** Types into the field and presses the Account tab's main button. */
    protected void enter(int field, String text) {
        type(field, text);
        press(R.id.cmd_Login);
    }

    protected void inDialog(int id, String text) { ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).setText(text); }

    protected void pressInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        idle(300);
    }

    protected static String toast() { return ShadowToast.getTextOfLatestToast(); }

    protected int state() { return app.getSharedPreferences("userData", 0).getInt("accConfigStatus", -1); }

    protected String pref(String key) { return app.getSharedPreferences("userData", 0).getString(key, null); }

    /** The value at a database path, read as the app reads it. */
    protected static Object db(String path) {
        final Object[] value = {null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            public void onCancelled(DatabaseError error) { }
        });
        idle(10);
        return value[0];
    }

    protected static byte[] stored(String name) {
        Task<byte[]> task = FirebaseStorage.getInstance().getReference().child(name).getBytes(1 << 20);
        idle(10);
        return task.isSuccessful() ? task.getResult() : null;
    }

    /** The backend leaves the queue gate open. */
    protected static void gateOpen() { FirebaseDatabase.getInstance().getReference("users/Z/F").setValue("0"); }

    /** Runs the app's services that were started since the last call, as the system would, when they are in run;
     *  returns the simple names of all that were started. */
    protected List<String> services(Class<?>... run) throws Exception {
        List<String> started = new ArrayList<>();
        Intent intent;
        int id = 1;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            started.add(name.substring(name.lastIndexOf('.') + 1));
            for (Class<?> c : run) {
                if (c.getName().equals(name)) {
                    Robolectric.buildService(c.asSubclass(Service.class), intent).create().startCommand(0, id++);
                    idle(300);
                }
            }
        }
        return started;
    }

    /** The SMS Retriever's broadcast for an SMS that arrived, carrying the consent prompt's intent; Play services
     *  sends it, holding the SMS Retriever's send permission. */
    protected static void smsRetrieved(Intent consent) {
        Intent broadcast = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        broadcast.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        broadcast.putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent);
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.requestedPermissions = new String[]{SmsRetriever.SEND_PERMISSION};
        gms.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        try {
            RuntimeEnvironment.getApplication().createPackageContext(gms.packageName, 0).sendBroadcast(broadcast);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        idle(300);
    }

    /** Signs the Auth stand-in out, as a new process of the app starts with no signed-in user. */
    protected static void noSignedInUser() {
        ReflectionHelpers.setField(FirebaseAuth.getInstance(), "currentUser", null);
    }

    /** Delivers an activity's result to the activity that started it for a result. */
    protected void result(Activity from, Intent request, int code, Intent data) {
        shadowOf(from).receiveResult(request, code, data);
        idle(300);
    }

    /** Verifying the number as the user does it: number, REQUEST OTP, Agree, the SMS comes back with consent, CHECK OTP. */
    protected void verify(String phone) {
        enter(R.id.edText_EntPhoNum, phone);
        pressInDialog(R.id.btn_Agree);
        Intent sms = shadowOf(main).getNextStartedActivity();
        Intent consent = new Intent("com.google.android.gms.auth.api.phone.USER_CONSENT");
        smsRetrieved(consent);
        result(main, shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms.getStringExtra("sms_body")));
        press(R.id.cmd_Login);
    }

    /** Creating the account as the user does it: username, password, the password again. */
    protected void createAccount(String name, String password) {
        enter(R.id.edText_EntUserName, name);
        enter(R.id.edText_EntUserPwd, password);
        enter(R.id.edText_EntUserPwd, password);
    }

    /** The app is removed and installed again: preferences and files are gone, nobody is signed in. */
    protected void reinstall() {
        app.getSharedPreferences("userData", 0).edit().clear().commit();
        delete(app.getExternalFilesDir(""));
        noSignedInUser();
        openAccountTab();
    }

    private static void delete(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) delete(k);
        f.delete();
    }

    /** Setting the profile picture up to the crop: camera icon, Gallery, the gallery app returns a picture (left red, right blue), the
     *  crop screen turns it right and crops it. */
    protected void pickPicture() throws Exception {
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 30, 40, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(30, 0, 60, 40, paint);
        File png = new File(app.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        press(R.id.img_ViewCamera);
        pressInDialog(R.id.btn_Gallery);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        result(main, pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        actSubr_AccCropProPic cropper = Robolectric.buildActivity(actSubr_AccCropProPic.class, crop).setup().get();
        idle(1100);
        cropper.findViewById(R.id.cmd_RotateR).performClick();
        idle(1100);
        cropper.findViewById(R.id.cmd_Done).performClick();
        idle(300);
        assertTrue(cropper.isFinishing());
        result(main, crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }
}
