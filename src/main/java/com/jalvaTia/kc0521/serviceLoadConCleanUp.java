package com.jalvaTia.kc0521;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

public class serviceLoadConCleanUp extends Service {

    private static String userDataBase = "userData";

    private String namecsv = "";
    private String phonecsv = "";
    private String phonenocountrycsv = "";
    private String phonecountrycsv = "";

    private String[] namearray, phonearray, phonearraynocountry, phonearraycountry;

    private String[] namearrayTemp, phonearrayTemp, phonearraycountryTemp;

    private double[] conStatus;

    private int tempIntCnt = 0;
    private int phoneCnt = 0;
    private int tempInt = 0;

    private String fileName = "";

    private String uniStr = "";

    private int result = 99;

    private String tempStr;
    private UserAccProfile1 userprofile;

    private Handler handler;
    private Runnable runnable;
    private SharedPreferences sharedPreferences;

    private DatabaseReference reference;

    private Query query;
    private CountDownTimer waitTimer;

    private FirebaseStorage storage;
    private StorageReference storageReference;

    private boolean stopListener = false;
    private int accConfigStatus = 0;
    private String accPhoNum ="", accPhoNumNoCty = "";

    private String[] userPhoInfor;

    private String[] strRes;

    private ValueEventListener dataFetchEventListener;
    private int quotient, remainder;
    private String saveStrTxt;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                genUserConTxtPic();
            }
        };
        handler.postDelayed(runnable, 1000);

        return START_NOT_STICKY;
    }

    private void genUserConTxtPic(){

        sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);

        accConfigStatus = sharedPreferences.getInt("accConfigStatus", 0);
        accPhoNum = sharedPreferences.getString("accPhoNum", "Oops");
        accPhoNumNoCty = sharedPreferences.getString("accPhoNumNoCty", "Oops");

        userPhoInfor = actSubr_Utilities.getUserCountryCode(getApplicationContext(), accConfigStatus, accPhoNum, accPhoNumNoCty);

        strRes = actSubr_Utilities.getUserContacts(getApplicationContext(), userPhoInfor[0], userPhoInfor[1]);
        namecsv = strRes[0];
        phonecsv = strRes[1];
        phonenocountrycsv = strRes[2];
        phonecountrycsv = strRes[3];

        namearray = namecsv.split("\u0006");
        phonearray = phonecsv.split("\\u005E");
        phonearraynocountry = phonenocountrycsv.split("\\u005E");
        phonearraycountry = phonecountrycsv.split("\\u005E");

        //Generate ConTxt File
         if (actSubr_Utilities.createFolder(getApplicationContext())) {
            try {
                saveStrTxt = "Date: " + actSubr_Utilities.getDate(getApplicationContext(), 0) + "\n";
                for (int i = 0; i <= phonearraycountry.length-1; i++) {
                    saveStrTxt = saveStrTxt + phonearraycountry[i] + "^\n";
                }
                File file = new File(getApplicationContext().getExternalFilesDir(""), "/jalvaTia/.Data");

                fileName = actSubr_Utilities.getDate(getApplicationContext(), 0).replaceAll("/", "") + actSubr_Utilities.get24HrTime(getApplicationContext(), 0);
                File taskFile = new File(file, fileName + ".con");
                FileWriter fw = new FileWriter(taskFile);
                fw.append(saveStrTxt);
                fw.flush();
                fw.close();

            } catch (Exception e){
                stopNow();
                return;
            }
        }

        conStatus = new double[phonearraycountry.length];
        phoneCnt = 0;tempIntCnt = 0;
        saveStrTxt = "";

        dataFetchEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot datas) {
                if (datas.exists()) {
                    userprofile = datas.getValue(UserAccProfile1.class);
                    tempStr = userprofile.getuM();
                    tempInt = Arrays.asList(phonearraycountry).indexOf(tempStr);
                    conStatus[tempInt] = userprofile.getuP();
                    uniStr = uniStr + tempStr + "^";
                    tempStr = tempStr + "^" + userprofile.getuC();
                    phoneCnt = phoneCnt+1;
                    saveStrTxt =  saveStrTxt + tempStr + "^";
                    saveStrTxt = saveStrTxt + String.valueOf(conStatus[tempInt]) +  "^\n";

                } else {
                    phoneCnt = phoneCnt+1;
                }

                //Set RecycleView Progress Bar if-requried
                 if(((phoneCnt-1) % 50) == 0 &&sharedPreferences.getBoolean("tab_invite_active", false)){
                    act_MainActivity.conLoadPct = (phoneCnt-1);
                }

                //Once every contact is fetched, write the status file and continue with the pictures
                if(phoneCnt > phonearraycountry.length - 1) {
                    //Generate status file
                    if (actSubr_Utilities.createFolder(getApplicationContext())) {
                        try {
                            File file = new File(getApplicationContext().getExternalFilesDir(""), "/jalvaTia/.Data");
                            fileName = (actSubr_Utilities.getDate(getApplicationContext(), 0)).replaceAll("/", "") + actSubr_Utilities.get24HrTime(getApplicationContext(), 0);;
                            File taskFile = new File(file, fileName + ".txt");
                            FileWriter fw = new FileWriter(taskFile);
                            fw.append(saveStrTxt);
                            fw.flush();
                            fw.close();

                        } catch (Exception e) {
                            stopNow();
                            return;
                        }
                    } else {
                        stopNow();
                        return;
                    }

                    if (waitTimer != null) {
                        waitTimer.cancel();
                        waitTimer = null;
                    }
                    if (!stopListener) {
                        genUserConPic();
                    } else {
                        stopListener = false;
                    }

                }
                else{
                    if (phoneCnt % 100 == 0) {
                        if (waitTimer != null) {
                            waitTimer.cancel();
                            waitTimer = null;
                        }
                        if (!stopListener) {
                            getFBData();
                        } else {
                            stopListener = false;
                        }

                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                stopNow();
            }

        };

        //Fetch contacts in batches of 100
        quotient = phonearraycountry.length / 100;
        remainder = phonearraycountry.length % 100;

        String date = actSubr_Utilities.getDate(getApplicationContext(), 0);

        saveStrTxt = saveStrTxt + "Date: " + date + "\n";

        getFBData();

    }

    private void getFBData(){

        if(actSubr_Utilities.checkNetworkConnection_BkGnd(getApplicationContext())){

            quotient--;
            int  forLoopMax =100;
            if(quotient <0){
                forLoopMax = remainder;
                if(forLoopMax==0){
                    forLoopMax=0;
                }
            }

            for(int i=0; i <= forLoopMax-1; i++) {
                query = FirebaseDatabase.getInstance().getReference("users/").child(phonearraycountry[tempIntCnt]).child("I/");
                query.addListenerForSingleValueEvent(dataFetchEventListener);
                tempIntCnt++;
                if(i==forLoopMax-1){
                    startTimer();
                }
            }
        }else{
            stopNow();
        }
    }

    private void genUserConPic(){
        phoneCnt = 0;tempIntCnt = 0;
        String tempStr1temp = "",tempStr2temp = "",tempStr3temp = "";
        double[] conStatusTemp = new double[phonearraycountry.length];
        for (int i = 0; i <= phonearray.length-1; i++) {
            tempStr1temp = tempStr1temp + namearray[i] + "^";
            tempStr2temp = tempStr2temp + phonearray[i] + "^";
            tempStr3temp = tempStr3temp + phonearraycountry[i] + "^";
            conStatusTemp[phoneCnt] = conStatus[i];
            phoneCnt++;
        }

        namearrayTemp = tempStr1temp.split("\\u005E");
        phonearrayTemp = tempStr2temp.split("\\u005E");
        phonearraycountryTemp = tempStr3temp.split("\\u005E");

        //Keep cached pictures that are current, download the rest.
        storage = FirebaseStorage.getInstance();
        storage.setMaxDownloadRetryTimeMillis(1000);
        storage.setMaxOperationRetryTimeMillis(10000);
        boolean downLoadAllow;
        File externalFilesDirDP = getApplicationContext().getExternalFilesDir("");
        for (int i = 0; i <= phoneCnt - 1 ; i++){
            if(conStatusTemp[i] >= 2){
                downLoadAllow = true;
                File propicPath = new File(externalFilesDirDP.getAbsolutePath() + "/jalvaTia/.Images/"+ phonearraycountryTemp[i]+".png");
                if(propicPath.exists()){
                    try {
                        byte[] buffer = new byte[(int) propicPath.length()];
                        InputStream ios = new BufferedInputStream(new FileInputStream(propicPath));
                        ios.read(buffer);
                        ios.close();
                        byte [] prefix2Byte = Arrays.copyOfRange(buffer, buffer.length - 1, buffer.length);
                        int conStatusOfAcc = Integer.parseInt(new String(prefix2Byte));
                        if(conStatusOfAcc ==conStatusTemp[i]){
                            byte [] prefixopByte = Arrays.copyOfRange(buffer, buffer.length - 3 , buffer.length - 1);
                            int phraseCounts = Integer.parseInt(new String(prefixopByte));
                            Bitmap dp1 = BitmapFactory.decodeByteArray(buffer, 0, buffer.length - phraseCounts  - 2 - 1);
                            downLoadAllow = false;
                        }
                    } catch (IOException e) {

                    }
                    // A current picture is counted here; a download is counted when it ends.
                    if(!downLoadAllow) {
                        tempIntCnt++;
                        if(tempIntCnt > (phonearraycountry.length-1)){
                            postSyncCon();
                        }
                    }
                }
                if(downLoadAllow) {
                    storageReference = storage.getReference().child(phonearraycountryTemp[i]);
                    storageReference.getBytes(1048576).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            //Trailer: phone number, its length (2 digits) and the status (1 digit)
                            byte[] conStatusOfAcc = Arrays.copyOfRange(bytes, bytes.length - 1, bytes.length);
                            int conStatusOfAccInt = Integer.parseInt(new String(conStatusOfAcc));
                            byte [] pop = Arrays.copyOfRange(bytes, bytes.length - 3 , bytes.length - 1);
                            int popInt = Integer.parseInt(new String(pop));
                            byte [] media_Byte = Arrays.copyOfRange(bytes, bytes.length - popInt - 3 , bytes.length - 3);
                            String userPhoneMedia = new String(media_Byte);
                            tempInt = Arrays.asList(phonearraycountryTemp).indexOf(userPhoneMedia);
                            Bitmap dp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length - popInt - 3);
                            if (isExternalStorageWritable()) {
                                File externalFilesDir = getApplicationContext().getExternalFilesDir("");
                                // Get the directory for the app' private pictures directory.
                                File imagesDir = new File(externalFilesDir.getAbsolutePath() + "/jalvaTia/.Images/");
                                File propicPath = new File(imagesDir, userPhoneMedia+".png");
                                if (isDirectChildOf(imagesDir, propicPath)) {
                                    if(propicPath.exists()){
                                        propicPath.delete();
                                    }
                                    try {
                                        FileOutputStream fos = new FileOutputStream(propicPath);
                                        fos.write(bytes);
                                        fos.flush();
                                        fos.close();
                                    } catch (Exception e) {
                                        stopNow();
                                    }
                                }
                            } else{
                                stopNow();
                            }
                            tempIntCnt++;
                            if(tempIntCnt > (phonearraycountry.length-1)){
                                postSyncCon();
                            }

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            stopNow();
                        }
                    });
                }
            }else{
                tempIntCnt++;
                if(tempIntCnt > (phonearraycountry.length-1)){
                    postSyncCon();
                }
            }

        }
    }

    private void postSyncCon() {
        File detailsFile = new File(getApplicationContext().getExternalFilesDir("") + "/jalvaTia/.Data/" + fileName + ".txt");
        try {
            String qString = "";
            if (detailsFile.exists()) {
                FileInputStream stream = new FileInputStream(detailsFile);
                BufferedReader br = new BufferedReader(new InputStreamReader(stream));
                String line = br.readLine();
                while (line != null) {
                    line = br.readLine();
                    qString = qString + line;
                }
                br.close();
                startCleaning();
            }else{
                stopNow();
            }
        } catch (IOException e) {
            stopNow();
        }
    }

    private void startTimer(){
        waitTimer = new CountDownTimer(10000, 5000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                stopListener = true;
                stopNow();
            }
        }.start();
    }

    private boolean isDirectChildOf(File folder, File target) {
        try {
            File parent = target.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(folder.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private void startCleaning(){
        String[] uniStrArray = uniStr.split("\\u005E");

        //Phone numbers of the device contacts
        String[] uniqueNewStr = strRes[3].split("\\u005E");

        //Check the old Pics, if not in the sync array, then remove.
        File file = new File(getApplicationContext().getExternalFilesDir("") + "/jalvaTia/.Images");
        if(file.isDirectory()) {
            File[] arrFiles = file.listFiles();

            for (int x = 0; x < arrFiles.length; x++) {
                String arrFileName = arrFiles[x].getName();
                String arrFileNameNoExt = arrFileName.substring(0,arrFileName.length() - 4);
                if(Arrays.asList(uniStrArray).indexOf(arrFileNameNoExt)<0){
                    if(arrFileNameNoExt.equals(userPhoInfor[2])){
                        continue;
                    }
                    arrFiles[x].delete();
                }
            }

            File[] arrFiles1 = file.listFiles();
            for (int x = 0; x < arrFiles1.length; x++) {
                String arrFileName = arrFiles1[x].getName();
                String arrFileNameNoExt = arrFileName.substring(0,arrFileName.length() - 4);
                if(Arrays.asList(uniqueNewStr ).indexOf(arrFileNameNoExt)<0){
                    if(arrFileNameNoExt.equals(userPhoInfor[2])){
                        continue;
                    }
                    arrFiles1[x].delete();
                }
            }
        }

        //Store last contact update date and time
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("accUserConSync", actSubr_Utilities.getDate(getApplicationContext(),0)+" , " + actSubr_Utilities.get24HrTime(getApplicationContext(),0) + "hrs");
        editor.commit();

        result = 88;
        stopNow();
    }

    private void stopNow(){

        if(reference != null) {
            reference.removeEventListener(dataFetchEventListener);
            dataFetchEventListener = null;
            reference=  null;
        }
        if(storageReference != null) {
            storageReference =  null;
        }

        if(waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }

        if(result ==88){
            stopService(new Intent(this,serviceLoadConCleanUp.class));
        }else{
            File file = new File(getApplicationContext().getExternalFilesDir("") + "/jalvaTia/.Data");
            if(file.isDirectory()) {
                File[] arrFiles = file.listFiles();
                for(int x=0;x<arrFiles.length;x++) {
                    String arrFileName = arrFiles[x].getName();
                    String arrFileNameNoExt = arrFileName.substring(0,arrFileName.length() - 4);
                    if(arrFileNameNoExt.equals(fileName)){
                        arrFiles[x].delete();
                    }
                }
            }
            handler = new Handler();
            runnable = new Runnable() {
                public void run() {
                    stopService(new Intent(getApplicationContext(),serviceLoadConCleanUp.class));
                }
            };
            handler.postDelayed(runnable, 15000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(result==99) {
            startService(new Intent(getApplicationContext(), serviceLoadConCleanUp.class));
        }else{
            Toast.makeText(getApplicationContext(),"jalvaTia: Contacts synced.", Toast.LENGTH_SHORT).show();
        }
        if(handler != null) {
            handler.removeCallbacks(runnable);
            handler =  null;
        }

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if(result==99) {
            startService(new Intent(getApplicationContext(), serviceLoadConCleanUp.class));
        }else{
            Toast.makeText(getApplicationContext(),"jalvaTia: Contacts synced.", Toast.LENGTH_SHORT).show();
        }
        if(handler != null) {
            handler.removeCallbacks(runnable);
            handler =  null;
        }
    }
}
