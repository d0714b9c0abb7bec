/*
 * Binder contract for a remote service: register or unregister a callback object and run a command
 * with a timeout and DroidXActionInfo options. Stub is the receiving side; onTransact checks the
 * interface token, dispatches on the transaction code, and writes the result into the reply. Proxy
 * is the calling side; it writes arguments in the same order Stub reads them, calls transact
 * synchronously and rethrows service exceptions through readException. Default returns false or
 * null and does nothing. Transaction codes and argument order must match between Stub and Proxy.
 */
package net.melvivio.droidx3.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IDroidX3Remote extends IInterface {
    /**
     * Every Proxy call writes this token, and Stub checks it with enforceInterface, which throws
     * SecurityException on a mismatch.
     */
    String DESCRIPTOR = "net.melvivio.droidx3.aidl.IDroidX3Remote";

    boolean registerCallback(IDroidX3RemoteCallback callback) throws RemoteException;

    void executeAction(String command, int timeout, DroidXActionInfo info) throws RemoteException;

    boolean unregisterCallback(IDroidX3RemoteCallback callback) throws RemoteException;

    /**
     * Encodes a nullable Parcelable as an int flag followed by the object's fields: 1 then the
     * fields, or just 0 for null.
     */
    class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            // A 0 flag returns null without reading further, so the fields after it stay aligned.
            if (parcel.readInt() != 0)
                return c.createFromParcel(parcel);
            else {
                return null;
            }
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int flags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    abstract class Stub extends Binder implements IDroidX3Remote {
        /**
         * FIRST_CALL_TRANSACTION is 1, so these codes 1 to 3 fall within the call range that gets
         * the interface-token check.
         */
        public static final int TRANSACTION_executeAction = 3;
        public static final int TRANSACTION_registerCallback = 1;
        public static final int TRANSACTION_unregisterCallback = 2;

        /**
         * attachInterface lets queryLocalInterface return this object when the caller is in the
         * same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local Stub directly when it is in-process, which avoids marshalling;
         * otherwise it wraps the binder in a Proxy; a null binder gives null.
         */
        public static IDroidX3Remote asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface anInterface = binder.queryLocalInterface(DESCRIPTOR);
                return (anInterface != null && anInterface instanceof IDroidX3Remote) ? (IDroidX3Remote) anInterface : new Proxy(binder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry the token; system codes such as INTERFACE_TRANSACTION are
            // sent without it.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_registerCallback: {
                    // A null binder from the caller becomes a null callback passed to the
                    // implementation.
                    boolean result = this.registerCallback(IDroidX3RemoteCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    // The boolean is sent as 1 or 0, and Proxy reads any nonzero value as true.
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_unregisterCallback: {
                    boolean result = this.unregisterCallback(IDroidX3RemoteCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_executeAction:
                    // Reads the string, the int, and then the flagged object, mirroring
                    // Proxy.executeAction's write order.
                    this.executeAction(data.readString(), data.readInt(), _Parcel.readTypedObject(data, DroidXActionInfo.CREATOR));
                    reply.writeNoException();
                    break;
                default:
                    // Codes not handled here go to Binder's own onTransact.
                    return super.onTransact(code, data, reply, flags);
            }

            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IDroidX3Remote {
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
             * Both parcels are recycled in finally, so they return to the pool even when transact
             * or readException throws.
             */
            public boolean registerCallback(IDroidX3RemoteCallback callback) throws RemoteException {
                boolean result = false;

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder so the service can wrap it with
                    // IDroidX3RemoteCallback.Stub.asInterface.
                    data.writeStrongInterface(callback);
                    this.mRemote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            /**
             * Flag 0 makes the transaction synchronous, so the caller blocks until the service's
             * executeAction returns.
             */
            public void executeAction(String command, int timeout, DroidXActionInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(command);
                    data.writeInt(timeout);
                    // A null info is sent as the single flag 0, which Stub turns back into null.
                    _Parcel.writeTypedObject(data, info, 0);
                    this.mRemote.transact(TRANSACTION_executeAction, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public boolean unregisterCallback(IDroidX3RemoteCallback callback) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongInterface(callback);
                    this.mRemote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }

    /**
     * No-op implementation: registration calls return false, executeAction does nothing, and
     * asBinder returns null.
     */
    class Default implements IDroidX3Remote {

        @Override
        public boolean registerCallback(IDroidX3RemoteCallback callback) throws RemoteException {
            return false;
        }

        @Override
        public void executeAction(String type, int timeout, DroidXActionInfo config) throws RemoteException {

        }

        @Override
        public boolean unregisterCallback(IDroidX3RemoteCallback callback) throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
