/*
 * The service's binder interface has the same Stub and Proxy shape as IDroidX3RemoteCallbackV2. A
 * client gets a Proxy by calling asInterface on the IBinder from binding, and each method becomes
 * one blocking transaction. A boolean crosses as an int, 1 for true and 0 for false. The callback
 * object crosses as a binder, so the service calls back into the client through the proxy that the
 * receiving Stub builds. DESCRIPTOR and codes 1 to 4 must match on both sides.
 */
package net.melvivio.droidx3.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface to the scan service, V2: executeAction carries DroidXActionInfoV2 and the
 * callbacks are IDroidX3RemoteCallbackV2. Clients bind with the action IDroidX3RemoteV2.class.getName().
 */
public interface IDroidX3RemoteV2 extends IInterface {
    String DESCRIPTOR = "net.melvivio.droidx3.aidl.IDroidX3RemoteV2";

    boolean registerCallback(IDroidX3RemoteCallbackV2 callback) throws RemoteException;

    boolean unregisterCallback(IDroidX3RemoteCallbackV2 callback) throws RemoteException;

    void executeAction(String packageName, int action, DroidXActionInfoV2 info) throws RemoteException;

    boolean isUninstalledPackage(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IDroidX3RemoteV2 {
        /**
         * Codes map to methods in this fixed order, and the Proxy sends these same constants.
         * Changing any of them breaks clients built against the old numbers.
         */
        public static final int TRANSACTION_registerCallback = 1;
        public static final int TRANSACTION_unregisterCallback = 2;
        public static final int TRANSACTION_executeAction = 3;
        public static final int TRANSACTION_isUninstalledPackage = 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDroidX3RemoteV2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface anInterface = binder.queryLocalInterface(DESCRIPTOR);
                // Returns the local object when the service runs in the caller's process, so calls
                // skip parcelling entirely. Otherwise each call makes a new Proxy.
                return (anInterface != null && anInterface instanceof IDroidX3RemoteV2) ? (IDroidX3RemoteV2) anInterface : new Proxy(binder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_registerCallback: {
                    // The client's binder becomes a callback proxy here, so registerCallback
                    // receives an object whose calls travel back to the client. A null binder
                    // arrives as a null callback.
                    boolean result = this.registerCallback(IDroidX3RemoteCallbackV2.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    // The boolean goes back as an int, and Proxy.transactCallback reads any
                    // non-zero value as true.
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_unregisterCallback: {
                    boolean result = this.unregisterCallback(IDroidX3RemoteCallbackV2.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_executeAction: {
                    String packageName = data.readString();
                    int action = data.readInt();
                    // A leading int says whether the action info follows. With 0 the info is null
                    // and nothing more is read; with any other value DroidXActionInfoV2.CREATOR
                    // reads the object from the same parcel. This mirrors Proxy.executeAction,
                    // which writes 1 and then the fields, or 0 alone.
                    DroidXActionInfoV2 info = (data.readInt() != 0) ? DroidXActionInfoV2.CREATOR.createFromParcel(data) : null;
                    this.executeAction(packageName, action, info);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_isUninstalledPackage: {
                    boolean result = this.isUninstalledPackage(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }

            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IDroidX3RemoteV2 {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Register and unregister share this method because their requests differ only in the
             * code. It writes the token, then the callback as a binder (writeStrongInterface
             * writes null for a null callback), and the reply is the Stub's 1 or 0.
             */
            private boolean transactCallback(int code, IDroidX3RemoteCallbackV2 callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongInterface(callback);
                    this.mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    // Read after readException, which rethrows any exception the service reported,
                    // so a failed call never returns a boolean.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean registerCallback(IDroidX3RemoteCallbackV2 callback) throws RemoteException {
                return transactCallback(TRANSACTION_registerCallback, callback);
            }

            public boolean unregisterCallback(IDroidX3RemoteCallbackV2 callback) throws RemoteException {
                return transactCallback(TRANSACTION_unregisterCallback, callback);
            }

            public void executeAction(String packageName, int action, DroidXActionInfoV2 info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The argument order must match the Stub's reads: package name, action,
                    // presence marker, then the info.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(action);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Blocks until the service's onTransact returns. executeAction sends no result
                    // back, only the exception marker.
                    this.mRemote.transact(TRANSACTION_executeAction, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isUninstalledPackage(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    this.mRemote.transact(TRANSACTION_isUninstalledPackage, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Recycling in finally returns both parcels to the pool even when the remote
                    // process has died and transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
