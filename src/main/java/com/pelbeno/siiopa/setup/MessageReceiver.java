/*
 * Listens for incoming-SMS broadcasts and rebuilds the messages from the intent's PDU byte arrays.
 * It hands the body of the first message to a listener when that message comes from one fixed
 * sender address or contains a fixed keyword. The listener is held in a static field, so the
 * constructor and bindListener both replace the single listener shared by every instance.
 */
package com.pelbeno.siiopa.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class MessageReceiver extends BroadcastReceiver {

    private static final String TAG = "SMSBroadcastReceiver";
    public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    private static MessageListener mListener;

    public MessageReceiver(MessageListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts with any other action are ignored.
        if (!intent.getAction().equals(SMS_RECEIVED)) {
            return;
        }

        Bundle data = intent.getExtras();
        if (data != null) {
            Object[] pdus = (Object[]) data.get("pdus");

            final SmsMessage[] msgs = new SmsMessage[pdus.length];
            for (int i = 0; i < pdus.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }

            // Only the first PDU's message is checked and forwarded, so a multi-part SMS passes
            // just its first part's body.
            if (msgs.length > 0) {
                SmsMessage message = msgs[0];
                if(message.getDisplayOriginatingAddress().equals("+15555550100") || message.getMessageBody().contains("siiopa")) {
                    mListener.messageReceived(message.getMessageBody());
                }
            }
        }
    }

    public static void bindListener(MessageListener listener) {
        mListener = listener;
    }
}
