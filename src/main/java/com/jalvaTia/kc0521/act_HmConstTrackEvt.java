package com.jalvaTia.kc0521;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class act_HmConstTrackEvt extends AppCompatActivity implements booCtTrkEvtAct.Listener {

    private SharedPreferences sharedPreferences;
    private static String userDataBase = "userData";

    private InterstitialAd mInterstitialAd;
    private Handler mAdHandler, taskHandler, fgHandler, btnHandler;
    private Runnable mAdRunnable, taskRunnable, fgRunnable, btnRunnable;

    private MenuItem itemToHide1, itemToHide2, itemToHide3, itemToHide4, itemToHide5, itemToHide6, itemToHide7;

    private String namecsv = "", phonecsv = "", phonecountrycsv = "", phonenocountrycsv = "", setUserLocEnStr, newStr;
    private String[] phonearraycountry, phonearraynocountry, namearray, phonearray, tempArray, strRes;
    private int result, tempInt;
    private String tempStr, dbDataStr, codeWdStr;
    private Boolean TF;

    private LinearLayout LinearLayout01_Evt, LinearLayout02_Con, LinearLayout03_Loc, LinearLayout04_TxtMsg, LinearLayout06_Btn;
    private static ImageView imgEventTitle, imgEventPeople, imgEventLocation, imgEventTitleStatus, imgEventPeopleStatus, imgEventLocationStatus, imgLocShareState, imgLocUnShareState;
    private static TextView txtViewSetEvtDes, txtViewSetEvtPeople, txtViewSetEvtPeople2, txtViewSetEvtPeople3, txtViewSetEvtPeople4,
            txtViewSetEvtLocation, txtViewTitle1, txtViewMsg, txtViewSetEvtDesTitleUpd, txtViewSetEvtDesPeopleUpd, txtViewSetEvtDesLocationUpd;
    private static Button cmdButL, cmdButR, cmdButC;
    private ProgressBar prgbarWait;
    private static TextView txtViewLoading;
    private static AdView mAdView;

    private int toShare = 2;
    private String timeStamp = "%", titleStamp = "%";
    private boolean chgeTitle = false, chgeGuest = false, chgeLoc = false;

    private ValueEventListener dataFetchEventListener = null ;
    private DatabaseReference reference;
    private String evtTokenStr = "";
    private static int tempTokenCnt = 0;

    private static int ctEvtXStatus; //1=nt in event, 2=host, 3=guest invitation, 4=guest

    public static booCtTrkEvtAct mListener;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //customize action bar
        setContentView(R.layout.act_main_consttrkevt);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(this, R.style.convergenceTextAppearance);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Create");

        imgEventTitle = (ImageView) findViewById(R.id.img_EventTitle);
        imgEventPeople = (ImageView) findViewById(R.id.img_EventPeople);
        imgEventLocation = (ImageView) findViewById(R.id.img_EventLocation);
        txtViewSetEvtDes = (TextView) findViewById(R.id.txtView_SetEvtDes);
        txtViewSetEvtPeople = (TextView) findViewById(R.id.txtView_SetEvtPeople);
        txtViewSetEvtPeople2 = (TextView) findViewById(R.id.txtView_SetEvtPeople2);
        txtViewSetEvtPeople3 = (TextView) findViewById(R.id.txtView_SetEvtPeople3);
        txtViewSetEvtPeople4 = (TextView) findViewById(R.id.txtView_SetEvtPeople4);
        txtViewSetEvtLocation = (TextView) findViewById(R.id.txtView_SetEvtLocation);
        txtViewTitle1 = (TextView) findViewById(R.id.txtView_Title1);
        txtViewMsg = (TextView) findViewById(R.id.txtView_Msg);
        txtViewSetEvtDesTitleUpd = (TextView) findViewById(R.id.txtView_SetEvtDesTitleUpd);
        txtViewSetEvtDesPeopleUpd = (TextView) findViewById(R.id.txtView_SetEvtDesPeopleUpd);
        txtViewSetEvtDesLocationUpd = (TextView) findViewById(R.id.txtView_SetEvtDesLocationUpd);
        imgEventTitleStatus = (ImageView) findViewById(R.id.img_EventTitleStatus);
        imgEventPeopleStatus = (ImageView) findViewById(R.id.img_EventPeopleStatus);
        imgEventLocationStatus = (ImageView) findViewById(R.id.img_EventLocationStatus);
        imgLocShareState = (ImageView) findViewById(R.id.img_LocShareState);
        imgLocUnShareState = (ImageView) findViewById(R.id.img_LocUnShareState);
        cmdButL = (Button) findViewById(R.id.cmd_ButL);
        cmdButR = (Button) findViewById(R.id.cmd_ButR);
        cmdButC = (Button) findViewById(R.id.cmd_ButC);
        prgbarWait = (ProgressBar) findViewById(R.id.prgbar_Wait);
        txtViewLoading = (TextView) findViewById(R.id.txtView_Loading);

        mAdView = (AdView) findViewById(R.id.adView);
        LinearLayout01_Evt = (LinearLayout) findViewById(R.id.LinearLayout01);
        LinearLayout02_Con = (LinearLayout) findViewById(R.id.LinearLayout02);
        LinearLayout03_Loc = (LinearLayout) findViewById(R.id.LinearLayout03);
        LinearLayout04_TxtMsg = (LinearLayout) findViewById(R.id.LinearLayout04);
        LinearLayout06_Btn = (LinearLayout) findViewById(R.id.LinearLayout06);

        prgbarWait.getIndeterminateDrawable().setColorFilter(Color.parseColor("#4169E1"), PorterDuff.Mode.MULTIPLY);
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.randominterstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        //image button size
        Bitmap refImgTitle = BitmapFactory.decodeResource(getResources(), R.drawable.icon_evttitle);
        refImgTitle = Bitmap.createScaledBitmap(refImgTitle, (int) (150 * act_MainActivity.screenFactor), (int) (150 * act_MainActivity.screenFactor), false);
        imgEventTitle.setImageBitmap(refImgTitle);
        Bitmap refImgPeople = BitmapFactory.decodeResource(getResources(), R.drawable.icon_evtpeople);
        refImgPeople = Bitmap.createScaledBitmap(refImgPeople, (int) (150 * act_MainActivity.screenFactor), (int) (150 * act_MainActivity.screenFactor), false);
        imgEventPeople.setImageBitmap(refImgPeople);
        Bitmap refImgLocation = BitmapFactory.decodeResource(getResources(), R.drawable.icon_evtgmap);
        refImgLocation = Bitmap.createScaledBitmap(refImgLocation, (int) (150 * act_MainActivity.screenFactor), (int) (150 * act_MainActivity.screenFactor), false);
        imgEventLocation.setImageBitmap(refImgLocation);

        Bitmap refImgLocS = BitmapFactory.decodeResource(getResources(), R.drawable.icon_inforshareloc);
        refImgLocS = Bitmap.createScaledBitmap(refImgLocS, (int) (100 * act_MainActivity.screenFactor), (int) (100 * act_MainActivity.screenFactor), false);
        imgLocShareState.setImageBitmap(refImgLocS);
        Bitmap refImgUnLocS = BitmapFactory.decodeResource(getResources(), R.drawable.icon_inforunshareloc);
        refImgUnLocS = Bitmap.createScaledBitmap(refImgUnLocS, (int) (100 * act_MainActivity.screenFactor), (int) (100 * act_MainActivity.screenFactor), false);
        imgLocUnShareState.setImageBitmap(refImgUnLocS);

        act_MainActivity.ctEvtDesSet = 0;
        act_MainActivity.ctEvtConSet = 0;
        act_MainActivity.ctEvtLocSet = 0;
        act_MainActivity.ctEvtDesInfor = "My Event Title";
        act_MainActivity.ctEvtConInfor = "Accept: ";
        act_MainActivity.ctEvtLocInfor = "My Location";

        LinearLayout06_Btn.setVisibility(View.GONE);
        cmdButL.setVisibility(View.GONE);
        cmdButR.setVisibility(View.GONE);
        cmdButC.setVisibility(View.GONE);
        LinearLayout04_TxtMsg.setVisibility(View.GONE);
        imgLocShareState.setVisibility(View.GONE);
        imgLocUnShareState.setVisibility(View.GONE);

        txtViewSetEvtDesTitleUpd.setVisibility(View.GONE);
        txtViewSetEvtDesPeopleUpd.setVisibility(View.GONE);
        txtViewSetEvtDesLocationUpd.setVisibility(View.GONE);

        chgeTitle = false;
        chgeGuest = false;
        chgeLoc = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void onResume() {
        super.onResume();

        if (chgeGuest) {
            txtViewSetEvtDesPeopleUpd.setVisibility(View.GONE);
        }

        if (chgeLoc) {
            txtViewSetEvtDesLocationUpd.setVisibility(View.GONE);
        }

        disableBtn();

        String keyStr = "ctEvt" + act_MainActivity.ctEvtSel;

        if (act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][0].equals("1")) { //check with sharedpreferences if available
            sharedPreferences = getSharedPreferences(userDataBase, MODE_PRIVATE);
            userDataBase = "userData";
            tempStr = sharedPreferences.getString(keyStr, "1");

            if (!tempStr.equals("88")) {
                Toast.makeText(getApplicationContext(), "jalvaTia: This event has been used. Please use another event.", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][0].equals("8")) {
            act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][0] = "1";
            ctEvtXStatus = 1;
            Toast.makeText(getApplicationContext(), "jalvaTia: Admin has deleted the event.", Toast.LENGTH_SHORT).show();
            finish();
        } else if (act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][0].equals("7")) {
            act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][0] = "1";
            ctEvtXStatus = 1;
            Toast.makeText(getApplicationContext(), "jalvaTia: Admin has removed you from event.", Toast.LENGTH_SHORT).show();
            finish();
        } else if (act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][0].equals("10")) {
            act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][0] = "1";
            ctEvtXStatus = 1;
            Toast.makeText(getApplicationContext(), "jalvaTia error: Event data is no longer available. The event shall be reset.", Toast.LENGTH_SHORT).show();
            finish();
        }

        sharedPreferences = getSharedPreferences(userDataBase, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences.getString(keyStr + "Type", "1").equals("2")) {
            editor.putString(keyStr + "Type", "4");
        }
        editor.putBoolean("ctTrkEvt_active", true);
        editor.commit();

        //comm with service ====================================================================================

        mListener = new booCtTrkEvtAct();
        mListener.registerListener(this);

        act_HmConstTrackEvtCon.mListener = new booCtTrkEvtAct();
        act_HmConstTrackEvtCon.mListener.registerListener(this);

        act_HmConstTrackEvtLoc.mListener = new booCtTrkEvtAct();
        act_HmConstTrackEvtLoc.mListener.registerListener(this);

        act_HmConstTrackEvtLocStart.mListener = new booCtTrkEvtAct();
        act_HmConstTrackEvtLocStart.mListener.registerListener(this);

        act_MainActivity.evtShareStatus = sharedPreferences.getString("evtShareStatus", "E1,0,E2,0,E3,0,E4,0,E5,0,E6,0,E7,0,E8,0,E9,0,E10,0,E11,0,E12,0,E13,0,E14,0,E15,0,E16,0,E17,0,E18,0,E19,0,E20,0");
        tempArray = act_MainActivity.evtShareStatus.split(",");
        toShare = Integer.parseInt(tempArray[act_MainActivity.ctEvtSel * 2 - 1]);
        ctEvtXStatus = Integer.parseInt(act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][0]);

        //setup listeners ===========================================================
        LinearLayout01_Evt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                TF = actSubr_Utilities.chkDblClick(getApplicationContext());
                if (TF) {
                    enableBtn();
                } else {
                    if(ctEvtXStatus <= 2 || chgeTitle ) {
                        disableBtn();
                        if (ctEvtXStatus <= 2) {
                            new EvtTitleDialog().showDialog(act_HmConstTrackEvt.this, "Set Event Title");
                        } else {
                            txtViewSetEvtDesTitleUpd.setVisibility(View.GONE);
                            chgeTitle = false;
                            enableBtn();
                        }
                    }
                }
            }
        });

        LinearLayout02_Con.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                disableBtn();

                TF = actSubr_Utilities.chkDblClick(getApplicationContext());
                if (TF) {
                    enableBtn();
                } else {
                    chgeGuest = true;
                    Intent myIntent = new Intent(act_HmConstTrackEvt.this, act_HmConstTrackEvtCon.class);
                    startActivity(myIntent);
                }
            }
        });

        LinearLayout03_Loc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                disableBtn();

                TF = actSubr_Utilities.chkDblClick(getApplicationContext());
                if (TF) {
                    enableBtn();
                } else {
                    chgeLoc = true;
                    Intent myIntent = new Intent(act_HmConstTrackEvt.this, act_HmConstTrackEvtLoc.class);
                    startActivity(myIntent);
                }
            }
        });

        if (ctEvtXStatus == 2 || ctEvtXStatus == 3 || ctEvtXStatus == 4) { //existing event
            //download data from firebase

            tempStr = "ctEvt" + String.valueOf(act_MainActivity.ctEvtSel);
            tempStr = sharedPreferences.getString(tempStr, "1");
            String fcmTopic = actSubr_Utilities.getFcmTopic(getApplicationContext(), tempStr);
            act_MainActivity.accUserSubscribeTopic = actSubr_Utilities.updUserSubscribeTopic(getApplicationContext(), act_MainActivity.accUserSubscribeTopic, act_MainActivity.ctEvtSel, fcmTopic);

            SharedPreferences.Editor editor2 = sharedPreferences.edit();
            editor2.putString("accUserSubscribeTopic", act_MainActivity.accUserSubscribeTopic);
            editor2.commit();

            timeStamp = act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1].length - 1];
            titleStamp = act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1].length - 2];

            if (act_MainActivity.ctEvtDesSet == 0 || act_MainActivity.ctEvtConSet == 0 || act_MainActivity.ctEvtLocSet == 0) {
                prgBarSet();
                getDatabase();
            } else {
                enableBtn();
            }

            if (ctEvtXStatus == 3 || ctEvtXStatus == 4) {
                txtViewTitle1.setSelected(false);
                txtViewTitle1.setText("Only admin can edit event setting. jalvaTia advise users to accept event invite from trustworthy admin to avoid undesirable tracking by unknown participants.");

                taskHandler = new Handler();
                taskRunnable = new Runnable() {
                    @Override
                    public void run() {
                        txtViewTitle1.setSelected(true);
                    }
                };
                taskHandler.postDelayed(taskRunnable, 2000);
            }
        } else {
            TF = actSubr_Utilities.checkNetworkConnection(getApplicationContext());
            if (!TF) {
                Toast.makeText(getApplicationContext(), "jalvaTia error: Weak or no internet connection.", Toast.LENGTH_SHORT).show();
                fgHandler = new Handler();
                fgRunnable = new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                };
                fgHandler.postDelayed(fgRunnable, 1000);
            }

            imgEventTitleStatus.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_rdred5));
            txtViewSetEvtDes.setText(act_MainActivity.ctEvtDesInfor);
            imgEventPeopleStatus.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_rdred5));
            txtViewSetEvtPeople.setText(act_MainActivity.ctEvtConInfor);
            imgEventLocationStatus.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_rdred5));
            txtViewSetEvtLocation.setText(act_MainActivity.ctEvtLocInfor);

            txtViewTitle1.setSelected(false);
            txtViewTitle1.setText("To create an event, please define (1) Event, select (2) Participants and set (3) Locaiton. Thank you for using jalvaTia.");

            taskHandler = new Handler();
            taskRunnable = new Runnable() {
                @Override
                public void run() {
                    txtViewTitle1.setSelected(true);
                }
            };
            taskHandler.postDelayed(taskRunnable, 2000);

            enableBtn();
        }

        if (act_MainActivity.ctEvtDesSet == 1) {
            imgEventTitleStatus.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_rdgreen5));
        } else {
            imgEventTitleStatus.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_rdred5));
        }
        txtViewSetEvtDes.setText(act_MainActivity.ctEvtDesInfor);

        if (act_MainActivity.ctEvtLocSet == 1) {
            imgEventLocationStatus.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_rdgreen5));
        } else {
            imgEventLocationStatus.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_rdred5));
        }
        txtViewSetEvtLocation.setText(act_MainActivity.ctEvtLocInfor);

        if (act_MainActivity.ctEvtConSet == 1) {
            setNoOfCon();
        } else {
            imgEventPeopleStatus.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_rdred5));
            txtViewSetEvtPeople.setText(act_MainActivity.ctEvtConInfor);
        }

        if (act_MainActivity.ctEvtLocSet == 1 && act_MainActivity.ctEvtConSet == 1 && act_MainActivity.ctEvtDesSet == 1) {
            LinearLayout06_Btn.setVisibility(View.VISIBLE);
            if (ctEvtXStatus == 2 || ctEvtXStatus == 4) { //host or accepted guest
                cmdButL.setText("Start Event");
                cmdButL.setVisibility(View.VISIBLE);
                cmdButR.setText("Delete Event");
                cmdButR.setVisibility(View.VISIBLE);
                if (toShare == 2) { //share to other participants
                    cmdButC.setText("Hide Loc");
                    txtViewMsg.setText("Your location is shared in this event");
                    imgLocShareState.setVisibility(View.VISIBLE);
                    imgLocUnShareState.setVisibility(View.GONE);
                } else {
                    cmdButC.setText("Show Loc");
                    txtViewMsg.setText("Your location is NOT shared in this event");
                    imgLocShareState.setVisibility(View.GONE);
                    imgLocUnShareState.setVisibility(View.VISIBLE);
                }
                cmdButC.setVisibility(View.VISIBLE);
                LinearLayout04_TxtMsg.setVisibility(View.VISIBLE);
            } else if (ctEvtXStatus == 3) { //guest invitation
                cmdButL.setText("Accept Event");
                cmdButL.setVisibility(View.VISIBLE);
                cmdButR.setText("Discard Event");
                cmdButR.setVisibility(View.VISIBLE);
                cmdButC.setVisibility(View.GONE);
                LinearLayout04_TxtMsg.setVisibility(View.GONE);
                imgLocShareState.setVisibility(View.GONE);
                imgLocUnShareState.setVisibility(View.GONE);
            } else { //new event
                cmdButL.setText("Create Event");
                cmdButL.setVisibility(View.VISIBLE);
                cmdButR.setText("Discard Event");
                cmdButR.setVisibility(View.VISIBLE);
                cmdButC.setVisibility(View.GONE);
                LinearLayout04_TxtMsg.setVisibility(View.GONE);
                imgLocShareState.setVisibility(View.GONE);
                imgLocUnShareState.setVisibility(View.GONE);
            }
        } else {
            LinearLayout06_Btn.setVisibility(View.GONE);
            cmdButL.setVisibility(View.GONE);
            cmdButR.setVisibility(View.GONE);
            cmdButC.setVisibility(View.GONE);
            LinearLayout04_TxtMsg.setVisibility(View.GONE);
            imgLocShareState.setVisibility(View.GONE);
            imgLocUnShareState.setVisibility(View.GONE);
        }

        loadAd();

        act_MainActivity.adPopUpCnt++;
        if (act_MainActivity.adPopUpCnt == act_MainActivity.adPopUp) {
            Random rndPopUp = new Random();
            act_MainActivity.adPopUp = rndPopUp.nextInt(6) + 5;
            act_MainActivity.adPopUpCnt = 0;
            loadInterstitialAd();
        }
    }

    //button =============================================================

    public void onButtonClick(View v) {
        disableBtn();

        TF = actSubr_Utilities.checkNetworkConnection(getApplicationContext());
        if (!TF) {
            Toast.makeText(getApplicationContext(), "jalvaTia error: Weak or no internet connection.", Toast.LENGTH_SHORT).show();
            enableBtn();
        } else {

            TF = actSubr_Utilities.chkDblClick(getApplicationContext());
            if (TF) {
                enableBtn();
            } else {

                if (v.getId() == R.id.cmd_ButL) {
                    if( cmdButL.getText().toString().equals("Create Event") ) {
                        saveEvtToFirebase();
                    }else if( cmdButL.getText().toString().equals("Start Event") ){
                        Intent myIntent = new Intent(this, act_HmConstTrackEvtLocStart.class);
                        startActivity(myIntent);
                    }else if( cmdButL.getText().toString().equals("Accept Event") ){
                        result = 4;
                        updHostDatabase();
                    }
                }

                if (v.getId() == R.id.cmd_ButR) {
                    if( cmdButR.getText().toString().equals("Decline Event") ) {
                        result = 5;
                        updHostDatabase();
                    }else if( cmdButR.getText().toString().equals("Discard Event") ){
                        finish();
                    }

                    if( cmdButR.getText().toString().equals("Delete Event") ) {
                        new DelEvtDialog().showDialog(this, "Delete Event");
                    }
                }

                if (v.getId() == R.id.cmd_ButC) {
                    if( cmdButC.getText().toString().equals("Hide Loc") ){
                        toShare = 1;
                        updUserLocEn();
                    }else if( cmdButC.getText().toString().equals("Show Loc") ){
                        toShare = 2;
                        updUserLocEn();
                    }
                }

            }
        }
    }

    public void onStateChange(boolean state) {
        if( state == true ) {
            mListener.ctTrkEvtActBool = false;
            if (act_MainActivity.trgEvtId - 100 == act_MainActivity.ctEvtSel) { //delete or boot from event
                if (act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][0].equals("8")) {
                    act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][0] = "1";
                    ctEvtXStatus = 1;
                    Toast.makeText(getApplicationContext(), "jalvaTia: Admin has deleted the event.", Toast.LENGTH_SHORT).show();
                } else if (act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][0].equals("7")) {
                    act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][0] = "1";
                    ctEvtXStatus = 1;
                    Toast.makeText(getApplicationContext(), "jalvaTia: Admin has removed you from event.", Toast.LENGTH_SHORT).show();
                }
                finish();
            }else {
                if( !act_MainActivity.ctEvtXStr.equals("1") ){
                    if (!titleStamp.equals(act_MainActivity.ctEvtDesInfor) && ctEvtXStatus != 2) {
                        act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1].length - 2] = act_MainActivity.ctEvtDesInfor;

                        dbDataStr = "";
                        for (int i = 0; i <= act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1].length - 1; i++) {
                            dbDataStr = dbDataStr + act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][i] + "^";
                        }
                        titleStamp = act_MainActivity.ctEvtDesInfor;

                        Intent myIntent = new Intent(getApplicationContext(), serviceUpdEvt.class);
                        myIntent.putExtra("phoNum", act_MainActivity.accPhoNum);
                        myIntent.putExtra("evtNum", String.valueOf(act_MainActivity.ctEvtSel));
                        myIntent.putExtra("evtStr", dbDataStr);
                        myIntent.putExtra("doEvtStr", "1");
                        myIntent.putExtra("doEvtEnbStr", "0");
                        getApplicationContext().startService(myIntent);
                    }

                    act_MainActivity.ctEvtConInfor = act_MainActivity.ctEvtXStr;
                    tempArray = act_MainActivity.ctEvtXStr.split("\\u005E");
                    tempStr = tempArray[tempArray.length - 2];
                    setTitle();
                    tempInt = Arrays.asList(tempArray).indexOf("`");
                    tempStr = tempArray[tempInt + 1];
                    setAddress();
                    setNoOfCon();
                }
                chkChge();
            }
        }
    }

    //subprogram ====================================================================================

    private void disableBtn() {
        prgBarSet();
        cmdButL.setEnabled(false);
        cmdButC.setEnabled(false);
        cmdButR.setEnabled(false);
        LinearLayout01_Evt.setEnabled(false);
        LinearLayout02_Con.setEnabled(false);
        LinearLayout03_Loc.setEnabled(false);
        cmdButL.setTextColor(getResources().getColor(R.color.lightGray));
        cmdButC.setTextColor(getResources().getColor(R.color.lightGray));
        cmdButR.setTextColor(getResources().getColor(R.color.lightGray));
    }

    private void enableBtn() {
        btnHandler = new Handler();
        btnRunnable = new Runnable() {
            @Override
            public void run() {
                cmdButL.setTextColor(getResources().getColor(R.color.white));
                cmdButC.setTextColor(getResources().getColor(R.color.white));
                cmdButR.setTextColor(getResources().getColor(R.color.white));
                LinearLayout01_Evt.setEnabled(true);
                LinearLayout02_Con.setEnabled(true);
                LinearLayout03_Loc.setEnabled(true);
                cmdButL.setEnabled(true);
                cmdButC.setEnabled(true);
                cmdButR.setEnabled(true);
                prgBarClear();
            }
        };
        btnHandler.postDelayed(btnRunnable, 1000);
    }

    private void updEvtParticipant(int accFlag) {
        int acceptCnt = 0, pendingCnt = 0, declineCnt = 0, leftCnt = 0;

        if(accFlag==0) { //cnm contact
            strRes = actSubr_Utilities.getCtEvtXCon(getApplicationContext(),0,"");
        }else{ //cnm edttxt
            strRes = actSubr_Utilities.getCtEvtXCon(getApplicationContext(),1,"");
        }

        tempArray = strRes[1].split("\\u005E");
        for (int i = 0; i <= tempArray.length - 1; i++) {
            if (tempArray[i].equals("2") || tempArray[i].equals("4")) {
                acceptCnt++;
            } else if (tempArray[i].equals("3")) {
                pendingCnt++;
            } else if (tempArray[i].equals("5")) {
                declineCnt++;
            } else {
                leftCnt++;
            }
        }

        txtViewSetEvtPeople.setText("Accept: Admin + " + String.valueOf(acceptCnt - 1)); //remove admin
        txtViewSetEvtPeople2.setText("Pending: " + String.valueOf(pendingCnt));
        txtViewSetEvtPeople3.setText("Decline: " + String.valueOf(declineCnt));
        txtViewSetEvtPeople4.setText("Left: " + String.valueOf(leftCnt));
    }

    private void loadAd() {
        mAdView.setVisibility(View.GONE);
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.admobappid));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                mAdView.setVisibility(View.VISIBLE);
                if (mAdHandler != null) {
                    mAdHandler.removeCallbacks(mAdRunnable);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                mAdView.setVisibility(View.GONE);
                if (mAdHandler != null) {
                    mAdHandler.removeCallbacks(mAdRunnable);
                }

                mAdHandler = new Handler();
                mAdRunnable = new Runnable() {
                    @Override
                    public void run() {
                        MobileAds.initialize(getApplicationContext(), "ca-app-pub-3940256099942544~3347511713");
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdView.loadAd(adRequest);
                    }
                };
                mAdHandler.postDelayed(mAdRunnable, 5000);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
                mAdView.setVisibility(View.GONE);
            }
        });
    }

    private void loadInterstitialAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        // Load ads into Interstitial Ads
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    void updUserLocEn() {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("users/").child(act_MainActivity.accPhoNum).child(act_MainActivity.accPhoNum + "L").child("uE");

        tempArray = act_MainActivity.evtShareStatus.split(",");
        if (toShare == 2) {
            tempArray[act_MainActivity.ctEvtSel * 2 - 1] = "2";
            act_MainActivity.evtShareStatus = "";
            for (int i = 0; i <= tempArray.length - 1; i++) {
                act_MainActivity.evtShareStatus = act_MainActivity.evtShareStatus + tempArray[i] + ",";
            }
        } else if (toShare == 1) {
            tempArray[act_MainActivity.ctEvtSel * 2 - 1] = "1";
            act_MainActivity.evtShareStatus = "";
            for (int i = 0; i <= tempArray.length - 1; i++) {
                act_MainActivity.evtShareStatus = act_MainActivity.evtShareStatus + tempArray[i] + ",";
            }
        }

        reference.setValue(act_MainActivity.evtShareStatus).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("evtShareStatus", act_MainActivity.evtShareStatus);
                    editor.commit();

                    if (toShare == 2) {
                        cmdButC.setText("Hide Loc");
                        txtViewMsg.setText("Your location is shared in this event");
                        imgLocShareState.setVisibility(View.VISIBLE);
                        imgLocUnShareState.setVisibility(View.GONE);
                    } else {
                        cmdButC.setText("Show Loc");
                        txtViewMsg.setText("Your location is NOT shared in this event");
                        imgLocShareState.setVisibility(View.GONE);
                        imgLocUnShareState.setVisibility(View.VISIBLE);
                    }

                    String newNotShareReason = actSubr_Utilities.chkEvtShareStatus(getApplicationContext(), act_MainActivity.evtShareStatus);
                    if (!newNotShareReason.equals(act_MainActivity.accNotShareReason)) {
                        act_MainActivity.accNotShareReason = newNotShareReason;
                        editor.putString("accNotShareReason", newNotShareReason);
                        editor.commit();
                    }

                    if (!isMyServiceRunning(serviceEnableLocSharing.class)) {
                        if (Build.VERSION.SDK_INT >= 26) {
                            getApplicationContext().startForegroundService(new Intent(getApplicationContext(), serviceEnableLocSharing.class));
                        } else {
                            getApplicationContext().startService(new Intent(getApplicationContext(), serviceEnableLocSharing.class));
                        }
                    } else {
                        fgHandler = new Handler();
                        fgRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT >= 26) {
                                    actSubr_Utilities.updateFGNotify(getApplicationContext(), act_MainActivity.accConfigStatus, act_MainActivity.accNotShareReason);
                                }
                            }
                        };
                        fgHandler.postDelayed(fgRunnable, 2000);
                    }

                    enableBtn();
                } else {
                    fgHandler = new Handler();
                    fgRunnable = new Runnable() {
                        @Override
                        public void run() {
                            setUserLocEn();
                        }
                    };
                    fgHandler.postDelayed(fgRunnable, 1000);
                }
            }
        });
    }

    void setUserLocEn() {
        int i;
        tempArray = act_MainActivity.evtShareStatus.split(",");
        if (result == 1 || result == 9) { //del
            toShare = 0;
            tempArray[act_MainActivity.ctEvtSel * 2 - 1] = "0";
            tempArray[act_MainActivity.ctEvtSel * 2 - 2] = "E" + String.valueOf(act_MainActivity.ctEvtSel);
        } else {                         //host / guest
            toShare = 2;
            strRes = act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1].length - 1].split(",");
            tempArray = act_MainActivity.evtShareStatus.split(",");
            tempArray[act_MainActivity.ctEvtSel * 2 - 1] = "2";
            tempArray[act_MainActivity.ctEvtSel * 2 - 2] = strRes[1];
        }

        setUserLocEnStr = "";
        for (i = 0; i <= tempArray.length - 1; i++) {
            setUserLocEnStr = setUserLocEnStr + tempArray[i] + ",";
        }

        FirebaseDatabase.getInstance().getReference("users/").child(act_MainActivity.accPhoNum).child(act_MainActivity.accPhoNum + "L").child("uE").setValue(setUserLocEnStr).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("evtShareStatus", setUserLocEnStr);
                    editor.commit();
                    act_MainActivity.evtShareStatus = setUserLocEnStr;

                    LinearLayout06_Btn.setVisibility(View.VISIBLE);

                    cmdButL.setText("Start Event");
                    cmdButL.setVisibility(View.VISIBLE);
                    cmdButR.setText("Delete Event");
                    cmdButR.setVisibility(View.VISIBLE);
                    cmdButC.setText("Hide Loc");
                    cmdButC.setVisibility(View.VISIBLE);

                    txtViewMsg.setText("Your location is shared in this event");
                    LinearLayout04_TxtMsg.setVisibility(View.VISIBLE);

                    imgLocShareState.setVisibility(View.VISIBLE);
                    imgLocUnShareState.setVisibility(View.GONE);


                    if (result == 4) { //guest
                        Toast.makeText(getApplicationContext(), "jalvaTia: Event accepted.", Toast.LENGTH_SHORT).show();

                        String newNotShareReason = actSubr_Utilities.chkEvtShareStatus(getApplicationContext(), act_MainActivity.evtShareStatus);
                        if (!newNotShareReason.equals(act_MainActivity.accNotShareReason)) {
                            act_MainActivity.accNotShareReason = newNotShareReason;
                            editor.putString("accNotShareReason", newNotShareReason);
                            editor.commit();
                        }

                        if (!isMyServiceRunning(serviceEnableLocSharing.class)) { //start serviceEnableLocSharing
                            if (Build.VERSION.SDK_INT >= 26) {
                                getApplicationContext().startForegroundService(new Intent(getApplicationContext(), serviceEnableLocSharing.class));
                            } else {
                                getApplicationContext().startService(new Intent(getApplicationContext(), serviceEnableLocSharing.class));
                            }

                        } else {
                            fgHandler = new Handler();
                            fgRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= 26) {
                                        actSubr_Utilities.updateFGNotify(getApplicationContext(), act_MainActivity.accConfigStatus, act_MainActivity.accNotShareReason);
                                    }
                                }
                            };
                            fgHandler.postDelayed(fgRunnable, 2000);
                        }
                        enableBtn();
                    } else if (result == 2) { //host
                        ctEvtXStatus = 2;
                        Intent myIntent = new Intent(getApplicationContext(), serviceListenEvtData.class);
                        myIntent.putExtra("hostPhoNum", act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][1]);
                        myIntent.putExtra("hostEvtNum", act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][2]);
                        getApplicationContext().startService(myIntent);

                        Toast.makeText(getApplicationContext(), "jalvaTia: Event created.", Toast.LENGTH_SHORT).show();

                        String newNotShareReason = actSubr_Utilities.chkEvtShareStatus(getApplicationContext(), act_MainActivity.evtShareStatus);
                        if (!newNotShareReason.equals(act_MainActivity.accNotShareReason)) {
                            act_MainActivity.accNotShareReason = newNotShareReason;
                            editor.putString("accNotShareReason", newNotShareReason);
                            editor.commit();
                        }

                        if (!isMyServiceRunning(serviceEnableLocSharing.class)) { //start serviceEnableLocSharing
                            if (Build.VERSION.SDK_INT >= 26) {
                                getApplicationContext().startForegroundService(new Intent(getApplicationContext(), serviceEnableLocSharing.class));
                            } else {
                                getApplicationContext().startService(new Intent(getApplicationContext(), serviceEnableLocSharing.class));
                            }

                        } else {
                            fgHandler = new Handler();
                            fgRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= 26) {
                                        actSubr_Utilities.updateFGNotify(getApplicationContext(), act_MainActivity.accConfigStatus, act_MainActivity.accNotShareReason);
                                    }
                                }
                            };
                            fgHandler.postDelayed(fgRunnable, 2000);
                        }

                        getToken();

                    } else if (result == 1 || result == 9) { //del
                        Toast.makeText(getApplicationContext(), "jalvaTia: Event deleted.", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                } else {
                    fgHandler = new Handler();
                    fgRunnable = new Runnable() {
                        @Override
                        public void run() {
                            setUserLocEn();
                        }
                    };
                    fgHandler.postDelayed(fgRunnable, 1000);
                }
            }
        });
    }

    private void getToken() {
        dataFetchEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    evtTokenStr = evtTokenStr + dataSnapshot.child("uT").getValue(String.class) + ",";
                }

                tempTokenCnt = tempTokenCnt - 1;
                if (tempTokenCnt == 0) {
                    String locPath = act_MainActivity.accPhoNum + "_" + String.valueOf(act_MainActivity.ctEvtSel);
                    String evtTtl = actSubr_Utilities.getCtEvtXTitle(getApplicationContext(), act_MainActivity.ctEvtXStr);
                    evtTokenStr = "2*" + evtTokenStr + "*" + evtTtl + "*" + act_MainActivity.accPhoNum;

                    tempTokenCnt = 0;
                    reference = FirebaseDatabase.getInstance().getReference("users/").child("W/").child(locPath);
                    reference.setValue(evtTokenStr);

                    enableBtn();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        TF = actSubr_Utilities.checkNetworkConnection(getApplicationContext());
        if (!TF) {
            Toast.makeText(getApplicationContext(), "jalvaTia error: Weak or no internet connection.", Toast.LENGTH_SHORT).show();
            enableBtn();
        } else {
            evtTokenStr = "";
            tempArray = null;
            if (result == 1) {
                tempArray = act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1];
                tempInt = Arrays.asList(tempArray).indexOf("`");
                for (int i = 3; i <= tempInt - 2; i += 3) {
                    reference = FirebaseDatabase.getInstance().getReference("users/").child(tempArray[i]).child("T");
                    reference.addListenerForSingleValueEvent(dataFetchEventListener);
                    tempTokenCnt++;
                }
            } else if (result == 2) {
                tempArray = act_MainActivity.ctEvtConInfor.split("\\u005E");
                for (int i = 3; i <= tempArray.length - 4; i += 3) {
                    reference = FirebaseDatabase.getInstance().getReference("users/").child(tempArray[i]).child("T");
                    reference.addListenerForSingleValueEvent(dataFetchEventListener);
                    tempTokenCnt++;
                }
            }
        }
    }

    void updHostDatabase() { // update event host f database to ask -> accept/deny of event and event number of the admin.
        TF = true;

        tempStr = "E" + act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][2]; //evtNum

        FirebaseDatabase.getInstance().getReference("users/").child(act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][1]).child("E").child(tempStr).child("0" + act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][2]).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                String hostStr = mutableData.getValue(String.class);

                if (hostStr == null) {
                    return Transaction.success(mutableData); // Not loaded yet: the database runs it again with the server's value
                }
                tempArray = hostStr.split("\\u005E");
                tempInt = -1;
                tempInt = Arrays.asList(tempArray).indexOf(act_MainActivity.accPhoNum);
                if (tempInt < 0) {
                    mutableData.setValue(hostStr);
                } else {
                    tempArray[tempInt + 1] = String.valueOf(act_MainActivity.ctEvtSel);
                    tempArray[tempInt + 2] = String.valueOf(result);

                    String newHostStr = "";
                    for (int i = 0; i <= tempArray.length - 1; i++) {
                        newHostStr = newHostStr + tempArray[i] + "^";
                    }
                    mutableData.setValue(newHostStr);

                    if (result == 4 || result == 9) { //accept / delete
                        tempStr = "E" + String.valueOf(act_MainActivity.ctEvtSel);
                        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("users/").child(act_MainActivity.accPhoNum).child("E").child(tempStr).child("0" + String.valueOf(act_MainActivity.ctEvtSel));
                        if (result == 4) {
                            act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][0] = String.valueOf(result);
                            dbDataStr = "";
                            for (int i = 0; i <= act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1].length - 1; i++) {
                                dbDataStr = dbDataStr + act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][i] + "^";
                            }
                            reference.setValue(dbDataStr);
                        } else if (result == 9) {
                            reference.setValue("1");
                        }
                    }
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                TF = databaseError == null && committed && dataSnapshot.exists(); // A failed write or a missing event updated nothing
                if (TF) {
                    if (tempInt < 0) {
                        Toast.makeText(getApplicationContext(), "jalvaTia error: Admin event data had been deleted. Event shall be reset.", Toast.LENGTH_SHORT).show();
                        hostDataNtValid();
                    } else {
                        if (result == 5) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            tempStr = "ctEvt" + String.valueOf(act_MainActivity.ctEvtSel);
                            String prevKeyStr = "ctEvtPrev" + String.valueOf(act_MainActivity.ctEvtSel);
                            editor.putString(tempStr, "1");
                            editor.putString(prevKeyStr, "1");
                            editor.putString(tempStr + "Type", "1");
                            editor.commit();
                            ctEvtXStatus = 1;
                            Toast.makeText(getApplicationContext(), "jalvaTia: Event declined.", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        if (result == 4) { //accept
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            tempStr = "ctEvt" + String.valueOf(act_MainActivity.ctEvtSel);
                            editor.putString(tempStr, dbDataStr);
                            editor.putString(tempStr + "Type", "1");
                            editor.commit();
                            ctEvtXStatus = 4;
                            setUserLocEn();
                        }

                        if (result == 9) { //delete
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            tempStr = "ctEvt" + String.valueOf(act_MainActivity.ctEvtSel);
                            String prevKeyStr = "ctEvtPrev" + String.valueOf(act_MainActivity.ctEvtSel);
                            editor.putString(tempStr, "1");
                            editor.putString(prevKeyStr, "1");
                            editor.commit();
                            ctEvtXStatus = 1;
                            setUserLocEn();
                        }
                        enableBtn();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "jalvaTia error: Unable to update server. Please exit and try again later.", Toast.LENGTH_SHORT).show();
                    enableBtn();
                }
            }
        });
    }

    void updEvtTitleDatabase() {
        TF = true;

        dbDataStr = "E" + String.valueOf(act_MainActivity.ctEvtSel);

        FirebaseDatabase.getInstance().getReference("users/").child(act_MainActivity.accPhoNum).child("E").child(dbDataStr).child("0" + String.valueOf(act_MainActivity.ctEvtSel)).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                if (mutableData.getValue(String.class) == null) {
                    return Transaction.success(mutableData); // Not loaded yet: the database runs it again with the server's value
                } else {
                    mutableData.setValue(newStr);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                TF = databaseError == null && committed && dataSnapshot.exists(); // A failed write or a missing event updated nothing
                if (TF) {
                    Toast.makeText(getApplicationContext(), "jalvaTia: New event title updated.", Toast.LENGTH_SHORT).show();

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    String keyStr = "ctEvt" + String.valueOf(act_MainActivity.ctEvtSel);
                    String prevKeyStr = "ctEvtPrev" + String.valueOf(act_MainActivity.ctEvtSel);
                    editor.putString(keyStr, newStr);
                    editor.putString(prevKeyStr, newStr);
                    editor.commit();

                    act_MainActivity.ctEvtXStr = newStr;
                    act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1] = act_MainActivity.ctEvtXStr.split("\\u005E");
                    tempStr = act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1].length - 2];
                    setTitle();
                    enableBtn();
                } else {
                    Toast.makeText(getApplicationContext(), "jalvaTia error: Unable to update server. Please exit and try again later.", Toast.LENGTH_SHORT).show();
                    enableBtn();
                }
            }
        });
    }

    void getDatabase() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            prgBarClear();
            Toast.makeText(getApplicationContext(), "jalvaTia error: Please allow permission to READ CONTACTS at App settings.", Toast.LENGTH_SHORT).show();
        } else {
            TF = actSubr_Utilities.checkNetworkConnection(getApplicationContext());
            if (!TF) {
                Toast.makeText(getApplicationContext(), "jalvaTia error: Weak or no internet connection.", Toast.LENGTH_SHORT).show();
                fgHandler = new Handler();
                fgRunnable = new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                };
                fgHandler.postDelayed(fgRunnable, 1000);
            }

            strRes = actSubr_Utilities.getUserContacts(getApplicationContext(), act_MainActivity.phoNumCtyCodNum, act_MainActivity.phoNumCtyCodLet);
            namecsv = strRes[0];
            phonecsv = strRes[1];
            phonenocountrycsv = strRes[2];
            phonecountrycsv = strRes[3];

            namearray = namecsv.split("\u0006");
            phonearray = phonecsv.split("\\u005E");
            phonearraynocountry = phonenocountrycsv.split("\\u005E");
            phonearraycountry = phonecountrycsv.split("\\u005E");

            DatabaseReference reference;
            if(ctEvtXStatus==3 || ctEvtXStatus==4){
                tempStr = "E" + act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][2]; //evtNum
                reference = FirebaseDatabase.getInstance().getReference("users/").child(act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][1]).child("E").child(tempStr);
            }else {
                tempStr = "E" + String.valueOf(act_MainActivity.ctEvtSel);
                reference = FirebaseDatabase.getInstance().getReference("users/").child(act_MainActivity.accPhoNum).child("E").child(tempStr);
            }
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        act_MainActivity.ctEvtConInfor = act_MainActivity.ctEvtXStr;
                        Boolean proceed = true;

                        tempStr = dataSnapshot.getValue().toString(); //retrieve value
                        String evtStr = tempStr.substring(tempStr.indexOf('=') + 1, tempStr.length() - 1); //remove front {anyw=..xx}

                        if(ctEvtXStatus == 2){
                            String keyStr = "ctEvt" + String.valueOf(act_MainActivity.ctEvtSel);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(keyStr, evtStr);
                            editor.commit();
                        }

                        tempArray = evtStr.split("\\u005E");
                        if ((ctEvtXStatus == 3 || ctEvtXStatus == 4) && !tempArray[tempArray.length - 1].equals(timeStamp)) {
                            Toast.makeText(getApplicationContext(), "jalvaTia error: Admin event data had been deleted. Event shall be reset.", Toast.LENGTH_SHORT).show();
                            hostDataNtValid();
                            proceed = false;
                        }

                        if( proceed ){
                            act_MainActivity.ctEvtXStr = evtStr;
                            act_MainActivity.ctEvtConInfor = evtStr;

                            if( ctEvtXStatus == 3 || ctEvtXStatus == 4 ){ //guest title compare with host
                                tempStr = tempArray[tempArray.length - 2];
                                if (!titleStamp.equals(tempStr)) {
                                    act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1].length - 2] = tempStr;

                                    dbDataStr = "";
                                    for (int i = 0; i <= act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1].length - 1; i++) {
                                        dbDataStr = dbDataStr + act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][i] + "^";
                                    }

                                    if(ctEvtXStatus == 4) {
                                        Intent myIntent = new Intent(getApplicationContext(), serviceUpdEvt.class);
                                        myIntent.putExtra("phoNum", act_MainActivity.accPhoNum);
                                        myIntent.putExtra("evtNum", String.valueOf(act_MainActivity.ctEvtSel));
                                        myIntent.putExtra("evtStr", dbDataStr);
                                        myIntent.putExtra("doEvtStr", "1");
                                        myIntent.putExtra("doEvtEnbStr", "0");
                                        getApplicationContext().startService(myIntent);
                                    }else if(ctEvtXStatus == 3) {
                                        String keyStr = "ctEvt" + act_MainActivity.ctEvtSel;
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString(keyStr, dbDataStr);
                                        editor.commit();
                                    }
                                }
                                chkChge();
                            }

                            //set title
                            tempStr = tempArray[tempArray.length - 2];
                            setTitle();

                            tempInt = Arrays.asList(tempArray).indexOf("`");
                            tempStr = tempArray[tempInt + 1]; //address
                            setAddress();

                            tempInt = Arrays.asList(tempArray).indexOf("'");
                            act_MainActivity.meetUpNowLat = Double.parseDouble(tempArray[tempInt + 1]);
                            act_MainActivity.meetUpNowLong = Double.parseDouble(tempArray[tempInt + 2]);

                            LinearLayout06_Btn.setVisibility(View.VISIBLE);

                            if (ctEvtXStatus == 2 || ctEvtXStatus == 4) { //host or accepted guest
                                cmdButL.setText("Start Event");
                                cmdButL.setVisibility(View.VISIBLE);
                                cmdButR.setText("Delete Event");
                                cmdButR.setVisibility(View.VISIBLE);
                                if (toShare == 2) { //share to other participants
                                    cmdButC.setText("Hide Loc");
                                    txtViewMsg.setText("Your location is shared in this event");
                                    imgLocShareState.setVisibility(View.VISIBLE);
                                    imgLocUnShareState.setVisibility(View.GONE);
                                } else {
                                    cmdButC.setText("Show Loc");
                                    txtViewMsg.setText("Your location is NOT shared in this event");
                                    imgLocShareState.setVisibility(View.GONE);
                                    imgLocUnShareState.setVisibility(View.VISIBLE);
                                }
                                cmdButC.setVisibility(View.VISIBLE);
                                LinearLayout04_TxtMsg.setVisibility(View.VISIBLE);
                            } else { //accept from guest invitation
                                cmdButL.setText("Accept Event");
                                cmdButL.setVisibility(View.VISIBLE);
                                cmdButR.setText("Decline Event");
                                cmdButR.setVisibility(View.VISIBLE);
                                cmdButC.setVisibility(View.GONE);
                                LinearLayout04_TxtMsg.setVisibility(View.GONE);
                                imgLocShareState.setVisibility(View.GONE);
                                imgLocUnShareState.setVisibility(View.GONE);
                            }

                            if(ctEvtXStatus==2) { //host
                                tempStr = "Admin: You";
                            }else{
                                tempStr = "";
                                int veriNum = Arrays.asList(phonearraycountry).indexOf(tempArray[1]); //1 - admin num

                                if (veriNum >= 0) {
                                    tempStr = "Admin: " + namearray[veriNum];
                                } else {
                                    tempStr = "Admin: +"+tempArray[1];
                                }
                            }
                            getSupportActionBar().setTitle(tempStr);

                            Intent myIntent = new Intent(getApplicationContext(), serviceListenEvtData.class);
                            myIntent.putExtra("hostPhoNum", act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][1]);
                            myIntent.putExtra("hostEvtNum", act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][2]);
                            getApplicationContext().startService(myIntent);

                            setNoOfCon();

                            enableBtn();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "jalvaTia error: Admin event data had been deleted. Event shall be reset.", Toast.LENGTH_SHORT).show();
                        hostDataNtValid();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    prgBarClear();
                }
            });
        }
    }

    public void chkChge() {
        String s3, s4, s5, s6, changeStr = "";

        String prevKeyStr = "ctEvtPrev" + String.valueOf(act_MainActivity.ctEvtSel);
        String prevEvt = sharedPreferences.getString(prevKeyStr, "1");

        if (!prevEvt.equals("1")) {
            //chk title
            s3 = actSubr_Utilities.getCtEvtXTitle(getApplicationContext(), act_MainActivity.ctEvtXStr);
            s4 = actSubr_Utilities.getCtEvtXTitle(getApplicationContext(),prevEvt);

            if (!s3.equals(s4) && ctEvtXStatus!=2) {
                chgeTitle = true;
                txtViewSetEvtDesTitleUpd.setVisibility(View.VISIBLE);
                changeStr = changeStr + "chgeTitle / ";
            }

            //chk no of part
            strRes = actSubr_Utilities.getCtEvtXCon(getApplicationContext(),2,act_MainActivity.ctEvtXStr);
            s3 = strRes[0];
            s4 = strRes[1];

            strRes = actSubr_Utilities.getCtEvtXCon(getApplicationContext(),2,prevEvt);
            s5 = strRes[0];
            s6 = strRes[1];

            if (!s3.equals(s5) || !s4.equals(s6)) {
                chgeGuest = true;
                txtViewSetEvtDesPeopleUpd.setVisibility(View.VISIBLE);
                changeStr = changeStr + "chgeGuest / ";
            }

            //chk address
            strRes = actSubr_Utilities.getCtEvtXLatLong(getApplicationContext(),act_MainActivity.ctEvtXStr);
            s3 = strRes[0];
            s4 = strRes[1];

            strRes = actSubr_Utilities.getCtEvtXLatLong(getApplicationContext(),prevEvt);
            s5 = strRes[0];
            s6 = strRes[1];

            if ((!s3.equals(s5) || !s4.equals(s6)) && ctEvtXStatus!=2) {
                chgeLoc = true;
                txtViewSetEvtDesLocationUpd.setVisibility(View.VISIBLE);
                changeStr = changeStr + "chgeLoc / ";
            }
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(prevKeyStr, act_MainActivity.ctEvtXStr);
        editor.commit();
    }

    public void hostDataNtValid() {

        //reset activity
        act_MainActivity.evtShareStatus = sharedPreferences.getString("evtShareStatus", "E1,0,E2,0,E3,0,E4,0,E5,0,E6,0,E7,0,E8,0,E9,0,E10,0,E11,0,E12,0,E13,0,E14,0,E15,0,E16,0,E17,0,E18,0,E19,0,E20,0");
        String[] shareArray = act_MainActivity.evtShareStatus.split(",");
        shareArray[act_MainActivity.ctEvtSel * 2 - 1] = "0";
        shareArray[act_MainActivity.ctEvtSel * 2 - 2] = "E" + String.valueOf(act_MainActivity.ctEvtSel);
        String shareStr = "";
        for (int i = 0; i <= shareArray.length - 1; i++) {
            shareStr = shareStr + shareArray[i] + ",";
        }

        Intent myIntent = new Intent(getApplicationContext(), serviceUpdEvt.class);
        myIntent.putExtra("phoNum", act_MainActivity.accPhoNum);
        myIntent.putExtra("evtNum", String.valueOf(act_MainActivity.ctEvtSel));
        myIntent.putExtra("evtStr", "1");
        myIntent.putExtra("doEvtStr", "0");
        myIntent.putExtra("doEvtEnbStr", shareStr);
        getApplicationContext().startService(myIntent);

        //reset title
        act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][0] = "10"; //evt data not valid
        act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][2] = "99"; //evtnum not valid
        String evtStr = "";
        for (int i = 0; i <= act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1].length - 1; i++) {
            evtStr = evtStr + act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][i] + "^";
        }

        String keyStr = "ctEvt" + String.valueOf(act_MainActivity.ctEvtSel);
        String prevKeyStr = "ctEvtPrev" + String.valueOf(act_MainActivity.ctEvtSel);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(keyStr, evtStr);
        editor.putString(prevKeyStr, evtStr);
        editor.putString(keyStr + "Type", "3"); //not valid data
        editor.commit();

        prgBarClear();
        finish();
    }

    public class DelEvtDialog {
        public void showDialog(Activity activity, String msg) {
            Dialog dialogDel = new Dialog(activity);
            dialogDel.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogDel.setCancelable(false);
            dialogDel.setContentView(R.layout.dialog_delevt);
            TextView text = (TextView) dialogDel.findViewById(R.id.txtView_Msg);
            text.setText(msg);

            Button btnCfm = (Button) dialogDel.findViewById(R.id.btn_Cfm);
            Button btnCancel = (Button) dialogDel.findViewById(R.id.btn_Cancel);
            btnCfm.setTextColor(getResources().getColor(R.color.white));
            btnCancel.setTextColor(getResources().getColor(R.color.white));

            btnCfm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnCfm.setTextColor(getResources().getColor(R.color.lightGray));
                    btnCancel.setTextColor(getResources().getColor(R.color.lightGray));

                    if (ctEvtXStatus == 4) { //guest
                        result = 9;
                        updHostDatabase();
                    } else if (ctEvtXStatus == 2) { //host
                        delEvtFrFirebase();
                    }
                    dialogDel.dismiss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    btnCfm.setTextColor(getResources().getColor(R.color.lightGray));
                    btnCancel.setTextColor(getResources().getColor(R.color.lightGray));

                    dialogDel.dismiss();
                    enableBtn();
                }
            });
            dialogDel.show();
        }
    }

    public void delEvtFrFirebase() {
        TF = actSubr_Utilities.checkNetworkConnection(getApplicationContext());
        if (!TF) {
            Toast.makeText(getApplicationContext(), "jalvaTia error: Weak or no internet connection.", Toast.LENGTH_SHORT).show();
            enableBtn();
        } else {
            act_MainActivity.ctEvtXStr = "1";

            String evtInfor = "8^" + act_MainActivity.accPhoNum + "^" + String.valueOf(act_MainActivity.ctEvtSel) + "^" + act_MainActivity.ctEvtDesInfor + "^" + act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1].length - 1];
            codeWdStr = actSubr_Utilities.getDate(getApplicationContext(), 1) + " " + actSubr_Utilities.get24HrTime(getApplicationContext(), 1);

            tempStr = "E" + String.valueOf(act_MainActivity.ctEvtSel);
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference("users/");
            Map<String, Object> map = new HashMap<>();
            map.put(act_MainActivity.accPhoNum + "/E/" + tempStr + "/0" + String.valueOf(act_MainActivity.ctEvtSel), act_MainActivity.ctEvtXStr);

            tempArray = act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1];
            tempInt = Arrays.asList(tempArray).indexOf("`");
            tempStr = tempArray[tempInt - 1];

            for (int i = 3; i <= tempInt - 2; i += 3) {
                map.put(tempArray[i] + "/M/" + codeWdStr, evtInfor);
            }

            reference.updateChildren(map, new DatabaseReference.CompletionListener() {
                public void onComplete(DatabaseError databaseError, DatabaseReference ref) {

                    if (databaseError != null) {
                        Toast.makeText(getApplicationContext(), "jalvaTia error: Delete event failed. Please try again later.", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1][0] = "1";

                        String keyStr = "ctEvt" + String.valueOf(act_MainActivity.ctEvtSel);
                        String prevKeyStr = "ctEvtPrev" + String.valueOf(act_MainActivity.ctEvtSel);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(keyStr, "1");
                        editor.putString(prevKeyStr, "1");
                        editor.commit();

                        result = 1;
                        setUserLocEn();
                    }
                }
            });
        }
    }

    public class EvtTitleDialog {
        public void showDialog(Activity activity, String msg) {
            dbDataStr = txtViewSetEvtDes.getText().toString();
            Dialog dialog0 = new Dialog(activity);
            dialog0.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog0.setCancelable(false);
            dialog0.setContentView(R.layout.dialog_evttitle);
            TextView text = (TextView) dialog0.findViewById(R.id.txtView_Msg);
            text.setText(msg);

            if (ctEvtXStatus == 2) { //host -> update event title
                Button btnOk = (Button) dialog0.findViewById(R.id.btn_Ok);
                btnOk.setText("Update");
            }

            final Button btnOk = (Button) dialog0.findViewById(R.id.btn_Ok);
            final Button btnCancel = (Button) dialog0.findViewById(R.id.btn_Cancel);
            btnOk.setTextColor(getResources().getColor(R.color.white));
            btnCancel.setTextColor(getResources().getColor(R.color.white));

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnOk.setTextColor(getResources().getColor(R.color.lightGray));
                    btnCancel.setTextColor(getResources().getColor(R.color.lightGray));

                    TextView edText = (TextView) dialog0.findViewById(R.id.edText_EntEvtTitle);
                    tempStr = edText.getText().toString();
                    if (tempStr != null && !tempStr.isEmpty()) {

                        if (ctEvtXStatus == 2) { //host only  -> update title to firebase

                            TF = actSubr_Utilities.checkNetworkConnection(getApplicationContext());
                            if (!TF) {
                                Toast.makeText(getApplicationContext(), "jalvaTia error: Weak or no internet connection.", Toast.LENGTH_SHORT).show();
                                dialog0.dismiss();
                                enableBtn();
                            } else {
                                tempArray = act_MainActivity.ctEvtXStr.split("\\u005E");
                                tempArray[tempArray.length - 2] = tempStr;

                                newStr = "";
                                for (int i = 0; i <= tempArray.length - 1; i++) {
                                    newStr = newStr + tempArray[i] + "^";
                                }

                                updEvtTitleDatabase();
                                dialog0.dismiss();
                            }
                        } else { //event data not download -> guest / general user
                            setTitle();

                            if (act_MainActivity.ctEvtLocSet == 1 && act_MainActivity.ctEvtConSet == 1 && act_MainActivity.ctEvtDesSet == 1) {
                                LinearLayout06_Btn.setVisibility(View.VISIBLE);
                                if (ctEvtXStatus == 2 || ctEvtXStatus == 4) { //host or accepted guest
                                    cmdButL.setText("Start Event");
                                    cmdButL.setVisibility(View.VISIBLE);
                                    cmdButR.setText("Delete Event");
                                    cmdButR.setVisibility(View.VISIBLE);
                                    cmdButC.setVisibility(View.VISIBLE);
                                    LinearLayout04_TxtMsg.setVisibility(View.VISIBLE);
                                } else {
                                    if (ctEvtXStatus == 1) { //new event
                                        cmdButL.setText("Create Event");
                                        cmdButL.setVisibility(View.VISIBLE);
                                        cmdButR.setText("Discard Event");
                                        cmdButR.setVisibility(View.VISIBLE);
                                        cmdButC.setVisibility(View.GONE);
                                        LinearLayout04_TxtMsg.setVisibility(View.GONE);
                                        imgLocShareState.setVisibility(View.GONE);
                                        imgLocUnShareState.setVisibility(View.GONE);
                                    } else { //accept from guest invitation
                                        cmdButL.setText("Accept Event");
                                        cmdButL.setVisibility(View.VISIBLE);
                                        cmdButR.setText("Decline Event");
                                        cmdButR.setVisibility(View.VISIBLE);
                                        cmdButC.setVisibility(View.GONE);
                                        LinearLayout04_TxtMsg.setVisibility(View.GONE);
                                        imgLocShareState.setVisibility(View.GONE);
                                        imgLocUnShareState.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                LinearLayout06_Btn.setVisibility(View.GONE);
                                cmdButL.setVisibility(View.GONE);
                                cmdButR.setVisibility(View.GONE);
                                cmdButC.setVisibility(View.GONE);
                                LinearLayout04_TxtMsg.setVisibility(View.GONE);
                                imgLocShareState.setVisibility(View.GONE);
                                imgLocUnShareState.setVisibility(View.GONE);
                            }

                            dialog0.dismiss();
                            enableBtn();
                        }
                    } else { //empty entry
                        if (ctEvtXStatus < 2 && act_MainActivity.ctEvtDesSet == 0) { //new event
                            imgEventTitleStatus.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_rdred5));
                        }

                        if (ctEvtXStatus < 2 && act_MainActivity.ctEvtDesSet == 1) {
                            imgEventTitleStatus.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_rdgreen5));
                        } else {

                            tempStr = dbDataStr;
                            if (act_MainActivity.ctEvtDesSet == 1) { setTitle(); } // Only a title already set is put back

                            Toast.makeText(getApplicationContext(), "jalvaTia error: Invalid entry.", Toast.LENGTH_SHORT).show();
                        }
                        dialog0.dismiss();
                        enableBtn();
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnOk.setTextColor(getResources().getColor(R.color.lightGray));
                    btnCancel.setTextColor(getResources().getColor(R.color.lightGray));

                    dialog0.dismiss();
                    enableBtn();
                }
            });
            dialog0.show();
        }
    }

    public void saveEvtToFirebase() {
        TF = actSubr_Utilities.checkNetworkConnection(getApplicationContext());
        if (!TF) {
            Toast.makeText(getApplicationContext(), "jalvaTia error: Weak or no internet connection.", Toast.LENGTH_SHORT).show();
            enableBtn();
        } else {
            act_MainActivity.ctEvtXStr = act_MainActivity.ctEvtConInfor + act_MainActivity.ctEvtLocInfor + "^'^" + act_MainActivity.meetUpNowLat + "^" + act_MainActivity.meetUpNowLong + "^*^" + act_MainActivity.ctEvtDesInfor + "^" + actSubr_Utilities.getDate(getApplicationContext(), 0) + "," + actSubr_Utilities.get24HrTime(getApplicationContext(), 0);

            //status, hostPhoNo, evtNo, event Ttl, ttlStamp
            String evtInfor = "3^" + act_MainActivity.accPhoNum + "^" + String.valueOf(act_MainActivity.ctEvtSel) + "^" + act_MainActivity.ctEvtDesInfor + "^" + actSubr_Utilities.getDate(getApplicationContext(), 0) + "," + actSubr_Utilities.get24HrTime(getApplicationContext(), 0);
            codeWdStr = actSubr_Utilities.getDate(getApplicationContext(), 1) + actSubr_Utilities.get24HrTime(getApplicationContext(), 1);

            tempStr = "E" + String.valueOf(act_MainActivity.ctEvtSel);
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference("users/");
            Map<String, Object> map = new HashMap<>();
            map.put(act_MainActivity.accPhoNum + "/E/" + tempStr + "/0" + String.valueOf(act_MainActivity.ctEvtSel), act_MainActivity.ctEvtXStr);

            tempArray = act_MainActivity.ctEvtConInfor.split("\\u005E");
            for (int i = 3; i <= tempArray.length - 4; i += 3) {
                map.put(tempArray[i] + "/M/" + codeWdStr, evtInfor); //evtHostRqtEvtStr
            }

            reference.updateChildren(map, new DatabaseReference.CompletionListener() {
                public void onComplete(DatabaseError databaseError, DatabaseReference ref) {

                    if (databaseError != null) {
                        Toast.makeText(getApplicationContext(), "jalvaTia error: Set event failed. Please try again later", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel - 1] = act_MainActivity.ctEvtXStr.split("\\u005E");

                        String keyStr = "ctEvt" + String.valueOf(act_MainActivity.ctEvtSel);
                        String prevKeyStr = "ctEvtPrev" + String.valueOf(act_MainActivity.ctEvtSel);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(keyStr, act_MainActivity.ctEvtXStr);
                        editor.putString(prevKeyStr, act_MainActivity.ctEvtXStr);
                        keyStr = keyStr + "Date";
                        codeWdStr = codeWdStr.replaceAll("_", "/");
                        codeWdStr = codeWdStr + "hrs";
                        editor.putString(keyStr, codeWdStr);
                        editor.commit();

                        getSupportActionBar().setTitle("Admin: You");
                        ctEvtXStatus = 2;
                        result = 2;

                        setNoOfCon();

                        setUserLocEn(); //upd setting of evtShareStatus
                    }
                }
            });
        }
    }

    void setTitle() {
        act_MainActivity.ctEvtDesInfor = tempStr;
        txtViewSetEvtDes.setText(act_MainActivity.ctEvtDesInfor);
        imgEventTitleStatus.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_rdgreen5));
        act_MainActivity.ctEvtDesSet = 1;
    }

    void setNoOfCon() {
        if( ctEvtXStatus == 1 ){ //new event
            updEvtParticipant(0); //cnm contact
        }else{ //existing event
            updEvtParticipant(1); //cnm edittxt
        }
        imgEventPeopleStatus.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_rdgreen5));
        act_MainActivity.ctEvtConSet = 1;
    }

    void setAddress() {
        act_MainActivity.ctEvtLocInfor = tempStr;
        txtViewSetEvtLocation.setText(act_MainActivity.ctEvtLocInfor);
        imgEventLocationStatus.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_rdgreen5));
        act_MainActivity.ctEvtLocSet = 1;
    }

    private void prgBarSet(){
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        prgbarWait.setVisibility(View.VISIBLE);
        txtViewLoading.setVisibility(View.VISIBLE);
    }

    private void prgBarClear(){
        prgbarWait.setVisibility(View.GONE);
        txtViewLoading.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE); //to enble user to touch screen
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    //menu options ===========================================================================================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        itemToHide1 = menu.findItem(R.id.action_1);
        itemToHide2 = menu.findItem(R.id.action_2);
        itemToHide3 = menu.findItem(R.id.action_3);
        itemToHide4 = menu.findItem(R.id.action_4);
        itemToHide5 = menu.findItem(R.id.action_5);
        itemToHide6 = menu.findItem(R.id.action_6);
        itemToHide7 = menu.findItem(R.id.action_7);

        itemToHide1.setVisible(false);
        itemToHide2.setVisible(false);
        itemToHide3.setVisible(false);
        itemToHide4.setVisible(false);
        itemToHide5.setVisible(false);
        itemToHide6.setVisible(false);
        itemToHide7.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mAdHandler != null) {
            mAdHandler.removeCallbacks(mAdRunnable);
            mAdHandler = null;
        }
        if (taskHandler != null) {
            taskHandler.removeCallbacks(taskRunnable);
            taskHandler = null;
        }
        if (fgHandler != null) {
            fgHandler.removeCallbacks(fgRunnable);
            fgHandler = null;
        }
        if (btnHandler != null) {
            btnHandler.removeCallbacks(btnRunnable);
            btnHandler = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mListener.unregisterListener();
        act_HmConstTrackEvtCon.mListener.unregisterListener();
        act_HmConstTrackEvtLoc.mListener.unregisterListener();
        act_HmConstTrackEvtLocStart.mListener.unregisterListener();

        sharedPreferences = getSharedPreferences(userDataBase, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("ctTrkEvt_active", false);
        editor.commit();

        if (dataFetchEventListener != null && reference != null) { // No reference when getToken found no network
            reference.removeEventListener(dataFetchEventListener);
        }

        if (isMyServiceRunning(serviceListenEvtData.class)) {
            getApplicationContext().stopService(new Intent(getApplicationContext(), serviceListenEvtData.class));
        }
    }

}
