/*
 * Pairs a spinner label with an int state value; the constructor stores both in public fields as
 * they are given.
 */
package com.jalvaTia.kc0521;

/* ********************************************
   ********************************************
   Class Spinner Map Options
   Add data to spinner
   ******************************************** */
public class SpinnerMapOptions {

    public String mapOptions;
    public int mapOptionsState;

    public SpinnerMapOptions(String mapOptions, int mapOptionsState) {
        this.mapOptions = mapOptions;
        this.mapOptionsState = mapOptionsState;
    }

} // SpinnerMapOptions
