package com.jalvaTia.kc0521;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DatabaseReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class act_TablayoutHome extends Fragment implements booHomeAct.Listener {

    public act_TablayoutHome(){}

    private View view;

    private static ListView lvl;

    private static ImageView imguserProPic;

    private static TextView txtlineA, txtlineB, txtlineC, txtlineD, txtViewLoading, txtViewMessage;

    private LinearLayout linLayout02;

    private ProgressBar prgbarWait;

    private Home_ListviewInforAdapter adapter;

    private LstVwEvents newEvt;

    private ArrayList<LstVwEvents> arrayOfEvts;

    private DatabaseReference reference;

    private SharedPreferences sharedPreferences;

    private static String userDataBase = "userData";

    private String tempStr = "";

    private String namecsv = "", phonecsv = "", phonecountrycsv = "", phonenocountrycsv = "";

    private String[] namearray = new String[0], phonearray, phonearraycountry = new String[0], phonearraynocountry, strRes; // empty until the contacts are read

    private Handler taskHandler, chkHealthHandler, mAdHandler, dispHandler, fgHandler;

    private Runnable taskRunnable, chkHealthRunnable, mAdRunnable, dispRunnable, fgRunnable;

    private boolean TF, loadState;

    private int tempInt = 0, evtLstInd[] = new int[20];

    private static AdView mAdView;

    private InterstitialAd mInterstitialAd;

    private Double[] dblOwnLatLong = new Double[2];

    private Boolean chkHealthChk = false, dispMsg = false;

    public static booHomeAct mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.actfrag_tablayouthome, container, false);

        Bitmap icon2m;
        int intImg = 0;

        lvl = (ListView) view.findViewById(R.id.listView1);

        imguserProPic = (ImageView) view.findViewById(R.id.img_userProPic);

        txtlineA = (TextView) view.findViewById(R.id.txt_lineA);
        txtlineB = (TextView) view.findViewById(R.id.txt_lineB);
        txtlineC = (TextView) view.findViewById(R.id.txt_lineC);
        txtlineD = (TextView) view.findViewById(R.id.txt_lineD);

        txtViewMessage = (TextView) view.findViewById(R.id.txtView_Message);
        linLayout02 = (LinearLayout) view.findViewById(R.id.LinearLayout02);

        prgbarWait = (ProgressBar) view.findViewById(R.id.prgbar_Wait);

        txtViewLoading = (TextView) view.findViewById(R.id.txtView_Loading);

        mAdView = (AdView) view.findViewById(R.id.adView);

        prgbarWait.getIndeterminateDrawable().setColorFilter(Color.parseColor("#4169E1"), PorterDuff.Mode.MULTIPLY);

        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.randominterstitial));

        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        icon2m = BitmapFactory.decodeResource(getResources(), R.drawable.icon_defaccpropic);

        icon2m =  Bitmap.createScaledBitmap(icon2m, (int)(240 * act_MainActivity.screenFactor), (int)(240 * act_MainActivity.screenFactor), false);
        imguserProPic.setImageBitmap(icon2m);

        arrayOfEvts = new ArrayList<LstVwEvents>();
        adapter = new Home_ListviewInforAdapter(this.getContext(), arrayOfEvts);

        lvl.setAdapter(adapter);

        icon2m = BitmapFactory.decodeResource(getResources(), R.drawable.icon_evtunuse);

        icon2m =  Bitmap.createScaledBitmap(icon2m, (int)(180 * act_MainActivity.screenFactor), (int)(180 * act_MainActivity.screenFactor), false);

        while(intImg <= 19){

            intImg += 1;

            newEvt = new LstVwEvents(icon2m, String.valueOf(intImg), "Event Name", "Admin Name", "Waiting to be use", "Please use me", 0);
            adapter.add(newEvt);

        }

        lvl.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        String tempStrFrg;

        txtlineC.setText("Loading...");
        txtlineC.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        txtlineC.setBackgroundResource(R.drawable.bordercust_white080201royalblue);
        txtlineC.setPadding(8, 2, 8, 2);

        txtlineD.setText("Ver. " + getResources().getString(R.string.versionname));

        chkTaskComplete();

        // Get User Data
        sharedPreferences = getContext().getSharedPreferences(userDataBase, Context.MODE_PRIVATE);

        tempStrFrg = "ctEvt" + String.valueOf(act_MainActivity.ctEvtSel);

        tempStr = sharedPreferences.getString(tempStrFrg, "1");

        if (tempStr.equals("88")) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            sharedPreferences.edit();

            editor.putString(tempStrFrg, "1");
            editor.commit();
        }

        int chkPermission = ContextCompat.checkSelfPermission(getActivity(), READ_CONTACTS);

        if (chkPermission != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), "jalvaTia error: Please allow permission to READ CONTACTS at App settings.", Toast.LENGTH_SHORT).show();

        } else {
            strRes = actSubr_Utilities.getUserContacts(getContext(), act_MainActivity.phoNumCtyCodNum, act_MainActivity.phoNumCtyCodLet);

            namecsv = strRes[0];
            phonecsv = strRes[1];

            phonenocountrycsv = strRes[2];
            phonecountrycsv = strRes[3];

            namearray = namecsv.split("\u0006");
            phonearray = phonecsv.split("\\u005E");

            phonearraynocountry = phonenocountrycsv.split("\\u005E");
            phonearraycountry = phonecountrycsv.split("\\u005E");

            loadPage();
            loadAd();

            act_MainActivity.adPopUpCnt += 1;

            if (act_MainActivity.adPopUpCnt == act_MainActivity.adPopUp) {

                act_MainActivity.adPopUp = new Random().nextInt(6) + 5;

                act_MainActivity.adPopUpCnt = 0;

                loadInterstitialAd();

            }

        }

    }

    @Override
    public void onStateChange(boolean accConfigSuccess) {

        int intCnt;

        Bitmap icon2m;
        String tempStrFrg;

        if (accConfigSuccess) {

            booHomeAct.homeActBool = false;

            if (act_MainActivity.tabAccState != 2) {

                if (act_MainActivity.trgEvtId < 100) {

                    getUserData();

                } else {

                    tempInt = act_MainActivity.trgEvtId -1  - 100;

                    String evtal[] = Arrays.toString(evtLstInd).split("[\\[\\]]")[1].split(", ");
                    int index = Arrays.asList(evtal).indexOf(String.valueOf(tempInt));

                    if (index >= 0) {  getUserData(); }

                }

            } else {

                icon2m = BitmapFactory.decodeResource(getResources(), R.drawable.icon_evtunuse);

                icon2m =  Bitmap.createScaledBitmap(icon2m, (int)(180 * act_MainActivity.screenFactor), (int)(180 * act_MainActivity.screenFactor), false);

                for (intCnt = 0; intCnt <= 19; intCnt++) {

                    tempStrFrg = "ctEvt" + String.valueOf(intCnt + 1);

                    act_MainActivity.evtTtlStatus[intCnt] = sharedPreferences.getString(tempStrFrg, "1").split("\\u005E");

                    newEvt = new LstVwEvents(icon2m, String.valueOf(intCnt + 1), "Event Name", "Admin Name", "Waiting to be use", "Please use me", 0);

                    arrayOfEvts.set(intCnt, newEvt);

                    ((Home_ListviewInforAdapter) lvl.getAdapter()).notifyDataSetChanged();

                }

                act_MainActivity.tabAccState = 0;

            }

        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {

            if (!act_MainActivity.accUserReadHelp && (act_MainActivity.accConfigStatus == 2 || act_MainActivity.accConfigStatus == 3)) {

                new ReadHelpDialog().showReadHelpDialog(getActivity());

            } else {

                loadPage();
            }
        }
    }

    private void chkTaskComplete() {

        if (act_MainActivity.accNewUserInform.equals("0") && act_MainActivity.accNewProPicInform.equals("0") && act_MainActivity.accDelInform.equals("0")) {

            if (taskHandler != null) {

                taskHandler.removeCallbacks(taskRunnable);  // Kill the delay time

                taskHandler = null; // Kill the runnable
            }

        } else {

            taskHandler = new Handler();

            taskRunnable = new Runnable() {
                public void run() {
                    chkTaskComplete();
                }
            };

            taskHandler.postDelayed(taskRunnable, 2000);

        }

    }

    private void loadAd() {

        mAdView.setVisibility(View.GONE);

        MobileAds.initialize(getContext(), getResources().getString(R.string.admobappid));

        // AdMob
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){

                // Code to be executed when an ad finishes loading.
                mAdView.setVisibility(View.VISIBLE);

                if (mAdHandler != null) {

                    mAdHandler.removeCallbacks(mAdRunnable);  // Kill the delay time

                    mAdHandler = null; // Kill the runnable
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode){

                // Code to be executed when an ad request fails.
                mAdView.setVisibility(View.GONE);

                if (mAdHandler != null) {
                    mAdHandler.removeCallbacks(mAdRunnable);
                }

                if (!isResumed()) {
                    return; // The tab has paused: no retry
                }

                mAdHandler = new Handler();

                // Retry loading the banner after a delay
                mAdRunnable = new Runnable() {
                    public void run() {

                        MobileAds.initialize(getContext(), getResources().getString(R.string.admobappid));

                        // AdMob
                        AdRequest adRequest = new AdRequest.Builder().build();

                        mAdView.loadAd(adRequest);
                    }
                };

                mAdHandler.postDelayed(mAdRunnable, 5000);

            }

            @Override
            public void onAdOpened(){

                // Code to be executed when an ad opens an overlay that covers the screen.
                mAdView.setVisibility(View.GONE);

            }

            @Override
            public void onAdLeftApplication(){

                // Code to be executed when the user has left the app.
                mAdView.setVisibility(View.GONE);

            }

            @Override
            public void onAdClosed(){

                // Code to be executed when the user is about to return to the app after tapping on an ad.
                mAdView.setVisibility(View.GONE);

            }

        });

    }

    private void loadInterstitialAd() {

        if (mInterstitialAd.isLoaded()) {

            mInterstitialAd.show();

        }

        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdLoaded() {}

            public void onAdFailedToLoad(int errorCode) {

                mInterstitialAd.loadAd(new AdRequest.Builder().build());

            }

            public void onAdOpened() {}

            public void onAdLeftApplication() {}

            public void onAdClosed() {

                mInterstitialAd.loadAd(new AdRequest.Builder().build());

            }

            public void onAdClicked() {}


        });

    }

    private void loadPage() {

        String dateString = "";

        prgBarSet();

        linLayout02.setVisibility(View.GONE);

        txtlineC.setText("Loading...");
        txtlineC.setBackgroundResource(R.drawable.bordercust_white080201royalblue);
        txtlineC.setPadding(8, 2, 8, 2);

        sharedPreferences = getContext().getSharedPreferences(userDataBase, Context.MODE_PRIVATE);

        act_MainActivity.adminVerName = sharedPreferences.getString("adminVerName", "Oops");
        act_MainActivity.adminGenMsg = sharedPreferences.getString("adminGenMsg", "Oops");

        dispMsg = false;

        if (act_MainActivity.adminVerName.equals("Oops") || act_MainActivity.adminVerName.equals("x") || act_MainActivity.adminVerName.equals(getResources().getString(R.string.versionname))) {

            if (!act_MainActivity.adminGenMsg.equals("Oops")) {

                String[] adminGenMsgA;

                adminGenMsgA = act_MainActivity.adminGenMsg.split("\\u005E");

                if (!adminGenMsgA[0].equals("x")) {

                    dateString = actSubr_Utilities.getDate(getContext(), 0);
                    adminGenMsgA[1] = adminGenMsgA[1].replace("/", "");

                    if ((Long.parseLong(dateString.replace("/", ""))) - Long.parseLong(adminGenMsgA[1]) <= 2) {

                        txtViewMessage.setText("Message from jalvaTia: " + adminGenMsgA[0]);

                        dispMsg = true;
                    }

                }

                dispHandler = new Handler();

                dispRunnable = new Runnable() {
                    public void run() {

                        act_MainActivity.itemToHide7.setIcon(R.drawable.icon_update);
                        act_MainActivity.itemMenu.findItem(R.id.action_7).setVisible(false);

                        if (dispMsg) { txtViewMessage.setSelected(true); }

                    }
                };

                dispHandler.postDelayed(dispRunnable, 2000);

            } else {

                dispHandler = new Handler();

                dispRunnable = new Runnable() {
                    public void run() {

                        act_MainActivity.itemToHide7.setIcon(R.drawable.icon_update);
                        act_MainActivity.itemMenu.findItem(R.id.action_7).setVisible(false);

                        if (dispMsg) { txtViewMessage.setSelected(true); }

                    }
                };

                dispHandler.postDelayed(dispRunnable, 2000);

            }

        } else {

            if (Integer.parseInt(act_MainActivity.adminVerName.replace(".", "")) > Integer.parseInt(getResources().getString(R.string.versionname).replace(".", ""))) {

                txtViewMessage.setText("Message from jalvaTia: New jalvaTia app version " + act_MainActivity.adminVerName + " is available. Please visit Google Play Store and update jalvaTia. Thank you");

                dispHandler = new Handler();

                dispRunnable = new Runnable() {
                    public void run() {

                        act_MainActivity.itemToHide7.setIcon(R.drawable.icon_update);
                        act_MainActivity.itemMenu.findItem(R.id.action_7).setVisible(true);

                        if (dispMsg) { txtViewMessage.setSelected(true); }

                    }
                };

                dispHandler.postDelayed(dispRunnable, 2000);

                dispMsg = true;
            }

        }

        if (act_MainActivity.accConfigStatus == 2 || act_MainActivity.accConfigStatus == 3) {

            loadProPic(ContextCompat.getColor(getContext(), R.color.white));

            txtlineA.setText("WELCOME BACK");
            txtlineB.setText(act_MainActivity.accUserName);

            if (act_MainActivity.accConfigStatus == 2 && act_MainActivity.accUserPicVer == 1) {

                if (!dispMsg) {

                    txtViewMessage.setText("Message from jalvaTia: Please select a profile picture for participants to differentiate you on map. Thank you.");

                    dispMsg = true;
                }

            }

        } else {

            Bitmap icon1m = BitmapFactory.decodeResource(getResources(), R.drawable.icon_defaccpropic);

            icon1m =  Bitmap.createScaledBitmap(icon1m, (int)(240 * act_MainActivity.screenFactor), (int)(240 * act_MainActivity.screenFactor), false);

            imguserProPic.setImageBitmap(icon1m);

            txtlineA.setText("WELCOME");
            txtlineB.setText("Please setup account");

        }

        if (dispMsg) {

            linLayout02.setVisibility(View.VISIBLE);
            txtViewMessage.setSelected(false);

        }

        sharedPreferences = getContext().getSharedPreferences(userDataBase, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("tab_home_active", true);
        editor.commit();

        act_MainActivity.evtLoadPct = 0;

        txtlineC.setText("Loading..." + String.valueOf((act_MainActivity.evtLoadPct / 20) * 100) + "%");

        chkDataLoad();

    }

    private void chkDataLoad() {

        txtlineC.setText("Loading..." + String.valueOf((act_MainActivity.evtLoadPct / 20) * 100) + "%");

        loadState = sharedPreferences.getBoolean("tabHomeDataLoad", false);

        if (loadState) {

            act_MainActivity.accConfigStatus = sharedPreferences.getInt("accConfigStatus", 0);

            if (act_MainActivity.accConfigStatus >= 2) {

                refreshTeb();

            } else {

                txtlineC.setText("No account");
                txtlineC.setBackgroundResource(R.drawable.bordercust_white080201royalblue);
                txtlineC.setPadding(8, 2, 8, 2);

                txtlineA.setText("WELCOME");
                txtlineB.setText("Please setup account");

                prgBarClear();

            }

            mListener = new booHomeAct();
            mListener.registerListener(this);

            if (taskHandler != null) {

                taskHandler.removeCallbacks(taskRunnable);  // Kill the delay time

                taskHandler = null; // Kill the runnable
            }

        } else {

            // Poll until the home data has been loaded
            if (taskHandler != null) {

                taskHandler.removeCallbacks(taskRunnable);  // Kill the delay time
            }

            taskHandler = new Handler();

            taskRunnable = new Runnable() {
                public void run() {
                    chkDataLoad();
                }
            };

            taskHandler.postDelayed(taskRunnable, 100);

        }

    }

    private void refreshTeb() {

        // Refresh tab
        String hostPhoNum = "";

        int indLoop = 0, indCnt = 0, index = 0, atPos;

        NotificationManager notificationManager;

        if (getView() == null){
            return; // The view is gone: onResume loads the tab again
        }

        // Cancel Event Notifications
        notificationManager = (NotificationManager)  getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(99);
        notificationManager.cancel(98);

        // Events 1-20 and 100-119
        indLoop = 0;
        while (indLoop <= 19) {
            notificationManager.cancel(indLoop + 1);
            notificationManager.cancel(indLoop + 100);
            indLoop += 1;
        }

        if (act_MainActivity.accConfigStatus == 3) {

            arrangeList();

            while (index <= 19) {
                indCnt = evtLstInd[index];

                hostPhoNum = "";

                if (Integer.parseInt(act_MainActivity.evtTtlStatus[indCnt][0]) >= 2) {

                    hostPhoNum = act_MainActivity.evtTtlStatus[indCnt][1];

                    if (Integer.parseInt(act_MainActivity.evtTtlStatus[indCnt][0]) == 2) {

                        tempStr = "Admin: You";

                    } else {

                        tempStr = "";
                        atPos = Arrays.asList(phonearraycountry).indexOf(hostPhoNum);

                        if (atPos >= 0) {

                            tempStr = "Admin: " + namearray[atPos];

                        } else {

                            tempStr = "Admin: +" + hostPhoNum;
                        }

                    }

                }

                setUserData(index, indCnt, act_MainActivity.evtTtlStatus[indCnt], tempStr, Integer.parseInt(act_MainActivity.evtTtlStatus[indCnt][0]));

                index += 1;

            }

            lvl.setAdapter(adapter);

            txtlineC.setText("Offline");
            txtlineC.setBackgroundResource(R.drawable.bordercust_white080201orangered);
            txtlineC.setPadding(8, 2, 8, 2);

            prgBarClear();

        } else if (act_MainActivity.accConfigStatus == 2) {

            getUserData();

        } else {

            txtlineC.setText("No account");
            txtlineC.setBackgroundResource(R.drawable.bordercust_white080201royalblue);
            txtlineC.setPadding(8, 2, 8, 2);

            prgBarClear();

        }

        if (!chkHealthChk) {

            chkHealthHandler = new Handler();

            chkHealthRunnable = new Runnable() {
                public void run() {
                    chkHealth();
                }
            };

            chkHealthHandler.postDelayed(chkHealthRunnable, 2000);

            chkHealthChk = true;

        }

    }

    private void chkHealth() {

        if (act_MainActivity.accConfigStatus == 2 || act_MainActivity.accConfigStatus == 3) {

            if (act_MainActivity.accErrorCodeTotal[1].equals("9")) {

                act_MainActivity.itemMenu.findItem(R.id.action_4).setVisible(false);

            } else if (act_MainActivity.accErrorCodeTotal[1].equals("8")) {

                act_MainActivity.itemToHide4.setIcon(R.drawable.icon_monitor);
                act_MainActivity.itemMenu.findItem(R.id.action_4).setVisible(true);

            } else if (act_MainActivity.accErrorCodeTotal[1].equals("0,0")) {

                act_MainActivity.itemToHide4.setIcon(R.drawable.icon_healthy);
                act_MainActivity.itemMenu.findItem(R.id.action_4).setVisible(true);

            } else {

                act_MainActivity.itemToHide4.setIcon(R.drawable.icon_notice);
                act_MainActivity.itemMenu.findItem(R.id.action_4).setVisible(true);

            }

            if (act_MainActivity.accConfigStatus == 2){

                act_MainActivity.itemToHide6.setIcon(R.drawable.icon_noticeloc);
                act_MainActivity.itemMenu.findItem(R.id.action_6).setVisible(true);

            } else {

                act_MainActivity.itemToHide6.setIcon(R.drawable.icon_noticelocoff);
                act_MainActivity.itemMenu.findItem(R.id.action_6).setVisible(true);

            }

        }

    }

    // Sorts the events by their last status entry, newest first; the last three digits of each key hold the event slot
    private void arrangeList() {

        int indCnt = 0, indCnt2;

        long[] evtSortKeys = new long[20];
        long[] evtSortKeysDesc = new long[20];

        String orderStr;

        while(indCnt <= 19) {

            evtLstInd[indCnt] = indCnt;

            if (!act_MainActivity.evtTtlStatus[indCnt][(act_MainActivity.evtTtlStatus[indCnt].length) - 1].equals("1")) {

                tempStr = String.valueOf(Integer.parseInt("29") - indCnt) + "1";
                tempStr = act_MainActivity.evtTtlStatus[indCnt][(act_MainActivity.evtTtlStatus[indCnt].length) -1].replaceAll("[/,]", "") + tempStr;

                evtSortKeys[indCnt] = Long.parseLong(tempStr);

            } else {

                tempStr = String.valueOf(Integer.parseInt("29") - indCnt) + "0";

                evtSortKeys[indCnt] = Long.parseLong(tempStr);

            }

            indCnt += 1;
        }

        Arrays.sort(evtSortKeys);

        indCnt = 0;

        while(indCnt <= 19) {

            evtSortKeysDesc[19 - indCnt] = evtSortKeys[indCnt];

            indCnt += 1;

        }

        indCnt = 0;

        orderStr = "";

        while(indCnt <= 19) {

            tempStr = String.valueOf(evtSortKeysDesc[indCnt]);

            tempStr = tempStr.substring(tempStr.length() - 3);

            orderStr = orderStr + tempStr + " / ";

            indCnt2 = Integer.parseInt("29") - Integer.parseInt(tempStr.substring(0, 2));

            evtLstInd[indCnt] = indCnt2;

            indCnt += 1;

        }

    }

    private void loadProPic(int color) {

        int chkPermission;

        String picPath;

        Bitmap bitmap, icon2filter;

        // Check for read and write permission
        chkPermission = ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);

        if (chkPermission != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), "jalvaTia error: Please allow permission to WRITE EXTERNAL STORAGE at App settings.", Toast.LENGTH_SHORT).show();

        } else {

            // Read profile picture
            picPath = getActivity().getExternalFilesDir("") + "/jalvaTia/.Data/" + act_MainActivity.accPhoNum + ".png";

            File file = new File(picPath);

            if (file.exists()) {

                try {

                    int size = (int) file.length();
                    byte data[] = new byte[size];
                    FileInputStream fI = new FileInputStream(file);
                    fI.read(data);
                    fI.close();

                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length); // Return Bitmap

                    icon2filter =  Bitmap.createScaledBitmap(bitmap, (int)(240 * act_MainActivity.screenFactor), (int)(240 * act_MainActivity.screenFactor), false);

                    imguserProPic.setImageBitmap(actSubr_Utilities.addImageBorder(getContext(), icon2filter, color, Color.TRANSPARENT));

                } catch (IOException e) {

                    Toast.makeText(getContext(), "jalvaTia error: Unable to load image from external drive.", Toast.LENGTH_SHORT).show();

                }

            }

        }

    }

    private void getUserData() {

        int intCnt = 0, atPos, index = 0;
        String tempStrFrg, shareReason, hostPhoNum = "";

        while (intCnt <= 19) {

            intCnt += 1;
            tempStrFrg = "ctEvt" + String.valueOf(intCnt);

            act_MainActivity.evtTtlStatus[intCnt - 1] = sharedPreferences.getString(tempStrFrg, "1").split("\\u005E");

        }

        act_MainActivity.evtShareStatus = sharedPreferences.getString("evtShareStatus", "E1,0,E2,0,E3,0,E4,0,E5,0,E6,0,E7,0,E8,0,E9,0,E10,0,E11,0,E12,0,E13,0,E14,0,E15,0,E16,0,E17,0,E18,0,E19,0,E20,0");

        arrangeList();

        while(index <= 19) {

            intCnt = evtLstInd[index];
            hostPhoNum = "";

            if (Integer.parseInt(act_MainActivity.evtTtlStatus[intCnt][0]) >= 2) {

                hostPhoNum = act_MainActivity.evtTtlStatus[intCnt][1];

                if (Integer.parseInt(act_MainActivity.evtTtlStatus[intCnt][0]) == 2) {

                    tempStr = "Admin: You";

                } else {

                    tempStr = "";
                    atPos = Arrays.asList(phonearraycountry).indexOf(hostPhoNum);

                    if (atPos >= 0) {

                        tempStr = "Admin: " + namearray[atPos];

                    } else {

                        tempStr = "Admin: +" + hostPhoNum;

                    }

                }

            }

            setUserData(index, intCnt, act_MainActivity.evtTtlStatus[intCnt], tempStr, Integer.parseInt(act_MainActivity.evtTtlStatus[intCnt][0]));

            index += 1;

        }

        lvl.setAdapter(adapter);

        if (act_MainActivity.accConfigStatus == 2) {

            txtlineC.setText("Online");
            txtlineC.setBackgroundResource(R.drawable.bordercust_white080201royalblue);
            txtlineC.setPadding(8, 2, 8, 2);

        }

        // Sharing Status
        shareReason = actSubr_Utilities.chkEvtShareStatus(getContext(), act_MainActivity.evtShareStatus);

        if (!shareReason.equals(act_MainActivity.accNotShareReason)) {

            act_MainActivity.accNotShareReason = shareReason;

            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString("accNotShareReason", shareReason);
            editor.commit();
        }

        // Service
        if (!isMyServiceRunning(serviceEnableLocSharing.class)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                getContext().startForegroundService(new Intent(getContext(), serviceEnableLocSharing.class));

            } else {

                getContext().startService(new Intent(getContext(), serviceEnableLocSharing.class));

            }

        } else {

            fgHandler = new Handler();

            fgRunnable = new Runnable() {
                public void run() {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {actSubr_Utilities.updateFGNotify(getContext(), act_MainActivity.accConfigStatus, act_MainActivity.accNotShareReason);}

                }
            };

            fgHandler.postDelayed(fgRunnable, 2000);

        }

        prgBarClear();

    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;

    }

    private void setUserData(int posi, int evtInd, String[] tempStrArray, String evtHostname, int evtStatusInt) {

        String statOfEvt = "";

        Bitmap icon1m;

        sharedPreferences = getContext().getSharedPreferences(userDataBase, Context.MODE_PRIVATE);

        String evtTypeKey = "ctEvt" + String.valueOf(evtInd + 1) + "Type";

        String evtTypeStr = sharedPreferences.getString(evtTypeKey, "1");

        String sinceStr = "Since " + tempStrArray[(tempStrArray.length) - 1] + "hrs";

        if (evtTypeStr.equals("1") && (evtStatusInt != 2 && evtStatusInt != 4)) {

            statOfEvt = "Please use me";

        } else if (evtTypeStr.equals("1") && (evtStatusInt == 2 || evtStatusInt == 4)) {

            if (act_MainActivity.evtShareStatus.split(",")[(evtInd + 1) * 2 - 1].equals("2")) {

                if (act_MainActivity.accConfigStatus == 2) {

                    statOfEvt = getResources().getString(R.string.home_isshare);

                } else {

                    statOfEvt = getResources().getString(R.string.home_islogutshare);
                }

            } else {

                statOfEvt = getResources().getString(R.string.home_isnotshare);
            }

        } else if (evtTypeStr.equals("2")) {

            statOfEvt = "New Event";

        } else if (evtTypeStr.equals("3")) {

            statOfEvt = "Deleted event. Please acknowledge";

        } else if (evtTypeStr.equals("4")) {

            statOfEvt = "Please accept or decline event";

        }

        if (evtStatusInt == 2 ||  evtStatusInt == 4) {

            icon1m = BitmapFactory.decodeResource(getResources(), R.drawable.icon_evtuse);

            icon1m =  Bitmap.createScaledBitmap(icon1m, (int)(180 * act_MainActivity.screenFactor), (int)(180 * act_MainActivity.screenFactor), false);

            newEvt = new LstVwEvents(icon1m, String.valueOf(evtInd + 1), tempStrArray[(tempStrArray.length) - 2], evtHostname, sinceStr, statOfEvt, 2);

        } else if (evtStatusInt == 3) {

            icon1m = BitmapFactory.decodeResource(getResources(), R.drawable.icon_evtpending);

            icon1m =  Bitmap.createScaledBitmap(icon1m, (int)(180 * act_MainActivity.screenFactor), (int)(180 * act_MainActivity.screenFactor), false);

            newEvt = new LstVwEvents(icon1m, String.valueOf(evtInd + 1), tempStrArray[(tempStrArray.length) - 2], evtHostname, sinceStr, statOfEvt, 3);

        } else if (evtStatusInt == 10) {

            icon1m = BitmapFactory.decodeResource(getResources(), R.drawable.icon_evtunuse);

            icon1m =  Bitmap.createScaledBitmap(icon1m, (int)(180 * act_MainActivity.screenFactor), (int)(180 * act_MainActivity.screenFactor), false);

            newEvt = new LstVwEvents(icon1m, String.valueOf(evtInd + 1), tempStrArray[(tempStrArray.length) - 2], evtHostname, sinceStr, statOfEvt, 10);

        } else {

            icon1m = BitmapFactory.decodeResource(getResources(), R.drawable.icon_evtunuse);

            icon1m =  Bitmap.createScaledBitmap(icon1m, (int)(180 * act_MainActivity.screenFactor), (int)(180 * act_MainActivity.screenFactor), false);

            newEvt = new LstVwEvents(icon1m, String.valueOf(evtInd + 1), "Event Name", "Admin Name", "Waiting to be use", statOfEvt, 0);

        }

        // remove old, insert new
        arrayOfEvts.remove(posi);
        arrayOfEvts.add(posi, newEvt);

        ((Home_ListviewInforAdapter) lvl.getAdapter()).notifyDataSetChanged();

    }

    private void prgBarSet() {

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        prgbarWait.setVisibility(View.VISIBLE);
        txtViewLoading.setVisibility(View.VISIBLE);

    }

    private void prgBarClear() {

        prgbarWait.setVisibility(View.GONE);
        txtViewLoading.setVisibility(View.GONE);

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }

    private class ReadHelpDialog {

        public ReadHelpDialog() { }

        public void showReadHelpDialog(Context ctxtA) {

            TextView msg1, msg2, msg3;

            final Dialog dialog = new Dialog(ctxtA);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_readhelp);

            msg1 = (TextView) dialog.findViewById(R.id.txtView_Msg1);
            msg2 = (TextView) dialog.findViewById(R.id.txtView_Msg2);
            msg3 = (TextView) dialog.findViewById(R.id.txtView_Msg3);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                msg1.setText(getString(R.string.readfogndhelp1));
                msg2.setText(getString(R.string.readfogndhelp2));
                msg3.setText(getString(R.string.readfogndhelp3));

            } else {

                msg1.setText(getString(R.string.readbkgndhelp1));
                msg2.setText(getString(R.string.readbkgndhelp2));
                msg3.setText(getString(R.string.readbkgndhelp3));

            }

            Button dialogButtonOk = (Button) dialog.findViewById(R.id.btn_Ok);

            dialogButtonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String tempStrFrg;

                    dialog.dismiss();

                    act_MainActivity.accUserReadHelp = true;

                    tempStrFrg = "accUserReadHelp";

                    sharedPreferences = getContext().getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    editor.putBoolean(tempStrFrg, true);

                    editor.commit();

                    loadPage();

                }
            });

            dialog.show();

        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if (mListener != null) {
            mListener.unregisterListener();
        }

        sharedPreferences = getContext().getSharedPreferences(userDataBase, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("tab_home_active", false);
        editor.commit();

        if (taskHandler != null) {

            taskHandler.removeCallbacks(taskRunnable);  // Kill the delay time

            taskHandler = null; // Kill the runnable
        }

        if (mAdHandler != null) {

            mAdHandler.removeCallbacks(mAdRunnable);  // Kill the delay time

            mAdHandler = null; // Kill the runnable
        }

        if (fgHandler != null) {

            fgHandler.removeCallbacks(fgRunnable);  // Kill the delay time

            fgHandler = null; // Kill the runnable
        }

        // Disable health
        if (chkHealthHandler != null) {

            chkHealthHandler.removeCallbacks(chkHealthRunnable);  // Kill the delay time

            chkHealthHandler = null; // Kill the runnable
        }

        if (dispHandler != null) {

            dispHandler.removeCallbacks(dispRunnable);  // Kill the delay time

            dispHandler = null; // Kill the runnable
        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    public class Home_ListviewInforAdapter extends ArrayAdapter<LstVwEvents> {

        LayoutInflater inflater;
        private ArrayList<LstVwEvents> mDisplayedValues;
        private ArrayList<LstVwEvents> mOriginalValues;

        public Home_ListviewInforAdapter(Context context, ArrayList<LstVwEvents> lstEvts) {

            super(context, 0, lstEvts);

            mOriginalValues = lstEvts;
            mDisplayedValues = lstEvts;

            inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {

            return mDisplayedValues.size(); // total number of elements in the list

        }

        @Override
        public long getItemId(int position) {

            return position;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            if (convertView == null) {

                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.lstvw_home, null);

                holder.linlaySelEvtLView = (LinearLayout) convertView.findViewById(R.id.linlay_SelEvtLView);

                holder.imgCTEvtStatus = (ImageView) convertView.findViewById(R.id.img_CTEvtStatus);

                holder.txtViewCTEvtIndex = (TextView) convertView.findViewById(R.id.txtView_CTEvtIndex);

                holder.linea = (TextView) convertView.findViewById(R.id.line_a);
                holder.lineb = (TextView) convertView.findViewById(R.id.line_b);
                holder.linec = (TextView) convertView.findViewById(R.id.line_c);
                holder.lined = (TextView) convertView.findViewById(R.id.line_d);

                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();

            }

            holder.imgCTEvtStatus.setImageBitmap(mDisplayedValues.get(position).evtStatus);

            holder.txtViewCTEvtIndex.setText(mDisplayedValues.get(position).evtIndex);

            holder.linea.setText(mDisplayedValues.get(position).evtTitle);
            holder.lineb.setText(mDisplayedValues.get(position).evtHostname);
            holder.linec.setText(mDisplayedValues.get(position).evtDate);
            holder.lined.setText(Html.fromHtml(mDisplayedValues.get(position).evtState));

            if (mDisplayedValues.get(position).evtStatusInt == 0) {

                holder.txtViewCTEvtIndex.setTextColor(getResources().getColor(R.color.dimGray));
                holder.linea.setTextColor(getResources().getColor(R.color.white));
                holder.lineb.setTextColor(getResources().getColor(R.color.dimGray));
                holder.linec.setTextColor(getResources().getColor(R.color.dimGray));
                holder.lined.setTextColor(getResources().getColor(R.color.dimGray));

                holder.linlaySelEvtLView.setBackgroundColor(getResources().getColor(R.color.white));

                holder.linea.setBackgroundResource(R.drawable.bordercust_white160101gray);
                holder.linea.setPadding(12, 4, 12, 4);

            } else if (mDisplayedValues.get(position).evtStatusInt == 10) {

                holder.txtViewCTEvtIndex.setTextColor(getResources().getColor(R.color.dimGray));
                holder.linea.setTextColor(getResources().getColor(R.color.white));
                holder.lineb.setTextColor(getResources().getColor(R.color.dimGray));
                holder.linec.setTextColor(getResources().getColor(R.color.dimGray));
                holder.lined.setTextColor(getResources().getColor(R.color.dimGray));

                holder.linlaySelEvtLView.setBackgroundColor(getResources().getColor(R.color.white));

                holder.linea.setBackgroundResource(R.drawable.bordercust_white160101gray);
                holder.linea.setPadding(12, 4, 12, 4);

            } else if (mDisplayedValues.get(position).evtStatusInt == 3) {

                holder.txtViewCTEvtIndex.setTextColor(getResources().getColor(R.color.maroon));
                holder.linea.setTextColor(getResources().getColor(R.color.white));
                holder.lineb.setTextColor(getResources().getColor(R.color.maroon));
                holder.linec.setTextColor(getResources().getColor(R.color.maroon));
                holder.lined.setTextColor(getResources().getColor(R.color.maroon));

                holder.linlaySelEvtLView.setBackgroundColor(getResources().getColor(R.color.white));

                holder.linea.setBackgroundResource(R.drawable.bordercust_white160101red);
                holder.linea.setPadding(12, 4, 12, 4);

            } else if (mDisplayedValues.get(position).evtStatusInt == 2 || mDisplayedValues.get(position).evtStatusInt == 4) {

                holder.txtViewCTEvtIndex.setTextColor(getResources().getColor(R.color.superDarkBlue));
                holder.linea.setTextColor(getResources().getColor(R.color.white));
                holder.lineb.setTextColor(getResources().getColor(R.color.superDarkBlue));
                holder.linec.setTextColor(getResources().getColor(R.color.superDarkBlue));
                holder.lined.setText(Html.fromHtml(mDisplayedValues.get(position).evtState));

                holder.linlaySelEvtLView.setBackgroundColor(getResources().getColor(R.color.white));

                holder.linea.setBackgroundResource(R.drawable.bordercust_white160101royalblue);
                holder.linea.setPadding(12, 4, 12, 4);

            }

            // Handle listview touch events.
            holder.linlaySelEvtLView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    TF = actSubr_Utilities.chkDblClick(getContext());
                    if (TF) {
                        return;
                    }

                    if (act_MainActivity.accConfigStatus == 2) {

                        if (loadState) {

                            act_MainActivity.ctEvtSel = (evtLstInd[position]) + 1;

                            if (act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][0].equals("10")) {

                                act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][0] = "1";

                                String evtKey = "ctEvt" + String.valueOf(act_MainActivity.ctEvtSel);
                                String evtPrevKey = "ctEvtPrev" + String.valueOf(act_MainActivity.ctEvtSel);

                                SharedPreferences.Editor editor = sharedPreferences.edit();

                                editor.putString(evtKey, "1");
                                editor.putString(evtPrevKey, "1");

                                editor.putString(evtKey + "Type", "1");

                                editor.commit();

                                Toast.makeText(getActivity(), "jalvaTia: Acknowledged.", Toast.LENGTH_SHORT).show();

                                getUserData();

                            } else {

                                if (act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][0].equals("1")) {

                                    String evtKey = "ctEvt" + String.valueOf(act_MainActivity.ctEvtSel);

                                    SharedPreferences.Editor editor = sharedPreferences.edit();

                                    editor.putString(evtKey, "88");

                                    editor.commit();
                                }

                                Intent intent = new Intent(getActivity().getApplicationContext(), act_HmConstTrackEvt.class);
                                startActivity(intent);

                            }

                        } else {

                            Toast.makeText(getActivity(), "jalvaTia: Loading event data.", Toast.LENGTH_SHORT).show();

                        }

                    } else if (act_MainActivity.accConfigStatus == 3) {

                        Toast.makeText(getActivity(), "jalvaTia: Please login to access.", Toast.LENGTH_SHORT).show();

                    } else {

                        Toast.makeText(getActivity(), "jalvaTia: Please create account to access.", Toast.LENGTH_SHORT).show();

                    }

                }

            });

        return convertView;

        }

        private class ViewHolder {

            LinearLayout linlaySelEvtLView;
            ImageView imgCTEvtStatus;

            TextView txtViewCTEvtIndex;

            TextView linea;
            TextView lineb;
            TextView linec;
            TextView lined;

        }

    }

}
