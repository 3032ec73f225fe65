/*
 * Defines a Binder interface through which another process supplies card data and answers USIM
 * authentication commands, passing both as byte arrays. Stub is the receiving side. Its onTransact
 * checks the interface token, sends transaction code 1 or 2 to the implementation, then writes a
 * no-exception marker followed by the returned bytes. Proxy is the calling side. It writes the
 * same token and argument, blocks in transact, rethrows any remote exception and reads back the
 * array. asInterface chooses between the two, so callers in the same process skip marshalling, and
 * Default returns null from every method.
 */
package com.miui.vsimcore.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVsimOnchipServiceCallback extends IInterface {
    abstract class Stub extends Binder implements IVsimOnchipServiceCallback{
        /**
         * Proxy and onTransact must agree on these codes; user codes start at 1.
         */
        static final int TRANSACTION_getCardData = 1;
        static final int TRANSACTION_authUsim = 2;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, which
            // asInterface relies on to hand it back directly inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IVsimOnchipServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // A non-null local interface means the binder lives in this process; otherwise a
                // Proxy wraps the remote binder.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin != null && iin instanceof IVsimOnchipServiceCallback) {
                    return (IVsimOnchipServiceCallback) iin;
                } else {
                    return new IVsimOnchipServiceCallback.Stub.Proxy(obj);
                }
            }
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Only user codes from 1 to 0x00FFFFFF carry an interface token, so system codes such
            // as INTERFACE_TRANSACTION are answered without checking one.
            if (code >= 1 && code <= 0x00FFFFFF) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch(code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getCardData:
                    byte[] responce = getCardData(data.readString());
                    // The marker must come before the payload because Proxy calls readException
                    // before createByteArray; a null return is written as a null array.
                    reply.writeNoException();
                    reply.writeByteArray(responce);
                    return true;
                case TRANSACTION_authUsim:
                    byte[] response = authUsim(data.createByteArray());
                    reply.writeNoException();
                    reply.writeByteArray(response);
                    return true;
            }
            // Codes not handled here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVsimOnchipServiceCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public byte[] getCardData(String extra) throws RemoteException {
                byte[] result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // This token is what enforceInterface checks on the receiving side, so it must
                    // be written before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(extra);
                    // Flags 0 makes the call two-way, so it blocks until the reply parcel is
                    // filled.
                    mRemote.transact(Stub.TRANSACTION_getCardData, data, reply,0);
                    reply.readException();
                    result = reply.createByteArray();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public byte[] authUsim(byte[] command) throws RemoteException {
                byte[] result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(command);
                    mRemote.transact(Stub.TRANSACTION_authUsim,data,reply,0);
                    reply.readException();
                    result = reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }

    String DESCRIPTOR = "com.miui.vsimcore.service.IVsimOnchipServiceCallback";
    byte[] getCardData(String extra) throws RemoteException;
    byte[] authUsim(byte[] command) throws RemoteException;

    class Default implements IVsimOnchipServiceCallback {
        @Override
        public byte[] getCardData(String extra) throws RemoteException {
            return null;
        }

        @Override
        public byte[] authUsim(byte[] command) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
