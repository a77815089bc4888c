/*
 * Tests the main activity's Home tab and the help screen under Robolectric, using
 * BackgroundJobsTest helpers to seed preferences, the device, Firebase data and service runs. Each
 * test seeds that state, builds act_MainActivity (usually through launch), then checks text views,
 * list adapter rows, menu icons, toasts and started intents. Static fields on act_MainActivity
 * such as adPopUp, accErrorCodeTotal and the itemToHide menu items are written before a build and
 * read after it, so a test must set them before launching. The later tests pause and stop their
 * controllers before building another activity.
 */
package com.jalvaTia.kc0521;

import static com.jalvaTia.kc0521.BackgroundJobsTest.ME;
import static com.jalvaTia.kc0521.BackgroundJobsTest.account;
import static com.jalvaTia.kc0521.BackgroundJobsTest.db;
import static com.jalvaTia.kc0521.BackgroundJobsTest.myEvent;
import static com.jalvaTia.kc0521.BackgroundJobsTest.runServices;
import static com.jalvaTia.kc0521.BackgroundJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;

/** The Home dashboard and the help screens. */
public class HomeHelpTest extends AppTestBase {

    /**
     * Runs BackgroundJobsTest's process start before every test, so each test begins from the same
     * shared setup.
     */
    @Before
    public void startProcess() {
        BackgroundJobsTest.startProcess();
    }

    /**
     * setup() drives the activity to resumed; the two Home services run only after that, and the
     * 2500 idle comes before returning so callers read the screen after the loads that the
     * services start.
     */
    static ActivityController<act_MainActivity> launch() {
        ActivityController<act_MainActivity> c = Robolectric.buildActivity(act_MainActivity.class).setup();
        runServices(serviceUpdTabHome.class, serviceEnableLocSharing.class);
        idle(2500);
        return c;
    }

    /**
     * Casts without checking, so an id that is missing or not a TextView fails the test with an
     * exception rather than an assertion.
     */
    static String text(android.app.Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Reads the adapter item rather than a child view, so it works for rows that have not been
     * laid out; position 0 is the top row.
     */
    static LstVwEvents row(act_MainActivity main, int position) {
        return (LstVwEvents) ((ListView) main.findViewById(R.id.listView1)).getAdapter().getItem(position);
    }

    @Test
    public void homeShowsMyEventsNewestFirstWithTheAdminMessages() {
        SharedPreferences prefs = account(2);
        // With accUserReadHelp true the first-run help dialog stays away;
        // firstRunHelpThenHelpScreenFromTheHealthIcon leaves it unset to get that dialog.
        prefs.edit().putBoolean("accUserReadHelp", true).commit();
        BackgroundJobsTest.device();
        // Event 3 is the later one, so Home should list Hike above Picnic; the true/false flag is
        // what the rows show as sharing or not sharing the location.
        myEvent(1, "Picnic", "2024/05/01,1030", true);
        myEvent(3, "Hike", "2024/06/02,0900", false);
        // The admin message is not on screen after the first load; it shows, with the "Message
        // from jalvaTia:" prefix, only after the pause and resume below.
        FirebaseDatabase.getInstance().getReference("users/" + ME + "/M/2405011030").setValue("z^Road closed on Sunday");
        // Set before the build so the activity's creation sees it.
        act_MainActivity.adPopUp = 1;

        // the phone is turned twice while the events still load: one poll is left, and it stops with its tab
        ActivityController<act_MainActivity> c = Robolectric.buildActivity(act_MainActivity.class).setup();
        c.recreate();
        c.recreate();
        runServices(serviceUpdTabHome.class, serviceEnableLocSharing.class);
        idle(2500);
        act_MainActivity main = c.get();
        assertEquals("WELCOME BACK", text(main, R.id.txt_lineA));
        assertEquals("Tia", text(main, R.id.txt_lineB));
        assertEquals("Online", text(main, R.id.txt_lineC));
        assertEquals("Ver. 1.0.0", text(main, R.id.txt_lineD));
        // Row 0 is event 3 and row 1 is event 1; row 2 is a further entry that shows "Please use
        // me".
        assertEquals("Hike", row(main, 0).evtTitle);
        assertEquals("Admin: You", row(main, 0).evtHostname);
        assertEquals("Since 2024/06/02,0900hrs", row(main, 0).evtDate);
        assertEquals("Not sharing my location", row(main, 0).evtState);
        assertEquals("Picnic", row(main, 1).evtTitle);
        assertEquals("Sharing my location", row(main, 1).evtState);
        assertEquals("Please use me", row(main, 2).evtState);
        // a fresh process is not monitored yet: the health icon says monitoring
        assertEquals(R.drawable.icon_monitor, shadowOf(act_MainActivity.itemToHide4.getIcon()).getCreatedFromResId());
        assertTrue(act_MainActivity.itemToHide4.isVisible());
        assertTrue(act_MainActivity.itemToHide6.isVisible());

        c.pause().resume();
        idle(2500);
        assertEquals("Message from jalvaTia: Road closed on Sunday", text(main, R.id.txtView_Message));
        // A second message under the same node replaces the shown one after the next resume and
        // makes menu item 7 visible.
        FirebaseDatabase.getInstance().getReference("users/" + ME + "/M/2405011031").setValue("y^1.2.0");
        idle(100);
        c.pause().resume();
        idle(2500);
        assertTrue(text(main, R.id.txtView_Message).startsWith("Message from jalvaTia: New jalvaTia app version 1.2.0 is available."));
        assertTrue(act_MainActivity.itemToHide7.isVisible());

        // the ad stand-ins fail every load; the page goes on working
        idle(30000);
        // After 30 s of failed loads the banner view is hidden, while the status line still reads
        // Online.
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertEquals("Online", text(main, R.id.txt_lineC));
        ListView events = main.findViewById(R.id.listView1);
        // Tapping the top row opens the tracking screen and records its event number: the top row
        // is Hike, event 3, hence ctEvtSel 3.
        events.getChildAt(0).findViewById(R.id.linlay_SelEvtLView).performClick();
        assertEquals(act_HmConstTrackEvt.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, act_MainActivity.ctEvtSel);

        // leaving with Back while a banner answer is on its way: no retry runs on the gone tab
        c.pause().resume();
        c.pause().stop().destroy();
        idle(7000);
    }

    @Test
    public void missingUserDataResetsTheAccount() {
        SharedPreferences prefs = account(2);
        BackgroundJobsTest.device();
        myEvent(1, "Picnic", "2024/05/01,1030", true);
        // Removing event 5's node while event 1 exists is what the app treats as missing user
        // data.
        FirebaseDatabase.getInstance().getReference("users/" + ME + "/E/E5").setValue(null);

        act_MainActivity main = launch().get();
        assertEquals("jalvaTia error: User data missing. Please setup account again.", ShadowToast.getTextOfLatestToast());
        // The account drops back to config status 1 and the user id is cleared, while the event
        // counter ctEvt1 stays "1".
        assertEquals(1, prefs.getInt("accConfigStatus", 0));
        assertEquals("1", prefs.getString("ctEvt1", ""));
        assertEquals("", prefs.getString("accUserId", "x"));
        assertNull(db("users/" + ME));
        // The delete-account service is started instead of location sharing, and the user's node
        // is gone from the database.
        assertTrue(started.contains(serviceUserDelAcc.class.getName()));
        assertFalse(started.contains(serviceEnableLocSharing.class.getName()));
        assertEquals("No account", text(main, R.id.txt_lineC));
        assertEquals("Please setup account", text(main, R.id.txt_lineB));
    }

    @Test
    public void homeLoadsWithNoShareStatusOnTheServer() {
        account(2).edit().putBoolean("accUserReadHelp", true).commit();
        BackgroundJobsTest.device();
        // With no share status on the server, Home still reaches Online and writes an eight-digit
        // uL value.
        FirebaseDatabase.getInstance().getReference("users/" + ME + "/" + ME + "L/uE").setValue(null);
        act_MainActivity main = launch().get();
        assertEquals("Online", text(main, R.id.txt_lineC));
        assertTrue(((String) db("users/" + ME + "/" + ME + "U/uL")).matches("\\d{8}"));
    }

    /** Account tab, then Home again: Home becomes visible with its view made. */
    static Dialog swipeAwayAndBack(act_MainActivity main) {
        ViewPager pager = main.findViewById(R.id.viewPager_Main);
        pager.setCurrentItem(1);
        idle(1000);
        pager.setCurrentItem(0);
        idle(1000);
        // The latest dialog can be one shown earlier and already dismissed; callers compare it by
        // identity to tell whether a new dialog appeared.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void contactsDeniedHomeStillShowsAnEventOfAnotherAdmin() {
        account(2).edit().putBoolean("accUserReadHelp", true).commit();
        BackgroundJobsTest.device();
        // An event hosted by another user, whose host is a phone number; with contacts denied the
        // row shows the number with a leading plus instead of a contact name.
        FirebaseDatabase.getInstance().getReference("users/" + ME + "/E/E2/02").setValue("4^6591112222^3^Lunch^2024/05/01,1230^");
        // Denied before launch, so the permission toast comes from the first load.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_CONTACTS);
        act_MainActivity main = launch().get();
        assertEquals("jalvaTia error: Please allow permission to READ CONTACTS at App settings.", ShadowToast.getTextOfLatestToast());
        swipeAwayAndBack(main);
        assertEquals("Lunch", row(main, 0).evtTitle);
        assertEquals("Admin: +6591112222", row(main, 0).evtHostname);
    }

    @Test
    public void homeLeftWhileReloadingKeepsTheNextInvitationNotice() {
        SharedPreferences prefs = account(2);
        prefs.edit().putBoolean("accUserReadHelp", true).commit();
        BackgroundJobsTest.device();
        ActivityController<act_MainActivity> c = launch();
        // a log in on the Account tab has Home wait for the events again; an invitation comes meanwhile
        prefs.edit().putBoolean("tabHomeDataLoad", false).commit();
        swipeAwayAndBack(c.get());
        FirebaseDatabase.getInstance().getReference("users/" + ME + "/M/240501123011ab").setValue("3^6591112222^3^Lunch^2024/05/01,1230");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Stopping after the first invitation is processed makes the next one arrive while the app
        // is in the background, so it becomes notification 2.
        c.pause().stop();   // the user leaves the app as it comes, and the next invitation is a notice
        FirebaseDatabase.getInstance().getReference("users/" + ME + "/M/240501123012ab").setValue("3^6591112222^4^Tea^2024/05/01,1230");
        idle(1000);
        assertTrue(EventJobsTest.shown(EventJobsTest.notification(2)).contains("< Tea >"));
        // Setting the flag finishes the reload; the idle gives any poll left from the stopped tab
        // a chance to run before the notice is checked.
        prefs.edit().putBoolean("tabHomeDataLoad", true).commit();   // serviceUpdTabHome has read the events
        idle(1000);
        assertNotNull(EventJobsTest.notification(2));   // no poll of the left tab refreshed it away
    }

    @Test
    public void firstRunHelpThenHelpScreenFromTheHealthIcon() {
        account(2);
        BackgroundJobsTest.device();
        // Set before launch; index 2 is the status date, which the help screen shows with "hrs"
        // appended.
        act_MainActivity.accErrorCodeTotal = new String[]{"1:24/10^3:9^4:F", "1,0", "2024/05/01 , 1030", "1,0"};
        ActivityController<act_MainActivity> first = launch();
        Dialog help = swipeAwayAndBack(first.get());
        assertTrue(help.isShowing());
        assertEquals(first.get().getString(R.string.readfogndhelp1), ((TextView) help.findViewById(R.id.txtView_Msg1)).getText().toString());
        help.findViewById(R.id.btn_Ok).performClick();
        assertFalse(help.isShowing());
        first.pause().stop();
        act_MainActivity main = launch().get();
        // After OK the second launch opens no new help dialog, so the latest dialog is still the
        // first one.
        assertEquals(help, swipeAwayAndBack(main));

        assertTrue(act_MainActivity.itemToHide4.isVisible());
        assertEquals(R.drawable.icon_notice, shadowOf(act_MainActivity.itemToHide4.getIcon()).getCreatedFromResId());
        shadowOf(main).clickMenuItem(R.id.action_4);
        Intent open = shadowOf(main).getNextStartedActivity();
        // The help screen is built from the intent that menu action_4 started.
        ActivityController<act_Help> helpScreen = Robolectric.buildActivity(act_Help.class, open).setup();
        act_Help screen = helpScreen.get();
        assertEquals("Status: Not ok, jalvaTia will continue to monitor", text(screen, R.id.txtView_5a));
        assertEquals("Status date: 2024/05/01 , 1030hrs", text(screen, R.id.txtView_5b));
        assertEquals("Issue(s): Please check H2 and H3", text(screen, R.id.txtView_5c));
        // Link taps that come too soon after an earlier one start nothing (see
        // helpLinksOpenTheBrowserOncePerTap), so the test waits 1100 before tapping.
        idle(1100);
        screen.findViewById(R.id.txtView_4b).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://support.google.com/accounts/answer/6179507?hl=en", browser.getDataString());

        // Up closes the screen and the system destroys it: nothing holds on to it afterwards
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        // A weak reference lets the test see whether anything still holds the destroyed screen
        // once its own references are cleared.
        WeakReference<act_Help> gone = new WeakReference<>(screen);
        helpScreen.pause().stop().destroy();
        helpScreen = null;
        screen = null;
        // Up to 20 collections with short idles between them; the loop stops as soon as the screen
        // is collected.
        for (int i = 0; i < 20 && gone.get() != null; i++) { System.gc(); idle(100); }
        assertNull(gone.get());
    }

    @Test
    public void healthCodeSetsTheIconAndHelpTellsTheIssue() {
        account(3);
        BackgroundJobsTest.device();
        // Each code is paired with the icon at the same index; account(3) makes every launch show
        // Offline.
        String[] codes = {"8", "0,0", "0,1"};
        int[] icons = {R.drawable.icon_monitor, R.drawable.icon_healthy, R.drawable.icon_notice};
        for (int i = 0; i < codes.length; i++) {
            act_MainActivity.accErrorCodeTotal = new String[]{"1:24/10", codes[i], "2024/05/01 , 1030", "0,0"};
            ActivityController<act_MainActivity> c = launch();
            assertEquals("Offline", text(c.get(), R.id.txt_lineC));
            assertTrue(codes[i], act_MainActivity.itemToHide4.isVisible());
            assertEquals(codes[i], icons[i], shadowOf(act_MainActivity.itemToHide4.getIcon()).getCreatedFromResId());
            // Each pass stops its activity before the next build reads the new codes.
            c.pause().stop();
        }

        // Each row holds a status date, a code, and the three expected help lines; a date that
        // cannot be read gives dashes on all three.
        String[][] lines = {{"Oops", "0,0", "Status: -", "Date: -", "Issue(s): -"},
                {"2024/05/01 , 1030", "0,0", "Status: Ok", "Status date: 2024/05/01 , 1030hrs", "Issue(s): None"},
                {"2024/05/01 , 1030", "0,1", "Status: Not ok, jalvaTia will continue to monitor", "Status date: 2024/05/01 , 1030hrs", "Issue(s): Please check H4"},
                {"2024/05/01 , 1030", "1,1", "Status: Not ok, jalvaTia will continue to monitor", "Status date: 2024/05/01 , 1030hrs", "Issue(s): Please check H2 and H3"}};
        for (String[] l : lines) {
            // The same code goes into indexes 1 and 3, and the date into index 2.
            act_MainActivity.accErrorCodeTotal = new String[]{"1:24/10", l[1], l[0], l[1]};
            act_Help screen = Robolectric.buildActivity(act_Help.class).setup().get();
            assertEquals(l[2], text(screen, R.id.txtView_5a));
            assertEquals(l[3], text(screen, R.id.txtView_5b));
            assertEquals(l[4], text(screen, R.id.txtView_5c));
        }
    }

    @Test
    public void helpLinksOpenTheBrowserOncePerTap() {
        act_Help screen = Robolectric.buildActivity(act_Help.class).setup().get();
        int[] links = {R.id.txtView_1b, R.id.txtView_1c, R.id.txtView_2b, R.id.txtView_2c, R.id.txtView_2d, R.id.txtView_2e,
                R.id.txtView_2f, R.id.txtView_3b, R.id.txtView_3c, R.id.txtView_4b};
        java.util.Set<String> pages = new java.util.HashSet<>();
        // The 1100 idle before each tap keeps taps apart; collecting the URLs in a set and
        // comparing its size with the link count proves all ten pages differ.
        for (int id : links) {
            idle(1100);
            screen.findViewById(id).performClick();
            Intent browser = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertTrue(browser.getDataString().startsWith("http"));
            pages.add(browser.getDataString());
        }
        assertEquals(links.length, pages.size());
        idle(1100);
        // Two taps with no wait between them start one browser intent, not two.
        screen.findViewById(R.id.txtView_2b).performClick();
        screen.findViewById(R.id.txtView_2c).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity() != null);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
