/*
 * Stores cash drawers and builds their report totals from the PosTransaction rows linked to them.
 * populateCashDrawerReportData pulls the drawer's transactions through PosTransactionDAO, sums
 * amounts by payment class and writes the totals onto the CashDrawer object without saving it.
 * saveCashDrawerAndTerminal points a terminal at a drawer and saves both through their own DAOs.
 * The lookups log SQL errors and return null.
 */
package com.pelbeno.siiopa.model.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.model.CashDrawer;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.TransactionType;
import com.pelbeno.siiopa.util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CashDrawerDAO extends _RootDao {

	public static CashDrawerDAO instance;

	public CashDrawerDAO() {

	}

	public static CashDrawerDAO getInstance() {
		if (instance == null) {
			instance = new CashDrawerDAO();
		}
		return instance;
	}

	@Override
	protected Class getReferenceClass() {
		return CashDrawer.class;
	}

	/**
	 * Collects the ticket id of each transaction on the drawer, one entry per transaction, so a
	 * ticket paid in two transactions appears twice. Only the ticketId column is selected, so the
	 * other fields of the loaded transactions are not filled. Returns an empty list when nothing
	 * matches and null on a query error.
	 */
	public List<String> findTicketIdsByCashDrawer(String cashDrawerId) {
		try {
			List<String> ticketIds = new ArrayList<>();
			Dao<PosTransaction, String> transactionDao = getHelper().getDao(PosTransaction.class);
			QueryBuilder<PosTransaction, String> builder = transactionDao.queryBuilder();
			builder.selectColumns("ticketId");

			Where<PosTransaction, String> where = builder.where();
			where.eq(PosTransaction.PROP_CASH_DRAWER_ID, cashDrawerId);

			List<PosTransaction> transactions = transactionDao.query(builder.prepare());
			if (transactions != null && transactions.size() > 0) {
				for (PosTransaction posTransaction : transactions) {
					ticketIds.add(posTransaction.getTicketId());
				}
			}

			return ticketIds;
		} catch (SQLException e) {
			PosLog.error(getClass(), e);
		}
		return null;
	}

	public void saveOrUpdateCashDrawer(CashDrawer cashDrawer) throws SQLException {
		createOrUpdate(CashDrawer.class, cashDrawer);
	}

	/**
	 * Returns drawers not yet cloud-synced, after updateLastUpdateTime runs on them. A null result
	 * means a query error, not an empty set.
	 */
	public List<CashDrawer> getUnSyncCashDrawers() {
		List<CashDrawer> list;
		try {
			Dao<CashDrawer, Integer> dao = getHelper().getDao(CashDrawer.class);
			QueryBuilder<CashDrawer, Integer> qb = dao.queryBuilder();

			Where<CashDrawer, Integer> where = qb.where();
			where.eq("cloudSynced", false);
			list = dao.query(qb.prepare());
			updateLastUpdateTime(list);
		} catch (SQLException e) {
			PosLog.error(getClass(), e);
			return null;
		}

		return list;
	}

	public CashDrawer getCashDrawer(String id) {
		try {
			List<CashDrawer> cashDrawers = getHelper().getDao(CashDrawer.class).queryForEq(CashDrawer.PROP_ID, id);
			if (cashDrawers != null && cashDrawers.size() > 0) {
				return cashDrawers.get(0);
			}
		} catch (SQLException e) {
			error(e);
		}
		return null;
	}

	/**
	 * The drawer is saved first and the terminal is then pointed at drawer.getId(). If the drawer
	 * save throws, the terminal is not touched. Exceptions from either save reach the caller.
	 */
	public void saveCashDrawerAndTerminal(CashDrawer drawer, Terminal terminal) throws SQLException {
		saveOrUpdateCashDrawer(drawer);
		terminal.setCurrentCashDrawerId(drawer.getId());
		TerminalDAO.getInstance().saveOrUpdateTerminal(terminal);
	}
	
	/**
	 * Always sets the drawer's transaction list, but fills the totals only when that list is
	 * non-empty; with no transactions the totals keep their previous values. Any exception is
	 * logged by its message only, and the catch ends the method.
	 */
	public void populateCashDrawerReportData(CashDrawer cashDrawer) {
		try {

			List<PosTransaction> transactionList = PosTransactionDAO.getInstance().findTransactions(cashDrawer);
			cashDrawer.setTransactions(transactionList);
			
			if(transactionList != null && transactionList.size() > 0) {
				double cashReceiptAmount = 0, creditCardReceiptAmount = 0, debitCardReceiptAmount = 0, payOutAmount = 0, drawerBleedAmount = 0, 
						refundAmount = 0, netSales = 0, customPaymentAmount = 0, salesTax = 0, customerPaymentAmount =0, cashTips = 0, chargedTips = 0;
				List<String> ticketIds = new ArrayList<>();
				for (PosTransaction transaction : transactionList) {
					if(transaction.isVoided()) {
						continue;
					}
					// DEBIT transactions count as negative. A DEBIT of 10.00 with 0.80 tax lowers
					// netSales by 10.00 and salesTax by 0.80, while any other type adds the same
					// amounts.
					double factor = transaction.getTransactionType().equals(TransactionType.DEBIT.name()) ? -1.0 : 1.0;
					netSales += transaction.getAmount() * factor;
					salesTax += transaction.getTaxAmount() * factor;
					
					String classType = transaction.getClassType();
					// A transaction without a class type still counts toward net sales and tax. It
					// skips the tip and category totals and is not added to ticketIds.
					if(StringUtils.isEmpty(classType)) {
						continue;
					}
					
					// Tips on every non-cash class are summed as charged tips without the sign
					// factor, so a DEBIT card transaction with a 2.00 tip still adds +2.00.
					if(transaction.getTipsAmount() > 0 && !classType.equals("CASH")) {
						chargedTips += transaction.getTipsAmount();
					}
					
					switch (classType) {
					case "CUSTOMER_ACCOUNT": {
						customerPaymentAmount += transaction.getAmount() * factor;
						break;
					}
					case "CASH": {
						cashReceiptAmount += transaction.getAmount() * factor;
						// Cash tips, unlike charged tips, take the sign factor.
						cashTips += transaction.getTipsAmount() * factor;
						break;
					}
					case "GIFT_CERT": {
						double giftCertReceiptAmount = transaction.getAmount();
						break;
					}
					case "CREDIT_CARD": {
						creditCardReceiptAmount += transaction.getAmount() * factor;
						break;
					}
					case "DEBIT_CARD": {
						debitCardReceiptAmount += transaction.getAmount() * factor;
						break;
					}
					// Cash drop, refund and pay-out amounts are summed as stored, without the sign
					// factor.
					case "CASH_DROP": {
						drawerBleedAmount += transaction.getAmount();
						break;
					}
					case "REFUND": {
						refundAmount += transaction.getAmount();
						break;
					}
					case "PAY_OUT": {
						payOutAmount += transaction.getAmount();
						break;
					}
					case "VOID_TRANS": {
						double voidAmount = transaction.getAmount();
						break;
					}
					case "REVERSAL": {
						double voidAmount = transaction.getAmount();
						break;
					}
					case "CUSTOM_PAYMENT": {
						customPaymentAmount += transaction.getAmount() * factor;
						break;
					}
					default:
						break;
					}

					// Each ticket id is recorded once, checked with a linear contains scan of the
					// list.
					if (!ticketIds.contains(transaction.getTicketId())) {
						ticketIds.add(transaction.getTicketId());
					}
				}
				
				// The totals are set only on the in-memory drawer; nothing in this method saves
				// them.
				cashDrawer.setCashReceiptAmount(cashReceiptAmount);
				cashDrawer.setCreditCardReceiptAmount(creditCardReceiptAmount);
				cashDrawer.setDebitCardReceiptAmount(debitCardReceiptAmount);
				cashDrawer.setPayOutAmount(payOutAmount);
				cashDrawer.setDrawerBleedAmount(drawerBleedAmount);
				cashDrawer.setRefundAmount(refundAmount);
				cashDrawer.setCustomPaymentAmount(customPaymentAmount);
				cashDrawer.setCustomerPaymentAmount(customerPaymentAmount);
				cashDrawer.setNetSales(netSales);
				cashDrawer.setSalesTax(salesTax);
				cashDrawer.setCashTips(cashTips);
				cashDrawer.setChargedTips(chargedTips);
				
			}
			
		} catch (Exception e) {
			PosLog.error(getClass(), e.getMessage());
		}
	}

}
