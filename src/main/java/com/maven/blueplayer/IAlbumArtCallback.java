package com.maven.blueplayer;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// Declare the interface.
public interface IAlbumArtCallback extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IAlbumArtCallback
    {

        public Stub()
        {
            attachInterface(this, "com.maven.blueplayer.IAlbumArtCallback");
        }

        /**
         * Returns null for a null binder. If caller and stub share a process it returns the local
         * object; otherwise it returns a Proxy that marshals calls over Binder.
         */
        public static IAlbumArtCallback asInterface(IBinder obj)
        {
            IAlbumArtCallback iAlbumArtCallback;
            if(obj == null)
            {
                iAlbumArtCallback = null;
            }
            else
            {
                IInterface iin = obj.queryLocalInterface("com.maven.blueplayer.IAlbumArtCallback");
                if(iin != null && (iin instanceof IAlbumArtCallback))
                    iAlbumArtCallback = (IAlbumArtCallback)iin;
                else
                    iAlbumArtCallback = new Proxy(obj);
            }
            return iAlbumArtCallback;
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            boolean flag = true;
            switch(code)
            {
            default:
                flag = super.onTransact(code, data, reply, flags);
                break;

            // Answers a descriptor query by writing the interface name into the reply.
            case 1598968902:
                reply.writeString("com.maven.blueplayer.IAlbumArtCallback");
                break;

            case 1:
                // Rejects parcels whose interface token differs from the one the Proxy writes.
                data.enforceInterface("com.maven.blueplayer.IAlbumArtCallback");
                scanComplete();
                break;
            }
            return flag;
        }

        /**
         * Codes must match between onTransact and Proxy; scanComplete uses 1 on both sides.
         */
        static final int TRANSACTION_scanComplete = 1;
        private static final String DESCRIPTOR = "com.maven.blueplayer.IAlbumArtCallback";

        private static class Proxy implements IAlbumArtCallback
        {

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return "com.maven.blueplayer.IAlbumArtCallback";
            }

            public void scanComplete()
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.maven.blueplayer.IAlbumArtCallback");
                    // Flag 1 with a null reply makes the call one-way: the caller does not wait
                    // and gets no result.
                    mRemote.transact(1, _data, null, 1);
                }
                finally
                {
                    // Recycled in finally so the pooled parcel is returned even if transact
                    // throws.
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
