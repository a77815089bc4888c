/*
 * Robolectric tests for the Invite tab, covering the address-book sync, row icons, invite dialogs
 * and inbox messages. Each test seeds the address book and the users/ database records, then opens
 * act_MainActivity on the Invite tab. It then runs the services the app queued, pulling their
 * start and stop intents from the shadow application's queues. screen and activity are replaced on
 * each openInvite, so taps and started-activity checks always refer to the newest launcher.
 * account() or synced() must run before the tab opens, because the tab reads the account state
 * from the userData preferences.
 */
package com.jalvaTia.kc0521;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** Invite a contact, sync the address book, keep contacts' status current (Invite tab). */
public class InviteJobsTest extends AppTestBase {
    /**
     * Phone numbers in the full form used as database keys and in the .txt and .con files; ME is
     * the device's own account.
     */
    private static final String ME = "6591234567", ALICE = "6581111111", BOB = "6582222222", CARL = "6583333333",
            DAN = "6584444444", ERIN = "6585555555";
    /**
     * Expected invite text: it is compared both to the SMS body extra and to the text query
     * parameter of the WhatsApp link.
     */
    private static final String INVITE = "Hi, let's join jalvaTia. Please download the app from Google Play Store. "
            + "\n\n https://play.google.com/store/apps/details?id=com.jalvaTia.kc0521";
    /**
     * Root of every member record; member(), inbox() and account() write under it, keyed by phone
     * number.
     */
    private final DatabaseReference users = FirebaseDatabase.getInstance().getReference("users/");
    /**
     * Replaced by each openInvite; earlier launchers are left as they are.
     */
    private ActivityController<act_MainActivity> screen;
    private act_MainActivity activity;

    /** Address book (Bob also on WhatsApp); Alice has an account with a picture, Carl one without. */
    @Before
    public void addressBookAndNetwork() {
        // Numbers are given in mixed formats (spaces, dash, plus prefix, no prefix); the .con
        // assertions expect each one normalised to the same full key as the constants.
        TestContacts.add("Alice", "+65 8111 1111", "com.google");
        TestContacts.add("Bob", "8222 2222", "com.google");
        // A second row for Bob with the WhatsApp account type is what later makes his row show
        // both SMS and WhatsApp icons.
        TestContacts.add("Bob", "8222 2222", "com.whatsapp");
        TestContacts.add("Carl", "8333-3333", "com.google");
        TestContacts.add("Dan", "84444444", "com.google");
        member(ALICE, 2);
        member(CARL, 1);
    }

    @Test
    public void accountCreationSyncsTheAddressBookAndLaterChangesAreCompared() throws Exception {
        // The account records must exist before the tab opens, or the tab treats the device as
        // having no account.
        account();
        ListView list = openInvite();
        // Before any sync the status text ends in 0 and Alice, although a member, still shows the
        // plain SMS icon.
        assertEquals("Syncing contacts with server...0", text(R.id.txtView_ConSync));
        assertEquals("sms", row(list, "Alice"));
        openTab(1);
        openTab(2);                         // to Account and back while the sync runs,
        screen.pause().stop().destroy();    // then Back: no refresh runs on the gone tab
        // Lets a second of scheduled work run while no launcher is shown.
        idle(1000);
        openInvite();
        // A picture for a number that is in no contact file; the sync is expected to delete it.
        File stale = new File(app.getExternalFilesDir(""), "jalvaTia/.Images/6589999999.png");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), new byte[]{1});

        // createUserFireBase starts it after writing the account records
        finish(Robolectric.buildService(serviceLoadConCleanUp.class).create().startCommand(0, 1));
        // The toast confirms the service reached the end of its work.
        assertEquals("jalvaTia: Contacts synced.", ShadowToast.getTextOfLatestToast());
        assertEquals(ALICE + "^SG^2.0^" + CARL + "^SG^1.0^", data(".txt"));
        // Every address-book number, sorted; Bob's two rows collapse into one entry and Dan has no
        // account but is still listed.
        assertEquals(ALICE + "^" + BOB + "^" + CARL + "^" + DAN + "^", data(".con"));
        // Alice's version-2 picture was downloaded under her number; stale.png was removed.
        assertTrue(image(ALICE).exists());
        assertFalse(stale.exists());
        idle(1000);
        // Fetched again because the tab rebuilt its list after the sync finished.
        list = list();
        assertTrue(text(R.id.txtView_ConSync).startsWith("Last contacts sync: "));
        assertEquals("user", row(list, "Alice"));
        assertEquals("sms+wa", row(list, "Bob"));
        assertEquals("user", row(list, "Carl"));

        finish(run(serviceCompareCon.class));   // the tab asks after each full list; nothing changed
        // An unchanged address book leaves the .con file unchanged.
        assertEquals(ALICE + "^" + BOB + "^" + CARL + "^" + DAN + "^", data(".con"));

        // Erin, who has a picture, joins the address book and Carl leaves it
        member(ERIN, 3);
        TestContacts.add("Erin", "+65 8555 5555", "com.google");
        // Removes every address-book row named Carl.
        TestContacts.rows.removeIf(r -> r[0].equals("Carl"));
        // Moving to Home and back rebuilds the Invite tab, which reloads contacts and asks for
        // serviceCompareCon again.
        openTab(0);
        list = openTab(2);
        assertEquals("sms", row(list, "Erin"));
        assertEquals("sms+wa", row(list, "Bob"));   // the rebuilt tab still knows Bob is on WhatsApp
        finish(run(serviceCompareCon.class));
        // Carl drops out of .txt and Erin is added with version 3.0; Alice's entry is carried
        // over.
        assertEquals(ALICE + "^SG^2.0^" + ERIN + "^SG^3.0^", data(".txt"));
        assertEquals(ALICE + "^" + BOB + "^" + DAN + "^" + ERIN + "^", data(".con"));
        assertTrue(image(ERIN).exists());
        // The same list object shows Erin as a user once the compare has written the new files.
        assertEquals("user", row(list, "Erin"));

        // logging in syncs again: the cached pictures are current, the last contact's (Erin) among them
        finish(Robolectric.buildService(serviceLoadConCleanUp.class).create().startCommand(0, 1));
        assertEquals("jalvaTia: Contacts synced.", ShadowToast.getTextOfLatestToast());
        // A second full sync leaves .txt unchanged, so the existing entries (Erin's last among
        // them) are kept.
        assertEquals(ALICE + "^SG^2.0^" + ERIN + "^SG^3.0^", data(".txt"));
    }

    @Test
    public void withoutNetworkTheSyncDropsItsPartialFileAndStartsAgain() throws Exception {
        account();
        // The sync is started with network(false) in effect.
        network(false);
        ServiceController<serviceLoadConCleanUp> sync = Robolectric.buildService(serviceLoadConCleanUp.class).create().startCommand(0, 1);
        idle(2000);
        // After two seconds the lookup for a .con file returns "x": the partial file is gone.
        assertEquals("x", actSubr_Utilities.getUserFileName(app, ".con"));
        // Another fifteen seconds let the service give up; it must have stopped itself for
        // finish() to pass.
        idle(15000);
        finish(sync);
        // On stopping, it asked to be started again.
        assertEquals(serviceLoadConCleanUp.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(ShadowToast.getTextOfLatestToast());
        // "Oops" is only the default, so this shows that no sync time was saved.
        assertEquals("Oops", app.getSharedPreferences("userData", 0).getString("accUserConSync", "Oops"));
    }

    @Test
    public void tappingAContactWithoutAccountOffersSmsAndWhatsAppInvites() throws Exception {
        ListView list = synced();
        ComponentName sms = new ComponentName("com.example.sms", "com.example.sms.Compose");   // the device's SMS app
        // An activity that handles SENDTO with the smsto scheme is registered, so an SMS app can
        // be resolved on this device.
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        sendTo.addDataScheme("smsto");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sms);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(sms, sendTo);

        // Bob is on WhatsApp, so the message offers both kinds of invite.
        Dialog dialog = tap(list, "Bob");
        assertEquals("Send SMS/WhatsApp Invite To < Bob >", ((TextView) dialog.findViewById(R.id.txtView_Msg)).getText());
        dialog.findViewById(R.id.btn_SendSms).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        // The recipient is the full stored number with a plus sign, not the address-book spelling.
        assertEquals("smsto:+" + BOB, started.getDataString());
        assertEquals(INVITE, started.getStringExtra("sms_body"));
        // Sending dismisses the dialog; each tap below opens a new one.
        assertFalse(dialog.isShowing());

        tap(list, "Bob").findViewById(R.id.btn_SendWA).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The WhatsApp invite is a wa.me link: the number is the path and the invite text is the
        // text query parameter.
        assertEquals("wa.me", started.getData().getHost());
        assertEquals("/" + BOB, started.getData().getPath());
        assertEquals(INVITE, started.getData().getQueryParameter("text"));

        // Dan has no WhatsApp row, so the message names SMS only and the WhatsApp button is GONE.
        dialog = tap(list, "Dan");
        assertEquals("Send SMS Invite To < Dan >", ((TextView) dialog.findViewById(R.id.txtView_Msg)).getText());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_SendWA).getVisibility());
        dialog.findViewById(R.id.btn_Cancel).performClick();
        // Cancel closes the dialog without starting anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noInviteToAnAppUserNorWhenNotOnline() throws Exception {
        ListView list = synced();
        // A row of an app user opens no dialog; a toast explains why instead.
        assertNull(tap(list, "Alice"));
        assertEquals("jalvaTia: Contact has already installed jalvaTia.", ShadowToast.getTextOfLatestToast());

        // logged out (3), then the account deleted (1: number still verified), then a fresh install (0)
        String[] expected = {"jalvaTia: Please create account to enable invite.",
                "jalvaTia: Please create account to enable invite.", null, "jalvaTia: Please log in to enable invite."};
        // Runs states 3, 1 and 0 in that order; expected is indexed by state, so its index 2 is
        // never read.
        for (int state : new int[]{3, 1, 0}) {
            // States below 3 wipe every preference, including the account.
            if (state < 3) app.getSharedPreferences("userData", 0).edit().clear().commit();
            // State 1 keeps the verified phone number, as after an account is deleted.
            if (state == 1) app.getSharedPreferences("userData", 0).edit().putString("accPhoNum", ME)
                    .putString("accPhoNumNoCty", "891234567").commit();
            app.getSharedPreferences("userData", 0).edit().putInt("accConfigStatus", state).commit();
            // Finishing and opening a new launcher makes the tab read the changed state.
            activity.finish();
            list = openInvite();
            // Only logged out (3) still shows Bob's invite icons; states 1 and 0 show none.
            assertEquals(state == 3 ? "sms+wa" : "none", row(list, "Bob"));
            // Cleared so the assertion sees only the toast from this tap.
            ShadowToast.reset();
            assertNull(tap(list, "Bob"));
            assertEquals(expected[state], ShadowToast.getTextOfLatestToast());
        }
        // No state from 3 down to 0 started an SMS or WhatsApp activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void contactsPermissionDeniedLeavesTheListEmptyAndSaysWhy() throws Exception {
        account();
        // Read access to contacts is refused before the tab first loads.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        ListView list = openInvite();
        assertEquals("jalvaTia error: Please allow permission to READ CONTACTS / WRITE EXTERNAL STORAGE  at App settings.",
                ShadowToast.getTextOfLatestToast());
        // With no permission the list never receives an adapter.
        assertNull(list.getAdapter());
        ((EditText) activity.findViewById(R.id.edText_SrhCon)).setText("Bo");   // a search finds no list to filter
        assertNull(list.getAdapter());
        // Home, Account, Home, Account: moving two tabs away from Invite lets its page go, so the
        // final step creates it again.
        openTab(0);
        openTab(1);
        openTab(0);
        assertNull(openTab(1).getAdapter());   // the Invite view is rebuilt beside Account
    }

    @Test
    public void inboxMessagesUpdateContactFilesPicturesAndInviteRows() throws Exception {
        ListView list = synced();
        member(BOB, 1);
        inbox("a^" + BOB + "^SG^1");   // read once when the service starts
        // Both services the launcher queued are run; the inbox message is handled while they are
        // running.
        run(serviceUpdTabHome.class);
        run(serviceEnableLocSharing.class);
        idle(2000);
        assertEquals("user", row(list, "Bob"));
        // The entry is appended with version 1 as it appears in the message, not 1.0.
        assertTrue(data(".txt").endsWith(BOB + "^SG^1^"));

        member(CARL, 4);                 // Carl's app uploaded a new picture
        // The e message carries only the new version; the app reads Carl's picture from storage.
        inbox("e^" + CARL + "^4");
        idle(2000);
        assertTrue(data(".txt").contains(CARL + "^SG^4^"));
        assertTrue(image(CARL).exists());
        assertEquals("user", row(list, "Carl"));

        inbox("b^" + ALICE);              // Alice deleted her account
        idle(2000);
        assertFalse(data(".txt").contains(ALICE));
        assertFalse(image(ALICE).exists());
        // Alice is still in the address book, so her row falls back to an SMS invite.
        assertEquals("sms", row(list, "Alice"));

        member(DAN, 1);                  // Dan completes his account
        inbox("c^" + DAN);
        idle(2000);
        assertTrue(data(".txt").endsWith(DAN + "^SG^1^"));
        assertEquals("user", row(list, "Dan"));
        // Starts as true, so if the listener never reports back, the assertion fails.
        final boolean[] left = {true};
        users.child(ME + "/M").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { left[0] = snapshot.exists(); }
            @Override public void onCancelled(DatabaseError error) { }
        });
        idle(100);
        // The M node must be empty after all four messages were handled.
        assertFalse("messages are deleted once read", left[0]);
    }

    // ---- the device and the other members ----

    /** The records act_TablayoutAccount.createUserFireBase leaves: state 2, logged in. */
    private void account() {
        // The auth user's uid is copied into the preferences and into the O record below.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(ME + "@user.example", "abc123");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The userData preferences a finished account creation leaves: state 2, number with and
        // without country part, password, name, uid, picture version and the time texts.
        app.getSharedPreferences("userData", 0).edit().putInt("accConfigStatus", 2).putString("accPhoNum", ME)
                .putString("accPhoNumNoCty", "891234567").putString("accUserPwd", "abc123").putString("accUserName", "Me")
                .putString("accUserId", uid).putInt("accUserPicVer", 1).putString("accNewUserInform", "1")
                .putString("accUserAccCreaTime", "Account created on: 2024/05/01 , 0900hrs")
                .putString("accUserLoginTime", "Last log in:  2024/05/01 , 0900hrs")
                .putString("accUserLogoutTime", "Last log out: -").putString("enLocSharLat", "0")
                .putString("enLocSharLong", "0").commit();
        users.child(ME + "/I").setValue(new UserAccProfile1(ME, "Me", 1d, "SG"));
        users.child(ME + "/A").setValue(new UserAccProfile2(1d, "202405010900"));
        users.child(ME + "/O").setValue(new UserAccProfile3(null, "abc123", uid));
        // My location record: both coordinates 0, all 20 event slots unshared and the status
        // "1,Unk".
        users.child(ME + "/" + ME + "L/").setValue(new UserLocProfile(0.0, 0.0,
                "E1,0,E2,0,E3,0,E4,0,E5,0,E6,0,E7,0,E8,0,E9,0,E10,0,E11,0,E12,0,E13,0,E14,0,E15,0,E16,0,E17,0,E18,0,E19,0,E20,0", "1,Unk"));
        // One node per event slot, keyed E<i>/0<i>: i = 3 gives E/E3/03 and i = 12 gives
        // E/E12/012.
        for (int i = 1; i <= 20; i++) users.child(ME + "/E/E" + i + "/0" + i).setValue("1");
    }

    /** Another member's account as their app stores it: I record, and from version 2 on the picture with its trailer. */
    private void member(String phone, int picVer) {
        // The version is stored as a double, so the sync files print it as, for example, 2.0.
        users.child(phone + "/I").setValue(new UserAccProfile1(phone, "M" + phone, (double) picVer, "SG"));
        // Versions 0 and 1 have no picture.
        if (picVer < 2) return;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 180×180 PNG, then as a trailer the first length+3 bytes of phone + length +
        // version; for Erin that is "6585555555" + "10" + "3", all 13 bytes.
        Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        png.write((phone + phone.length() + picVer).getBytes(), 0, phone.length() + 3);
        // Stored at the storage root under the bare phone number.
        FirebaseStorage.getInstance().getReference().child(phone).putBytes(png.toByteArray());
    }

    /** A message in my inbox as the backend fans it out: a^phone^country^picVer (joined), e^phone^picVer
     *  (new picture), b^phone (account deleted), c^phone (account completed). */
    private void inbox(String message) {
        // The key ends in 'a', 'b', 'c' and so on from the counter, so messages in one test get
        // distinct keys that sort in the order they were sent.
        users.child(ME + "/M/2024_05_01,0900" + (char) ('a' + messages++)).setValue(message);
    }
    /**
     * JUnit creates a new instance for each test, so the counter starts from 0 in every test.
     */
    private int messages;

    /** State 2 after the address-book sync, Invite tab shown. */
    private ListView synced() throws Exception {
        account();
        // The full sync runs before the launcher opens, so the tab starts with complete files.
        finish(Robolectric.buildService(serviceLoadConCleanUp.class).create().startCommand(0, 1));
        return openInvite();
    }

    private ListView openInvite() {
        // setup() creates, starts and resumes the launcher.
        screen = Robolectric.buildActivity(act_MainActivity.class).setup();
        activity = screen.get();
        // Lets Home finish loading before the tab changes.
        idle(1000);
        return openTab(2);
    }

    /** The user taps a tab, as on the device. */
    private ListView openTab(int tab) {
        ((TabLayout) activity.findViewById(R.id.tabLay_Main)).getTabAt(tab).select();
        idle(1000);
        return list();
    }

    /**
     * Only the Invite fragment's own view is searched, because R.id.listView1 is also used for the
     * Home list; null if that fragment is not attached.
     */
    private ListView list() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof act_TablayoutInvite) return f.getView().findViewById(R.id.listView1);
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row of that contact, scrolled into view. */
    private static View rowView(ListView list, String name) {
        // setSelection scrolls the row into the laid-out children; the child index is relative to
        // the first visible row, e.g. item 5 with row 3 first visible is child 2.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (!((LstVwContacts) list.getAdapter().getItem(i)).name.equals(name)) continue;
            list.setSelection(i);
            idle(100);
            return list.getChildAt(i - list.getFirstVisiblePosition());
        }
        // A name missing from the adapter fails the test here.
        throw new AssertionError("no row " + name);
    }

    /** What a row shows: "user" (flag), "sms", "sms+wa" (invite icons) or "none". */
    private static String row(ListView list, String name) {
        View row = rowView(list, name);
        // The member flag wins over the invite icons.
        if (row.findViewById(R.id.img_ViewFlag).getVisibility() == View.VISIBLE) return "user";
        if (row.findViewById(R.id.img_Sms).getVisibility() != View.VISIBLE) return "none";
        // The SMS icon is visible here; WhatsApp decides between the two kinds of invite.
        return row.findViewById(R.id.img_WhatsApp).getVisibility() == View.VISIBLE ? "sms+wa" : "sms";
    }

    /** Taps a row; returns the invite dialog it opened, or null. */
    private static Dialog tap(ListView list, String name) {
        // The same latest dialog before and after, or one that is already closed, means the tap
        // opened nothing.
        Dialog before = ShadowDialog.getLatestDialog();
        rowView(list, name).performClick();
        idle(100);
        Dialog after = ShadowDialog.getLatestDialog();
        return after != before && after.isShowing() ? after : null;
    }

    /** Runs the service the app last asked to start, with its intent, as the system does. */
    private <T extends Service> ServiceController<T> run(Class<T> type) {
        // Drains the started-service queue until an intent for this type comes up; intents for
        // other services taken on the way are dropped.
        Intent intent;
        do intent = shadowOf(app).getNextStartedService();
        while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
        assertNotNull(type.getSimpleName() + " was not started", intent);
        // Built with the app's own intent so its extras reach onStartCommand; three seconds let
        // its asynchronous work run.
        ServiceController<T> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        idle(3000);
        return service;
    }

    /** The service has stopped itself: the system destroys it. */
    private void finish(ServiceController<? extends Service> service) {
        // Waits for the work to end, then looks for the service's stop request; a service that
        // never stops itself fails here.
        idle(3000);
        String name = service.get().getClass().getName();
        Intent stopped;
        do stopped = shadowOf(app).getNextStoppedService();
        while (stopped != null && !stopped.getComponent().getClassName().equals(name));
        assertNotNull(name + " did not stop", stopped);
        // Destroying it stands for the system tearing it down after the stop request.
        service.destroy();
    }

    /** The newest .txt or .con file under .Data, without its date line and line ends. */
    private String data(String type) throws Exception {
        // getUserFileName gives the newest file of that type.
        String name = actSubr_Utilities.getUserFileName(app, type);
        String text = new String(Files.readAllBytes(new File(app.getExternalFilesDir(""), "jalvaTia/.Data/" + name).toPath()));
        // Drops the first line (the date) and joins the rest: "date\nA^\nB^\n" becomes "A^B^".
        return text.substring(text.indexOf('\n') + 1).replace("\n", "");
    }

    private File image(String phone) {
        return new File(app.getExternalFilesDir(""), "jalvaTia/.Images/" + phone + ".png");
    }
}
