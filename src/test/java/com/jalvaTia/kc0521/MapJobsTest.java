/*
 * Robolectric tests for the live event map, the one-time "watching" notification and the screen
 * with my last uploaded location, each reached from the launcher. Native graphics mode is set so
 * that marker icon bitmaps hold real pixels that pixels() can count. The helpers write preferences
 * and users/ records in the shapes the app itself writes, then drive activities through the
 * screens stack: open() pushes whatever the top screen started and back() pops it. map(), marker()
 * and row() read back what the app handed the map and the member list. The static fields are reset
 * before and after each test because the sandbox keeps statics between tests.
 */
package com.jalvaTia.kc0521;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/** The live event map, the "I am watching" push, my last uploaded location: each from the launcher. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapJobsTest extends AppTestBase {
    static final String ME = "6591110000", ANN = "6591110001", BOB = "6591110002", CAT = "6591110003",
            DAN = "6591110004", EVE = "6591110005", FAY = "6591110006", GUS = "6591110007", ADAM = "6591110008",
            BEA = "6591110009";
    // my event in slot 1 as act_HmConstTrackEvt.saveEvtToFirebase writes it: admin, guests (number, their slot,
    // status 3 pending / 4 accepted / 9 left), guest count, address, place, title, creation time
    static final String LUNCH = "2^" + ME + "^1^" + ANN + "^3^4^" + BOB + "^5^4^" + CAT + "^0^3^" + DAN + "^2^4^" + EVE
            + "^6^9^" + FAY + "^4^4^" + GUS + "^7^4^7^`^Orchard Road^'^1.3048^103.8318^*^Lunch^2024/05/01,1230";
    /**
     * Adam's event in his slot 4, with me accepted in slot 2 and Cat pending: 2 guests.
     */
    static final String DINNER = "2^" + ADAM + "^4^" + ME + "^2^4^" + CAT + "^0^3^2^`^Marina^'^1.2834^103.8607^*^Dinner^2024/05/02,0900";
    /**
     * Bea's event in her slot 1, with me accepted in my slot 3: one guest.
     */
    static final String PICNIC = "2^" + BEA + "^1^" + ME + "^3^4^1^`^Zoo^'^1.4043^103.793^*^Picnic^2024/05/03,0800";

    /**
     * The top is the screen on display; open() pushes and back() pops.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    /** A fresh process, before and after: the app's statics outlive a test in Robolectric's sandbox, the clock does not. */
    @After
    public void freshProcess() {
        act_MainActivity.waitTimer00 = null;
        act_MainActivity.waitTimer01 = null;
        // Set through ReflectionHelpers, back to 0.
        ReflectionHelpers.setStaticField(act_HmConstTrackEvtLocStart.class, "tempIntCnt", 0);
        ReflectionHelpers.setStaticField(act_HmConstTrackEvtLocStart.class, "tempTokenCnt", 0);
    }

    @Before
    public void deviceAndAppState() {
        // Run here as well, so a test also starts from cleared statics when a test of another
        // class ran before it.
        freshProcess();
        // Only four of the members are in the address book.
        TestContacts.add("Ann", "+" + ANN, "com.google");
        TestContacts.add("Bob", "+" + BOB, "com.google");
        TestContacts.add("Cat", "+" + CAT, "com.google");
        TestContacts.add("Adam", "+" + ADAM, "com.google");
    }

    @Test
    public void watchOwnEventLive() {
        lunch();
        act_HmConstTrackEvtLocStart live = startEvent("Lunch");
        GoogleMap map = map(live);
        assertEquals("Admin: You", ((Toolbar) live.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(prefs().getBoolean("startCtTrkEvt_active", false));
        // The event running is kept as its slot number, 1.
        assertEquals("1", prefs().getString("startCtTrkEvtNum", ""));

        // the meeting place, me and the two members who share: blue for a fix of today, red for an older one
        assertEquals(4, map.getMarkers().size());
        // The meeting-place marker sits exactly at the event's coordinates.
        assertNotNull(marker(map, 1.3048, 103.8318));
        // My fix is from today: blue.
        assertTrue(pixels(marker(map, 1.304, 103.831), R.color.blue) > 0);
        assertTrue(pixels(marker(map, 1.305, 103.832), R.color.blue) > 0);
        assertEquals(0, pixels(marker(map, 1.305, 103.832), R.color.red));
        // Bob's fix is ten days old: red and no blue.
        assertTrue(pixels(marker(map, 1.306, 103.833), R.color.red) > 0);
        assertEquals(0, pixels(marker(map, 1.306, 103.833), R.color.blue));

        ListView list = live.findViewById(R.id.listView1);
        // Rows follow the guest order: me, Ann (watching, hence eye), Bob (old fix, date instead
        // of time), Cat pending, Dan hiding, Eve left, Fay's slot holding another time (MIA), Gus
        // without a fix (Wait).
        assertEquals("1210hrs 90% eye", row(list, 0));
        assertEquals("1200hrs 85% eye", row(list, 1));
        assertTrue(row(list, 2), row(list, 2).matches("> \\S+ 40%"));
        assertEquals("Pending", row(list, 3));
        assertEquals("Hide", row(list, 4));
        assertEquals("Left", row(list, 5));
        assertEquals("MIA", row(list, 6));
        assertEquals("Wait", row(list, 7));

        // my service uploads a new GPS fix: my marker follows within seconds; Ann's network fix waits for the round
        myFix(1.3045, 103.831, "1," + day(0) + "1211,89");
        Map<String, Object> fix = new HashMap<>();
        fix.put("uA", 1.3071);
        fix.put("uO", 103.8402);
        fix.put("uS", "2," + day(0) + "1205,84");
        db(ANN + "/" + ANN + "L").updateChildren(fix);
        // After four seconds only my marker has moved; Ann's stays at her old fix.
        idle(4000);
        assertNull(marker(map, 1.304, 103.831));
        assertTrue(pixels(marker(map, 1.3045, 103.831), R.color.blue) > 0);
        assertNotNull(marker(map, 1.305, 103.832));
        // Fifteen seconds in all: Ann's marker is redrawn green at the new fix and her row shows
        // the new time and battery.
        idle(11000);
        assertNull(marker(map, 1.305, 103.832));
        assertTrue(pixels(marker(map, 1.3071, 103.8402), R.color.green) > 0);
        assertEquals("1205hrs 84% eye", row(list, 1));
        // Moving markers replaces them, so the count stays 4.
        assertEquals(4, map.getMarkers().size());

        live.findViewById(R.id.btn_StopEvt).performClick();
        // Stop finishes the live map; back() then shows the event screen, which reports the end.
        assertTrue(live.isFinishing());
        back();
        assertEquals("jalvaTia: Event ended.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("startCtTrkEvt_active", true));
    }

    @Test
    public void viewPresetsDrivingModeMapTypeAndLegend() {
        lunch();
        act_HmConstTrackEvtLocStart live = startEvent("Lunch");
        GoogleMap map = map(live);

        // Option 6: a 1100 m circle on the meeting place, with the camera there at zoom 14.
        pick(live, 6);
        Circle circle = map.getCircles().get(0);
        assertEquals(1, map.getCircles().size());
        assertEquals(1100, circle.getRadius(), 0);
        assertEquals(1.3048, circle.getCenter().latitude, 1e-9);
        assertEquals(1.3048, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(14, map.getCameraPosition().zoom, 0);
        assertEquals("View 1km around location", ((TextView) live.findViewById(R.id.txtView_View)).getText().toString());

        // Option 5 moves the single circle to my uploaded location with a 220 m radius.
        pick(live, 5);
        assertEquals(1.304, map.getCircles().get(0).getCenter().latitude, 1e-9);
        assertEquals(220, map.getCircles().get(0).getRadius(), 0);
        assertEquals(1.304, map.getCameraPosition().target.latitude, 1e-9);

        // Option 10 turns on driving mode, which is saved as carMode and shown by the car icon.
        pick(live, 10);
        assertTrue(prefs().getBoolean("carMode", false));
        assertEquals(View.VISIBLE, live.findViewById(R.id.imgView_Car).getVisibility());

        live.findViewById(R.id.radBtn_ViewTerrain).performClick();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        live.findViewById(R.id.radBtn_ViewHybr).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());

        // Waits a second, then taps the info item, which opens the legend screen.
        idle(1000);
        shadowOf(live).clickMenuItem(R.id.imgView_Infor);
        Activity legend = open();
        assertTrue(legend instanceof act_HmConstTrackEvtLocStartInfor);
        assertEquals("Information", ((Toolbar) legend.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(((TextView) legend.findViewById(R.id.txtView_2)).getText().toString().contains("Pending: invitation not answered yet."));
    }

    @Test
    public void askMembersToLook() {
        lunch();
        act_HmConstTrackEvtLocStart live = startEvent("Lunch");
        // The alert item is visible before it is used.
        assertTrue(((Toolbar) live.findViewById(R.id.toolbar)).getMenu().findItem(R.id.imgView_Alert).isVisible());

        shadowOf(live).clickMenuItem(R.id.imgView_Alert);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Send one time notification to participant(s) that you are watching this event.",
                ((TextView) dialog.findViewById(R.id.txtView_Msg)).getText().toString());
        // Confirming writes the request and toasts.
        dialog.findViewById(R.id.btn_Ok).performClick();
        idle(100);

        // the members who share or have not answered yet, for the backend that sends the push
        assertEquals("1*tok" + ANN + ",tok" + BOB + ",tok" + CAT + ",tok" + DAN + ",*Lunch*" + ME + "*1230", value("W/" + ME + "_1"));
        assertEquals("jalvaTia: Notification sent.", ShadowToast.getTextOfLatestToast());
        // The item hides once used, making the notification one-time.
        assertFalse(((Toolbar) live.findViewById(R.id.toolbar)).getMenu().findItem(R.id.imgView_Alert).isVisible());
    }

    @Test
    public void liveMapWithoutLocationPermissionAndMemberWithoutMarker() {
        dinner();
        upload(ME, 0.0, 0.0, "1,Unk", shares(2, "0900", "2"), "0");   // a new account: nothing uploaded yet
        // Location access is refused before the live map opens.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        act_HmConstTrackEvtLocStart live = startEvent("Dinner");
        assertEquals("jalvaTia error: Please allow permission to ACCESS FINE LOCATION at App settings.", ShadowToast.getTextOfLatestToast());
        live.findViewById(R.id.radBtn_ViewTerrain).performClick();
        // The map type still changes without the permission.
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map(live).getMapType());
        idle(16000);
        // Sixteen seconds later not even Adam's fix has a marker.
        assertTrue(map(live).getMarkers().isEmpty());
        live.findViewById(R.id.btn_StopEvt).performClick();
        back();

        // Granted again; the event screen is back on top, so its Start button opens a new live
        // map.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        idle(1000);
        screens.peek().get().findViewById(R.id.cmd_ButL).performClick();
        live = open();
        idle(2000);
        GoogleMap map = map(live);
        assertEquals("Admin: Adam", ((Toolbar) live.findViewById(R.id.toolbar)).getTitle().toString());
        ListView list = live.findViewById(R.id.listView1);
        // Cat has never uploaded a location, so long-pressing her row only toasts.
        longPress(list, 2);
        assertEquals("jalvaTia: Cat\nMarker not available.", ShadowToast.getTextOfLatestToast());
        longPress(list, 0);
        assertEquals("jalvaTia: Adam", ShadowToast.getTextOfLatestToast());
        // Long-pressing Adam's row centres on his marker at zoom 19 and opens its info window.
        assertEquals(1.284, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(19, map.getCameraPosition().zoom, 0);
        assertTrue(marker(map, 1.284, 103.861).isInfoWindowShown());

        // my first GPS fix places my marker
        myFix(1.3045, 103.831, "1," + day(0) + "1211,89");
        idle(16000);
        // Sixteen seconds later my first fix has its own marker.
        assertNotNull(marker(map, 1.3045, 103.831));
    }

    @Test
    public void liveMapEndsWhenTheAdminDeletesOrTheEventIsGone() {
        dinner();
        picnic();
        act_HmConstTrackEvtLocStart live = startEvent("Dinner");
        db(ADAM + "/E/E4/04").setValue("1");              // Adam deletes the event
        // Just over a minute of scheduled work runs, enough for the live map to notice the slot
        // was cleared.
        idle(61000);
        assertEquals("jalvaTia: Admin has deleted the event.", ShadowToast.getTextOfLatestToast());
        assertTrue(live.isFinishing());
        // Row 1 is slot 2, the dinner's slot.
        assertEquals("8", act_MainActivity.evtTtlStatus[1][0]);
        // Two pops, the live map and then the event screen, leave the launcher on top for the next
        // startEvent.
        back();
        back();

        live = startEvent("Picnic");
        // Removes Bea's whole users/ record.
        db(BEA).setValue(null);                          // Bea's account is gone
        idle(61000);
        assertEquals("jalvaTia error: Event data is no longer available. The event shall be reset.", ShadowToast.getTextOfLatestToast());
        assertTrue(live.isFinishing());
        // Slot 3 is rewritten in the reset form, with type "3".
        assertTrue(prefs().getString("ctEvt3", "").startsWith("10^" + BEA + "^99^"));
        assertEquals("3", prefs().getString("ctEvt3Type", ""));
        Intent reset = null;
        // Keeps the last serviceUpdEvt intent started; its extras name the reset and slot 3.
        for (Intent i : shadowOf(app).getAllStartedServices()) if (i.getComponent().getClassName().endsWith("serviceUpdEvt")) reset = i;
        assertEquals("1", reset.getStringExtra("evtStr"));
        assertEquals("3", reset.getStringExtra("evtNum"));
    }

    @Test
    public void showMyLastUploadedLocation() {
        lunch();
        act_MainActivity main = startMain();
        // The menu item is visible because this account uploads locations.
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_6).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_6);
        Activity last = open();
        GoogleMap map = map((FragmentActivity) last);

        assertEquals("My Recent Update Location", ((Toolbar) last.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(((TextView) last.findViewById(R.id.txtView_Title1)).getText().toString()
                .startsWith("You are online and location updating is active."));
        // One marker at enLocSharLat and enLocSharLong; its title is enLocSharTime with "hrs"
        // appended.
        assertEquals(1, map.getMarkers().size());
        Marker marker = marker(map, 1.304, 103.831);
        assertEquals("2024/05/01 , 1210hrs", marker.getTitle());
        assertTrue(marker.isInfoWindowShown());
        assertEquals(1.304, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void lastLocationWithoutPermissionWithoutAnyLocationAndFromTheDevice() {
        lunch();
        // Refused before the launcher opens, so the location screen has no permission either.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        act_MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_6);
        Activity last = open();
        assertEquals("jalvaTia error: Please allow permission to ACCESS FINE LOCATION at App settings.", ShadowToast.getTextOfLatestToast());
        assertTrue(map((FragmentActivity) last).getMarkers().isEmpty());
        last.findViewById(R.id.radBtn_ViewHybr).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map((FragmentActivity) last).getMapType());
        // back() returns to the launcher so the menu can be used again.
        back();

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off and the uploaded coordinates 0, there is no location to show.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        prefs().edit().putString("enLocSharLat", "0").putString("enLocSharLong", "0").commit();  // nothing uploaded yet
        idle(1000);
        shadowOf(main).clickMenuItem(R.id.action_6);
        last = open();
        assertEquals("jalvaTia: Device location not available.", ShadowToast.getTextOfLatestToast());
        // The fallback marker sits at 0,0.
        assertEquals("jalvaTia default location", marker(map((FragmentActivity) last), 0, 0).getTitle());
        assertTrue(((TextView) last.findViewById(R.id.txtView_Title1)).getText().toString().startsWith("You are online but"));
        back();

        // with GPS on, the device's own last fix wins over the uploaded one
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.35);
        here.setLongitude(103.82);
        // The fix is given to the passive provider while GPS is enabled.
        shadowOf(lm).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        idle(1000);
        shadowOf(main).clickMenuItem(R.id.action_6);
        last = open();
        // Only the device fix is drawn; the uploaded one is not.
        assertEquals(1, map((FragmentActivity) last).getMarkers().size());
        assertNotNull(marker(map((FragmentActivity) last), 1.35, 103.82));
    }

    // ---- the state the app itself writes: account (state 2), event slots, members' uploads ----

    /** Me in state 2 as act_TablayoutAccount leaves it, my 20 event slots, my upload of today 12:10. */
    private void account(String shares) {
        // The preferences act_TablayoutAccount leaves for state 2, plus my share string and my
        // last upload as text.
        prefs().edit().putInt("accConfigStatus", 2).putString("accPhoNum", ME).putString("accPhoNumNoCty", "891110000")
                .putString("accUserName", "Me").putBoolean("accUserReadHelp", true).putString("accNotShareReason", "1")
                .putString("evtShareStatus", shares).putString("enLocSharLat", "1.304").putString("enLocSharLong", "103.831")
                .putString("enLocSharTime", "2024/05/01 , 1210").putInt("mMapBear", 0).commit();
        // The same 20 slot nodes as a new account: E/E3/03, E/E12/012 and so on.
        for (int i = 1; i <= 20; i++) db(ME + "/E/E" + i + "/0" + i).setValue("1");
        // My database upload matches the preference coordinates, from today at 12:10 with 90
        // percent.
        upload(ME, 1.304, 103.831, "1," + day(0) + "1210,90", shares, "0");
    }

    /** My location service uploads a GPS fix and keeps it in the preferences (serviceEnableLocSharing). */
    private void myFix(double lat, double lon, String uS) {
        // updateChildren replaces only the three fields and leaves uE and uN in place.
        Map<String, Object> fix = new HashMap<>();
        fix.put("uA", lat);
        fix.put("uO", lon);
        fix.put("uS", uS);
        db(ME + "/" + ME + "L").updateChildren(fix);
        // Only the latitude preference is updated.
        prefs().edit().putString("enLocSharLat", String.valueOf(lat)).commit();
    }

    /** Slot n and its copy for change checks; a guest's copy is the admin's event as last seen (chkChge). */
    private void slot(int n, String event, String seen) {
        // Written to both the preferences and my database slot, so that both places hold the same
        // event.
        prefs().edit().putString("ctEvt" + n, event).putString("ctEvtPrev" + n, seen).commit();
        db(ME + "/E/E" + n + "/0" + n).setValue(event);
    }

    /** What a member's app keeps at users/<p>/<p>L (serviceEnableLocSharing) and T/uT. */
    private void upload(String p, double lat, double lon, String uS, String uE, String uN) {
        // The whole L record is replaced, then uN and the push token "tok"+number are set.
        db(p + "/" + p + "L").setValue(new UserLocProfile(lon, lat, uE, uS));
        db(p + "/" + p + "L/uN").setValue(uN);
        db(p + "/T/uT").setValue("tok" + p);
    }

    private void lunch() {
        // My slot 1 holds the lunch's creation time 1230, shown.
        account(shares(1, "1230", "2"));
        slot(1, LUNCH, LUNCH);
        upload(ANN, 1.305, 103.832, "1," + day(0) + "1200,85", shares(3, "1230", "2"), "3");   // watching now
        // Bob's fix is ten days old.
        upload(BOB, 1.306, 103.833, "4," + day(-10) + "1200,40", shares(5, "1230", "2"), "0");
        upload(CAT, 0.0, 0.0, "1,Unk", shares(0, "", ""), "0");
        upload(DAN, 1.307, 103.834, "1," + day(0) + "1100,50", shares(2, "1230", "1"), "0");  // hides
        upload(EVE, 1.308, 103.835, "1," + day(0) + "1100,50", shares(0, "", ""), "0");
        upload(FAY, 1.309, 103.836, "1," + day(0) + "1100,50", shares(4, "0815", "2"), "0");  // her slot 4 holds another event
        upload(GUS, 0.0, 0.0, "1,Unk", shares(7, "1230", "2"), "0");
    }

    /** Adam's event 4, which I accepted into my slot 2 (act_HmConstTrackEvt.updHostDatabase). */
    private void dinner() {
        account(shares(2, "0900", "2"));
        // My slot holds the short guest form; the seen copy holds Adam's full event.
        slot(2, "4^" + ADAM + "^4^Dinner^2024/05/02,0900^", DINNER);
        db(ADAM + "/E/E4/04").setValue(DINNER);
        upload(ADAM, 1.284, 103.861, "1," + day(0) + "1000,70", shares(4, "0900", "2"), "0");
        upload(CAT, 0.0, 0.0, "1,Unk", shares(0, "", ""), "0");
    }

    /** Bea's event 1, accepted into my slot 3. */
    private void picnic() {
        slot(3, "4^" + BEA + "^1^Picnic^2024/05/03,0800^", PICNIC);
        db(BEA + "/E/E1/01").setValue(PICNIC);
        upload(BEA, 1.40, 103.79, "1," + day(0) + "0900,60", shares(1, "0800", "2"), "0");
        // Marks my slot 3 as shown for the picnic: "...,0900,2,E3,0,..." becomes
        // "...,0900,2,0800,2,...".
        String mine = shares(2, "0900", "2").replace("E3,0", "0800,2");
        prefs().edit().putString("evtShareStatus", mine).commit();
        // My database upload gets the same share string.
        upload(ME, 1.304, 103.831, "1," + day(0) + "1210,90", mine, "0");
    }

    /** uE / evtShareStatus: slot n holds the event's creation time and 2 shown / 1 hidden, the others E<i>,0. */
    static String shares(int n, String time, String flag) {
        StringBuilder s = new StringBuilder();
        // shares(2, "0900", "2") gives "E1,0,0900,2,E3,0,...,E20,0," with a trailing comma; n = 0
        // leaves every slot as E<i>,0.
        for (int i = 1; i <= 20; i++) s.append(i == n ? time + "," + flag : "E" + i + ",0").append(",");
        return s.toString();
    }

    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        // Month and day only, which the callers follow with hhmm in uS strings.
        return new SimpleDateFormat("MMdd").format(c.getTime());
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("userData", 0);
    }

    static DatabaseReference db(String path) {
        // Every path is relative to users/.
        return FirebaseDatabase.getInstance().getReference("users/" + path);
    }

    private static String value(String path) {
        String[] v = new String[1];
        // Reads once; idle(10) gives the callback time, and the result stays null if the node is
        // absent.
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { v[0] = s.getValue(String.class); }
            public void onCancelled(DatabaseError e) { }
        });
        idle(10);
        return v[0];
    }

    // ---- the device: starting what the app starts ----

    /** Launcher up, and the Home loader service it starts run as the system would. */
    private act_MainActivity startMain() {
        // The first queued service is taken as the Home loader and run with its own intent.
        screens.push(Robolectric.buildActivity(act_MainActivity.class).setup());
        Intent loader = shadowOf(app).getNextStartedService();
        Robolectric.buildService(serviceUpdTabHome.class, loader).create().startCommand(0, 1);
        idle(3000);
        return (act_MainActivity) screens.peek().get();
    }

    /** Home row with that title, its event screen, "Start Event". */
    private act_HmConstTrackEvtLocStart startEvent(String title) {
        // Reuses the top screen when there is one; it must then be the launcher.
        act_MainActivity main = screens.isEmpty() ? startMain() : (act_MainActivity) screens.peek().get();
        ListView events = main.findViewById(R.id.listView1);
        for (int i = 0; i < events.getChildCount(); i++) {
            View row = events.getChildAt(i);
            // Every row with a matching title gets the click.
            if (((TextView) row.findViewById(R.id.line_a)).getText().toString().equals(title)) {
                row.findViewById(R.id.linlay_SelEvtLView).performClick();
            }
        }
        Activity event = open();
        idle(1000);
        TextView start = event.findViewById(R.id.cmd_ButL);
        // The event screen must offer Start before it is pressed.
        assertEquals("Start Event", start.getText().toString());
        start.performClick();
        act_HmConstTrackEvtLocStart live = open();
        idle(2000);
        return live;
    }

    /** The activity the top screen started comes up over it. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open() {
        ActivityController<? extends Activity> top = screens.peek();
        // The top screen must have started an activity; its class is loaded from the intent.
        Intent next = shadowOf(top.get()).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Pausing the old screen before the new one is set up and stopping it afterwards
            // follows the order the system uses when one activity opens over another.
            top.pause();
            screens.push(Robolectric.buildActivity(type, next).setup());
            top.stop();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        idle(500);
        return (T) screens.peek().get();
    }

    /** The top screen has finished: the system destroys it and the one below comes back. */
    private void back() {
        // The finished screen is destroyed and the one below is restarted and resumed.
        screens.pop().pause().stop().destroy();
        screens.peek().restart().resume();
        idle(1000);
    }

    private static void pick(act_HmConstTrackEvtLocStart live, int option) {
        Spinner spinner = live.findViewById(R.id.spin_Opt1);
        // Builds the drop-down row for that option and clicks its layout, as a tap in the open
        // drop-down would.
        View item = ((SpinnerAdapter) spinner.getAdapter()).getDropDownView(option, null, spinner);
        item.findViewById(R.id.linlay_SpinnnerOpt).performClick();
    }

    private static void longPress(ListView list, int position) {
        // Calls the long-click listener directly with a freshly built row view, using the position
        // as the id too.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
    }

    /** A row of the member list as drawn: label, battery, Fast/Slow, and "eye" when the member looks on now. */
    private static String row(ListView list, int position) {
        // Each call builds the row view anew from the adapter, so it reflects the current data:
        // e.g. "1210hrs 90% eye".
        View v = list.getAdapter().getView(position, null, list);
        StringBuilder s = new StringBuilder(((TextView) v.findViewById(R.id.txtView_GuestName)).getText());
        for (int id : new int[]{R.id.txtView_BattPct, R.id.txtView_UpdState}) {
            if (v.findViewById(id).getVisibility() == View.VISIBLE) s.append(' ').append(((TextView) v.findViewById(id)).getText());
        }
        if (v.findViewById(R.id.img_GuestStare).getVisibility() == View.VISIBLE) s.append(" eye");
        return s.toString();
    }

    // ---- the map stand-in: what the app handed it ----

    static GoogleMap map(FragmentActivity a) {
        GoogleMap[] m = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(g -> m[0] = g);
        idle(10);
        return m[0];
    }

    static Marker marker(GoogleMap map, double lat, double lon) {
        for (Marker m : map.getMarkers()) {
            // Coordinates must match exactly, so the tests use the very values the app was given.
            if (m.getPosition().latitude == lat && m.getPosition().longitude == lon) return m;
        }
        return null;
    }

    /** Pixels of the marker's icon in exactly that colour. */
    private int pixels(Marker marker, int color) {
        // The icon bitmap is read through the "icon" and "bitmap" fields of the marker and its
        // icon.
        Bitmap icon = ReflectionHelpers.getField(ReflectionHelpers.getField(marker, "icon"), "bitmap");
        int c = app.getColor(color), n = 0;
        for (int x = 0; x < icon.getWidth(); x++) {
            // Only exact colour matches count, so blended edge pixels are not counted.
            for (int y = 0; y < icon.getHeight(); y++) if (icon.getPixel(x, y) == c) n++;
        }
        return n;
    }
}
