/*
 * Lets the user crop a picture to a circle and sends the result back to the activity that launched
 * it. onCreate reads the image URI from the "imagePath" extra and loads it. The rotate buttons
 * turn the image in 90 degree steps. Done starts a crop whose callback saves the cropped bitmap as
 * JPEG to that same URI; the save callback then returns the saved URI under "retUriPath" with
 * RESULT_OK. Every button handler first calls disableBtn, and enableBtn runs again only after a
 * rotation or a rejected click.
 */
package com.jalvaTia.kc0521;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

/* *******************************************************
   Activity to crop profile pic
*/
public class actSubr_AccCropProPic extends AppCompatActivity {

    /**
     * The crop view is filled in onCreate and read later by the crop callback, which saves through
     * it.
     */
    private CropImageView mCropView;
    private Button cmdDone;
    private Button cmdRotateR;
    private Button cmdRotateL;

    // Variables
    private Boolean TF;
    /**
     * This single URI is both the source loaded in onCreate and the target the save writes to, so
     * saving replaces the input image.
     */
    private Uri imageUri;
    /**
     * These menu items are kept only so that onCreateOptionsMenu can hide them.
     */
    private MenuItem itemToHide1;
    private MenuItem itemToHide2;
    private MenuItem itemToHide3;
    private MenuItem itemToHide4;
    private MenuItem itemToHide5;
    private MenuItem itemToHide6;
    private MenuItem itemToHide7;

    /**
     * This format is passed to the save step, so changing it changes the encoding of the file
     * written to imageUri.
     */
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /* *******************************************
       Main Method
    ******************************************* */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.act_main_cropimage);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setTitleTextAppearance(this, R.style.convergenceTextAppearance);
        // getSupportActionBar is non-null only after setSupportActionBar above; the Up arrow it
        // enables is handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        cmdDone = findViewById(R.id.cmd_Done);
        cmdRotateL = findViewById(R.id.cmd_RotateL);
        cmdRotateR = findViewById(R.id.cmd_RotateR);
        mCropView = findViewById(R.id.cropImageView);

        // The caller must supply a string extra named "imagePath"; if the Intent has no extras,
        // getExtras returns null and the next line throws.
        Bundle tempextras = getIntent().getExtras();
        String imagePath = tempextras.getString("imagePath");
        imageUri = Uri.parse(imagePath);

        // The circle crop mode is set before the load starts, so the image opens with the circular
        // frame.
        mCropView.setCropMode(CropImageView.CropMode.CIRCLE);
        // The load runs asynchronously, and both methods of mLoadCallback are empty, so the screen
        // does not react to a failed load.
        mCropView.load(imageUri).execute(mLoadCallback);

        cmdDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are disabled before the double-click check; when chkDblClick returns
                // true, they are re-enabled and the click is dropped.
                disableBtn();

                TF = actSubr_Utilities.chkDblClick(getApplicationContext());
                if (TF) {
                    enableBtn();
                    return;
                }

                if (v.getId() == R.id.cmd_Done) {
                    // Buttons stay disabled here because crop and then save run asynchronously,
                    // and the save callback, or a crop or save error, closes the activity.
                    mCropView.crop(imageUri).execute(mCropCallback);
                }
            }
        });

        cmdRotateL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                disableBtn();

                TF = actSubr_Utilities.chkDblClick(getApplicationContext());
                if (TF) {
                    enableBtn();
                    return;
                }

                if (v.getId() == R.id.cmd_RotateL) {
                    // ROTATE_M90D turns the image 90 degrees opposite to cmdRotateR's ROTATE_90D.
                    mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                    // The buttons come back right after the rotate call, without waiting for any
                    // callback.
                    enableBtn();
                }
            }
        });

        cmdRotateR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableBtn();

                TF = actSubr_Utilities.chkDblClick(getApplicationContext());
                if (TF) {
                    enableBtn();
                    return;
                }

                if (v.getId() == R.id.cmd_RotateR) {
                    mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                    enableBtn();
                }
            }
        });

    }  // onCreate


    @Override
    public void onResume() { super.onResume(); }

    // ********************************************************
    // Methods
    // ********************************************************


    /* *******************************************
       Callback on load image
    ******************************************* */
    private final LoadCallback mLoadCallback = new LoadCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(Throwable e) {
        }
    };

    /* *******************************************
       Callback on crop image
    ******************************************* */
    private final CropCallback mCropCallback = new CropCallback() {
        @Override
        public void onSuccess(Bitmap cropped) {
            // The cropped bitmap is written to imageUri using mCompressFormat; mSaveCallback runs
            // when the write ends.
            mCropView.save(cropped)
                    .compressFormat(mCompressFormat)
                    .execute(imageUri, mSaveCallback);
        }

        @Override
        public void onError(Throwable e) {
            // No result is set, so the caller receives RESULT_CANCELED and takes its buttons back.
            finish();
        }
    };

    /* *******************************************
       Callback on save image
    ******************************************* */
    private final SaveCallback mSaveCallback = new SaveCallback() {
        @Override
        public void onSuccess(Uri outputUri) {

            Intent i = new Intent();
            // The caller must read the saved location from the "retUriPath" key, as a string.
            i.putExtra("retUriPath", outputUri.toString());
            setResult(RESULT_OK, i);
            finish();

        }

        @Override
        public void onError(Throwable e) {
            // As with a crop error, no result is set before finishing.
            finish();
        }
    };

    /* *******************************************
       Method to disable buttons
    ******************************************* */
    private void disableBtn(){

        // disableBtn changes both the enabled flag and the text colour, so a disabled button is
        // visibly greyed out.
        cmdDone.setEnabled(false);
        cmdRotateL.setEnabled(false);
        cmdRotateR.setEnabled(false);

        cmdDone.setTextColor(getResources().getColor(R.color.lightGray));
        cmdRotateL.setTextColor(getResources().getColor(R.color.lightGray));
        cmdRotateR.setTextColor(getResources().getColor(R.color.lightGray));

    } // disableBtn

    /* *******************************************
       Method to enable buttons
    ******************************************* */
    private void enableBtn(){

        // enableBtn exactly reverses disableBtn: all three buttons are re-enabled and set to white
        // text.
        cmdDone.setEnabled(true);
        cmdRotateL.setEnabled(true);
        cmdRotateR.setEnabled(true);

        cmdDone.setTextColor(getResources().getColor(R.color.white));
        cmdRotateL.setTextColor(getResources().getColor(R.color.white));
        cmdRotateR.setTextColor(getResources().getColor(R.color.white));

    } // enableBtn

    /* *******************************************
    Callback: onCreateOptionsMenu display main menu
    ******************************************* */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // setup options menu
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Hide from view menu options
        itemToHide1 = menu.findItem(R.id.action_1);
        itemToHide2 = menu.findItem(R.id.action_2);
        itemToHide3 = menu.findItem(R.id.action_3);
        itemToHide4 = menu.findItem(R.id.action_4);
        itemToHide5 = menu.findItem(R.id.action_5);
        itemToHide6 = menu.findItem(R.id.action_6);
        itemToHide7 = menu.findItem(R.id.action_7);

        // Every action item from menu_main is hidden, so only the Up arrow can act; if an id were
        // missing from the menu, findItem would return null and setVisible would throw.
        itemToHide1.setVisible(false);
        itemToHide2.setVisible(false);
        itemToHide3.setVisible(false);
        itemToHide4.setVisible(false);
        itemToHide5.setVisible(false);
        itemToHide6.setVisible(false);
        itemToHide7.setVisible(false);

        // Returning true tells the system to show the menu.
        return true;
    }

    /* *******************************************
    Callback: onOptionsItemSelected menu selected item actions
     ******************************************* */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            case android.R.id.home:

                // Leaving by the Up arrow sets no result, so the caller gets RESULT_CANCELED.
                finish();
                return true;

        }
        // Items not handled here go to the superclass.
        return super.onOptionsItemSelected(item);
    }  // onOptionsItemSelected

    /* *******************************************
       Cleanup: onDestroy
    ******************************************* */
    @Override
    public void onDestroy() {

        super.onDestroy();

    }  // onDestroy

}  // actSubr_AccCropProPic
