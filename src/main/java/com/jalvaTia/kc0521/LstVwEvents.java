/*
 * Holds the data for one row of an event list. The constructor stores a status bitmap, five
 * strings and an int status into public fields as given; it does not check that the bitmap and the
 * int agree.
 */
package com.jalvaTia.kc0521;

import android.graphics.Bitmap;

/* ******************************
* Class LstVwEvents
* Contains imageview & textview properties
* ***************************** */
public class LstVwEvents {

    public Bitmap evtStatus;
    public String evtIndex;
    public String evtTitle;
    public String evtHostname;
    public String evtDate;
    public String evtState;
    /**
     * This int is kept apart from the evtStatus bitmap, so code can test the status without
     * looking at the image.
     */
    public int evtStatusInt;

    public LstVwEvents(Bitmap evtStatus, String evtIndex, String evtTitle, String evtHostname, String evtDate,
                       String evtState, int evtStatusInt) {
        this.evtStatus = evtStatus;
        this.evtIndex = evtIndex;
        this.evtTitle = evtTitle;
        this.evtHostname = evtHostname;
        this.evtDate = evtDate;
        this.evtState = evtState;
        this.evtStatusInt = evtStatusInt;
    }

} // LstVwEvents
