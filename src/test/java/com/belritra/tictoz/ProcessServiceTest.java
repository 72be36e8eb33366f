/*
 * Checks that RemoteProcessService's binder answers getServiceName through the AIDL proxy path.
 */
package com.belritra.tictoz;

import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProcessServiceTest {

    @Test
    public void boundServiceAnswersItsNameThroughTheProxy() throws RemoteException {
        // onBind returns the service's own Stub binder.
        final IBinder service = Robolectric.buildService(RemoteProcessService.class).create().get().onBind(null);
        // as seen from another process: a binder with no local interface, so calls are parcelled
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        // Since the wrapper has no local interface, asInterface returns the proxy. The call is
        // then parcelled, forwarded by onTransact, and read back.
        assertEquals(RemoteProcessService.class.getName(), ProcessService.Stub.asInterface(remote).getServiceName());
    }
}
