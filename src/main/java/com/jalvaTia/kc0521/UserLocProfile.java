package com.jalvaTia.kc0521;

/* *************************************
   Firebase Class documents:
   USERS collection > doc: phone# >

   Firebase Users Class  > uD collection
   uO: GPS longitude
   uA: GPS latitude
   uE: current time stamp
   uS: current battery status
*/
public class UserLocProfile {

    public Double uO;
    public Double uA;
    public String uE;
    public String uS;

    /**
     * The no-argument constructor is for Firebase deserialization. uO and uA are Doubles, while uE
     * and uS stay strings, so no parsing happens here.
     */
    public UserLocProfile() {
    }

    public UserLocProfile(Double uO, Double uA, String uE, String uS) {

        this.uO = uO;
        this.uA = uA;
        this.uE = uE;
        this.uS = uS;
    }

    public Double getuO() {
        return uO;
    }

    public Double getuA() {
        return uA;
    }

    public String getuE() {
        return uE;
    }

    public String getuS() {
        return uS;
    }

}  // UserLocProfile
