package com.jalvaTia.kc0521;

/* ************************************
   Firebase Class documents:
   USERS collection > doc: phone# > 

   Firebase Users Class > uC collection
   uI: profile pic name
   uP: phone number
   uT: profile photo
   
   Add all field for new document
   ************************************ */
public class UserAccProfile3 {

    public String uT;
    public String uP;
    public String uI;

    /**
     * The no-argument constructor is for Firebase deserialization. Unlike the other profiles, uP
     * here is a String rather than a Double.
     */
    public UserAccProfile3(){ }

    public UserAccProfile3(String uT, String uP, String uI){

        this.uT = uT;
        this.uP = uP;
        this.uI = uI;

    }

}  // UserAccProfile3
