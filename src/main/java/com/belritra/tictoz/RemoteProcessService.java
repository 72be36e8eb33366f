/*
 * Serves a binder whose only call returns this service's class name, so a client bound to it can
 * tell which service answered.
 */
package com.belritra.tictoz;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs in its own process (":remote") and answers ProcessService.getServiceName with its name.
 */
public class RemoteProcessService extends Service {
    private final ProcessService.Stub mBinder = new ProcessService.Stub() {
        @Override
        public String getServiceName() {
            return RemoteProcessService.class.getName();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder, created once with the service.
        return mBinder;
    }
}
