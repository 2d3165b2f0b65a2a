/*
 * Defines a one-call Binder interface, basicTypes, that carries an int, long, boolean, float,
 * double and String between processes. On the calling side, Proxy writes the interface token and
 * the arguments into a Parcel and sends them with transact. On the receiving side, Stub.onTransact
 * checks the token and reads the arguments back in the same order. It then hands them to the
 * implementing subclass. The two sides must keep the same descriptor, transaction code and
 * argument order, or the values are read back wrong.
 */
package com.lanrenor.sport;

public interface IMyAidlInterface extends android.os.IInterface
{
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.lanrenor.sport.IMyAidlInterface
    {
        /**
         * The interface token. Proxy writes it first in every call, and onTransact checks it, so
         * both sides must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.lanrenor.sport.IMyAidlInterface";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an IMyAidlInterface interface,
         * generating a proxy if needed.
         */
        public static com.lanrenor.sport.IMyAidlInterface asInterface(android.os.IBinder obj)
        {
            // A null binder gives a null interface, not a proxy.
            if ((obj==null)) {
                return null;
            }
            // In the same process the binder is the Stub itself, so it is returned directly and no
            // parceling happens. Across processes it is wrapped in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof com.lanrenor.sport.IMyAidlInterface))) {
                return ((com.lanrenor.sport.IMyAidlInterface)iin);
            }
            return new com.lanrenor.sport.IMyAidlInterface.Stub.Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code)
            {
                // Standard descriptor query: the reply carries only the token, with no
                // enforceInterface check.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_basicTypes:
                {
                    // Rejects parcels whose leading token differs from DESCRIPTOR before any
                    // argument is read.
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    long _arg1;
                    _arg1 = data.readLong();
                    boolean _arg2;
                    // The boolean travels as an int. Any non-zero value reads as true, which
                    // matches the 1 or 0 that Proxy writes.
                    _arg2 = (0!=data.readInt());
                    float _arg3;
                    _arg3 = data.readFloat();
                    double _arg4;
                    _arg4 = data.readDouble();
                    java.lang.String _arg5;
                    _arg5 = data.readString();
                    this.basicTypes(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    // Marks success in the reply, so the caller's readException returns without
                    // throwing.
                    reply.writeNoException();
                    return true;
                }
                default:
                {
                    // Unknown transaction codes fall back to the default Binder handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        private static class Proxy implements com.lanrenor.sport.IMyAidlInterface
        {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            @Override public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(anInt);
                    _data.writeLong(aLong);
                    _data.writeInt(((aBoolean)?(1):(0)));
                    _data.writeFloat(aFloat);
                    _data.writeDouble(aDouble);
                    _data.writeString(aString);
                    // Flags of 0 make the call synchronous, so it waits for the reply parcel to be
                    // filled.
                    mRemote.transact(Stub.TRANSACTION_basicTypes, _data, _reply, 0);
                    // Rethrows on this side any exception that the remote side wrote into the
                    // reply.
                    _reply.readException();
                }
                finally {
                    // The finally block returns both pooled parcels even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        /**
         * The first user transaction code, offset 0. Proxy and onTransact must use the same value.
         */
        static final int TRANSACTION_basicTypes = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException;
}
