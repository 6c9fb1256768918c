package com.maven.blueplayer;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// Declare the interface.
public interface IRemoteServiceCallback extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IRemoteServiceCallback
    {

        public Stub()
        {
            attachInterface(this, "com.maven.blueplayer.IRemoteServiceCallback");
        }

        /**
         * A null binder gives null. A same-process stub is returned directly, and anything else is
         * wrapped in a Proxy.
         */
        public static IRemoteServiceCallback asInterface(IBinder obj)
        {
            IRemoteServiceCallback iRemoteServiceCallback;
            if(obj == null)
            {
                iRemoteServiceCallback = null;
            }
            else
            {
                IInterface iin = obj.queryLocalInterface("com.maven.blueplayer.IRemoteServiceCallback");
                if(iin != null && (iin instanceof IRemoteServiceCallback))
                    iRemoteServiceCallback = (IRemoteServiceCallback)iin;
                else
                    iRemoteServiceCallback = new Proxy(obj);
            }
            return iRemoteServiceCallback;
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Each case reads arguments in the exact order the matching Proxy method writes them.
         * Reordering either side corrupts the call.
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

            // Answers a descriptor query by writing the interface name into the reply.
            case 1598968902:
                reply.writeString("com.maven.blueplayer.IRemoteServiceCallback");
                break;

            case 1:
                data.enforceInterface("com.maven.blueplayer.IRemoteServiceCallback");
                int _arg0 = data.readInt();
                cannotPlay(_arg0);
                break;

            case 2:
                data.enforceInterface("com.maven.blueplayer.IRemoteServiceCallback");
                setScreen();
                break;

            case 3:
                data.enforceInterface("com.maven.blueplayer.IRemoteServiceCallback");
                boolean _arg01;
                // flag is still true here, so any nonzero int becomes true and 0 becomes false.
                // This mirrors isOn ? 1 : 0 in the Proxy.
                if(data.readInt() != 0)
                    _arg01 = flag;
                else
                    _arg01 = false;
                earphoneChange(_arg01);
                break;
            }
            return flag;
        }

        /**
         * These codes must stay equal to the literals passed to transact in Proxy and matched in
         * onTransact.
         */
        static final int TRANSACTION_cannotPlay = 1;
        static final int TRANSACTION_setScreen = 2;
        static final int TRANSACTION_earphoneChange = 3;
        private static final String DESCRIPTOR = "com.maven.blueplayer.IRemoteServiceCallback";

        private static class Proxy implements IRemoteServiceCallback
        {

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return "com.maven.blueplayer.IRemoteServiceCallback";
            }

            public void cannotPlay(int errorNum)
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.maven.blueplayer.IRemoteServiceCallback");
                    _data.writeInt(errorNum);
                    // One-way call (flag 1, no reply parcel): the caller returns without waiting
                    // for cannotPlay to run.
                    mRemote.transact(1, _data, null, 1);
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
                    _data.writeInterfaceToken("com.maven.blueplayer.IRemoteServiceCallback");
                    mRemote.transact(2, _data, null, 1);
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
                    _data.writeInterfaceToken("com.maven.blueplayer.IRemoteServiceCallback");
                    // Booleans cross as an int, 1 or 0, and are decoded by the check in onTransact
                    // case 3.
                    _data.writeInt(isOn ? 1 : 0);
                    mRemote.transact(3, _data, null, 1);
                }
                finally
                {
                    // Recycled in finally so the pooled parcel is returned even when transact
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


    public abstract void cannotPlay(int errorNum)
        throws RemoteException;

    public abstract void setScreen()
        throws RemoteException;

    public abstract void earphoneChange(boolean isOn)
        throws RemoteException;
}
