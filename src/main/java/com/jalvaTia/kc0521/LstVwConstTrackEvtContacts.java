/*
 * Holds the data for one row of a contact list. The constructor copies a bitmap and five strings
 * into public fields as they are given, with no checks, so a null value is stored as null.
 */
package com.jalvaTia.kc0521;

import android.graphics.Bitmap;

/* ******************************
* Class LstVwConstTrackEvtContacts
* Contains imageview & textview properties
* ***************************** */
public class LstVwConstTrackEvtContacts {

    /**
     * A Bitmap held here stays in memory for as long as this row object is kept.
     */
    public Bitmap accProPic;
    public String name;
    public String phoneNum;
    public String accCtyFlag;
    public String conSelStatus;
    public String lastUse;

    public LstVwConstTrackEvtContacts(Bitmap accProPic, String name, String phoneNum, String accCtyFlag, String conSelStatus, String lastUse) {
        this.accProPic = accProPic;
        this.name = name;
        this.phoneNum = phoneNum;
        this.accCtyFlag = accCtyFlag;
        this.conSelStatus = conSelStatus;
        this.lastUse = lastUse;
    }

} // LstVwConstTrackEvtContacts
