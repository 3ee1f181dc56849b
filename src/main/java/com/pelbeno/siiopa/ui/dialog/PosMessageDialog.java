/*
 * Static helpers that build and show dialogs: plain Android toasts, AlertDialog and Dialog, and
 * the app's Siiopa info, confirm and input dialogs. Several helpers wrap the caller's click
 * listener, tell the clicked button apart by its label text, act on it (reload the ticket, clock
 * in or out, print, sign out) and then forward the click. Clock-in and clock-out chain into an OK
 * dialog that offers printing a report before the caller's listener runs. The error variants cast
 * the context to Activity and also log the message.
 */
package com.pelbeno.siiopa.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.pelbeno.siiopa.PosException;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.dialog.SiiopaConfirmDialog;
import com.pelbeno.siiopa.dialog.SiiopaErrorDialog;
import com.pelbeno.siiopa.dialog.SiiopaInfoDialog;
import com.pelbeno.siiopa.dialog.SiiopaInputDialog;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.AttendenceHistory;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.dao.AttedanceHistoryDAO;
import com.pelbeno.siiopa.model.dao.UserDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.print.PrintServiceManager;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class PosMessageDialog {

	/**
	 * The context must be an Activity or the cast throws ClassCastException; the message is logged
	 * under the context's class after the dialog is shown.
	 */
	public static void showError(Context context, String msg) {
		SiiopaErrorDialog dialog = new SiiopaErrorDialog((Activity)context, null);
		dialog.setErrorTitle(context.getString(R.string.Error));
		dialog.setMsg(msg);
		dialog.show();
		PosLog.error(context.getClass(), msg);
	}
	
	/**
	 * Works like the two-argument form, but the exception goes to the log along with the message;
	 * the dialog itself shows only msg.
	 */
	public static void showError(Context context, String msg, Exception e) {
		SiiopaErrorDialog dialog = new SiiopaErrorDialog((Activity)context, null);
		dialog.setErrorTitle(context.getString(R.string.Error));
		dialog.setMsg(msg);
		dialog.show();
		PosLog.error(context.getClass(), msg, e);
	}
	
	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	public static void showErrorMessage(Exception exception) {
    }

	/**
	 * Yes calls the listener with a null view, so the listener must not rely on its argument. No,
	 * and back-key cancellation allowed by setCancelable, close the dialog without calling it.
	 */
	public static void showYesNoOptionDialog(Context context, final String question, final OnClickListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(question);
		builder.setCancelable(true);

		builder.setPositiveButton(context.getString(R.string.Yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				listener.onClick(null);
				dialog.cancel();
			}
		});

		builder.setNegativeButton(context.getString(R.string.No), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();;
	}
	
	/**
	 * The TextView is looked up in onCreate, which runs during show() after setContentView has
	 * already set msg_dialog. The dialog is returned so the caller can dismiss it.
	 */
	public static Dialog showMessage(Context context, String header, final String msg) {
		final Dialog d = new Dialog(context) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				TextView info = (TextView) findViewById(R.id.dialog_info);
				info.setText(msg);
			}

			public void doCancel(View v) {
				cancel();
			}
		};
		d.setContentView(R.layout.msg_dialog);
		d.setTitle(header);
		d.show();

		return d;
	}
	
	public static void showToastMessage(Context context, String header, String msg) {

		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	
	// SIIOPA DIALOGS 
	
	
	public static void showSiiopaOkDialog(final FragmentActivity context, String msg) {
		showSiiopaOkDialog(context, msg, null, null);
	}

	public static void showSiiopaOkDialog(final Activity context, String msg) {
		showSiiopaOkDialog(context, msg, null, null);
	}

	/**
	 * The listener is handed on to the dialog; the short overloads pass null. A null or empty
	 * label keeps the dialog's own OK.
	 */
	public static void showSiiopaOkDialog(final Activity context, final String msg, String btnLabel, final OnClickListener listener) {

		SiiopaInfoDialog infoDialog = new SiiopaInfoDialog(context, listener);
		infoDialog.setTitle(context.getString(R.string.Message));
		infoDialog.setMsg(msg);
		if (StringUtils.isNotEmpty(btnLabel))
			infoDialog.setOKBtn(btnLabel);
		infoDialog.show();
	}

	public static void showSiiopaYesNoDialog(final Activity context, String msg, final OnClickListener listener) {
		SiiopaConfirmDialog infoDialog = new SiiopaConfirmDialog(context, listener);
		infoDialog.setTitle(context.getString(R.string.Confirm));
		infoDialog.setMsg(msg);
		infoDialog.setYesBtn(context.getString(R.string.Yes));
		infoDialog.setNoBtn(context.getString(R.string.No));
		infoDialog.setCancelBtn(false);
		infoDialog.show();
	}
	
	
	/**
	 * The entered value reaches the caller through InputListerner.dataInputted. The soft-input
	 * mode is set on the window before show so that the keyboard is requested as the dialog opens.
	 */
	public static void showSiiopaInputDialog(final String title, final double defaultAmount, final Activity context, final InputListerner listener) {
		SiiopaInputDialog dialog = new SiiopaInputDialog(context, listener);
		dialog.setTitle(title);
		dialog.setAmount(defaultAmount);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	/**
	 * Wraps the caller's listener so that choosing Reload first replaces the order's ticket with a
	 * fresh copy from the data provider.
	 */
	public static void showSiiopaReloadDialog(final FragmentActivity context, final OnClickListener listener) {
		SiiopaConfirmDialog infoDialog = new SiiopaConfirmDialog(context, new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Buttons are told apart only by their label text, so the comparison must use the
				// same string resource given to setYesBtn below.
				Button button = (Button) view;
				if (button.getText().equals(context.getString(R.string.Reload))) {
					// The current ticket is fetched again by its id and fully loaded, then handed
					// to OrderController. A null current ticket would throw a NullPointerException
					// here.
					Ticket currTicket = OrderController.getTicket();
					DataProvider provider = DataProvider.get();
					Ticket refreshedTicket = provider.loadFullTicket(provider.getTicket(currTicket.getId()));
					OrderController.getInstance().setTicket(refreshedTicket, true);
				}
				// Runs for every button, whether or not it is Reload, and only after any reload
				// has finished.
				listener.onClick(view);
			}
		});
		infoDialog.setTitle(context.getString(R.string.Reload) + " " + context.getString(R.string.Data));
		infoDialog.setMsg(context.getString(R.string.Data_Conflict_Msg));
		infoDialog.setYesBtn(context.getString(R.string.Reload));
		infoDialog.setCancelBtn(true);
		infoDialog.setNoBtn(false);
		infoDialog.show();
	}

	/**
	 * Reuses the reload dialog's message and Reload label, but no ticket is reloaded; every click
	 * is forwarded unchanged to the caller's listener.
	 */
	public static void showSiiopaUncaughtExceptionDialog(final Activity context, final OnClickListener listener) {
		SiiopaConfirmDialog infoDialog = new SiiopaConfirmDialog(context, new OnClickListener() {

			@Override
			public void onClick(View view) {
				listener.onClick(view);
			}
		});
		infoDialog.setTitle("Send Report");
		infoDialog.setMsg(context.getString(R.string.Data_Conflict_Msg));
		infoDialog.setYesBtn(context.getString(R.string.Reload));
		infoDialog.setCancelBtn(true);
		infoDialog.setNoBtn(false);
		infoDialog.show();
	}

	/**
	 * Only the Clock_In button acts; any other button closes nothing here and never calls the
	 * listener.
	 */
	public static void showClockInDialog(final Activity context, final OnClickListener listener) {
		SiiopaConfirmDialog infoDialog = new SiiopaConfirmDialog(context, new OnClickListener() {

			@Override
			public void onClick(View view) {
				Button button = (Button) view;
				if (button.getText().equals(context.getString(R.string.Clock_In))) {
					try {
						// The user is read once and used both for the confirmation text and for
						// the printable report.
						User curUser = OroApplication.getCurrentUser();
						OroApplication.getInstance().doClockIn(context);

						String msg = curUser.getFirstName() + " " + curUser.getLastName() + " " + context.getString(R.string.Is_Clocked_In_);
						showMessageAndPromtToPrint(context, curUser, msg, listener);
					} catch (Exception e) {
						PosMessageDialog.showError(context, e.getMessage());
					}
				}
			}

		});
		infoDialog.setTitle(context.getString(R.string.Clock_In));
		infoDialog.setMsg(context.getString(R.string.Not_Clock_In_Msg));
		infoDialog.setYesBtn(context.getString(R.string.Clock_In));
		infoDialog.setCancelBtn(true);
		infoDialog.setNoBtn(false);
		infoDialog.show();
	}

	/**
	 * Clock_Out runs the clock-out path, and Logout forwards straight to the listener; any other
	 * button does nothing.
	 */
	public static void showClockOutDialog(final Activity context, final OnClickListener listener) {
		SiiopaConfirmDialog infoDialog = new SiiopaConfirmDialog(context, new OnClickListener() {

			@Override
			public void onClick(View view) {
				Button button = (Button) view;
				if (button.getText().equals(context.getString(R.string.Clock_Out))) {
					doClockOut(context, listener);
				} else if (button.getText().equals(context.getString(R.string.Logout))) {
					// Logout skips clock-out and calls the listener with a null view.
					listener.onClick(null);
				}
			}

			private void doClockOut(final Activity context, final OnClickListener listener) {
				try {

					User curUser = OroApplication.getCurrentUser();

					DataProvider.get(context);
					// A user who is not clocked in is stopped by a PosException, which the catch
					// below shows as an error dialog.
					if (!UserDAO.getInstance().isClockedIn(curUser)) {
						throw new PosException(context.getString(R.string.User_Is_Not_Clocked_In));
					}

					AttendenceHistory attHistory = AttedanceHistoryDAO.getInstance().findHistoryByClockedInTime(curUser);
					if (attHistory == null) {
						// no open history record, build one from the user's last clock-in
						attHistory = new AttendenceHistory();
						// A null last clock-in time would make Calendar.setTime throw, and that
						// also ends in the error dialog.
						Date clockedInTime = curUser.getLastClockInTime();
						Calendar cal2 = Calendar.getInstance();
						cal2.setTime(clockedInTime);
						attHistory.setClockInTime(clockedInTime);
						// HOUR_OF_DAY is the 24-hour field (0–23), so a 14:30 clock-in stores 14.
						attHistory.setClockInHour((short) cal2.get(Calendar.HOUR_OF_DAY));
						attHistory.setUser(curUser);
						attHistory.setTerminal(OroApplication.getInstance().getTerminal());
						attHistory.setShift(curUser.getCurrentShift());
					}

					// The clock-out time is the current moment. The same current shift is used
					// whether the record was found or built above.
					curUser.doClockOut(context, attHistory, curUser.getCurrentShift(), Calendar.getInstance());

					String msg = curUser.getFirstName() + " " + curUser.getLastName() + " " + context.getString(R.string.Is_Clocked_Out_);
					showMessageAndPromtToPrint(context, curUser, msg, listener);
				} catch (Exception e) {
					PosMessageDialog.showError(context, e.getMessage());
				}

			}

		});
		infoDialog.setTitle(context.getString(R.string.Confirm));
		infoDialog.setMsg(context.getString(R.string.Please_Select_An_Option));
		infoDialog.setYesBtn(context.getString(R.string.Clock_Out));
		infoDialog.setCancelBtn(true);
		infoDialog.setNoBtn(context.getString(R.string.Logout));
		infoDialog.show();
	}

	/**
	 * Shows an OK dialog whose button reads Print, so clicking it prints the clock-in/out report
	 * and then calls the listener.
	 */
	private static void showMessageAndPromtToPrint(final Activity context, final User curUser, String msg, final OnClickListener listener) {

		showSiiopaOkDialog(context, msg, context.getString(R.string.Print), new OnClickListener() {

			@Override
			public void onClick(View view) {
				Button button = (Button) view;
				if (button.getText().equals(context.getString(R.string.Print))) {

					// this is the anonymous listener itself, handed to the print call.
					PrintServiceManager.printClockInOutReport(curUser, this);
				}
				// Runs whether or not Print was chosen, so listener must be non-null on every path
				// that reaches here.
				listener.onClick(view);
			}
		});
	}

	/**
	 * The empty label keeps the dialog's default button, and any click signs the terminal out.
	 */
	public static void showTerminalDeactivatedMessage(final Activity context) {
		showSiiopaOkDialog(context, context.getString(R.string.Terminal_Not_Active_Please_Subscribe), "", new OnClickListener() {

			@Override
			public void onClick(View view) {
				OroApplication.getInstance().doSignout(context);
			}
		});

	}

}
