/*
 * Routes receipt, drawer-status, clock-in/out and kitchen printing to a printer backend that is
 * chosen afresh on every call from the "printer.type" setting. Each print operation runs the same
 * sequence on the chosen PrintProcessor: initConnection, the print call, then closeConnection in a
 * finally block, so the connection is closed even when printing throws. Kitchen sending is checked
 * first by hasKitchenPrintableItems. doSentTicketToKitchen then prints to the kitchen printer and,
 * when the outlet has KDS enabled, saves and uploads the ticket and publishes kitchen tickets.
 */
package com.pelbeno.siiopa.print;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.PrinterConfigurationActivity;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.CashDrawer;
import com.pelbeno.siiopa.model.KitchenTicket;
import com.pelbeno.siiopa.model.Store;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.dao.KitchenTicketDAO;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.sync.DataUploader;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.ui.views.order.OrderController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PrintServiceManager {

	/**
	 * Only PrinterNotFoundException is turned into a toast; any other exception from the processor
	 * propagates to the caller after the connection is closed.
	 */
	public static void doPrintDrawerStatus(Context context, CashDrawer cashDrawer) {
		PrintProcessor printerProcessor = getPrinterProcessor();
		try {
			printerProcessor.initConnection(context);
			printerProcessor.doPrintDrawerStatus(cashDrawer);
		} catch (PrinterNotFoundException e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();;
		}
		finally {
			printerProcessor.closeConnection(context);
		}
	}

	public static void doPrintTicket(Context context, Ticket ticket) {
		// Receipt printing is on unless the "receipt.print" setting is explicitly false, in which
		// case the user sees an error and nothing is opened.
		if(!AppConfig.getBoolean("receipt.print", true)) {
			PosMessageDialog.showError(context, "Receipt print is not enabled.");
			return;
		}
		PrintProcessor printerProcessor = getPrinterProcessor();
		try {
			printerProcessor.initConnection(context);
			// The transaction comes from the OrderController singleton, so the printed payment
			// data is whatever transaction is current at call time, not one tied to the ticket
			// argument.
			printerProcessor.doPrint(ticket, OrderController.getInstance().getCurrentTransaction());

		} catch (PrinterNotFoundException e) {
			PosMessageDialog.showError(context, e.getMessage());

		}
		catch (Exception e) {
			PosLog.error(PrinterConfigurationActivity.class, e);
			PosMessageDialog.showError(context, "Receipt print failed.");
		}
		finally {
			printerProcessor.closeConnection(context);
		}
	}

	public static void sentTicketToKitchen(final Activity activity, final Ticket ticket, final Button btnSendToKitchen) {
	
		// Called with showMsg true, so each reason for refusing is shown to the user before
		// returning.
		if(!hasKitchenPrintableItems(activity, ticket, ticket.getTicketItems(), true))
			return;
		
		PrintProcessor printerProcessor = getPrinterProcessor();
		// Bluetooth sends run synchronously on the calling thread; every other printer type sends
		// on an AsyncTask while the button is disabled.
		if(printerProcessor instanceof BluetoothPrintService) {
			doSentTicketToKitchen(activity, ticket);
		}
		else {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					try {
						// The button is optional; a null button just skips the enable and disable
						// steps.
						if(btnSendToKitchen != null)
							btnSendToKitchen.setEnabled(false);
					} catch (Exception e) {
						PosLog.error(getClass(), e);
					}
					
				}

				@Override
				protected Void doInBackground(Void... params) {
					doSentTicketToKitchen(activity, ticket);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if(btnSendToKitchen != null)
									btnSendToKitchen.setEnabled(true);
							} catch (Exception e) {
								PosLog.error(getClass(), e);
							}
							
						}
					});
				}

			}.execute();

		}
	}

	public static boolean hasKitchenPrintableItems(final Activity activity, final Ticket ticket, 
			final List<TicketItem> itemList, boolean showMsg) {
		// The empty check looks at the ticket's full item list, not itemList, and runs only when
		// messages are requested.
		if(showMsg && ticket.getTicketItems().isEmpty()) {
			Toast.makeText(activity, activity.getString(R.string.No_Item_Selected_), Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(!ticketHasPrintToKitchenPermission(itemList)) {
			if(showMsg)
				PosMessageDialog.showError(activity, activity.getString(R.string.nothing_Sent_To_Kitchen));
			return false;
		}
	
		// Returns true only when the order type prints to the kitchen and the ticket still has
		// unsent items in itemList; an order type that does not print to the kitchen returns false
		// with no message.
		if(ticket.getOrderType().isShouldPrintToKitchen()) {
			if(!ticket.needsKitchenPrint(itemList)) {
				if(showMsg)
					PosMessageDialog.showError(activity, activity.getString(R.string.Item_Already_Sent_To_Kitchen));
				return false;
			}
			else
				return true;
		}
		return false;
	}
	
	public static void doSentTicketToKitchen(Context context, Ticket ticket) {
		doSentTicketToKitchen(context, ticket, ticket.getTicketItems());
	}
	/**
	 * Sends the given subset with no validation, no button handling and no user feedback beyond
	 * what doSentTicketToKitchen itself shows.
	 */
	public static void doSentToKitchenOnBackground(final Context context, final Ticket ticket, final List<TicketItem> selectedItems) {
		
		new AsyncTask<Void, Void, Void>(){


			@Override
			protected Void doInBackground(Void... params) {
				doSentTicketToKitchen(context, ticket, selectedItems);
				return null;
			}
			
		}.execute();
		
	}
	
	public static void doSentTicketToKitchen(Context context, Ticket ticket, List<TicketItem> selectedItems) {
		
		try {
			// The stock-update flag stays set for the whole send and is cleared in the finally
			// block, including on the early return and on any exception.
			ticket.setShouldUpdateStock(true);
		
			
			if(AppConfig.getBoolean("kitchen.print", true)) {
				
				if(needsKitchenPrint(context, ticket, selectedItems)) {
					PrintProcessor printerProcessor = getPrinterProcessor();
					try {
						printerProcessor.initConnection(context);
						printerProcessor.doSentToKitchen(ticket, selectedItems);
					} catch (PrinterNotFoundException e) {
						PosLog.error(PrintServiceManager.class, e);
						// This method can run on an AsyncTask thread, so the toast is posted to
						// the main looper instead of being shown directly.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
							}
						});
					}
					finally {
						printerProcessor.closeConnection(context);
					}
				}
			}

			// The KDS path is checked independently of the "kitchen.print" setting, so a ticket
			// can go to the printer, to KDS, or to both.
			if(OroApplication.getOutlet().isKdsEnable()) {

				if(needsKitchenPrint(context, ticket, selectedItems)) {
					
					// The ticket is saved before loadFullTicketById so the upload works from the
					// stored version rather than the in-memory object.
					TicketDAO.getInstance().saveOrUpdateTicket(ticket, false);
					
					Ticket fullTicket = TicketDAO.getInstance().loadFullTicketById(ticket.getId());
					DataUploader.get(context).doUploadTicket(fullTicket, null);
					List<KitchenTicket> tickets = KitchenTicket.fromTicket(ticket, true, selectedItems);
					if(tickets == null || tickets.size() == 0) {
						return;
					}
					
					KitchenTicketDAO.getInstance()
						.uploadAndPubishKitchenTickets(context, ticket, selectedItems, tickets);
						
				}
			}
		} catch (Exception e) {
			PosLog.error(PrintServiceManager.class, e);
		}finally {
			ticket.setShouldUpdateStock(false);
		}
	}
	
	private static boolean needsKitchenPrint(Context context, Ticket ticket, List<TicketItem> selectedItems){

		return ticket.getOrderType().isShouldPrintToKitchen() &&
				ticket.needsKitchenPrint(selectedItems);

	}

	private static PrintProcessor getPrinterProcessor() {
		// Unknown type values fall back to the Dejavoo backend, the same as the default when the
		// setting is absent.
		int printerType = AppConfig.getInt("printer.type", DejavooPrintService.TYPE_DEJAVOO_PRINTER);
		switch (printerType) {
		case UsbPrintService.TYPE_USB_PRINTER:
			return new UsbPrintService();
		case DejavooPrintService.TYPE_DEJAVOO_PRINTER:
			return new DejavooPrintService();
		case WifiPrintService.TYPE_WIFI:
			return new WifiPrintService();
		case BluetoothPrintService.TYPE_BLUETOOTH:
			return new BluetoothPrintService();
		}
		return new DejavooPrintService();
	}

	public static void printClockInOutReport(User user, View.OnClickListener onClickListener) {
		Date currentTime =new Date();
		Context context = OroApplication.getInstance().getCurrentContext();

		Store store = OroApplication.getInstance().getStore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy");
		SimpleDateFormat shiftDateTimeFormat = new SimpleDateFormat("dd MMM, hh:mm aaa");
		SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss aaa");
		
		String clockInOutTimeInfo;
		// The label is chosen from the user's clock-in state at print time, so it should be called
		// after that state has been updated.
		if(user.isClockedIn())
			clockInOutTimeInfo = "Clock in at : " + timeFormat.format(currentTime);
		else
			clockInOutTimeInfo = "Clock out at : " + timeFormat.format(currentTime);
		
		String receipt = "\n\t" + store.getName(); // title
		receipt = receipt + "\n\t" + store.getAddressLine1(); // title
		receipt = receipt + "\n\t................................";
		receipt = receipt + ("\n\t-" + user.getFullName()+" "+(user.isClockedIn() ? " clock in" : " clock out") + "-");
		receipt = receipt + "\n\t................................";
		receipt = receipt + "\n\tDate         : " + dateFormat.format(currentTime);
		receipt = receipt + "\n\t" + clockInOutTimeInfo;
		receipt = receipt + "\n\tPrinted On   : " + shiftDateTimeFormat.format(new Date());
		receipt = receipt + "\n\t................................";

		// Ten empty tab-indented lines follow the last separator.
		receipt = receipt + "\n\t";
		receipt = receipt + "\n\t";
		receipt = receipt + "\n\t";
		receipt = receipt + "\n\t";
		receipt = receipt + "\n\t";
		receipt = receipt + "\n\t";
		receipt = receipt + "\n\t";
		receipt = receipt + "\n\t";
		receipt = receipt + "\n\t";
		receipt = receipt + "\n\t";
		

		PrintProcessor printerProcessor = getPrinterProcessor();
		try {
			printerProcessor.initConnection(context);
			printerProcessor.doPrint(receipt);
		} catch (PrinterNotFoundException e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();;
		}
		finally {
			printerProcessor.closeConnection(context);
		}

	}

	/**
	 * Returns true as soon as one item's menu item is marked for kitchen printing; a null or empty
	 * list gives false.
	 */
	private static boolean ticketHasPrintToKitchenPermission(List<TicketItem> ticketItems) {
		if(ticketItems == null) {
			return false;
		}
		for (TicketItem ticketItem : ticketItems) {
			if(ticketItem.getMenuItem().isShouldPrintToKitchen())
				return true;
		}
		return false;
	}
	
}
