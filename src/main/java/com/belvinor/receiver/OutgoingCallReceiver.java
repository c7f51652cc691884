package com.belvinor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvinor.MainActivity;
import com.belvinor.utils.PreferencesUtils;

/**
 * Opens the app while its icon is hidden: dialing the code saved under "hide_password" cancels
 * the call and starts MainActivity, which asks for the PIN as usual. Other numbers are left alone.
 */
public class OutgoingCallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The default is null, so with no code saved no dialed number matches.
        String code = PreferencesUtils.getString(context, "hide_password", null);
        if (code != null && code.equals(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER))) {
            // Clearing the result data cancels the outgoing call.
            setResultData(null);
            // NEW_TASK is needed to start an activity from a receiver's context.
            context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
