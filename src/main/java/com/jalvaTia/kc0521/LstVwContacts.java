/*
 * Holds the data for one row of a contact list. The constructor copies seven values into public
 * fields unchanged, including an int isUser and a boxed Boolean.
 */
package com.jalvaTia.kc0521;

import android.graphics.Bitmap;

/* ******************************
* Class LstVwContacts
* Contains textview properties
* ***************************** */
public class LstVwContacts {

    public Bitmap accProPic;
    public String name;
    public String phoneNum;
    public String accCtyFlag;
    public int isUser;
    public String status;
    /**
     * This is a boxed Boolean, so it can hold null; unboxing a null value into a boolean throws a
     * NullPointerException.
     */
    public Boolean whatsAppFlag;

    public LstVwContacts(Bitmap accProPic, String name, String phoneNum, String accCtyFlag, int isUser, String status, Boolean whatsAppFlag) {
        this.accProPic = accProPic;
        this.name = name;
        this.phoneNum = phoneNum;
        this.accCtyFlag = accCtyFlag;
        this.isUser = isUser;
        this.status = status;
        this.whatsAppFlag = whatsAppFlag;
    }

} // LstVwContacts
