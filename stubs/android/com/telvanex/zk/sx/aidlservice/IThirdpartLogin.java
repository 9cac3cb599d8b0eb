/*
 * Stand-in for the AIDL interface of the outside LGT app (package com.telvanex.zk.sx), which
 * cannot be had. Written in the form the AIDL compiler generates from:
 *
 *   package com.telvanex.zk.sx.aidlservice;
 *   interface IThirdpartLogin {
 *       int login(String sfzh);
 *   }
 *
 * login answers 1 on success, -1 business error, -2 network error, -3 other error (as the callers
 * read it). The service itself belongs to the other app; a test binds its own Stub subclass.
 */
package com.telvanex.zk.sx.aidlservice;

public interface IThirdpartLogin extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.telvanex.zk.sx.aidlservice.IThirdpartLogin {
        private static final java.lang.String DESCRIPTOR = "com.telvanex.zk.sx.aidlservice.IThirdpartLogin";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.telvanex.zk.sx.aidlservice.IThirdpartLogin interface,
         * generating a proxy if needed.
         */
        public static com.telvanex.zk.sx.aidlservice.IThirdpartLogin asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.telvanex.zk.sx.aidlservice.IThirdpartLogin))) {
                return ((com.telvanex.zk.sx.aidlservice.IThirdpartLogin) iin);
            }
            return new com.telvanex.zk.sx.aidlservice.IThirdpartLogin.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_login: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    int _result = this.login(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.telvanex.zk.sx.aidlservice.IThirdpartLogin {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int login(java.lang.String sfzh) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sfzh);
                    mRemote.transact(Stub.TRANSACTION_login, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        static final int TRANSACTION_login = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public int login(java.lang.String sfzh) throws android.os.RemoteException;
}
