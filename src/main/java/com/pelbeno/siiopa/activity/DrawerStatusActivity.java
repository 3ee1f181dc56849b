/*
 * Shows the current terminal's cash-drawer totals and lets the user assign a drawer, change its
 * begin cash, print its status and close it. onCreate binds the views and calls initData, which
 * sets hasCashDrawer and the drawer button's label and icon from the stored terminal. onResume
 * then reloads the terminal, fills the drawer's report totals through DataProvider and writes them
 * to the labels via updateView. Each drawer action opens an input dialog whose listener parses the
 * typed amount, saves it through DrawerAssignmentAction or DataManager, and then updates the
 * labels, the button text and the shared hasCashDrawer flag directly.
 */
package com.pelbeno.siiopa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.action.DrawerAssignmentAction;
import com.pelbeno.siiopa.adapter.MenuAdapter;
import com.pelbeno.siiopa.adapter.NavItem;
import com.pelbeno.siiopa.dialog.SiiopaInputDialog;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.CashDrawer;
import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.util.DataManager;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.print.PrintService;
import com.pelbeno.siiopa.sync.DataUploader;
import com.pelbeno.siiopa.ui.dialog.InputListerner;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.POSUtil;

import java.sql.SQLException;

public class DrawerStatusActivity extends SimpleViewActivity {
	private MenuAdapter adapter;
	private NavItem menu;

	private GridView gridView;

	private TextView lblBeginCash;
	private TextView lblCreditCards;
	private TextView lblDebitCards;
	private TextView lblMemberPayments;
	private TextView lblGiftReturns;
	private TextView lblCustomPayments;
	private TextView lblCashTips;
	private TextView lblChargedTips;
	private TextView lblDeclaredTips;
	private TextView lblTipsPaid;
	private TextView lblTipsDiff;
	private TextView lblTipsPaidCB;
	private TextView lblTotalSales;
	private TextView lblTotalDiscount;
	private TextView lblTotalCashReceipt;
	private TextView lblTotalGratuity;
	private TextView lblPayOut;
	private TextView lblRefund;
	private TextView lblRefundCB;
	private TextView lblGiftCertChanges;
	private TextView lblDrawerBleed;
	private TextView lblCash;
	private TextView lblReceiptDiff;
	private TextView lblDrawerAcc;
	private TextView lblDrawerAccountable;
	private TextView lblCashToDeposite;
	private TextView lblTerinalId;

	private Button btnDrawer;
	private Button btnBeginCash;
	private Button btnDone;
	private Button btnPrint;

	private ImageView drawerImage;
	private TextView textDrawer;
	private DrawerAssignmentAction drawerAssignmentAction;
	/**
	 * Decides whether btnDrawer assigns or closes a drawer. initData reads it from the stored
	 * terminal; assignDrawer and closeDrawer then flip it without reloading the terminal.
	 */
	private boolean hasCashDrawer;
	/**
	 * Replaced by a fresh DataProvider lookup in initData, loadNavItems and doPrint, so each of
	 * those works on a newly loaded terminal.
	 */
	private Terminal terminal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		lblTotalSales = (TextView) findViewById(R.id.lblTotalSales);
		lblTotalCashReceipt = (TextView) findViewById(R.id.lblTotalCashReceipt);
		lblCreditCards = (TextView) findViewById(R.id.lblCreditCard);
		lblDebitCards = (TextView) findViewById(R.id.lblDebitCard);
		lblMemberPayments = (TextView) findViewById(R.id.lblMemberPayment);
		lblCustomPayments = (TextView) findViewById(R.id.lblCustomPayments);
		lblGiftReturns = (TextView) findViewById(R.id.lblGiftReturns);
		lblGiftCertChanges = (TextView) findViewById(R.id.lblGiftCertChange);
		lblRefund = (TextView) findViewById(R.id.lblRefund);
		lblReceiptDiff = (TextView) findViewById(R.id.lblReceiptDifferential);
		lblCashTips = (TextView) findViewById(R.id.lblCashTips);
		lblChargedTips = (TextView) findViewById(R.id.lblChargedTips);
		lblTipsPaid = (TextView) findViewById(R.id.lblTipsPaid);
		lblTipsDiff = (TextView) findViewById(R.id.lblTipsDifferential);
		lblCash = (TextView) findViewById(R.id.lblCash);
		lblTipsPaidCB = (TextView) findViewById(R.id.lblTipsPaidCB);
		lblPayOut = (TextView) findViewById(R.id.lblPayOut);
		lblRefundCB = (TextView) findViewById(R.id.lblRefundCB);
		lblDrawerBleed = (TextView) findViewById(R.id.lblDrawerBleed);
		lblDeclaredTips = (TextView) findViewById(R.id.lblDeclaredTips);
		lblCashToDeposite = (TextView) findViewById(R.id.lblCashToDeposite);
		lblTotalDiscount = (TextView) findViewById(R.id.lblTotalDiscount);
		lblTotalGratuity = (TextView) findViewById(R.id.lblTotalGratuity);
		lblBeginCash = (TextView) findViewById(R.id.lblBeginCash);
		lblDrawerAccountable = (TextView) findViewById(R.id.lblDrawerAccountable);
		lblTerinalId = (TextView) findViewById(R.id.lblTerminalId);

		gridView = (GridView) findViewById(R.id.gridView1);
		// One column, so the menu items stack vertically.
		gridView.setNumColumns(1);

		drawerImage = (ImageView) findViewById(R.id.drawerImage);
		textDrawer = (TextView) findViewById(R.id.textDrawer);

		btnDrawer = (Button) findViewById(R.id.btnDrawer);
		btnDrawer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no drawer the button assigns one; with a drawer it starts the close and
				// reconcile flow.
				if (!hasCashDrawer) {
					doAssignDrawer();
				} else {
					doCloseDrawer();
				}
			}
		});

		// Must come after btnDrawer, textDrawer and drawerImage are found, because initData sets
		// their text and image.
		initData();

		btnBeginCash = (Button) findViewById(R.id.btnBeginCash);
		btnBeginCash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBeginCashDialog();
			}
		});

		btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btnPrint = (Button) findViewById(R.id.btnPrint);
		btnPrint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPrint();
			}
		});
	}

	/**
	 * The action is built from the current user and the application's terminal. hasCashDrawer
	 * comes from a separate DataProvider lookup of the same terminal id.
	 */
	private void initData() {
		drawerAssignmentAction = new DrawerAssignmentAction(this,
				OroApplication.getCurrentUser(), OroApplication.getInstance()
						.getTerminal());
		terminal = DataProvider.get(this).getTerminal(
				OroApplication.getInstance().getTerminal().getId());
		hasCashDrawer = DataProvider
				.get(getApplicationContext())
				.getTerminal(OroApplication.getInstance().getTerminal().getId())
				.getCurrentCashDrawer() != null;

		// With a drawer the text reads the Drawer_Assigned_To string, a space and the drawer's
		// assigned user; otherwise it reads the not-assigned string.
		String assignedTo = hasCashDrawer ? getString(R.string.Drawer_Assigned_To)
				+ " "
				+ terminal.getCurrentCashDrawer().getAssignedUser()
				: getString(R.string.Drawer_Is_Not_Assigned);
		textDrawer.setText(assignedTo);
		btnDrawer
				.setText(getString(hasCashDrawer ? R.string.Close_Drawer
						: R.string.Assign_Drawer));
		drawerImage
				.setBackgroundResource(hasCashDrawer ? R.drawable.menu_close_drawer_32px
						: R.drawable.menu_assign_drawer_32px);
	}

	@Override
	public String getHeaderTitle() {
		return getString(R.string.Drawer_Settings);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadNavItems();
		updateAdapter();
	}

	/**
	 * Reloads the terminal, shows btnBeginCash only while a drawer exists, fills the drawer's
	 * totals and writes them to the labels, then writes the terminal name and id.
	 */
	private void loadNavItems() {
		terminal = DataProvider.get(this).getTerminal(
				OroApplication.getInstance().getTerminal().getId());
		boolean hasDrawer = terminal.getCurrentCashDrawer() != null;
		btnBeginCash.setVisibility(hasDrawer ? View.VISIBLE : View.GONE);

		CashDrawer cashDrawer;
		// With no drawer a new, empty CashDrawer is populated and shown instead of passing null,
		// so updateView's zero branch is not taken from here.
		if (terminal.getCurrentCashDrawer() == null) {
			cashDrawer = new CashDrawer();
		} else {
			cashDrawer = terminal.getCurrentCashDrawer();
		}
		DataProvider.get(this).populateCashDrawerReportData(cashDrawer);

		updateView(cashDrawer, CurrencyUtil.getCurrencySymbol());

		if (terminal != null) {
			lblTerinalId.setText(getString(R.string.Terminal) + " "
					+ terminal.getDisplayName() + " " + "(" + terminal.getId()
					+ ")");
		}
	}

	/**
	 * A null drawer writes the currency symbol plus "0.00" into each label, e.g. "$0.00".
	 * Otherwise each label gets the symbol plus the formatted getter value. Some getters feed two
	 * labels: the cash receipt amount fills lblTotalCashReceipt and lblCash, tips paid fills
	 * lblTipsPaid and lblTipsPaidCB, and the refund amount fills lblRefund and lblRefundCB.
	 */
	private void updateView(CashDrawer drawer, String currencySymbol) {
		if (drawer == null) {
			lblTotalSales.setText(currencySymbol + "0.00");
			lblTotalCashReceipt.setText(currencySymbol + "0.00");
			lblCreditCards.setText(currencySymbol + "0.00");
			lblDebitCards.setText(currencySymbol + "0.00");
			lblMemberPayments.setText(currencySymbol + "0.00");
			lblCustomPayments.setText(currencySymbol + "0.00");
			lblGiftReturns.setText(currencySymbol + "0.00");
			lblGiftCertChanges.setText(currencySymbol + "0.00");
			lblRefund.setText(currencySymbol + "0.00");
			lblReceiptDiff.setText(currencySymbol + "0.00");
			lblCashTips.setText(currencySymbol + "0.00");
			lblChargedTips.setText(currencySymbol + "0.00");
			lblTipsPaid.setText(currencySymbol + "0.00");
			lblTipsDiff.setText(currencySymbol + "0.00");
			lblCash.setText(currencySymbol + "0.00");
			lblTipsPaidCB.setText(currencySymbol + "0.00");
			lblPayOut.setText(currencySymbol + "0.00");
			lblRefundCB.setText(currencySymbol + "0.00");
			lblBeginCash.setText(currencySymbol + "0.00");
			lblDrawerBleed.setText(currencySymbol + "0.00");
			lblDrawerAccountable.setText(currencySymbol + "0.00");
			lblDeclaredTips.setText(currencySymbol + "0.00");
			lblCashToDeposite.setText(currencySymbol + "0.00");
		} else {
			lblTotalSales.setText(currencySymbol
					+ NumberUtil.formatNumber(drawer.getNetSales()));
			lblTotalCashReceipt.setText(currencySymbol
					+ NumberUtil.formatNumber(drawer.getCashReceiptAmount()));
			lblCreditCards.setText(currencySymbol
					+ NumberUtil
							.formatNumber(drawer.getCreditCardReceiptAmount()));
			lblDebitCards.setText(currencySymbol
					+ NumberUtil
							.formatNumber(drawer.getDebitCardReceiptAmount()));
			lblMemberPayments.setText(currencySymbol
					+ NumberUtil.formatNumber(drawer.getCustomerPaymentAmount()));
			lblCustomPayments.setText(currencySymbol
					+ NumberUtil.formatNumber(drawer.getCustomPaymentAmount()));
			lblGiftReturns.setText(currencySymbol
					+ NumberUtil.formatNumber(drawer.getGiftCertReturnAmount()));
			lblGiftCertChanges.setText(currencySymbol
					+ NumberUtil.formatNumber(drawer.getGiftCertChangeAmount()));
			lblRefund.setText(currencySymbol
					+ NumberUtil.formatNumber(drawer.getRefundAmount()));
			lblReceiptDiff.setText(currencySymbol
					+ NumberUtil.formatNumber(drawer.getReceiptDifferential()));
			lblCashTips.setText(currencySymbol
					+ NumberUtil.formatNumber(drawer.getCashTips()));
			lblChargedTips.setText(currencySymbol
					+ NumberUtil.formatNumber(drawer.getChargedTips()));
			lblTipsPaid.setText(currencySymbol
					+ NumberUtil.formatNumber(drawer.getTipsPaid()));
			lblTipsDiff.setText(currencySymbol
					+ NumberUtil.formatNumber(drawer.getTipsDifferential()));
			lblCash.setText(currencySymbol
					+ NumberUtil.formatNumber(drawer.getCashReceiptAmount()));
			lblTipsPaidCB.setText(currencySymbol
					+ NumberUtil.formatNumber(drawer.getTipsPaid()));
			lblPayOut.setText(currencySymbol
					+ NumberUtil.formatNumber(drawer.getPayOutAmount()));
			lblRefundCB.setText(currencySymbol
					+ NumberUtil.formatNumber(drawer.getRefundAmount()));
			lblBeginCash.setText(currencySymbol
					+ NumberUtil.formatNumber(drawer.getBeginCash()));
			lblDrawerBleed.setText(currencySymbol
					+ NumberUtil.formatNumber(drawer.getDrawerBleedAmount()));
			lblDeclaredTips.setText(currencySymbol
					+ NumberUtil.formatNumber(drawer.getDeclaredTips()));
			lblCashToDeposite.setText(currencySymbol
					+ NumberUtil.formatNumber(drawer.getCashToDeposit()));

			// calculate() runs just before getDrawerAccountable is read. Every label above has
			// already been read from the populated totals before it runs.
			drawer.calculate();
			lblDrawerAccountable.setText(currencySymbol
					+ NumberUtil.formatNumber(drawer.getDrawerAccountable()));
		}
	}

	/**
	 * Reloads the terminal and, when it has no drawer, shows an error toast and stops. Otherwise
	 * it fills the totals and hands the drawer to PrintService. Any exception on the way becomes a
	 * Print_Error toast carrying its message.
	 */
	private void doPrint() {
		try {
			terminal = DataProvider.get(this).getTerminal(
					OroApplication.getInstance().getTerminal().getId());
			CashDrawer cashDrawer = terminal.getCurrentCashDrawer();
			if (cashDrawer == null) {
				PosMessageDialog.showToastMessage(getApplicationContext(),
						getString(R.string.Error), getString(R.string.Drawer_Is_Not_Assigned));
				return;
			}
			// Totals are filled just before printing, so the printout uses the values stored at
			// that moment.
			DataProvider.get(this).populateCashDrawerReportData(cashDrawer);
			PrintService.doPrintDrawerStatus(getApplicationContext(),
					cashDrawer);
		} catch (Exception e) {
			PosMessageDialog.showToastMessage(getApplicationContext(),
					getString(R.string.Print_Error), e.getMessage());
		}
	}

	@Override
	public int getContentViewId() {
		return R.layout.drawer_status_layout;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void updateAdapter() {
		// A new adapter is built on every resume. Its click listener only stores the tapped view's
		// NavItem tag in menu.
		adapter = new MenuAdapter(this);

		adapter.setListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu = (NavItem) v.getTag();
				if (menu == null) {
					return;
				}
			}
		});
		gridView.setAdapter(adapter);
	}

	/**
	 * Prefills the dialog with the begin cash of the application terminal's current drawer, so it
	 * needs a drawer to exist. btnBeginCash is visible only when one does. Any exception from
	 * doBeginCash, SQLException included, becomes an Error toast.
	 */
	private void showBeginCashDialog() {
		Double beginCash = OroApplication.getInstance().getTerminal()
				.getCurrentCashDrawer().getBeginCash();
		PosMessageDialog.showSiiopaInputDialog(
				getString(R.string.Enter_Begin_Cash), beginCash, this,
				new InputListerner() {
					@Override
					public void dataInputted(SiiopaInputDialog dialog,
							Object input) {
						if (dialog.isCanceled()) {
							dialog.dismiss();
						} else {
							try {
								// The dialog is dismissed before the work starts, so a failure
								// shows only the toast and not the dialog as well.
								dialog.dismiss();
								doBeginCash((String) input);
							} catch (Exception e) {
								PosMessageDialog.showToastMessage(
										getApplicationContext(),
										getString(R.string.Error), e.getMessage());
							}
						}
					}
				});
	}
	
	/**
	 * Empty input shows a toast and returns true with nothing saved. Otherwise, for example, "150"
	 * parses to 150.0. That value is written to the drawer record found by the current drawer's
	 * id, saved, repopulated and redrawn, uploaded, and then saved again. The method returns
	 * false.
	 */
	private boolean doBeginCash(String beginCashAmount) throws SQLException {
		if (beginCashAmount.isEmpty()) {
			PosMessageDialog
					.showToastMessage(getApplicationContext(),
							getString(R.string.Error),
							getString(R.string.Begin_Cash_Empty_Msg));
			return true;
		}
		double beginCash = POSUtil.parseDouble(beginCashAmount);
		CashDrawer cashDrawer = DataProvider
				.get(getApplicationContext())
				.getTerminal(OroApplication.getInstance().getTerminal().getId())
				.getCurrentCashDrawer();
		// The record is reloaded by id rather than taken from the terminal object, and the edits
		// are made on that reloaded copy.
		CashDrawer existingCashDrawer = DataProvider.get(
				getApplicationContext()).getCashDrawer(cashDrawer.getId());
		existingCashDrawer.setBeginCash(beginCash);
		existingCashDrawer.setUpdateLastSyncTime(true);
		existingCashDrawer.setUpdateLastUpdateTime(true);
		DataManager.get(getApplicationContext()).saveOrUpdateCashDrawer(
				existingCashDrawer);

		DataProvider.get(getApplicationContext()).populateCashDrawerReportData(
				existingCashDrawer);
		updateView(existingCashDrawer, CurrencyUtil.getCurrencySymbol());

		DataUploader.get(getApplicationContext()).doUploadCashDrawer(
				existingCashDrawer);
		// After the upload the update-time flag is turned off and the sync-time flag stays on for
		// the second save.
		existingCashDrawer.setUpdateLastUpdateTime(false);
		existingCashDrawer.setUpdateLastSyncTime(true);
		DataManager.get(getApplicationContext()).saveOrUpdateCashDrawer(
				existingCashDrawer);
		PosMessageDialog.showToastMessage(getApplicationContext(),
				getString(R.string.Begin_Cash),
				getString(R.string.Begin_Cash_Is_Updated));

		return false;
	}

	/**
	 * The amount dialog starts at 0. Cancelling shows a Canceled toast saying no drawer was
	 * assigned.
	 */
	private void doAssignDrawer() {
		PosMessageDialog.showSiiopaInputDialog(
				getString(R.string.Enter_Drawer_Assign_Amount), 0d, this,
				new InputListerner() {
					@Override
					public void dataInputted(SiiopaInputDialog dialog,
							Object input) {
						if (dialog.isCanceled()) {
							PosMessageDialog.showToastMessage(
									getApplicationContext(),
									getString(R.string.Canceled),
									getString(R.string.Drawer_Is_Not_Assigned));
							dialog.dismiss();
						} else {
							try {
								dialog.dismiss();
								assignDrawer((String) input);
							} catch (Exception e) {
								PosMessageDialog.showToastMessage(
										getApplicationContext(),
										getString(R.string.Error), e.getMessage());
							}
						}
					}
				});
	}

	/**
	 * Returns true and changes nothing when there is no current user. Otherwise it passes the user
	 * and then the parsed opening amount to the action, in that order. It then switches the UI to
	 * the assigned state, reloads the new drawer by id to redraw the totals, and returns false.
	 */
	private boolean assignDrawer(String assignedAmount) throws SQLException {
		User user = OroApplication.getCurrentUser();
		if (user == null) {
			return true;
		}

		drawerAssignmentAction.userSelect(user);
		double amount = POSUtil.parseDouble(assignedAmount);
		drawerAssignmentAction.initialValueSelected(amount);

		PosMessageDialog.showToastMessage(getApplicationContext(), "Message",
				getString(R.string.Drawer_Assigned_To) + " " + user.getFullName());
		textDrawer.setText(getString(R.string.Drawer_Assigned) + " " + user);
		btnDrawer.setText(getString(R.string.Close_Drawer));
		btnBeginCash.setVisibility(View.VISIBLE);
		hasCashDrawer = true;
		CashDrawer cashDrawer = DataProvider
				.get(getApplicationContext())
				.getTerminal(OroApplication.getInstance().getTerminal().getId())
				.getCurrentCashDrawer();
		CashDrawer updatedCashDrawer = DataProvider.get(
				getApplicationContext()).getCashDrawer(cashDrawer.getId());
		updateView(updatedCashDrawer, CurrencyUtil.getCurrencySymbol());
		// doCloseDrawer and showBeginCashDialog read the drawer from OroApplication's terminal
		// rather than from DataProvider, which is why that terminal is refreshed here after the
		// assignment.
		OroApplication.getInstance().refreshAndGetTerminal();
		return false;
	}

	/**
	 * Takes the drawer from the application's terminal, so it relies on hasCashDrawer matching
	 * that terminal. Cancelling only dismisses the dialog and leaves the drawer open.
	 */
	private void doCloseDrawer() {
		CashDrawer cashDrawer = OroApplication.getInstance().getTerminal()
				.getCurrentCashDrawer();
		// The totals are filled and calculate() runs first so the reconcile dialog defaults to the
		// computed accountable amount.
		DataProvider.get(this).populateCashDrawerReportData(cashDrawer);
		cashDrawer.calculate();
		PosMessageDialog.showSiiopaInputDialog(
				getString(R.string.Enter_Reconcile_Amount),
				cashDrawer.getDrawerAccountable(), this, new InputListerner() {
					@Override
					public void dataInputted(SiiopaInputDialog dialog,
							Object input) {
						if (dialog.isCanceled()) {
							dialog.dismiss();
						} else {
							try {
								dialog.dismiss();
								closeDrawer((String) input);
							} catch (Exception e) {
								PosMessageDialog.showToastMessage(
										getApplicationContext(),
										getString(R.string.Error), e.getMessage());
							}
						}
					}
				});
	}

	/**
	 * If parsing or performDrawerClose throws, the exception reaches the dialog listener before
	 * any UI reset. The label, the button and hasCashDrawer then stay in the assigned state.
	 */
	private void closeDrawer(String reconciledAmount) throws Exception {
		double amount = POSUtil.parseDouble(reconciledAmount);
		drawerAssignmentAction.performDrawerClose(amount);
		PosMessageDialog.showToastMessage(getApplicationContext(),
				getString(R.string.Message),
				getString(R.string.Drawer_Has_Been_Closed));
		textDrawer.setText(getString(R.string.Drawer_Is_Not_Assigned));
		btnDrawer.setText(getString(R.string.Assign_Drawer));
		btnBeginCash.setVisibility(View.GONE);
		hasCashDrawer = false;
		// Passing null writes the currency symbol plus "0.00" into every label that updateView
		// sets.
		updateView(null, CurrencyUtil.getCurrencySymbol());
		OroApplication.getInstance().refreshAndGetTerminal();
	}
}
