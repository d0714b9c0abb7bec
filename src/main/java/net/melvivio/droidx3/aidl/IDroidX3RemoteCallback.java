/*
 * Binder contract for calls from the service back into a client: callbackAction delivers two ints,
 * and getPackageName returns a name string. A client implements Stub and passes it as a binder
 * through IDroidX3Remote.registerCallback, and the receiving side wraps it with asInterface. Stub
 * checks the token and dispatches on the code, Proxy marshals the same arguments in the same
 * order, and Default does nothing.
 */
package net.melvivio.droidx3.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDroidX3RemoteCallback extends IInterface {
    String DESCRIPTOR = "net.melvivio.droidx3.aidl.IDroidX3RemoteCallback";

    String getPackageName() throws RemoteException;

    void callbackAction(int iKind, int iResult) throws RemoteException;

    abstract class Stub extends Binder implements IDroidX3RemoteCallback {
        /**
         * These codes must match those used by Proxy; both fall within the call range, so their
         * token is checked.
         */
        public static final int TRANSACTION_callbackAction = 1;
        public static final int TRANSACTION_getPackageName = 2;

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
                case TRANSACTION_callbackAction: {
                    // Java evaluates arguments left to right, so the first int read becomes iKind,
                    // which matches Proxy writing action before result.
                    this.callbackAction(data.readInt(), data.readInt());
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_getPackageName: {
                    // The string is written after writeNoException because Proxy reads the
                    // exception status first; a null result is also allowed.
                    String result = this.getPackageName();
                    reply.writeNoException();
                    reply.writeString(result);
                    break;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }

            return true;
        }

        /**
         * Same lookup as the service interface: an in-process Stub is returned as is, a remote
         * binder is wrapped in a Proxy, and null stays null.
         */
        public static IDroidX3RemoteCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
                return (iInterface != null && iInterface instanceof IDroidX3RemoteCallback) ? (IDroidX3RemoteCallback) iInterface : new Proxy(binder);
            }
        }

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IDroidX3RemoteCallback {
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

            public String getPackageName() throws RemoteException {
                String name = "";
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Synchronous call; readException rethrows an exception written by the client
                    // before the string is read.
                    this.mRemote.transact(TRANSACTION_getPackageName, data, reply, 0);
                    reply.readException();
                    name = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return name;
            }

            /**
             * Writes action then result, the order Stub.onTransact reads them.
             */
            public void callbackAction(int action, int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(Proxy.DESCRIPTOR);
                    data.writeInt(action);
                    data.writeInt(result);
                    // Flag 0 blocks the calling thread until the client's callbackAction has
                    // returned.
                    this.mRemote.transact(TRANSACTION_callbackAction, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation: getPackageName and asBinder return null, and callbackAction ignores
     * its arguments.
     */
    class Default implements IDroidX3RemoteCallback {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public String getPackageName() throws RemoteException {
            return null;
        }

        @Override
        public void callbackAction(int action, int result) throws RemoteException {

        }
    }
}
