package com.belritra.tictoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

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

    private static IBinder bindRemote() {
        return Robolectric.buildService(RemoteProcessService.class).create().get().onBind(null);
    }

    @Test
    public void boundServiceAnswersItsNameLocallyAndThroughTheProxy() throws RemoteException {
        final IBinder service = bindRemote();
        assertEquals(RemoteProcessService.class.getName(), ProcessService.Stub.asInterface(service).getServiceName());

        // as seen from another process: a binder with no local interface, so calls are parcelled
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        ProcessService proxy = ProcessService.Stub.asInterface(remote);
        assertSame(remote, proxy.asBinder());
        assertEquals(RemoteProcessService.class.getName(), proxy.getServiceName());
    }

    @Test
    public void callWithAnotherInterfaceTokenIsRejected() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.belritra.tictoz.OtherService");
        bindRemote().transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        try {
            reply.readException();
            fail("a foreign token must not reach getServiceName");
        } catch (SecurityException expected) {
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
