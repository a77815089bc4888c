/*
 * Holds the data for one guest row tied to a map. The constructor stores a bitmap, four strings
 * and an int update count into public fields without validation.
 */
package com.jalvaTia.kc0521;

import android.graphics.Bitmap;

/* ******************************
* Class LstVwMapContacts
* Contains imageview & textview properties
* ***************************** */
public class LstVwMapContacts {

    public Bitmap guestProPic;
    public String guestName;
    public String guestLocType;
    /**
     * This is a primitive int, so it can never be null and defaults to 0.
     */
    public int guestUpdCnt;
    /**
     * The battery value is kept as a String, so any number formatting has to happen before this
     * object is built.
     */
    public String guestBattPct;
    public String guestStare;
    public String guestBkGnd;

    public LstVwMapContacts(Bitmap guestProPic, String guestName, String guestLocType, int guestUpdCnt, String guestBattPct, String guestStare, String guestBkGnd) {
        this.guestProPic = guestProPic;
        this.guestName = guestName;
        this.guestLocType = guestLocType;
        this.guestUpdCnt = guestUpdCnt;
        this.guestBattPct = guestBattPct;
        this.guestStare = guestStare;
        this.guestBkGnd = guestBkGnd;
    }

} // LstVwMapContacts
