// Stand-in for the Newland POS SDK's AIDL interface com.newland.aidl.printer.AidlPrinter (not served),
// shaped like AIDL-generated code. Only in-process (local) binders are supported: there is no Proxy.
// The device behind it is PrinterStandIn.
package com.newland.aidl.printer;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPrinter extends IInterface {
    // 0 normal, 1 no paper, 2 overheated, 3 busy
    int getStatus() throws RemoteException;

    // Bundle keys: "align" (left, center, right), "font" (small, normal, big), "linefeed" (default true:
    // false keeps the next text on the same row). The text "line" draws a rule.
    void addText(Bundle format, String text) throws RemoteException;

    // Bundle keys: "align", "width", "height"
    void addPicture(Bundle format, Bitmap bitmap) throws RemoteException;

    // Bundle keys: "align", "height"
    void addQrCode(Bundle format, String qrCode) throws RemoteException;

    // Prints what was added, then calls listener.onFinish() or listener.onError(code, detail).
    void startPrinter(AidlPrinterListener listener) throws RemoteException;

    abstract class Stub extends Binder implements AidlPrinter {
        private static final String DESCRIPTOR = "com.newland.aidl.printer.AidlPrinter";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlPrinter asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (AidlPrinter) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
