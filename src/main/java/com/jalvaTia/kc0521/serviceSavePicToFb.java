/*
 * Uploads a locally staged picture to Firebase Storage and, when asked, publishes a new picture
 * version for the account. onStartCommand copies the account extras and the two staged files
 * 0001.bin and 0002.bin into fields. savePicToFb then uploads the first file under the phonum key,
 * and the Storage callbacks decide everything after that. On success with upAccPic set, the
 * version is advanced, saved in the "userData" preferences and written to the database, and
 * serviceMsgOutNewProPic is started. On failure a toast is shown and the account tab, if active,
 * gets state 6; every path that reaches the upload stops the service at its end.
 */
package com.jalvaTia.kc0521;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class serviceSavePicToFb extends Service {

    /**
     * Name of the private preferences file that the other services in this package also open; keys
     * such as "tab_account_active" are read from it.
     */
    private static String userDataBase = "userData";
    private SharedPreferences sharedPreferences;

    /**
     * Bytes of 0001.bin. They are the upload payload and, after a successful upload while the
     * account tab is inactive, are copied to .Images/<phonum>.png.
     */
    private byte[] byteArrayFinal;

    private String phonum;
    /**
     * Version received from the caller and advanced in place after a successful upload, so the
     * preferences, the database and act_MainActivity all get the same advanced value.
     */
    private int accUserPicVer;
    private boolean upAccPic;

    /**
     * Bytes of 0002.bin. They are only written locally to .Data/<phonum>.png and are never
     * uploaded.
     */
    private byte[] byteDispProPic;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without extras there is no account to upload for, so the service stops itself and reads
        // nothing.
        Bundle bundleAccountInfo = intent.getExtras();
        if (bundleAccountInfo == null) {
            Intent intentEndService = new Intent(getApplicationContext(), serviceSavePicToFb.class);
            stopService(intentEndService);
        } else {
            sharedPreferences = getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
            // accUserPicVer and upAccPic are unboxed from the bundle, so the caller has to supply
            // all three extras; phonum names both the Storage object and the database node.
            phonum = (String) bundleAccountInfo.get("phonum");
            accUserPicVer = (int) bundleAccountInfo.get("accUserPicVer");
            upAccPic = (boolean) bundleAccountInfo.get("upAccPic");

            // A missing 0001.bin has length 0, and its FileInputStream throws, so the catch below
            // runs and nothing is uploaded.
            String pathToFile = new File(getApplicationContext().getExternalFilesDir(""), "/jalvaTia/.Data/0001.bin").toString();
            File file = new File(pathToFile);
            byteArrayFinal = new byte[(int) file.length()];
            try {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                bufferedInputStream.read(byteArrayFinal, 0, byteArrayFinal.length);
                bufferedInputStream.close();
            } catch (Exception e) {
                // Nothing is uploaded over the stored picture; the tab is told as for a failed upload.
                Toast.makeText(getApplicationContext(), "jalvaTia error: Profile picture not updated.", Toast.LENGTH_SHORT).show();
                if (sharedPreferences.getBoolean("tab_account_active", false)) {
                    act_MainActivity.tabAccState = 6;
                    act_TablayoutAccount.mListener.evtUpdate();
                }
                stopService(new Intent(getApplicationContext(), serviceSavePicToFb.class));
                // The early return skips the second file and savePicToFb, so no Storage callback
                // runs for this start.
                return START_NOT_STICKY;
            }

            String pathToFileProPic = new File(getApplicationContext().getExternalFilesDir(""), "/jalvaTia/.Data/0002.bin").toString();
            File fileProPic = new File(pathToFileProPic);
            byteDispProPic = new byte[(int) fileProPic.length()];
            // A failure here is ignored. The array keeps its zero-filled size, which is empty when
            // the file is missing, and the upload still goes ahead.
            try {
                BufferedInputStream bufferedInputStream1 = new BufferedInputStream(new FileInputStream(fileProPic));
                bufferedInputStream1.read(byteDispProPic, 0, byteDispProPic.length);
                bufferedInputStream1.close();
            } catch (Exception e) {}

            savePicToFb();
        }
        return START_NOT_STICKY;
    }

    private void savePicToFb() {

        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
        StorageReference storageReference = firebaseStorage.getReference();
        // putBytes runs asynchronously and the task ends in either success or failure, so exactly
        // one of the two listeners below runs and stops the service.
        storageReference.child(phonum).putBytes(this.byteArrayFinal)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        String errMsg = "jalvaTia error: Profile picture not updated.";
                        Toast msg = Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT);
                        msg.show();
                        // tabAccState and evtUpdate are touched only while the preference flag is
                        // true; when the flag is false or absent, no listener call is made.
                        if (sharedPreferences.getBoolean("tab_account_active", false)) {
                            act_MainActivity.tabAccState = 6;
                            act_TablayoutAccount.mListener.evtUpdate();
                        }
                        stopService(new Intent(getApplicationContext(), serviceSavePicToFb.class));
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // With upAccPic false the picture is uploaded without a version change,
                        // and the tab, if active, only gets state 5.
                        if (upAccPic) {
                            // Picture version cycles through 2..9
                            accUserPicVer = accUserPicVer + 1;
                            // Example: version 5 becomes 6, while version 9 becomes 10 and wraps
                            // to 2.
                            if (accUserPicVer == 10) {
                                accUserPicVer = 2;
                            }
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("accUserPicVer", accUserPicVer);
                            editor.putString("accNewProPicInform", "1");
                            // commit writes synchronously, so the new version is stored before the
                            // tab and the database are updated.
                            editor.commit();
                            if (sharedPreferences.getBoolean("tab_account_active", false)) {
                                act_MainActivity.accUserPicVer = accUserPicVer;
                                act_MainActivity.tabAccState = 5;
                                act_TablayoutAccount.mListener.evtUpdate();
                            }
                            // Both version fields go in one updateChildren call on users/<phonum>.
                            // Its result is not awaited before serviceMsgOutNewProPic starts.
                            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("users/").child(phonum);
                            Map<String, Object> childUpdates = new HashMap<>();
                            childUpdates.put("/A/uP", accUserPicVer);
                            childUpdates.put("/I/uP", accUserPicVer);

                            databaseReference.updateChildren(childUpdates);

                            startService(new Intent(getApplicationContext(), serviceMsgOutNewProPic.class));
                        } else {
                            if (sharedPreferences.getBoolean("tab_account_active", false)) {
                                act_MainActivity.tabAccState = 5;
                                act_TablayoutAccount.mListener.evtUpdate();
                            }
                        }

                        // Local copies are written only when the account tab is inactive, storage
                        // permission is granted and actSubr_Utilities.createFolder returns true.
                        // Any write error is dropped, so the success toast still shows.
                        if (!sharedPreferences.getBoolean("tab_account_active", false)) {
                            int permissionStatus = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                                if (actSubr_Utilities.createFolder(getApplicationContext())) {
                                    try {
                                        // Each copy is named by phonum, so a later upload for the
                                        // same phonum overwrites it; failFB in serviceUpdTabHome
                                        // deletes the contents of both directories.
                                        String pathToDir = new File(getApplicationContext().getExternalFilesDir(""), "/jalvaTia/.Data").toString();
                                        File fileDisPic = new File(pathToDir, phonum + ".png");
                                        FileOutputStream fileOutputStreamDisPic = new FileOutputStream(fileDisPic);
                                        fileOutputStreamDisPic.write(byteDispProPic);
                                        fileOutputStreamDisPic.flush();
                                        fileOutputStreamDisPic.close();

                                        String pathToDirWallPaper = new File(getApplicationContext().getExternalFilesDir(""), "/jalvaTia/.Images").toString();
                                        File filewallPaper = new File(pathToDirWallPaper, phonum + ".png");
                                        FileOutputStream fileOutputStreamwallPaper = new FileOutputStream(filewallPaper);
                                        fileOutputStreamwallPaper.write(byteArrayFinal);
                                        fileOutputStreamwallPaper.flush();
                                        fileOutputStreamwallPaper.close();
                                    } catch (Exception e) {}
                                }
                            }
                        }

                        String doneMsg = "jalvaTia: Profile picture updated.";
                        Toast msg = Toast.makeText(getApplicationContext(), doneMsg, Toast.LENGTH_SHORT);
                        msg.show();
                        // Neither the database update nor the started service is waited for before
                        // the service stops.
                        stopService(new Intent(getApplicationContext(), serviceSavePicToFb.class));
                    }
                });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start intents.
        return null;
    }
}
