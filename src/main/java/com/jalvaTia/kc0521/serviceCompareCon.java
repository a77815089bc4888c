/*
 * Keeps the .txt user file and the .con snapshot in step with the address book. compareCon reads
 * both files and the current contacts and stops early when nothing changed. Otherwise it rebuilds
 * the user-file text from the entries that are still contacts, then either saves at once or sends
 * one backend query per new number through a shared listener, and the last answer triggers
 * saveConFiles. saveConFiles writes both files, records the sync time, then passes each new user
 * to the invite tab, either directly or after fetching its picture, and the service stops after
 * the last of these. A 10 s timeout, a cancelled query or a failed write stops the service earlier
 * through stopNow.
 */
package com.jalvaTia.kc0521;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Compares the address book with the newest .con file written by serviceLoadConCleanUp. Only the
 * numbers added since then are looked up under users/<number>/I; numbers removed since then leave
 * the user file and lose their picture. Writes a new .txt and .con and tells the invite tab about
 * each new user, as serviceEnableLocSharing does for message "c".
 */
public class serviceCompareCon extends Service {

    private static String userDataBase = "userData";
    private SharedPreferences sharedPreferences;

    /**
     * Result of getUserCountryCode: indexes 0 and 1 are passed to the contact lookup, and index 2
     * is compared with user-file numbers so that the user's own picture is kept.
     */
    private String[] userPhoInfor;
    /**
     * Index 3 holds the address-book numbers as one ^-separated string.
     */
    private String[] strRes;
    private String[] phonearraycountry;

    /**
     * Started in compareCon with the surviving entries; saveConFiles appends the fetched new users
     * before writing it.
     */
    private String userFileStr;
    private List<String> newPhoNum = new ArrayList<String>();
    /**
     * Holds one entry per number that has a backend node, so it can be shorter than newPhoNum.
     */
    private List<String> newUserStr = new ArrayList<String>();
    /**
     * Counts every query answer, including numbers with no node, so the total can still reach
     * newPhoNum.size().
     */
    private int phoneCnt = 0;
    /**
     * Counts invite-tab notifications; the service stops when this reaches newUserStr.size().
     */
    private int picCnt = 0;

    /**
     * A single listener is shared by all the queries, so every answer updates the same counter and
     * list.
     */
    private ValueEventListener dataFetchEventListener;

    private Handler handler;
    private Runnable runnable;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        compareCon();
        return START_NOT_STICKY;
    }

    private void compareCon() {
        sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
        // A name of "x" from the utility, or a missing contacts permission, ends the run before
        // anything is read.
        String conFileName = actSubr_Utilities.getUserFileName(getApplicationContext(), ".con");
        String txtFileName = actSubr_Utilities.getUserFileName(getApplicationContext(), ".txt");
        if (conFileName.equals("x") || txtFileName.equals("x")
                || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            stopNow();
            return;
        }
        String[] oldConArray = readDataFile(conFileName).split("\\u005E");
        String[] userFileArray = readDataFile(txtFileName).split("\\u005E");
        // The read appends "null" after the last line
        oldConArray = Arrays.copyOf(oldConArray, oldConArray.length - 1);
        // User-file lines hold three ^-separated fields each, so after the trim this array is read
        // in groups of three.
        userFileArray = Arrays.copyOf(userFileArray, userFileArray.length - 1);

        userPhoInfor = actSubr_Utilities.getUserCountryCode(getApplicationContext(), sharedPreferences.getInt("accConfigStatus", 0),
                sharedPreferences.getString("accPhoNum", "Oops"), sharedPreferences.getString("accPhoNumNoCty", "Oops"));
        strRes = actSubr_Utilities.getUserContacts(getApplicationContext(), userPhoInfor[0], userPhoInfor[1]);
        phonearraycountry = strRes[3].split("\\u005E");

        // New numbers already in the user file (message "a" to serviceEnableLocSharing) are not asked again
        boolean conChge = false;
        // Changes are checked in both directions. With old [A,B] and current [B,C], C is an added
        // number and A, found by the next loop, is a removed one.
        for (int i = 0; i <= phonearraycountry.length - 1; i++) {
            if (Arrays.asList(oldConArray).indexOf(phonearraycountry[i]) < 0) {
                conChge = true;
                // The check on newPhoNum stops a number that appears twice in the address book
                // from being queried twice.
                if (Arrays.asList(userFileArray).indexOf(phonearraycountry[i]) < 0 && newPhoNum.indexOf(phonearraycountry[i]) < 0) {
                    newPhoNum.add(phonearraycountry[i]);
                }
            }
        }
        for (int i = 0; i <= oldConArray.length - 1; i++) {
            if (Arrays.asList(phonearraycountry).indexOf(oldConArray[i]) < 0) {
                conChge = true;
            }
        }
        // Identical sets in both directions: no file is rewritten and the stored sync time is left
        // as it is.
        if (!conChge) {
            stopNow();
            return;
        }

        // Users still in the address book stay, the pictures of the others are deleted
        userFileStr = "Date: " + actSubr_Utilities.getDate(getApplicationContext(), 0) + "\n";
        // r <= length-3 keeps r+2 in range, so a trailing incomplete triple is skipped. For length
        // 7, r takes the values 0 and 3.
        for (int r = 0; r <= userFileArray.length - 3; r = r + 3) {
            if (Arrays.asList(phonearraycountry).indexOf(userFileArray[r]) >= 0) {
                userFileStr = userFileStr + userFileArray[r] + "^" + userFileArray[r + 1] + "^" + userFileArray[r + 2] + "^" + "\n";
            } else if (!userFileArray[r].equals(userPhoInfor[2])) {
                new File(getApplicationContext().getExternalFilesDir("") + "/jalvaTia/.Images/" + userFileArray[r] + ".png").delete();
            }
        }

        // When there is no number to query, the file is saved at once; removed contacts are
        // already left out of userFileStr.
        if (newPhoNum.isEmpty()) {
            saveConFiles();
            return;
        }

        dataFetchEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A number without a node adds no entry but is still counted below, so the save is
                // still reached.
                if (dataSnapshot.exists()) {
                    UserAccProfile1 userprofile = dataSnapshot.getValue(UserAccProfile1.class);
                    // The entry has the same three-field form as a user-file line. saveConFiles
                    // later reads field 0 as the number and field 2 as the picture version.
                    newUserStr.add(userprofile.getuM() + "^" + userprofile.getuC() + "^" + String.valueOf(userprofile.getuP()) + "^");
                }
                phoneCnt++;
                // Only the answer that makes the count equal the number of queries triggers the
                // save.
                if (phoneCnt == newPhoNum.size()) {
                    saveConFiles();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A cancelled query stops the whole run without saving, and onDestroy then removes
                // the pending timeout.
                stopNow();
            }
        };
        // No answer within 10 s: stop, the next start compares again
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                stopNow();
            }
        };
        handler.postDelayed(runnable, 10000);
        for (int i = 0; i <= newPhoNum.size() - 1; i++) {
            // Each new number gets its own single-value read, and all of them report to the same
            // listener.
            Query query = FirebaseDatabase.getInstance().getReference("users/").child(newPhoNum.get(i)).child("I/");
            query.addListenerForSingleValueEvent(dataFetchEventListener);
        }
    }

    /**
     * Lines are joined with no separator, which works because each stored line ends in "^". A
     * missing file gives "", which splits into [""] and is trimmed to an empty array.
     */
    private String readDataFile(String fileName) {
        // Skips the "Date:" line and joins the others, as the readers of these files do
        String dataStr = "";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    new File(getApplicationContext().getExternalFilesDir("") + "/jalvaTia/.Data/" + fileName))));
            // This first read takes the Date line and discards it; inside the loop each line is
            // appended before the null check, so the final null is appended too.
            String dataRow = reader.readLine();
            while (dataRow != null) {
                dataRow = reader.readLine();
                dataStr = dataStr + dataRow;
            }
            reader.close();
        } catch (IOException e) { }
        return dataStr;
    }

    private void saveConFiles() {
        // The timeout is cancelled first so that it cannot stop the service during the writes and
        // picture fetches.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
        // Each fetched entry already ends in "^" and goes after the surviving entries.
        for (int i = 0; i <= newUserStr.size() - 1; i++) {
            userFileStr = userFileStr + newUserStr.get(i) + "\n";
        }
        String conFileStr = "Date: " + actSubr_Utilities.getDate(getApplicationContext(), 0) + "\n";
        // The new snapshot lists the whole current address book, one "number^" per line, which is
        // what the next run reads as its old snapshot.
        for (int i = 0; i <= phonearraycountry.length - 1; i++) {
            conFileStr = conFileStr + phonearraycountry[i] + "^" + "\n";
        }
        if (actSubr_Utilities.createFolder(getApplicationContext())) {
            try {
                File fileLocation = new File(getApplicationContext().getExternalFilesDir(""), "/jalvaTia/.Data");
                // Both files get the same base name, made of the date without slashes and the
                // 24-hour time, so they pair up.
                String fileName = actSubr_Utilities.getDate(getApplicationContext(), 0).replaceAll("/", "") + actSubr_Utilities.get24HrTime(getApplicationContext(), 0);
                FileWriter writer = new FileWriter(new File(fileLocation, fileName + ".txt"));
                writer.append(userFileStr);
                writer.flush();
                writer.close();
                writer = new FileWriter(new File(fileLocation, fileName + ".con"));
                writer.append(conFileStr);
                writer.flush();
                writer.close();
            } catch (Exception e) {
                stopNow();
                return;
            }
        } else {
            stopNow();
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The sync time is recorded only after both files have been written.
        editor.putString("accUserConSync", actSubr_Utilities.getDate(getApplicationContext(), 0) + " , " + actSubr_Utilities.get24HrTime(getApplicationContext(), 0) + "hrs");
        editor.commit();

        // No new number had a backend profile, so there is nothing to tell the invite tab.
        if (newUserStr.isEmpty()) {
            stopNow();
            return;
        }
        for (int i = 0; i <= newUserStr.size() - 1; i++) {
            String[] userArray = newUserStr.get(i).split("\\u005E");
            // A picture version of 2 or more means a stored picture is fetched before the tab is
            // told; lower values go straight to the tab.
            if (Double.parseDouble(userArray[2]) >= 2) {
                genUserConPic(userArray[0], userArray[2]);
            } else {
                updTabInvite(userArray[0], userArray[2]);
            }
        }
    }

    private void genUserConPic(final String phoNum, final String picVer) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        // The download is capped at 1048576 bytes; a larger object goes to the failure listener.
        storage.getReference().child(phoNum).getBytes(1048576).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                // Stored with its trailer, as serviceLoadConCleanUp stores it
                try {
                    FileOutputStream fos = new FileOutputStream(new File(getApplicationContext().getExternalFilesDir("") + "/jalvaTia/.Images/" + phoNum + ".png"));
                    fos.write(bytes);
                    fos.flush();
                    fos.close();
                } catch (Exception e) { }
                // The tab is told even when writing the picture file failed.
                updTabInvite(phoNum, picVer);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // A failed download still reaches updTabInvite, so picCnt can still reach its
                // total.
                updTabInvite(phoNum, picVer);
            }
        });
    }

    private void updTabInvite(String phoNum, String picVer) {
        if (sharedPreferences.getBoolean("tab_invite_active", false)) {
            // Each call overwrites this shared static field before it signals the tab.
            act_MainActivity.trgPhoNum = "c" + "^" + phoNum + "^" + picVer;
            act_TablayoutInvite.mListener.evtUpdate();
        }
        // Counted even when the tab is inactive, so the service still stops.
        picCnt++;
        // The service stops after the last notification, in whatever order the picture fetches
        // finish.
        if (picCnt == newUserStr.size()) {
            stopNow();
        }
    }

    private void stopNow() {
        // Stopping triggers onDestroy, which removes any pending timeout.
        stopService(new Intent(getApplicationContext(), serviceCompareCon.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Clears the pending timeout when the app's task is removed, as onDestroy does.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }
}
