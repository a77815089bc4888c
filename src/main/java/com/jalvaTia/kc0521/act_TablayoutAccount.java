/*
 * Runs the account tab: it verifies the phone number by having the user send a tagged SMS to their
 * own number and catching it through SMS Retriever consent, then creates a Firebase Auth account
 * from that number and a six-character password, and later handles log in, log out, reinstall log
 * in and the profile picture. Progress is carried in two places that must agree: the text on
 * cmdLogin, which the single click handler dispatches on, and the shared
 * act_MainActivity.accConfigStatus, which is persisted in preferences and read by refreshTeb and
 * enableBut to lay out fields and icons. Picture upload, password and username changes and account
 * deletion are handed to services, and results from elsewhere arrive through booAccAct in
 * onStateChange, where act_MainActivity.tabAccState picks the follow-up. Flags such as
 * callSmsBcRx, accState, accProPicCreate and upAccPic link the asynchronous callbacks, and
 * prgBarSet blocks touches on the whole window until prgBarClear runs.
 */
package com.jalvaTia.kc0521;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BitmapCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.haipq.android.flagkit.FlagImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The fragment registers with a fresh booAccAct in onResume and unregisters in onPause, so
 * onStateChange is only reached while the tab is resumed. accConfigStatus drives the layout: 0
 * keeps the REQUEST OTP layout from onCreateView, 1 means the phone is verified, 2 means logged in
 * with a username, 3 means logged out, and 4 means a password is needed because the number already
 * had an account.
 */
public class act_TablayoutAccount extends Fragment implements booAccAct.Listener {

    private FirebaseAuth mAuth;
    private FirebaseUser firebaseUser;
    /**
     * A new object replaces this one on every onResume, and onStateChange clears its
     * accountActBool before acting. It is public and static, so it can be reached without a
     * reference to the fragment. onPause calls unregisterListener on it, so onResume must have set
     * it first.
     */
    public static booAccAct mListener;
    private SmsBroadcastReceiver smsBroadcastReceiver;
    /**
     * This is the request code for the SMS consent intent. onActivityResult keeps it apart from 0
     * (camera), 1 (gallery) and 2 (crop).
     */
    private static final int REQ_USER_CONSENT = 200;

    private View view;

    /**
     * The input fields and several icons are static, so every instance shares them and each
     * onCreateView rebinds them to the newly inflated layout. Code that runs before onCreateView
     * sees views from an earlier inflation, or null.
     */
    private static TextView txtUserPhoNum, txtUserOtp, txtUserName, txtUserPwd;
    private FlagImageView imgViewFlag;
    private static ImageView imgAccProPic, imgViewCamera;
    private static ImageView imgViewDelAcc, imgViewEntPhoNum, imgViewEntOtp;
    private static ImageView imgViewChgUsername, imgViewChgPassword, imgViewEntUsername, imgViewEntUserPwd;
    private static Button cmdLogin;
    private LinearLayout linearLayout20, linearLayout21, linearLayout22, linearLayout23;
    private static TextView linea, lineb, linec;
    private LinearLayout linlayLineA, linlayLineB, linlayLineC;
    private ProgressBar prgbarWait;
    private static TextView txtViewLoading;

    Uri tempUri;
    Intent GalIntent, CamIntent;
    /**
     * This scratch bitmap is reused while each icon is decoded and scaled in onCreateView.
     */
    private Bitmap imgTemp;

    private SharedPreferences sharedPreferences;
    /**
     * This names the private preferences file that holds the tab_account_active flag. The other
     * account values go through act_MainActivity.sharedPreferences instead.
     */
    private static String userDataBase = "userData";
    /**
     * Between SET PASSWORD and CONFIRM PASSWORD, tempStr holds the first password entry, and
     * createUserFireBase compares against it. It is also used as scratch for the login email, the
     * E-node keys and the dialog inputs, so any of those uses overwrites it. username and password
     * are the credentials sent to Firebase Auth.
     */
    private String userPhoNum, userOtp, password, username, tempStr;
    /**
     * charLen is scratch for the length checks. counterInt counts ticks of the OTP countdown and
     * is set back to 0 just before timer() starts.
     */
    private int charLen, counterInt = 0;
    /**
     * optPass is the OTP, drawn from 1000 to 9999 so it always has exactly four digits, which
     * chkOtp relies on. getReqOtp is the nine-digit tag placed in the outgoing SMS and matched by
     * getOtpFromMessage. Both are static, so all instances share them.
     */
    private static int optPass, getReqOtp;
    /**
     * saveProPic is the cropped picture scaled to display size. dispProPic is the bitmap currently
     * shown; doProPic turns it into the circular version that the save methods write out.
     */
    private Bitmap saveProPic, dispProPic;
    /**
     * accProPicCreate is set once a picture is chosen before the account exists;
     * createUserFireBase then records picture version 2 and uploads the picture, otherwise it
     * records version 1. upAccPic marks an update of an existing account's picture; it is passed
     * to the upload service and cleared again in onStateChange.
     */
    private boolean accProPicCreate = false, upAccPic = false;
    /**
     * accState is 1 while account creation is in flight, 2 while a network sign-in is in flight,
     * and returns to 0 when the callback ends. onDestroy reads it to persist a fallback
     * accConfigStatus if the fragment dies mid-request.
     */
    private int accState = 0;
    /**
     * This is true only while smsBroadcastReceiver is registered. Every unregister site checks and
     * clears it first, because unregisterReceiver throws IllegalArgumentException for a receiver
     * that is not registered.
     */
    private boolean callSmsBcRx = false;
    /**
     * This holds the four-element result of getUserCountryCode. It is copied into act_MainActivity
     * in this order: country code digits, country letter code, full number, number without country
     * code.
     */
    private String[] userPhoInfor;

    /**
     * This is the upload payload: the PNG bytes followed by a trailer of phone number,
     * two-character length and picture version. saveAccProPic builds it, or onStateChange state 3
     * takes it from act_MainActivity.tabAccPicBytes, and saveAccProPicLocal writes it into the
     * .Images folder.
     */
    private byte[] byteArrayFinal;
    /**
     * TF holds the result of the last network check and is shared by every action that needs the
     * server.
     */
    private Boolean TF;

    private DatabaseReference reference;
    private UserAccProfile1 userAccProfile1;
    private UserAccProfile2 userAccProfile2;
    private UserAccProfile3 userAccProfile3;
    private UserLocProfile userLocProfile;
    private Query query;

    /**
     * These hold the delayed foreground-notification update posted after log in or log out. They
     * are kept in fields so onPause can remove a task that is still pending.
     */
    private Handler taskHandler;
    private Runnable taskRunnable;

    /**
     * uri first holds the MediaStore entry the camera writes into. It is then reassigned to the
     * scaled copy or temporary file that is handed to the crop activity.
     */
    Uri uri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adjust-pan makes the soft keyboard shift the window instead of resizing it, so the
        // stacked input fields keep their layout while typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The pager calls this when the tab is swiped in or out. The getView() check matters because
     * the hint can arrive before onCreateView, when the static views are not yet bound to this
     * fragment's layout, and refreshTeb would then work on stale or missing views.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && (getView() != null)) {
            refreshTeb();
        }
    }

    /**
     * This builds the first-run layout whatever the stored account state is: phone field active,
     * OTP field greyed and disabled, button reading REQUEST OTP. refreshTeb later reshapes it for
     * states 1 to 4. Every picture is scaled by act_MainActivity.screenFactor; with a factor of
     * 1.5 the profile picture becomes 600 by 600 pixels, the action icons 150 and the field icons
     * 120.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.actfrag_tablayoutaccount, container, false);

        txtUserPhoNum = (TextView) view.findViewById(R.id.edText_EntPhoNum);
        txtUserOtp = (TextView) view.findViewById(R.id.edText_EntOtp);
        txtUserName = (TextView) view.findViewById(R.id.edText_EntUserName);
        txtUserPwd = (TextView) view.findViewById(R.id.edText_EntUserPwd);

        imgAccProPic = (ImageView) view.findViewById(R.id.img_AccProPic);
        imgViewCamera = (ImageView) view.findViewById(R.id.img_ViewCamera);
        imgViewDelAcc = (ImageView) view.findViewById(R.id.imgView_DelAcc);

        imgViewChgUsername = (ImageView) view.findViewById(R.id.imgView_ChgUsername);
        imgViewChgPassword = (ImageView) view.findViewById(R.id.imgView_ChgPassword);

        imgViewEntPhoNum = (ImageView) view.findViewById(R.id.imgView_EntPhoNum);
        imgViewEntOtp = (ImageView) view.findViewById(R.id.imgView_EntOtp);
        imgViewEntUsername = (ImageView) view.findViewById(R.id.imgView_EntUsername);
        imgViewEntUserPwd = (ImageView) view.findViewById(R.id.imgView_EntUserPwd);

        cmdLogin = (Button) view.findViewById(R.id.cmd_Login);
        imgViewFlag = (FlagImageView) view.findViewById(R.id.img_ViewFlag);
        prgbarWait = (ProgressBar) view.findViewById(R.id.prgbar_Wait);
        txtViewLoading = (TextView) view.findViewById(R.id.txtView_Loading);

        linearLayout20 = (LinearLayout) view.findViewById(R.id.LinearLayout20);
        linearLayout21 = (LinearLayout) view.findViewById(R.id.LinearLayout21);
        linearLayout22 = (LinearLayout) view.findViewById(R.id.LinearLayout22);
        linearLayout23 = (LinearLayout) view.findViewById(R.id.LinearLayout23);

        linea = (TextView) view.findViewById(R.id.line_a);
        lineb = (TextView) view.findViewById(R.id.line_b);
        linec = (TextView) view.findViewById(R.id.line_c);

        linlayLineA = (LinearLayout) view.findViewById(R.id.linlay_line_a);
        linlayLineB = (LinearLayout) view.findViewById(R.id.linlay_line_b);
        linlayLineC = (LinearLayout) view.findViewById(R.id.linlay_line_c);

        // The phone field starts highlighted and editable. Its underline is tinted through
        // SRC_ATOP using the scheme every field in this class follows: accent colour while
        // editable, white when done, grey while locked.
        linearLayout20.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
        txtUserPhoNum.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        txtUserPhoNum.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.cornFlowerBlue), PorterDuff.Mode.SRC_ATOP);
        txtUserPhoNum.setText("");
        txtUserPhoNum.setEnabled(true);

        // The OTP field stays disabled until getOtpFromMessage matches an SMS, or until the cancel
        // path for the fixed prefix fills the field in.
        linearLayout21.setBackgroundResource(R.drawable.bordercust_gray100501lightgray);
        txtUserOtp.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
        txtUserOtp.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.gray), PorterDuff.Mode.SRC_ATOP);
        txtUserOtp.setText("");
        txtUserOtp.setEnabled(false);

        cmdLogin.setText("REQUEST OTP");
        // enableBut decides which icons and history lines are visible from accConfigStatus, and it
        // only changes visibility, so it can run after the texts are set.
        enableBut();

        dispProPic = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_defaccpropic);
        // The last argument false turns filtering off, so enlarging the resource gives
        // nearest-neighbour pixels rather than smoothed ones.
        dispProPic = Bitmap.createScaledBitmap(dispProPic, (int) (act_MainActivity.screenFactor*400f), (int) (act_MainActivity.screenFactor*400f), false);
        imgAccProPic.setImageBitmap(dispProPic);

        imgTemp = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_camera);
        imgTemp = Bitmap.createScaledBitmap(imgTemp, (int) (act_MainActivity.screenFactor*100f), (int) (act_MainActivity.screenFactor*100f), false);
        imgViewCamera.setImageBitmap(imgTemp);

        imgTemp = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_delacc);
        imgTemp = Bitmap.createScaledBitmap(imgTemp, (int) (act_MainActivity.screenFactor*100f), (int) (act_MainActivity.screenFactor*100f), false);
        imgViewDelAcc.setImageBitmap(imgTemp);

        imgTemp = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_entusername);
        imgTemp = Bitmap.createScaledBitmap(imgTemp, (int) (act_MainActivity.screenFactor*100f), (int) (act_MainActivity.screenFactor*100f), false);
        imgViewChgUsername.setImageBitmap(imgTemp);

        imgTemp = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_entuserpwd);
        imgTemp = Bitmap.createScaledBitmap(imgTemp, (int) (act_MainActivity.screenFactor*100f), (int) (act_MainActivity.screenFactor*100f), false);
        imgViewChgPassword.setImageBitmap(imgTemp);

        imgTemp = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_entphonum);
        imgTemp = Bitmap.createScaledBitmap(imgTemp, (int) (act_MainActivity.screenFactor*80f), (int) (act_MainActivity.screenFactor*80f), false);
        imgViewEntPhoNum.setImageBitmap(imgTemp);

        imgTemp = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_entotp);
        imgTemp = Bitmap.createScaledBitmap(imgTemp, (int) (act_MainActivity.screenFactor*80f), (int) (act_MainActivity.screenFactor*80f), false);
        imgViewEntOtp.setImageBitmap(imgTemp);

        imgTemp = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_entusername);
        imgTemp = Bitmap.createScaledBitmap(imgTemp, (int) (act_MainActivity.screenFactor*80f), (int) (act_MainActivity.screenFactor*80f), false);
        imgViewEntUsername.setImageBitmap(imgTemp);

        imgTemp = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_entuserpwd);
        imgTemp = Bitmap.createScaledBitmap(imgTemp, (int) (act_MainActivity.screenFactor*80f), (int) (act_MainActivity.screenFactor*80f), false);
        imgViewEntUserPwd.setImageBitmap(imgTemp);

        // The three history lines show the creation, last log in and last log out strings kept in
        // act_MainActivity. enableBut decides whether their containers are visible.
        linea.setText(act_MainActivity.accUserAccCreaTime);
        lineb.setText(act_MainActivity.accUserLoginTime);
        linec.setText(act_MainActivity.accUserLogoutTime);

        // The spinner drawable is tinted with a fixed blue through MULTIPLY. This changes the
        // shared drawable's colour filter, not the layout.
        prgbarWait.getIndeterminateDrawable().setColorFilter(Color.parseColor("#4169E1"), PorterDuff.Mode.MULTIPLY);

        // Removing the transformation method shows the OTP digits plainly, even if the layout
        // declares the field as a password input.
        txtUserOtp.setTransformationMethod(null);

        // Each icon handler below calls disableBut first, so no second action can start while its
        // dialog is open. Every way out of the dialogs (cancel, failed validation, or finished
        // work) ends in enableBut.
        addOnClickListeners();

        imgViewChgUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableBut();
                chgeUsername();
            }
        });

        imgViewChgPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableBut();
                chgePassword();
            }
        });

        imgViewCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableBut();
                creAccPic();
            }
        });

        imgViewDelAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableBut();
                delAcc();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // tab_account_active is committed synchronously, so anything reading this preferences file
        // sees true at once. onPause writes false.
        sharedPreferences = getContext().getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("tab_account_active", true);
        editor.commit();
        // A new booAccAct replaces the previous static one each time, and this fragment stays its
        // listener until onPause.
        mListener = new booAccAct();
        mListener.registerListener(this);
    }

    /**
     * This receives outcomes from work started elsewhere, and act_MainActivity.tabAccState selects
     * the follow-up; nothing happens when state is false. States 1 to 7 update the username, reset
     * to the username-creation step, show a fetched or default picture, finish a picture upload,
     * or open the password field for log in. Every handled event ends in prgBarClear, which
     * releases the touch block that was raised before a service started.
     */
    @Override
    public void onStateChange(boolean state) {
        if (state) {

            mListener.accountActBool = false;

            // State 1 means a username change finished, so the name now stored in act_MainActivity
            // is shown.
            if (act_MainActivity.tabAccState == 1) {
                txtUserName.setText(act_MainActivity.accUserName);
                enableBut();
            }
            else if (act_MainActivity.tabAccState == 2) {

                // State 2 returns the tab to the phone-verified step: masked number, OTP shown as
                // verified, empty username field focused, password greyed, default picture, button
                // at CREATE USERNAME, and menu item action_6 hidden.
                linearLayout20.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
                txtUserPhoNum.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                txtUserPhoNum.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                // All but the last four digits are masked. With an accPhoNumNoCty of length 8
                // ending in 5678 and country digits 44, the array holds 4 stars and the field
                // reads +44****5678. The number needs at least four characters; a shorter one
                // gives a negative array size and throws NegativeArraySizeException.
                char[] chars = new char[act_MainActivity.accPhoNumNoCty.length() - 4];
                Arrays.fill(chars, '*');
                String tempStrings = new String(chars) + act_MainActivity.accPhoNumNoCty.substring(act_MainActivity.accPhoNumNoCty.length() - 4);
                txtUserPhoNum.setText("+" + act_MainActivity.phoNumCtyCodNum +  tempStrings);
                txtUserPhoNum.setEnabled(false);

                linearLayout21.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
                txtUserOtp.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                txtUserOtp.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                txtUserOtp.setText("OTP verified");
                txtUserOtp.setEnabled(false);

                linearLayout22.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
                txtUserName.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                txtUserName.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.cornFlowerBlue), PorterDuff.Mode.SRC_ATOP);
                txtUserName.setText("");
                txtUserName.setEnabled(true);
                txtUserName.requestFocus();

                linearLayout23.setBackgroundResource(R.drawable.bordercust_gray100501lightgray);
                txtUserPwd.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                txtUserPwd.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.gray), PorterDuff.Mode.SRC_ATOP);
                txtUserPwd.setText("");
                txtUserPwd.setEnabled(false);

                cmdLogin.setText("CREATE USERNAME");

                dispProPic = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_defaccpropic);
                dispProPic = Bitmap.createScaledBitmap(dispProPic, (int) (act_MainActivity.screenFactor*400f), (int) (act_MainActivity.screenFactor*400f), false);
                imgAccProPic.setImageBitmap(dispProPic);

                // Both picture flags are reset, so the account about to be created starts with no
                // pending picture.
                accProPicCreate = false;
                upAccPic = false;

                enableBut();
                act_MainActivity.itemMenu.findItem(R.id.action_6).setVisible(false);

            }
            else if (act_MainActivity.tabAccState == 3) {

                // State 3 means a picture arrived in act_MainActivity.tabAccPic. It is scaled by
                // screenFactor relative to its own size, so 180 by 180 with a factor of 2 becomes
                // 360 by 360, and the scaled bitmap replaces the shared one.
                int tempWidth = act_MainActivity.tabAccPic.getWidth();
                int tempHeight = act_MainActivity.tabAccPic.getHeight();
                act_MainActivity.tabAccPic = Bitmap.createScaledBitmap(act_MainActivity.tabAccPic, (int) (tempWidth * act_MainActivity.screenFactor), (int) (tempHeight  * act_MainActivity.screenFactor), false);
                imgAccProPic.setImageBitmap(actSubr_Utilities.addImageBorder(getContext(), act_MainActivity.tabAccPic, ContextCompat.getColor(getContext(), R.color.white), 0));

                // saveAccProPicLocal writes the PNG of dispProPic and the raw bytes of
                // byteArrayFinal, so both must be set before it runs.
                dispProPic = act_MainActivity.tabAccPic;
                byteArrayFinal = act_MainActivity.tabAccPicBytes;

                saveAccProPicLocal();

                enableBut();
            }
            else if (act_MainActivity.tabAccState == 4) {

                // In state 4 only the display switches to the default picture; dispProPic keeps
                // its previous bitmap.
                Bitmap tempBitmap;

                tempBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_defaccpropic);
                tempBitmap = Bitmap.createScaledBitmap(tempBitmap, (int) (act_MainActivity.screenFactor*400f), (int) (act_MainActivity.screenFactor*400f), false);
                imgAccProPic.setImageBitmap(tempBitmap);

                enableBut();
            }
            else if (act_MainActivity.tabAccState == 5) {

                // State 5 means the upload started by saveAccProPic has finished. The circular
                // picture is shown with a white border, marked as created, and cached locally.
                upAccPic = false;

                imgAccProPic.setImageBitmap(actSubr_Utilities.addImageBorder(getContext(), dispProPic, ContextCompat.getColor(getContext(), R.color.white), 0));

                accProPicCreate = true;

                saveAccProPicLocal();

                enableBut();
            }
            else if (act_MainActivity.tabAccState == 6) {

                // In state 6 only the update flag is cleared and the buttons return; the displayed
                // picture stays as it was.
                upAccPic = false;

                enableBut();
            }
            else if (act_MainActivity.tabAccState == 7) {

                // State 7 locks and shows the username, opens the password field for a new log in,
                // and shows menu item action_6 with the location-off icon.
                linearLayout22.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
                txtUserName.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                txtUserName.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                txtUserName.setText(act_MainActivity.accUserName);
                txtUserName.setEnabled(false);

                linearLayout23.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
                txtUserPwd.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                txtUserPwd.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.cornFlowerBlue), PorterDuff.Mode.SRC_ATOP);
                txtUserPwd.setText("");
                txtUserPwd.setEnabled(true);
                txtUserPwd.requestFocus();

                cmdLogin.setText("LOG IN");

                enableBut();

                act_MainActivity.itemToHide6.setIcon(R.drawable.icon_noticelocoff);
                act_MainActivity.itemMenu.findItem(R.id.action_6).setVisible(true);
            }

            // Events other than 2 are consumed by setting tabAccState back to 0. For state 2 the
            // value stays in place, and the home tab is told to update through its own listener.
            if (act_MainActivity.tabAccState != 2) {
                act_MainActivity.tabAccState = 0;
            }
            else {
                act_TablayoutHome.mListener.evtUpdate();
            }

            // This releases the window touch block. It runs for every true event, including states
            // whose work never raised it.
            prgBarClear();
        }
    }

    // Listen for the consent prompt of an SMS sent from the user's own number
    private void startSmsUserConsent() {
        // Consent is requested only for an SMS from userPhoNum, because the app sends the REQ-OTP
        // message to the user's own number. The SMS_RETRIEVED broadcast that follows is handled by
        // the receiver set up in registerBroadcastReceiver.
        SmsRetrieverClient client = SmsRetriever.getClient(getActivity());
        // Both outcomes are ignored. If the start fails, no consent prompt appears, and the
        // countdown in timer() eventually returns the form to REQUEST OTP.
        client.startSmsUserConsent(userPhoNum).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }

    /**
     * This single click handler for cmdLogin dispatches on the button's current text. Each label
     * set elsewhere in this class (REQUEST OTP, CHECK OTP, CREATE USERNAME, SET PASSWORD, CONFIRM
     * PASSWORD, LOG OUT, LOG IN, REINSTALL LOG IN) must match these literals exactly; any other
     * text makes a click do nothing.
     */
    private void addOnClickListeners() {
        cmdLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.cmd_Login) {

                    if (cmdLogin.getText().toString().equals("REQUEST OTP")) {
                        // Only emptiness is checked here; the country code is judged in requestOtp
                        // after the number is split.
                        charLen = txtUserPhoNum.getText().length();
                        if (charLen == 0)  {
                            Toast.makeText(getActivity(), "jalvaTia error: Empty phone number.", Toast.LENGTH_SHORT).show();
                        }
                        else {

                            disableBut();

                            // A previous request may still be counting down with its receiver
                            // registered. Both are torn down before a new request, so only one
                            // countdown and one receiver exist at a time.
                            if (act_MainActivity.waitTimer2 != null) {
                                act_MainActivity.waitTimer2.cancel();
                                act_MainActivity.waitTimer2 = null;
                            }
                            if (callSmsBcRx) {
                                callSmsBcRx = false;
                                getActivity().unregisterReceiver(smsBroadcastReceiver);
                            }

                            requestOtp();
                        }
                    }
                    else if (cmdLogin.getText().toString().equals("CHECK OTP")) {

                        // The entry is captured before disableBut, and chkOtp compares it with
                        // optPass.
                        userOtp = txtUserOtp.getText().toString();

                        disableBut();

                        chkOtp();
                    }
                    else if (cmdLogin.getText().toString().equals("CREATE USERNAME")) {

                        // chkUsername and chkPassword finish synchronously, so the button is
                        // enabled again straight after them.
                        disableBut();

                        chkUsername();

                        enableBut();
                    }
                    else if (cmdLogin.getText().toString().equals("SET PASSWORD")) {

                        disableBut();

                        chkPassword();

                        enableBut();
                    }
                    else if (cmdLogin.getText().toString().equals("CONFIRM PASSWORD")) {

                        // accDelInform is read again from the preferences on every tap. The value
                        // "1" blocks account creation and shows a busy message instead.
                        sharedPreferences  = getContext().getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
                        act_MainActivity.accDelInform = sharedPreferences.getString("accDelInform", "0");

                        if (!act_MainActivity.accDelInform.equals("1")) {
                            disableBut();

                            createUserFireBase();

                            // This restores the first-entry hint for the next time the password
                            // step appears, since chkPassword changed it to the re-enter hint.
                            txtUserPwd.setHint("Enter user 6-digit password");
                        }
                        else {
                            Toast.makeText(getActivity(), "jalvaTia error: Server busy. Please try again later.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (cmdLogin.getText().toString().equals("LOG OUT")) {
                        disableBut();
                        // Log out only changes local state and runs synchronously, so enableBut
                        // follows directly.
                        logOutFrFirebase();
                        enableBut();
                    }
                    else if (cmdLogin.getText().toString().equals("LOG IN")) {
                        disableBut();
                        // Type 1 checks the typed password against the stored one before
                        // contacting the server. Type 2, used after the number was found in use,
                        // sends the typed password without a local comparison.
                        loginToFirebase(1);
                    }
                    else if (cmdLogin.getText().toString().equals("REINSTALL LOG IN")) {
                        disableBut();
                        loginToFirebase(2);
                    }
                }
            }
        });
    }

    /**
     * This hides the action icons and flag and greys out cmdLogin. It does not block touches on
     * the rest of the window; prgBarSet does that.
     */
    private void disableBut() {
        imgViewCamera.setVisibility(View.INVISIBLE);
        imgViewDelAcc.setVisibility(View.INVISIBLE);
        imgViewChgUsername.setVisibility(View.INVISIBLE);
        imgViewChgPassword.setVisibility(View.INVISIBLE);
        imgViewFlag.setVisibility(View.INVISIBLE);

        cmdLogin.setTextColor(getResources().getColor(R.color.lightGray));
        cmdLogin.setEnabled(false);

    }

    /**
     * This re-enables cmdLogin and shows the icons that accConfigStatus allows: none for 0, 3 and
     * 4; only the camera for 1; all four plus the flag for 2. For any other value only the button
     * changes. The three history lines appear in states 2 and 3, with the blue shades of lines B
     * and C swapped between those two states.
     */
    private void enableBut() {
        cmdLogin.setTextColor(getResources().getColor(R.color.white));
        cmdLogin.setEnabled(true);

        if (act_MainActivity.accConfigStatus == 0 || act_MainActivity.accConfigStatus == 3 || act_MainActivity.accConfigStatus == 4) {
            imgViewCamera.setVisibility(View.INVISIBLE);
            imgViewDelAcc.setVisibility(View.INVISIBLE);
            imgViewChgUsername.setVisibility(View.INVISIBLE);
            imgViewChgPassword.setVisibility(View.INVISIBLE);
            imgViewFlag.setVisibility(View.INVISIBLE);

            if (act_MainActivity.accConfigStatus == 3) {
                linlayLineA.setVisibility(View.VISIBLE);
                linlayLineB.setBackgroundResource(R.drawable.bordercust_white160101dodgerblue);
                linlayLineB.setPadding(4,0,4,0);
                linlayLineB.setVisibility(View.VISIBLE);
                linlayLineC.setBackgroundResource(R.drawable.bordercust_white160101royalblue);
                linlayLineC.setPadding(4,0,4,0);
                linlayLineC.setVisibility(View.VISIBLE);
            }
            else {
                linlayLineA.setVisibility(View.GONE);
                linlayLineB.setVisibility(View.GONE);
                linlayLineC.setVisibility(View.GONE);
            }
        }
        else if (act_MainActivity.accConfigStatus == 1) {
            imgViewCamera.setVisibility(View.VISIBLE);
            imgViewDelAcc.setVisibility(View.INVISIBLE);
            imgViewChgUsername.setVisibility(View.INVISIBLE);
            imgViewChgPassword.setVisibility(View.INVISIBLE);
            imgViewFlag.setVisibility(View.INVISIBLE);

            linlayLineA.setVisibility(View.GONE);
            linlayLineB.setVisibility(View.GONE);
            linlayLineC.setVisibility(View.GONE);
        }
        else if (act_MainActivity.accConfigStatus == 2) {
            imgViewCamera.setVisibility(View.VISIBLE);
            imgViewDelAcc.setVisibility(View.VISIBLE);
            imgViewChgUsername.setVisibility(View.VISIBLE);
            imgViewChgPassword.setVisibility(View.VISIBLE);
            imgViewFlag.setVisibility(View.VISIBLE);

            linlayLineA.setVisibility(View.VISIBLE);
            linlayLineB.setBackgroundResource(R.drawable.bordercust_white160101royalblue);
            linlayLineB.setPadding(4,0,4,0);
            linlayLineB.setVisibility(View.VISIBLE);
            linlayLineC.setBackgroundResource(R.drawable.bordercust_white160101dodgerblue);
            linlayLineC.setPadding(4,0,4,0);
            linlayLineC.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This lays the tab out from the persisted accConfigStatus each time it is swiped in, under
     * the progress overlay. State 0 deletes the local folder and keeps the onCreateView layout.
     * State 1 resumes at username creation. State 2 shows the stored account and signs in silently
     * through loginToFirebase(0). State 3 opens the password field for LOG IN with the cached
     * picture. State 4 asks for the password with the username masked.
     */
    private void refreshTeb() {
        //code to refresh tab-account UI when page is swipe in

        prgBarSet();
        // mAuth is assigned only here, so chgePassword depends on the tab having been shown at
        // least once.
        mAuth = FirebaseAuth.getInstance();

        if (act_MainActivity.accConfigStatus == 0) {
            actSubr_Utilities.deleteFolder(getActivity());
        }
        // phoneNum only
        else if (act_MainActivity.accConfigStatus == 1) {

            linearLayout20.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
            txtUserPhoNum.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            txtUserPhoNum.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            // The filters allow 21 characters for the masked number and 12 for the OTP field,
            // exactly the length of the text "OTP verified" written below.
            txtUserPhoNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(21)});
            char[] chars = new char[act_MainActivity.accPhoNumNoCty.length() - 4];
            Arrays.fill(chars, '*');
            String tempStrings = new String(chars) + act_MainActivity.accPhoNumNoCty.substring(act_MainActivity.accPhoNumNoCty.length() - 4);
            txtUserPhoNum.setText("+" + act_MainActivity.phoNumCtyCodNum +  tempStrings);
            txtUserPhoNum.setEnabled(false);

            linearLayout21.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
            txtUserOtp.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            txtUserOtp.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            txtUserOtp.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            txtUserOtp.setText("OTP verified");
            txtUserOtp.setEnabled(false);

            linearLayout22.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
            txtUserName.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            txtUserName.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.cornFlowerBlue), PorterDuff.Mode.SRC_ATOP);
            txtUserName.setText("");
            txtUserName.setEnabled(true);
            txtUserName.requestFocus();

            linearLayout23.setBackgroundResource(R.drawable.bordercust_gray100501lightgray);
            txtUserPwd.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
            txtUserPwd.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.gray), PorterDuff.Mode.SRC_ATOP);
            txtUserPwd.setText("");
            txtUserPwd.setEnabled(false);

            cmdLogin.setText("CREATE USERNAME");

            enableBut();

            dispProPic = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_defaccpropic);
            dispProPic = Bitmap.createScaledBitmap(dispProPic, (int) (act_MainActivity.screenFactor*400f), (int) (act_MainActivity.screenFactor*400f), false);
            imgAccProPic.setImageBitmap(dispProPic);

            // No picture is pending yet for the account about to be created.
            accProPicCreate = false;
        }
        // phoneNum username
        else if (act_MainActivity.accConfigStatus == 2) {

            linearLayout20.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
            txtUserPhoNum.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            txtUserPhoNum.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            txtUserPhoNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(21)});
            char[] chars = new char[act_MainActivity.accPhoNumNoCty.length() - 4];
            Arrays.fill(chars, '*');
            String tempStrings = new String(chars) + act_MainActivity.accPhoNumNoCty.substring(act_MainActivity.accPhoNumNoCty.length() - 4);
            txtUserPhoNum.setText("+" + act_MainActivity.phoNumCtyCodNum +  tempStrings);
            txtUserPhoNum.setEnabled(false);

            linearLayout21.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
            txtUserOtp.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            txtUserOtp.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            txtUserOtp.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            txtUserOtp.setText("OTP verified");
            txtUserOtp.setEnabled(false);

            linearLayout22.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
            txtUserName.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            txtUserName.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            // State 2 shows the stored username and a fixed six-star placeholder for the password;
            // neither field can be edited.
            txtUserName.setText(act_MainActivity.accUserName);

            txtUserName.setEnabled(false);

            linearLayout23.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
            txtUserPwd.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            txtUserPwd.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            txtUserPwd.setText("******");
            txtUserPwd.setEnabled(false);

            imgViewFlag.setCountryCode(act_MainActivity.phoNumCtyCodLet);

            cmdLogin.setText("LOG OUT");

            // This re-authenticates with the stored credentials. loginToFirebase also enables the
            // buttons on each of its paths, since this branch does not call enableBut itself.
            loginToFirebase(0);
        }
        // phoneNum logout
        else if (act_MainActivity.accConfigStatus == 3) {

            linearLayout20.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
            txtUserPhoNum.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            txtUserPhoNum.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            txtUserPhoNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(21)});
            char[] chars = new char[act_MainActivity.accPhoNumNoCty.length() - 4];
            Arrays.fill(chars, '*');
            String tempStrings = new String(chars) + act_MainActivity.accPhoNumNoCty.substring(act_MainActivity.accPhoNumNoCty.length() - 4);
            txtUserPhoNum.setText("+" + act_MainActivity.phoNumCtyCodNum +  tempStrings);
            txtUserPhoNum.setEnabled(false);

            linearLayout21.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
            txtUserOtp.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            txtUserOtp.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            txtUserOtp.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            txtUserOtp.setText("OTP verified");
            txtUserOtp.setEnabled(false);

            linearLayout22.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
            txtUserName.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            txtUserName.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            txtUserName.setText(act_MainActivity.accUserName);
            txtUserName.setEnabled(false);

            linearLayout23.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
            txtUserPwd.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            txtUserPwd.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.cornFlowerBlue), PorterDuff.Mode.SRC_ATOP);
            txtUserPwd.setText("");
            txtUserPwd.setEnabled(true);
            txtUserPwd.requestFocus();

            cmdLogin.setText("LOG IN");

            enableBut();

            // The picture comes from the local cache written by saveAccProPicLocal, with the
            // default picture as fallback when the file is absent.
            recallProPicFrInt();
        }
        // phoneNum reinstall login
        else if (act_MainActivity.accConfigStatus == 4) {

            linearLayout20.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
            txtUserPhoNum.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            txtUserPhoNum.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            txtUserPhoNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(21)});
            char[] chars = new char[act_MainActivity.accPhoNumNoCty.length() - 4];
            Arrays.fill(chars, '*');
            String tempStrings = new String(chars) + act_MainActivity.accPhoNumNoCty.substring(act_MainActivity.accPhoNumNoCty.length() - 4);
            txtUserPhoNum.setText("+" + act_MainActivity.phoNumCtyCodNum +  tempStrings);
            txtUserPhoNum.setEnabled(false);

            linearLayout21.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
            txtUserOtp.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            txtUserOtp.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            txtUserOtp.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            txtUserOtp.setText("OTP verified");
            txtUserOtp.setEnabled(false);

            linearLayout22.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
            txtUserName.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            txtUserName.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            txtUserName.setText("******");
            txtUserName.setEnabled(false);

            linearLayout23.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
            txtUserPwd.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            txtUserPwd.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.cornFlowerBlue), PorterDuff.Mode.SRC_ATOP);
            txtUserPwd.setText("");
            txtUserPwd.setEnabled(true);
            txtUserPwd.requestFocus();

            cmdLogin.setText("REINSTALL LOG IN");

            enableBut();

            dispProPic = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_defaccpropic);
            dispProPic = Bitmap.createScaledBitmap(dispProPic, (int) (act_MainActivity.screenFactor*400f), (int) (act_MainActivity.screenFactor*400f), false);
            imgAccProPic.setImageBitmap(dispProPic);
        }

        prgBarClear();

    }

    /**
     * This only opens the dialog; the dialog starts the service that performs the change.
     */
    private void chgeUsername() {
        new ChgeUsernameDialog().showDialog(getContext(), "Set New Username");
    }

    /**
     * Before the dialog is offered, the stored credentials are checked again with Firebase Auth,
     * so a password change is offered only when sign-in with the stored password succeeds. The
     * overlay is cleared on both outcomes; on failure the buttons come back, and on success the
     * dialog takes over.
     */
    private void chgePassword() {
        prgBarSet();

        TF = actSubr_Utilities.checkNetworkConnection(getContext());
        if (!TF) {
            prgBarClear();
            Toast.makeText(getActivity(), "jalvaTia error: Weak or no internet connection.", Toast.LENGTH_SHORT).show();

            enableBut();
        }
        else {
            // The Auth login is the full phone number with a fixed email-style domain appended,
            // the same form used for account creation and log in.
            tempStr = act_MainActivity.accPhoNum + "@user.example";
            // The listener is bound to the activity, so Tasks removes it if the activity stops
            // before the sign-in completes.
            mAuth.signInWithEmailAndPassword(tempStr, act_MainActivity.accUserPwd).addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if(task.isSuccessful()){
                        prgBarClear();

                        new ChgePasswordDialog().showDialog(getContext(), "Set New Password");
                    }
                    else {
                        prgBarClear();

                        enableBut();

                        Toast.makeText(getActivity(), "jalvaTia error: Password-Server fail.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Picture selection runs through SelPicDialog, then onActivityResult and the crop activity,
     * and ends in doProPic.
     */
    private void creAccPic() {

        new SelPicDialog().showDialog(getContext(), "Select Picture From");

    }

    /**
     * The deletion itself runs in serviceUserDelAcc once the dialog is confirmed.
     */
    private void delAcc() {

        new DelAccDialog().showDialog(getContext(), "Delete jalvaTia Account");

    }

    /**
     * Any non-empty name is accepted. On success the username field is locked, the password field
     * opened and focused, and the button moves to SET PASSWORD; on failure focus returns to the
     * username field.
     */
    private void chkUsername() {

        charLen = txtUserName.getText().length();
        if (charLen == 0) {

            Toast.makeText(getActivity(), "jalvaTia error: Empty username.", Toast.LENGTH_SHORT).show();
            txtUserName.requestFocus();
        }
        else {

            linearLayout22.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
            txtUserName.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            txtUserName.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            txtUserName.setEnabled(false);

            linearLayout23.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
            txtUserPwd.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            txtUserPwd.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.cornFlowerBlue), PorterDuff.Mode.SRC_ATOP);
            txtUserPwd.setEnabled(true);
            txtUserPwd.requestFocus();

            cmdLogin.setText("SET PASSWORD");
        }
    }

    /**
     * The first password entry must be exactly six characters. It is kept in tempStr, and the
     * field is always cleared afterwards, so the user types it again for CONFIRM PASSWORD, or
     * types a new one after an error while the label stays SET PASSWORD.
     */
    private void chkPassword() {

        charLen = txtUserPwd.getText().length();
        if (charLen != 6) {

            Toast.makeText(getActivity(), "jalvaTia error: Invalid password length.", Toast.LENGTH_SHORT).show();
        }
        else {

            tempStr = txtUserPwd.getText().toString();
            txtUserPwd.setHint("Re-enter user 6-digit password");

            cmdLogin.setText("CONFIRM PASSWORD");
        }
        txtUserPwd.setText("");
        txtUserPwd.requestFocus();
    }

    /**
     * This runs on CONFIRM PASSWORD. The second entry must be six characters and equal tempStr,
     * otherwise the flow returns to SET PASSWORD. With a connection it creates the Auth user. On
     * success the account is written to the preferences and the database and the tab moves to
     * state 2 with LOG OUT; on any failure the number is treated as already registered and the tab
     * moves to state 4 with REINSTALL LOG IN.
     */
    private void createUserFireBase() {

        charLen = txtUserPwd.getText().length();
        if (charLen != 6) {
            Toast.makeText(getActivity(), "jalvaTia error: Invalid password length.", Toast.LENGTH_SHORT).show();

            txtUserPwd.setText("");
            txtUserPwd.requestFocus();

            cmdLogin.setText("SET PASSWORD");

            enableBut();

        }
        else if (!txtUserPwd.getText().toString().equals(tempStr)) {

            Toast.makeText(getActivity(), "jalvaTia error: Both passwords do not match.", Toast.LENGTH_SHORT).show();

            txtUserPwd.setText("");
            txtUserPwd.requestFocus();

            cmdLogin.setText("SET PASSWORD");

            enableBut();

        }
        else {
            TF = actSubr_Utilities.checkNetworkConnection(getContext());
            if (!TF) {
                Toast.makeText(getActivity(), "jalvaTia error: Weak or no internet connection.", Toast.LENGTH_SHORT).show();

                enableBut();

            }
            else {

                username = txtUserName.getText().toString();
                password = txtUserPwd.getText().toString();

                // The password is persisted locally before the server call, so it stays stored
                // even if creation then fails.
                SharedPreferences.Editor editor = act_MainActivity.sharedPreferences.edit();
                act_MainActivity.accUserPwd = password;
                editor.putString("accUserPwd", act_MainActivity.accUserPwd);
                editor.commit();

                // accState 1 lets onDestroy fall back to accConfigStatus 1, keeping the verified
                // number, if the fragment is destroyed before the callback.
                accState = 1;

                prgBarSet();

                // Like the re-check in chgePassword, this listener is bound to the activity and is
                // removed if the activity stops before creation completes.
                mAuth.createUserWithEmailAndPassword(act_MainActivity.accPhoNum + "@user.example", password).addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        if(task.isSuccessful()){

                            firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

                            Toast.makeText(getActivity(), "jalvaTia: Account created.", Toast.LENGTH_SHORT).show();

                            linearLayout22.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
                            txtUserName.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                            txtUserName.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                            txtUserName.setEnabled(false);
                            txtUserName.setText(username);

                            linearLayout23.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
                            txtUserPwd.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                            txtUserPwd.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                            txtUserPwd.setEnabled(false);
                            txtUserPwd.setText("******");

                            cmdLogin.setText("LOG OUT");

                            // The number is split again now that the account exists, and the four
                            // parts replace the shared values before the flag and the database
                            // keys use them.
                            userPhoInfor = actSubr_Utilities.getUserCountryCode(getActivity(), act_MainActivity.accConfigStatus, act_MainActivity.accPhoNum, act_MainActivity.accPhoNumNoCty);

                            act_MainActivity.phoNumCtyCodNum = userPhoInfor[0];
                            act_MainActivity.phoNumCtyCodLet = userPhoInfor[1];
                            act_MainActivity.accPhoNum = userPhoInfor[2];
                            act_MainActivity.accPhoNumNoCty = userPhoInfor[3];

                            imgViewFlag.setCountryCode(act_MainActivity.phoNumCtyCodLet);

                            // The history strings use the current date and 24-hour time; the
                            // log-out line shows a dash until the first log out.
                            act_MainActivity.accUserAccCreaTime = "Account created on: " + actSubr_Utilities.getDate(getActivity(), 0) + " , " + actSubr_Utilities.get24HrTime(getActivity(), 0) + "hrs";
                            act_MainActivity.accUserLoginTime = "Last log in:  " + actSubr_Utilities.getDate(getActivity(), 0) + " , " + actSubr_Utilities.get24HrTime(getActivity(), 0) + "hrs";
                            act_MainActivity.accUserLogoutTime = "Last log out: -";

                            linea.setText(act_MainActivity.accUserAccCreaTime);
                            linlayLineA.setVisibility(View.VISIBLE);

                            lineb.setText(act_MainActivity.accUserLoginTime);
                            linlayLineB.setBackgroundResource(R.drawable.bordercust_white160101royalblue);
                            linlayLineB.setPadding(4,0,4,0);
                            linlayLineB.setVisibility(View.VISIBLE);

                            linec.setText(act_MainActivity.accUserLogoutTime);
                            linlayLineC.setBackgroundResource(R.drawable.bordercust_white160101dodgerblue);
                            linlayLineC.setPadding(4,0,4,0);
                            linlayLineC.setVisibility(View.VISIBLE);

                            // Persisting state 2 makes refreshTeb show the logged-in layout and
                            // sign in silently on the next visit.
                            act_MainActivity.accConfigStatus = 2;

                            SharedPreferences.Editor editor = act_MainActivity.sharedPreferences.edit();
                            editor.putInt("accConfigStatus", 2);
                            act_MainActivity.accUserName = username;
                            editor.putString("accUserName", act_MainActivity.accUserName);
                            act_MainActivity.accUserId = firebaseUser.getUid();
                            editor.putString("accUserId", act_MainActivity.accUserId);
                            // Picture version 2 marks an account created with a chosen picture,
                            // and version 1 one that uses the default picture; the same value goes
                            // to the preferences and to the uP fields below.
                            if (accProPicCreate)  {
                                act_MainActivity.accUserPicVer = 2;
                            }
                            else {
                                act_MainActivity.accUserPicVer = 1;
                            }
                            editor.putInt("accUserPicVer", act_MainActivity.accUserPicVer);
                            editor.putString("accNewUserInform", "1");
                            editor.putString("accUserAccCreaTime", act_MainActivity.accUserAccCreaTime);
                            editor.putString("accUserLoginTime", act_MainActivity.accUserLoginTime);
                            editor.putString("accUserLogoutTime", act_MainActivity.accUserLogoutTime);
                            editor.putString("enLocSharLat", "0");
                            editor.putString("enLocSharLong", "0");
                            editor.commit();

                            // save to firebase
                            reference = FirebaseDatabase.getInstance().getReference("users/");
                            userAccProfile1 = new UserAccProfile1();
                            userAccProfile2 = new UserAccProfile2();
                            userAccProfile3 = new UserAccProfile3();
                            userLocProfile = new UserLocProfile();

                            userAccProfile1.uM = act_MainActivity.accPhoNum;
                            userAccProfile1.uC = act_MainActivity.phoNumCtyCodLet;
                            userAccProfile1.uN = act_MainActivity.accUserName;
                            // The stamp is the date string with its slashes removed, followed by
                            // the 24-hour time string.
                            userAccProfile2.uA = actSubr_Utilities.getDate(getContext(), 0).replaceAll("/", "") + actSubr_Utilities.get24HrTime(getContext(), 0);
                            userAccProfile3.uT = FirebaseInstanceId.getInstance().getToken();
                            userAccProfile3.uP = password;
                            userAccProfile3.uI = act_MainActivity.accUserId;

                            // The new UserLocProfile starts with both numeric fields at 0, each of
                            // the twenty E entries at 0 in uE, and a fixed status string in uS.
                            userLocProfile.uO = 0.0;
                            userLocProfile.uA = 0.0;
                            userLocProfile.uE = "E1,0,E2,0,E3,0,E4,0,E5,0,E6,0,E7,0,E8,0,E9,0,E10,0,E11,0,E12,0,E13,0,E14,0,E15,0,E16,0,E17,0,E18,0,E19,0,E20,0";
                            userLocProfile.uS = "1,Unk";

                            // With a chosen picture, saveAccProPic starts the upload service and
                            // the overlay stays up until a result reaches onStateChange. Without
                            // one, the default picture is shown and the overlay is cleared further
                            // down.
                            if (accProPicCreate) {
                                userAccProfile1.uP = 2d;
                                userAccProfile2.uP = 2d;

                                saveAccProPic();
                            }
                            else {
                                userAccProfile1.uP = 1d;
                                userAccProfile2.uP = 1d;

                                Bitmap tempBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_defaccpropic);
                                tempBitmap = Bitmap.createScaledBitmap(tempBitmap, (int) (act_MainActivity.screenFactor*400f), (int) (act_MainActivity.screenFactor*400f), false);
                                imgAccProPic.setImageBitmap(tempBitmap);
                            }

                            // None of the setValue calls is awaited; the writes go out in the
                            // background while the screen already shows the account as created.
                            reference.child(act_MainActivity.accPhoNum + "/I").setValue(userAccProfile1);
                            reference.child(act_MainActivity.accPhoNum + "/A").setValue(userAccProfile2);
                            reference.child(act_MainActivity.accPhoNum + "/O").setValue(userAccProfile3);
                            reference.child(act_MainActivity.accPhoNum + "/" + act_MainActivity.accPhoNum + "L/").setValue(userLocProfile);

                            reference.child(act_MainActivity.accPhoNum + "/T/uT").setValue(userAccProfile3.uT);

                            // This writes E1/01 through E20/020, each with the value "1". For i =
                            // 12 the key is E12 and the child path is E12/012.
                            for (int i = 1; i <= 20; i++) {
                                tempStr = "E" + String.valueOf(i);
                                reference.child(act_MainActivity.accPhoNum + "/E/" + tempStr + "/0" + String.valueOf(i)).setValue("1");
                            }

                            // Both services are started after the database writes have been queued
                            // and the preferences committed.
                            getActivity().startService(new Intent(getActivity(), serviceMsgOutNewUser.class));
                            getActivity().startService(new Intent(getActivity(), serviceLoadConCleanUp.class));

                            accState = 0;

                            if (!accProPicCreate)
                                prgBarClear();

                            enableBut();

                            // Menu item action_6 becomes visible with the location-on icon for the
                            // newly logged-in account.
                            act_MainActivity.itemToHide6.setIcon(R.drawable.icon_noticeloc);
                            act_MainActivity.itemMenu.findItem(R.id.action_6).setVisible(true);
                        }

                        else {
                            // Every creation failure, whatever its cause, is treated as the number
                            // already having an account, and the user is moved to the
                            // password-only reinstall log in.
                            Toast.makeText(getActivity(), "jalvaTia error: Device number already in use. Please key in password.", Toast.LENGTH_SHORT).show();

                            linearLayout22.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
                            txtUserName.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                            txtUserName.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                            txtUserName.setText("******");
                            txtUserName.setEnabled(false);

                            linearLayout23.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
                            txtUserPwd.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                            txtUserPwd.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.cornFlowerBlue), PorterDuff.Mode.SRC_ATOP);
                            txtUserPwd.setText("");
                            txtUserPwd.requestFocus();

                            cmdLogin.setText("REINSTALL LOG IN");

                            dispProPic = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_defaccpropic);
                            dispProPic = Bitmap.createScaledBitmap(dispProPic, (int) (act_MainActivity.screenFactor*400f), (int) (act_MainActivity.screenFactor*400f), false);
                            imgAccProPic.setImageBitmap(dispProPic);

                            // State 4 is persisted together with the number, so a restart resumes
                            // at REINSTALL LOG IN.
                            act_MainActivity.accConfigStatus = 4;

                            SharedPreferences.Editor editor = act_MainActivity.sharedPreferences.edit();
                            editor.putInt("accConfigStatus", 4);
                            editor.putString("accPhoNum", act_MainActivity.accPhoNum);
                            editor.commit();

                            accState = 0;

                            prgBarClear();

                            enableBut();
                        }
                    }
                });
            }
        }
    }

    /**
     * This reads the typed number, stores it as accPhoNum, and lets getUserCountryCode split it
     * into country digits, letters, full number and local part. When the returned country digits
     * are "888", the request is refused with a country-code prompt and the phone field stays
     * editable. Otherwise the consent dialog explains the self-sent SMS before anything is sent.
     */
    private void requestOtp() {

        userPhoNum = txtUserPhoNum.getText().toString();

        act_MainActivity.accPhoNum = userPhoNum;

        userPhoInfor = actSubr_Utilities.getUserCountryCode(getActivity(), act_MainActivity.accConfigStatus, act_MainActivity.accPhoNum, act_MainActivity.accPhoNumNoCty);

        act_MainActivity.phoNumCtyCodNum = userPhoInfor[0];
        act_MainActivity.phoNumCtyCodLet = userPhoInfor[1];
        act_MainActivity.accPhoNum = userPhoInfor[2];
        act_MainActivity.accPhoNumNoCty = userPhoInfor[3];

        if (act_MainActivity.phoNumCtyCodNum.equals("888")) {
            Toast.makeText(getActivity(), "jalvaTia error: Please enter country code.", Toast.LENGTH_SHORT).show();

            enableBut();
        }
        else {

            new SmsOtpDialog().showDialog(getActivity(), "jalvaTia uses self-send-receive SMS mechanism to authenticate user phone number. Please allow jalvaTia to send the REQ-OTP SMS and read the received message to obtain the OTP. Please check device setting if pop-up window does not show up after message receive. Thank you.", "\nThe following instructions maybe require for Xiaomi, Huawei and Honor users to grant jalvaTia permission to show pop-up window.\n\nFor Xiaomi: Setting > Permissions > Other permissions > Display pop-out window > [Grant jalvaTia]\n\nFor Huawei, Honor: Phone Manager > Dropzone > [Grant jalvaTia]\n\nRefer to Help (Para  H1) for more details.");

        }
    }

    /**
     * The expiry lasts sixty seconds with a tick every fifteen. CountDownTimer calls onTick once
     * at the start, so counterInt goes from 0 to 1 with about 60 s left. The second tick (1 to 2)
     * shows the 45 s warning, the third goes from 2 to 3, and the fourth (3 to 4) shows the 15 s
     * warning. onFinish returns the form to REQUEST OTP and tears down the timer and receiver.
     */
    private void timer() {

        // The timer is stored in act_MainActivity so the paths that start a new request, verify
        // the OTP or decline consent can cancel it.
        act_MainActivity.waitTimer2 = new CountDownTimer(60000,15000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (counterInt == 1) {
                    Toast.makeText(getActivity(), "jalvaTia: Your REQ-OTP will expire after 45s.", Toast.LENGTH_SHORT).show();
                    counterInt += 1;
                }
                else if (counterInt == 3) {
                    Toast.makeText(getActivity(), "Your REQ-OTP will expire after 15s.", Toast.LENGTH_SHORT).show();
                    counterInt += 1;
                }
                else counterInt += 1;
            }

            @Override
            public void onFinish() {
                Toast.makeText(getActivity(), "jalvaTia: Your REQ-OTP has expire. Please try again.", Toast.LENGTH_SHORT).show();

                linearLayout20.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
                txtUserPhoNum.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                txtUserPhoNum.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.cornFlowerBlue), PorterDuff.Mode.SRC_ATOP);
                txtUserPhoNum.setEnabled(true);
                txtUserPhoNum.setText("");
                txtUserPhoNum.requestFocus();

                linearLayout21.setBackgroundResource(R.drawable.bordercust_gray100501lightgray);
                txtUserOtp.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                txtUserOtp.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.gray), PorterDuff.Mode.SRC_ATOP);
                txtUserOtp.setEnabled(false);
                txtUserOtp.setText("");

                cmdLogin.setText("REQUEST OTP");
                cmdLogin.setEnabled(true);

                // The timer is already finishing here; clearing the shared reference keeps later
                // cancel sites from touching it.
                if (act_MainActivity.waitTimer2 != null) {
                    act_MainActivity.waitTimer2.cancel();
                    act_MainActivity.waitTimer2 = null;
                }
                if (callSmsBcRx) {
                    callSmsBcRx = false;
                    getActivity().unregisterReceiver(smsBroadcastReceiver);
                }

                enableBut();
            }

        }.start();

    }

    /**
     * The entry is accepted only when it equals optPass as text and is exactly four characters
     * long. Success cancels the countdown, persists state 1 with both number forms, shows the
     * masked number and "OTP verified", and moves to CREATE USERNAME. A wrong entry only shows an
     * error; the countdown keeps running, and the user can try again until it expires.
     */
    private void chkOtp() {

        charLen = txtUserOtp.getText().length();
        if (userOtp.equals(String.valueOf(optPass)) && charLen == 4) {

            if (act_MainActivity.waitTimer2 != null) {
                act_MainActivity.waitTimer2.cancel();
                act_MainActivity.waitTimer2 = null;
            }

            Toast.makeText(getActivity(), "jalvaTia: OTP verified.", Toast.LENGTH_SHORT).show();

            // State 1 is persisted together with both number forms, so a restart resumes at the
            // username step with the masked number available.
            act_MainActivity.accConfigStatus = 1;
            SharedPreferences.Editor editor = act_MainActivity.sharedPreferences.edit();
            editor.putInt("accConfigStatus", 1);
            editor.putString("accPhoNum", act_MainActivity.accPhoNum);
            editor.putString("accPhoNumNoCty", act_MainActivity.accPhoNumNoCty);
            editor.commit();

            linearLayout20.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
            txtUserPhoNum.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            txtUserPhoNum.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            txtUserPhoNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(21)});
            char[] chars = new char[act_MainActivity.accPhoNumNoCty.length() - 4];
            Arrays.fill(chars, '*');
            String tempStrings = new String(chars) + act_MainActivity.accPhoNumNoCty.substring(act_MainActivity.accPhoNumNoCty.length() - 4);
            txtUserPhoNum.setText("+" + act_MainActivity.phoNumCtyCodNum +  tempStrings);


            linearLayout21.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
            txtUserOtp.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            txtUserOtp.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            txtUserOtp.setEnabled(false);
            txtUserOtp.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            txtUserOtp.setText("OTP verified");

            linearLayout22.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
            txtUserName.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            txtUserName.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.cornFlowerBlue), PorterDuff.Mode.SRC_ATOP);
            txtUserName.setEnabled(true);
            txtUserName.requestFocus();


            cmdLogin.setText("CREATE USERNAME");

            enableBut();

        }
        else {
            Toast.makeText(getActivity(), "jalvaTia error: OTP invalid.", Toast.LENGTH_SHORT).show();

            enableBut();

        }

    }

    /**
     * This is a local log out: the password field reopens, accConfigStatus becomes 3, and the
     * log-out time is stored. No FirebaseAuth sign-out happens here. So while FirebaseAuth keeps
     * its session, a later LOG IN with the matching stored password takes the local branch of
     * loginToFirebase.
     */
    private void logOutFrFirebase() {
        linearLayout22.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
        txtUserName.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        txtUserName.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        txtUserName.setText(act_MainActivity.accUserName);
        txtUserName.setEnabled(false);

        linearLayout23.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
        txtUserPwd.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        txtUserPwd.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.cornFlowerBlue), PorterDuff.Mode.SRC_ATOP);
        txtUserPwd.setText("");
        txtUserPwd.setEnabled(true);
        txtUserPwd.requestFocus();

        cmdLogin.setText("LOG IN");

        act_MainActivity.accConfigStatus = 3;
        // The log-out time is persisted together with state 3, so the history line survives a
        // restart.
        act_MainActivity.accUserLogoutTime = "Last log out:  " + actSubr_Utilities.getDate(getActivity(), 0) + " , " + actSubr_Utilities.get24HrTime(getActivity(), 0) + "hrs";
        linec.setText(act_MainActivity.accUserLogoutTime);
        SharedPreferences.Editor editor = act_MainActivity.sharedPreferences.edit();
        editor.putInt("accConfigStatus", 3);
        editor.putString("accUserLogoutTime", act_MainActivity.accUserLogoutTime);
        editor.commit();

        // When the sharing service is not running it is started, as a foreground service on
        // Android 8.0 and later. When it already runs, its notification is refreshed two seconds
        // later with the new state.
        if (!isMyServiceRunning(serviceEnableLocSharing.class)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(new Intent(getActivity(), serviceEnableLocSharing.class));
            } else {
                getActivity().startService(new Intent(getActivity(), serviceEnableLocSharing.class));
            }
        }
        else {

            // The delayed task is held in fields so onPause can remove it before it fires.
            taskHandler = new Handler();
            taskRunnable = new Runnable() {
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        actSubr_Utilities.updateFGNotify(getActivity(), act_MainActivity.accConfigStatus, act_MainActivity.accNotShareReason);
                    }
                }
            };
            taskHandler.postDelayed(taskRunnable, 2000);
        }

        Toast.makeText(getActivity(), "jalvaTia: Log out.", Toast.LENGTH_SHORT).show();

        act_MainActivity.itemToHide6.setIcon(R.drawable.icon_noticelocoff);
        act_MainActivity.itemMenu.findItem(R.id.action_6).setVisible(true);

    }

    /**
     * tempType 0 reuses the stored credentials (the silent sign-in from refreshTeb). Type 1 needs
     * a six-character entry equal to the stored password. Type 2 needs only six characters. If
     * FirebaseAuth already has a current user, no network sign-in happens and the state is
     * restored locally; otherwise signInWithEmailAndPassword runs under the overlay with accState
     * set to 2.
     */
    private void loginToFirebase(int tempType) {

        // The network check comes first, so without a connection even the silent type 0 call ends
        // after a toast.
        TF = actSubr_Utilities.checkNetworkConnection(getContext());
        if (!TF) {
            Toast.makeText(getActivity(), "jalvaTia error: Weak or no internet connection.", Toast.LENGTH_SHORT).show();

            enableBut();
        }
        else {

            if (tempType == 0) {
                // Type 0 reads no field; it uses the persisted number and password directly.
                username = act_MainActivity.accPhoNum + "@user.example";
                password = act_MainActivity.accUserPwd;
            }
            else if (tempType == 1) {
                charLen = txtUserPwd.getText().length();
                if (charLen != 6) {
                    Toast.makeText(getActivity(), "jalvaTia error: Invalid password length.", Toast.LENGTH_SHORT).show();
                    txtUserPwd.setText("");

                    enableBut();

                    return;
                }
                else {
                    // The typed password is compared with the stored one on the device, so a
                    // mismatch is reported without a server call and the field is cleared for
                    // another try.
                    if (txtUserPwd.getText().toString().equals(act_MainActivity.accUserPwd)) {

                        username = act_MainActivity.accPhoNum + "@user.example";
                        password = txtUserPwd.getText().toString();
                    }
                    else {
                        Toast.makeText(getActivity(), "jalvaTia error Invalid password.", Toast.LENGTH_SHORT).show();
                        txtUserPwd.setText("");

                        enableBut();

                        return;
                    }
                }
            }
            else if (tempType == 2) {
                charLen = txtUserPwd.getText().length();
                if (charLen != 6) {
                    Toast.makeText(getActivity(), "jalvaTia error: Invalid password length.", Toast.LENGTH_SHORT).show();
                    txtUserPwd.setText("");

                    enableBut();

                    return;
                }
                else {
                    username = act_MainActivity.accPhoNum + "@user.example";
                    password = txtUserPwd.getText().toString();
                }
            }

            // In the local branch the session is still present, so the layout, number parts, flag
            // and cached picture are restored and state 2 is persisted without contacting the
            // server.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {

                linearLayout22.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
                txtUserName.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                txtUserName.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                txtUserName.setEnabled(false);

                linearLayout23.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
                txtUserPwd.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                txtUserPwd.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                txtUserPwd.setEnabled(false);
                txtUserPwd.setText("******");

                cmdLogin.setText("LOG OUT");

                // The number is split again from the stored values, so the flag shows the right
                // country after a restart.
                userPhoInfor = actSubr_Utilities.getUserCountryCode(getActivity(), act_MainActivity.accConfigStatus, act_MainActivity.accPhoNum, act_MainActivity.accPhoNumNoCty);
                act_MainActivity.phoNumCtyCodNum = userPhoInfor[0];
                act_MainActivity.phoNumCtyCodLet = userPhoInfor[1];
                act_MainActivity.accPhoNum = userPhoInfor[2];
                act_MainActivity.accPhoNumNoCty = userPhoInfor[3];
                imgViewFlag.setCountryCode(act_MainActivity.phoNumCtyCodLet);

                recallProPicFrInt();

                act_MainActivity.accConfigStatus = 2;
                SharedPreferences.Editor editor = act_MainActivity.sharedPreferences.edit();
                editor.putInt("accConfigStatus", 2);
                editor.commit();

                // Only an interactive log in (type 1) records a new login time, recomputes
                // accNotShareReason and starts or refreshes the sharing service; the silent type 0
                // path leaves them as they were.
                if (tempType == 1) {
                    act_MainActivity.accUserLoginTime = "Last log in:  " + actSubr_Utilities.getDate(getActivity(), 0) + " , " + actSubr_Utilities.get24HrTime(getActivity(), 0) + "hrs";
                    lineb.setText(act_MainActivity.accUserLoginTime);
                    SharedPreferences.Editor editor2 = act_MainActivity.sharedPreferences.edit();
                    editor2.putString("accUserLoginTime", act_MainActivity.accUserLoginTime);
                    editor2.commit();

                    // accNotShareReason is recomputed from evtShareStatus and committed with the
                    // same editor after its first commit. This works because an editor collects
                    // new edits again after commit.
                    act_MainActivity.accNotShareReason = actSubr_Utilities.chkEvtShareStatus(getActivity(), act_MainActivity.evtShareStatus);
                    editor2.putString("accNotShareReason", act_MainActivity.accNotShareReason);
                    editor2.commit();

                    if (!isMyServiceRunning(serviceEnableLocSharing.class)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                getActivity().startForegroundService(new Intent(getActivity(), serviceEnableLocSharing.class));
                            } else {
                                getActivity().startService(new Intent(getActivity(), serviceEnableLocSharing.class));
                            }
                        }
                    else {

                        taskHandler = new Handler();
                        taskRunnable = new Runnable() {
                            public void run() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    actSubr_Utilities.updateFGNotify(getActivity(), act_MainActivity.accConfigStatus, act_MainActivity.accNotShareReason);
                                }
                            }
                        };
                        taskHandler.postDelayed(taskRunnable, 2000);
                    }

                    Toast.makeText(getActivity(), "jalvaTia: Log in.", Toast.LENGTH_SHORT).show();
                }

                enableBut();

                act_MainActivity.itemToHide6.setIcon(R.drawable.icon_noticeloc);
                act_MainActivity.itemMenu.findItem(R.id.action_6).setVisible(true);
            }
            else {
                accState = 2;

                prgBarSet();

                // This is the network branch, and unlike account creation its listener is not tied
                // to the activity. Success fills the logged-in layout, and what follows depends on
                // whether accConfigStatus is 4, which still holds its value from before this call.
                FirebaseAuth.getInstance().signInWithEmailAndPassword(username, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task1) {

                        if (task1.isSuccessful()) {

                            linearLayout22.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
                            txtUserName.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                            txtUserName.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                            txtUserName.setEnabled(false);

                            linearLayout23.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
                            txtUserPwd.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                            txtUserPwd.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                            txtUserPwd.setEnabled(false);
                            txtUserPwd.setText("******");

                            cmdLogin.setText("LOG OUT");

                            userPhoInfor = actSubr_Utilities.getUserCountryCode(getActivity(), act_MainActivity.accConfigStatus, act_MainActivity.accPhoNum, act_MainActivity.accPhoNumNoCty);
                            act_MainActivity.phoNumCtyCodNum = userPhoInfor[0];
                            act_MainActivity.phoNumCtyCodLet = userPhoInfor[1];
                            act_MainActivity.accPhoNum = userPhoInfor[2];
                            act_MainActivity.accPhoNumNoCty = userPhoInfor[3];
                            imgViewFlag.setCountryCode(act_MainActivity.phoNumCtyCodLet);

                            // A normal log in refreshes the messaging token under O/uT, then
                            // repeats the state, login time and service handling of the local
                            // branch.
                            if (act_MainActivity.accConfigStatus != 4) {

                                txtUserName.setText(act_MainActivity.accUserName);

                                recallProPicFrInt();

                                String refreshedToken;
                                refreshedToken = FirebaseInstanceId.getInstance().getToken();

                                reference = FirebaseDatabase.getInstance().getReference("users/");
                                reference.child(act_MainActivity.accPhoNum).child("O").child("uT").setValue(refreshedToken);

                                SharedPreferences.Editor editor = act_MainActivity.sharedPreferences.edit();
                                if (tempType == 1) {
                                    act_MainActivity.accUserLoginTime = "Last log in:  " + actSubr_Utilities.getDate(getActivity(), 0) + " , " + actSubr_Utilities.get24HrTime(getActivity(), 0) + "hrs";
                                    lineb.setText(act_MainActivity.accUserLoginTime);
                                    SharedPreferences.Editor editor2 = act_MainActivity.sharedPreferences.edit();
                                    editor2.putString("accUserLoginTime", act_MainActivity.accUserLoginTime);
                                    editor2.commit();
                                }

                                act_MainActivity.accConfigStatus = 2;
                                SharedPreferences.Editor editor3 = act_MainActivity.sharedPreferences.edit();
                                editor3.putInt("accConfigStatus", 2);
                                editor3.commit();

                                act_MainActivity.accNotShareReason = actSubr_Utilities.chkEvtShareStatus(getActivity(), act_MainActivity.evtShareStatus);
                                editor3.putString("accNotShareReason", act_MainActivity.accNotShareReason);
                                editor3.commit();

                                if (!isMyServiceRunning(serviceEnableLocSharing.class)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        getActivity().startForegroundService(new Intent(getActivity(), serviceEnableLocSharing.class));
                                    } else {
                                        getActivity().startService(new Intent(getActivity(), serviceEnableLocSharing.class));
                                    }
                                }
                                else {

                                    taskHandler = new Handler();
                                    taskRunnable = new Runnable() {
                                        public void run() {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                actSubr_Utilities.updateFGNotify(getActivity(), act_MainActivity.accConfigStatus, act_MainActivity.accNotShareReason);
                                            }
                                        }
                                    };
                                    taskHandler.postDelayed(taskRunnable, 2000);
                                }

                                Toast.makeText(getActivity(), "jalvaTia: Log in.", Toast.LENGTH_SHORT).show();

                                enableBut();

                                prgBarClear();

                                act_MainActivity.itemToHide6.setIcon(R.drawable.icon_noticeloc);
                                act_MainActivity.itemMenu.findItem(R.id.action_6).setVisible(true);
                            }
                            else if (act_MainActivity.accConfigStatus == 4) { // reinstall log in, obtain account data from firebase

                                act_MainActivity.accUserPwd = password;

                                // recall pro pic
                                recallProPicFrFirebase();

                                firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

                                // recall I data for username, ver
                                query = FirebaseDatabase.getInstance().getReference("users/").child(act_MainActivity.accPhoNum).child("I/");
                                // This is a single read of users/<number>/I. If the node is
                                // missing or the read is cancelled, only a toast and enableBut
                                // follow, and the persisted state stays 4.
                                query.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists()) {

                                            userAccProfile1 = dataSnapshot.getValue(UserAccProfile1.class);

                                            act_MainActivity.accUserName = userAccProfile1.getuN();
                                            // uP is stored as a double in the database and
                                            // narrowed to an int version here, so 2.0 becomes 2.
                                            act_MainActivity.accUserPicVer = userAccProfile1.getuP().intValue();
                                            act_MainActivity.accUserId = firebaseUser.getUid();
                                            act_MainActivity.accConfigStatus = 2;

                                            act_MainActivity.accUserAccCreaTime = "Account created on: " + actSubr_Utilities.getDate(getActivity(), 0) + " , " + actSubr_Utilities.get24HrTime(getActivity(), 0) + "hrs";
                                            act_MainActivity.accUserLoginTime = "Last log in:  " + actSubr_Utilities.getDate(getActivity(), 0) + " , " + actSubr_Utilities.get24HrTime(getActivity(), 0) + "hrs";
                                            act_MainActivity.accUserLogoutTime = "Last log out: -";

                                            // save O T values
                                            String refreshedToken;
                                            refreshedToken = FirebaseInstanceId.getInstance().getToken();

                                            reference = FirebaseDatabase.getInstance().getReference("users/");
                                            reference.child(act_MainActivity.accPhoNum).child("O").child("uT").setValue(refreshedToken);
                                            // The token is written to both O/uT and T/uT, the same
                                            // two places createUserFireBase sets it.
                                            reference.child(act_MainActivity.accPhoNum).child("T").child("uT").setValue(refreshedToken);

                                            // display username
                                            txtUserName.setText(act_MainActivity.accUserName);
                                            // display time
                                            linea.setText(act_MainActivity.accUserAccCreaTime);
                                            linlayLineA.setVisibility(View.VISIBLE);

                                            lineb.setText(act_MainActivity.accUserLoginTime);
                                            linlayLineB.setVisibility(View.VISIBLE);

                                            linlayLineB.setBackgroundResource(R.drawable.bordercust_white160101royalblue);
                                            linlayLineB.setPadding(4,0,4,0);

                                            linec.setText(act_MainActivity.accUserLogoutTime);
                                            linlayLineC.setBackgroundResource(R.drawable.bordercust_white160101dodgerblue);
                                            linlayLineC.setPadding(4,0,4,0);
                                            linlayLineC.setVisibility(View.VISIBLE);

                                            // save data
                                            SharedPreferences.Editor editor = act_MainActivity.sharedPreferences.edit();
                                            // Everything recovered from the server is committed in
                                            // one edit, including the typed password, so the next
                                            // start can sign in silently as state 2.
                                            editor.putInt("accConfigStatus", 2);
                                            editor.putString("accUserName", act_MainActivity.accUserName);
                                            editor.putString("accUserId", act_MainActivity.accUserId);
                                            editor.putInt("accUserPicVer", act_MainActivity.accUserPicVer);
                                            editor.putString("accUserPwd", act_MainActivity.accUserPwd);

                                            editor.putBoolean("tabHomeDataLoad", false);

                                            editor.putString("accUserAccCreaTime", act_MainActivity.accUserAccCreaTime);
                                            editor.putString("accUserLoginTime", act_MainActivity.accUserLoginTime);
                                            editor.putString("accUserLogoutTime", act_MainActivity.accUserLogoutTime);
                                            editor.putString("enLocSharLat", "0");
                                            editor.putString("enLocSharLong", "0");
                                            editor.commit();

                                            // Both services start only after the commit above has
                                            // written the restored account values.
                                            getActivity().startService(new Intent(getActivity(), serviceUpdTabHome.class));

                                            getActivity().startService(new Intent(getActivity(), serviceLoadConCleanUp.class));

                                            Toast.makeText(getActivity(), "jalvaTia: Log in.", Toast.LENGTH_SHORT).show();

                                            enableBut();

                                            act_MainActivity.itemToHide6.setIcon(R.drawable.icon_noticeloc);
                                            act_MainActivity.itemMenu.findItem(R.id.action_6).setVisible(true);
                                        }
                                        else {
                                            Toast.makeText(getActivity(), "jalvaTia error: Please restart jalvaTia.", Toast.LENGTH_SHORT).show();

                                            enableBut();
                                        }
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        Toast.makeText(getContext(), "jalvaTia error: Reinstall log in fail.", Toast.LENGTH_SHORT).show();

                                        enableBut();
                                    }
                                });
                            }

                        }
                        else {
                            // Any failed sign-in, whatever its cause, persists state 4. The label
                            // check below therefore always picks REINSTALL LOG IN, and the next
                            // attempt sends the typed password as type 2.
                            act_MainActivity.accConfigStatus = 4;

                            SharedPreferences.Editor editor = act_MainActivity.sharedPreferences.edit();
                            editor.putInt("accConfigStatus", 4);
                            editor.commit();

                            linearLayout23.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
                            txtUserPwd.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                            txtUserPwd.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.cornFlowerBlue), PorterDuff.Mode.SRC_ATOP);
                            txtUserPwd.setText("");
                            txtUserPwd.setEnabled(true);
                            txtUserPwd.requestFocus();

                            if (act_MainActivity.accConfigStatus == 4)
                                cmdLogin.setText("REINSTALL LOG IN");
                            else
                                cmdLogin.setText("LOG IN");

                            enableBut();

                            prgBarClear();

                            Toast.makeText(getActivity(), "jalvaTia error: Wrong password. Forget password? Please refer to 'About Us' to contact jalvaTia administrator for assistance.", Toast.LENGTH_SHORT).show();

                        }

                        // accState is cleared after either branch, so onDestroy no longer writes a
                        // fallback state.
                        accState = 0;

                    }
                });
            }

        }
    }

    /**
     * This caches the picture on external app storage, keyed by the full number: the displayed
     * bitmap as PNG under .Data, and byteArrayFinal as written under .Images. It needs the storage
     * permission and a folder from createFolder; a failed write only shows a toast. Callers must
     * set dispProPic and byteArrayFinal first.
     */
    private void saveAccProPicLocal() {

        // Without the storage permission nothing is written, and the picture lives only in memory
        // and on screen.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), "jalvaTia error: Please allow permission to WRITE EXTERNAL STORAGE at App settings.", Toast.LENGTH_SHORT).show();
        }
        else {

            if (actSubr_Utilities.createFolder(getContext())) {

                try {

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // This writes a full-size PNG of the displayed bitmap, unlike the fixed
                    // 180-pixel payload built in saveAccProPic.
                    dispProPic.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                    byte[] tabAccPicBytes = bytes.toByteArray();

                    String sdCard = new File(getActivity().getExternalFilesDir(""), "/jalvaTia/.Data").toString();
                    File imgFile = new File(sdCard, act_MainActivity.accPhoNum + ".png");
                    FileOutputStream out = new FileOutputStream(imgFile);
                    out.write(tabAccPicBytes);
                    out.flush();
                    out.close();

                    String tmp = String.valueOf(imgFile.length());
                    Integer.parseInt(tmp);
                }
                catch (Exception e) {
                    Toast.makeText(getContext(), "jalvaTia error: Unable to save profile picture to external drive.", Toast.LENGTH_SHORT).show();
                }

                // Save 2nd image with pro pic ver as byte array at the back
                try {

                    String sdCard = new File(getActivity().getExternalFilesDir(""), "/jalvaTia/.Images").toString();
                    File imgFile2 = new File(sdCard, act_MainActivity.accPhoNum + ".png");
                    FileOutputStream out = new FileOutputStream(imgFile2);
                    out.write(byteArrayFinal);

                    out.flush();
                    out.close();
                }
                catch (Exception e) {
                    Toast.makeText(getContext(), "jalvaTia error: Unable to save profile picture to external drive.", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(getContext(), "jalvaTia error: Unable to create user folder.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * This builds the upload payload and hands it to serviceSavePicToFb. The picture is scaled to
     * 180 by 180 and PNG-encoded, then the number, its length as two characters and the version
     * digits are appended. 0001.bin gets the full payload and 0002.bin the bare PNG. Failures
     * re-enable the buttons; on success the overlay stays up.
     */
    private void saveAccProPic() {

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), "jalvaTia error: Please allow permission to WRITE EXTERNAL STORAGE at App settings.", Toast.LENGTH_SHORT).show();

            enableBut();
        }
        else {
            // create byte array for profile with version num and num length infor

            byte[] phoNumB = act_MainActivity.accPhoNum.getBytes();
            // For a full number of 11 characters and version 2, the trailer is the number, then
            // "11", then "2". A 9-character number gives "09" as its length field.
            byte[] phoNumLenB;
            // Lengths below 10 are zero-padded, so the length field is two characters wide for any
            // length under 100.
            if (act_MainActivity.accPhoNum.length() < 10)
                phoNumLenB = ("0" + String.valueOf(act_MainActivity.accPhoNum.length())).getBytes();
            else
                phoNumLenB = String.valueOf(act_MainActivity.accPhoNum.length()).getBytes();

            byte[] accUserPicVerB = String.valueOf(act_MainActivity.accUserPicVer).getBytes();

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            // The upload copy is a fixed 180 by 180 pixels, whatever screenFactor is.
            Bitmap scaledPic = Bitmap.createScaledBitmap(dispProPic, 180, 180, false);
            scaledPic.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            byte[] tabAccPicBytes = bytes.toByteArray();

            // The array size is the sum of the four parts, and each arraycopy offset is the
            // running total of the parts copied before it.
            byteArrayFinal = new byte[tabAccPicBytes.length + phoNumB.length + phoNumLenB.length + accUserPicVerB.length];
            System.arraycopy(tabAccPicBytes,0, byteArrayFinal, 0, tabAccPicBytes.length);
            System.arraycopy(phoNumB,0, byteArrayFinal, tabAccPicBytes.length, phoNumB.length);
            System.arraycopy(phoNumLenB,0, byteArrayFinal, tabAccPicBytes.length + phoNumB.length, phoNumLenB.length);
            System.arraycopy(accUserPicVerB,0, byteArrayFinal, tabAccPicBytes.length + phoNumB.length + phoNumLenB.length, accUserPicVerB.length);

            if (actSubr_Utilities.createFolder(getContext())) {
                // Save 1st image with pro pic ver as byte array at the back (for upload)
                try {

                    String sdCard = new File(getActivity().getExternalFilesDir(""), "/jalvaTia/.Data").toString();
                    File imgFile = new File(sdCard, "0001.bin");
                    FileOutputStream out = new FileOutputStream(imgFile);
                    out.write(byteArrayFinal);
                    out.flush();
                    out.close();

                    String sdCard2 = new File(getActivity().getExternalFilesDir(""), "/jalvaTia/.Data").toString();
                    File imgFile2 = new File(sdCard2, "0002.bin");
                    FileOutputStream out2 = new FileOutputStream(imgFile2);
                    out2.write(tabAccPicBytes);
                    out2.flush();
                    out2.close();

                    // The service receives the number, the picture version and the upAccPic flag
                    // as extras.
                    Intent transIntent = new Intent(getActivity(), serviceSavePicToFb.class);
                    transIntent.putExtra("phonum", act_MainActivity.accPhoNum);
                    transIntent.putExtra("accUserPicVer", act_MainActivity.accUserPicVer);
                    transIntent.putExtra("upAccPic", upAccPic);
                    getActivity().startService(transIntent);
                }
                catch (Exception e) {
                    Toast.makeText(getContext(), "weLccate error: Unable to save user file to external drive.", Toast.LENGTH_SHORT).show();

                    enableBut();

                }
            }
            else {
                Toast.makeText(getContext(), "weLccate error: Unable to create user folder.", Toast.LENGTH_SHORT).show();

                enableBut();

            }
        }
    }

    /**
     * This inserts the bitmap into the shared MediaStore images under the title "Title" and parses
     * the returned content path into a Uri.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String title = "Title";
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, title, null);
        return Uri.parse(path);

    }

    /**
     * This shows the picture that saveAccProPicLocal cached for the current number, scaled to 400
     * times screenFactor with a white border. Only the missing-file branch replaces dispProPic; a
     * read error leaves the display as it was and shows a toast.
     */
    private void recallProPicFrInt() {

        // recall pro pic
        String picPath = getActivity().getExternalFilesDir("") + "/jalvaTia/.Data/" + act_MainActivity.accPhoNum + ".png";
        File imgFile1 = new  File(picPath);
        if(imgFile1.exists()){
            try {
                byte[] picBytes = new byte[(int) imgFile1.length()];
                FileInputStream in = new FileInputStream(imgFile1);
                in.read(picBytes);
                in.close();

                Bitmap tempBitmap = BitmapFactory.decodeByteArray(picBytes, 0, picBytes.length);
                tempBitmap = Bitmap.createScaledBitmap(tempBitmap, (int)(act_MainActivity.screenFactor*400f), (int)(act_MainActivity.screenFactor*400f), false);
                imgAccProPic.setImageBitmap(actSubr_Utilities.addImageBorder(getContext(), tempBitmap, ContextCompat.getColor(getContext(), R.color.white), 0));
            }
            catch (IOException e) {
                Toast.makeText(getContext(), "jalvaTia error: Unable to get profile picture from external drive.", Toast.LENGTH_SHORT).show();
            }
        }
        else {

            dispProPic = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_defaccpropic);
            dispProPic = Bitmap.createScaledBitmap(dispProPic, (int) (act_MainActivity.screenFactor*400f), (int) (act_MainActivity.screenFactor*400f), false);
            imgAccProPic.setImageBitmap(dispProPic);
        }

    }

    private void recallProPicFrFirebase() {

        // The service fetches the stored picture for this number, and the fragment does not wait
        // for it.
        Intent intent = new Intent(getActivity(), serviceRecalPicFrFb.class);
        intent.putExtra("phonum", act_MainActivity.accPhoNum);
        getActivity().startService(intent);

    }

    /**
     * This creates an empty MediaStore entry and passes it as EXTRA_OUTPUT, so the camera writes
     * the full-size photo there instead of returning a thumbnail. The result arrives as request
     * code 0 and is read back from uri.
     */
    private void getImageFromCamera() {

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), "jalvaTia error: Please allow permission to CAMERA at App settings.", Toast.LENGTH_SHORT).show();
        }
        else {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "me");
            values.put(MediaStore.Images.Media.DESCRIPTION, "");
            uri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Request code 1; the chooser lets the user pick any app that handles image picking.
     */
    private void getImageFromGallery() {

        GalIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        GalIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(GalIntent, "Select Picture From"), 1);

    }

    /**
     * Results are routed by request code: 0 camera, 1 gallery, 2 crop, REQ_USER_CONSENT the SMS
     * consent screen. Camera and gallery images are shrunk and passed to the crop activity, and
     * the crop result goes to doProPic. Every failed or cancelled picture step re-enables the
     * buttons with a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Boolean loadFailed = false;

        if ((requestCode == 0) && (resultCode == Activity.RESULT_OK)) {

            try {

                // The photo is read back from the uri the camera wrote to; a missing or unreadable
                // entry falls into the catch and re-enables the buttons.
                Bitmap camBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                BitmapCompat.getAllocationByteCount(camBitmap);
                // The integer ratio brings the shorter side down to about 1000 pixels. 4000 by
                // 3000 gives 3000/1000 = 3 and becomes 1333 by 1000; 1500 by 1200 gives 1 and
                // stays as it is. A short side under 1000 gives 0, which is raised to 1 so the
                // division below never divides by zero.
                int ratio;

                int width, height;
                width = camBitmap.getWidth();
                height = camBitmap.getHeight();

                if (width > height) {
                    ratio = height/1000;
                }
                else if (width < height) {
                    ratio = width/1000;
                }
                else {
                    ratio = height/1000;
                }

                if (ratio == 0)
                    ratio = 1;

                width = width/ratio;
                height = height/ratio;

                camBitmap = Bitmap.createScaledBitmap(camBitmap, width, height, false);

                // The shrunk copy is saved as a new MediaStore image, and its uri string goes to
                // the crop activity as imagePath under request code 2.
                uri = Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), camBitmap, "me", null));
                Intent cropAccProPic = new Intent(getActivity(), actSubr_AccCropProPic.class);
                cropAccProPic.putExtra("imagePath", uri.toString());
                startActivityForResult(cropAccProPic, 2);
            }
            catch (Exception e) {
                enableBut();

                Toast.makeText(getActivity(), "jalvaTia error: Unable to create profile picture. Please try another picture.", Toast.LENGTH_SHORT).show();
            }

        }
        else if ((requestCode == 0) && (resultCode != Activity.RESULT_OK) ) {

            enableBut();

            Toast.makeText(getActivity(), "jalvaTia: Abort create profile picture.", Toast.LENGTH_SHORT).show();
        }
        else if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {

            if (null != data) {

                // Gallery results are written to a temporary file under .Data, so the storage
                // permission is checked before anything is decoded.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    enableBut();

                    Toast.makeText(getActivity(), "jalvaTia error: Please allow permission to WRITE EXTERNAL STORAGE at App settings.", Toast.LENGTH_SHORT).show();
                }
                else {

                    Uri selectedImage = data.getData();
                    Bitmap imgFromAppBitmap = null;

                    // stays failed unless the picture is decoded from a content or file uri
                    loadFailed = true;

                    // Content uris are opened through the resolver and the stream is closed after
                    // decoding; file uris are decoded through the resolver too.
                    String scheme = selectedImage.getScheme();
                    if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                        try {
                            InputStream in = getActivity().getContentResolver().openInputStream(selectedImage);
                            imgFromAppBitmap = BitmapFactory.decodeStream(in);
                            in.close();
                            loadFailed = false;
                        }
                        catch (Exception e) {

                            enableBut();

                            Toast.makeText(getActivity(), "jalvaTia error: Unable to create profile picture. Please try another picture.", Toast.LENGTH_SHORT).show();

                            loadFailed = true;
                        }
                    }
                    else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                        try {
                            int load_size = Math.round((new File(selectedImage.getPath())).length());
                            imgFromAppBitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(selectedImage));
                            loadFailed = false;
                        }
                        catch (Exception e) {

                            enableBut();

                            Toast.makeText(getActivity(), "jalvaTia error: Unable to create profile picture. Please try another picture.", Toast.LENGTH_SHORT).show();

                            loadFailed = true;
                        }
                    }

                    // The picture is shrunk with the same shorter-side-to-1000 ratio as the camera
                    // path before a temporary PNG is saved.
                    if (!loadFailed) {
                        try {

                            int ratio;

                            int width, height;
                            width = imgFromAppBitmap.getWidth();
                            height = imgFromAppBitmap.getHeight();
                            if (width > height) {
                                ratio = height/1000;
                            }
                            else if (width < height) {
                                ratio = width/1000;
                            }
                            else {
                                ratio = height/1000;
                            }
                            if (ratio == 0)
                                ratio = 1;
                            width = width/ratio;
                            height = height/ratio;

                            imgFromAppBitmap = Bitmap.createScaledBitmap(imgFromAppBitmap, width, height, false);

                            // The folders are created on demand: the app folder with mkdirs, then
                            // .Data. The .nomedia marker is added only when .Data was created just
                            // now, which stops the media scanner from indexing the cached
                            // pictures.
                            File dir = new File(getActivity().getExternalFilesDir("") + "/jalvaTia");
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }

                            File mydir = new File(getActivity().getExternalFilesDir(""), "/jalvaTia/.Data");
                            if (mydir.mkdir()) {

                                File nomedia = new File(getActivity().getExternalFilesDir("") + "/jalvaTia/.Data/.nomedia");
                                if (!nomedia.exists()) {
                                    nomedia.createNewFile();
                                }
                            }
                            String sdCard = mydir.toString();
                            // tmp.png is overwritten on every gallery pick.
                            File tmpFile = new File(sdCard, "tmp.png");
                            FileOutputStream out = new FileOutputStream(tmpFile);
                            imgFromAppBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.close();

                            // The uri is rebuilt from the same path, so the crop activity reads
                            // the file just written.
                            uri = Uri.fromFile(new File(getActivity().getExternalFilesDir(""), "/jalvaTia/.Data/tmp.png"));
                            Intent cropAccProPic = new Intent(getActivity(), actSubr_AccCropProPic.class);
                            cropAccProPic.putExtra("imagePath", uri.toString());
                            startActivityForResult(cropAccProPic, 2);
                        } catch (Exception e) {

                            enableBut();

                            Toast.makeText(getActivity(), "jalvaTia error: Unable to create profile picture. Please try another picture.", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
            else {

                enableBut();

                Toast.makeText(getActivity(), "jalvaTia error: Unable to create profile picture. Please try another picture.", Toast.LENGTH_SHORT).show();
            }
        }
        else if ((requestCode == 1) && (resultCode != Activity.RESULT_OK)) {

            enableBut();

            Toast.makeText(getActivity(), "jalvaTia: Abort create profile picture.", Toast.LENGTH_SHORT).show();
        }
        else if ((requestCode == 2) && (resultCode == Activity.RESULT_OK)) {

            // The crop activity returns the cropped image as a uri string in retUriPath. It is
            // scaled to display size, 400 times screenFactor, before doProPic masks it.
            String result = data.getStringExtra("retUriPath");

            try {
                saveProPic = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.parse(result));
                saveProPic = Bitmap.createScaledBitmap(saveProPic, (int)(act_MainActivity.screenFactor*400f), (int)(act_MainActivity.screenFactor*400f), false);
                doProPic();
            }
            catch (Exception e) {
                enableBut();

                Toast.makeText(getActivity(), "jalvaTia error: Unable to create profile picture. Please try another picture.", Toast.LENGTH_SHORT).show();
            }
        }
        else if ((requestCode == 2) && (resultCode != Activity.RESULT_OK)) {

            enableBut();

            Toast.makeText(getActivity(), "jalvaTia: Abort create profile picture.", Toast.LENGTH_SHORT).show();
        }
        else if ((requestCode == REQ_USER_CONSENT) && (resultCode == Activity.RESULT_OK) && (data != null)){

            // full text of the consented SMS
            String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
            // One consented message ends the request, so the receiver is unregistered whether or
            // not the tag matched.
            getOtpFromMessage(message);

            if (callSmsBcRx) {
                callSmsBcRx = false;
                getActivity().unregisterReceiver(smsBroadcastReceiver);
            }
        }
        else if ((requestCode == REQ_USER_CONSENT) && (resultCode != Activity.RESULT_CANCELED)){

            // Result codes other than OK and cancelled still try to parse a message. A null intent
            // passes null, which getOtpFromMessage reports as a failure.
            getOtpFromMessage(data == null ? null : data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE));

            if (callSmsBcRx) {
                callSmsBcRx = false;
                getActivity().unregisterReceiver(smsBroadcastReceiver);
            }
        }
        else if ((requestCode == REQ_USER_CONSENT) && (resultCode == Activity.RESULT_CANCELED)){

            // Declining consent ends the request: the receiver and countdown are torn down, and
            // the button keeps its REQUEST OTP label.
            if (callSmsBcRx) {
                callSmsBcRx = false;
                getActivity().unregisterReceiver(smsBroadcastReceiver);
            }
            if (act_MainActivity.waitTimer2 != null) {
                act_MainActivity.waitTimer2.cancel();
                act_MainActivity.waitTimer2 = null;
            }

            Toast.makeText(getActivity(), "jalvaTia: Aborted REQ-OTP.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This fills in optPass and moves to the CHECK OTP step in the same way as the success branch
     * of getOtpFromMessage, but without checking any message.
     */
    private void getOtpFromAllow() {

        txtUserOtp.setText(String.valueOf(optPass));

        linearLayout20.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
        txtUserPhoNum.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        txtUserPhoNum.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        txtUserPhoNum.setEnabled(false);

        linearLayout21.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
        txtUserOtp.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        txtUserOtp.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.cornFlowerBlue), PorterDuff.Mode.SRC_ATOP);
        txtUserOtp.setEnabled(true);
        txtUserOtp.requestFocus();

        cmdLogin.setText("CHECK OTP");
        Toast.makeText(getActivity(), "jalvaTia: Success. OTP is " + String.valueOf(optPass) + ".", Toast.LENGTH_SHORT).show();
    }

    /**
     * The OTP never travels in the SMS. The message only has to start with the REQ-OTP prefix and
     * this request's getReqOtp; the locally drawn optPass is then placed in the field for CHECK
     * OTP. With getReqOtp 123456789, a message starting "jalvaTia REQ-OTP-123456789" is accepted,
     * and one from an earlier request is not. The countdown keeps running until chkOtp cancels it.
     */
    private void getOtpFromMessage(String message) {

        if (message != null && message.startsWith("jalvaTia REQ-OTP-" + String.valueOf(getReqOtp))) {
            txtUserOtp.setText(String.valueOf(optPass));

            linearLayout20.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
            txtUserPhoNum.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            txtUserPhoNum.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            txtUserPhoNum.setEnabled(false);

            linearLayout21.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
            txtUserOtp.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            txtUserOtp.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.cornFlowerBlue), PorterDuff.Mode.SRC_ATOP);
            txtUserOtp.setEnabled(true);
            txtUserOtp.requestFocus();

            cmdLogin.setText("CHECK OTP");
            Toast.makeText(getActivity(), "jalvaTia: Success. OTP is " + String.valueOf(optPass) + ".", Toast.LENGTH_SHORT).show();
        }
        else {

            Toast.makeText(getActivity(), "jalvaTia error: Fail to obtain OTP. Please try again.", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * The receiver forwards the consent intent it gets for a matching SMS, and onSuccess launches
     * it with REQ_USER_CONSENT, so the answer arrives in onActivityResult. Registration names
     * SmsRetriever.SEND_PERMISSION, so only a sender holding that permission can deliver the
     * broadcast. Callers set callSmsBcRx so the receiver is later unregistered exactly once.
     */
    private void registerBroadcastReceiver() {
        smsBroadcastReceiver = new SmsBroadcastReceiver();

        smsBroadcastReceiver.smsBroadcastReceiverListener = new SmsBroadcastReceiver.SmsBroadcastReceiverListener() {
            @Override
            public void onSuccess(Intent intent) {

                startActivityForResult(intent, REQ_USER_CONSENT);
            }

            @Override
            public void onFailure() {

            }
        };

        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        getActivity().registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);

    }

    /**
     * This non-cancelable explanation is shown before each REQ-OTP. Agree sets up the receiver,
     * the consent listener and the countdown, draws both codes, and opens the SMS app addressed to
     * the user's own number with the tagged body. Cancel normally just closes the dialog; for
     * numbers starting with a fixed prefix it fills in a fresh OTP and moves straight to CHECK OTP
     * without any SMS.
     */
    public class SmsOtpDialog {
        public void showDialog(Activity activity, String msg1, String msg2){
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_smsotp);

            TextView msgTxt = (TextView)dialog.findViewById(R.id.txtView_Msg);
            msgTxt.setText(msg1);
            TextView msgTxt2 = (TextView)dialog.findViewById(R.id.txtView_Msg2);
            msgTxt2.setText(msg2);

            final Button btnAgree = (Button) dialog.findViewById(R.id.btn_Agree);
            final Button btnCancel = (Button) dialog.findViewById(R.id.btn_Cancel);

            btnAgree.setTextColor(getResources().getColor(R.color.white));
            btnCancel.setTextColor(getResources().getColor(R.color.white));

            btnAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    btnAgree.setTextColor(getResources().getColor(R.color.lightGray));
                    btnCancel.setTextColor(getResources().getColor(R.color.lightGray));

                    // The receiver and consent listener are set up before the SMS app opens, so
                    // the self-sent message can be caught when it comes back.
                    callSmsBcRx = true;
                    registerBroadcastReceiver();
                    startSmsUserConsent();
                    counterInt = 0;
                    timer();

                    // Both codes are drawn fresh for every request, so a message carrying an older
                    // tag no longer matches.
                    optPass = new SecureRandom().nextInt(9000) + 1000;
                    // getReqOtp is always nine digits: 100000000 plus a value below 900000000.
                    getReqOtp = new SecureRandom().nextInt(900000000) + 100000000;
                    String smsReceipt = "smsto:" + userPhoNum;
                    // The body starts with the tag that getOtpFromMessage matches; the rest is
                    // text for the user reading it in the SMS app.
                    String tmpSmsBody = "jalvaTia REQ-OTP-" + getReqOtp + ". Do not close jalvaTia. Please send this SMS and wait for message to be received. You will be ask to allow jalvaTia to read the message. After which, please return to jalvaTia. Thank you.";

                    Intent sendSms = new Intent(Intent.ACTION_SENDTO);
                    sendSms.setData(Uri.parse(smsReceipt));
                    sendSms.putExtra("sms_body", tmpSmsBody);

                    // If no app can handle smsto, nothing is sent; the countdown still runs and
                    // returns the form to REQUEST OTP after sixty seconds.
                    if (sendSms.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(sendSms);
                    }

                    dialog.dismiss();

                    // The buttons come back while the user is in the SMS app, and the label still
                    // reads REQUEST OTP. Pressing it again tears down this request's timer and
                    // receiver.
                    enableBut();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    btnAgree.setTextColor(getResources().getColor(R.color.lightGray));
                    btnCancel.setTextColor(getResources().getColor(R.color.lightGray));

                    // Numbers with this fixed prefix skip the SMS round trip; a new OTP is written
                    // straight into the field and the button moves to CHECK OTP.
                    if (userPhoNum.startsWith("+650000000")) {
                        optPass = new SecureRandom().nextInt(9000) + 1000;
                        txtUserOtp.setText(String.valueOf(optPass));

                        linearLayout20.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
                        txtUserPhoNum.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        txtUserPhoNum.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                        txtUserPhoNum.setEnabled(false);

                        linearLayout21.setBackgroundResource(R.drawable.bordercust_cornflowerblue100501white);
                        txtUserOtp.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        txtUserOtp.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.cornFlowerBlue), PorterDuff.Mode.SRC_ATOP);
                        txtUserOtp.setEnabled(true);
                        txtUserOtp.requestFocus();

                        cmdLogin.setText("CHECK OTP");
                    }

                    dialog.dismiss();

                    enableBut();
                }
            });

            dialog.show();

        }
    }

    /**
     * All three entries must be six characters, the old one must equal the stored password, and
     * the new one must equal its confirmation. Each failure dismisses the dialog, shows a toast
     * and re-enables the buttons. On success the overlay goes up and serviceChgePwd receives the
     * new password.
     */
    private class ChgePasswordDialog {

        private void showDialog(Context context, String message){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_chgepassword);

            TextView msgTxt = (TextView)dialog.findViewById(R.id.txtView_Msg);
            msgTxt.setText(message);

            final Button btnOk = (Button) dialog.findViewById(R.id.btn_Ok);
            final Button btnCancel = (Button) dialog.findViewById(R.id.btn_Cancel);

            btnOk.setTextColor(getResources().getColor(R.color.white));
            btnCancel.setTextColor(getResources().getColor(R.color.white));

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    btnOk.setTextColor(getResources().getColor(R.color.lightGray));
                    btnCancel.setTextColor(getResources().getColor(R.color.lightGray));

                    TextView oldPass = (TextView)dialog.findViewById(R.id.edText_EntOldPassword);
                    String oldPassTemp = oldPass.getText().toString();
                    TextView newPass = (TextView)dialog.findViewById(R.id.edText_EntNewPassword);
                    String newPassTemp = newPass.getText().toString();
                    TextView cfmNewPass = (TextView)dialog.findViewById(R.id.edText_CfmNewPassword);
                    // tempStr is reused here for the confirmation entry, overwriting whatever it
                    // held.
                    tempStr = cfmNewPass.getText().toString();

                    charLen = oldPassTemp.length();
                    if (charLen != 6) {

                        Toast.makeText(getActivity(), "jalvaTia error: Invalid old password length.", Toast.LENGTH_SHORT).show();

                        dialog.dismiss();

                        enableBut();
                    }
                    else {
                        charLen = newPassTemp.length();
                        if (charLen != 6) {

                            Toast.makeText(getActivity(), "jalvaTia error: Invalid new password length.", Toast.LENGTH_SHORT).show();

                            dialog.dismiss();

                            enableBut();

                        }
                        else {
                            charLen = tempStr.length();
                            if (charLen != 6) {

                                Toast.makeText(getActivity(), "jalvaTia error: Invalid new password length.", Toast.LENGTH_SHORT).show();

                                dialog.dismiss();

                                enableBut();

                            }
                            else {

                                TF = actSubr_Utilities.checkNetworkConnection(getContext());
                                if (!TF) {
                                    Toast.makeText(getActivity(), "jalvaTia error: Weak or no internet connection.", Toast.LENGTH_SHORT).show();

                                    dialog.dismiss();

                                    enableBut();

                                }
                                else {
                                    // The old password is compared with the locally stored
                                    // accUserPwd, not with the server.
                                    if (oldPassTemp.equals(act_MainActivity.accUserPwd)) {
                                        if (newPassTemp.equals(tempStr)) {

                                            prgBarSet();

                                            dialog.dismiss();

                                            Intent transIntent = new Intent(getActivity(), serviceChgePwd.class);
                                            transIntent.putExtra("newPwd", tempStr);
                                            getActivity().startService(transIntent);
                                        }
                                        else {
                                            enableBut();

                                            Toast.makeText(getActivity(), "jalvaTia error: Wrong new password.", Toast.LENGTH_SHORT).show();

                                            dialog.dismiss();
                                        }
                                    }
                                    else {
                                        enableBut();

                                        Toast.makeText(getActivity(), "jalvaTia error: Wrong old password.", Toast.LENGTH_SHORT).show();

                                        dialog.dismiss();
                                    }

                                }
                            }
                        }
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    btnOk.setTextColor(getResources().getColor(R.color.lightGray));
                    btnCancel.setTextColor(getResources().getColor(R.color.lightGray));

                    dialog.dismiss();

                    enableBut();

                }
            });

            dialog.show();

        }

    }

    /**
     * Confirm checks the connection, raises the overlay, and passes the number and stored password
     * to serviceUserDelAcc. Cancel only re-enables the buttons.
     */
    private class DelAccDialog {
        private void showDialog(Context context, String message){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_delacc);

            TextView msgTxt = (TextView)dialog.findViewById(R.id.txtView_Msg);
            msgTxt.setText(message);

            final Button btnCfm = (Button) dialog.findViewById(R.id.btn_Cfm);
            final Button btnCancel = (Button) dialog.findViewById(R.id.btn_Cancel);

            btnCfm.setTextColor(getResources().getColor(R.color.white));
            btnCancel.setTextColor(getResources().getColor(R.color.white));

            btnCfm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    btnCfm.setTextColor(getResources().getColor(R.color.lightGray));
                    btnCancel.setTextColor(getResources().getColor(R.color.lightGray));

                    TF = actSubr_Utilities.checkNetworkConnection(getContext());
                    if (!TF) {
                        Toast.makeText(getActivity(), "jalvaTia error: Weak or no internet connection.", Toast.LENGTH_SHORT).show();

                        dialog.dismiss();

                        enableBut();

                    }
                    else {

                        prgBarSet();

                        dialog.dismiss();

                        Intent transIntent = new Intent(getActivity(), serviceUserDelAcc.class);
                        transIntent.putExtra("phonum", act_MainActivity.accPhoNum);
                        transIntent.putExtra("password", act_MainActivity.accUserPwd);
                        getActivity().startService(transIntent);
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    btnCfm.setTextColor(getResources().getColor(R.color.lightGray));
                    btnCancel.setTextColor(getResources().getColor(R.color.lightGray));

                    dialog.dismiss();

                    enableBut();

                }
            });

            dialog.show();
        }
    }

    /**
     * The new name is taken as typed, with no length check, and passed to serviceChgeUsername
     * under the overlay. Without a connection the overlay is cleared and the buttons return.
     */
    private class ChgeUsernameDialog {
        private void showDialog(Context context, String message){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_chgeusername);

            TextView msgTxt = (TextView)dialog.findViewById(R.id.txtView_Msg);
            msgTxt.setText(message);

            final Button btnOk = (Button) dialog.findViewById(R.id.btn_Ok);
            final Button btnCancel = (Button) dialog.findViewById(R.id.btn_Cancel);

            btnOk.setTextColor(getResources().getColor(R.color.white));
            btnCancel.setTextColor(getResources().getColor(R.color.white));


            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    btnOk.setTextColor(getResources().getColor(R.color.lightGray));
                    btnCancel.setTextColor(getResources().getColor(R.color.lightGray));

                    TextView chgeUsername = (TextView)dialog.findViewById(R.id.edText_EntNewUsername);
                    tempStr = chgeUsername.getText().toString();

                    prgBarSet();

                    TF = actSubr_Utilities.checkNetworkConnection(getContext());
                    if (!TF) {
                        prgBarClear();

                        Toast.makeText(getActivity(), "jalvaTia error: Weak or no internet connection.", Toast.LENGTH_SHORT).show();

                        dialog.dismiss();

                        enableBut();

                    }
                    else {

                        prgBarSet();

                        dialog.dismiss();

                        Intent transIntent = new Intent(getActivity(), serviceChgeUsername.class);
                        transIntent.putExtra("newUsername", tempStr);
                        getActivity().startService(transIntent);
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    btnOk.setTextColor(getResources().getColor(R.color.lightGray));
                    btnCancel.setTextColor(getResources().getColor(R.color.lightGray));

                    dialog.dismiss();

                    enableBut();

                }
            });

            dialog.show();
        }
    }

    /**
     * Gallery and camera dismiss the dialog before launching, and the buttons stay disabled until
     * onActivityResult finishes. Cancel re-enables them.
     */
    private class SelPicDialog {
        private void showDialog(Context context, String message){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_selpic);

            TextView msgTxt = (TextView)dialog.findViewById(R.id.txtView_Msg);
            msgTxt.setText(message);

            final Button btnGallery = (Button) dialog.findViewById(R.id.btn_Gallery);
            final Button btnCamera = (Button) dialog.findViewById(R.id.btn_Camera);
            final Button btnCancel = (Button) dialog.findViewById(R.id.btn_Cancel);

            btnGallery.setTextColor(getResources().getColor(R.color.white));
            btnCamera.setTextColor(getResources().getColor(R.color.white));
            btnCancel.setTextColor(getResources().getColor(R.color.white));

            btnGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    btnGallery.setTextColor(getResources().getColor(R.color.lightGray));
                    btnCamera.setTextColor(getResources().getColor(R.color.lightGray));
                    btnCancel.setTextColor(getResources().getColor(R.color.lightGray));

                    dialog.dismiss();

                    getImageFromGallery();

                }
            });
            btnCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    btnGallery.setTextColor(getResources().getColor(R.color.lightGray));
                    btnCamera.setTextColor(getResources().getColor(R.color.lightGray));
                    btnCancel.setTextColor(getResources().getColor(R.color.lightGray));

                    dialog.dismiss();

                    getImageFromCamera();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    btnGallery.setTextColor(getResources().getColor(R.color.lightGray));
                    btnCamera.setTextColor(getResources().getColor(R.color.lightGray));
                    btnCancel.setTextColor(getResources().getColor(R.color.lightGray));

                    dialog.dismiss();

                    if (act_MainActivity.accConfigStatus == 1) {
                        enableBut();
                    }
                    else {

                        enableBut();
                    }
                }
            });

            dialog.show();
        }
    }

    /**
     * doProPic shows this only in state 2, with the new circular picture as preview. Confirm sets
     * upAccPic and calls saveAccProPic, which uploads under the overlay. Cancel leaves the
     * displayed picture unchanged, although dispProPic still holds the new one.
     */
    private class UpdateAccPicDialog {
        private void showDialog(Context context, String message){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_updaccpic);

            TextView msgTxt = (TextView)dialog.findViewById(R.id.txtView_Msg);
            msgTxt.setText(message);

            ImageView userProPic = (ImageView)dialog.findViewById(R.id.img_userProPic);
            userProPic.setImageBitmap(dispProPic);

            final Button btnCfm = (Button) dialog.findViewById(R.id.btn_Cfm);
            final Button btnCancel = (Button) dialog.findViewById(R.id.btn_Cancel);

            btnCfm.setTextColor(getResources().getColor(R.color.white));
            btnCancel.setTextColor(getResources().getColor(R.color.white));

            btnCfm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    btnCfm.setTextColor(getResources().getColor(R.color.lightGray));
                    btnCancel.setTextColor(getResources().getColor(R.color.lightGray));

                    prgBarSet();

                    TF = actSubr_Utilities.checkNetworkConnection(getContext());
                    if (!TF) {
                        prgBarClear();

                        Toast.makeText(getActivity(), "jalvaTia error: Weak or no internet connection.", Toast.LENGTH_SHORT).show();

                        dialog.dismiss();

                        enableBut();
                    }
                    else {

                        // upAccPic is set before saveAccProPic, so the service intent carries
                        // true.
                        upAccPic = true;
                        prgBarSet();

                        dialog.dismiss();

                        saveAccProPic();
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    btnCfm.setTextColor(getResources().getColor(R.color.lightGray));
                    btnCancel.setTextColor(getResources().getColor(R.color.lightGray));

                    dialog.dismiss();

                    enableBut();
                }
            });

            dialog.show();
        }
    }

    /**
     * The cropped square is masked into a circle. A black circle of radius width/2 is drawn on a
     * transparent canvas, then the picture is drawn with SRC_IN, so only pixels inside the circle
     * survive and the corners stay transparent. With a 600 by 600 input the circle is centred at
     * 300,300 with radius 300. The radius uses the width only, so the input must be square, which
     * the equal-sided scaling in onActivityResult ensures.
     */
    private void doProPic() {

        // crop the picture into a circle
        dispProPic = Bitmap.createBitmap(saveProPic.getWidth(), saveProPic.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dispProPic);

        final int color = Color.BLACK;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, saveProPic.getWidth(), saveProPic.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(color);
        // The centre and radius come from integer divisions, so a 601-pixel-wide picture uses
        // centre 300 and radius 300.
        canvas.drawCircle(saveProPic.getWidth() / 2, saveProPic.getHeight() / 2, saveProPic.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(saveProPic, rect, rect, paint);

        // A logged-in account asks for confirmation before uploading. Before the account exists,
        // the picture is only shown and flagged, and createUserFireBase uploads it later.
        if (act_MainActivity.accConfigStatus == 2) {
            new UpdateAccPicDialog().showDialog(getContext(), "Update jalvaTia Account Picture");
        }
        else {
            imgAccProPic.setImageBitmap(actSubr_Utilities.addImageBorder(getContext(), dispProPic, ContextCompat.getColor(getContext(), R.color.white), 0));

            accProPicCreate = true;

            enableBut();
        }
    }

    /**
     * The class name is matched against the running-services list. Since Android 8.0
     * getRunningServices reports only the caller's own services, which covers this check because
     * only this app's service is looked up.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list instead of a capped number of entries.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole activity window ignore touches while the spinner shows.
     * Every path that calls this must eventually reach prgBarClear, or the screen stays
     * unresponsive.
     */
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

    /**
     * This reverses onResume: the listener is dropped, a pending notification task is removed so
     * it cannot run against a paused fragment, and tab_account_active is committed as false.
     */
    @Override
    public void onPause() {
        super.onPause();
        mListener.unregisterListener();

        if (taskHandler != null) {
            taskHandler.removeCallbacks(taskRunnable);
            taskHandler = null;
        }

        sharedPreferences  = getContext().getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("tab_account_active", false);
        editor.commit();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * If creation or sign-in was still in flight, a fallback state is persisted. accState 1 keeps
     * the verified number, so the next start resumes at username creation; accState 2 becomes the
     * logged-out state 3. The SMS receiver is released if it is still registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (accState == 1) {

            SharedPreferences.Editor editor = act_MainActivity.sharedPreferences.edit();
            editor.putInt("accConfigStatus", 1);
            editor.putString("accPhoNum", act_MainActivity.accPhoNum);
            editor.putString("accPhoNumNoCty", act_MainActivity.accPhoNumNoCty);
            editor.commit();
        }
        else if (accState == 2) {

            SharedPreferences.Editor editor = act_MainActivity.sharedPreferences.edit();
            editor.putInt("accConfigStatus", 3);
            editor.commit();
        }

        if (callSmsBcRx) {
            callSmsBcRx = false;
            getActivity().unregisterReceiver(smsBroadcastReceiver);
        }
    }
}
