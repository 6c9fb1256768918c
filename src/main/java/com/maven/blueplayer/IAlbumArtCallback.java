/*
 * Binder IPC interface with a single one-way call, scanComplete, that one side uses to signal the
 * other. The receiving side subclasses Stub and gets calls through onTransact. Callers get an
 * IAlbumArtCallback from asInterface, which returns the local object when it is in the same
 * process or wraps a remote binder in Proxy. Proxy writes the interface token and sends
 * TRANSACTION_scanComplete; onTransact checks the token before it calls scanComplete.
 */
package com.maven.blueplayer;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// Declare the interface.
public interface IAlbumArtCallback extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IAlbumArtCallback
    {

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose queryLocalInterface finds this descriptor is
         * used directly, with no parceling.
         */
        public static IAlbumArtCallback asInterface(IBinder obj)
        {
            if(obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if(iin instanceof IAlbumArtCallback)
                return (IAlbumArtCallback)iin;
            return new Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Returns true for the codes handled here; any other code goes to Binder.onTransact, and
         * its result is returned.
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

            case TRANSACTION_scanComplete:
                // Throws SecurityException if the token written by the Proxy does not match
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                scanComplete();
                break;
            }
            return flag;
        }

        static final int TRANSACTION_scanComplete = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * Both ends must use this same string, or the token checks and the local lookup fail.
         */
        private static final String DESCRIPTOR = "com.maven.blueplayer.IAlbumArtCallback";

        private static class Proxy implements IAlbumArtCallback
        {

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public void scanComplete()
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A one-way call with no reply: the caller does not wait and gets no result.
                    mRemote.transact(TRANSACTION_scanComplete, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
        }


    }


    public abstract void scanComplete()
        throws RemoteException;
}
