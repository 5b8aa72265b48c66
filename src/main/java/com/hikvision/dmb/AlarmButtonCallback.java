/*
 * Defines a one-method Binder callback that carries an alarm button ID and an armed status between
 * processes. The receiving side subclasses Stub and implements alarm. asInterface gives callers
 * either that local object or a Proxy. The Proxy writes both ints into a Parcel, and
 * Stub.onTransact reads them back in the same order before calling alarm.
 */
package com.hikvision.dmb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AlarmButtonCallback extends IInterface {
    public static abstract class Stub extends Binder implements AlarmButtonCallback {
        private static final String DESCRIPTOR = "com.hikvision.dmb.AlarmButtonCallback";
        /**
         * Transaction code that Proxy.alarm sends and onTransact switches on, so both sides must
         * use the same value.
         */
        static final int TRANSACTION_alarm = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements AlarmButtonCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void alarm(int alarmButtonID, int isArmedStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first because onTransact checks it with enforceInterface
                    // before it reads the two ints.
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(alarmButtonID);
                    _data.writeInt(isArmedStatus);
                    // Flags 0 makes the call wait for the reply, so readException can rethrow an
                    // exception raised on the receiving side.
                    this.mRemote.transact(Stub.TRANSACTION_alarm, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }

        public static AlarmButtonCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // If no local object matches the descriptor, obj belongs to another process, so calls
            // are wrapped in a Proxy that marshals them.
            if (iin == null || !(iin instanceof AlarmButtonCallback)) {
                return new Proxy(obj);
            }
            return (AlarmButtonCallback) iin;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_alarm:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads alarmButtonID and then isArmedStatus, the order in which Proxy.alarm
                    // wrote them.
                    alarm(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query with the same string that
                // attachInterface registered.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void alarm(int alarmButtonID, int isArmedStatus) throws RemoteException;
}
