/*
 * A static flag common to all instances is set to true by evtUpdate and forwarded to this
 * instance's listener, if any. Only one listener is kept, and registering replaces it.
 */
package com.jalvaTia.kc0521;

public class booInviteAct {
    private Listener mListener = null;
    
    public static boolean inviteActBool = false;
    
    public booInviteAct(){}
    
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
        this.inviteActBool = true;
        if(mListener != null){
            mListener.onStateChange(this.inviteActBool);
        }
    }
}
