/*
 * Turns tickets, kitchen orders and cash drawer totals into fixed-width text and sends it to a USB
 * printer as raw bytes. Each build method first sizes its columns through initPageSize, then
 * appends rows to a SpannableStringBuilder through PrintText, using the shared width fields and
 * the helpers storeInfo, addExtraInfo and addSeparator, and returns the plain string. The doPrint,
 * doPrintDrawerStatus and doSentToKitchen entry points encode that string, fetch the device chosen
 * during initConnection and hand both to print, which writes to the first bulk OUT endpoint on a
 * new thread. initConnection must run first, because it sets the context, the UsbManager, the
 * permission intent and the device; without it the entry points fail in getUsbPrinter.
 */
package com.pelbeno.siiopa.print;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.CashDrawer;
import com.pelbeno.siiopa.model.CreditCardTransaction;
import com.pelbeno.siiopa.model.ITicketItem;
import com.pelbeno.siiopa.model.OrderType;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.RefundTransaction;
import com.pelbeno.siiopa.model.Store;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemCookingInstruction;
import com.pelbeno.siiopa.model.TicketItemDiscount;
import com.pelbeno.siiopa.model.TicketItemModifier;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.ui.views.order.TicketItemRowCreator;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.DateUtil;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implements PrintProcessor by writing directly to a USB device. The layout widths live in
 * instance fields that every build call overwrites, so one instance holds one page geometry at a
 * time.
 */
public class UsbPrintService implements PrintProcessor {
	public static final int TYPE_USB_PRINTER = 101;

	/**
	 * Action of the broadcast that the permission PendingIntent sends back once the user answers
	 * the USB permission request.
	 */
	private static final String ACTION_USB_PERMISSION = "com.pelbeno.siiopa.USB_PERMISSION";

	private UsbManager mUsbManager;
	/**
	 * Set only by initDevice. It stays null when no USB device was attached at that moment, which
	 * makes getUsbPrinter throw on every later print.
	 */
	private UsbDevice mDevice;
	private PendingIntent mPermissionIntent;
	private Logger mLogger;

	/**
	 * Widths are counted in characters. initPageSize replaces these starting values at the start
	 * of every build method, so they matter only to code that reads them earlier.
	 */
	private int pageWidth = 45;
	private int marginLeft = 0;
	private int nameColLength = 30;
	private int priceColLength = 10;
	private Context context;

	@Override
	public void initConnection(Context context) {
		// Kept for getUsbPrinter, which needs it to load the localized not-found message.
		this.context = context;
		mLogger = new Logger(context);
		mLogger.setMode(Logger.MODE_TOAST);
		mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		// Uses request code 0 and no flags. The intent carries only the custom action, so the
		// permission result arrives as a broadcast with that action.
		mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);

		// Device discovery and the permission request happen once, here. A printer plugged in
		// later is not picked up until initConnection runs again.
		initDevice();
	}

	// Takes the first attached USB device and asks the user for permission to use it
	private void initDevice() {
		// getDeviceList returns a HashMap, so when several devices are attached, which one comes
		// first is not defined. An empty map leaves mDevice as it was.
		Iterator<UsbDevice> deviceIterator = mUsbManager.getDeviceList().values().iterator();

		if (deviceIterator.hasNext()) {
			mDevice = deviceIterator.next();
			// requestPermission returns at once and the answer arrives later through
			// mPermissionIntent. A print issued before the user accepts finds hasPermission false
			// in print and sends nothing.
			mUsbManager.requestPermission(mDevice, mPermissionIntent);
		}
	}

	@Override
	public void doPrint(Ticket ticket, PosTransaction transaction) {
		StringBuilder sb = new StringBuilder();
		// Layout runs before getUsbPrinter is called, so a missing device throws only after the
		// receipt text has been built.
		String str = buildTicketReceiptForPrint(ticket, transaction);
		sb.append(str);
		UsbDevice usbPrinter = getUsbPrinter();
		// Encoded with the platform default charset. The null ticket and item list tell print that
		// this is not a kitchen job, so no kitchen notification follows.
		byte[] bytes = sb.toString().getBytes();
		print(usbPrinter, bytes, null, null, false);
	}

	/**
	 * Returns the device picked in initDevice, or throws PrinterNotFoundException with the
	 * localized message. The entry points therefore stop before print, and print's own null check
	 * covers a null device from other callers.
	 */
	private UsbDevice getUsbPrinter() {
		UsbDevice usbPrinter = mDevice;
		if (usbPrinter == null) {
			throw new PrinterNotFoundException(context.getString(R.string.No_Usb_Printer));
		}
		return usbPrinter;
	}

	/**
	 * Builds the customer receipt: store header, order banner, optional token, ticket details,
	 * item table, totals, payments and due amount, plus a signature block and processor fields for
	 * card payments. The transaction argument only decides the card-specific sections; the payment
	 * rows come from the ticket's own transaction set.
	 */
	public String buildTicketReceiptForPrint(Ticket ticket, PosTransaction transaction) {
		SpannableStringBuilder rows = new SpannableStringBuilder();
		int col2Length;

		// Must run before any row is added, because storeInfo and every column below read the
		// widths it sets.
		initPageSize();
		storeInfo(rows, pageWidth);

		PrintText.addColumn(rows, PrintText.getHtmlText("---------*** ORDER ***---------", pageWidth, "center"));

		// A token of 0 counts as no token and prints no line.
		if (ticket.getTokenNo() != 0) {
			PrintText.addNewRow(rows);
			PrintText.addColumn(rows, PrintText.getHtmlText("TOKEN # " + ticket.getTokenNo(), pageWidth, "center"));
		}
		addExtraInfo(ticket, rows);
		addSeparator(rows);

		// Table Header
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right"));
		PrintText.addColumn(rows, PrintText.getHtmlText("ITEM", nameColLength, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("SUB", priceColLength, "right"));

		addSeparator(rows);

		// The row list can hold entries other than TicketItem. Only TicketItem rows are printed
		// and counted, so other row kinds add nothing to the subtotal.
		List<ITicketItem> calculateTicketRows = TicketItemRowCreator.calculateTicketRows(ticket);
		double subtotalAmt = 0;
		for (int i = 0; i < calculateTicketRows.size(); i++) {
			ITicketItem ticketItem2 = calculateTicketRows.get(i);
			if (ticketItem2 instanceof TicketItem) {
				TicketItem ticketItem = (TicketItem) ticketItem2;
				// Item Rows
				subtotalAmt += ticketItem.getSubtotalAmount();

				// The subtotal line is summed from getSubtotalAmount, while the price column is
				// getSubTotalAmountDisplay parsed back to a number and reformatted. itemSubAmount
				// holds the item's display name, which goes in the name column.
				String itemSubAmount = ticketItem.getNameDisplay();

				PrintText.addNewRow(rows);
				PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right")); // margin
				PrintText.addColumn(rows, PrintText.getHtmlText(itemSubAmount, nameColLength, "left"));// name
				// Parsing and reformatting sends every price column through the same NumberUtil
				// formatting.
				PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.formatNumber(NumberUtil.parseDouble(ticketItem.getSubTotalAmountDisplay())), priceColLength, "right")); // subamt

				boolean isTicket = false;
				// false selects the receipt form of each modifier's display name; the kitchen slip
				// passes true.
				populateCookingInstructionAndModifier(rows, ticketItem, isTicket);

				List<TicketItemDiscount> ticketItemDiscounts = ticketItem.getDiscounts();
				if (ticketItemDiscounts != null && ticketItemDiscounts.size() > 0) {
					for (TicketItemDiscount ticketItemDiscount : ticketItemDiscounts) {
						String discountText = ticketItemDiscount.getNameDisplay();
						PrintText.addNewRow(rows);
						PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right")); // margin
						PrintText.addColumn(rows, PrintText.getHtmlText(discountText, nameColLength, "left"));// name
						// Discounts are negated for display, so a 2.5 discount prints as the
						// formatted value of -2.5 under the item it belongs to.
						PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.formatNumber(-ticketItemDiscount.getAmount()), priceColLength, "right")); // discount amount
					}
				}
			}
		}
		// The symbol is appended to each label, for example Subtotal followed by the symbol, so
		// the amount columns carry no symbol.
		String currencySymbol = CurrencyUtil.getCurrencySymbol();
		addSeparator(rows);

		// Subtotal
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right")); // margin

		// col2Length is reset to nameColLength before every summary label. Each label is
		// right-aligned in the name column so that it ends next to its amount.
		col2Length = nameColLength;
		PrintText.addColumn(rows, PrintText.getHtmlText("Subtotal" + currencySymbol, col2Length, "right"));
		PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.formatNumber(subtotalAmt), priceColLength, "right"));

		// Discount
		if (ticket.getDiscountAmount() > 0) {
			// The discount, service charge, tax and fee rows each appear only when their amount is
			// above zero; a zero or negative amount prints no row.
			PrintText.addNewRow(rows);
			PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right")); // margin

			col2Length = nameColLength;
			PrintText.addColumn(rows, PrintText.getHtmlText("Discount" + currencySymbol, col2Length, "right"));
			PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.formatNumber(ticket.getDiscountAmount()), priceColLength, "right"));
		}

		// Service Charge
		if (ticket.getServiceCharge() > 0) {
			PrintText.addNewRow(rows);
			PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right")); // margin

			col2Length = nameColLength;
			PrintText.addColumn(rows, PrintText.getHtmlText("Service Charge" + currencySymbol, col2Length, "right"));
			PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.formatNumber(ticket.getServiceCharge()), priceColLength, "right"));
		}

		// Tax
		if (ticket.getTaxAmount() > 0) {
			PrintText.addNewRow(rows);
			PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right")); // margin

			col2Length = nameColLength;
			PrintText.addColumn(rows, PrintText.getHtmlText("Tax" + currencySymbol, col2Length, "right"));
			PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.formatNumber(ticket.getTaxAmount()), priceColLength, "right"));
		}

		// Fee
		if (ticket.getFeeAmount() > 0) {
			PrintText.addNewRow(rows);
			PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right")); // margin

			col2Length = nameColLength;
			PrintText.addColumn(rows, PrintText.getHtmlText("Fee" + currencySymbol, col2Length, "right"));
			PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.formatNumber(ticket.getFeeAmount()), priceColLength, "right"));
		}

		addSeparator(rows);

		// Total
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right")); // margin

		col2Length = nameColLength;
		PrintText.addColumn(rows, PrintText.getHtmlText("Total" + currencySymbol, col2Length, "right"));
		PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.formatNumber(ticket.getTotalAmount()), priceColLength, "right"));

		// Gratuity
		double gratuityAmount = ticket.getGratuityAmount();
		// Tips and the grand total from getTotalAmountWithTips print only when gratuity is above
		// zero; otherwise Total is the last amount before the payments.
		if (gratuityAmount > 0) {

			PrintText.addNewRow(rows);
			PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right")); // margin

			col2Length = nameColLength;
			PrintText.addColumn(rows, PrintText.getHtmlText("Tips" + currencySymbol, col2Length, "right"));
			PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.formatNumber(gratuityAmount), priceColLength, "right"));

			addSeparator(rows);

			// Grand total
			PrintText.addNewRow(rows);
			PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right")); // margin

			col2Length = nameColLength;
			PrintText.addColumn(rows, PrintText.getHtmlText("Grand total" + currencySymbol, col2Length, "right"));
			PrintText.addColumn(rows,
					PrintText.getHtmlText(NumberUtil.formatNumber(ticket.getTotalAmountWithTips()), priceColLength, "right"));

		}
		Set<PosTransaction> transactions = ticket.getTransactions();

		// transaction details, ordered by transaction time
		if (ticket.hasTransaction()) {
			// Sorting a copy leaves the ticket's set untouched.
			List<PosTransaction> transactionList = new ArrayList<>(transactions);
			// Transactions with no time come before timed ones, and two untimed ones compare
			// equal. For times null, t2 and t1, where t1 is earlier, the printed order is null,
			// t1, t2.
			Collections.sort(transactionList, new Comparator<PosTransaction>() {
				@Override
				public int compare(PosTransaction o1, PosTransaction o2) {
					if (o1.getTransactionTime() == null) {
						return o2.getTransactionTime() == null ? 0 : -1;
					}
					if (o2.getTransactionTime() == null) {
						return 1;
					}
					return o1.getTransactionTime().compareTo(o2.getTransactionTime());
				}
			});

			for (Iterator<PosTransaction> iterator = transactionList.iterator(); iterator.hasNext(); ) {
				PosTransaction posTransaction = iterator.next();
				// Voided payments stay in the list but print no row.
				if (posTransaction.isVoided()) {
					continue;
				}
				PrintText.addNewRow(rows);
				PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right"));

				col2Length = nameColLength;
				PrintText.addColumn(rows, PrintText.getHtmlText(posTransaction.getPaymentType() + currencySymbol, col2Length, "right"));

				// Each row is labelled with the payment type followed by the currency symbol.
				// Refunds print negated, so a refund of 5 shows as the formatted value of -5.
				PrintText.addColumn(rows,
						PrintText.getHtmlText(NumberUtil.formatNumber(posTransaction instanceof RefundTransaction ? -posTransaction.getAmount() : posTransaction.getAmount()), priceColLength, "right"));
			}
		}
		// Due
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right")); // margin

		col2Length = nameColLength;
		PrintText.addColumn(rows, PrintText.getHtmlText("Due" + currencySymbol, col2Length, "right"));
		// Due always prints, even at zero, and comes from the ticket rather than from the rows
		// above.
		PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.formatNumber(ticket.getDueAmount()), priceColLength, "right"));

		// Only a CreditCardTransaction passed in by the caller adds the signature block and the
		// processor fields; a null transaction or any other type skips both.
		boolean isCreditCard = transaction instanceof CreditCardTransaction;

		if (isCreditCard) {
			getTipsBlock(rows);
		}

		if (isCreditCard) {
			getTransactionProperties(transaction, rows, "");
		}

		// Seven trailing br calls follow the thanks row. The kitchen slip ends with the same
		// count, and the drawer footer with thirteen.
		PrintText.addNewRow(rows);
		PrintText.br(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("Thanks", pageWidth, "center"));// row

		PrintText.addNewRow(rows);
		PrintText.br(rows);
		PrintText.br(rows);
		PrintText.br(rows);
		PrintText.br(rows);
		PrintText.br(rows);
		PrintText.br(rows);
		PrintText.br(rows);
		// toString drops any spans and returns the plain text that doPrint encodes.
		return rows.toString();

	}

	/**
	 * Derives the column widths from the print.character_length setting. pageWidth is clamped to
	 * at least 25, the price column takes 10 characters and the name column takes the rest. For
	 * example, 45 gives name 35 and price 10, 32 gives 22 and 10, and 20 is raised to 25, giving
	 * 15 and 10. No upper bound is applied.
	 */
	private void initPageSize() {
		pageWidth = AppConfig.getInt("print.character_length", 45);
		if (pageWidth < 25) {
			pageWidth = 25;
		}
		marginLeft = 0;
		int priceLen = 10;
		int nameLen = pageWidth - priceLen - marginLeft;

		priceColLength = priceLen;
		nameColLength = nameLen;
	}

	/**
	 * Prints up to eight processor fields from the transaction's properties in this fixed order,
	 * each one only when it is present.
	 */
	private void getTransactionProperties(PosTransaction transaction, SpannableStringBuilder rows, String name) {
		printProperty(rows, transaction, "ResponseMessage", "Resp");
		printProperty(rows, transaction, "AuthenticationCode", "Code");
		printProperty(rows, transaction, "PNRef", "Ref");
		printProperty(rows, transaction, "AppName", "App Name");
		printProperty(rows, transaction, "AID", "AID");
		printProperty(rows, transaction, "TVR", "TVR");
		printProperty(rows, transaction, "InvNum", "Inv");
		printProperty(rows, transaction, "BatchNum", "Batch");

	}

	/**
	 * The label goes in the 10-character price column and the value, right-aligned, in the wider
	 * name column, which is the reverse of the item rows. A null property prints nothing.
	 */
	private void printProperty(SpannableStringBuilder rows, PosTransaction transaction, String propName, String displayName) {
		String property = transaction.getProperty(propName);
		if (property != null) {

			PrintText.addNewRow(rows);
			PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right"));
			PrintText.addColumn(rows, PrintText.getHtmlText(displayName, priceColLength, "left"));
			PrintText.addColumn(rows, PrintText.getHtmlText(property, nameColLength, "right"));

		}
	}

	/**
	 * Adds three lines to be filled in by hand, for tip, total and signature. Each label sits in
	 * the name column with an empty price column, is preceded by a doubled addNewRow and is
	 * followed by a dotted separator the width of both columns.
	 */
	private void getTipsBlock(SpannableStringBuilder rows) {
		PrintText.addNewRow(rows);
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right"));
		PrintText.addColumn(rows, PrintText.getHtmlText("Tips:", nameColLength, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("", priceColLength, "right"));

		addSeparator(rows);

		PrintText.addNewRow(rows);
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right"));
		PrintText.addColumn(rows, PrintText.getHtmlText("Total:", nameColLength, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("", priceColLength, "right"));

		addSeparator(rows);
		PrintText.addNewRow(rows);
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right"));
		PrintText.addColumn(rows, PrintText.getHtmlText("Sign:", nameColLength, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("", priceColLength, "right"));

		addSeparator(rows);
	}

	/**
	 * Centers each non-empty store field on its own row: name, two address lines and phone. It
	 * uses the pageWidth argument, which both callers pass from the field. The closing addNewRow
	 * is the row that each caller's banner column lands in, since both callers add the banner
	 * without calling addNewRow first.
	 */
	private void storeInfo(SpannableStringBuilder rows, int pageWidth) {
		// getName is called without a null check, so a null store throws here.
		Store store = OroApplication.getInstance().getStore();
		String storeName = store.getName();

		if (StringUtils.isNotEmpty(storeName)) {
			PrintText.addNewRow(rows);
			PrintText.addColumn(rows, PrintText.getHtmlText(storeName + "", pageWidth, "center"));
		}

		if (StringUtils.isNotEmpty(store.getAddressLine1())) {
			PrintText.addNewRow(rows);
			PrintText.addColumn(rows, PrintText.getHtmlText(store.getAddressLine1() + "", pageWidth, "center"));
		}

		if (StringUtils.isNotEmpty(store.getAddressLine2())) {
			PrintText.addNewRow(rows);
			PrintText.addColumn(rows, PrintText.getHtmlText(store.getAddressLine2() + "", pageWidth, "center"));
		}

		if (StringUtils.isNotEmpty(store.getTelephone())) {
			PrintText.addNewRow(rows);
			PrintText.addColumn(rows, PrintText.getHtmlText(store.getTelephone() + "", pageWidth, "center"));
		}
		PrintText.addNewRow(rows);

	}


	@Override
	public void doPrintDrawerStatus(CashDrawer cashDrawer) {
		StringBuilder sb = new StringBuilder();
		String str = buildDrawerStatus(cashDrawer);
		sb.append(str);
		UsbDevice usbPrinter = getUsbPrinter();
		byte[] bytes = sb.toString().getBytes();
		print(usbPrinter, bytes, null, null, false);
	}

	/**
	 * Prints a caller-supplied string as it is, with no page sizing or header, through the same
	 * encoding and device lookup as the ticket path.
	 */
	@Override
	public void doPrint(String str) {
		StringBuilder sb = new StringBuilder();
		sb.append(str);
		UsbDevice usbPrinter = getUsbPrinter();
		byte[] bytes = sb.toString().getBytes();
		print(usbPrinter, bytes, null, null, false);
	}

	/**
	 * Builds the cash drawer report: header, a sales balance section, two tip rows, a cash balance
	 * section and a footer. Every amount comes straight from a CashDrawer getter; the +, - and =
	 * prefixes are label text only, and nothing here adds the values up.
	 */
	public String buildDrawerStatus(CashDrawer cashDrawer) {
		initPageSize();

		SpannableStringBuilder rows = new SpannableStringBuilder();

		addHeader(cashDrawer, rows);

		PrintText.addColumn(rows, PrintText.getHtmlText("Sales Balance", pageWidth, "center"));

		addSeparator(rows);

		// Local copies of the widths set by initPageSize; col0Width is the left margin, which is 0
		// after initPageSize.
		int col1Width = nameColLength;
		int col2Width = priceColLength;

		int col0Width = marginLeft;

		// Gross Receipts
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", col0Width, "left"));
		// Labelled Gross Receipts but filled from getNetSales.
		PrintText.addColumn(rows, PrintText.getHtmlText("Gross Receipts", col1Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.formatNumber(cashDrawer.getNetSales()) + "", col2Width, "right"));

		// Cash Payment
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", col0Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("-Cash Receipts", col1Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.formatNumber(cashDrawer.getCashReceiptAmount()) + "", col2Width, "right"));

		// Credit Payment
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", col0Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("-Credit Cards", col1Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.formatNumber(cashDrawer.getCreditCardReceiptAmount()) + "", col2Width, "right"));

		// Debit Payment
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", col0Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("-Debit Cards", col1Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.formatNumber(cashDrawer.getDebitCardReceiptAmount()) + "", col2Width, "right"));

		// Member Payment
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", col0Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("-Member Payments", col1Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.formatNumber(cashDrawer.getCustomerPaymentAmount()) + "", col2Width, "right"));

		// Custom Payment
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", col0Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("-Custom Payments", col1Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.formatNumber(cashDrawer.getCustomPaymentAmount()) + "", col2Width, "right"));

		// Gift Card Returns
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", col0Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("-Gift Returns", col1Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.formatNumber(cashDrawer.getGiftCertReturnAmount()) + "", col2Width, "right"));

		// Gift Cert. Change
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", col0Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("+Gift Cert. Change", col1Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.formatNumber(cashDrawer.getGiftCertChangeAmount()) + "", col2Width, "right"));

		// Refund
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", col0Width, "left"));
		// The refund amount appears here with a + label and again in the cash section with a -
		// label; both come from getRefundAmount.
		PrintText.addColumn(rows, PrintText.getHtmlText("+Refund", col1Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.formatNumber(cashDrawer.getRefundAmount()) + "", col2Width, "right"));

		addSeparator(rows);

		// Receipt Differential
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", col0Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("=Receipt Differential", col1Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("" + NumberUtil.formatNumber(cashDrawer.getReceiptDifferential()), col2Width, "right"));

		// Cash Tips
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", col0Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("Cash Tips", col1Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("" + NumberUtil.formatNumber(cashDrawer.getCashTips()), col2Width, "right"));

		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", col0Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("Charged Tips", col1Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("" + NumberUtil.formatNumber(cashDrawer.getChargedTips()), col2Width, "right"));

		addSeparator(rows);

		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("Cash Balance", pageWidth, "center"));

		addSeparator(rows);

		// Cash Payment
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", col0Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("Cash", col1Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.formatNumber(cashDrawer.getCashReceiptAmount()) + "", col2Width, "right"));

		// Payout
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", col0Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("-Pay Out", col1Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.formatNumber(cashDrawer.getPayOutAmount()) + "", col2Width, "right"));

		// Refund:
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", col0Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("-Refund", col1Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.formatNumber(cashDrawer.getRefundAmount()) + "", col2Width, "right"));

		// Begin Cash
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", col0Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("+Begin Cash", col1Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.formatNumber(cashDrawer.getBeginCash()) + "", col2Width, "right"));

		addSeparator(rows);

		// Drawer Accountable
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", col0Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("=Drawer Accountable", col1Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("" + NumberUtil.formatNumber(cashDrawer.getDrawerAccountable()), col2Width, "right"));

		// Declared Tips
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", col0Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText(">Declared Tips", col1Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("" + NumberUtil.formatNumber(cashDrawer.getDeclaredTips()), col2Width, "right"));

		// Cash To Deposite
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", col0Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText(">Cash To Deposite", col1Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("" + NumberUtil.formatNumber(cashDrawer.getCashToDeposit()), col2Width, "right"));

		addFooter(rows);

		return rows.toString();
	}

	/**
	 * Writes the store header and the report title, then four left-aligned info rows: terminal,
	 * assigned user, open time and print time. The right column of each row is an empty string.
	 */
	private void addHeader(CashDrawer cashDrawer, SpannableStringBuilder rows) {
		storeInfo(rows, pageWidth);

		PrintText.addColumn(rows, PrintText.getHtmlText("*** Cash Drawer Report ***", pageWidth, "center"));

		PrintText.addNewRow(rows);

		// getDisplayName is called without a check, so a drawer with no terminal throws here.
		String genInfo1 = "Terminal: " + cashDrawer.getTerminal().getDisplayName();
		String genInfo2 = "";

		// Fixed at 33 rather than nameColLength, so these rows do not follow
		// print.character_length; on the default 45-character page they span 43 characters.
		int col1Width = 33;
		int col2Width = priceColLength;
		PrintText.addColumn(rows, PrintText.getHtmlText(genInfo1 + "", col1Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText(genInfo2 + "", col2Width, "right"));

		PrintText.addNewRow(rows);

		// Concatenates the assigned user object itself, so the text is whatever its toString
		// returns, or the word null when it is absent.
		genInfo1 = "Assigned user: " + cashDrawer.getAssignedUser();
		genInfo2 = "";

		PrintText.addColumn(rows, PrintText.getHtmlText(genInfo1 + "", col1Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText(genInfo2 + "", col2Width, "right"));

		PrintText.addNewRow(rows);

		genInfo1 = "Open time: " + DateUtil.formatFullDateAndTimeAsString(cashDrawer.getStartTime());
		genInfo2 = "";

		PrintText.addColumn(rows, PrintText.getHtmlText(genInfo1 + "", col1Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText(genInfo2 + "", col2Width, "right"));

		PrintText.addNewRow(rows);

		genInfo1 = "Printed: " + DateUtil.formatFullDateAndTimeAsString(new Date());
		genInfo2 = "";

		PrintText.addColumn(rows, PrintText.getHtmlText(genInfo1 + "", col1Width, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText(genInfo2 + "", col2Width, "right"));

		addSeparator(rows);

	}

	/**
	 * Adds a three-column row of widths nameColLength, 3 and priceColLength with a centered --- in
	 * the middle, then thirteen br calls. It adds no addNewRow of its own, so its columns follow
	 * the last row the report added.
	 */
	private void addFooter(SpannableStringBuilder rows) {
		int col1Width = nameColLength;
		int col2Width = 3;
		int col3Width = priceColLength;
		PrintText.addColumn(rows, PrintText.getHtmlText("", col1Width, "center"));
		PrintText.addColumn(rows, PrintText.getHtmlText("---", col2Width, "center"));
		PrintText.addColumn(rows, PrintText.getHtmlText(" ", col3Width, "center"));
		PrintText.br(rows);
		PrintText.br(rows);
		PrintText.br(rows);
		PrintText.br(rows);
		PrintText.br(rows);
		PrintText.br(rows);
		PrintText.br(rows);
		PrintText.br(rows);
		PrintText.br(rows);
		PrintText.br(rows);
		PrintText.br(rows);
		PrintText.br(rows);
		PrintText.br(rows);
	}

	private void separator(SpannableStringBuilder rows) {
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("--------------------------------------------------------", pageWidth, "center"));

	}

	/**
	 * Draws a dotted rule sized to the name and price columns, for example 35 and 10 dots on the
	 * default 45-character page. The margin column is not included, which lines up while
	 * marginLeft is 0.
	 */
	private void addSeparator(SpannableStringBuilder rows) {
		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText(getSep(nameColLength), nameColLength, "right"));
		PrintText.addColumn(rows, PrintText.getHtmlText(getSep(priceColLength), priceColLength, "right"));

	}

	/**
	 * Builds a run of dots of the given length by repeated concatenation; a zero or negative
	 * length returns the empty string.
	 */
	@NonNull
	private String getSep(int length) {
		String ch = ".";
		String renString = "";
		for (int i = 0; i < length; i++) {
			renString += ch;
		}
		return renString;
	}

	/**
	 * Adds one row per cooking instruction and then one per modifier under the item, each with an
	 * empty price column. The margin is added to the name width and subtracted from the price
	 * width, so both stay unchanged while marginLeft is 0. Instruction names get one character
	 * less than modifiers: 34 against 35 on the default page.
	 */
	private void populateCookingInstructionAndModifier(SpannableStringBuilder rows, TicketItem ticketItem, boolean isTicketPrint) {

		List<TicketItemCookingInstruction> cookingInstructions = ticketItem.getCookingInstructions();

		int nameColLenth = nameColLength + marginLeft;

		int priceColLenth = priceColLength - marginLeft;
		if (cookingInstructions != null && cookingInstructions.size() > 0) {

			for (TicketItemCookingInstruction ticketItemCookingInstruction : cookingInstructions) {
				PrintText.addNewRow(rows);

				PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right")); // margin
				String instructionText = ticketItemCookingInstruction.getNameDisplay();

				PrintText.addColumn(rows, PrintText.getHtmlText(instructionText, nameColLenth - 1, "left"));// name
				PrintText.addColumn(rows, PrintText.getHtmlText("", priceColLenth, "right"));
			}
		}

		List<TicketItemModifier> modifiers = ticketItem.getTicketItemModifiers();
		if (modifiers != null && modifiers.size() > 0) {

			for (TicketItemModifier ticketItemMod : modifiers) {
				// isTicketPrint picks the form of the modifier's display name: false from the
				// receipt and true from the kitchen slip.
				String modifierText = ticketItemMod.getNameDisplay(isTicketPrint);
				PrintText.addNewRow(rows);
				PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right")); // margin
				PrintText.addColumn(rows, PrintText.getHtmlText(modifierText, nameColLenth, "left"));// name
				PrintText.addColumn(rows, PrintText.getHtmlText("", priceColLenth, "right"));
			}
		}

	}

	@Override
	public void doSentToKitchen(Ticket ticket, List<TicketItem> ticketItemsToKitchen) {
		StringBuilder sb = new StringBuilder();
		String str = buildKitchenTicket(ticket, ticketItemsToKitchen);
		sb.append(str);
		UsbDevice usbPrinter = getUsbPrinter();
		byte[] bytes = sb.toString().getBytes();
		// Passing the ticket, the items and true lets print skip the missing-printer toast when
		// KDS is enabled and notify the application after a successful transfer. An empty kitchen
		// slip still goes through as a zero-length byte array.
		print(usbPrinter, bytes, ticket, ticketItemsToKitchen, true);
	}

	/**
	 * Builds the kitchen slip: order type banner, ticket details, then one row per
	 * kitchen-printable item with its quantity in the right column, followed by its instructions
	 * and modifiers. Returns the empty string when getKitchenPrintableItems gives null or no
	 * items.
	 */
	public String buildKitchenTicket(Ticket ticket, List<TicketItem> ticketItemsToKitchen) {
		initPageSize();
		SpannableStringBuilder rows = new SpannableStringBuilder();

		OrderType orderType = ticket.getOrderType();
		String orderMode = orderType != null ? orderType.getName() : "";

		// A null order type has already become the empty string, so the banner still prints with
		// nothing between the stars; only a type whose getName returns null skips the banner.
		if (orderMode != null) {
			PrintText.addColumn(rows, PrintText.getHtmlText("--------*** " + orderMode + " ***--------", pageWidth, "center"));
		}
		PrintText.addNewRow(rows);
		addExtraInfo(ticket, rows);

		addSeparator(rows);

		List<TicketItem> kitchenTicketItems = ticket.getKitchenPrintableItems(ticketItemsToKitchen);

		if (kitchenTicketItems != null && !kitchenTicketItems.isEmpty()) {
			for (int i = 0; i < kitchenTicketItems.size(); i++) {
				ITicketItem ticketItem2 = kitchenTicketItems.get(i);
				// The list is typed as TicketItem, so this check only filters out null elements.
				if (ticketItem2 instanceof TicketItem) {
					TicketItem ticketItem = (TicketItem) ticketItem2;

					// Item Rows
					PrintText.addNewRow(rows);
					PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right")); // margin
					PrintText.addColumn(rows, PrintText.getHtmlText(ticketItem.getNameDisplay(false), nameColLength, "left"));// name
					// On kitchen slips the right column holds the quantity, not a price.
					PrintText.addColumn(rows, PrintText.getHtmlText(NumberUtil.trimDecilamIfNotNeeded(ticketItem.getQuantity()), priceColLength, "right")); // quantity

					boolean isTicketPrint = true;
					populateCookingInstructionAndModifier(rows, ticketItem, isTicketPrint);
				}
			}
			addSeparator(rows);
			PrintText.br(rows);

			PrintText.addColumn(rows, PrintText.getHtmlText("Kitchen Printer", pageWidth, "center"));
			PrintText.addNewRow(rows);
			PrintText.br(rows);
			PrintText.br(rows);
			PrintText.br(rows);
			PrintText.br(rows);
			PrintText.br(rows);
			PrintText.br(rows);
			PrintText.br(rows);

			return rows.toString();
		}
		return "";
	}

	/**
	 * Appends the ticket detail rows shared by the receipt and the kitchen slip: order type, check
	 * number, terminal, tables with guest count, server, customer and print time. Each is
	 * left-aligned in the name column with an empty price column, and the method ends with
	 * addNewRow, as storeInfo does.
	 */
	private void addExtraInfo(Ticket ticket, SpannableStringBuilder rows) {
		OrderType orderType = ticket.getOrderType();
		String orderMode = orderType != null ? orderType.getName() : "";

		if (orderMode != null) {
			PrintText.addNewRow(rows);
			PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right"));
			PrintText.addColumn(rows, PrintText.getHtmlText("*" + orderMode + "*", nameColLength, "left"));
			PrintText.addColumn(rows, PrintText.getHtmlText("", priceColLength, "right"));
		}

		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right"));
		PrintText.addColumn(rows, PrintText.getHtmlText("CHK# " + ticket.getId(), nameColLength, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("", priceColLength, "right"));

		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right"));
		PrintText.addColumn(rows, PrintText.getHtmlText("Terminal: " + ticket.getTerminal(), nameColLength, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("", priceColLength, "right"));

		// Table numbers print as the collection's toString, and the row appears only when at least
		// one table is set; the guest count shares that row.
		if (ticket.getTableNumbers() != null && ticket.getTableNumbers().size() > 0) {
			PrintText.addNewRow(rows);
			PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right"));
			PrintText.addColumn(rows, PrintText.getHtmlText("Table: " + ticket.getTableNumbers() + "  Guest:" + ticket.getNumberOfGuests(), nameColLength, "left"));
			PrintText.addColumn(rows, PrintText.getHtmlText("", priceColLength, "right"));
		}

		User owner = ticket.getOwner();
		if (owner != null) {
			PrintText.addNewRow(rows);
			PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right"));
			PrintText.addColumn(rows, PrintText.getHtmlText("Server: " + owner.getFullName(), nameColLength, "left"));
			PrintText.addColumn(rows, PrintText.getHtmlText("", priceColLength, "right"));
		}

		if (ticket.getCustomer() != null) {
			PrintText.addNewRow(rows);
			PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right"));
			PrintText.addColumn(rows, PrintText.getHtmlText("Customer: " + ticket.getCustomer().getName(), nameColLength, "left"));
			PrintText.addColumn(rows, PrintText.getHtmlText("", priceColLength, "right"));
		}

		// The pattern gives a two-digit day, an abbreviated month, a two-digit year and 12-hour
		// time with an AM/PM marker, in the default locale and time zone. A new formatter is
		// created on each call.
		String date = new SimpleDateFormat("dd MMM yy, hh:mm a").format(new Date());

		PrintText.addNewRow(rows);
		PrintText.addColumn(rows, PrintText.getHtmlText("", marginLeft, "right"));
		PrintText.addColumn(rows, PrintText.getHtmlText("Printed: " + date, nameColLength, "left"));
		PrintText.addColumn(rows, PrintText.getHtmlText("", priceColLength, "right"));

		PrintText.addNewRow(rows);
	}

	// Sends the bytes to the first bulk OUT endpoint of the printer on a background thread
	public void print(final UsbDevice usbPrinter, final byte[] bytes, final Ticket ticket, final List<TicketItem> ticketItems,
	                  final boolean isKitchenPrint) {

		// In practice only a null device from other callers reaches this point, since the in-class
		// callers have already thrown. Kitchen jobs return quietly when the outlet uses KDS;
		// anything else shows a short toast.
		if (usbPrinter == null) {
			if (isKitchenPrint) {
				if (OroApplication.getOutlet().isKdsEnable()) {
					return;
				}
			}
			Toast.makeText(OroApplication.getInstance().getCurrentContext(), "No printer found.", Toast.LENGTH_SHORT).show();
			return;
		}

		// Null only when initConnection has not run; nothing is printed and no message is shown.
		if (mUsbManager == null) {
			return;
		}

		// Without granted permission the method returns without sending or reporting anything.
		if (mUsbManager.hasPermission(usbPrinter)) {
			// Only the first interface is searched; a printer whose bulk OUT endpoint is on
			// another interface receives nothing.
			final UsbInterface usbInterface = usbPrinter.getInterface(0);

			for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
				final UsbEndpoint mEndpointBulkOut = usbInterface.getEndpoint(i);
				if (mEndpointBulkOut.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && mEndpointBulkOut.getDirection() == UsbConstants.USB_DIR_OUT) {

					// The connection is opened on the calling thread and closed by the worker
					// thread after its transfer.
					final UsbDeviceConnection deviceConnection = mUsbManager.openDevice(usbPrinter);

					if (deviceConnection == null) {
						return;
					}
					Log.e("Connection:", " connected");
					// Passing force as true lets the claim succeed even when a kernel driver holds
					// the interface, by detaching that driver.
					deviceConnection.claimInterface(usbInterface, true);

					// The blocking transfer runs off the calling thread, so print returns before
					// the data is sent and before any kitchen notification.
					final Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							Log.i("Thread:", "in run thread");
							// Blocks this background thread for up to 100000 ms (100 s). The
							// returned value is the byte count, or negative on failure, and it is
							// logged; a negative value skips the kitchen notify.
							int b = deviceConnection.bulkTransfer(mEndpointBulkOut, bytes, bytes.length, 100000);
							Log.i("Return Status", "b-->" + b);
							// The interface is released and the connection closed whatever the
							// transfer returned, so each print opens a fresh connection.
							deviceConnection.releaseInterface(usbInterface);
							deviceConnection.close();

							// Only doSentToKitchen passes a non-null ticket, so only kitchen
							// prints reach this notify. It runs only when bulkTransfer succeeded.
							if (ticket != null && b >= 0) {
								OroApplication.getInstance().notifyKitchenPrinted(ticket, ticketItems);
							}
						}

					});
					t.start();

					// Stops after the first matching endpoint, so each call sends the bytes once.
					// When no bulk OUT endpoint exists, the loop ends without sending or reporting
					// anything.
					break;
				}
			}
		}
	}


	/**
	 * Nothing is held between jobs, because print opens and closes its own connection for each
	 * one.
	 */
	@Override
	public void closeConnection(Context ctx) {
	}


}
