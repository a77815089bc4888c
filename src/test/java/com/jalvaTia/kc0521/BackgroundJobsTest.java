/*
 * Robolectric tests of background location sharing, its restart after boot, push messages and the
 * token refresh. Each test seeds a signed-in account with account(), optionally an event with
 * myEvent(), and a device with device(). It then drives the app through broadcasts, simulated
 * fixes, database writes and activity launches. runServices stands in for the system: it hands
 * queued service starts and stops to chosen classes and keeps the shared static running map and
 * started list, which startProcess empties before every test. Results are read back through db(),
 * the preferences, notification(), title()/text() and lastRequest().
 */
package com.jalvaTia.kc0521;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Sharing my location in the background, the restart after boot, push messages and the token. */
public class BackgroundJobsTest extends AppTestBase {
    static final String ME = "6591234567", ME_NO_CTY = "891234567", PWD = "abc123";
    /**
     * Twenty event slots E1..E20, each paired with 0; myEvent marks slot n as shared by turning
     * its "En,0" into "En,2".
     */
    static final String SHARE_NONE = "E1,0,E2,0,E3,0,E4,0,E5,0,E6,0,E7,0,E8,0,E9,0,E10,0,E11,0,E12,0,E13,0,E14,0,E15,0,E16,0,E17,0,E18,0,E19,0,E20,0";

    /** The services the device runs, and the class names of every service the app asked it to start. */
    static final Map<Class<?>, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    /**
     * The class name of every start request runServices took from the queue, in order; its size
     * doubles as the startId handed to startCommand.
     */
    static final List<String> started = new ArrayList<>();

    @Before
    public void resetServices() {
        startProcess();
    }

    /** The services of the last run are gone with its process. */
    static void startProcess() {
        // The controllers are dropped without destroy, as a killed process would drop them, so
        // nothing of one test's services is found by the next.
        running.clear();
        started.clear();
    }

    /** An account in that state, as the OTP check and act_TablayoutAccount.createUserFireBase leave it. */
    static SharedPreferences account(int state) {
        // The getCurrentUser() call a few lines down relies on this create leaving the new user
        // signed in.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(ME + "@user.example", PWD);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE);
        // commit() rather than apply() so the values are on disk before any activity or service
        // started later reads them.
        prefs.edit().putInt("accConfigStatus", state).putString("accPhoNum", ME).putString("accPhoNumNoCty", ME_NO_CTY)
                .putString("accUserPwd", PWD).putString("accUserName", "Tia")
                .putString("accUserId", FirebaseAuth.getInstance().getCurrentUser().getUid()).putInt("accUserPicVer", 1)
                .putString("enLocSharLat", "0").putString("enLocSharLong", "0").commit();
        // The four profile nodes I, A, O and MEL are written as the account flow would leave them;
        // the location starts at 0,0 with no event shared, so a later uA still at 0.0 proves that
        // no fix was published.
        UserAccProfile1 p1 = new UserAccProfile1(); p1.uM = ME; p1.uC = "SG"; p1.uN = "Tia"; p1.uP = 1d;
        UserAccProfile2 p2 = new UserAccProfile2(); p2.uA = "202401010800"; p2.uP = 1d;
        UserAccProfile3 p3 = new UserAccProfile3(); p3.uT = "tok-0"; p3.uP = PWD; p3.uI = prefs.getString("accUserId", "");
        UserLocProfile loc = new UserLocProfile(); loc.uO = 0.0; loc.uA = 0.0; loc.uE = SHARE_NONE; loc.uS = "1,Unk";
        DatabaseReference users = FirebaseDatabase.getInstance().getReference("users/");
        users.child(ME + "/I").setValue(p1);
        users.child(ME + "/A").setValue(p2);
        users.child(ME + "/O").setValue(p3);
        users.child(ME + "/" + ME + "L/").setValue(loc);
        users.child(ME + "/T/uT").setValue(p3.uT);
        // Fills all twenty event slots under E/En/0n with "1"; myEvent overwrites one, and
        // sharingEndsWithTheServiceWhenTheAccountIsReset deletes E5 and then expects users/ME to
        // be gone.
        for (int i = 1; i <= 20; i++) users.child(ME + "/E/E" + i + "/0" + i).setValue("1");
        return prefs;
    }

    /** Event slot n that I made, as act_HmConstTrackEvt.saveEvtToFirebase stores it, shared or not. */
    static String myEvent(int n, String title, String stamp, boolean shared) {
        // The '^'-separated event record carries ME as creator, n as its slot, then title and
        // stamp at the end; the other fields are copied as they are.
        String evt = "2^" + ME + "^" + n + "^6591112222^0^3^1^`^My Location^'^1.3^103.8^*^" + title + "^" + stamp;
        DatabaseReference users = FirebaseDatabase.getInstance().getReference("users/");
        users.child(ME + "/E/E" + n + "/0" + n).setValue(evt);
        // For n = 1 this writes "E1,2,E2,0,...,E20,0," with a trailing comma, while the other
        // slots stay at 0.
        if (shared) users.child(ME + "/" + ME + "L/uE").setValue(SHARE_NONE.replace("E" + n + ",0", "E" + n + ",2") + ",");
        return evt;
    }

    /** The device delivers every service start the app asked for to those classes (creating each once) and
     *  lists them as running; stops end them. */
    @SafeVarargs
    static void runServices(Class<? extends Service>... classes) {
        Application app = RuntimeEnvironment.getApplication();
        // At most five rounds: a service started by a service delivered in one round is delivered
        // in the next, and the loop ends after the first round that delivered nothing, once its
        // idle has run.
        for (int round = 0; round < 5; round++) {
            Intent intent;
            boolean any = false;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                started.add(intent.getComponent().getClassName());
                for (Class<? extends Service> cls : classes) {
                    if (!cls.getName().equals(intent.getComponent().getClassName())) continue;
                    ServiceController<? extends Service> c = running.get(cls);
                    // Each class is created once and then kept; a repeated start only calls
                    // startCommand on the existing instance, as the system does.
                    if (c == null) running.put(cls, c = Robolectric.buildService(cls, intent).create());
                    // withIntent makes onStartCommand see this start's intent and not the one the
                    // service was built with.
                    c.withIntent(intent).startCommand(0, started.size());
                    any = true;
                }
            }
            // Stops of a class that is not running, or not in classes, are taken from the queue
            // and ignored.
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                for (Class<? extends Service> cls : classes) {
                    if (cls.getName().equals(intent.getComponent().getClassName()) && running.containsKey(cls)) {
                        running.remove(cls).destroy();
                    }
                }
            }
            // The shadow ActivityManager then reports exactly the classes in running, so any app
            // check for a running service through getRunningServices matches the running map.
            List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
            for (Class<?> cls : running.keySet()) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app, cls);
                infos.add(info);
            }
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
            // A second of device time per round lets posted handlers, timers and database
            // callbacks run before the queues are checked again.
            idle(1000);
            if (!any) break;
        }
    }

    /** A value of the database stand-in, read as the app reads it. */
    static Object db(String path) {
        final Object[] out = {null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            // A missing node reads as null; if the listener has not been called within the 10 ms
            // idle, the result is null as well.
            public void onDataChange(DataSnapshot s) { out[0] = s.exists() ? s.getValue() : null; }
            public void onCancelled(DatabaseError e) { }
        });
        idle(10);
        return out[0];
    }

    static Notification notification(int id) {
        // Null when no notification with that id is posted, which the tests use to check that one
        // was never shown or was cancelled.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * Throws NullPointerException if the notification has no title extra.
     */
    static String title(Notification n) { return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString(); }

    /** Network up, location on with both providers, battery at 57%. */
    static LocationManager device() {
        // Mobile data stays down; network(true) only brings Wi-Fi up, and 57 is the battery level
        // that later appears at the end of uS.
        Application app = RuntimeEnvironment.getApplication();
        network(true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        return lm;
    }

    static Location fix(String provider, double lat, double lng) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // A 5 m accuracy and the current wall and elapsed-realtime clocks make the fix look fresh
        // to code that checks its age or accuracy.
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** The activity that `from` started, brought up as the device does, with `from` going to the background. */
    static <T extends android.app.Activity> ActivityController<T> next(ActivityController<?> from, Class<T> cls) {
        // The intent comes from the application's queue of started activities, so it must be the
        // next unconsumed one or the class check fails.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // pause before the new activity is set up and stop after, the order in which the system
        // moves `from` to the background.
        from.pause();
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        from.stop();
        idle(1000);
        return c;
    }

    /** The interval of the last location request on that provider. */
    static long lastRequest(LocationManager lm, String provider) {
        List<LocationRequest> requests = shadowOf(lm).getLocationRequests(provider);
        // The last request is the most recent one; an empty list throws IndexOutOfBoundsException.
        return requests.get(requests.size() - 1).getIntervalMillis();
    }

    @Test
    public void sharesMyLocationInTheForegroundUntilHiddenEverywhere() {
        // State 2 with event 1 shared, so the home tab's services start sharing in the foreground.
        SharedPreferences prefs = account(2);
        myEvent(1, "Picnic", "2024/05/01,1030", true);
        LocationManager lm = device();

        ActivityController<act_MainActivity> start = Robolectric.buildActivity(act_MainActivity.class).setup();
        act_MainActivity main = start.get();
        runServices(serviceUpdTabHome.class, serviceEnableLocSharing.class);
        assertEquals("Online", ((TextView) main.findViewById(R.id.txt_lineC)).getText().toString());
        assertEquals("1", prefs.getString("accNotShareReason", ""));
        assertTrue(running.containsKey(serviceEnableLocSharing.class));
        Service service = running.get(serviceEnableLocSharing.class).get();
        assertEquals(12345678, shadowOf(service).getLastForegroundNotificationId());

        // The fix at 1.300012, 103.800049 must come back as 1.3 and 103.8 within 1e-9, so the
        // published position is coarser than the fix; uS must read 1, eight digits, then the
        // battery level 57.
        shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 1.300012, 103.800049));
        idle(100);
        assertEquals(1.3, ((Number) db("users/" + ME + "/" + ME + "L/uA")).doubleValue(), 1e-9);
        assertEquals(103.8, ((Number) db("users/" + ME + "/" + ME + "L/uO")).doubleValue(), 1e-9);
        assertTrue(((String) db("users/" + ME + "/" + ME + "L/uS")).matches("1,\\d{8},57"));
        assertEquals("1.3", prefs.getString("enLocSharLat", ""));
        assertNotNull(db("users/" + ME + "/A/uA"));

        // After 31 s the foreground notification says updating is active and a status entry under
        // S exists.
        idle(31000);
        assertEquals("Location Updating Is Active", title(notification(12345678)));
        assertNotNull(db("users/" + ME + "/S/uE"));
        // An inbox message under M is read into adminGenMsg and its node removed from the
        // database.
        FirebaseDatabase.getInstance().getReference("users/" + ME + "/M/2405011030").setValue("z^Hello all");
        idle(100);
        assertTrue(prefs.getString("adminGenMsg", "").startsWith("Hello all^"));
        assertNull(db("users/" + ME + "/M"));

        // the event's live map: faster fixes while it is open
        ListView events = main.findViewById(R.id.listView1);
        events.getChildAt(0).findViewById(R.id.linlay_SelEvtLView).performClick();
        ActivityController<act_HmConstTrackEvt> evt = next(start, act_HmConstTrackEvt.class);
        Button startEvent = evt.get().findViewById(R.id.cmd_ButL);
        assertEquals("Start Event", startEvent.getText().toString());
        startEvent.performClick();
        ActivityController<act_HmConstTrackEvtLocStart> map = next(evt, act_HmConstTrackEvtLocStart.class);
        idle(31000);
        // 10 s fixes while the live map is open, back to 25 s once the event screen is in front
        // again.
        assertEquals(10000, lastRequest(lm, LocationManager.GPS_PROVIDER));
        map.pause().stop().destroy();
        evt.resume();
        idle(31000);
        assertEquals(25000, lastRequest(lm, LocationManager.GPS_PROVIDER));

        // Hide Loc in the one shared event: nothing is published, and the notification says so
        Button hide = evt.get().findViewById(R.id.cmd_ButC);
        assertEquals("Hide Loc", hide.getText().toString());
        // Hiding the location in the only shared event sets accNotShareReason to "0"; a later fix
        // at 1.35 must leave uA at 1.3.
        hide.performClick();
        idle(3000);
        assertEquals("0", prefs.getString("accNotShareReason", ""));
        assertEquals("Location Updating Is Deactivated", title(notification(12345678)));
        shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 1.35, 103.9));
        idle(100);
        assertEquals(1.3, ((Number) db("users/" + ME + "/" + ME + "L/uA")).doubleValue(), 1e-9);
    }

    /**
     * The big text when the notification has one, otherwise the plain text.
     */
    static String text(Notification n) { return n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT, n.extras.getCharSequence(Notification.EXTRA_TEXT)).toString(); }

    @Test
    public void backgroundSharingTellsWhyNothingIsPublished() {
        SharedPreferences prefs = account(2);
        // With reason "1" stored and the device booted, the service runs in the background at 10
        // min GPS and 12 min network intervals.
        prefs.edit().putString("accNotShareReason", "1").commit();
        LocationManager lm = device();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(100);
        runServices(serviceEnableLocSharing.class);
        assertEquals(600000, lastRequest(lm, LocationManager.GPS_PROVIDER));
        assertEquals(720000, lastRequest(lm, LocationManager.NETWORK_PROVIDER));

        // The airplane-mode broadcast carries its on/off state in the "state" extra, as the system
        // sends it.
        app.sendBroadcast(new Intent("android.intent.action.AIRPLANE_MODE").putExtra("state", true));
        idle(100);
        assertEquals("Location Updating Is Disabled", title(notification(12345678)));
        assertEquals("Your status is Online (Device in Airplane Mode)", text(notification(12345678)));
        app.sendBroadcast(new Intent("android.intent.action.AIRPLANE_MODE").putExtra("state", false));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle(100);
        assertTrue(text(notification(12345678)).contains("Location (GPS) Service is available"));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With the network down a network fix is not published: uA keeps the 0.0 that account()
        // wrote.
        network(false);
        shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 1.31, 103.81));
        idle(100);
        assertEquals("Location Updating Is Paused", title(notification(12345678)));
        assertTrue(text(notification(12345678)).contains("Network Connection is available"));
        assertEquals(0.0, ((Number) db("users/" + ME + "/" + ME + "L/uA")).doubleValue(), 1e-9);

        network(true);
        // 13 minutes pass before the next fix, which is taken under a German locale so that a
        // decimal comma in formatted numbers would show up in uS or uA.
        idle(13 * 60000);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);   // a comma as decimal separator
        try {
            shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 1.32, 103.81));
            idle(100);
        } finally {
            Locale.setDefault(locale);
        }
        // The status now starts with 4, and serviceHrBeUpdLoc holds a twelve-digit stamp.
        assertTrue(((String) db("users/" + ME + "/" + ME + "L/uS")).matches("4,\\d{8},57"));
        assertEquals(1.32, ((Number) db("users/" + ME + "/" + ME + "L/uA")).doubleValue(), 1e-9);
        assertTrue(prefs.getString("serviceHrBeUpdLoc", "").matches("\\d{12}"));
    }

    @Test
    public void bootRestartsSharingInTheForeground() {
        SharedPreferences prefs = account(2);
        // Flags left true by a previous run must be cleared by the boot receiver, which also
        // records the boot stamp and copies state 2 into accConfigStatusPlus.
        prefs.edit().putBoolean("main_activity_active", true).putBoolean("tab_home_active", true).commit();
        device();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(100);
        assertFalse(prefs.getBoolean("main_activity_active", true));
        assertFalse(prefs.getBoolean("tab_home_active", true));
        assertTrue(prefs.getString("serviceLastBootUp", "").matches("\\d{12}"));
        assertEquals(2, prefs.getInt("accConfigStatusPlus", 0));
        runServices(serviceEnableLocSharing.class);
        Service service = running.get(serviceEnableLocSharing.class).get();
        assertEquals(12345678, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(notification(12345678));
        // Exactly one location listener is registered after the restart.
        assertEquals(1, shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().size());
    }

    @Test
    public void sharingEndsWithTheServiceWhenTheAccountIsReset() {
        account(2).edit().putString("accNotShareReason", "1").commit();
        LocationManager lm = device();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(100);
        runServices(serviceEnableLocSharing.class);
        // With slot E5 gone the account no longer holds together; the next launch must stop the
        // sharing service and remove users/ME.
        FirebaseDatabase.getInstance().getReference("users/" + ME + "/E/E5").setValue(null);
        Robolectric.buildActivity(act_MainActivity.class).setup();
        runServices(serviceUpdTabHome.class, serviceEnableLocSharing.class);
        assertFalse(running.containsKey(serviceEnableLocSharing.class));
        assertNull(db("users/" + ME));

        // no fixes, timer or receivers outlive the service
        app.sendBroadcast(new Intent("android.intent.action.AIRPLANE_MODE").putExtra("state", true));
        idle(31000);
        assertNull(notification(12345678));
        assertNull(db("users/" + ME));
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
        FirebaseDatabase.getInstance().getReference("users/" + ME + "/M/240501123011ab").setValue("3^6591112222^1^Picnic^2024/05/01,1230");
        idle(100);
        assertNotNull(db("users/" + ME + "/M/240501123011ab"));    // nor does its inbox listener
    }

    @Test
    public void eachEventNotificationOpensItsOwnEvent() throws Exception {
        account(2);
        device();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(100);
        runServices(serviceEnableLocSharing.class);
        DatabaseReference inbox = FirebaseDatabase.getInstance().getReference("users/" + ME + "/M");
        // The messages carry 1 and 2 in their third field and must show as notifications 1 and 2;
        // tapping the second opens an activity with NotifyID 2.
        inbox.child("240501123011ab").setValue("3^6591112222^1^Picnic^2024/05/01,1230");
        inbox.child("240501123012ab").setValue("3^6591112222^2^Hike^2024/05/01,1230");
        idle(100);
        assertEquals("Event Created", title(notification(1)));
        notification(2).contentIntent.send();
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("NotifyID", 0));
    }

    @Test
    public void pendingInboxMessagesEachAddTheirOwnMember() throws Exception {
        account(2);
        device();
        TestContacts.add("Alice", "+65 9111 2222", "com.google");
        TestContacts.add("Bob", "+65 9333 4444", "com.google");
        // Runs the contact clean-up once directly, with Alice and Bob in the address book, before
        // the inbox messages exist.
        Robolectric.buildService(serviceLoadConCleanUp.class).create().startCommand(0, 1);
        idle(3000);
        UserAccProfile1 alice = new UserAccProfile1(); alice.uM = "6591112222"; alice.uC = "SG"; alice.uN = "Alice"; alice.uP = 1d;
        FirebaseDatabase.getInstance().getReference("users/6591112222/I").setValue(alice);
        // read in one batch when the service starts: Alice completed her account, Bob joined
        FirebaseDatabase.getInstance().getReference("users/" + ME + "/M/2024_05_01,0900a").setValue("c^6591112222");
        // Both inbox messages are waiting when sharing starts after boot, and each must add its
        // own number with "^SG^1^" to the user file.
        FirebaseDatabase.getInstance().getReference("users/" + ME + "/M/2024_05_01,0900b").setValue("a^6593334444^SG^1");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(100);
        runServices(serviceEnableLocSharing.class);
        String users = new String(Files.readAllBytes(new File(app.getExternalFilesDir(""),
                "jalvaTia/.Data/" + actSubr_Utilities.getUserFileName(app, ".txt")).toPath()));
        assertTrue(users, users.contains("6591112222^SG^1^"));
        assertTrue(users, users.contains("6593334444^SG^1^"));
    }

    @Test
    public void bootStartsSharingOnlyForAnAccount() {
        // Preferences are cleared and the started-service queue emptied in each pass, so a start
        // left from a previous state is not taken for this one.
        for (int state = 0; state <= 3; state++) {
            app.getSharedPreferences("userData", 0).edit().clear().putInt("accConfigStatus", state).commit();
            shadowOf(app).clearStartedServices();
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            idle(100);
            Intent start = shadowOf(app).getNextStartedService();
            // Only states 2 and 3 must put the sharing service first in the queue and copy their
            // state into accConfigStatusPlus; 0 and 1 leave it at 0.
            assertEquals("state " + state, state >= 2, start != null && start.getComponent().getClassName().equals(serviceEnableLocSharing.class.getName()));
            assertEquals(state >= 2 ? state : 0, app.getSharedPreferences("userData", 0).getInt("accConfigStatusPlus", 0));
        }
    }

    static RemoteMessage data(String title, String text) {
        // A data message whose payload holds only the title and text keys the service reads.
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("text", text);
        return new RemoteMessage(b);
    }

    @Test
    public void pushMessagesShowAndOpenTheAppAndTheTokenIsKept() throws Exception {
        SharedPreferences prefs = account(2);
        TestContacts.add("Alice", "+65 9111 2222", "com.google");
        serviceMyFbMsg fcm = Robolectric.buildService(serviceMyFbMsg.class).create().get();

        // The text holds the message, the sender's number and two more parts; the sender is
        // matched to the contact Alice, the notification gets id 151 on channel "Default", and
        // sharing is started.
        fcm.onMessageReceived(data("jalvaTia", "is waiting at the meeting place,6591112222,3,7"));
        Notification first = notification(151);
        assertEquals("jalvaTia", title(first));
        assertEquals("Alice is waiting at the meeting place", text(first));
        assertEquals("Default", first.getChannelId());
        assertEquals(serviceEnableLocSharing.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Tapping opens act_MainActivity with the last two parts as fcmIDStr, and the launched
        // activity stores 151 in fcmID.
        first.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(act_MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("3,7", tap.getStringExtra("fcmIDStr"));
        assertEquals("0", tap.getStringExtra("fcmAppOn"));
        Robolectric.buildActivity(act_MainActivity.class, tap).setup();
        assertEquals(151, prefs.getInt("fcmID", 0));

        // A notification message with gcm.n keys is shown as id 152 while 151 stays posted.
        Bundle n = new Bundle();
        n.putString("gcm.n.e", "1");
        n.putString("gcm.n.title", "jalvaTia news");
        n.putString("gcm.n.body", "Version 1.1 is out");
        fcm.onMessageReceived(new RemoteMessage(n));
        assertEquals("Version 1.1 is out", text(notification(152)));
        assertNotNull(notification(151));
        notification(152).contentIntent.send();
        Robolectric.buildActivity(act_MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals(152, prefs.getInt("fcmID", 0));

        // The new token goes to the preferences, to both O/uT and T/uT, and O/uD gets a
        // twelve-digit stamp.
        fcm.onNewToken("tok-1");
        assertEquals("tok-1", prefs.getString("accUserToken", ""));
        assertEquals("tok-1", db("users/" + ME + "/O/uT"));
        assertEquals("tok-1", db("users/" + ME + "/T/uT"));
        assertTrue(((String) db("users/" + ME + "/O/uD")).matches("\\d{12}"));
    }

    @Test
    public void pushDataNeedsFourPartsAndUnknownSendersShowTheirNumber() throws Exception {
        // fcmID is set to 250, yet the first shown notification below still gets id 151.
        account(2).edit().putInt("fcmID", 250).commit();
        serviceMyFbMsg fcm = Robolectric.buildService(serviceMyFbMsg.class).create().get();
        // A text with only three comma-separated parts shows nothing.
        fcm.onMessageReceived(data("jalvaTia", "hi,6591112222,3"));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // A sender not in the address book is shown as "+" and the number, ahead of the message.
        fcm.onMessageReceived(data("jalvaTia", "hi,6599990000,3,7"));
        assertEquals("+6599990000 hi", text(notification(151)));
        fcm.onMessageReceived(data("jalvaTia", "is on the way,6599990000,3,8"));   // the first not tapped yet
        assertEquals("+6599990000 hi", text(notification(151)));
        assertEquals("+6599990000 is on the way", text(notification(152)));
        notification(151).contentIntent.send();
        Robolectric.buildActivity(act_MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Ids keep rising, 151, 152, 153, after the first is tapped.
        fcm.onMessageReceived(data("jalvaTia", "is here,6599990000,3,9"));   // tapping the first does not rewind the count
        assertEquals("+6599990000 is on the way", text(notification(152)));
        assertEquals("+6599990000 is here", text(notification(153)));
    }

    @Test
    public void pushRestartsSharingWhenLoggedOut() {
        account(3);
        // The preferences say state 3 while the static is 0; the push must still start the sharing
        // service.
        act_MainActivity.accConfigStatus = 0;   // the push wakes a fresh process: the launcher has not run
        Robolectric.buildService(serviceMyFbMsg.class).create().get().onMessageReceived(data("jalvaTia", "hi,6599990000,3,7"));
        assertEquals(serviceEnableLocSharing.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
