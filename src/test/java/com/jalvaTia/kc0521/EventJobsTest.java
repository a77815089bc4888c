/*
 * Robolectric tests drive the app's event screens against a Firebase database and stand in for the
 * system pieces the app relies on. Helpers seed member accounts, events and inbox messages in the
 * caret-separated string layouts the app reads. They also seed SharedPreferences and contact
 * files, so the launcher starts as a configured account holder. Services the app starts or stops
 * are only run when runServices is called, so each step that may start one is followed by a call
 * to it, and open/back move between activity controllers in the system's lifecycle order. Each
 * test then clicks through screens and checks toasts, view text, notifications and the strings
 * written back to the database.
 */
package com.jalvaTia.kc0521;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Events, from the launcher's Home row through the event screen and its sub-screens. */
public class EventJobsTest extends AppTestBase {
    /**
     * Database keys for the three members; iAmAccountHolder derives the same keys from the contact
     * numbers by dropping the plus sign and the spaces, so "+65 8100 0002" becomes ALICE.
     */
    static final String ME = "6581000001", ALICE = "6581000002", BOB = "6581000003";

    /**
     * Class name to controller for each service started and not yet stopped; a LinkedHashMap so
     * reportRunning lists them in start order. A service class gets one controller, reused for
     * every later start.
     */
    private final Map<String, ServiceController<?>> services = new LinkedHashMap<>();
    /**
     * The launcher under test; replaced when a notification tap relaunches it.
     */
    private ActivityController<act_MainActivity> main;

    // ---- the device, the account and the other members ----

    /** A member's account as act_TablayoutAccount.createUserFireBase writes it, with twenty free slots. */
    static void member(String phone, String name) {
        // Every key goes into one map so a single updateChildren writes the whole account under
        // users/<phone> together.
        Map<String, Object> m = new HashMap<>();
        m.put("I/uM", phone);
        m.put("I/uN", name);
        m.put("I/uC", "SG");
        m.put("I/uP", 1);
        m.put("T/uT", "tok" + phone);
        // The share list: twenty "E<n>,0" pairs, one per slot, all free.
        m.put(phone + "L/uE", "E1,0,E2,0,E3,0,E4,0,E5,0,E6,0,E7,0,E8,0,E9,0,E10,0,E11,0,E12,0,E13,0,E14,0,E15,0,E16,0,E17,0,E18,0,E19,0,E20,0");
        // Each slot node holds "1", the same value the tests later expect in a slot after an event
        // is deleted or reset; i = 3 gives "E/E3/03", i = 10 gives "E/E10/010".
        for (int i = 1; i <= 20; i++) m.put("E/E" + i + "/0" + i, "1");
        db(phone).updateChildren(m);
    }

    /**
     * Every path is relative to "users/", so db("") is the users root, which lets one
     * updateChildren touch several members at once.
     */
    static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference("users/").child(path);
    }

    static Object value(String path) {
        // A one-element array, because the anonymous listener can only write to an effectively
        // final local.
        final Object[] out = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { out[0] = s.getValue(); }
            // A cancelled read leaves out[0] null, the same result as an absent value or a
            // listener that has not fired during the wait; assertNull checks rely on absent values
            // reading as null.
            public void onCancelled(DatabaseError e) { }
        });
        idle(10);
        return out[0];
    }

    /** I am an account holder (state 2) whose address book holds the given {name, number, has account} rows. */
    void iAmAccountHolder(String[]... contacts) throws Exception {
        // The account holder's own database account is written before the preferences, so the
        // launcher finds it on first start.
        member(ME, "Me");
        app.getSharedPreferences("userData", 0).edit().putInt("accConfigStatus", 2).putString("accPhoNum", ME)
                .putString("accPhoNumNoCty", "881000001").putString("accUserName", "Me").putString("accUserPwd", "abc123")
                .putString("accUserId", "uid1").putInt("accUserPicVer", 1).putString("accNewUserInform", "0")
                .putString("accUserAccCreaTime", "Account created on: 2024/05/01 , 1200hrs")
                .putString("accUserLoginTime", "Last log in:  2024/05/01 , 1200hrs").putString("accUserLogoutTime", "Last log out: -")
                .putString("enLocSharLat", "0").putString("enLocSharLong", "0")
                .putString("accUserConSync", "2024/05/01 , 1201hrs").putBoolean("accUserReadHelp", true).commit();
        // serviceLoadConCleanUp's files: all numbers (.con) and those with an account (.txt)
        StringBuilder con = new StringBuilder("Date: 2024/05/01\n"), txt = new StringBuilder("Date: 2024/05/01\n");
        // Each row goes into the address book and into the .con list; only rows whose third field
        // is "1" also go into the .txt list and get a database account. For example, Carl's "0"
        // leaves him out of createEvent's participant list.
        for (String[] c : contacts) {
            TestContacts.add(c[0], c[1], "com.google");
            // Normalises the shown number to the database key form, so "+65 8100 0003" becomes
            // BOB's key.
            String full = c[1].replace("+", "").replace(" ", "");
            con.append(full).append("^\n");
            if (c[2].equals("1")) {
                txt.append(full).append("^SG^1.0^\n");
                member(full, c[0]);
            }
        }
        // The directory may not exist in a fresh test environment, so it is created before the
        // files are written.
        File dir = new File(app.getExternalFilesDir("") + "/jalvaTia/.Data");
        dir.mkdirs();
        // Both files share one name stem; try-with-resources closes each writer before the app can
        // read the file.
        try (FileWriter w = new FileWriter(new File(dir, "202405011201.con"))) { w.write(con.toString()); }
        try (FileWriter w = new FileWriter(new File(dir, "202405011201.txt"))) { w.write(txt.toString()); }
    }

    /** Starts the launcher and lets the services it starts run until Home has its events. */
    void startApp() {
        // setup takes the launcher through create, start and resume.
        main = Robolectric.buildActivity(act_MainActivity.class).setup();
        idle(500);
        // Runs twice with waits between, because services started in the first round may start
        // others only after idling.
        runServices();
        idle(1000);
        runServices();
        idle(1000);
    }

    /** Runs the services the app has started or stopped since the last call, as the system would. */
    void runServices() {
        Intent i;
        // Starts are drained first. A second start of the same class reuses its controller and
        // delivers another startCommand to the same instance.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            String name = i.getComponent().getClassName();
            ServiceController<?> sc = services.get(name);
            if (sc == null) {
                try {
                    sc = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), i).create();
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
                services.put(name, sc);
            }
            // The intent is attached before startCommand so the service sees this start's extras,
            // not the first one's.
            sc.withIntent(i).startCommand(0, 1);
            // Refreshes the ActivityManager's running-service list after every change, so a query
            // made while the next service starts already sees the earlier ones.
            reportRunning();
        }
        while ((i = shadowOf(app).getNextStoppedService()) != null) {
            // A stop for a service this map never started is ignored, because sc is null.
            ServiceController<?> sc = services.remove(i.getComponent().getClassName());
            if (sc != null) sc.destroy();
            reportRunning();
        }
    }

    private void reportRunning() {
        // Rebuilt from the map each time, so the list holds exactly the services currently in the
        // map.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** Follows the activity that from started: from is paused, the new one shown, from stopped. */
    <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> cls) {
        // Throws if from started nothing, and the assert fails if it started a different class.
        Intent i = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // Pause old, set up new, stop old: the order Android uses, so code in onPause and onStop
        // sees the same sequence as on a device.
        from.pause();
        ActivityController<T> to = Robolectric.buildActivity(cls, i).setup();
        from.stop();
        idle(1500);
        runServices();
        return to;
    }

    /** The finished activity goes away and the one below it comes back. */
    void back(ActivityController<?> finished, ActivityController<?> below) {
        // Only an activity that called finish may be popped; the old screen is paused, the one
        // below restarted and resumed, and only then the old one stopped and destroyed.
        assertTrue(finished.get().isFinishing());
        finished.pause();
        below.restart().resume();
        finished.stop().destroy();
        idle(1500);
        runServices();
    }

    static void click(View v) {
        // The click runs synchronously, then the wait gives its posted work and dialogs time to
        // appear.
        v.performClick();
        idle(1100);
    }

    /** The row of the list (Home's events, the participants) whose first line reads text, or null. */
    static View find(Activity a, String text) {
        // A ListView creates child views only for rows on screen, so each position is selected and
        // the list measured and laid out again until row p is a child, then the children are
        // searched.
        ListView list = a.findViewById(R.id.listView1);
        for (int p = 0; p < list.getCount(); p++) {
            list.setSelection(p); // scrolled as far as needed
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            for (int i = 0; i < list.getChildCount(); i++) {
                View r = list.getChildAt(i);
                // The first child whose line_a text matches wins; an empty list or no match falls
                // through to null.
                if (line(r, R.id.line_a).equals(text)) return r;
            }
        }
        return null;
    }

    static View row(Activity a, String text) {
        View r = find(a, text);
        // The message names the missing row so a failure shows which text was expected.
        assertNotNull("no row " + text, r);
        return r;
    }

    /**
     * The most recently shown dialog, so each call sees whichever dialog the last click opened.
     */
    static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    static String text(View v) { return ((TextView) v).getText().toString(); }

    static String text(Activity a, int id) { return text(a.findViewById(id)); }

    static String line(View row, int id) { return text(row.findViewById(id)); }

    // ---- creating an event ----

    @Test
    public void createEvent() throws Exception {
        // Carl has no account, so he is in the address book but must not be offered as a
        // participant.
        iAmAccountHolder(new String[]{"Alice", "+65 8100 0002", "1"}, new String[]{"Bob", "+65 8100 0003", "1"},
                new String[]{"Carl", "+65 8100 0004", "0"});
        // A fixed passive-provider fix, so the event string's coordinates can be checked exactly.
        Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
        fix.setLatitude(1.2834);
        fix.setLongitude(103.8607);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);
        startApp();

        // "Event Name" labels a free slot on Home; picking it selects slot 1.
        click(row(main.get(), "Event Name"));
        assertEquals(1, act_MainActivity.ctEvtSel);
        ActivityController<act_HmConstTrackEvt> evt = open(main, act_HmConstTrackEvt.class);

        click(evt.get().findViewById(R.id.LinearLayout01));
        ((TextView) dialog().findViewById(R.id.edText_EntEvtTitle)).setText("Dinner");
        click(dialog().findViewById(R.id.btn_Ok));
        assertEquals("Dinner", text(evt.get(), R.id.txtView_SetEvtDes));

        click(evt.get().findViewById(R.id.LinearLayout02));
        ActivityController<act_HmConstTrackEvtCon> con = open(evt, act_HmConstTrackEvtCon.class);
        assertEquals(3, ((ListView) con.get().findViewById(R.id.listView1)).getCount()); // You, Alice, Bob: not Carl
        // recreate rebuilds the activity as a configuration change would; the count must survive
        // it.
        con.recreate();   // the phone is turned
        idle(1500);
        assertEquals(3, ((ListView) con.get().findViewById(R.id.listView1)).getCount());
        click(row(con.get(), "Alice"));
        // Me plus Alice, out of the limit of ten.
        assertEquals("2/10", text(con.get(), R.id.txtView_userCnt));
        click(con.get().findViewById(R.id.cmd_SetContacts));
        back(con, evt);
        assertEquals("Pending: 1", text(evt.get(), R.id.txtView_SetEvtPeople2));

        click(evt.get().findViewById(R.id.LinearLayout03));
        ActivityController<act_HmConstTrackEvtLoc> loc = open(evt, act_HmConstTrackEvtLoc.class);
        ((TextView) loc.get().findViewById(R.id.edText_LocDes)).setText("Marina Bay");
        click(loc.get().findViewById(R.id.cmd_SetLoc));
        back(loc, evt);
        assertEquals("Marina Bay", text(evt.get(), R.id.txtView_SetEvtLocation));

        assertEquals("Create Event", text(evt.get(), R.id.cmd_ButL));
        click(evt.get().findViewById(R.id.cmd_ButL));
        assertEquals("jalvaTia: Event created.", ShadowToast.getTextOfLatestToast());
        // The event string is checked field by field up to the title; the field after the last
        // caret is a time stamp.
        String event = (String) value(ME + "/E/E1/01");
        assertTrue(event, event.startsWith("2^" + ME + "^1^" + ALICE + "^0^3^1^`^Marina Bay^'^1.2834^103.8607^*^Dinner^"));
        // The stamp's first eleven characters are the date and a comma, so substring(11) keeps the
        // four-digit time. That time must open slot 1's share pair, followed by 2.
        String stamp = event.substring(event.lastIndexOf('^') + 1);
        // Alice's inbox holds one message whose stamp matches the date,time pattern; Bob was not
        // picked, so his inbox stays empty.
        assertTrue(((Map<?, ?>) value(ALICE + "/M")).values().toString()
                .matches("\\[3\\^" + ME + "\\^1\\^Dinner\\^\\d{4}/\\d\\d/\\d\\d,\\d{4}]"));
        assertEquals(null, value(BOB + "/M"));
        assertTrue(((String) value(ME + "/" + ME + "L/uE")).startsWith(stamp.substring(11) + ",2,E2,0,"));
        assertEquals("2*tok" + ALICE + ",*Dinner*" + ME, value("W/" + ME + "_1"));
        assertEquals("Admin: You", evt.get().getSupportActionBar().getTitle().toString());
        assertEquals("Your location is shared in this event", text(evt.get(), R.id.txtView_Msg));
        // The three button labels are joined so one assert checks all of them.
        assertEquals("Start Event Delete Event Hide Loc", text(evt.get(), R.id.cmd_ButL) + " "
                + text(evt.get(), R.id.cmd_ButR) + " " + text(evt.get(), R.id.cmd_ButC));

        evt.get().onBackPressed();
        back(evt, main);
        // Back on Home the new event fills the row that "Event Name" held.
        View home = row(main.get(), "Dinner");
        assertEquals("1", line(home, R.id.txtView_CTEvtIndex)); // its slot
        assertEquals("Admin: You", line(home, R.id.line_b));
        assertEquals("Sharing my location", line(home, R.id.line_d));
    }

    @Test
    public void createChecksNoNetworkUsedSlotInvalidEntryMaximumTen() throws Exception {
        // Ten members P0 to P9, so with me the pick exceeds the ten-person limit by one.
        String[][] people = new String[10][];
        for (int i = 0; i < 10; i++) people[i] = new String[]{"P" + i, "+65 8200 00" + (10 + i), "1"};
        iAmAccountHolder(people);
        startApp();

        // The network is cut before the event screen opens, so its first connection check fails
        // with a toast.
        network(false);
        click(row(main.get(), "Event Name"));
        ActivityController<act_HmConstTrackEvt> evt = open(main, act_HmConstTrackEvt.class);
        assertEquals("jalvaTia error: Weak or no internet connection.", ShadowToast.getTextOfLatestToast());
        back(evt, main);
        network(true);

        click(row(main.get(), "Event Name"));
        evt = open(main, act_HmConstTrackEvt.class);
        click(evt.get().findViewById(R.id.LinearLayout01));
        // An empty title is refused and the default title stays.
        click(dialog().findViewById(R.id.btn_Ok));
        assertEquals("jalvaTia error: Invalid entry.", ShadowToast.getTextOfLatestToast());
        assertEquals("My Event Title", text(evt.get(), R.id.txtView_SetEvtDes));
        click(evt.get().findViewById(R.id.LinearLayout03));
        ActivityController<act_HmConstTrackEvtLoc> loc = open(evt, act_HmConstTrackEvtLoc.class);
        // Clears the earlier toast so the next assert cannot pass on the title dialog's message.
        ShadowToast.reset();
        click(loc.get().findViewById(R.id.cmd_SetLoc));
        assertEquals("jalvaTia error: Invalid entry.", ShadowToast.getTextOfLatestToast());
        assertFalse(loc.get().isFinishing());
        loc.get().onBackPressed();
        back(loc, evt);

        click(evt.get().findViewById(R.id.LinearLayout02));
        ActivityController<act_HmConstTrackEvtCon> con = open(evt, act_HmConstTrackEvtCon.class);
        // Nine picks plus me reach 10/10; the tenth pick is refused and the count stays.
        for (int i = 0; i < 9; i++) click(row(con.get(), "P" + i));
        assertEquals("10/10", text(con.get(), R.id.txtView_userCnt));
        click(row(con.get(), "P9"));
        assertEquals("jalvaTia: Maximum 10 contacts.", ShadowToast.getTextOfLatestToast());
        assertEquals("10/10", text(con.get(), R.id.txtView_userCnt));

        // the slot is no longer reserved for this screen when it comes back
        con.get().onBackPressed();
        // Marks slot 1 as taken in the preferences while the event screen is away.
        app.getSharedPreferences("userData", 0).edit().putString("ctEvt1", "1").commit();
        back(con, evt);
        assertEquals("jalvaTia: This event has been used. Please use another event.", ShadowToast.getTextOfLatestToast());
        assertTrue(evt.get().isFinishing());

        // the network goes as the event is made: no notice is sent, and the screen closes
        back(evt, main);
        click(row(main.get(), "Event Name"));
        evt = open(main, act_HmConstTrackEvt.class);
        click(evt.get().findViewById(R.id.LinearLayout01));
        ((TextView) dialog().findViewById(R.id.edText_EntEvtTitle)).setText("Dinner");
        click(dialog().findViewById(R.id.btn_Ok));
        click(evt.get().findViewById(R.id.LinearLayout02));
        con = open(evt, act_HmConstTrackEvtCon.class);
        click(row(con.get(), "P0"));
        click(con.get().findViewById(R.id.cmd_SetContacts));
        back(con, evt);
        click(evt.get().findViewById(R.id.LinearLayout03));
        loc = open(evt, act_HmConstTrackEvtLoc.class);
        ((TextView) loc.get().findViewById(R.id.edText_LocDes)).setText("Marina Bay");
        click(loc.get().findViewById(R.id.cmd_SetLoc));
        back(loc, evt);
        // performClick without the wait, so the network is cut before the click's posted work
        // runs.
        evt.get().findViewById(R.id.cmd_ButL).performClick();
        network(false);
        idle(1100);
        assertEquals("jalvaTia error: Weak or no internet connection.", ShadowToast.getTextOfLatestToast());
        // No notice entry is written when creation fails.
        assertNull(value("W/" + ME + "_1"));
        evt.get().onBackPressed();
        back(evt, main);
    }

    // ---- participants ----

    /** My event in slot 1 as the app wrote it when I created it with these guests ({phone, status}). */
    static void myEvent(String title, String... guests) {
        // Builds the creator's event string. Each guest adds phone^0^status^ and the guest count
        // follows; myEvent("Dinner", ALICE, "3") gives the same prefix createEvent asserts.
        String s = "2^" + ME + "^1^";
        for (int i = 0; i < guests.length; i += 2) s += guests[i] + "^0^" + guests[i + 1] + "^";
        s += guests.length / 2 + "^`^Marina Bay^'^1.2834^103.8607^*^" + title + "^2024/05/01,1230";
        Map<String, Object> m = new HashMap<>();
        m.put("E/E1/01", s);
        // Slot 1's share pair holds the event's time and 2; the remaining slots stay free.
        m.put(ME + "L/uE", "1230,2,E2,0,E3,0,E4,0,E5,0,E6,0,E7,0,E8,0,E9,0,E10,0,E11,0,E12,0,E13,0,E14,0,E15,0,E16,0,E17,0,E18,0,E19,0,E20,0,");
        db(ME).updateChildren(m);
    }

    @Test
    public void adminAddsAndRemovesParticipant() throws Exception {
        iAmAccountHolder(new String[]{"Alice", "+65 8100 0002", "1"}, new String[]{"Bob", "+65 8100 0003", "1"});
        myEvent("Dinner", ALICE, "3");
        startApp();
        click(row(main.get(), "Dinner"));
        ActivityController<act_HmConstTrackEvt> evt = open(main, act_HmConstTrackEvt.class);
        assertEquals("Pending: 1", text(evt.get(), R.id.txtView_SetEvtPeople2));
        click(evt.get().findViewById(R.id.LinearLayout02));
        // Cut before the participant screen opens, so it shows the connection toast and keeps
        // Alice as Pending.
        network(false);
        ActivityController<act_HmConstTrackEvtCon> con = open(evt, act_HmConstTrackEvtCon.class);
        assertEquals("jalvaTia error: Weak or no internet connection.", ShadowToast.getTextOfLatestToast());
        assertEquals("Pending", line(row(con.get(), "Alice"), R.id.line_c));
        network(true);
        con.pause().resume(); // I look away and back: the last use is read now
        idle(1500);
        assertEquals(View.GONE, con.get().findViewById(R.id.prgbar_Wait).getVisibility());

        // Removes Bob's token node so adding him must work without one.
        db(BOB + "/T").setValue(null); // Bob's app has no push token
        click(row(con.get(), "Bob"));
        assertEquals("Add <Bob>", text(dialog().findViewById(R.id.txtView_Msg)));
        click(dialog().findViewById(R.id.btn_Ok));
        runServices();
        // Bob is appended after Alice and the guest count rises to 2.
        assertEquals("2^" + ME + "^1^" + ALICE + "^0^3^" + BOB + "^0^3^2^`^Marina Bay^'^1.2834^103.8607^*^Dinner^2024/05/01,1230^",
                value(ME + "/E/E1/01"));
        assertEquals("[6^" + ME + "^1^Dinner^2024/05/01,1230]", ((Map<?, ?>) value(BOB + "/M")).values().toString());
        assertEquals("Pending", line(row(con.get(), "Bob"), R.id.line_c));
        assertEquals(View.GONE, con.get().findViewById(R.id.prgbar_Wait).getVisibility());

        click(row(con.get(), "Alice"));
        assertEquals("Remove <Alice>", text(dialog().findViewById(R.id.txtView_Msg)));
        click(dialog().findViewById(R.id.btn_Ok));
        runServices();
        // After removal only Bob remains and the count drops back to 1.
        assertEquals("2^" + ME + "^1^" + BOB + "^0^3^1^`^Marina Bay^'^1.2834^103.8607^*^Dinner^2024/05/01,1230^",
                value(ME + "/E/E1/01"));
        assertEquals("[7^" + ME + "^1^Dinner^2024/05/01,1230]", ((Map<?, ?>) value(ALICE + "/M")).values().toString());
        assertEquals("2*tok" + ALICE + ",*Dinner*" + ME, value("W/" + ME + "_1"));
        assertEquals("2/10", text(con.get(), R.id.txtView_userCnt));
    }

    // ---- invitations ----

    /** host's event in its slot n, with me invited, and its invitation in my inbox, as the host's app writes them. */
    static void invite(String host, int n, String title, String code) {
        // The host's event lists me as its only guest. My inbox key ends in 10 + n and "ab", so
        // each slot gives a distinct key and, for two-digit values, keys sort in n order.
        String s = "2^" + host + "^" + n + "^" + ME + "^0^3^1^`^Cafe^'^1.3^103.8^*^" + title + "^2024/05/01,1230";
        db(host + "/E/E" + n + "/0" + n).setValue(s);
        db(ME + "/M/2405011230" + (10 + n) + "ab").setValue(code + "^" + host + "^" + n + "^" + title + "^2024/05/01,1230");
    }

    static Notification notification(int id) {
        // Null if no notification with that id was posted.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    static String shown(Notification n) {
        // Title and text joined as a single line for one assert.
        return n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void guestReceivesInvitationsAcceptsOneDeclinesOne() throws Exception {
        iAmAccountHolder(new String[]{"Alice", "+65 8100 0002", "1"}, new String[]{"Bob", "+65 8100 0003", "1"});
        startApp();
        main.pause().stop(); // I leave the app; the location service keeps reading my inbox
        invite(ALICE, 3, "Lunch", "3");
        idle(1000);
        assertEquals("Event Created: < Lunch > by Alice", shown(notification(1)));

        // the tap opens the launcher anew
        notification(1).contentIntent.send();
        // The tap's intent carries the notification id and is used to build a fresh launcher.
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(1, tap.getIntExtra("NotifyID", 0));
        main.destroy();
        main = Robolectric.buildActivity(act_MainActivity.class, tap).setup();
        idle(500);
        runServices();
        idle(1000);
        assertEquals("New Event", line(row(main.get(), "Lunch"), R.id.line_d));
        click(row(main.get(), "Lunch"));
        ActivityController<act_HmConstTrackEvt> evt = open(main, act_HmConstTrackEvt.class);
        assertEquals("Admin: Alice", evt.get().getSupportActionBar().getTitle().toString());
        assertEquals("Accept Event", text(evt.get(), R.id.cmd_ButL));
        click(evt.get().findViewById(R.id.cmd_ButL));
        runServices();
        assertEquals("jalvaTia: Event accepted.", ShadowToast.getTextOfLatestToast());
        // Alice's event now records me with my slot and a changed status.
        assertEquals("2^" + ALICE + "^3^" + ME + "^1^4^1^`^Cafe^'^1.3^103.8^*^Lunch^2024/05/01,1230^", value(ALICE + "/E/E3/03"));
        assertEquals("4^" + ALICE + "^3^Lunch^2024/05/01,1230^", value(ME + "/E/E1/01"));
        assertTrue(((String) value(ME + "/" + ME + "L/uE")).startsWith("1230,2,E2,0,"));
        assertEquals("Hide Loc", text(evt.get(), R.id.cmd_ButC));

        // the open screen follows the admin's event: Alice renames it, and Bob adds me to his
        db(ALICE + "/E/E3/03").setValue("2^" + ALICE + "^3^" + ME + "^1^4^1^`^Cafe^'^1.3^103.8^*^Late lunch^2024/05/01,1230^");
        idle(100);
        runServices();
        idle(1000);
        assertEquals("Late lunch", text(evt.get(), R.id.txtView_SetEvtDes));
        // The marker shows that the title changed since the screen opened.
        assertEquals(View.VISIBLE, evt.get().findViewById(R.id.txtView_SetEvtDesTitleUpd).getVisibility());
        assertEquals("4^" + ALICE + "^3^Late lunch^2024/05/01,1230^", value(ME + "/E/E1/01"));
        // Code "6" yields the "Added to Event" notice, under a different id than the first
        // invitation.
        invite(BOB, 2, "Tea", "6");
        idle(1000);
        assertEquals("Added to Event: < Tea > by Bob", shown(notification(2)));

        evt.get().onBackPressed();
        back(evt, main);
        click(row(main.get(), "Tea"));
        evt = open(main, act_HmConstTrackEvt.class);
        click(evt.get().findViewById(R.id.cmd_ButR));
        assertEquals("jalvaTia: Event declined.", ShadowToast.getTextOfLatestToast());
        assertEquals("2^" + BOB + "^2^" + ME + "^2^5^1^`^Cafe^'^1.3^103.8^*^Tea^2024/05/01,1230^", value(BOB + "/E/E2/02"));
        back(evt, main);
        assertNull(find(main.get(), "Tea"));
        // Declining frees slot 2, which goes back to "1".
        assertEquals("1", app.getSharedPreferences("userData", 0).getString("ctEvt2", ""));

        // nineteen more invitations fill the free slots; the next one is missed
        main.pause().stop();
        // Twenty invitations, n = 4 to 23, arrive while slots 2 to 20 are free: n = 4 to 22 fill
        // them, and n = 23 is missed.
        for (int n = 4; n <= 23; n++) invite(ALICE, n, "Event " + n, "3");
        idle(1000);
        assertEquals("Exceeded Event Quota: Missed Invitation from Alice", shown(notification(98)));
        // The nineteenth invitation, Alice's slot 22, lands in my slot 20.
        assertEquals("3^" + ALICE + "^22^Event 22^2024/05/01,1230", app.getSharedPreferences("userData", 0).getString("ctEvt20", ""));
    }

    // ---- hiding, renaming, leaving and deleting ----

    @Test
    public void adminHidesShowsRenamesAndDeletes() throws Exception {
        iAmAccountHolder(new String[]{"Alice", "+65 8100 0002", "1"});
        // Alice's status is set so the screen counts her as having accepted.
        myEvent("Dinner", ALICE, "4");
        startApp();
        click(row(main.get(), "Dinner"));
        ActivityController<act_HmConstTrackEvt> evt = open(main, act_HmConstTrackEvt.class);
        assertEquals("Accept: Admin + 1", text(evt.get(), R.id.txtView_SetEvtPeople));

        // Each press of the centre button flips slot 1's share pair between 2 and 1.
        click(evt.get().findViewById(R.id.cmd_ButC));
        assertEquals("Your location is NOT shared in this event", text(evt.get(), R.id.txtView_Msg));
        assertTrue(((String) value(ME + "/" + ME + "L/uE")).startsWith("1230,1,E2,0,"));
        assertEquals("0", app.getSharedPreferences("userData", 0).getString("accNotShareReason", ""));
        click(evt.get().findViewById(R.id.cmd_ButC));
        assertEquals("Your location is shared in this event", text(evt.get(), R.id.txtView_Msg));
        assertTrue(((String) value(ME + "/" + ME + "L/uE")).startsWith("1230,2,E2,0,"));

        click(evt.get().findViewById(R.id.LinearLayout01));
        // A title dialog on an existing event offers Update instead of creating.
        assertEquals("Update", text(dialog().findViewById(R.id.btn_Ok)));
        ((TextView) dialog().findViewById(R.id.edText_EntEvtTitle)).setText("Supper");
        click(dialog().findViewById(R.id.btn_Ok));
        assertEquals("jalvaTia: New event title updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("Supper", text(evt.get(), R.id.txtView_SetEvtDes));
        assertTrue(((String) value(ME + "/E/E1/01")).endsWith("^*^Supper^2024/05/01,1230^"));

        click(evt.get().findViewById(R.id.cmd_ButR));
        click(dialog().findViewById(R.id.btn_Cfm));
        assertEquals("jalvaTia: Event deleted.", ShadowToast.getTextOfLatestToast());
        // The admin sees only the deletion toast, not the one meant for guests.
        assertFalse(ShadowToast.showedToast("jalvaTia: Admin has deleted the event."));
        // Deletion resets my slot to "1", sends Alice a message and frees slot 1 in the share
        // list.
        assertEquals("1", value(ME + "/E/E1/01"));
        assertEquals("[8^" + ME + "^1^Supper^2024/05/01,1230]", ((Map<?, ?>) value(ALICE + "/M")).values().toString());
        assertTrue(((String) value(ME + "/" + ME + "L/uE")).startsWith("E1,0,E2,0,"));
        back(evt, main);
        assertNull(find(main.get(), "Supper"));
    }

    /** I accepted the events {host, host's slot, title} into my slots 1, 2, ... as the app writes it. */
    static void accepted(String[]... events) {
        // For event i, the host's string lists me holding my slot i + 1, and my slot holds the
        // host, the host's slot and the title.
        String share = "";
        for (int i = 0; i < events.length; i++) {
            String[] e = events[i];
            db(e[0] + "/E/E" + e[1] + "/0" + e[1]).setValue("2^" + e[0] + "^" + e[1] + "^" + ME + "^" + (i + 1)
                    + "^4^1^`^Cafe^'^1.3^103.8^*^" + e[2] + "^2024/05/01,1230^");
            db(ME + "/E/E" + (i + 1) + "/0" + (i + 1)).setValue("4^" + e[0] + "^" + e[1] + "^" + e[2] + "^2024/05/01,1230^");
            share += "1230,2,";
        }
        // Three accepted events give "1230,2," three times followed by free pairs from E4 to E20.
        for (int i = events.length + 1; i <= 20; i++) share += "E" + i + ",0,";
        db(ME + "/" + ME + "L/uE").setValue(share);
    }

    @Test
    public void guestLeavesAndIsRemovedAndSeesDeletion() throws Exception {
        iAmAccountHolder(new String[]{"Alice", "+65 8100 0002", "1"}, new String[]{"Bob", "+65 8100 0003", "1"});
        accepted(new String[]{ALICE, "3", "Lunch"}, new String[]{BOB, "2", "Tea"}, new String[]{ALICE, "4", "Supper"});
        startApp();

        click(row(main.get(), "Lunch"));
        ActivityController<act_HmConstTrackEvt> evt = open(main, act_HmConstTrackEvt.class);
        click(evt.get().findViewById(R.id.cmd_ButR));
        click(dialog().findViewById(R.id.btn_Cfm));
        assertEquals("jalvaTia: Event deleted.", ShadowToast.getTextOfLatestToast());
        // Leaving keeps me in Alice's event but with a changed status, and frees my slot.
        assertEquals("2^" + ALICE + "^3^" + ME + "^1^9^1^`^Cafe^'^1.3^103.8^*^Lunch^2024/05/01,1230^", value(ALICE + "/E/E3/03"));
        assertEquals("1", value(ME + "/E/E1/01"));
        back(evt, main);

        // Bob removes me while I look at his event
        click(row(main.get(), "Tea"));
        evt = open(main, act_HmConstTrackEvt.class);
        // Bob's event is rewritten without me, and a message is dropped in my inbox.
        db(BOB + "/E/E2/02").setValue("2^" + BOB + "^2^0^`^Cafe^'^1.3^103.8^*^Tea^2024/05/01,1230^");
        db(ME + "/M/240501124000ab").setValue("7^" + BOB + "^2^Tea^2024/05/01,1230");
        idle(1000);
        assertEquals("jalvaTia: Admin has removed you from event.", ShadowToast.getTextOfLatestToast());
        assertEquals("Removed from Event: < Tea > by Bob", shown(notification(102)));
        back(evt, main);

        // Alice deletes her event while I look at it
        click(row(main.get(), "Supper"));
        evt = open(main, act_HmConstTrackEvt.class);
        Map<String, Object> delete = new HashMap<>();
        delete.put(ALICE + "/E/E4/04", "1");
        delete.put(ME + "/M/240501124100ab", "8^" + ALICE + "^4^Supper^2024/05/01,1230");
        // Both paths are written in one update from the users root, so the screen sees the slot
        // change and the message together.
        db("").updateChildren(delete);
        idle(1000);
        assertEquals("jalvaTia: Admin has deleted the event.", ShadowToast.getTextOfLatestToast());
        assertEquals("Event Deleted: < Supper > by Alice", shown(notification(103)));
        back(evt, main);

        assertEquals("Deleted event. Please acknowledge", line(row(main.get(), "Tea"), R.id.line_d));
        assertEquals("Deleted event. Please acknowledge", line(row(main.get(), "Supper"), R.id.line_d));
        // Each free pair is five characters, so the first twenty are exactly slots 1 to 4, all
        // freed.
        assertEquals("E1,0,E2,0,E3,0,E4,0,", ((String) value(ME + "/" + ME + "L/uE")).substring(0, 20));
    }

    @Test
    public void anEventTheAdminLostIsResetAndAcknowledged() throws Exception {
        iAmAccountHolder(new String[]{"Alice", "+65 8100 0002", "1"});
        accepted(new String[]{ALICE, "3", "Lunch"});
        // The host's slot reads "1" with no inbox message, so only opening the screen can detect
        // the loss.
        db(ALICE + "/E/E3/03").setValue("1"); // Alice's app lost the event and sent no message
        startApp();
        click(row(main.get(), "Lunch"));
        ActivityController<act_HmConstTrackEvt> evt = open(main, act_HmConstTrackEvt.class);
        assertEquals("jalvaTia error: Admin event data had been deleted. Event shall be reset.", ShadowToast.getTextOfLatestToast());
        // Runs the services the reset started so they can write the slot and share list.
        runServices();
        idle(100);
        assertEquals("1", value(ME + "/E/E1/01"));
        assertTrue(((String) value(ME + "/" + ME + "L/uE")).startsWith("E1,0,E2,0,"));
        back(evt, main);
        View lunch = row(main.get(), "Lunch");
        assertEquals("Deleted event. Please acknowledge", line(lunch, R.id.line_d));
        // Tapping an acknowledge row shows a toast and removes the row from Home.
        click(lunch);
        assertEquals("jalvaTia: Acknowledged.", ShadowToast.getTextOfLatestToast());
        assertNull(find(main.get(), "Lunch"));
    }
}
