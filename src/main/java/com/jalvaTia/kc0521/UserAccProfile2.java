package com.jalvaTia.kc0521;

/* ************************************
   Firebase Class documents:
   USERS collection > doc: phone# > 

   Firebase Users Class  > uC collection
   uA: account type [closed, basic, premium]
   uP: phone number
   
   Add all field for new document
   ************************************ */
public class UserAccProfile2 {

    public Double uP;
    public String uA;

    /**
     * The no-argument constructor is for Firebase deserialization. uP is a Double, the same as in
     * UserAccProfile1.
     */
    public UserAccProfile2(){ }

    public UserAccProfile2(Double uP, String uA){

        this.uP = uP;
        this.uA = uA;

    }

}  // UserAccProfile2
