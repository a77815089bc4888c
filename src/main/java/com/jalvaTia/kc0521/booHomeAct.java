/*
 * Raises a static flag shared by all instances to true in evtUpdate and notifies this instance's
 * single registered listener. A new registration replaces the old one and the flag is never
 * cleared.
 */
package com.jalvaTia.kc0521;

public class booHomeAct {
    private Listener mListener = null;
    
    public static boolean homeActBool = false;
    
    public booHomeAct(){}
    
    public interface Listener{
        void onStateChange(boolean state);
    }
    
    public void registerListener(Listener mListener){
        this.mListener = mListener;
    }
    
    public void unregisterListener(){
        mListener = null;
    }
    
    public void evtUpdate(){
        this.homeActBool = true;
        if(mListener != null){
            mListener.onStateChange(this.homeActBool);
        }
    }
}
