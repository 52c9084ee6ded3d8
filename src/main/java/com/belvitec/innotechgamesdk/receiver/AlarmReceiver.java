/*
 * On each alarm broadcast, sends a heartbeat through InnotechMethod.heart, logs and increments the
 * shared ConstantsValues.heartbeatsNumber counter, then starts AlarmService.
 */
package com.belvitec.innotechgamesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.service.AlarmService;
import com.belvitec.innotechgamesdk.util.L;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        InnotechMethod.heart(context);
        L.e("receive heart,no."+ConstantsValues.heartbeatsNumber);
        ConstantsValues.heartbeatsNumber++;
        Intent i = new Intent(context, AlarmService.class);
        context.startService(i);
    }
}
