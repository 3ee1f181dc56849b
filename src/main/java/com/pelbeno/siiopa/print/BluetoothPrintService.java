/*
 * Sends print jobs to a paired Bluetooth printer over an RFCOMM socket. initConnection picks the
 * bonded device whose name equals the configured printer_name (default "InnerPrinter") and calls
 * openConnection. openConnection connects, keeps the socket's streams in fields and starts a
 * reader thread. The print paths format text with UsbPrintService and write its bytes to the
 * shared output stream, so initConnection must succeed first; until then print shows "Connection
 * failed." closeConnection stops the reader loop and closes both streams and the socket.
 */
package com.pelbeno.siiopa.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.SwitchboardViewActivity;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.CashDrawer;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothPrintService implements PrintProcessor {
    public static final int TYPE_BLUETOOTH = 104;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothSocket mmSocket;
    private BluetoothDevice mmDevice;
    private OutputStream mmOutputStream;
    private InputStream mmInputStream;
    private Thread workerThread;
    /**
     * Holds the bytes of the incoming line the reader thread is collecting; readBufferPosition is
     * the next free index and goes back to 0 after each line feed.
     */
    private byte[] readBuffer;
    private int readBufferPosition;
    /**
     * Volatile because closeConnection sets it on the caller's thread while the reader thread
     * polls it to end its loop.
     */
    private volatile boolean stopWorker;

    @Override
    public void doPrint(final Ticket ticket, PosTransaction posTransaction) {
        print(ticket, posTransaction);
    }

    /**
     * Reuses UsbPrintService's receipt text; the success flag from the write is dropped here.
     */
    private void print(Ticket ticket, PosTransaction posTransaction) {
        UsbPrintService usbPrintService = new UsbPrintService();
        print(usbPrintService.buildTicketReceiptForPrint(ticket, posTransaction));
    }

    /**
     * Returns true only when the text was written. With no open stream it shows an error dialog,
     * it skips null text, and it logs a write exception; each of these cases returns false.
     */
    private boolean print(String text) {
        try {
            if (mmOutputStream == null) {
                showError("Connection failed.");
                return false;
            }
            if (text == null) {
                return false;
            }
            mmOutputStream.write(text.getBytes());
            return true;
        } catch (Exception e) {
            PosLog.error(getClass(), e.getMessage());
        }
        return false;
    }

    @Override
    public void doSentToKitchen(Ticket ticket, List<TicketItem> items) {
        UsbPrintService usbPrintService = new UsbPrintService();
        // The kitchen-printed notice goes out only after a successful write, and only when the
        // current screen is not SwitchboardViewActivity.
        if (print(usbPrintService.buildKitchenTicket(ticket, items))) {
            if (OroApplication.getInstance().getCurrentView() != SwitchboardViewActivity.class) {
                OroApplication.getInstance().notifyKitchenPrinted(ticket, items);
            }
        }
    }


    @Override
    public void doPrintDrawerStatus(CashDrawer cashDrawer) {
        UsbPrintService usbPrintService = new UsbPrintService();
        print(usbPrintService.buildDrawerStatus(cashDrawer));
    }

    @Override
    public void doPrint(String report) {
        print(report);
    }

    @Override
    public void initConnection(Context context) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter the method only shows a toast and returns, but a disabled
        // adapter throws PrinterNotFoundException to the caller.
        if (mBluetoothAdapter == null) {
            showText(context.getString(R.string.no_bluetooth_adapter_found_msg));
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            throw new PrinterNotFoundException(context.getString(R.string.no_bluetooth_printer_found_msg));
        }
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                // The first matching bonded device in iteration order is kept. If none matches,
                // mmDevice keeps its earlier value; if that is null, openConnection fails inside
                // its catch and shows the exception message.
                if (device.getName().equals(AppConfig.getString("printer_name", "InnerPrinter"))) {
                    mmDevice = device;
                    break;
                }
            }
        }
        showText("Printer device found.");
        openConnection();
    }

    public void openConnection() {
        try {
            // Standard Serial Port Profile UUID, used for serial-style Bluetooth links.
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            // connect() blocks until the link is up or throws; on failure the stream fields below
            // are not assigned.
            mmSocket.connect();
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();

            beginListenForData();

            showText("Printer opened");
        } catch (Exception e) {
            // On failure only a socket that never connected is closed, before the error toast.
            if (mmSocket != null && !mmSocket.isConnected()) {
                try {
                    mmSocket.close();
                } catch (IOException ignored) {
                }
            }
            showError(e);
        }
    }

    public void beginListenForData() {
        try {
            new Handler();

            // Byte 10 is the ASCII line feed that ends each incoming line.
            final byte delimiter = 10;

            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            // Each pass the reader reads exactly the bytes available() reports and splits them on
            // line feeds. It stops when interrupted, when stopWorker is set, or when a read
            // throws.
            workerThread = new Thread(new Runnable() {
                public void run() {

                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {

                        try {

                            int bytesAvailable = mmInputStream.available();

                            if (bytesAvailable > 0) {

                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);

                                for (int i = 0; i < bytesAvailable; i++) {

                                    byte b = packetBytes[i];
                                    // At a line feed the collected bytes are copied out and the
                                    // position is reset, so the next line starts at index 0.
                                    if (b == delimiter) {

                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(
                                                readBuffer, 0,
                                                encodedBytes, 0,
                                                encodedBytes.length
                                        );

                                        readBufferPosition = 0;

                                    } else {
                                        // A line longer than 1024 bytes wraps the position to 0
                                        // and overwrites the front. For example, after 1030 bytes
                                        // with no line feed, bytes 1025 to 1030 sit at indexes 0
                                        // to 5.
                                        if (readBufferPosition == readBuffer.length) {
                                            readBufferPosition = 0;
                                        }
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }

                        } catch (IOException ex) {
                            // An I/O error, such as the socket closing, ends the loop.
                            stopWorker = true;
                        }

                    }
                }
            });
            workerThread.start();
        } catch (Exception e) {
            showError(e);
        }
    }

    private void showText(String s) {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }

    private Context getApplicationContext() {
        return OroApplication.getInstance().getCurrentContext();
    }

    /**
     * An Exception appears as a toast of its message, while a String error opens a
     * PosMessageDialog.
     */
    private void showError(Exception e) {
        showText(e.getMessage());
    }

    private void showError(String e) {
        PosMessageDialog.showError(getApplicationContext(), e);
    }

    @Override
    public void closeConnection(Context context) {
        try {
            // The flag is set first so the reader loop stops even if nothing else is closed. A
            // null output stream means no connection was made, so nothing is closed.
            stopWorker = true;
            if (mmOutputStream == null) return;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();
            showText("Printer closed");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
