/*
 * Receives broadcasts and reacts only to the SMS Retriever's retrieved action. It reads a Status
 * from the extras and passes the result on to a listener. On SUCCESS the listener's onSuccess
 * receives the consent Intent, and on TIMEOUT onFailure is called; any other status code is
 * ignored.
 */
package com.jalvaTia.kc0521;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class SmsBroadcastReceiver extends BroadcastReceiver {



    /**
     * This listener must be set before a matching broadcast arrives, because both switch branches
     * call it without a null check.
     */
    SmsBroadcastReceiverListener smsBroadcastReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {

            Bundle extras = intent.getExtras();
            // The status is read from the extras without a null check, so a retrieved-action
            // Intent must carry EXTRA_STATUS.
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:

                    Intent msgIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                    smsBroadcastReceiverListener.onSuccess(msgIntent);
                    break;

                case CommonStatusCodes.TIMEOUT:

                    smsBroadcastReceiverListener.onFailure();
                    break;

            }
        }
    }

    /**
     * Callers implement this interface to learn whether the SMS consent step succeeded or timed
     * out.
     */
    public interface SmsBroadcastReceiverListener {
        void onSuccess(Intent intent);
        void onFailure();
    }
    
} // SmsBroadcastReceiver
