/*
 * Stub is the receiving side that the client extends, and Proxy is the sending side that the
 * service gets from asInterface. Every call is a blocking transaction whose parcel starts with
 * DESCRIPTOR, followed by the arguments in declaration order. Stub.onTransact reads them back in
 * that same order and writes a no-exception marker, plus the name for getPackageName. Proxy and
 * Stub must agree on transaction numbers and argument order, or calls reach the wrong method or
 * misread their data.
 */
package net.melvivio.droidx3.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;

import net.melvivio.droidx3.engine.ScanResult;

/**
 * Interface the client implements so the service can report action results back to it (V2):
 * a result code, a result code with the found items, or a text (progress, sizes, versions).
 */
public interface IDroidX3RemoteCallbackV2 extends IInterface {
    /**
     * Written at the start of every request and checked by enforceInterface, which refuses a peer
     * with a different string by throwing SecurityException.
     */
    String DESCRIPTOR = "net.melvivio.droidx3.aidl.IDroidX3RemoteCallbackV2";

    String getPackageName() throws RemoteException;

    void callbackAction(int iKind, int iResult) throws RemoteException;

    void callbackActionMap(int iKind, int iResult, HashMap<String, ScanResult> resultMap) throws RemoteException;

    void callbackActionStr(int iKind, String value) throws RemoteException;

    abstract class Stub extends Binder implements IDroidX3RemoteCallbackV2 {
        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION. They are part of the wire
         * format, so renumbering breaks peers built against these values.
         */
        public static final int TRANSACTION_callbackAction = 1;
        public static final int TRANSACTION_getPackageName = 2;
        public static final int TRANSACTION_callbackActionMap = 3;
        public static final int TRANSACTION_callbackActionStr = 4;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface finds it when the
            // binder is used in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDroidX3RemoteCallbackV2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // A caller in the same process gets the Stub itself and calls it directly. A
                // binder from another process has no local interface, so it is wrapped in a Proxy,
                // and a null binder gives null.
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
                return (iInterface != null && iInterface instanceof IDroidX3RemoteCallbackV2) ? (IDroidX3RemoteCallbackV2) iInterface : new Proxy(binder);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user range carry the token. System codes such as
            // INTERFACE_TRANSACTION arrive without it, so the check must skip them.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_callbackAction: {
                    this.callbackAction(data.readInt(), data.readInt());
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_getPackageName: {
                    String result = this.getPackageName();
                    reply.writeNoException();
                    reply.writeString(result);
                    break;
                }
                case TRANSACTION_callbackActionMap: {
                    int kind = data.readInt();
                    int result = data.readInt();
                    // The map travels as a Java-serialized object, so every ScanResult in it must
                    // be Serializable for the sender's writeSerializable to succeed. The cast is
                    // unchecked, so an object of another type fails only when its entries are
                    // used.
                    this.callbackActionMap(kind, result, (HashMap<String, ScanResult>) data.readSerializable());
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_callbackActionStr: {
                    this.callbackActionStr(data.readInt(), data.readString());
                    reply.writeNoException();
                    break;
                }
                default: {
                    // Any other code goes to Binder's own handling, which returns false for codes
                    // it does not know.
                    return super.onTransact(code, data, reply, flags);
                }
            }

            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IDroidX3RemoteCallbackV2 {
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
                    // Flag 0 makes the call two-way, so the thread blocks until the client's Stub
                    // has answered.
                    this.mRemote.transact(TRANSACTION_getPackageName, data, reply, 0);
                    // Rethrows here any exception the client side wrote into the reply, so it must
                    // come before the result is read.
                    reply.readException();
                    name = reply.readString();
                } finally {
                    // Both parcels are recycled in finally, so they go back to the pool even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
                return name;
            }

            public void callbackAction(int action, int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(action);
                    data.writeInt(result);
                    this.mRemote.transact(TRANSACTION_callbackAction, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void callbackActionMap(int action, int result, HashMap<String, ScanResult> resultMap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(action);
                    data.writeInt(result);
                    data.writeSerializable(resultMap);
                    this.mRemote.transact(TRANSACTION_callbackActionMap, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void callbackActionStr(int action, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(action);
                    data.writeString(value);
                    this.mRemote.transact(TRANSACTION_callbackActionStr, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
