package com.jalvaTia.kc0521;

/* ************************************
   Firebase Class documents:
   USERS collection > doc: phone# > 

   Firebase Users Class  > uC collection
   uM: memo
   uN: name 
   uP: phone number
   
   Add all field for new document
   ************************************ */
public class UserAccProfile1 {

    public String uM;
    public String uN;
    public String uC;
    public Double uP;

    /**
     * The no-argument constructor lets Firebase build this class from a document. uP is a Double
     * here, so it holds a number.
     */
    public UserAccProfile1(){ }

    public UserAccProfile1(String uM, String uN, Double uP, String uC) {

        this.uM = uM;
        this.uN = uN;
        this.uP = uP;
        this.uC = uC;

    }

    public String getuM() {
        return uM;
    }

    public String getuN() {
        return uN;
    }

    public String getuC() {
        return uC;
    }

    public Double getuP() {
        return uP;
    }

}  // UserAccProfile1
