/*
 * Binder interface through which a registered client receives a byte array from the other side and
 * returns response bytes in the same call. Stub.asInterface returns the local object, or a Proxy
 * for a binder in another process. The Proxy sends the array and blocks for the reply. The Stub,
 * which the client extends, reads the array and calls uimRemoteApduIndication. It then writes the
 * returned array after a no-exception header.
 */
package com.miui.vsimcore.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVMTKServiceCallback extends IInterface {
    abstract class Stub extends Binder implements IVMTKServiceCallback {
        static final int TRANSACTION_uimRemoteApduIndication = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IVMTKServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin != null && iin instanceof IVMTKServiceCallback) {
                    return (IVMTKServiceCallback) iin;
                } else {
                    return new IVMTKServiceCallback.Stub.Proxy(obj);
                }
            }
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Only codes 1 to 0x00FFFFFF must carry the token; system codes pass unchecked.
            if (code >= 1 && code <= 0x00FFFFFF) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch(code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_uimRemoteApduIndication:
                    // A null array written by the caller arrives as null. A null response is
                    // written back as null, which createByteArray on the Proxy turns back into
                    // null.
                    byte[] response = uimRemoteApduIndication(data.createByteArray());
                    reply.writeNoException();
                    reply.writeByteArray(response);
                    return true;
            }
            // Codes not handled above fall through to Binder, which answers its own system codes
            // or returns false.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVMTKServiceCallback {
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
            public byte[] uimRemoteApduIndication(byte[] apdu) throws RemoteException {
                byte[] result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(apdu);
                    mRemote.transact(Stub.TRANSACTION_uimRemoteApduIndication, data, reply, 0);
                    // An exception thrown on the other side is rethrown here, before any response
                    // bytes are read.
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

    String DESCRIPTOR = "com.miui.vsimcore.service.IVMTKServiceCallback";
    byte[] uimRemoteApduIndication(byte[] apdu) throws RemoteException;

    /**
     * Returns null for every array and has no binder.
     */
    class Default implements IVMTKServiceCallback {
        @Override
        public byte[] uimRemoteApduIndication(byte[] apdu) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
