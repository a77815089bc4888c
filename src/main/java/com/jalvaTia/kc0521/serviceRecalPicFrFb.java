/*
 * Downloads the storage object named by the "phonum" extra, at most one megabyte. It splits the
 * bytes into an image followed by a trailing block whose length is given by two ASCII digits near
 * the end. The decoded image is scaled to 400x400. If the account tab is active, the image goes to
 * the tab through static fields on act_MainActivity and a listener call. If not, and storage write
 * permission is granted, both the scaled PNG and the raw download are saved under the app's
 * external files directory. Each outcome stops the service, and each failure also shows a toast
 * and, with the tab active, sets tabAccState to 4.
 */
package com.jalvaTia.kc0521;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class serviceRecalPicFrFb extends Service {
    private static String userDataBase = "userData";
    private SharedPreferences sharedPreferences;
    private String phonum;

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onCreate() { super.onCreate(); }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID ){
        Bundle extras = intent.getExtras();
        // Without extras there is no number to fetch, so the service stops itself at once.
        if (extras == null ) { stopService(new Intent(getApplicationContext(), serviceRecalPicFrFb.class)); }
        else {
            sharedPreferences = getSharedPreferences(userDataBase, MODE_PRIVATE);
            // The number is also the storage object name and the base of both saved file names.
            phonum = (String) extras.get("phonum");
            getPicFrFb();
        }
        return START_NOT_STICKY;
    }

    private void getPicFrFb(){
        FirebaseStorage storageRef = FirebaseStorage.getInstance();
        StorageReference profileID = storageRef.getReference().child(phonum);
        // If the object is larger than this limit, getBytes fails and onFailure runs.
        final long ONE_MEGABYTE = 1024 * 1024 * 1;
        profileID.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                byte[] tabAccPicBytes = bytes;
                // At least three bytes are needed because the two length digits sit just before
                // the final byte.
                if (tabAccPicBytes == null || tabAccPicBytes.length < 3) { picNotAvailable(); return; }
                byte[] byteCol = Arrays.copyOfRange(tabAccPicBytes, tabAccPicBytes.length - 1, tabAccPicBytes.length);
                // For N bytes, the length digits are bytes N-3 and N-2; byte N-1 is not read.
                byteCol = Arrays.copyOfRange(tabAccPicBytes, tabAccPicBytes.length - 3, tabAccPicBytes.length - 1);
                int len;
                try { len = Integer.parseInt(new String(byteCol)); }
                catch (NumberFormatException e) { picNotAvailable(); return; }
                // The upper bound keeps N-len-3 at or above zero, so the slices below cannot start
                // before the array.
                if (len < 0 || len > tabAccPicBytes.length - 3) { picNotAvailable(); return; }
                // This takes the block of len bytes ending just before the digits. For N = 1000
                // and digits "12", that is bytes 985 to 996.
                byteCol = Arrays.copyOfRange(tabAccPicBytes, tabAccPicBytes.length - (len + 2) - 1, tabAccPicBytes.length - 2 - 1);

                // The image is everything before the trailing block; in the same example, bytes 0
                // to 984.
                Bitmap decoded = BitmapFactory.decodeByteArray(tabAccPicBytes, 0, tabAccPicBytes.length - (len + 2) - 1);
                if (decoded == null) { picNotAvailable(); return; }
                // The filter flag is false, and the image is stretched to 400x400 whatever its
                // aspect ratio.
                Bitmap bmp = Bitmap.createScaledBitmap(decoded, 400, 400, false);

                if (sharedPreferences.getBoolean("tab_account_active", false)) {
                    // All three static fields are set before evtUpdate, so the tab reads the new
                    // image and state when notified.
                    act_MainActivity.tabAccPic = bmp;
                    act_MainActivity.tabAccPicBytes = tabAccPicBytes;
                    act_MainActivity.tabAccState = 3;
                    act_TablayoutAccount.mListener.evtUpdate();
                } else {
                    // Nothing is saved unless write permission is granted, and the service still
                    // stops below.
                    switch (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        case PackageManager.PERMISSION_GRANTED:
                            // Files are written only when createFolder reports true.
                            boolean tf = actSubr_Utilities.createFolder(getApplicationContext());
                            if (tf) {
                                // Write profile pic to local storage
                                try {
                                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                                    bmp.compress(Bitmap.CompressFormat.PNG, 100, bs);
                                    byte[] byteArray = bs.toByteArray();
                                    // The .Data folder gets the scaled 400x400 image, re-encoded
                                    // as PNG.
                                    String root = new File(getApplicationContext().getExternalFilesDir(""), "/jalvaTia/.Data").toString();
                                    File myFile = new File(root, phonum + ".png");
                                    FileOutputStream fos;
                                    fos = new FileOutputStream(myFile);
                                    fos.write(byteArray);
                                    fos.flush();
                                    fos.close();
                                }
                                catch (Exception e) { }
                                // Write image pic to local storage
                                try {
                                    // The .Images folder gets the downloaded bytes unchanged,
                                    // trailing block included, under the same name.
                                    String root = new File(getApplicationContext().getExternalFilesDir(""), "/jalvaTia/.Images").toString();
                                    File myFile = new File(root,phonum + ".png");
                                    FileOutputStream fos = new FileOutputStream(myFile);
                                    fos.write(tabAccPicBytes);
                                    fos.flush();
                                    fos.close();
                                } catch (Exception e) { }
                        }
                    }
                }
                stopService(new Intent(getApplicationContext(), serviceRecalPicFrFb.class));
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // A failed download reports the same way as picNotAvailable: a toast, state 4 if
                // the tab is active, then stop.
                Toast.makeText(getApplicationContext(), "jalvaTia: " + "Profile picture not available.",Toast.LENGTH_SHORT).show();
                if (sharedPreferences.getBoolean("tab_account_active", false)) {
                    act_MainActivity.tabAccState = 4;
                    act_TablayoutAccount.mListener.evtUpdate();
                }
                stopService(new Intent(getApplicationContext(), serviceRecalPicFrFb.class));
            }
        });
    }
    /**
     * Used by each check in onSuccess that rejects the downloaded bytes.
     */
    private void picNotAvailable() {
        Toast.makeText(getApplicationContext(), "jalvaTia: " + "Profile picture not available.",Toast.LENGTH_SHORT).show();
        if (sharedPreferences.getBoolean("tab_account_active", false)) {
            act_MainActivity.tabAccState = 4;
            act_TablayoutAccount.mListener.evtUpdate();
        }
        stopService(new Intent(getApplicationContext(), serviceRecalPicFrFb.class));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
