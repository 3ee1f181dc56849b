// Stand-in for the RT_Printer Wi-Fi SDK's com.RT_Printer.WIFI.WifiPrintDriver (no registry serves
// it): one raw TCP connection to the printer (port 9100 style), ESC/POS bytes written to it as they
// come.
package com.RT_Printer.WIFI;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class WifiPrintDriver {

    private static final int CONNECT_TIMEOUT_MS = 5000;
    /** ESC @: resets the printer to its defaults. */
    private static final byte[] INIT_PRINTER = {0x1B, 0x40};

    private static Socket socket;
    private static OutputStream out;

    private WifiPrintDriver() {
    }

    /** Connects to the printer; true when the connection is open. */
    public static synchronized boolean WIFISocket(String ip, int port) {
        Close();
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
            out = socket.getOutputStream();
            return true;
        } catch (IOException | IllegalArgumentException e) {
            Close();
            return false;
        }
    }

    public static synchronized boolean IsNoConnection() {
        return socket == null || !socket.isConnected() || socket.isClosed();
    }

    /** Starts a print job: resets the printer. */
    public static synchronized void Begin() {
        write(INIT_PRINTER);
    }

    public static synchronized void printString(String text) {
        if (text != null) {
            write(text.getBytes());
        }
    }

    /** Nothing is held back: each call has already written its bytes, so there is nothing to drop. */
    public static synchronized void ClearData() {
    }

    public static synchronized void Close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already gone
            }
        }
        socket = null;
        out = null;
    }

    private static void write(byte[] data) {
        if (out == null) {
            return;
        }
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            Close();
        }
    }
}
