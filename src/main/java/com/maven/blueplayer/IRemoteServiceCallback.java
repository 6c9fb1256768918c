/*
 * Binder IPC interface that carries three one-way notifications: cannotPlay with an int error
 * number, setScreen with no arguments, and earphoneChange with a boolean. Callers get an instance
 * through asInterface, which returns a same-process implementation directly or wraps a remote
 * binder in Proxy. Each Proxy method writes the interface token, then its arguments, and sends a
 * fixed transaction code. The Stub's onTransact checks the token, reads the arguments in the same
 * order and calls the abstract method that a Stub subclass implements. Because every call is
 * one-way, none returns data to the caller.
 */
package com.maven.blueplayer;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// Declare the interface.
public interface IRemoteServiceCallback extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IRemoteServiceCallback
    {

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null; otherwise a local object is preferred over building a Proxy.
         */
        public static IRemoteServiceCallback asInterface(IBinder obj)
        {
            if(obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if(iin instanceof IRemoteServiceCallback)
                return (IRemoteServiceCallback)iin;
            return new Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Unknown codes fall through to Binder.onTransact. INTERFACE_TRANSACTION replies with the
         * descriptor so a caller can check which interface a binder implements.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            boolean flag = true;
            switch(code)
            {
            default:
                flag = super.onTransact(code, data, reply, flags);
                break;

            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                break;

            case TRANSACTION_cannotPlay:
                data.enforceInterface(DESCRIPTOR);
                // Reads the int written by Proxy.cannotPlay; reads here must follow the Proxy's
                // write order.
                cannotPlay(data.readInt());
                break;

            case TRANSACTION_setScreen:
                data.enforceInterface(DESCRIPTOR);
                setScreen();
                break;

            case TRANSACTION_earphoneChange:
                data.enforceInterface(DESCRIPTOR);
                // Any nonzero int is true, mirroring isOn ? 1 : 0 in the Proxy.
                earphoneChange(data.readInt() != 0);
                break;
            }
            return flag;
        }

        /**
         * The codes are offsets from FIRST_CALL_TRANSACTION: cannotPlay is 0, setScreen 1,
         * earphoneChange 2. Reordering them on one side only would send calls to the wrong method.
         */
        static final int TRANSACTION_cannotPlay = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setScreen = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_earphoneChange = IBinder.FIRST_CALL_TRANSACTION + 2;
        /**
         * Must match on both ends, because enforceInterface and queryLocalInterface compare
         * against it.
         */
        private static final String DESCRIPTOR = "com.maven.blueplayer.IRemoteServiceCallback";

        private static class Proxy implements IRemoteServiceCallback
        {

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public void cannotPlay(int errorNum)
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorNum);
                    // One-way call with no reply parcel: the caller returns without waiting
                    // for cannotPlay to run.
                    mRemote.transact(TRANSACTION_cannotPlay, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            public void setScreen()
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, and onTransact reads nothing more for this code.
                    mRemote.transact(TRANSACTION_setScreen, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            public void earphoneChange(boolean isOn)
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Booleans cross as an int, 1 or 0, and are decoded by the check in onTransact.
                    _data.writeInt(isOn ? 1 : 0);
                    mRemote.transact(TRANSACTION_earphoneChange, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            /**
             * The remote binder that every call is sent through; asBinder returns it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
        }


    }


    public abstract void cannotPlay(int errorNum)
        throws RemoteException;

    public abstract void setScreen()
        throws RemoteException;

    public abstract void earphoneChange(boolean isOn)
        throws RemoteException;
}
