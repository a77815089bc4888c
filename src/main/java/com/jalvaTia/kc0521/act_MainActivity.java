/*
 * Acts as the app's hub: it loads the saved account and event values into public static fields
 * shared by the tabs, the event screens and the services, then shows the Home, Account and Invite
 * tabs. onCreate runs in a fixed order: screen factor, loading preferences, the health check, the
 * Home load flags (starting the Home service when needed), the pager, notification extras and
 * finally permission requests. onResume and onDestroy write main_activity_active and appAwakeTime,
 * and chkHealth reads appAwakeTime on the next launch. The menu items are kept in static fields so
 * the tabs can show or hide them.
 */
package com.jalvaTia.kc0521;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Random;

/**
 * Launcher. Hosts the Home, Account and Invite tabs in a ViewPager and holds the values the tabs,
 * the event screens and the services share, loaded from the "userData" preferences in onCreate.
 * The pager keeps the setUserVisibleHint calls: Account and Invite refresh only from there.
 */
public class act_MainActivity extends AppCompatActivity {

    /**
     * The preferences file shared by every screen and service.
     */
    private static String userDataBase = "userData";

    public static SharedPreferences sharedPreferences;
    /**
     * For example, a 720 by 1600 screen gives 720 / 1080 = 0.667, and a 1440 wide screen gives
     * 1.333.
     */
    public static float screenFactor = 1f;

    //user account ===========================================================================
    public static int accConfigStatus = 0, accUserPicVer = 0;
    public static String accPhoNum = "Oops", accPhoNumNoCty = "Oops", phoNumCtyCodNum = "", phoNumCtyCodLet = "";
    public static String accUserName = "", accUserPwd = "", accUserId = "";
    public static String accUserAccCreaTime = "Oops", accUserLoginTime = "Oops", accUserLogoutTime = "Oops", accUserConSync = "Oops";
    public static String accNotShareReason = "0", accNewUserInform = "0", accNewProPicInform = "0", accDelInform = "0";
    /**
     * One flag per topic slot, each followed by a comma; it is also the fallback in loadUserData.
     */
    public static String accUserSubscribeTopic = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,";
    public static boolean accUserReadHelp = false;
    // {trace, health code ("9" = not monitored, keeps action_4 hidden; "8" = monitoring), status date, "a,b"}
    public static String[] accErrorCodeTotal = {"0", "9", "Oops", "0,0"};

    //events =================================================================================
    public static String[][] evtTtlStatus = new String[20][];
    /**
     * Pairs of event label and sharing flag for all twenty slots.
     */
    public static String evtShareStatus = "E1,0,E2,0,E3,0,E4,0,E5,0,E6,0,E7,0,E8,0,E9,0,E10,0,E11,0,E12,0,E13,0,E14,0,E15,0,E16,0,E17,0,E18,0,E19,0,E20,0";
    /**
     * ctEvtSel counts from 1 (screens index with ctEvtSel - 1); the ctEvt*Set flags become 1 once
     * an edit screen stores its value.
     */
    public static int ctEvtSel = 0, ctEvtDesSet = 0, ctEvtConSet = 0, ctEvtLocSet = 0;
    public static String ctEvtXStr = "1", ctEvtConInfor = "Accept: ", ctEvtDesInfor = "My Event Title", ctEvtLocInfor = "My Location";
    /**
     * Written by the location screen's Set Location and read when it is opened again.
     */
    public static double meetUpNowLat = 0, meetUpNowLong = 0;

    //comm with services and tabs =============================================================
    public static int trgEvtId = 0, tabAccState = 0, evtLoadPct = 0, conLoadPct = 0;
    public static String trgPhoNum = "", uniStr = "";
    public static Bitmap tabAccPic;
    public static byte[] tabAccPicBytes;
    public static boolean stopListener = false;
    public static String adminVerName = "Oops", adminGenMsg = "Oops";
    /**
     * nextInt(6) gives 0 to 5, so adPopUp is 5 to 10.
     */
    public static int adPopUp = new Random().nextInt(6) + 5, adPopUpCnt = 0;
    public static long btnLastClick = 0;
    public static CountDownTimer waitTimer2, waitTimer00, waitTimer01;

    public static Menu itemMenu;
    /**
     * Null until onCreateOptionsMenu runs.
     */
    public static MenuItem itemToHide4, itemToHide6, itemToHide7;

    private ViewPager viewPager;
    private Boolean TF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(this, R.style.convergenceTextAppearance);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        // Picture sizes in the tabs are pixel sizes drawn for a 1080px wide phone screen; the
        // shorter side keeps the factor the same in both orientations.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // For example, 1080 by 2340 gives exactly 1.0.
        screenFactor = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / 1080f;

        // loadUserData has to come first: chkHealth and the editor below use the sharedPreferences
        // and accConfigStatus it sets.
        loadUserData();
        chkHealth();

        // Home polls tabHomeDataLoad; serviceUpdTabHome sets it once the events are loaded
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Home is the first page shown; the page listener keeps this flag up to date after that.
        editor.putBoolean("tab_home_postion", true);
        if (accConfigStatus == 2 || accConfigStatus == 3) {
            editor.putBoolean("tabHomeDataLoad", false);
            // commit writes synchronously, so the service started next reads tabHomeDataLoad as
            // false.
            editor.commit();
            startService(new Intent(getApplicationContext(), serviceUpdTabHome.class));
        } else {
            editor.putBoolean("tabHomeDataLoad", true);
            editor.commit();
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager_Main);
        // setupWithViewPager takes the tab labels from getPageTitle.
        viewPager.setAdapter(new TabPagerAdapter());
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLay_Main);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Only position 0 (Home) sets the flag true.
                editor.putBoolean("tab_home_postion", position == 0);
                editor.commit();
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Notification taps (serviceMyFbMsg: fcmID, which that service counts itself, serviceEnableLocSharing: NotifyID) open Home
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Either extra switches to Home; only NotifyID also sets trgEvtId.
            if (extras.containsKey("fcmID")) {
                viewPager.setCurrentItem(0);
            }
            if (extras.containsKey("NotifyID")) {
                trgEvtId = extras.getInt("NotifyID");
                viewPager.setCurrentItem(0);
            }
        }

        // Runs last, so the permission dialog appears over the built screen.
        requestPermission();
    }

    private void loadUserData() {
        // Get User Data
        sharedPreferences = getSharedPreferences(userDataBase, MODE_PRIVATE);

        // Missing string values load as "Oops" or "", missing flags as "0".
        accConfigStatus = sharedPreferences.getInt("accConfigStatus", 0);
        accPhoNum = sharedPreferences.getString("accPhoNum", "Oops");
        accPhoNumNoCty = sharedPreferences.getString("accPhoNumNoCty", "Oops");
        accUserName = sharedPreferences.getString("accUserName", "");
        accUserPwd = sharedPreferences.getString("accUserPwd", "");
        accUserId = sharedPreferences.getString("accUserId", "");
        accUserPicVer = sharedPreferences.getInt("accUserPicVer", 0);
        accUserAccCreaTime = sharedPreferences.getString("accUserAccCreaTime", "Oops");
        accUserLoginTime = sharedPreferences.getString("accUserLoginTime", "Oops");
        accUserLogoutTime = sharedPreferences.getString("accUserLogoutTime", "Oops");
        accUserConSync = sharedPreferences.getString("accUserConSync", "Oops");
        accNotShareReason = sharedPreferences.getString("accNotShareReason", "0");
        accNewUserInform = sharedPreferences.getString("accNewUserInform", "0");
        accNewProPicInform = sharedPreferences.getString("accNewProPicInform", "0");
        accDelInform = sharedPreferences.getString("accDelInform", "0");
        accUserReadHelp = sharedPreferences.getBoolean("accUserReadHelp", false);
        // The current field value is the default, so with nothing stored the all-zero list stays.
        accUserSubscribeTopic = sharedPreferences.getString("accUserSubscribeTopic", accUserSubscribeTopic);
        evtShareStatus = sharedPreferences.getString("evtShareStatus", "E1,0,E2,0,E3,0,E4,0,E5,0,E6,0,E7,0,E8,0,E9,0,E10,0,E11,0,E12,0,E13,0,E14,0,E15,0,E16,0,E17,0,E18,0,E19,0,E20,0");
        adminVerName = sharedPreferences.getString("adminVerName", "Oops");
        adminGenMsg = sharedPreferences.getString("adminGenMsg", "Oops");

        // Keys ctEvt1 to ctEvt20; an event never stored gives the one-element row {"1"}.
        for (int i = 0; i <= 19; i++) {
            evtTtlStatus[i] = sharedPreferences.getString("ctEvt" + String.valueOf(i + 1), "1").split("\\u005E");
        }

        // Country code of the verified number, as act_TablayoutInvite.refreshTeb gets it
        if (accConfigStatus >= 1) {
            // The four results are, in order, the country code number, the country letters, the
            // phone number and the phone number without the country code; they overwrite the
            // values just loaded.
            String[] userPhoInfor = actSubr_Utilities.getUserCountryCode(getApplicationContext(), accConfigStatus, accPhoNum, accPhoNumNoCty);
            phoNumCtyCodNum = userPhoInfor[0];
            phoNumCtyCodLet = userPhoInfor[1];
            accPhoNum = userPhoInfor[2];
            accPhoNumNoCty = userPhoInfor[3];
        }
    }

    /**
     * Health of location sharing while the app was away, for the Home icon (menu action_4) and act_Help:
     * since the app was last awake (appAwakeTime) the service must have published its location
     * (serviceHrBeUpdLoc) and called in (serviceHrBeMsgIn). Under 3 hours or over a day away the last
     * result stays, and a user not monitored yet ("9") is now being monitored ("8").
     */
    private void chkHealth() {
        if (accConfigStatus == 2 || accConfigStatus == 3) {
            // The character class removes slashes, spaces and commas, giving the same compact
            // stamp onDestroy stores in appAwakeTime. If appAwakeTime was never stored, currTime
            // is its default, so no time has passed.
            String currTime = (actSubr_Utilities.getDate(this, 0) + actSubr_Utilities.get24HrTime(this, 0)).replaceAll("[/ , ]", "");
            String[] health = actSubr_Utilities.getHealth(this, currTime, sharedPreferences.getString("appAwakeTime", currTime),
                    sharedPreferences.getString("serviceHrBeUpdLoc", "000000000000"),
                    sharedPreferences.getString("serviceHrBeMsgIn", "000000000000"), 24, accErrorCodeTotal);
            // "1" in health[2] means a new result, which replaces the whole array; otherwise the
            // only change is that "9" becomes "8".
            if (health[2].equals("1")) {
                accErrorCodeTotal = new String[]{health[0], health[1],
                        actSubr_Utilities.getDate(this, 0) + " , " + actSubr_Utilities.get24HrTime(this, 0), health[1]};
            } else if (accErrorCodeTotal[1].equals("9")) {
                accErrorCodeTotal[1] = "8";
            }
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Written on every launch, even when the account status skips the check above.
        editor.putString("accErrorCodeAdmin", accErrorCodeTotal[1]);
        editor.commit();
    }

    private void requestPermission() {
        String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        ArrayList<String> permissionsToAsk = new ArrayList<String>();
        for (String permission : permissions) {
            // Only permissions not yet granted are collected; if all are granted no dialog is
            // shown. The request code is 1.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToAsk.add(permission);
            }
        }
        if (!permissionsToAsk.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsToAsk.toArray(new String[0]), 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Set to true on each resume; only onDestroy sets it back to false.
        editor.putBoolean("main_activity_active", true);
        editor.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        itemMenu = menu;
        itemToHide4 = menu.findItem(R.id.action_4);
        itemToHide6 = menu.findItem(R.id.action_6);
        itemToHide7 = menu.findItem(R.id.action_7);
        // Home shows action_4/6 (chkHealth) for status 2 and 3, and action_7 when a newer version
        // is out; the Account tab switches action_6 with the login status.
        itemToHide4.setVisible(!accErrorCodeTotal[1].equals("9"));
        itemToHide6.setVisible(false);
        itemToHide7.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A repeated tap is consumed as handled without doing anything.
        TF = actSubr_Utilities.chkDblClick(getApplicationContext());
        if (TF) {
            return true;
        }
        int id = item.getItemId();
        switch (id) {
            case R.id.action_1:
                Toast.makeText(getApplicationContext(), "jalvaTia Ver. " + getResources().getString(R.string.versionname), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_2:
                // Page indexes 0, 1 and 2 match the order used by getItem.
                viewPager.setCurrentItem(0);
                return true;
            case R.id.action_3:
                viewPager.setCurrentItem(1);
                return true;
            case R.id.action_5:
                viewPager.setCurrentItem(2);
                return true;
            case R.id.action_4:
                startActivity(new Intent(this, act_Help.class));
                return true;
            case R.id.action_6:
                startActivity(new Intent(this, act_ShowLastUpdLoc.class));
                return true;
            case R.id.action_7:
                // Opens the app's store listing in whatever app handles the link.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.jalvaTia.kc0521"));
                startActivity(browserIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // The app stays "active" while its own screens (event, live map) cover this one: the location
    // service tracks faster in an event only while this is true.
    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("main_activity_active", false);
        // Same compact stamp that chkHealth builds as currTime, so the two can be compared on the
        // next launch.
        editor.putString("appAwakeTime", (actSubr_Utilities.getDate(this, 0) + actSubr_Utilities.get24HrTime(this, 0)).replaceAll("[/ , ]", ""));
        editor.commit();
    }

    /**
     * Legacy behaviour: the visible tab gets setUserVisibleHint(true), the others false.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Indexed by position; must stay in the same order as getItem.
         */
        private String[] tabTitle = {"Home", "Account", "Invite"};

        public TabPagerAdapter() {
            super(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment for the position, so
            // each tab is normally created once.
            if (position == 1) {
                return new act_TablayoutAccount();
            } else if (position == 2) {
                return new act_TablayoutInvite();
            }
            return new act_TablayoutHome();
        }

        @Override
        public int getCount() {
            // Matches the length of tabTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitle[position];
        }
    }

}
