// Stand-in for the POS terminal's printer (a device; the Newland printer service is not served).
// Added items are laid out as the slip's text lines, ROW_WIDTH characters wide (the font is not
// modelled): a rule is a line of dashes, a picture "[picture WxH]", a QR code "[QR <text>]".
// Texts added with linefeed false share a row with the next text (placed by its own align).
// startPrinter moves the laid-out lines to `printed` and calls onFinish, or onError when
// `status` is not 0 (0 normal, 1 no paper, 2 overheated, 3 busy).
package com.newland.aidl.printer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class PrinterStandIn extends AidlPrinter.Stub {
    public static final int ROW_WIDTH = 32;

    public int status = 0;
    public final List<String> printed = new ArrayList<>();

    private final List<String> queued = new ArrayList<>();
    private String row = "";

    @Override
    public int getStatus() throws RemoteException {
        return status;
    }

    @Override
    public void addText(Bundle format, String text) throws RemoteException {
        // a null String arrives through AIDL as null; the printer prints nothing for it
        if (text == null) {
            text = "";
        }
        if (text.equals("line")) {
            endRow();
            queued.add(new String(new char[ROW_WIDTH]).replace('\0', '-'));
            return;
        }
        boolean linefeed = format.getBoolean("linefeed", true);
        if (text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
            linefeed = true;
        }
        row = place(row, text, format.getString("align"));
        if (linefeed) {
            queued.add(row);
            row = "";
        }
    }

    @Override
    public void addPicture(Bundle format, Bitmap bitmap) throws RemoteException {
        endRow();
        queued.add(place("", "[picture " + format.getInt("width", bitmap.getWidth()) + "x"
                + format.getInt("height", bitmap.getHeight()) + "]", format.getString("align")));
    }

    @Override
    public void addQrCode(Bundle format, String qrCode) throws RemoteException {
        endRow();
        queued.add(place("", "[QR " + qrCode + "]", format.getString("align")));
    }

    @Override
    public void startPrinter(AidlPrinterListener listener) throws RemoteException {
        endRow();
        if (status != 0) {
            queued.clear();
            listener.onError(status, "printer status " + status);
            return;
        }
        printed.addAll(queued);
        queued.clear();
        listener.onFinish();
    }

    private void endRow() {
        if (!row.isEmpty()) {
            queued.add(row);
            row = "";
        }
    }

    // Puts text after what the row holds: left right behind it, right against the row's end, center in
    // the middle; right and center keep at least one space after what the row holds.
    private static String place(String row, String text, String align) {
        if (text.isEmpty()) {
            return row;
        }
        int start = row.length();
        if ("right".equals(align) || "center".equals(align)) {
            int want = "right".equals(align) ? ROW_WIDTH - text.length() : (ROW_WIDTH - text.length()) / 2;
            start = row.isEmpty() ? want : Math.max(want, row.length() + 1);
        }
        StringBuilder sb = new StringBuilder(row);
        while (sb.length() < start) {
            sb.append(' ');
        }
        return sb.append(text).toString();
    }
}
