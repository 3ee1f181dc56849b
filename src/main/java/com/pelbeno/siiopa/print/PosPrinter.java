/*
 * Describes how to reach a printer: a connection type code plus the USB device or network address
 * that goes with it. Nothing links the type to the field that is filled. A new instance has both
 * fields null and connectionType 0, which equals CONNECTION_TYPE_USB.
 */
package com.pelbeno.siiopa.print;

import android.hardware.usb.UsbDevice;

import java.net.InetAddress;

public class PosPrinter {
    public static final int CONNECTION_TYPE_USB = 0;
    public static final int CONNECTION_TYPE_WIFI = 1;
    public static final int CONNECTION_TYPE_EXTERNAL_TERMINAL = 2;
    public static final int CONNECTION_TYPE_BLUETOOTH = 3;

    private UsbDevice usbDevice;
    private InetAddress iNetAddress;
    private int connectionType;

    public InetAddress getiNetAddress() {
        return iNetAddress;
    }

    public void setiNetAddress(InetAddress iNetAddress) {
        this.iNetAddress = iNetAddress;
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    public void setUsbDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }
}
