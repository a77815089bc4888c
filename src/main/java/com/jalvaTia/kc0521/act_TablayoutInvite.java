/*
 * Lists the phone's contacts in a searchable list and lets a set-up account invite contacts who
 * have no jalvaTia account, by SMS or WhatsApp. refreshTeb reads the contacts through
 * actSubr_Utilities and hands them to populateList. populateList builds one row per contact in
 * contact order and, once a contacts sync time is stored, marks account holders from the user's
 * data file with a country flag and a profile picture. While a sync is still running, refreshTeb
 * runs itself again every 500 ms. onStateChange rebuilds a single row when booInviteAct reports a
 * change. The per-contact arrays and arrayOfUsers share one index per contact, and onPause undoes
 * what onResume and the refresh loop set up.
 */
package com.jalvaTia.kc0521;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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

/**
 * Receives booInviteAct change calls in onStateChange from the registration made in onResume until
 * onPause unregisters it.
 */
public class act_TablayoutInvite extends Fragment implements booInviteAct.Listener{
    View view;
    /**
     * Backing list of the adapter. populateList appends one row per contact in phonearray order,
     * so a contact's index in namearray, phonearray and phonearraycountry is also its row index
     * for set().
     */
    private ArrayList<LstVwContacts> arrayOfUsers;
    private ContactsInforAdapter adapter;
    /**
     * Static, so it refers to the list of the most recently created view; the row updates cast its
     * adapter back to ContactsInforAdapter to redraw.
     */
    private static ListView lvl;
    private EditText edTextSrhCon;
    private TextView txtViewConSync, txtViewTtlCon;
    private FloatingActionButton fltActBtnRefreshCon;
    /**
     * Shared with the ad listener callbacks, which make the banner visible only after a load
     * succeeds.
     */
    private static AdView mAdView;
    private ProgressBar prgbarWait;
    /**
     * Per-contact arrays split from getUserContacts' result and indexed in parallel.
     * phonearraycountry holds each number in the country-coded form that is compared with the user
     * file and the normalized whatsAppArr. userPhoInfor holds the user's own numeric country code,
     * country letters, full number and number without country code.
     */
    private String[] strRes, namearray, phonearray, phonearraycountry, phonearraycountryTemp, phonearraynocountry, userPhoInfor, whatsAppArr;
    /**
     * userFileStr is the user data file after its first line, as caret-separated text. tempStr and
     * tempInt are scratch values reused for the sync label, a row's flag letters and lookup
     * indexes.
     */
    private String namecsv="", phonecsv="", phonenocountrycsv="", phonecountrycsv="", userFileStr, fileName, tempStr;
    /**
     * Placeholder pictures decoded and scaled in refreshTeb: noAccConPic for contacts without an
     * account, defAccConPic for account holders whose own picture cannot be shown.
     */
    private Bitmap noAccConPic, defAccConPic;
    /**
     * mAdHandler schedules ad retries and mConHandler the repeated tab refresh; onPause cancels
     * both and sets them to null.
     */
    private Handler mAdHandler, mConHandler;
    private Runnable mAdRunnable, mConRunnable;
    private SharedPreferences sharedPreferences;
    /**
     * Name of the SharedPreferences file that holds the contacts sync time and the
     * tab_invite_active flag.
     */
    private static String userDataBase="userData";
    private int tempInt=0;
    /**
     * sendSMS turns false when the user file cannot be read, and row taps then show an error
     * instead of the invite dialog. whatsAppArrChk records that whatsAppArr is already normalized,
     * so each number gets its country code only once.
     */
    private Boolean sendSMS, whatsAppArrChk=false;
    private TextView txtViewLoading;
    /**
     * A new instance is made and registered on each onResume; onPause unregisters it.
     */
    public static booInviteAct mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // refreshTeb needs the inflated views, so a hint that arrives before onCreateView is
        // ignored. uniStr is cleared on each visit to this tab.
        if(isVisibleToUser && getView() != null){
            act_MainActivity.uniStr = "";
            refreshTeb();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.actfrag_tablayoutinvite,container,false);
        lvl = (ListView)view.findViewById(R.id.listView1);
        edTextSrhCon = (EditText)view.findViewById(R.id.edText_SrhCon);
        txtViewConSync = (TextView)view.findViewById(R.id.txtView_ConSync);
        txtViewTtlCon = (TextView)view.findViewById(R.id.txtView_TtlCon);
        fltActBtnRefreshCon = (FloatingActionButton)view.findViewById(R.id.fltActBtn_RefreshCon);
        prgbarWait = (ProgressBar)view.findViewById(R.id.prgbar_Wait);
        txtViewLoading = (TextView)view.findViewById(R.id.txtView_Loading);
        mAdView = (AdView) view.findViewById(R.id.adView);

        txtViewConSync.setText("");
        // Tints the spinner's indeterminate drawable with a fixed colour.
        prgbarWait.getIndeterminateDrawable().setColorFilter(Color.parseColor("#4169E1"), PorterDuff.Mode.MULTIPLY);

        //Subroutine to set listener to listview to allow filtering.
        edTextSrhCon.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) { // No list before the contacts were ever read
                    // Filtering runs off the main thread; publishResults then swaps in the
                    // matching rows.
                    adapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //Get user's whatsapp contacts.
        String[] projection = { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER };
        ContentResolver contentResolver = getContext().getContentResolver();
        // Only phone rows that belong to raw contacts of the WhatsApp account type are returned.
        // These numbers later decide whether the WhatsApp icon and button are shown.
        // The contacts provider refuses the query without READ CONTACTS; refreshTeb tells the user.
        ArrayList<String> wANumberlist = new ArrayList<String>();
        if(ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_CONTACTS)== PackageManager.PERMISSION_GRANTED) {
            // Each result row is one phone number, so a contact with several WhatsApp numbers adds
            // several entries.
            Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, ContactsContract.RawContacts.ACCOUNT_TYPE + "= ?", new String[]{"com.whatsapp"}, null);
            int wANumberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            while (cursor.moveToNext()) {
                wANumberlist.add(cursor.getString(wANumberIndex));
            }
            cursor.close();
        }
        // toArray fills the sized array; no WhatsApp rows give an empty array, and
        // getWhatsAppState then has nothing to do.
        whatsAppArr = new String[wANumberlist.size()];
        whatsAppArr = wANumberlist.toArray(whatsAppArr);
        whatsAppArrChk = false; // Numbers read afresh get their country codes again
        // Normalizing uses the country code last stored in act_MainActivity.phoNumCtyCodNum.
        // refreshTeb stores that code again in states 2 and 3, but it skips normalizing once
        // whatsAppArrChk is set.
        if((act_MainActivity.accConfigStatus==2 || act_MainActivity.accConfigStatus==3) && !whatsAppArrChk){
            getWhatsAppState();
        }

        // The pager's visibility hint can come before this view exists, so the list is loaded with the view.
        refreshTeb();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        sharedPreferences = getContext().getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The flag stays true while the tab is resumed; onPause writes false. commit writes
        // synchronously.
        editor.putBoolean("tab_invite_active", true);
        editor.commit();

        // Listener calls made through this booInviteAct reach onStateChange.
        mListener = new booInviteAct();
        mListener.registerListener(this);

        //Subroutine to load Google Ads Banner.
        loadAd();
    }

    @Override
    public void onStateChange(boolean tIActBool){
        if(tIActBool==true) {
            // Clears the shared flag once the change has been taken.
            booInviteAct.inviteActBool = false;
            //Display contact's profile picture if available, display no account profile picture.
            String[] trgStr = act_MainActivity.trgPhoNum.split("\\u005E");
            int index = Arrays.asList(phonearraycountry).indexOf(trgStr[1]);
            // A number that is not among the listed contacts changes nothing.
            if(index>=0){
                // The contact's country letters; userPhoInfor stays the user's own, which the row taps use.
                tempStr = actSubr_Utilities.getUserCountryCode(getContext(), act_MainActivity.accConfigStatus, trgStr[1], trgStr[1])[1];

                // Letters a, c and e give an account row with flag and picture; any other letter
                // gives a grey row without an account.
                if(trgStr[0].equals("a") || trgStr[0].equals("c") || trgStr[0].equals("e")) {
                    File pictureFileDir = getContext().getExternalFilesDir("");
                    // Pictures are kept per contact under the app's external files directory,
                    // named by the country-coded number.
                    File mypath = new File(pictureFileDir.getAbsolutePath() + "/jalvaTia/.Images/" + phonearraycountry[index] + ".png");
                    if (mypath.exists()) {
                        try{
                            //Read byte from picture file.
                            int size = (int) mypath.length();
                            byte[] bytes = new byte[size];
                            InputStream inputStream = new BufferedInputStream(new FileInputStream(mypath));
                            inputStream.read(bytes);
                            inputStream.close();

                            //Subroutine to get the length of the trailing data from the file.
                            int iLen = bytes.length;
                            // The byte before the last holds one ASCII digit, which gives the
                            // length of the trailing data. For a 1000-byte file whose byte at
                            // index 998 is '5', trailLen is 5.
                            byte[] trailLenByte = Arrays.copyOfRange(bytes, iLen - 2, iLen - 1);
                            int trailLen = Integer.parseInt(new String(trailLenByte));

                            //Subroutine to create image.
                            bytes = Arrays.copyOfRange(bytes, 0, bytes.length - trailLen - 2);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            // Scaled to a fixed 180-unit square times screenFactor, unlike
                            // populateList, which scales by the picture's own size.
                            Bitmap conProPic = Bitmap.createScaledBitmap(bitmap, (int) (180 * act_MainActivity.screenFactor), (int) (180 * act_MainActivity.screenFactor), false);
                            LstVwContacts element = new LstVwContacts(conProPic, namearray[index], phonearray[index], tempStr, 1, "",false);
                            // Replaces the row at the contact's index; notifyDataSetChanged makes
                            // the list redraw it.
                            arrayOfUsers.set(index, element);
                            ((ContactsInforAdapter) lvl.getAdapter()).notifyDataSetChanged();
                        } catch (IOException e) {
                            //Failed to read selected user profile picture.
                            LstVwContacts element = new LstVwContacts(defAccConPic, namearray[index], phonearray[index], tempStr, 1, "",false);
                            arrayOfUsers.set(index, element);
                            ((ContactsInforAdapter) lvl.getAdapter()).notifyDataSetChanged();
                        }
                    }else{
                        //Profile picture not found, display default profile picture.
                        LstVwContacts element = new LstVwContacts(defAccConPic, namearray[index], phonearray[index], tempStr, 1, "",false);
                        arrayOfUsers.set(index, element);
                        ((ContactsInforAdapter) lvl.getAdapter()).notifyDataSetChanged();
                    }
                }else{
                    // The WhatsApp numbers must be normalized before the lookup below can match
                    // the country-coded trgStr[1].
                    if (!whatsAppArrChk) {
                        getWhatsAppState();
                    }

                    //User is not a jalvaTia account.
                    tempInt=-1;
                    // indexOf gives -1 when the number is not a WhatsApp number, and the row then
                    // hides the WhatsApp icon.
                    tempInt = Arrays.asList(whatsAppArr).indexOf(trgStr[1]);

                    LstVwContacts element;
                    if(tempInt>=0){
                        element = new LstVwContacts(noAccConPic, namearray[index], phonearray[index], "none", 0, "",true);
                    }else{
                        element = new LstVwContacts(noAccConPic, namearray[index], phonearray[index], "none", 0, "",false);
                    }
                    arrayOfUsers.set(index, element);
                    ((ContactsInforAdapter) lvl.getAdapter()).notifyDataSetChanged();
                }
                //Get user file if user exists.
                fileName = actSubr_Utilities.getUserFileName(getContext(), ".txt");
                // The name "x" is treated as having no user file.
                if (!fileName.equals("x")) {
                    File myFile = new File(getActivity().getExternalFilesDir("") + "/jalvaTia/.Data/" + fileName);
                    String datastring;
                    try {
                        if (myFile.exists()) {
                            FileInputStream fIn = new FileInputStream(myFile);
                            BufferedReader reader = new BufferedReader(new InputStreamReader(fIn));
                            datastring = reader.readLine();
                            userFileStr = "";
                            while (datastring != null) {
                                datastring = reader.readLine();
                                userFileStr = userFileStr + datastring;
                            }
                            reader.close();
                        } else {
                            Toast.makeText(getContext(),"jalvaTia error: Unable to access folder.", Toast.LENGTH_SHORT).show();
                            // sendSMS stays false, which blocks the invite dialog until the next
                            // refreshTeb sets it true again.
                            sendSMS=false;
                        }
                    } catch (IOException e) {
                        Toast.makeText(getContext(),"jalvaTia error: Unable to access user file.", Toast.LENGTH_SHORT).show();
                        sendSMS=false;
                    }
                }else{
                    Toast.makeText(getContext(),"jalvaTia error: Unable to access user file.", Toast.LENGTH_SHORT).show();
                    sendSMS=false;
                }
                sharedPreferences = getContext().getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
                // "Oops" is the default when no sync time is stored.
                act_MainActivity.accUserConSync = sharedPreferences.getString("accUserConSync", "Oops");
                txtViewConSync.setText("Last contacts sync: " + act_MainActivity.accUserConSync);
            }
        }
    }

    /**
     * Hides the banner until onAdLoaded shows it, so a failed or pending load leaves no empty
     * space.
     */
    private void loadAd(){
        //Subroutine to set ad view.
        mAdView.setVisibility(View.GONE);
        // Initializes the Mobile Ads SDK with the app ID before the first request.
        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                mAdView.setVisibility(View.VISIBLE);
                // Cancels a retry still pending from an earlier failure, since an ad has now
                // loaded.
                if (mAdHandler != null) {
                    mAdHandler.removeCallbacks(mAdRunnable);
                }
            }
            @Override public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                mAdView.setVisibility(View.GONE);
                //Reload Ad request if Ad fails to load.
                if (mAdHandler != null) {
                    mAdHandler.removeCallbacks(mAdRunnable);
                }
                if (!isResumed()) {
                    return; // The tab has paused: no retry
                }
                // Each failure makes a new handler; the previous handler's callback was removed
                // above.
                mAdHandler = new Handler();
                mAdRunnable = new Runnable() {
                    @Override
                    public void run() {
                        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdView.loadAd(adRequest);
                    }
                };
                // Retries the ad load 5 seconds after a failure. It repeats on each further
                // failure until an ad loads or onPause clears the handler; onResume loads again.
                mAdHandler.postDelayed(mAdRunnable,5000);
            }
            // The banner is hidden while an ad's overlay or another app is in front, and it stays
            // hidden after the user returns until a later onAdLoaded shows it.
            @Override public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                mAdView.setVisibility(View.GONE);
            }
            @Override public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                mAdView.setVisibility(View.GONE);
            }
            @Override public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
                mAdView.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Reloads the whole list. It reads the sync state and the user's number details, loads the
     * contacts, and picks populateList mode 0 (plain grey rows) or mode 1 (rows marked from the
     * user file). While states 2 and 3 wait for a sync, it schedules itself again.
     */
    private void refreshTeb(){
        //Turn on progress bar.
        prgBarSet();

        // Clearing the search box fires the text watcher, which filters with an empty string and
        // so shows the full list.
        edTextSrhCon.getText().clear();//Clear search box
        sharedPreferences = getContext().getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
        act_MainActivity.accUserConSync = sharedPreferences.getString("accUserConSync", "Oops");
        // Starts true on each refresh; a failed read of the user file below turns it false.
        sendSMS = true;

        if(act_MainActivity.accConfigStatus==2 || act_MainActivity.accConfigStatus==3) {
            // The four returned values are copied into act_MainActivity in this order: numeric
            // country code, country letters, full number, number without country code.
            userPhoInfor = actSubr_Utilities.getUserCountryCode(getContext(), act_MainActivity.accConfigStatus, act_MainActivity.accPhoNum, act_MainActivity.accPhoNumNoCty);
            act_MainActivity.phoNumCtyCodNum = userPhoInfor[0];
            act_MainActivity.phoNumCtyCodLet = userPhoInfor[1];
            act_MainActivity.accPhoNum = userPhoInfor[2];
            act_MainActivity.accPhoNumNoCty = userPhoInfor[3];

            if (!whatsAppArrChk) {
                getWhatsAppState();
            }

            // A stored sync time becomes the label. Otherwise the label shows the progress in
            // conLoadPct, which the loop at the end refreshes every 500 ms.
            if (!act_MainActivity.accUserConSync.equals("Oops")){
                tempStr="Last contacts sync: " + act_MainActivity.accUserConSync;
            }else{
                tempStr="Syncing contacts with server..." + String.valueOf(act_MainActivity.conLoadPct);
            }
        }

        if(act_MainActivity.accConfigStatus==2) {
            txtViewConSync.setText(tempStr);
            if(!act_MainActivity.stopListener){
                act_MainActivity.accUserConSync.equals("Oops");
            }
        }else if(act_MainActivity.accConfigStatus==3) {
            txtViewConSync.setText(tempStr);
        }else{
            // Other states show no sync label.
            txtViewConSync.setText("");
        }

        // Both permissions are needed: contacts for the list, and external storage for the user
        // file and the pictures.
        if(ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_CONTACTS)== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {
            strRes = actSubr_Utilities.getUserContacts(getContext(), act_MainActivity.phoNumCtyCodNum, act_MainActivity.phoNumCtyCodLet);
            namecsv = strRes[0];
            phonecsv = strRes[1];
            phonenocountrycsv = strRes[2];
            phonecountrycsv = strRes[3];

            // Names are split on control character 6 and numbers on the caret; the four arrays are
            // indexed in parallel, one entry per contact.
            namearray = namecsv.split(String.valueOf((char) 6));
            phonearray = phonecsv.split("\\u005E");
            phonearraynocountry = phonenocountrycsv.split("\\u005E");
            phonearraycountry = phonecountrycsv.split("\\u005E");

            // The total contact count comes from the names array.
            txtViewTtlCon.setText(String.valueOf(namearray.length));

            // Both placeholders are decoded again on each refresh and scaled to a 180-unit square
            // times screenFactor.
            noAccConPic = BitmapFactory.decodeResource(getResources(), R.drawable.icon_noaccpropic);
            noAccConPic = Bitmap.createScaledBitmap(noAccConPic, (int) (180 * act_MainActivity.screenFactor), (int) (180 * act_MainActivity.screenFactor), false);
            defAccConPic = BitmapFactory.decodeResource(getResources(), R.drawable.icon_defaccpropic);
            defAccConPic = Bitmap.createScaledBitmap(defAccConPic, (int) (180 * act_MainActivity.screenFactor), (int) (180 * act_MainActivity.screenFactor), false);

            // Mode 0 is used when the state is not 2 or 3, when the listener is stopped, or when
            // no sync time is stored. The user file is read, and mode 1 used, only after a sync
            // time exists.
            if((act_MainActivity.accConfigStatus!=2 && act_MainActivity.accConfigStatus!=3) || act_MainActivity.stopListener || act_MainActivity.accUserConSync.equals("Oops")) {
                double[] lstVwConDist = new double[phonearray.length];
                populateList(0);
            }else {
                // If the file is missing or cannot be read, populateList is not called, so the
                // previous list stays and sendSMS false stops invites.
                fileName = actSubr_Utilities.getUserFileName(getContext(), ".txt");
                if (!fileName.equals("x")) {
                    File myFile = new File(getActivity().getExternalFilesDir("") + "/jalvaTia/.Data/" + fileName);
                    String datastring;
                    try {
                        if (myFile.exists()) {
                            FileInputStream fIn = new FileInputStream(myFile);
                            BufferedReader reader = new BufferedReader(new InputStreamReader(fIn));
                            // The first line is read and dropped. Each later line is appended with
                            // no separator, and the closing null is appended as the text "null".
                            // For example, the lines "h" and "15550100^US^" give
                            // "15550100^US^null".
                            datastring = reader.readLine();
                            userFileStr = "";
                            while (datastring != null) {
                                datastring = reader.readLine();
                                userFileStr = userFileStr + datastring;
                            }
                            reader.close();
                            populateList(1);
                        } else {
                            Toast.makeText(getContext(),"jalvaTia error: Unable to access user file.", Toast.LENGTH_SHORT).show();
                            sendSMS=false;
                        }
                    } catch (IOException e) {
                        Toast.makeText(getContext(),"jalvaTia error: Unable to access user file.", Toast.LENGTH_SHORT).show();
                        sendSMS=false;
                    }
                }else{
                    Toast.makeText(getContext(),"jalvaTia error: User file not found.", Toast.LENGTH_SHORT).show();
                    sendSMS=false;
                }
            }
        }else{
            Toast.makeText(getActivity(), "jalvaTia error: Please allow permission to READ CONTACTS / WRITE EXTERNAL STORAGE  at App settings.", Toast.LENGTH_SHORT).show();
        }
        //Turn off progress bar.
        prgBarClear();

        // Repeats every 500 ms while state 2 or 3 waits for the first sync time and stopListener
        // is false. Each run rebuilds the list and shows the latest conLoadPct.
        if((act_MainActivity.accConfigStatus==2 || act_MainActivity.accConfigStatus==3) && !act_MainActivity.stopListener && act_MainActivity.accUserConSync.equals("Oops")){
            // Its own handler: onPause cancels it; the ad listener's removeCallbacks does not.
            // A refresh still pending (the tab shown while the loop runs) is cancelled first, so
            // only one loop runs and onPause can stop it.
            if (mConHandler != null) {
                mConHandler.removeCallbacks(mConRunnable);
            }
            mConHandler = new Handler();
            mConRunnable = new Runnable() {
                @Override
                public void run() {
                    refreshTeb();
                }
            };
            mConHandler.postDelayed(mConRunnable, 500);
        }
    }

    /**
     * Normalizes whatsAppArr in place: spaces and hyphens go, then a leading plus is removed or,
     * without one, the user's numeric country code is prepended. For example, with phoNumCtyCodNum
     * "44", "7700 900-123" becomes "447700900123" and "+1 555-0100" becomes "15550100".
     */
    private void getWhatsAppState(){
        //Strip "+" sign from first character and add country code to whatsapp contacts.
        int index=0;
        while(true) {
            if(index>whatsAppArr.length-1){
                break;
            }
            whatsAppArr[index] = whatsAppArr[index].replace(" ", "").replace("-", "");
            String char1 = whatsAppArr[index].substring(0,1);
            if(char1.equals("+")){
                whatsAppArr[index] = whatsAppArr[index].substring(1);
            }else{
                whatsAppArr[index] = act_MainActivity.phoNumCtyCodNum + whatsAppArr[index];
            }
            // Set only inside the loop, so an empty array leaves the flag false and a later call
            // just runs again.
            whatsAppArrChk = true;
            index++;
        }
    }

    /**
     * Rebuilds the adapter from scratch. Mode 0 gives grey rows with no flag and no WhatsApp icon.
     * Mode 1 also reads userFileStr and marks each contact as an account holder or a WhatsApp
     * user.
     */
    private void populateList(int mode){
        int index;
        Boolean whatsAppFlg;
        //Populate all contact list(with names) w/o coloring and has whatsapp or not.
        arrayOfUsers = new ArrayList<LstVwContacts>();
        // ArrayAdapter keeps arrayOfUsers as its own list, so adapter.add appends to it and set()
        // on it replaces rows.
        adapter = new ContactsInforAdapter(getContext(),arrayOfUsers);
        lvl.setAdapter(adapter);
        lvl.setTextFilterEnabled(true);

        index=0;
        // iUser is never changed from false, so mode 0 rows never show the WhatsApp icon and
        // account rows in mode 1 carry false.
        Boolean iUser = false;
        while(true) {
            if(index>phonearray.length-1){
                break;
            }
            LstVwContacts element = new LstVwContacts(noAccConPic, namearray[index], phonearray[index], "none", 0, "", iUser);
            adapter.add(element);

            index++;
        }
        lvl.setAdapter(adapter);
        lvl.setTextFilterEnabled(true);
        //Populate all contact list w/ coloring and has whatsapp or not.
        if(mode==1) {
            // userFileStr holds caret-separated pairs of country-coded number and country letters,
            // ending with the "null" text from the read loop. The copy drops the last piece, so
            // "15550100^US^null" splits into three pieces and keeps "15550100" and "US".
            phonearraycountryTemp = userFileStr.split("\\u005E");
            phonearraycountryTemp = Arrays.copyOf(phonearraycountryTemp, phonearraycountryTemp.length-1);
            //Display contact's profile picture if available, display no account profile picture.
            File pictureFileDir = getContext().getExternalFilesDir("");
            index=0;
            while(true) {
                if(index>phonearray.length-1){
                    break;
                }
                tempStr = "none";
                tempInt=-1;
                // Looks for the contact's country-coded number among the pairs; a hit means the
                // contact has an account.
                tempInt = Arrays.asList(phonearraycountryTemp).indexOf(phonearraycountry[index]);

                if(tempInt>=0){
                    // The entry after the number holds the country letters shown as the flag.
                    tempStr = phonearraycountryTemp[tempInt+1];
                    File mypath = new File(pictureFileDir.getAbsolutePath() + "/jalvaTia/.Images/" + phonearraycountry[index] + ".png");
                    if (mypath.exists()) {
                        try{
                            //Read byte from picture file.
                            int size = (int) mypath.length();
                            byte[] bytes = new byte[size];
                            InputStream inputStream = new BufferedInputStream(new FileInputStream(mypath));
                            inputStream.read(bytes);
                            inputStream.close();

                            //Subroutine to get the length of the trailing data from the file.
                            int iLen = bytes.length;
                            byte[] trailLenByte = Arrays.copyOfRange(bytes, iLen - 2, iLen - 1);
                            int trailLen = Integer.parseInt(new String(trailLenByte));

                            //Subroutine to create image.
                            bytes = Arrays.copyOfRange(bytes, 0, bytes.length - trailLen - 2);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            // Scales by the picture's own width and height times screenFactor.
                            Bitmap conProPic = Bitmap.createScaledBitmap(bitmap, (int) (width * act_MainActivity.screenFactor), (int) (height * act_MainActivity.screenFactor), false);
                            LstVwContacts element = new LstVwContacts(conProPic, namearray[index], phonearray[index], tempStr, 1, "",iUser);
                            arrayOfUsers.set(index, element);
                            ((ContactsInforAdapter) lvl.getAdapter()).notifyDataSetChanged();
                        } catch (IOException e) {
                            //Failed to read selected user's profile picture.
                            LstVwContacts element = new LstVwContacts(defAccConPic,namearray[index], phonearray[index], tempStr, 1, "",iUser);
                            arrayOfUsers.set(index, element);
                            ((ContactsInforAdapter) lvl.getAdapter()).notifyDataSetChanged();
                        }
                    }else{
                        //Profile picture not found, display default profile picture.
                        LstVwContacts element = new LstVwContacts(defAccConPic, namearray[index], phonearray[index], tempStr, 1, "",iUser);
                        arrayOfUsers.set(index, element);
                        ((ContactsInforAdapter) lvl.getAdapter()).notifyDataSetChanged();
                    }
                }else{
                    tempInt=-1;
                    // With no account, the WhatsApp icon depends on whether the normalized
                    // WhatsApp numbers contain this number.
                    tempInt = Arrays.asList(whatsAppArr).indexOf(phonearraycountry[index]);

                    whatsAppFlg = false;
                    if(tempInt>=0){
                        whatsAppFlg = true;
                    }

                    LstVwContacts element = new LstVwContacts(noAccConPic, namearray[index], phonearray[index], "none", 0, "",whatsAppFlg);
                    arrayOfUsers.set(index, element);
                    ((ContactsInforAdapter) lvl.getAdapter()).notifyDataSetChanged();
                }
                index++;
            }
            //Subroutine to start service if current user is a jalvaTia user.
            if (!isMyServiceRunning(serviceCompareCon.class)){
                getActivity().startService(new Intent(getActivity(), serviceCompareCon.class));
            }
        }
    }

    /**
     * Compares the class name with each running service that ActivityManager reports; on newer
     * Android versions that list holds only the app's own services.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens an SMS app addressed to phNum with strMsg already filled in, leaving the send to the
     * user; nothing happens if no app handles smsto.
     */
    private void sendSMSMessage(String phNum, String strMsg) {
        String uriText = "smsto:" + phNum;
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(uriText));
        intent.putExtra("sms_body", strMsg);

        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Opens WhatsApp's click-to-chat web address for phNum with strMsg as the text; phNum is the
     * digits-only, country-coded number built in the row tap.
     */
    private void sendWAMessage(String phNum, String strMsg) {
        Uri uri = Uri.parse("http://wa.me/"+phNum+"?text="+strMsg);
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(sendIntent);
    }

    /**
     * Keeps the full list in mOriginalValues and the shown rows in mDisplayedValues. Both start as
     * the same list, and filtering replaces only mDisplayedValues, with copies of the matching
     * rows.
     */
    private class ContactsInforAdapter extends ArrayAdapter<LstVwContacts> implements Filterable {
        private ArrayList<LstVwContacts> mOriginalValues;
        private ArrayList<LstVwContacts> mDisplayedValues;
        LayoutInflater inflater;

        public ContactsInforAdapter(Context context, ArrayList<LstVwContacts> valueslist) {
            super(context, 0, valueslist);
            mOriginalValues = valueslist;
            mDisplayedValues = valueslist;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Counts the shown rows, so a filter shortens the list.
            return mDisplayedValues.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // Row views are inflated once and reused; the holder keeps their child views, so
            // findViewById runs only for new rows.
            if (convertView == null) {
                holder = new ViewHolder();
                //You have to provide layoutresource here, not view
                convertView = inflater.inflate(R.layout.lstvw_invite, null);
                holder.linlayInvFrdLView = convertView.findViewById(R.id.linlay_InvFrdLView);
                holder.imgConProPic = convertView.findViewById(R.id.img_ConProPic);
                holder.linea = convertView.findViewById(R.id.line_a);
                holder.lineb = convertView.findViewById(R.id.line_b);
                holder.imgViewFlag = convertView.findViewById(R.id.img_ViewFlag);
                holder.imgSms = convertView.findViewById(R.id.img_Sms);
                holder.imgWhatsApp = convertView.findViewById(R.id.img_WhatsApp);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.imgConProPic.setImageBitmap(mDisplayedValues.get(position).accProPic);
            holder.linea.setText(mDisplayedValues.get(position).name);
            holder.lineb.setText(mDisplayedValues.get(position).phoneNum);
            // accCtyFlag holds country letters for account rows and "none" otherwise.
            holder.imgViewFlag.setCountryCode(mDisplayedValues.get(position).accCtyFlag);

            // "none" marks a contact that has no jalvaTia account. Those rows are grey and may
            // show invite icons; account rows show the flag instead.
            if (!mDisplayedValues.get(position).accCtyFlag.equals("none")) {
                holder.imgViewFlag.setVisibility(View.VISIBLE);
                holder.linea.setTextColor(getResources().getColor(R.color.superDarkBlue));
                holder.lineb.setTextColor(getResources().getColor(R.color.superDarkBlue));
                holder.imgSms.setVisibility(View.GONE);
                holder.imgWhatsApp.setVisibility(View.GONE);
                holder.linlayInvFrdLView.setBackgroundColor(getResources().getColor(R.color.white));
            }else{
                holder.imgViewFlag.setVisibility(View.GONE);
                holder.linea.setTextColor(getResources().getColor(R.color.dimGray));
                holder.lineb.setTextColor(getResources().getColor(R.color.dimGray));
                // Without a created account (state 1 or lower), no invite icons are shown, even on
                // rows without an account.
                if (act_MainActivity.accConfigStatus<=1){
                    holder.imgSms.setVisibility(View.GONE);
                    holder.imgWhatsApp.setVisibility(View.GONE);
                }else{
                    holder.imgSms.setVisibility(View.VISIBLE);
                    if(mDisplayedValues.get(position).whatsAppFlag){
                        holder.imgWhatsApp.setVisibility(View.VISIBLE);
                    }else{
                        holder.imgWhatsApp.setVisibility(View.GONE);
                    }
                }
                holder.linlayInvFrdLView.setBackgroundColor(getResources().getColor(R.color.lightWhiteSmoke));

            }

            holder.linlayInvFrdLView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg) {
                    // Invites work only in state 2, after a sync time is stored and while the
                    // listener runs. In state 2 during a sync, a tap does nothing.
                    if (act_MainActivity.accConfigStatus == 2 && !act_MainActivity.stopListener  && !act_MainActivity.accUserConSync.equals("Oops")) {
                        if(sendSMS) {
                            phonearraycountryTemp = userFileStr.split("\\u005E");
                            phonearraycountryTemp = Arrays.copyOf(phonearraycountryTemp, phonearraycountryTemp.length - 1);
                            // The tapped number is normalized like the WhatsApp numbers: spaces
                            // and hyphens are removed, then every plus is removed or the user's
                            // numeric country code is prepended. For example, "+44 7700-900"
                            // becomes "447700900".
                            String tempPhoNum = mDisplayedValues.get(position).phoneNum.replace(" ", "").replace("-", "");
                            tempInt=-1;
                            if(tempPhoNum.substring(0, 1).equals("+")){
                                tempPhoNum=tempPhoNum.replace("+", "");
                                tempInt = Arrays.asList(phonearraycountryTemp).indexOf(tempPhoNum);
                            }else{
                                tempPhoNum = userPhoInfor[0] + tempPhoNum;
                                tempInt = Arrays.asList(phonearraycountryTemp).indexOf(tempPhoNum);
                            }
                            // A number absent from the user file has no account, so the invite
                            // dialog opens; the WhatsApp lookup decides its title and whether it
                            // has a WhatsApp button.
                            if (tempInt<0) {
                                Boolean whatsAppFlg;
                                tempInt=-1;
                                tempInt = Arrays.asList(whatsAppArr).indexOf(tempPhoNum);
                                String msgTitle;
                                if(tempInt>=0){
                                    whatsAppFlg = true;
                                    msgTitle = "Send SMS/WhatsApp Invite To < ";
                                }else{
                                    whatsAppFlg = false;
                                    msgTitle = "Send SMS Invite To < ";
                                }

                                String msg = "Hi, let's join jalvaTia. Please download the app from Google Play Store. \n\n https://play.google.com/store/apps/details?id=com.jalvaTia.kc0521";

                                // The normalized number is the one the dialog sends to.
                                new InviteDialog().showDialog(getContext(), mDisplayedValues.get(position).phoneNum, msgTitle + mDisplayedValues.get(position).name + " >", msg, tempPhoNum, whatsAppFlg);
                            }else{
                                Toast.makeText(getContext(),"jalvaTia: Contact has already installed jalvaTia.", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getContext(),"jalvaTia error: Unable to access user file.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (act_MainActivity.accConfigStatus == 3) {
                        Toast.makeText(getContext(),"jalvaTia: Please log in to enable invite.", Toast.LENGTH_SHORT).show();
                    } else if (act_MainActivity.accConfigStatus <= 1) {
                        Toast.makeText(getContext(),"jalvaTia: Please create account to enable invite.", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            return convertView;
        }

        /**
         * Child views of one row, stored as the row view's tag.
         */
        private class ViewHolder {
            TextView linea, lineb;
            LinearLayout linlayInvFrdLView;
            ImageView imgConProPic, imgSms, imgWhatsApp;
            FlagImageView imgViewFlag;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    mDisplayedValues = (ArrayList<LstVwContacts>) results.values; // has the filtered values
                    notifyDataSetChanged();  // notifies the data with new filtered values
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                    ArrayList<LstVwContacts> FilteredArrList = new ArrayList<LstVwContacts>();

                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<LstVwContacts>(mDisplayedValues); // saves the original data in mOriginalValues
                    }

                    /********
                     *
                     *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                     *  else does the Filtering and returns FilteredArrList(Filtered)
                     *
                     ********/
                    if (constraint == null || constraint.length() == 0) {

                        // set the Original result to return
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    } else {
                        // Case-insensitive substring match on the name only; phone numbers are not
                        // searched. For example, "an" matches "Dana" and "ANNE".
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String data = mOriginalValues.get(i).name.toLowerCase();
                            if (data.contains(constraint.toString())) {
                                // A filtered list holds its own row objects, so a row replaced in
                                // arrayOfUsers shows only after the filter is cleared or run
                                // again.
                                FilteredArrList.add(new LstVwContacts(mOriginalValues.get(i).accProPic, mOriginalValues.get(i).name, mOriginalValues.get(i).phoneNum, mOriginalValues.get(i).accCtyFlag, mOriginalValues.get(i).isUser, mOriginalValues.get(i).status, mOriginalValues.get(i).whatsAppFlag));
                            }
                        }
                        // set the Filtered result to return
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }
                    return results;
                }
            };
        }

        //Send SMS invite dialog.
        private class InviteDialog {
            /**
             * Builds an invite dialog that only a button press can close; the WhatsApp button
             * appears only when whatsAppFlg is true. headTitle is the text shown and headMsg the
             * message sent.
             */
            public void showDialog(Context mContext, String invPhoNum, String headTitle, String headMsg, String phoNumSms, Boolean whatsAppFlg) {
                final Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_invite);

                TextView txtMsg = dialog.findViewById(R.id.txtView_Msg);
                txtMsg.setText(headTitle);

                Button btnSendSms = dialog.findViewById(R.id.btn_SendSms);
                Button btnSendWA = dialog.findViewById(R.id.btn_SendWA);
                Button btnCancel = dialog.findViewById(R.id.btn_Cancel);

                btnSendWA.setVisibility(View.GONE);
                if(whatsAppFlg){
                    btnSendWA.setVisibility(View.VISIBLE);
                }

                btnSendSms.setTextColor(getResources().getColor(R.color.white));
                btnSendWA.setTextColor(getResources().getColor(R.color.white));
                btnCancel.setTextColor(getResources().getColor(R.color.white));

                btnSendSms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All buttons turn light grey to mark the press before the dialog closes.
                        btnSendSms.setTextColor(getResources().getColor(R.color.lightGray));
                        btnSendWA.setTextColor(getResources().getColor(R.color.lightGray));
                        btnCancel.setTextColor(getResources().getColor(R.color.lightGray));
                        // SMS puts the plus sign back in front of the country-coded number.
                        sendSMSMessage("+" + phoNumSms, headMsg);
                        dialog.dismiss();
                    }
                });

                btnSendWA.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnSendSms.setTextColor(getResources().getColor(R.color.lightGray));
                        btnSendWA.setTextColor(getResources().getColor(R.color.lightGray));
                        btnCancel.setTextColor(getResources().getColor(R.color.lightGray));
                        // WhatsApp takes the number without the plus.
                        sendWAMessage(phoNumSms, headMsg);
                        dialog.dismiss();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnSendSms.setTextColor(getResources().getColor(R.color.lightGray));
                        btnSendWA.setTextColor(getResources().getColor(R.color.lightGray));
                        btnCancel.setTextColor(getResources().getColor(R.color.lightGray));
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole window ignore touches while the list loads.
     */
    private void prgBarSet() {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        prgbarWait.setVisibility(View.VISIBLE);
        txtViewLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing the flag lets the window take touches again.
     */
    private void prgBarClear(){
        prgbarWait.setVisibility(View.GONE);
        txtViewLoading.setVisibility(View.GONE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onPause() {
        super.onPause();

        mListener.unregisterListener();

        // Cancels a pending ad retry and a pending tab refresh.
        if(mAdHandler!=null){
            mAdHandler.removeCallbacks(mAdRunnable);
            // Handlers set to null are skipped by the null checks in the ad listener and in
            // refreshTeb.
            mAdHandler = null;
        }
        if(mConHandler!=null){
            mConHandler.removeCallbacks(mConRunnable);
            mConHandler = null;
        }

        sharedPreferences = getContext().getSharedPreferences(userDataBase, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("tab_invite_active", false);
        editor.commit();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
