/*
 * Binder plumbing for a service with callback registration and a registerToModem call taking a
 * slot id. Each of these calls returns an int. Stub.asInterface gives the local object when the
 * binder lives in this process, and a Proxy otherwise. The Proxy writes the interface token and
 * arguments and transacts. The Stub, which the service extends, checks the token, reads the
 * arguments, calls the method and replies with a no-exception header and the int. Default returns
 * 0 from every call.
 */
package com.miui.vsimcore.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVsimOnchipService extends IInterface {
    abstract class Stub extends Binder implements IVsimOnchipService {
        /**
         * These codes are shared with Proxy. A mismatch on either side sends a call to the wrong
         * method.
         */
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_unregisterCallback = 2;
        static final int TRANSACTION_registerToModem = 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the same-process object when queryLocalInterface
         * finds one of this type. Otherwise it returns a new Proxy.
         */
        public static IVsimOnchipService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin != null && iin instanceof IVsimOnchipService) {
                    return (IVsimOnchipService) iin;
                } else {
                    return new IVsimOnchipService.Stub.Proxy(obj);
                }
            }
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // The token check covers only the user code range 1 to 0x00FFFFFF, so
            // INTERFACE_TRANSACTION and other system codes pass through unchecked.
            if (code >= 1 && code <= 0x00FFFFFF) {
                data.enforceInterface(DESCRIPTOR);
            }

            int result;
            switch(code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback:
                    // The callback binder is wrapped the same way. A callback from another process
                    // arrives as its Proxy, and a null one as null.
                    result = registerCallback(IVsimOnchipServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_unregisterCallback:
                    result = unregisterCallback(IVsimOnchipServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_registerToModem:
                    // The one int read here is the slot id the Proxy wrote after the token.
                    result = registerToModem(data.readInt());
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Every handled call writes this same two-field reply, the layout transactForInt
            // expects.
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static class Proxy implements IVsimOnchipService {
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
            public int registerCallback(IVsimOnchipServiceCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                // A null callback goes out as a null binder.
                data.writeStrongBinder(cb == null ? null : cb.asBinder());
                return transactForInt(Stub.TRANSACTION_registerCallback, data);
            }

            @Override
            public int unregisterCallback(IVsimOnchipServiceCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeStrongBinder(cb == null ? null : cb.asBinder());
                return transactForInt(Stub.TRANSACTION_unregisterCallback, data);
            }

            @Override
            public int registerToModem(int slotId) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(slotId);
                return transactForInt(Stub.TRANSACTION_registerToModem, data);
            }

            /**
             * Sends data, which it recycles, and reads the int reply.
             */
            private int transactForInt(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Blocks until the service replies, since flag 0 asks for a two-way call.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    String DESCRIPTOR = "com.miui.vsimcore.service.IVsimOnchipService";
    int registerCallback(IVsimOnchipServiceCallback cb) throws RemoteException;
    int unregisterCallback(IVsimOnchipServiceCallback cb) throws RemoteException;
    int registerToModem(int slotId) throws RemoteException;

    /**
     * Every call returns 0 and asBinder is null.
     */
    class Default implements IVsimOnchipService {
        @Override
        public int registerCallback(IVsimOnchipServiceCallback cb) throws RemoteException {
            return 0;
        }

        @Override
        public int unregisterCallback(IVsimOnchipServiceCallback cb) throws RemoteException {
            return 0;
        }

        @Override
        public int registerToModem(int slotId) throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
