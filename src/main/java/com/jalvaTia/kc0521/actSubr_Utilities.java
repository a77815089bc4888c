package com.jalvaTia.kc0521;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class actSubr_Utilities {

    public actSubr_Utilities() { }

    public static String[] getUserContacts(Context subrContext, String xUserCC, String xUserVT) {

        List<String> ctPhoneNum = new LinkedList<String>();
        List<String> ctLocalNum = new LinkedList<String>();
        List<String> ctFullNum = new LinkedList<String>();
        String ctDisplayContact = "";

        int[] ccNum = new int[300];
        String[] ccName = new String[300];
        String[] ccLen = new String[300];

        String getInputUserCC = "";
        String getInputCCLen = "";
        String lastGetPhoneNum = "";
        String trimLastGetPhoneNum = "";
        short lastCCIdx = 0;
        boolean getCCNumFound = false;

        String fullNum = "";
        String[] subrUserContacts = new String[4];


        /** Get Country Code **/
        String[] countryCodes = subrContext.getResources().getStringArray(R.array.countryCodes);

        if (!xUserCC.equals("")) { getInputUserCC = xUserCC; getCCNumFound = true; }

        boolean ccFND = true;
        int i = 0;
        while (ccFND) {

            int ccPos1 = countryCodes[i].indexOf(",");
            int ccPos2 = countryCodes[i].indexOf(";");
            int ccPos3 = countryCodes[i].indexOf(":");

            String getTmpCCNum = countryCodes[i].substring(0, ccPos1);
            String getTmpCCName = countryCodes[i].substring(ccPos1+1, ccPos2);
            String getTmpCCLen = countryCodes[i].substring(ccPos2+1, ccPos3);

            if (getTmpCCNum.substring(0, ccPos1).equals("888")) { lastCCIdx = (short) (i - 1); ccFND = false; continue; }

            if (getCCNumFound == true) {
                if ( getTmpCCNum.substring(0, ccPos1).equals(getInputUserCC) ) {
                    if (!getTmpCCLen.equals("X")) getInputCCLen = getTmpCCLen;
                    else getInputCCLen = "99"; }
            }

            ccNum[i] = Integer.parseInt(getTmpCCNum);
            ccName[i] = getTmpCCName;
            ccLen[i] = getTmpCCLen;
            i = i + 1;
        }


        ContentResolver cr = subrContext.getContentResolver();

        /** Get all contacts List **/
        Cursor getItsPhone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

        int ctIdx = 0;
        while (getItsPhone.moveToNext()) {

            String getDisplayName = getItsPhone.getString(getItsPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String getPhoneListName = getDisplayName;

            String getPhoneNum = getItsPhone.getString(getItsPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String getPhoneLocalNum = getPhoneNum.replace(" ", "").replace("-", "");
            String getPhoneFullNum = getPhoneLocalNum;
            String getPhoneCCNum = getPhoneLocalNum;
            String getPhoneFirstChar = getPhoneLocalNum.isEmpty() ? "" : getPhoneLocalNum.substring(0,1);

            boolean getIsItNum = true;
            if (getPhoneLocalNum == null || getPhoneLocalNum.length() == 0) { getIsItNum = false; }
            else for (char c : getPhoneLocalNum.substring(1).toCharArray()) { if (!Character.isDigit(c)) { getIsItNum = false; } }


            boolean recNumChk = false;
            if (getIsItNum) {

                if (getPhoneFirstChar.equals("+")) {

                    /** Has Country Code **/
                    getPhoneCCNum = getPhoneFullNum.replace("+","");

                    int kCC = 3;
                    boolean getIsCC = true;
                    while (getIsCC) {
                        int intCC = Integer.parseInt(( getPhoneCCNum.substring(0, kCC) ));
                        int iCC = 0;
                        boolean getIsCCME = true;
                        while (getIsCCME) {

                            if (intCC == ccNum[iCC]) {
                                lastGetPhoneNum = getPhoneCCNum.substring(kCC);
                                if (!ccLen[iCC].equals("X")) {
                                    int intCCLen = Integer.parseInt(ccLen[iCC]);
                                    if (lastGetPhoneNum.length() == intCCLen) {
                                        recNumChk = true;
                                    }
                                } else { recNumChk = true; }
                            } else { if (iCC == lastCCIdx) { } else { iCC = iCC + 1; continue; } }
                            getIsCCME = false;
                        }
                        if (iCC == lastCCIdx) {
                            kCC = kCC - 1;
                            if (kCC == 0) {
                                lastGetPhoneNum = getPhoneNum;
                            } else { continue; }
                        }
                        getIsCC = false;
                    }

                    // Local number without the country code
                    getPhoneLocalNum = lastGetPhoneNum;

                } else if (getCCNumFound) {
                    if (getInputCCLen.equals("99")) {
                        getPhoneCCNum = getInputUserCC + getPhoneLocalNum;
                        recNumChk = true;
                    } else {
                        int intCCLen = Integer.parseInt (getInputCCLen);
                        if (getPhoneLocalNum.length() == intCCLen) {
                            getPhoneCCNum = getInputUserCC + (getPhoneLocalNum);
                            recNumChk = true;
                        }
                    }
                } else {
                    getPhoneCCNum = getPhoneLocalNum;
                    recNumChk = true;
                }
            }
            if (recNumChk) {

                if (ctIdx == 0) {
                    if (getPhoneListName != null) {
                        ctDisplayContact += ( getPhoneListName + "\u0006" );                    // Display Name
                        ctPhoneNum.add ( getPhoneNum + "^" );                       // Phone Number
                        ctLocalNum.add ( getPhoneLocalNum + "^" );                  // Alias = Filter local number field
                        ctFullNum.add ( getPhoneCCNum + "^" );                      // PhoneCCNum = Full Phone Number with country code
                        trimLastGetPhoneNum = getPhoneListName;
                    }
                } else {
                    if (getPhoneListName != null && !trimLastGetPhoneNum.equals(getPhoneListName)) {
                        ctDisplayContact += ( getPhoneListName + "\u0006" );                    // Display Name
                        ctPhoneNum.add ( getPhoneNum + "^" );
                        ctLocalNum.add ( getPhoneLocalNum + "^" );
                        ctFullNum.add ( getPhoneCCNum + "^" );
                    }
                    trimLastGetPhoneNum = getPhoneListName;
                }
            }
            ctIdx = (short)(ctIdx + 1);
        }

        getItsPhone.close();

        for (String mCtPhoneNum : ctPhoneNum) fullNum += (mCtPhoneNum);
        subrUserContacts[0] = ctDisplayContact;
        subrUserContacts[1] = fullNum;

        fullNum = "";
        for (String mCtLocalNum : ctLocalNum) fullNum += (mCtLocalNum);
        subrUserContacts[2] = fullNum;

        fullNum = "";
        for (String mCtFullNum : ctFullNum) fullNum += (mCtFullNum);
        subrUserContacts[3] = fullNum;

        return subrUserContacts;
    }


    public static String[] getCtEvtXCon(Context subrContext, int cTyp, String fObj) {

        int k;
        String[] fntCtEvtXCon = new String[3];
        String[] subrEx1;

        if (cTyp == 1) subrEx1 = act_MainActivity.ctEvtXStr.split("\\u005E");
        else if (cTyp == 0) subrEx1 = act_MainActivity.ctEvtConInfor.split("\\u005E");
        else subrEx1 = fObj.split("\\u005E");

        List<String> subrEx2 = Arrays.asList(subrEx1);
        k = subrEx2.indexOf("`");
        int mCtEvtXconNo = Integer.parseInt(subrEx1[k -1]);

        k = 2;
        fntCtEvtXCon[0] = subrEx1[1] + "^";                   // user C-> contactUID
        fntCtEvtXCon[1] = "2" + "^";                           // Default to CTEvtX
        fntCtEvtXCon[2] = subrEx1[2] + "^";                   // user C-> contactAccount

        for (int j=0; j<mCtEvtXconNo; j++) {
            fntCtEvtXCon[0] += subrEx1[k + 1] + "^";           // user->oCon1->contactUID
            fntCtEvtXCon[1] += subrEx1[k + 3] + "^";           // user->oCon1->evtStatus
            fntCtEvtXCon[2] += subrEx1[k + 2] + "^";           // user->oCon1->contactAccount
            k = k + 3;
        }
        return fntCtEvtXCon;
    }

    public static String getCtEvtXTitle(Context subrContext, String fObj) {
        String getCtEvtXTitle = "";
        String[] subrEx1 = fObj.split("\\u005E");

        int ctEvtXDetailCnt = subrEx1.length;
        getCtEvtXTitle = subrEx1[ctEvtXDetailCnt -2];
        return getCtEvtXTitle;
    }

    public static String getCtEvtXAddr(Context subrContext, String fObj) {
        String getCtEvtXAddr = "";
        String[] subrEx1 = fObj.split("\\u005E");

        List<String> subrEx2 = Arrays.asList(subrEx1);
        int l = subrEx2.indexOf("`");
        getCtEvtXAddr = subrEx1[l +1];
        return getCtEvtXAddr;
    }

    public static String[] getCtEvtXLatLong(Context subrContext, String fObj) {

        String[] fntCtEvtXLatLong = new String[2];
        String[] subrEx1;

        subrEx1 = fObj.split("\\u005E");
        List<String> subrEx2 = Arrays.asList(subrEx1);
        int l = subrEx2.indexOf("'");
        fntCtEvtXLatLong[0] = subrEx1[l +1];
        fntCtEvtXLatLong[1] = subrEx1[l +2];

        return fntCtEvtXLatLong;
    }


    public static String[] getUserCountryCode(Context subrContext, int cType, String ctCCUID, String fObj) {

        int k = 0;
        String selCC = "888";
        String selLocalNum = "XX";

        String selItsLocalNum;

        int[] ccNum = new int[300];
        String[] ccName = new String[300];
        String[] ccLen = new String[300];
        String[] subrCC1 = new String[4];


        /** Get Country Code **/

        String[] countryCodes = subrContext.getResources().getStringArray(R.array.countryCodes);

        subrCC1[0] = selCC;
        subrCC1[1] = selLocalNum;

        boolean ccFND = true;
        int i=0;
        while (ccFND) {

            int ccPos1 = countryCodes[i].indexOf(",");
            int ccPos2 = countryCodes[i].indexOf(";");
            int ccPos3 = countryCodes[i].indexOf(":");

            String getTmpCCNum = countryCodes[i].substring(0, ccPos1);
            String getTmpCCName = countryCodes[i].substring(ccPos1+1, ccPos2);
            String getTmpCCLen = countryCodes[i].substring(ccPos2+1, ccPos3);

            if (getTmpCCNum.substring(0, ccPos1).equals("888")) { k = i - 1; ccFND = false; continue; }

            ccNum[i] = Integer.parseInt(getTmpCCNum);
            ccName[i] = getTmpCCName;
            ccLen[i] = getTmpCCLen;
            i = i + 1;
        }

        if (cType == 0) {
            if (ctCCUID.substring(0,1).equals("+")) selItsLocalNum = ctCCUID.replace("+",""); else return subrCC1;
        } else selItsLocalNum = ctCCUID;

        int kCC = 3;
        boolean getIsCC = true;
        while (getIsCC) {
            String selCountryCode = selItsLocalNum.substring(0, kCC);
            int  selValidCountryCode = Integer.parseInt(selCountryCode);
            int i2CC = 0;
            boolean getIsCCME = true;
            while (getIsCCME) {
                if (selValidCountryCode == ccNum[i2CC]) {
                    subrCC1[0] = selCountryCode;
                    subrCC1[1] = ccName[i2CC];
                    subrCC1[3] = ccLen[i2CC] + selItsLocalNum.substring(kCC);
                    subrCC1[2] = selItsLocalNum;
                } else { if (i2CC == k) { } else { i2CC = i2CC + 1; continue; } }
                getIsCCME = false;
            }
            if (i2CC == k) {
                kCC = kCC - 1;
                if (kCC == 0) {
                    Toast.makeText(subrContext, "jalvaTia error: Country code invalid.", Toast.LENGTH_SHORT).show();
                } else { continue; }
            }
            getIsCC = false;
        }
        return subrCC1;
    }

    public static String getDate(Context subrContext, int dateRequired) {
        String currentStringMonth = "";
        String currentStringDay = "";

        String getCurrYear = "";

        Calendar currentCal = Calendar.getInstance();

        int currentYear = currentCal.get(Calendar.YEAR);
        getCurrYear = String.valueOf(currentYear);

        int currentMonth = currentCal.get(Calendar.MONTH) + 1;
        currentStringMonth = String.valueOf(currentMonth);
        if(currentStringMonth.length() == 1) { currentStringMonth = "0"+currentStringMonth; }

        int currentDate = currentCal.get(Calendar.DATE);
        currentStringDay  = String.valueOf(currentDate);
        if(currentStringDay.length() == 1) { currentStringDay = "0"+currentStringDay; }


        if (dateRequired == 0)
            return getCurrYear + "/" + currentStringMonth + "/" + currentStringDay;
        return getCurrYear.substring(2) + currentStringMonth + currentStringDay;
    }


    public static String get24HrTime(Context subrContext, int selectedFGTime) {
        String timeStr = "";

        Calendar mCal = Calendar.getInstance();

        int hour = mCal.get(Calendar.HOUR_OF_DAY);
        int minute = mCal.get(Calendar.MINUTE);
        int second = mCal.get(Calendar.SECOND);

        timeStr = Integer.toString(hour);
        if (timeStr.length()==1) { timeStr = "0" + timeStr; }

        String minStr = Integer.toString(minute);
        if (minStr.length()==1) { minStr = "0" + minStr; }
        timeStr = timeStr + minStr;

        if (selectedFGTime!=0) {
            String secStr = Integer.toString(second);
            if (secStr.length()==1) { secStr = "0" + secStr; }

            Random rand = new Random();
            char randChar1 = (char) (rand.nextInt(26) + 'a');
            char randChar2 = (char) (rand.nextInt(26) + 'a');

            timeStr = timeStr + secStr + randChar1 + randChar2;
        }
        return timeStr;
    }


    public static String getUserFileName(Context subrContext, String fileSelType) {

        String getFileNo;
        String fileName = "x";
        String checkFilelExist;

        String externalStorgaePath = subrContext.getExternalFilesDir("") + "/jalvaTia/.Data";
        File readFolder = new File(externalStorgaePath);

        File[] listItem;

        long lastCreateFileDate = 0;
        long firstCreateFileDate = Long.parseLong("209900001111");
        String firstCreateFileName = "";


        if (readFolder.isDirectory()) {
            listItem = readFolder.listFiles();

            int numberOfFileCount = 0;
            for(int p=0;p<listItem.length;p++) {

                checkFilelExist = listItem[p].getName();

                if (checkFilelExist.substring(checkFilelExist.length()-4, checkFilelExist.length()).equals(fileSelType)) {
                    try {
                        getFileNo = (checkFilelExist.substring(0, checkFilelExist.length()-4));
                        long fileDate = Long.parseLong(getFileNo);
                        if( fileDate > lastCreateFileDate) {
                            lastCreateFileDate = fileDate;
                            fileName = checkFilelExist;
                        }

                        if( fileDate < firstCreateFileDate) {
                            firstCreateFileDate = fileDate;
                            firstCreateFileName = checkFilelExist;
                        }
                        numberOfFileCount = numberOfFileCount + 1;
                    }  catch (NumberFormatException e) { }
                }
            }
            if (numberOfFileCount >= 3 ) {                  // allow max 3 file
                File file = new File(readFolder, firstCreateFileName); file.delete();
            }
        }
        return fileName;
    }


    public static int getMthIndex (Context subrContext) {

        int mthIndex = 0;

        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH) + 1;
        mthIndex = ((currentYear - 2019) * 12) + currentMonth;
        return mthIndex;
    }


    public static void deleteFolder(Context subrContext) {

        File[] listItem;

        String externalStorgaePath = subrContext.getExternalFilesDir("") + "/jalvaTia/.Images";
        File readImagesFolder = new File(externalStorgaePath);

        if (readImagesFolder.isDirectory()) {
            listItem = readImagesFolder.listFiles();
            for(int d=0;d<listItem.length;d++) { File file = new File(readImagesFolder, listItem[d].getName()); file.delete(); }
        }

        externalStorgaePath = subrContext.getExternalFilesDir("") + "/jalvaTia/.Data";
        File readDataFolder = new File(externalStorgaePath);
        if (readDataFolder.isDirectory()) {
            listItem = readDataFolder.listFiles();
            for(int d=0;d<listItem.length;d++) { File file = new File(readDataFolder, listItem[d].getName()); file.delete(); }
        }
    }


    public static Boolean createFolder(Context subrContext) {
        try {
            File newFolder = new File(subrContext.getExternalFilesDir("")+"/jalvaTia");
            if(! newFolder.exists()){
                newFolder.mkdirs();
            }

            File wl_ImageFolder = new File(subrContext.getExternalFilesDir(""), "/jalvaTia/.Images");
            boolean wl_ImageFolderRc = wl_ImageFolder.mkdir();
            if (wl_ImageFolderRc == true) {
                File nomedia = new File(subrContext.getExternalFilesDir("")+"/jalvaTia/.Images/.nomedia");
                if(! nomedia.exists()){
                    nomedia.createNewFile();
                }
            }

            File wl_DataFolder = new File(subrContext.getExternalFilesDir(""), "/jalvaTia/.Data");
            boolean wl_DataFolderRc = wl_DataFolder.mkdir();
            if (wl_DataFolderRc == true) {
                File nomedia = new File(subrContext.getExternalFilesDir("")+"/jalvaTia/.Data/.nomedia");
                if(! nomedia.exists()){
                    nomedia.createNewFile();
                }
            }
            return true;
        } catch (Exception e) { return false; }
    }


    public static Bitmap addImageBorder( Context subrContext, Bitmap src, int color, int rebuildGPLImage) {

        /** Create Personal image circle location pointer **/
        int targetWidth = src.getWidth() - 32;
        int targetHeight = src.getWidth() - 32;
        Bitmap targetBitmap = Bitmap.createScaledBitmap(src, targetWidth, targetHeight, false);


        int borderWidth=8;
        int width = targetBitmap.getWidth()+16; // border of n(=8) pixels each side
        Bitmap dest = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);


        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        Canvas canvas = new Canvas(dest);
        canvas.drawARGB(0,0,0,0);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(targetBitmap, borderWidth, borderWidth, null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setXfermode(null);
        paint.setColor(subrContext.getResources().getColor(R.color.white));
        paint.setStrokeWidth(borderWidth);
        // draw a circle with white border to canvas
        canvas.drawCircle(canvas.getWidth()/2,canvas.getWidth()/2,(canvas.getWidth()/2)-4,paint);
        if (rebuildGPLImage==0) return dest;


        /** Create Group image circle location pointer **/
        targetBitmap = dest;
        width = targetBitmap.getWidth()+16;
        dest = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        final Paint paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setFilterBitmap(true);
        paint2.setDither(true);
        Canvas canvas2 = new Canvas(dest);
        canvas2.drawARGB(0,0,0,0);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas2.drawBitmap(targetBitmap, borderWidth, borderWidth, null);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setXfermode(null);
        paint2.setColor(color);                    // border color here
        paint2.setStrokeWidth(borderWidth);
        canvas2.drawCircle(canvas2.getWidth()/2,canvas2.getWidth()/2,(canvas2.getWidth()/2)-4,paint2);
        return dest;
    }


    public static boolean checkNetworkConnection(Context context) {
        boolean isWifi = false;
        boolean isMobile = false;
        boolean validNetworkFound = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfoList = cm.getAllNetworkInfo();
        for (NetworkInfo networkInfo : networkInfoList) {
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) if (networkInfo.isConnected()) isWifi = true;
            if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) if (networkInfo.isConnected()) isMobile = true;
        }

        if (isWifi || isMobile) validNetworkFound = true;

        if (validNetworkFound) {

            Runtime runtime = Runtime.getRuntime();
            try {
                Process ipProcess = runtime.exec(System.getProperty("kc0521.ping", "/system/bin/ping -c 1 -W 3 8.8.8.8"));
                int exitValue = ipProcess.waitFor();
                if (exitValue == 0) { ipProcess.destroy(); return true; }
                ipProcess.destroy();
            } catch (IOException e) { } catch (InterruptedException e) { }
        }
        return false;

    }


    public static boolean checkNetworkConnection_BkGnd(Context context) {
        boolean isWifi = false;
        boolean isMobile = false;
        boolean validNetworkFound = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfoList = cm.getAllNetworkInfo();
        for (NetworkInfo networkInfo : networkInfoList) {
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) if (networkInfo.isConnected()) isWifi = true;
            if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) if (networkInfo.isConnected()) isMobile = true;
        }

        if (isWifi || isMobile) validNetworkFound = true;

        if (validNetworkFound) {

            Runtime runtime = Runtime.getRuntime();
            try {
                Process ipProcess = runtime.exec(System.getProperty("kc0521.ping", "/system/bin/ping -c 1 -W 3 8.8.8.8"));
                int exitValue = ipProcess.waitFor();
                if (exitValue == 0) { ipProcess.destroy(); return true; }
                ipProcess.destroy();
            } catch (IOException e) { } catch (InterruptedException e) { }
        }
        return false;

    }
    public static boolean chkDblClick(Context context) {

        if (SystemClock.elapsedRealtime() - act_MainActivity.btnLastClick < 1000) return true;
        act_MainActivity.btnLastClick = SystemClock.elapsedRealtime();
        return false;
    }

    /** Return "1" when any odd-indexed share status field equals "2", otherwise "0" **/
    public static String chkEvtShareStatus(Context context, String isi) {
        String IsEvtBookMarkFlag = "0";
        String[] sEvtBookMark = isi.split(",");
        for (int k=1; k<=39; k=k+2) {
            if (sEvtBookMark[k].equals("2")) { IsEvtBookMarkFlag = "1"; break; } }
        return IsEvtBookMarkFlag;
    }

    /** Convert sTime and rTime delta to {days, hours} **/
    public static int[] getDeltaTimeInDay(Context context, String sTime, String rTime) {
        int[] monthDays = {31,28,31,30,31,30,31,31,30,31,30,31};
        int[] aResult = {0,0};

        String sDATimeDayMth = sTime.substring(4,8);
        String rDATimeDayMth = rTime.substring(4,8);
        String sDATimeHrMin = sTime.substring(8,12);
        String rDATimeHrMin = rTime.substring(8,12);
        String sDATimeYr = sTime.substring(0,4);
        String rDATimeYr = rTime.substring(0,4);

        if (!sDATimeYr.equals(rDATimeYr)) { aResult[0] = 0; aResult[1] = 1; return aResult; }

        int icurrSystemYr = Integer.parseInt(getDate(context, 0).replace("/","").substring(0,4));
        if ( (icurrSystemYr % 4) == 0) monthDays[1] = 29;

        if (sDATimeDayMth.equals(rDATimeDayMth)) {
            aResult[0] = 0; aResult[1] = Integer.parseInt(sDATimeHrMin.substring(0,2)) - Integer.parseInt(rDATimeHrMin.substring(0,2));
        } else {

            /** Total Days **/
            int iCnt = 0;
            int isMth = Integer.parseInt(sDATimeDayMth.substring(0,2));
            int irMth = Integer.parseInt(rDATimeDayMth.substring(0,2));
            int isDay = Integer.parseInt(sDATimeDayMth.substring(2,4));
            int irDay = Integer.parseInt(rDATimeDayMth.substring(2,4));
            int getMoreMth = isMth - irMth;

            if (getMoreMth > 1) {
                aResult[0] = getMoreMth * 30;
                aResult[1] = 0;
            } else {
                int total_Days = monthDays[Math.min(isMth, irMth) - 1];
                if (isMth > irMth) {
                    /** Total Hours **/
                    if ( Integer.parseInt(sDATimeHrMin) >= Integer.parseInt(rDATimeHrMin) ) {
                        aResult[1] = Integer.parseInt(sDATimeHrMin.substring(0,2)) - Integer.parseInt(rDATimeHrMin.substring(0,2));
                        iCnt = 1;
                    } else {
                        aResult[1] = Integer.parseInt(sDATimeHrMin.substring(0,2)) + (24 - Integer.parseInt(rDATimeHrMin.substring(0,2)));
                        iCnt = 0;
                    }
                    aResult[0] = (total_Days - Integer.parseInt(rDATimeDayMth.substring(2,4))) + (Integer.parseInt(sDATimeDayMth.substring(2,4))-1) + iCnt;
                } else if (isDay > irDay) {
                    /** Total Hours **/
                    if ( Integer.parseInt(sDATimeHrMin) >= Integer.parseInt(rDATimeHrMin) ) {
                        aResult[1] = Integer.parseInt(sDATimeHrMin.substring(0,2)) - Integer.parseInt(rDATimeHrMin.substring(0,2));
                        iCnt = 1;
                    } else {
                        aResult[1] = Integer.parseInt(sDATimeHrMin.substring(0,2)) + (24 - Integer.parseInt(rDATimeHrMin.substring(0,2)));
                        iCnt = 0;
                    }
                    aResult[0] = (Integer.parseInt(sDATimeDayMth.substring(2,4)) - Integer.parseInt(rDATimeDayMth.substring(2,4))) - 1 + iCnt;
                }
            }
        }
        return aResult;
    }

    /***** Returns {health trace, new event index status, "1" when recalculated / "0" when unchanged} *****/
    public static String[] getHealth(Context context, String currTime, String sTime, String pTx, String pGNCS, int evtTot, String[] evtHealthStatus) {
        String[] DoDBUpdWithNewEvtHealth = new String[3];

        String[] evtIndexStatus = evtHealthStatus[3].split(",");

        String updDBEvtHealth = "";

        /***** Event Time *****/
        int[] aResult = getDeltaTimeInDay(context, currTime, sTime);
        int evtTimeHour = (aResult[0] * 24) + aResult[1];
        updDBEvtHealth += "1:" + evtTot + "/" + evtTimeHour + "^";
        if(evtTot < evtTimeHour || evtTimeHour < 3) {
            updDBEvtHealth += "2:" + evtHealthStatus[3];
            DoDBUpdWithNewEvtHealth[0] = updDBEvtHealth; DoDBUpdWithNewEvtHealth[1] = evtHealthStatus[3]; DoDBUpdWithNewEvtHealth[2] = "0"; return DoDBUpdWithNewEvtHealth; }

        /***** Location Publish ******/
        aResult = getDeltaTimeInDay(context, currTime, pTx);
        int LastPubTimeHour = (aResult[0] * 24) + aResult[1];
        updDBEvtHealth += "3:" + LastPubTimeHour + "^";

        /*** Publish time monitor ***/
        if (evtTimeHour >= 3) {
            if (evtTimeHour - 1 > LastPubTimeHour) {                                                                    // With 1 hour grace period to publish for Health Score calculation
                DoDBUpdWithNewEvtHealth[1] = "0" + ",";
                updDBEvtHealth += "4:" + "P" + "^";
            }
            else if (evtTimeHour >= 3 && evtTimeHour < 6) {
                DoDBUpdWithNewEvtHealth[1] = evtIndexStatus[0] + ",";
                updDBEvtHealth += "W0:" + evtIndexStatus[0] + "^"; }
            else { DoDBUpdWithNewEvtHealth[1] = "1" + ",";
                updDBEvtHealth += "5:" + "F" + "^"; }
        } else { DoDBUpdWithNewEvtHealth[1] = evtIndexStatus[0] + ",";
            updDBEvtHealth += "6:" + evtIndexStatus[0] + "^"; }

        /*** Location call time monitor ***/
        aResult = getDeltaTimeInDay(context, currTime, pGNCS);
        int LATSCallTimeHour = (aResult[0] * 24) + aResult[1];
        updDBEvtHealth += "7:" + LATSCallTimeHour + "^";
        if (evtTimeHour >= 6) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Boolean checkGpsEnable = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );             // getting GPS status
            Boolean checkNetworkEnable = locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );     // getting network status
            if ((checkGpsEnable || checkNetworkEnable) && (checkNetworkConnection(context))) {
                if (evtTimeHour - 1 > LATSCallTimeHour) {                                                               // with 1 hour grace period for Health Score calculation
                    DoDBUpdWithNewEvtHealth[1] += "0";
                    updDBEvtHealth += "8:" + "P";
                }
                else if (evtTimeHour < 18) {
                    DoDBUpdWithNewEvtHealth[1] += evtIndexStatus[1];
                    updDBEvtHealth += "W2:" + evtIndexStatus[1];
                }
                else { DoDBUpdWithNewEvtHealth[1] += "1";
                    updDBEvtHealth += "9:" + "F"; }
            } else { DoDBUpdWithNewEvtHealth[1] = DoDBUpdWithNewEvtHealth[1] += evtIndexStatus[1];                                // keep last status when location service or network is unavailable
                updDBEvtHealth += "W1:" + evtIndexStatus[1]; }
        } else { DoDBUpdWithNewEvtHealth[1] = DoDBUpdWithNewEvtHealth[1] += evtIndexStatus[1];
            updDBEvtHealth += "10:" + evtIndexStatus[1]; }
        DoDBUpdWithNewEvtHealth[0] = updDBEvtHealth;
        DoDBUpdWithNewEvtHealth[2] = "1";
        return DoDBUpdWithNewEvtHealth;
    }


    public static String updateFGNotify(Context context, int allowlocReporting, String evtActHealth) {

        NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_jalvatia35);

        String title = "Location Updating Is Reduced";
        String message = "Your status is Online.";
        String bigMessage = "Your status is Offline (Last update location will be available to 'Show Loc' active events)";

        if ((allowlocReporting == 2) && (evtActHealth.equals("1"))) {
            title = "Location Updating Is Active";
            bigMessage = "Your status is Online.\n" + "Location updating will stop when:-" + "\n" + "1. Online (No active event require location sharing)" + "\n" + "2. Offline (Last update location will be available to 'Show Loc' active events)" + "\n" + "3. Device Location (GPS) Service or Network Connection is not available";
        } else if ((allowlocReporting == 2) && evtActHealth.equals("0")) {
            bigMessage = "Your status is Online (No active event require location sharing)";
            title = "Location Updating Is Deactivated";
        } else if ((allowlocReporting == 2) && (evtActHealth.equals("4"))) {
            title = "Location Updating Is Paused";
            bigMessage = "Your status is Online (Location (GPS) Service or Network Connection lost)";
        } else if ((allowlocReporting == 2) && (evtActHealth.equals("5"))) {
            bigMessage = "Your status is Online (*Update in background)";
        } else if ((allowlocReporting == 2) && (evtActHealth.equals("6"))) {
            bigMessage = "Your status is Online (Update in background)";
        } else if ((allowlocReporting == 2) && (evtActHealth.equals("7"))) {
            title = "Location Updating Is Paused";
            bigMessage = "Your status is Online (Location update will resume after Network Connection is available)";
        } else if ((allowlocReporting == 2) && (evtActHealth.equals("9"))) {
            title = "Location Updating Is Paused";
            bigMessage = "Your status is Online (Location update will resume after Location (GPS) Service is available)";
        } else if ((allowlocReporting == 2) && (evtActHealth.equals("8"))) {
            title = "Location Updating Is Disabled";
            bigMessage = "Your status is Online (Device in Airplane Mode)";
        } else {
            if ((allowlocReporting == 3 && evtActHealth.equals("8")) || allowlocReporting == 3) {
                message = "Your status is Offline.";
            } else {
                bigMessage = "";
                message = "";
            }
            title = "Location Updating Is Deactivated";
        }

        Notification notification = new Notification.Builder(context, "channel_01")
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.icon_jalvatia35)
                .setLargeIcon(icon)
                .setColor(context.getResources().getColor(R.color.mediumBlue))
                .setStyle(new Notification.BigTextStyle().bigText(bigMessage))
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .build();

        int NotificationID = 12345678;
        mNotificationManager.notify(NotificationID, notification);

        return "1";
    }


    public static String getFcmTopic(Context context, String fObj) {
        String createFCMTopic = "";

        String[] mySubEvtCtUIDLatLong = fObj.split("\\u005E");
        createFCMTopic = (mySubEvtCtUIDLatLong[1] + mySubEvtCtUIDLatLong[2] + mySubEvtCtUIDLatLong[mySubEvtCtUIDLatLong.length-1].substring(mySubEvtCtUIDLatLong[mySubEvtCtUIDLatLong.length-1].length() - 13));
        createFCMTopic = createFCMTopic.replaceAll("[/ ,]","");
        return createFCMTopic;
    }


    public static String updUserSubscribeTopic(Context context, String refreshSubscribeTopicBackup, int i, String mySubEvtCtUID) {
        String retSubscribeTopic = "";
        String[] currSubscribeTopic = refreshSubscribeTopicBackup.split(",");
        currSubscribeTopic[i-1] = mySubEvtCtUID;
        act_MainActivity.accUserSubscribeTopic = "";
        for (int n=0; n<=currSubscribeTopic.length-1; n++) retSubscribeTopic += currSubscribeTopic[n] + ","; return retSubscribeTopic;
    }

}
