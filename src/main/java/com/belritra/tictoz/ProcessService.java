/*
 * A Binder interface with one cross-process call, getServiceName, which returns a string. The
 * service side extends Stub and implements getServiceName, while clients pass the received IBinder
 * to asInterface. That gives the local object when the binder is in the same process, or else a
 * Proxy that marshals the call. Proxy writes the interface token, sends
 * TRANSACTION_getServiceName, then reads an exception status and the string, the same order in
 * which onTransact writes them.
 */
package com.belritra.tictoz;

public interface ProcessService extends android.os.IInterface
{
  /** Default implementation for ProcessService. */
  public static class Default implements ProcessService
  {
    /**
     * Default answers null to both methods, so it can stand in when no service is reachable.
     */
    @Override public java.lang.String getServiceName() throws android.os.RemoteException
    {
      return null;
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements ProcessService
  {
    /**
     * Both ends must use this same descriptor, because the token that Proxy writes is checked
     * against it by enforceInterface.
     */
    private static final java.lang.String DESCRIPTOR = "com.belritra.tictoz.ProcessService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.belritra.tictoz.ProcessService interface,
     * generating a proxy if needed.
     */
    public static ProcessService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // queryLocalInterface returns the object registered through attachInterface when the binder
      // lives in this process, so calls skip marshalling.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof ProcessService))) {
        return ((ProcessService)iin);
      }
      return new ProcessService.Stub.Proxy(obj);
    }
    @Override
    public android.os.IBinder asBinder()
    {
      return this;
    }
    public static ProcessService getDefaultImpl() {
      return ProcessService.Stub.Proxy.sDefaultImpl;
    }
    /**
     * The fallback can be set only once: a second call throws, and a null argument returns false
     * and leaves nothing set.
     */
    public static boolean setDefaultImpl(ProcessService impl) {
      if (ProcessService.Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        ProcessService.Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    static final int TRANSACTION_getServiceName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // Answers the framework's descriptor query with this interface's name.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_getServiceName:
        {
          // enforceInterface reads the token that Proxy wrote and throws SecurityException when it
          // does not match.
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getServiceName();
          // writeNoException must come before the result, because Proxy calls readException before
          // readString.
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements ProcessService
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override
      public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public java.lang.String getServiceName() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getServiceName, _data, _reply, 0);
          // transact returns false when the call was not handled; the fallback is then used, if
          // one was set.
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getServiceName();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          // The finally block recycles both parcels even when transact or readException throws.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      public static ProcessService sDefaultImpl;
    }
  }
  public java.lang.String getServiceName() throws android.os.RemoteException;
}
