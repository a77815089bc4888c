package com.jalvaTia.kc0521;

import android.Manifest;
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.haipq.android.flagkit.FlagImageView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class act_HmConstTrackEvtCon extends AppCompatActivity implements booCtTrkEvtAct.Listener{

    private String userFileStr, userCtyCodeStr, userCtyCodeArr[], userCtyCodeArrTemp[], tempStr;

    private String namecsv="", phonecsv="", phonecountrycsv="", phonenocountrycsv="";
    private String namearray[], phonearray[], phonearraynocountry[], phonearraycountry[], phonearrayTemp[];
    private String concsvArray[] = new String[2], concsvArray1[], concsvArray2[], concsvArray3[], concsvArray4[];
    private String strRes[], phonearraycountryTemp[], phonearraycountryTemp2[], namearrayTemp[];
    private int conSel[], evtUserCnt, phoneCnt=0, numOfExistUser, numOfUser, tempInt=0, result=0;
    private String tempNameArray[], tempPhoneArray[], tempArray[];

    private TextView txtViewUserCnt, txtViewTitle1, txtViewLoading;
    private Button  cmdSetContacts;
    private EditText edTextSrhCon;
    private ListView lvl;

    private MenuItem itemToHide1, itemToHide2, itemToHide3, itemToHide4, itemToHide5, itemToHide6, itemToHide7;
    private Boolean  TF, bzFlag = false;
    private DatabaseReference ref, ref2, ref3;

    private static int ctEvtXStatus;
    private String guestStr;

    private ProgressBar prgbarWait;
    private ValueEventListener dataFetchEventListener = null;
    private ValueEventListener dataFetchEventListener2 = null;

    private Handler taskHandler, btnHandler;
    private Runnable taskRunnable, btnRunnable;

    private int lastUseCnt=0;
    private String lastUseStr="", curTimeHhMm, curTimeMmDd;
    private Boolean lastUseRun = false;
    private int dayInMth[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    private ArrayList<LstVwConstTrackEvtContacts> arrayOfUsers;
    private ConstTrackEvtContactsInforAdapter adapter;
    private String evtTokenStr="";
    private RelativeLayout relativeLayout02;

    public static booCtTrkEvtAct mListener;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main_consttrkevtcon);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextAppearance(this, R.style.convergenceTextAppearance);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Contacts");

        txtViewUserCnt = (TextView) findViewById(R.id.txtView_userCnt);
        txtViewTitle1 = (TextView) findViewById(R.id.txtView_Title1);
        cmdSetContacts = (Button) findViewById(R.id.cmd_SetContacts);
        edTextSrhCon = (EditText) findViewById(R.id.edText_SrhCon);
        lvl = (ListView)findViewById(R.id.listView1);
        relativeLayout02 = (RelativeLayout)findViewById(R.id.RelativeLayout02);
        prgbarWait = (ProgressBar) findViewById(R.id.prgbar_Wait);
        txtViewLoading = (TextView) findViewById(R.id.txtView_Loading);
        prgbarWait.getIndeterminateDrawable().setColorFilter(Color.parseColor("#4169E1"), PorterDuff.Mode.MULTIPLY);

        edTextSrhCon.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });

    }

    public void onResume() {
        super.onResume();

        if (!isMyServiceRunning(serviceCompareCon.class)) {
            getApplicationContext().startService(new Intent(getApplicationContext(), serviceCompareCon.class));
        }

        disableBtn();

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS)
                !=PackageManager.PERMISSION_GRANTED ) {
            Toast.makeText(getApplicationContext(),
                    "jalvaTia error: Please allow permission to READ CONTACTS at App settings.",
                    Toast.LENGTH_SHORT).show();

        } else {
            mListener.registerListener(this);

            strRes = actSubr_Utilities.getUserContacts(getApplicationContext(),
                    act_MainActivity.phoNumCtyCodNum, act_MainActivity.phoNumCtyCodLet);
            namecsv = strRes[0];
            phonecsv = strRes[1];
            phonenocountrycsv = strRes[2];
            phonecountrycsv = strRes[3];

            namearray = namecsv.split("\u0006");
            phonearray = phonecsv.split("\\u005E");
            phonearraynocountry = phonenocountrycsv.split("\\u005E");
            phonearraycountry = phonecountrycsv.split("\\u005E");

            tempInt = Integer.parseInt(act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel-1][0]);
            if (tempInt == 2 || tempInt == 3 || tempInt == 4) {
                ctEvtXStatus = tempInt;
            } else {
                ctEvtXStatus = 1;
                if (act_MainActivity.ctEvtConSet == 0) {
                    act_MainActivity.ctEvtConInfor = "Accept: ";
                }
            }

            if (ctEvtXStatus >= 2) {
                String tempPhoneStr= act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel-1][1];
                if (ctEvtXStatus == 2) {
                    txtViewTitle1.setText("Tap contact to select");
                    tempStr = "Admin: You";
                } else {
                    txtViewTitle1.setText("View only");
                    tempInt =-1;
                    tempInt = Arrays.asList(phonearraycountry).indexOf(tempPhoneStr);
                    if (tempInt >= 0) {
                        tempStr = "Admin: "+ namearray[tempInt];
                    } else {
                        tempStr = "Admin: +"+tempPhoneStr;
                    }
                }
                getSupportActionBar().setTitle(tempStr);
            }

            if (ctEvtXStatus >= 3) {
                relativeLayout02.setVisibility(View.GONE);
            }

            if (ctEvtXStatus == 1 && act_MainActivity.ctEvtConSet == 0) {
                txtViewTitle1.setText("Tap contact to select");
                numOfExistUser=1;
                evtUserCnt=0;
                getTextFile();
            } else {
                numOfExistUser=0;
                evtUserCnt=0;
                setupSubr(0);
                getTextFile();
            }
            if (ctEvtXStatus >= 2) {
                setupSubr(1);
                getTextFile();
            }
            txtViewUserCnt.setText (String.valueOf(evtUserCnt+numOfExistUser)+"/10");
        }
    }

    @Override
    public void onStateChange(boolean resetCtTrkEvtAct) {
        if (resetCtTrkEvtAct) {
            booCtTrkEvtAct.ctTrkEvtActBool = false;
            if ((act_MainActivity.trgEvtId - 100) == act_MainActivity.ctEvtSel) {
                finish();
            } else {
                disableBtn();
                setupSubr(1);
                if (!lastUseRun) {
                    getLastUse();
                }
            }
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void disableBtn() {
        prgBarSet();
        cmdSetContacts.setEnabled(false);
        cmdSetContacts.setTextColor(getResources().getColor(R.color.lightGray));
    }

    private void enableBtn() {
        //Re-enable button after 1 second
        btnHandler = new Handler();
        btnRunnable = new Runnable() {
            @Override
            public void run() {
                cmdSetContacts.setEnabled(true);
                cmdSetContacts.setTextColor(getResources().getColor(R.color.white));
                if (ctEvtXStatus == 1 && act_MainActivity.ctEvtConSet == 1) {
                    setContacts(0);
                    cmdSetContacts.setVisibility(View.VISIBLE);
                }
                prgBarClear();
            }
        };
        btnHandler.postDelayed(btnRunnable,1000);
    }

    void setupSubr(int conFlag) {
        String[] getUserConStr = actSubr_Utilities.getCtEvtXCon(this, conFlag, "");
        concsvArray[0] = getUserConStr[0]; concsvArray[1] =getUserConStr[1];
        concsvArray1 = concsvArray[0].split("\\u005E");
        concsvArray2 = concsvArray[1].split("\\u005E");

        if (ctEvtXStatus == 1 && act_MainActivity.ctEvtConSet == 1) {
            evtUserCnt = concsvArray1.length;
            concsvArray3 = new String[evtUserCnt];
            concsvArray4 = new String[evtUserCnt];
        } else {
            numOfExistUser = concsvArray1.length;
            concsvArray3 = new String[numOfExistUser];
            concsvArray4 = new String[numOfExistUser];
        }

        phoneCnt=0;
        for(int i=0; i<=concsvArray1.length-1; i++) {
            tempInt =-1;
            tempInt = Arrays.asList(phonearraycountry).indexOf(concsvArray1[i]);
            if (tempInt >=0) {
                if (concsvArray1[i].equals(act_MainActivity.accPhoNum)) {
                    concsvArray3[phoneCnt] = "You";
                    concsvArray4[phoneCnt] = phonearray[tempInt];
                } else {
                    concsvArray3[phoneCnt] = namearray[tempInt];
                    concsvArray4[phoneCnt] = phonearray[tempInt];
                }
            } else {
                if (concsvArray1[i].equals(act_MainActivity.accPhoNum)) {
                    concsvArray3[phoneCnt] = "You";
                    concsvArray4[phoneCnt] = "+"+concsvArray1[i];
                } else {
                    concsvArray3[phoneCnt] = "Unknown";
                    concsvArray4[phoneCnt] = concsvArray1[i];
                }
            }
            phoneCnt = phoneCnt+1;
        }
    }

    void getTextFile() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                !=PackageManager.PERMISSION_GRANTED ) {
            Toast.makeText(getApplicationContext(),
                    "jalvaTia error: Please allow permission to WRITE EXTERNAL STORAGE at App settings.",
                    Toast.LENGTH_SHORT).show();
        } else {
            String fileName = actSubr_Utilities.getUserFileName(getApplicationContext(), ".txt");
            if (!fileName.equals("x")) {
                File sdDir = new File(getApplicationContext().getExternalFilesDir("") + "/jalvaTia/.Data/" + fileName);
                try {
                    if (sdDir.exists()) {
                        userFileStr = "";
                        userCtyCodeStr = "";
                        FileInputStream file = new FileInputStream(sdDir);
                        BufferedReader br = new BufferedReader(new InputStreamReader(file));
                        String line = br.readLine();
                        while (line != null) {
                            line = br.readLine();
                            if (line != null) {
                                tempArray= line.split("\\u005E");
                                userFileStr=userFileStr+tempArray[0]+"^";
                                userCtyCodeStr=userCtyCodeStr+tempArray[1]+"^";
                            }
                        }
                        br.close();
                        userFileStr=userFileStr + act_MainActivity.accPhoNum+"^";
                        userCtyCodeStr=userCtyCodeStr+ act_MainActivity.phoNumCtyCodLet+"^";
                        if(ctEvtXStatus >=2) {
                            if (!lastUseRun) {
                                getLastUse();
                            }
                        } else {
                            populateList();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "jalvaTia error: User file not found.", Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException ex) {
                    Toast.makeText(getApplicationContext(), "jalvaTia error: Unable to access user file.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "jalvaTia error: Unable to access user file.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    void populateList() {
        Bitmap accDefProPic = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.icon_defaccpropic);
        accDefProPic = Bitmap.createScaledBitmap(accDefProPic,
                (int) (180*act_MainActivity.screenFactor),
                (int) (180*act_MainActivity.screenFactor),
                false);

        arrayOfUsers = new ArrayList<LstVwConstTrackEvtContacts>();
        adapter = new ConstTrackEvtContactsInforAdapter(this, arrayOfUsers);
        lvl.setAdapter(adapter);
        lvl.setTextFilterEnabled(true);

        phoneCnt=0;
        String conStatus="";
        String[] tempArr;
        phonearraycountryTemp = userFileStr.split("\\u005E");
        userCtyCodeArr = userCtyCodeStr.split("\\u005E");

        File sdImageMainDir = getApplicationContext().getExternalFilesDir("");

        if (ctEvtXStatus == 1 && act_MainActivity.ctEvtConSet == 0) {
            tempInt =-1;
            tempInt = Arrays.asList(phonearraycountry).indexOf(act_MainActivity.accPhoNum);
            if (tempInt < 0) {
                List<String> list = new ArrayList<String>(Arrays.asList(phonearraycountry));
                list.add("+"+ act_MainActivity.accPhoNum);
                phonearraycountry = list.toArray(new String[0]);

                List<String> list2 = new ArrayList<String>(Arrays.asList(namearray));
                list2.add("You");
                namearray = list2.toArray(new String[0]);

                List<String> list3 = new ArrayList<String>(Arrays.asList(phonearray));
                list3.add(act_MainActivity.accPhoNum);
                phonearray = list3.toArray(new String[0]);

            } else {
                List<String> list = new ArrayList<String>(Arrays.asList(phonearraycountry));
                list.remove(tempInt);
                list.add("+"+ act_MainActivity.accPhoNum);
                phonearraycountry = list.toArray(new String[0]);

                List<String> list2 = new ArrayList<String>(Arrays.asList(namearray));
                list2.remove(tempInt);
                list2.add("You");
                namearray = list2.toArray(new String[0]);

                List<String> list3 = new ArrayList<String>(Arrays.asList(phonearray));
                list3.remove(tempInt);
                list3.add("+"+ act_MainActivity.accPhoNum);
                phonearray = list3.toArray(new String[0]);
            }

            for(int i=phonearraycountry.length-1; i>=1; i--) {
                phonearraycountry[i] = phonearraycountry[i-1];
                namearray[i] = namearray[i-1];
                phonearray[i] = phonearray[i-1];
            }
            phonearraycountry[0] = act_MainActivity.accPhoNum;
            namearray[0] = "You";
            phonearray[0] = "+"+act_MainActivity.accPhoNum;

            tempArray = phonearraycountry;
            tempNameArray = namearray;
            tempPhoneArray = phonearray;
            conSel = new int[phonearraycountryTemp.length +1];
            namearrayTemp = new String[phonearraycountryTemp.length +1];
            phonearrayTemp = new String[phonearraycountryTemp.length +1];
            phonearraycountryTemp2 = new String[phonearraycountryTemp.length +1];
            userCtyCodeArrTemp = new String[phonearraycountryTemp.length +1];

        } else {
            if (ctEvtXStatus == 2 || ctEvtXStatus ==1) {
                tempArray = Arrays.copyOf(concsvArray1, concsvArray1.length + phonearraycountry.length);
                System.arraycopy(phonearraycountry, 0, tempArray, concsvArray1.length, phonearraycountry.length);
                tempNameArray = Arrays.copyOf(concsvArray3, concsvArray3.length + namearray.length);
                System.arraycopy(namearray, 0, tempNameArray, concsvArray3.length, namearray.length);
                tempPhoneArray = Arrays.copyOf(concsvArray4, concsvArray4.length + phonearray.length);
                System.arraycopy(phonearray, 0, tempPhoneArray, concsvArray4.length, phonearray.length);

                tempArr = new String[phonearraycountry.length];
                for (int i = 0; i <= tempArr.length - 1; i++) {
                    tempArr[i] = "0";
                }

                concsvArray2 = Arrays.copyOf(concsvArray2, concsvArray2.length + tempArr.length);
                System.arraycopy(tempArr, 0, concsvArray2, concsvArray2.length - tempArr.length, tempArr.length);

                conSel = new int[(phonearraycountryTemp.length +1)+phonearraycountryTemp.length];
                namearrayTemp = new String[(phonearraycountryTemp.length +1)+phonearraycountryTemp.length];
                phonearrayTemp = new String[(phonearraycountryTemp.length +1)+phonearraycountryTemp.length];
                phonearraycountryTemp2 = new String[(phonearraycountryTemp.length +1)+phonearraycountryTemp.length];
                userCtyCodeArrTemp = new String[(phonearraycountryTemp.length +1)+phonearraycountryTemp.length];

            } else {
                tempArray = concsvArray1;
                tempNameArray = concsvArray3;
                tempPhoneArray = concsvArray4;
                conSel = new int[phonearraycountryTemp.length +10];
                namearrayTemp = new String[phonearraycountryTemp.length +10];
                phonearrayTemp = new String[phonearraycountryTemp.length +10];
                phonearraycountryTemp2 = new String[phonearraycountryTemp.length +10];
                userCtyCodeArrTemp = new String[phonearraycountryTemp.length +10];
            }
        }


        String lastUse="";
        String[] tmpUseArray = lastUseStr.split(",");
        LstVwConstTrackEvtContacts newUser = new LstVwConstTrackEvtContacts(null, "","", null,"","");

        curTimeMmDd = actSubr_Utilities.getDate(getApplicationContext(), 0);
        curTimeMmDd = curTimeMmDd .replace("/","").substring(4,8);
        curTimeHhMm = actSubr_Utilities.get24HrTime(getApplicationContext(), 0);

        int year = Integer.parseInt(actSubr_Utilities.getDate(getApplicationContext(),0).replace("/","").substring(0,4));
        if((year % 4) == 0) {
            dayInMth[1] = 29;
        }

        for (int i=0; i<=tempArray.length-1; i++) {
            tempInt =-1;
            tempInt = Arrays.asList(tmpUseArray).indexOf(tempArray[i]);
            if (tempInt >= 0) {
                String mmdd = tmpUseArray[tempInt + 1].substring(0, 4);
                String hhmm = tmpUseArray[tempInt + 1].substring(4, 8);

                if (curTimeMmDd.equals(mmdd)) {
                    lastUse = "Last use: " + hhmm + "hrs";

                } else {
                    int m1 = Integer.parseInt(curTimeMmDd.substring(0, 2));
                    int m2 = Integer.parseInt(mmdd.substring(0, 2));
                    int d1 = Integer.parseInt(curTimeMmDd.substring(2, 4));
                    int d2 = Integer.parseInt(mmdd.substring(2, 4));

                    if (Math.abs(m1-m2) > 1 && Math.abs(m1-m2) != 11) {
                        lastUse = "Last use: > 1mth";
                    } else {
                        if (Math.abs(m1-m2) == 11) { //December and January: count January as month 13
                            if (m1 < m2) { m1 = 13; } else { m2 = 13; }
                        }
                        int daydiff, monthdiff = Math.min(m1, m2);
                        int daylimit = dayInMth[monthdiff-1];

                        if (m1 > m2) {
                            if (Integer.parseInt(curTimeHhMm) >= Integer.parseInt(hhmm)) {
                                monthdiff = 1;
                            } else {
                                monthdiff = 0;
                            }
                            daydiff = (Integer.parseInt(curTimeMmDd.substring(2, 4))-1) + (daylimit- Integer.parseInt(mmdd.substring(2, 4)) + monthdiff);

                        } else if ((m1 < m2)) {
                            if (Integer.parseInt(hhmm) >= Integer.parseInt(curTimeHhMm)) {
                                monthdiff = 1;
                            } else {
                                monthdiff = 0;
                            }
                            daydiff = (Integer.parseInt(mmdd.substring(2, 4))-1) + (daylimit- Integer.parseInt(curTimeMmDd.substring(2, 4)) + monthdiff);

                        } else  { //m1=m2
                            if ((d1 > d2)) {
                                if (Integer.parseInt(curTimeHhMm) >= Integer.parseInt(hhmm)) {
                                    monthdiff = 1;
                                } else {
                                    monthdiff = 0;
                                }
                                daydiff = (Integer.parseInt(curTimeMmDd.substring(2, 4)) - Integer.parseInt(mmdd.substring(2, 4))-1) + monthdiff;
                            } else {  //d1<d2
                                if (Integer.parseInt(hhmm) >= Integer.parseInt(curTimeHhMm)) {
                                    monthdiff = 1;
                                } else {
                                    monthdiff = 0;
                                }
                                daydiff = (Integer.parseInt(mmdd.substring(2, 4)) - Integer.parseInt(curTimeMmDd.substring(2, 4))-1) + monthdiff;
                            }
                        }

                        if (daydiff > 30) {
                            lastUse = "Last use: > 1mth";
                        } else if (daydiff == 0) {
                            lastUse = "Last use: " + hhmm + "hrs";
                        } else {
                            lastUse = "Last use: > " + String.valueOf(daydiff) + "day";
                        }
                    }
                }

            } else {
                if(concsvArray1!= null) {
                    tempInt =-1;
                    tempInt = Arrays.asList(concsvArray1).indexOf(tempArray[i]);
                    if(tempInt >= 0) {
                        lastUse = "Last use: Unknown";
                    } else {
                        lastUse = "0";
                    }
                } else {
                    lastUse = "0";
                }
            }

            if(ctEvtXStatus == 1 && act_MainActivity.ctEvtConSet == 0) {
                if (phoneCnt == 0) {
                    conSel[phoneCnt] = 2;
                    conStatus="Admin";
                } else {
                    conSel[phoneCnt] = 0;
                    conStatus="";
                }

            } else {
                    conSel[phoneCnt] = Integer.parseInt(concsvArray2[i]);
                    if (Integer.parseInt(concsvArray2[i]) == 2) {
                        conStatus="Admin";
                    } else if (Integer.parseInt(concsvArray2[i]) == 3 && (ctEvtXStatus == 2 | ctEvtXStatus==3 | ctEvtXStatus==4)) {
                        conStatus="Pending";
                    } else if (Integer.parseInt(concsvArray2[i]) == 3 && ctEvtXStatus == 1) {
                        conSel[phoneCnt] = 1;
                        conStatus="Selected";
                    } else if (Integer.parseInt(concsvArray2[i]) == 4) {
                        conStatus="Accept";
                    } else if (Integer.parseInt(concsvArray2[i]) == 5) {
                        conStatus="Decline";
                    } else if (Integer.parseInt(concsvArray2[i]) == 0) {
                        conStatus="";
                    } else if (Integer.parseInt(concsvArray2[i]) == 9) {
                        conStatus="Left";
                    }
            }

            tempInt =-1;
            tempInt = Arrays.asList(tempArray).indexOf(tempArray[i]);
            if (tempInt == i) { 
                tempStr="none";
                tempInt=-1;
                tempInt = Arrays.asList(phonearraycountryTemp).indexOf(tempArray[i]);
                if (tempInt >= 0) { 

                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            !=PackageManager.PERMISSION_GRANTED ) {
                        Toast.makeText(getApplicationContext(),
                                "jalvaTia error: Please allow permission to WRITE EXTERNAL STORAGE at App settings.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        namearrayTemp[phoneCnt] = tempNameArray[i];
                        phonearrayTemp[phoneCnt] = tempPhoneArray[i];
                        phonearraycountryTemp2[phoneCnt] = tempArray[i];
                        userCtyCodeArrTemp[phoneCnt] = userCtyCodeArr[tempInt];
                        tempStr = userCtyCodeArr[tempInt];
                        phoneCnt = phoneCnt + 1;

                        File sdImageDir = new File(sdImageMainDir.getAbsolutePath() + "/jalvaTia/.Images/"
                                + tempArray[i] + ".png");
                        if (sdImageDir.exists()) {
                            try {
                                byte[] bytes = new byte[(int) sdImageDir.length()];
                                InputStream in = new BufferedInputStream(new FileInputStream(sdImageDir));
                                in.read(bytes);
                                in.close();
                                byte lenByte[] = Arrays.copyOfRange(bytes, bytes.length - 2, bytes.length - 1);
                                int len2Retrieve = Integer.parseInt(new String(lenByte));
                                Bitmap accProPic = BitmapFactory.decodeByteArray(bytes, 0, bytes.length - len2Retrieve - 2);
                                int image_width = accProPic.getWidth();
                                int image_height = accProPic.getHeight();
                                accProPic = Bitmap.createScaledBitmap(accProPic, (int) (image_width * act_MainActivity.screenFactor),
                                        (int) (image_height * act_MainActivity.screenFactor), false);
                                newUser = new LstVwConstTrackEvtContacts(accProPic,
                                        tempNameArray[i],
                                        tempPhoneArray[i],
                                        tempStr,
                                        conStatus,
                                        lastUse);
                                adapter.add(newUser);
                            } catch (IOException ex) {
                                newUser = new LstVwConstTrackEvtContacts(accDefProPic,
                                        tempNameArray[i],
                                        tempPhoneArray[i],
                                        tempStr,
                                        conStatus,
                                        lastUse);
                                adapter.add(newUser);
                                Toast.makeText(getApplicationContext(), "jalvaTia error: Unable to get image from external drive.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            newUser = new LstVwConstTrackEvtContacts(accDefProPic,
                                    tempNameArray[i],
                                    tempPhoneArray[i],
                                    tempStr,
                                    conStatus,
                                    lastUse);
                            adapter.add(newUser);
                        }
                    }
                } else { 
                    if (ctEvtXStatus >= 2) {
                        if(!concsvArray2[i].equals("0")) {
                            namearrayTemp[phoneCnt] = tempNameArray[i];
                            phonearrayTemp[phoneCnt] = tempPhoneArray[i];
                            phonearraycountryTemp2[phoneCnt] = tempArray[i];
                            String[] accTmpInforStr = actSubr_Utilities.getUserCountryCode(
                                    getApplicationContext(),
                                    act_MainActivity.accConfigStatus,
                                    phonearraycountryTemp2[phoneCnt],
                                    "NA");
                            if (!accTmpInforStr[1].equals("XX")) {
                                tempStr = accTmpInforStr[1];
                            } else {
                                tempStr = "none";
                            }
                            phoneCnt = phoneCnt + 1;
                            newUser = new LstVwConstTrackEvtContacts(accDefProPic,
                                    tempNameArray[i],
                                    "+" +tempArray[i],
                                    tempStr,
                                    conStatus,
                                    lastUse);
                            adapter.add(newUser);
                        }
                    }
                }
            }
        }

        lvl.setAdapter(adapter);
        lvl.setTextFilterEnabled(true);

        //Stop progress bar if server not updating
        if (!bzFlag) {
            enableBtn ();
        }
    }

    public class ConstTrackEvtContactsInforAdapter extends ArrayAdapter<LstVwConstTrackEvtContacts> implements Filterable {

        private ArrayList<LstVwConstTrackEvtContacts> mOriginalValues, mDisplayedValues;
        LayoutInflater inflater;

        public ConstTrackEvtContactsInforAdapter(Context context, ArrayList<LstVwConstTrackEvtContacts> users) {
            super(context, 0, users);
            this.mOriginalValues = users;
            this.mDisplayedValues    = users;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDisplayedValues.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.lstvw_consttrkevtcon, null);
                holder.linlaySelFrdLView = (LinearLayout) convertView.findViewById(R.id.linlay_SelFrdLView);
                holder.imgConProPic = (ImageView) convertView.findViewById(R.id.img_ConProPic);
                holder.linea = (TextView) convertView.findViewById(R.id.line_a);
                holder.lineb = (TextView) convertView.findViewById(R.id.line_b);
                holder.linec = (TextView) convertView.findViewById(R.id.line_c);
                holder.lined = (TextView) convertView.findViewById(R.id.line_d);
                holder.imgViewFlag = (FlagImageView) convertView.findViewById(R.id.img_ViewFlag);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.imgConProPic.setImageBitmap(mDisplayedValues.get(position).accProPic);
            holder.linea.setText(mDisplayedValues.get(position).name);
            holder.lineb.setText(mDisplayedValues.get(position).phoneNum);
            holder.linec.setText(mDisplayedValues.get(position).conSelStatus);
            holder.imgViewFlag.setCountryCode(mDisplayedValues.get(position).accCtyFlag);

            if (!mDisplayedValues.get(position).accCtyFlag.equals("none")) {
                holder.imgViewFlag.setVisibility(View.VISIBLE);
            } else {
                holder.imgViewFlag.setVisibility(View.GONE);
            }

            if (mDisplayedValues.get(position).lastUse.equals("0")) {
                holder.lined.setVisibility(View.GONE);
            } else {
                holder.lined.setText(mDisplayedValues.get(position).lastUse);
                holder.lined.setVisibility(View.VISIBLE);
            }

            String conStatus= mDisplayedValues.get(position).conSelStatus;
            if (conStatus.equals("Admin") || conStatus.equals("Accept") || conStatus.equals("Selected") || conStatus.equals("Pending")) {
                if (conStatus.equals("Selected") || conStatus.equals("Pending")) {
                    holder.linec.setBackgroundResource(R.drawable.bordercust_white040000dodgerblue);
                } else {
                    holder.linec.setBackgroundResource(R.drawable.bordercust_white040000royalblue);
                }
                holder.linec.setPadding(8, 2, 8, 2);
                holder.linec.setVisibility(View.VISIBLE);
            } else if (conStatus.equals("")) {
                holder.linec.setVisibility(View.GONE);
            } else if (conStatus.equals("Decline") || conStatus.equals("Left")) {
                holder.linec.setBackgroundResource(R.drawable.bordercust_white040000orangered);
                holder.linec.setPadding(8, 2, 8, 2);
                holder.linec.setVisibility(View.VISIBLE);
            }

            if (ctEvtXStatus ==2 | ctEvtXStatus ==1) {
                holder.linlaySelFrdLView .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TF = actSubr_Utilities.chkDblClick(getApplicationContext());
                        if (TF) {
                            enableBtn();
                        } else {
                            Bitmap tempImg = ((BitmapDrawable)((ImageView) v.findViewById(R.id.img_ConProPic)).getDrawable()).getBitmap();
                            String tempStr = mDisplayedValues.get(position).phoneNum;
                            tempStr = tempStr.replace(" ","").replace("-","");
                            String phoneStr;

                            tempInt =-1;
                            if (tempStr.substring(0, 1).equals("+")) { //Has country code
                                phoneStr = tempStr.replace("+","");
                                tempInt = Arrays.asList(phonearraycountryTemp2).indexOf(phoneStr);
                            } else {
                                phoneStr = act_MainActivity.phoNumCtyCodNum + tempStr;
                                tempInt = Arrays.asList(phonearraycountryTemp2).indexOf(phoneStr);
                            }

                            if (tempInt >=0) {
                                if (conSel[tempInt] == 0 && tempInt != 0) {
                                    if (evtUserCnt + numOfExistUser == 10) {
                                        Toast.makeText(getApplicationContext(),
                                                "jalvaTia: Maximum 10 contacts.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (ctEvtXStatus ==2) {
                                            result = 1;
                                            new AddRemDialog().showDialog(getContext(), mDisplayedValues.get(position).phoneNum,
                                                    "Add <"+ mDisplayedValues.get(position).name+ ">",
                                                    phonearraycountryTemp2[tempInt], conSel[tempInt]);
                                        } else {
                                            LstVwConstTrackEvtContacts editedUser = new LstVwConstTrackEvtContacts(tempImg,
                                                    namearrayTemp[tempInt], phonearrayTemp[tempInt], userCtyCodeArrTemp[tempInt], "Selected", "0");
                                            conSel[tempInt] = 1;
                                            arrayOfUsers.remove(tempInt);
                                            arrayOfUsers.add(tempInt, editedUser);
                                            ((ConstTrackEvtContactsInforAdapter) lvl.getAdapter()).notifyDataSetChanged();
                                            evtUserCnt = evtUserCnt + 1;
                                        }
                                    }
                                } else if (conSel[tempInt] >= 1 && tempInt!=0) {
                                    if (ctEvtXStatus ==2) {
                                        result = 0;
                                        new AddRemDialog().showDialog(getContext(), mDisplayedValues.get(position).phoneNum,
                                                "Remove <"+ mDisplayedValues.get(position).name+ ">",
                                                phonearraycountryTemp2[tempInt], conSel[tempInt]);
                                    } else {
                                        LstVwConstTrackEvtContacts editedUser = new LstVwConstTrackEvtContacts(tempImg,
                                                namearrayTemp[tempInt], phonearrayTemp[tempInt], userCtyCodeArrTemp[tempInt], "", "0");
                                        conSel[tempInt] = 0;
                                        arrayOfUsers.remove(tempInt);
                                        arrayOfUsers.add (tempInt, editedUser);
                                        ((ConstTrackEvtContactsInforAdapter) lvl.getAdapter()).notifyDataSetChanged();
                                        evtUserCnt = evtUserCnt - 1;
                                    }
                                }
                            } else {
                                result = 0; 
                                new AddRemDialog().showDialog(getContext(), mDisplayedValues.get(position).phoneNum,
                                        "Remove <"+ mDisplayedValues.get(position).name+ ">", phoneStr, 9);
                            }

                            if (ctEvtXStatus == 1) {
                                if (evtUserCnt > 0) {
                                    cmdSetContacts.setEnabled(true);
                                    cmdSetContacts.setVisibility(View.VISIBLE);
                                } else {
                                    cmdSetContacts.setEnabled(false);
                                    cmdSetContacts.setVisibility(View.INVISIBLE);
                                }
                            }
                            txtViewUserCnt.setText (String.valueOf(evtUserCnt+numOfExistUser)+"/10");
                        }
                    }
                });
            }
            return convertView;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mDisplayedValues = (ArrayList<LstVwConstTrackEvtContacts>) results.values;
                    notifyDataSetChanged();
                }
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<LstVwConstTrackEvtContacts> filteredArrList_Name = new ArrayList<LstVwConstTrackEvtContacts>();
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<LstVwConstTrackEvtContacts>(mDisplayedValues);
                    }
                    if (constraint == null || constraint.length() == 0) {
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    } else {
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String data = mOriginalValues.get(i).name;
                            if (data.toLowerCase().contains(constraint.toString())) {
                                filteredArrList_Name.add(new LstVwConstTrackEvtContacts(mOriginalValues.get(i).accProPic,
                                        mOriginalValues.get(i).name,
                                        mOriginalValues.get(i).phoneNum,
                                        mOriginalValues.get(i).accCtyFlag,
                                        mOriginalValues.get(i).conSelStatus,
                                        mOriginalValues.get(i).lastUse));
                            }
                        }
                        results.count = filteredArrList_Name.size();
                        results.values = filteredArrList_Name;
                    }
                    return results;
                }
            };
        }

        private class ViewHolder {
            LinearLayout linlaySelFrdLView;
            ImageView imgConProPic, imgConSelStatus;
            FlagImageView imgViewFlag;
            TextView linea, lineb, linec, lined;
        }

        private class AddRemDialog {
            public void showDialog(Context activity, String edTxtPhone, String addrem, String userPhoneNum, int conSel) {
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_addrem);

                TextView txtViewMsg = (TextView) dialog.findViewById(R.id.txtView_Msg);
                txtViewMsg.setText(addrem);
                final Button btnOk = (Button) dialog.findViewById(R.id.btn_Ok);
                btnOk.setTextColor(getResources().getColor(R.color.white));
                final Button btnCancel = (Button) dialog.findViewById(R.id.btn_Cancel);
                btnCancel.setTextColor(getResources().getColor(R.color.white));

                btnOk.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        btnOk.setTextColor(getResources().getColor(R.color.lightGray));
                        btnCancel.setTextColor(getResources().getColor(R.color.lightGray));
                        TF = actSubr_Utilities.checkNetworkConnection(getContext());
                        if (!TF) {
                            prgBarClear();
                            Toast.makeText(getApplicationContext(), "jalvaTia error: Weak or no internet connection.",
                                    Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            enableBtn();
                        } else {
                            disableBtn();
                            updHostDatabase(userPhoneNum, conSel);
                            dialog.dismiss();
                        }
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        btnOk.setTextColor(getResources().getColor(R.color.lightGray));
                        btnCancel.setTextColor(getResources().getColor(R.color.lightGray));
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }
    }

    public void onButtonClick(View v) {
        TF = actSubr_Utilities.chkDblClick(getApplicationContext());
        if (TF) {
            enableBtn();
        } else {
            disableBtn();
            switch(v.getId()) {
                case R.id.cmd_SetContacts:
                    setContacts(1);
                break;
            }
        }
    }

    private void setContacts(int finish) {
        act_MainActivity.ctEvtConInfor = "2"+"^"+act_MainActivity.accPhoNum+"^"+String.valueOf(act_MainActivity.ctEvtSel)+"^";
        numOfUser=0;
        for(int i=0; i<=phonearraycountryTemp.length-1; i++) {
            if (conSel[i] == 1) {
                numOfUser = numOfUser + 1;
                act_MainActivity.ctEvtConInfor = act_MainActivity.ctEvtConInfor + phonearraycountryTemp2[i] + "^" +
                        "0"+"^"+"3"+"^";
            }
        }
        act_MainActivity.ctEvtConInfor = act_MainActivity.ctEvtConInfor + String.valueOf(numOfUser)+"^"+"`"+"^";
        act_MainActivity.ctEvtConSet = 1;
        if (finish == 1) {
            finish();
        }
    }

    private void updDataBase (String phoneNum, int conSelFlag, String eventStr) {
        String dbArray[];
        int tempInt, numOfUser; // may run on the database's thread, and again on a retry: each result comes from eventStr alone
        dbArray = eventStr.split("\\u005E");
        act_MainActivity.evtTtlStatus [act_MainActivity.ctEvtSel-1] = dbArray;
        guestStr = "";

        if (result ==1) {  //Add user
            tempInt =-1;
            tempInt = Arrays.asList(act_MainActivity.evtTtlStatus [act_MainActivity.ctEvtSel-1]).indexOf("`");
            numOfUser = Integer.parseInt(act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel-1][tempInt- 1])+ 1;
            String userCnt= new String (String.valueOf(numOfUser));
            String conPending= new String ("3");
            String conSel = new String ("0");
            String phoneStr = new String (phoneNum);
            List<String> list = new ArrayList<String>(Arrays.asList(act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel-1]));
            list.add(tempInt-1, userCnt);
            list.add(tempInt-1, conPending);
            list.add(tempInt-1, conSel);
            list.add(tempInt-1, phoneStr);
            list.remove(tempInt+3);
            act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel-1] = list.toArray(new String[0]);
            guestStr="6"+"^"+act_MainActivity.accPhoNum +"^"+String.valueOf(act_MainActivity.ctEvtSel) +"^"+act_MainActivity.ctEvtDesInfor + "^"+
                        act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel -1][act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel -1].length-1];
            numOfExistUser = numOfUser + 1;

        } else { //Removes user
            tempInt =-1;
            tempInt = Arrays.asList(act_MainActivity.evtTtlStatus [act_MainActivity.ctEvtSel-1]).indexOf(phoneNum);
            List<String> list = new ArrayList<String>(Arrays.asList(act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel-1]));
            list.remove(tempInt);
            list.remove(tempInt);
            list.remove(tempInt);
            act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel-1] = list.toArray(new String[0]);

            tempInt =-1;
            tempInt = Arrays.asList(act_MainActivity.evtTtlStatus [act_MainActivity.ctEvtSel-1]).indexOf("`");
            numOfUser = Integer.parseInt(act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel-1][tempInt- 1])- 1;
            String userCnt= new String (String.valueOf(numOfUser));
            List<String> list2 = new ArrayList<String>(Arrays.asList(act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel-1]));
            list2.add(tempInt-1, userCnt);
            list2.remove(tempInt);
            act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel-1] = list2.toArray(new String[0]);
            guestStr="7"+"^"+act_MainActivity.accPhoNum +"^"+String.valueOf(act_MainActivity.ctEvtSel) +"^"+act_MainActivity.ctEvtDesInfor + "^"+
                    act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel -1][act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel -1].length-1];
            numOfExistUser = numOfUser + 1;
        }

        act_MainActivity.ctEvtXStr="";
        for(int i=0; i<=act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel-1].length-1; i++) {
            act_MainActivity.ctEvtXStr = act_MainActivity.ctEvtXStr+act_MainActivity.evtTtlStatus [act_MainActivity.ctEvtSel -1][i]+"^";
        }
    }

    void updHostDatabase(final String conNum, final int conSelFlag) {
        bzFlag = true;
        TF = true;

        //Update the host's event record
        ref = FirebaseDatabase.getInstance().getReference("users/").
                child(act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel-1][1]).
                child("E").
                child("E"+act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel-1][2]).
                child("0"+act_MainActivity.evtTtlStatus[act_MainActivity.ctEvtSel-1][2]);
        ref.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                String eventStr = mutableData.getValue(String.class);
                if (eventStr == null) {
                    return Transaction.success(mutableData);
                } else {
                    updDataBase(conNum, conSelFlag, eventStr);
                    mutableData.setValue(act_MainActivity.ctEvtXStr);
                    return Transaction.success(mutableData);
                }
            }
            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                if (committed && dataSnapshot.exists()) {
                    txtViewUserCnt.setText (String.valueOf(evtUserCnt+numOfExistUser)+"/10");
                    SharedPreferences.Editor myEditor = act_MainActivity.sharedPreferences.edit();
                    myEditor.putString("ctEvt"+String.valueOf(act_MainActivity.ctEvtSel),
                            act_MainActivity.ctEvtXStr);
                    myEditor.putString("ctEvtPrev"+String.valueOf(act_MainActivity.ctEvtSel),
                            act_MainActivity.ctEvtXStr);
                    myEditor.commit();
                    if(conSelFlag != 9) {
                        updGuestDatabase(conNum);
                    } else {
                        enableBtn();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "jalvaTia error: Unable to update server. Please exit and try again later.",
                            Toast.LENGTH_SHORT).show();
                    bzFlag = false;
                    enableBtn();
                }
            }
        });
    }

    void updGuestDatabase(final String conNum) {
        ref = FirebaseDatabase.getInstance().getReference("users/").
                child(conNum).
                child("M").
                child(actSubr_Utilities.getDate(getApplicationContext(),1)+
                        actSubr_Utilities.get24HrTime(getApplicationContext(),1));
        ref.setValue(guestStr).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    bzFlag = false;
                    getToken(conNum);

                } else {
                    taskHandler = new Handler();
                    taskRunnable = new Runnable() {
                        @Override
                        public void run() {
                            updGuestDatabase(conNum);
                        }
                    };
                    taskHandler.postDelayed(taskRunnable,1000);
                }
            }
        });
    }

    private void getToken(final String conNum) {
        dataFetchEventListener2 = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    evtTokenStr = evtTokenStr + dataSnapshot.child("uT").getValue(String.class) + ",";

                    String curEvtId = act_MainActivity.accPhoNum+"_"+String.valueOf(act_MainActivity.ctEvtSel);
                    String tempMsgStr = actSubr_Utilities.getCtEvtXTitle(getApplicationContext(),
                            act_MainActivity.ctEvtXStr);
                    evtTokenStr = "2"+"*"+evtTokenStr+"*"+tempMsgStr+
                            "*"+act_MainActivity.accPhoNum;

                    ref3 = FirebaseDatabase.getInstance().getReference("users/").
                            child("W/").
                            child(curEvtId);
                    ref3.setValue(evtTokenStr);
                }
                bzFlag = false;
                enableBtn();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                bzFlag = false;
                enableBtn();
            }
        };

        TF = actSubr_Utilities.checkNetworkConnection(getApplicationContext());
        if (!TF) {
            Toast.makeText(getApplicationContext(), "jalvaTia error: Weak or no internet connection.", Toast.LENGTH_SHORT).show();
            bzFlag = false;
            enableBtn();
        } else {
            evtTokenStr ="";
            ref3 = FirebaseDatabase.getInstance().getReference("users/").
                    child(conNum).
                    child("T");
            ref3.addListenerForSingleValueEvent(dataFetchEventListener2);
        }
    }

    private void getLastUse() {
        dataFetchEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String phoneNum;
                if (dataSnapshot.exists()) {
                    phoneNum = dataSnapshot.getKey().replaceAll("U", "");
                    lastUseStr = lastUseStr + phoneNum+","+dataSnapshot.child("uL").getValue(String.class)+",";
                }

                if (lastUseCnt == concsvArray1.length-1) { //get user last usage
                    lastUseCnt=0;
                    lastUseRun=false;
                    populateList();

                } else {
                    lastUseCnt = lastUseCnt+1;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (lastUseCnt == concsvArray1.length-1) { //a read that is refused counts as answered
                    lastUseCnt=0;
                    lastUseRun=false;
                    populateList();
                } else {
                    lastUseCnt = lastUseCnt+1;
                }
            }
        };

        lastUseRun = true; lastUseCnt=0; lastUseStr="";
        TF = actSubr_Utilities.checkNetworkConnection(getApplicationContext());
        if (!TF) {
            Toast.makeText(getApplicationContext(), "jalvaTia error: Weak or no internet connection.", Toast.LENGTH_SHORT).show();
            lastUseRun = false;
            populateList();
        } else {
            lastUseRun = true; lastUseCnt=0; lastUseStr="";
            for(int i=0; i<=concsvArray1.length-1; i++) {
                //Retrieve each contact's last use from database
                ref2 = FirebaseDatabase.getInstance().getReference("users/").
                        child(concsvArray1[i]).child(concsvArray1[i]+"U");
                ref2.addListenerForSingleValueEvent(dataFetchEventListener);
            }
        }
    }

    private void prgBarSet() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        prgbarWait.setVisibility(View.VISIBLE);
        txtViewLoading.setVisibility(View.VISIBLE);
    }

    private void prgBarClear() {
        prgbarWait.setVisibility(View.GONE);
        txtViewLoading.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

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
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        super.onPause();

        mListener.unregisterListener();

        //Stop task handler
        if (taskHandler != null) {
            taskHandler.removeCallbacks(taskRunnable);
            taskHandler = null;
        }

        //Stop btn handler
        if (btnHandler != null) {
            btnHandler.removeCallbacks(btnRunnable);
            btnHandler = null;
        }
    }

    public void onDestroy() {
        super.onDestroy();

        //Stop get token listener
        if (dataFetchEventListener2 != null && ref3 != null) {
            ref3.removeEventListener(dataFetchEventListener2);
        }

        //Stop get last use listener
        if (dataFetchEventListener != null && ref2 != null) {
            ref2.removeEventListener(dataFetchEventListener);
        }
    }

}
