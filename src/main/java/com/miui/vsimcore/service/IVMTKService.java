/*
 * Binder plumbing for a service with callback registration, processVSIM, restartVSIM and
 * getPlatformCapability. Every one of these calls returns an int. A caller wraps a binder with
 * Stub.asInterface. A binder in the same process yields the service object itself. Any other
 * binder yields a Proxy, which writes the interface token and arguments into a Parcel and
 * transacts. The Stub side, which the service extends, checks the token and reads the arguments in
 * the order the Proxy wrote them. It then calls the method and replies with a no-exception header
 * followed by the int. Default answers 0 to every call.
 */
package com.miui.vsimcore.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVMTKService extends IInterface {
    abstract class Stub extends Binder implements IVMTKService {
        /**
         * These codes are the wire contract between Proxy and Stub. Changing one on only one side
         * makes a call dispatch to the wrong method.
         */
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_unregisterCallback = 2;
        static final int TRANSACTION_processVSIM = 3;
        static final int TRANSACTION_restartVSIM = 4;
        static final int TRANSACTION_getPlatformCapability = 5;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface can
            // hand it straight back to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local object of this type is cast and returned. Anything
         * else, including a binder from another process, is wrapped in a new Proxy on each call.
         */
        public static IVMTKService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin != null && iin instanceof IVMTKService) {
                    return (IVMTKService) iin;
                } else {
                    return new IVMTKService.Stub.Proxy(obj);
                }
            }
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Codes 1 to 0x00FFFFFF are the user call range, and only those carry the interface
            // token. System codes such as INTERFACE_TRANSACTION skip the check. A wrong token
            // makes enforceInterface throw.
            if (code >= 1 && code <= 0x00FFFFFF) {
                data.enforceInterface(DESCRIPTOR);
            }

            int result;
            switch(code) {
                // A descriptor query is answered with the descriptor alone, with no exception
                // header and no int.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback:
                    // A null binder in the parcel turns into a null callback here, matching the
                    // Proxy writing null for a null cb.
                    result = registerCallback(IVMTKServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_unregisterCallback:
                    result = unregisterCallback(IVMTKServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_processVSIM:
                    // Reads framwork_ver before role_id, the order Proxy.processVSIM writes them.
                    // Swapping the reads would swap the two values.
                    int framwork_ver = data.readInt();
                    result = processVSIM(framwork_ver, data.readInt());
                    break;
                case TRANSACTION_restartVSIM:
                    result = restartVSIM(data.readInt());
                    break;
                case TRANSACTION_getPlatformCapability:
                    result = getPlatformCapability();
                    break;
                default:
                    // Unknown codes go to Binder, which handles its own system codes and otherwise
                    // returns false.
                    return super.onTransact(code, data, reply, flags);
            }
            // Each handled call replies with a no-exception header and then the int, which
            // Proxy.transactForInt reads back in that order.
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static class Proxy implements IVMTKService {
            /**
             * The remote binder every call is sent through. asBinder returns it, so the Proxy can
             * itself be passed on.
             */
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
            public int registerCallback(IVMTKServiceCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                // A null callback is sent as a null binder rather than failing here.
                data.writeStrongBinder(cb == null ? null : cb.asBinder());
                return transactForInt(Stub.TRANSACTION_registerCallback, data);
            }

            @Override
            public int unregisterCallback(IVMTKServiceCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeStrongBinder(cb == null ? null : cb.asBinder());
                return transactForInt(Stub.TRANSACTION_unregisterCallback, data);
            }

            @Override
            public int processVSIM(int framwork_ver, int role_id) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(framwork_ver);
                data.writeInt(role_id);
                return transactForInt(Stub.TRANSACTION_processVSIM, data);
            }

            @Override
            public int restartVSIM(int role_id) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(role_id);
                return transactForInt(Stub.TRANSACTION_restartVSIM, data);
            }

            @Override
            public int getPlatformCapability() throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return transactForInt(Stub.TRANSACTION_getPlatformCapability, data);
            }

            /**
             * Sends data, which it recycles, and reads the int reply.
             */
            private int transactForInt(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flag 0 makes the call two-way, so transact blocks until the reply is filled.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply, before the int is
                    // read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    String DESCRIPTOR = "com.miui.vsimcore.service.IVMTKService";
    int registerCallback(IVMTKServiceCallback cb) throws RemoteException;
    int unregisterCallback(IVMTKServiceCallback cb) throws RemoteException;
    int processVSIM(int framwork_ver, int role_id) throws RemoteException;
    int restartVSIM(int role_id) throws RemoteException;
    int getPlatformCapability() throws RemoteException;

    /**
     * Does nothing. Every call returns 0 and asBinder returns null, so there is no binder to pass
     * on.
     */
    class Default implements IVMTKService {
        @Override
        public int registerCallback(IVMTKServiceCallback cb) throws RemoteException {
            return 0;
        }

        @Override
        public int unregisterCallback(IVMTKServiceCallback cb) throws RemoteException {
            return 0;
        }

        @Override
        public int processVSIM(int framwork_ver, int role_id) throws RemoteException {
            return 0;
        }

        @Override
        public int restartVSIM(int role_id) throws RemoteException {
            return 0;
        }

        @Override
        public int getPlatformCapability() throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
