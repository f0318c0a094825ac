// Stand-in for the Newland POS SDK's AIDL interface com.newland.aidl.printer.AidlPrinterListener (not served),
// shaped like AIDL-generated code. Only in-process (local) binders are supported: there is no Proxy.
package com.newland.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPrinterListener extends IInterface {
    void onFinish() throws RemoteException;

    void onError(int errorCode, String detail) throws RemoteException;

    abstract class Stub extends Binder implements AidlPrinterListener {
        private static final String DESCRIPTOR = "com.newland.aidl.printer.AidlPrinterListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
