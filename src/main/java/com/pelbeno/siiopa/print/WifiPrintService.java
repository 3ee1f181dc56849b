/*
 * Prints over a network socket to a Wi-Fi receipt printer, reusing UsbPrintService to build the
 * receipt, kitchen and drawer text. Each print opens a socket to the configured host and port,
 * sends the text, then clears and closes the driver in a finally block, so initConnection and
 * closeConnection have nothing to do. Ticket printing runs on an AsyncTask and reports a missing
 * printer with a toast on the UI thread.
 */
package com.pelbeno.siiopa.print;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.widget.Toast;

import com.RT_Printer.WIFI.WifiPrintDriver;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.CashDrawer;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;

import java.util.List;

public class WifiPrintService implements  PrintProcessor{

	/**
	 * Value matched by PrintServiceManager when reading "printer.type".
	 */
	public static final int TYPE_WIFI = 103;

	@Override
	public void doPrint(final Ticket ticket, final PosTransaction transaction) {

		final Context context = OroApplication.getInstance().getCurrentContext();
		// The exception is returned rather than thrown so onPostExecute can show the toast on the
		// UI thread; other exception types are not caught here.
		new AsyncTask<Void, Void, PrinterNotFoundException>(){

			@Override
			protected PrinterNotFoundException doInBackground(Void... params) {

				try {
					print(ticket, transaction);
				} catch (PrinterNotFoundException e) {
					return e;
				}
				return null;
			};

			@Override
			protected void onPostExecute(PrinterNotFoundException e) {
				super.onPostExecute(e);
				if(e != null) {
					Toast.makeText(context, 
							context.getString(R.string.wifi_not_found_msg), Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();
	}

	private void print(Ticket ticket, PosTransaction transaction) {
		try {
			UsbPrintService usbPrintService = new UsbPrintService();
			String printText = usbPrintService.buildTicketReceiptForPrint(ticket, transaction);
			print(printText);
		} catch (PrinterNotFoundException e) {
			throw new PrinterNotFoundException(e);
		}
		
	}
	private boolean print(String printText) {
		
		Context context = OroApplication.getInstance().getCurrentContext();
		boolean isPrintCalled = false;
		try {
			// Relaxes StrictMode on the current thread so the driver's network calls are allowed
			// even when this runs on the main thread, as doSentToKitchen and doPrint(String) may.
			if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			
			String wifiIp = AppConfig.getString("wifiPrinterIp", "192.168.0.188");
			int wifiPort = AppConfig.getInt("wifiPrinterPort", 9100);
			
	        boolean isConnected = WifiPrintDriver.WIFISocket(wifiIp,wifiPort);
	
	        // A failed socket connect throws; the finally block still clears and closes the
	        // driver.
	        if(!isConnected) {
	        	throw new PrinterNotFoundException(context.getString(R.string.wifi_not_found_msg));
	        }
	        // Returns false without sending, which callers such as doSentToKitchen use to skip the
	        // kitchen-printed notification.
	        if(WifiPrintDriver.IsNoConnection()) {
				return isPrintCalled;
			}
	    	WifiPrintDriver.Begin();
			WifiPrintDriver.printString(printText);
	        isPrintCalled = true;
	        
		} finally {
			WifiPrintDriver.ClearData();
			WifiPrintDriver.Close();
		}
    	
    	return isPrintCalled;
	}

	@Override
	public void doSentToKitchen(Ticket ticket, List<TicketItem> selectedItems) {
		UsbPrintService usbPrintService = new UsbPrintService();
		String printText = usbPrintService.buildKitchenTicket(ticket, selectedItems);
		boolean isPrint = print(printText);
		// The kitchen notification fires only when the text was actually handed to the driver.
		if(isPrint) {
			OroApplication.getInstance().notifyKitchenPrinted(ticket, selectedItems);
		}
	}

	@Override
	public void doPrintDrawerStatus(CashDrawer drawer) {
		UsbPrintService usbPrintService = new UsbPrintService();
		String printText = usbPrintService.buildDrawerStatus(drawer);
		print(printText);
		
	}

	@Override
	public void doPrint(String printText) {
		print(printText);
	}

	/**
	 * Empty because each print opens and closes its own socket.
	 */
	@Override
	public void initConnection(Context context) {
	}

	@Override
	public void closeConnection(Context context) {
	}


}
