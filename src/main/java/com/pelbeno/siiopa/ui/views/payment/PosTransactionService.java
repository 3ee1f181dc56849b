/*
 * Settles payments onto tickets and issues refunds against them, through one shared instance from
 * getInstance. settleTicket stamps a CREDIT transaction with terminal, cashier, drawer and time,
 * and adds its amount to the ticket's paid amount. It then folds change rounding into the amount,
 * marks the ticket paid or closed, assigns gratuity as tips and records gift card balances before
 * saving, uploading and emailing the ticket. refundTicket builds a DEBIT RefundTransaction from
 * the original and keeps running refunded totals in the original's properties. It sends card
 * refunds to the configured gateway, then lowers the paid amount and saves and uploads the ticket.
 */
package com.pelbeno.siiopa.ui.views.payment;

import com.pelbeno.siiopa.Messages;
import com.pelbeno.siiopa.PosException;
import com.pelbeno.siiopa.config.CardConfig;
import com.pelbeno.siiopa.extension.CardProcessor;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.CardReader;
import com.pelbeno.siiopa.model.CashDrawer;
import com.pelbeno.siiopa.model.Currency;
import com.pelbeno.siiopa.model.Gratuity;
import com.pelbeno.siiopa.model.OrderType;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.RefundTransaction;
import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TransactionType;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.dao.StoreDAO;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.service.MailService;
import com.pelbeno.siiopa.sync.DataUploader;
import com.pelbeno.siiopa.util.CurrencyUtil;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class PosTransactionService {

	/**
	 * Created at class load and handed out by getInstance.
	 */
	private static PosTransactionService paymentService = new PosTransactionService();

	/**
	 * Same as the four-argument form, with no post-payment processor.
	 */
	public void settleTicket(Ticket ticket, PosTransaction transaction, User cashier)
			throws Exception {
		settleTicket(ticket, transaction, cashier, null);
	}

	/**
	 * A null cashier falls back to the current application user. Any exception is rethrown
	 * unchanged, and the finally block always resets shouldUpdateStock so the flag is not left set
	 * after a save or a failure.
	 */
	public void settleTicket(Ticket ticket, PosTransaction transaction, User cashier, PostPaymentProcessor postPaymentProcessor)
			throws Exception {

		if (cashier == null) {
			cashier = OroApplication.getCurrentUser();
		}
		try {
			Terminal terminal = DataProvider.get().getCurrentTerminal();
			Date currentTime = StoreDAO.getServerTimestamp();
			// The cashier's active drawer pull report becomes the transaction's cash drawer.
			CashDrawer reportDrawer = cashier.getActiveDrawerPullReport();

			transaction.setTransactionType(TransactionType.CREDIT.name());
			transaction.setPaymentType(transaction.getPaymentType());
			transaction.setTerminal(terminal);
			transaction.setUser(cashier);
			transaction.setServer(ticket.getOwner());
			transaction.setCashDrawer(reportDrawer);
			// The same timestamp is used as the ticket's closing date if this payment closes it.
			transaction.setTransactionTime(currentTime);
			transaction.setCustomerId(ticket.getCustomerId());
			transaction.setStoreSessionId(DataProvider.get().getStoreSessionId());

			ticket.setCashier(cashier);

			// Only positive amounts join the ticket's transactions, but a zero amount still goes
			// through the paid, close and save steps below.
			if (transaction.getAmount() > 0) {
				ticket.addTotransactions(transaction);
			}

			ticket.setVoided(false);
			ticket.setTerminal(terminal);
			// This uses the amount before calculateToleranceAmount adds any tolerance to it; for
			// example, paid 10.00 plus a 5.00 payment gives 15.00.
			ticket.setPaidAmount(NumberUtil.round(
					ticket.getPaidAmount() + transaction.getAmount()));

			ticket.setShouldUpdateStock(true);
			// The price is recalculated after the paid amount changes and before the due amount is
			// tested below.
			ticket.calculatePrice();

			calculateToleranceAmount(ticket, transaction);

			if (NumberUtil.isZero(ticket.getDueAmount())) {
				ticket.setPaid(true);
				closeTicketIfApplicable(ticket, currentTime);

			}
			else {
				// A nonzero due amount explicitly reopens the ticket, clearing both paid and
				// closed.
				ticket.setPaid(false);
				ticket.setClosed(false);
			}

			// For bar tabs, the stored card and advance payment properties are dropped on every
			// settlement, whether or not the tab is fully paid.
			if (ticket.getOrderType() != null  && ticket.getOrderType().isBarTab()) {
				ticket.removeProperty("payment_method");
				ticket.removeProperty("card_name");
				ticket.removeProperty("card_transaction_id");
				ticket.removeProperty("card_tracks");
				ticket.removeProperty("card_reader");
				ticket.removeProperty("advance_payment");
				ticket.removeProperty("card_number");
				ticket.removeProperty("card_exp_year");
				ticket.removeProperty("card_exp_month");
				ticket.removeProperty("card_auth_code");
			}

			// Gratuity runs after this transaction has been added to the ticket, so its tips count
			// in the total. Gift card balances are recorded on the transaction before the save.
			adjustGratuityIfNeeded(ticket, transaction);
			markPaidAndAdjustBalances(ticket, transaction);

			ticket.setShouldUpdateStock(true);
			TicketDAO.getInstance().saveOrUpdateTicket(ticket, false);

			// The ticket is reloaded by id after saving, so the upload sends the full persisted
			// ticket rather than the in-memory one.
			DataUploader.get().doUploadTicket(TicketDAO.getInstance().loadFullTicketById(ticket.getId()));

			MailService mailService = new MailService();
			mailService.doEmailAndSaveTicketToLocal(ticket, transaction);

		} catch (Exception e) {
			throw e;
		}
		finally {
			ticket.setShouldUpdateStock(false);
		}

	}

	/**
	 * Change is tender minus amount. With penny rounding, the change is rounded to the nearest
	 * 0.05, and the cut-off difference becomes tolerance. For example, tender 20.00 and amount
	 * 19.63 give change 0.37, rounded change 0.35 and tolerance 0.02; with a currency tolerance of
	 * 0.10, the change becomes 0.35 and the amount becomes 19.65. With no main currency the
	 * tolerance is 0.
	 */
	private void calculateToleranceAmount(Ticket ticket, PosTransaction transaction) {
		Currency currency = CurrencyUtil.getMainCurrency();
		double tolarance = currency != null ? currency.getTolerance() : 0;
		transaction.setToleranceAmount(ticket.getToleranceAmount());

		double tenderAmount = transaction.getTenderAmount().doubleValue();
		double amount = transaction.getAmount().doubleValue();
		double changeAmount = NumberUtil.round(tenderAmount - amount);

		// Zero change leaves the tolerance copied from the ticket and the amount untouched.
		if (changeAmount == 0)
			return;

		double penyChangeAmount = changeAmount;
		if (DataProvider.get().getStore().isAllowPenyRounding()) {
			// For example, 0.04 gives 4 / 5 = 0.8, which rounds to 1, and 1 * 5 / 100.0 = 0.05.
			penyChangeAmount = Math.round((changeAmount * 100) / 5) * 5 / 100.0;
		}

		double toleranceAmount = changeAmount - penyChangeAmount;

		// When the rounded change is within the currency tolerance, no change is given and all of
		// it is absorbed. For example, change 0.04 rounds to 0.05, which is within a tolerance of
		// 0.05, so the tolerance is 0.04, the change is 0 and the amount grows to equal the
		// tender.
		if (Math.abs(penyChangeAmount) <= tolarance) {
			//return changeAmount if tolarance amount is higher
			transaction.setToleranceAmount(changeAmount);
			transaction.setChangeAmount(0.0);
		}
		else {
			//only return penychange amount, left out as tolerance amount
			transaction.setToleranceAmount(toleranceAmount);
			transaction.setChangeAmount(penyChangeAmount);
		}

		//adjust amount
		transaction.setAmount(transaction.getAmount() + transaction.getToleranceAmount());
	}

	/**
	 * Called only once the due amount is zero. A ticket without an order type stays open.
	 */
	private void closeTicketIfApplicable(Ticket ticket, Date currentTime) {
		OrderType orderType = ticket.getOrderType();
		if (orderType == null)
			return;

		if (orderType.isCloseOnPaid() || orderType.isBarTab())
		{
			ticket.setClosed(true);
			ticket.setClosingDate(currentTime);
		}
	}

	/**
	 * Tips from all non-refund, non-voided transactions are subtracted from the ticket gratuity. A
	 * fully paid ticket puts the whole remainder on this transaction; otherwise only the part of
	 * the paid amount above the total without gratuity goes to tips, capped at this transaction's
	 * amount. For example, gratuity 5, no tips paid, total with tips 55 and paid 52 give remaining
	 * tips 52 + 5 - 55 = 2.
	 */
	private void adjustGratuityIfNeeded(Ticket ticket, PosTransaction transaction) {
		//Extra logic for auto gratuity and explicite gratuity
		double gratuityAmount = ticket.getGratuityAmount();
		if (gratuityAmount <= 0) {
			return;
		}

		Set<PosTransaction> transactions = ticket.getTransactions();
		double totalPaidTips = 0;
		if (transactions != null && transactions.size() > 0) {
			for (PosTransaction pos : transactions) {
				if (pos instanceof RefundTransaction || pos.isVoided()) {
					continue;
				}

				totalPaidTips += pos.getTipsAmount();
			}
		}

		double remainingGratuity = gratuityAmount - totalPaidTips;
		double paidAmount = ticket.getPaidAmount();
		double totalAmountWithTips = ticket.getTotalAmountWithTips();
		double remainingTips = paidAmount + remainingGratuity - totalAmountWithTips;

		if (remainingGratuity > 0) {
			if (ticket.getDueAmount() == 0) {
				transaction.setTipsAmount(remainingGratuity);
			}
			else if(remainingTips > 0) {
				Double d = transaction.getAmount();
				if (remainingTips > d) {
					transaction.setTipsAmount(d);
				}
				else {
					transaction.setTipsAmount(remainingTips);
				}
			}
		}
	}

	/**
	 * The previous refunded totals are read before createRefundTransaction overwrites them, so a
	 * gateway failure can restore them. Null properties become an empty map.
	 */
	public PosTransaction refundTicket(Ticket ticket, PosTransaction originalTransaction, double refundAmount, User refundUser, com.pelbeno.siiopa.model.PaymentType type, Map<String, String> properties) throws Exception {
		if (properties == null)
			properties = new HashMap<>();
		String previousRefundedAmount = originalTransaction != null ? originalTransaction.getProperty("REFUNDED_AMOUNT") : null;
		String previousRefundedTips = originalTransaction != null ? originalTransaction.getProperty("REFUNDED_TIPS_AMOUNT") : null;
		RefundTransaction refund = createRefundTransaction(ticket, originalTransaction, refundAmount, type, properties);
		refund.setUser(refundUser);
		refund.setServer(ticket.getOwner());

		ticket.setShouldUpdateStock(true);
		// With a RefundTransaction this only marks items paid, because gift card balance recording
		// skips refunds.
		markPaidAndAdjustBalances(ticket, refund);

		// The gateway is called only for credit or debit refunds whose original names a merchant
		// gateway and was not read by an external terminal.
		if ((type == com.pelbeno.siiopa.model.PaymentType.CREDIT_CARD || type == com.pelbeno.siiopa.model.PaymentType.DEBIT_CARD)
				&&  StringUtils.isNotEmpty(originalTransaction.getCardMerchantGateway())) {
			CardReader cardReader = CardReader.fromString(originalTransaction.getCardReader());
			if (cardReader != CardReader.EXTERNAL_TERMINAL) {
				double amount = originalTransaction.getAmount();
				CardProcessor processor = CardConfig.getPaymentGateway().getProcessor();
				try {
					// The processor sees the refund amount as the original's amount; the finally
					// block restores the real amount whether the call succeeds or throws.
					originalTransaction.setAmount(refundAmount);
					processor.refundTransaction(originalTransaction, refundAmount);
				} catch (Exception e) {
					// Any gateway failure becomes this PosException, thrown before the refund is
					// added to the ticket or saved. The refunded totals on the original are restored.
					originalTransaction.addProperty("REFUNDED_AMOUNT", previousRefundedAmount != null ? previousRefundedAmount : String.valueOf(0.0));
					// Tips are restored only when this refund carried tips, which is the only case
					// in which createRefundTransaction wrote that property.
					if (refund.getTipsAmount() > 0) {
						originalTransaction.addProperty("REFUNDED_TIPS_AMOUNT", previousRefundedTips != null ? previousRefundedTips : String.valueOf(0.0));
					}
					throw new PosException("The referenced transaction does not meet the criteria for issuing a credit.");
				} finally {
					originalTransaction.setAmount(amount);
				}
			}
		}

		ticket.addTotransactions(refund);
		ticket.setRefunded(true);
		ticket.setCashier(refundUser);
		ticket.calculateRefundAmount();
		// For example, paid 30.00 and a 10.00 refund give a paid amount of 20.00.
		double newPaidAmount = NumberUtil.round(ticket.getPaidAmount() - refund.getAmount());
		ticket.setPaidAmount(newPaidAmount);

		ticket.calculatePrice();
		// update ticket
		if (NumberUtil.isZero(ticket.getDueAmount())) {
			// Closing uses a fresh server timestamp.
			ticket.setClosed(true);
			ticket.setClosingDate(StoreDAO.getServerTimestamp());
		}
		ticket.setShouldUpdateStock(true);

		TicketDAO.getInstance().saveOrUpdateTicket(ticket, false);

		Ticket fullTicket = TicketDAO.getInstance().loadFullTicketById(ticket.getId());

		DataUploader.get().doUploadTicket(fullTicket);

		return refund;
	}

	/**
	 * Every item is marked paid. For gift card items on a non-refund transaction, the balance to
	 * add is recorded only once per item. For example, unit price 25 with a paid amount of 0
	 * records 25, and a later settlement sees 25 == 25 and skips it.
	 */
	private void markPaidAndAdjustBalances(Ticket ticket,
			PosTransaction refund) throws JSONException {
		for (TicketItem ticketItem : ticket.getTicketItems()) {
			ticketItem.setPaid(true);

			boolean giftCard = ticketItem.isGiftCard();
			if (!giftCard)
				continue;

			if (refund instanceof RefundTransaction)
				continue;

			String giftCardNo = ticketItem.getGiftCardNo();
			double giftCardAmount = ticketItem.getUnitPrice();

			// gift card balance already added for this item
			if (giftCardAmount == ticketItem.getGiftCardPaidAmount())
				continue;

			ticketItem.setGiftCardPaidAmount(giftCardAmount);
			refund.addGiftCardBalanceAddInfo(ticketItem.getId(), giftCardNo, giftCardAmount);
		}
	}

	private String getString(int id) {
		return Messages.getString(OroApplication.getInstance().getCurrentContext(), id);
	}

	/**
	 * This also updates the original's REFUNDED_AMOUNT and REFUNDED_TIPS_AMOUNT properties, so
	 * calling it changes the original even if the refund is never saved.
	 */
	public RefundTransaction createRefundTransaction(Ticket ticket,
			PosTransaction originalTransaction, double refundAmount,
			com.pelbeno.siiopa.model.PaymentType type, Map<String, String> properties) {
		RefundTransaction refund = new RefundTransaction();

		if (properties != null) {
			refund.setCustomPaymentFieldName(properties.get(PosTransaction.PROP_CUSTOM_PAYMENT_FIELD_NAME));
			refund.setCustomPaymentName(properties.get(PosTransaction.PROP_CUSTOM_PAYMENT_NAME));
			refund.setCustomPaymentRef(properties.get(PosTransaction.PROP_CUSTOM_PAYMENT_REF));

			refund.setGiftCertNumber(properties.get(PosTransaction.PROP_GIFT_CERT_NUMBER));
		}

		// Tender and amount both equal the refund amount, so a refund never produces change.
		refund.setPaymentType(type.getDisplayString());

		refund.setTenderAmount(refundAmount);
		refund.setAmount(refundAmount);
		refund.setTicket(ticket);
		refund.setCustomerId(ticket.getCustomerId());
		refund.setTerminal(DataProvider.get().getCurrentTerminal());
		refund.setTransactionType(TransactionType.DEBIT.name());
		// The drawer comes from the current application user, not from the refund user that
		// refundTicket sets afterwards.
		refund.setCashDrawer(OroApplication.getCurrentUser().getActiveDrawerPullReport());
		refund.setOutletId(DataProvider.get().getCurrentOutletId());
		refund.setTransactionTime(StoreDAO.getServerTimestamp());
		refund.setStoreSessionId(DataProvider.get().getStoreSessionId());

		// Without an original, no card data is copied and no refunded totals are tracked.
		if (originalTransaction == null) {
			return refund;
		}

		refund.setCardExpMonth(originalTransaction.getCardExpMonth());
		refund.setCardHolderName(originalTransaction.getCardHolderName());
		refund.setCardAuthCode(originalTransaction.getCardAuthCode());
		refund.setCardMerchantGateway(originalTransaction.getCardMerchantGateway());
		refund.setCardNumber(originalTransaction.getCardNumber());
		refund.setCardTrack(originalTransaction.getCardTrack());
		refund.setCardTransactionId(originalTransaction.getCardTransactionId());
		refund.setCardReader(originalTransaction.getCardReader());
		refund.setCardType(originalTransaction.getCardType());

		refund.addProperty("REFUNDED_TRANSACTION_ID", originalTransaction.getId());

		String refundedAmount = originalTransaction.getProperty("REFUNDED_AMOUNT");

		double refunded = 0;
		if (StringUtils.isNotEmpty(refundedAmount)) {
			try {
				// A stored value that fails to parse counts as zero.
				refunded = Double.parseDouble(refundedAmount);
			} catch (Exception e) {
			}
		}
		refunded += refundAmount;

		originalTransaction.addProperty("REFUNDED_AMOUNT", String.valueOf(refunded));

		double tipsAmount = originalTransaction.getTipsAmount();
		if (tipsAmount > 0) {
			String refundedTips = originalTransaction.getProperty("REFUNDED_TIPS_AMOUNT");

			double refundedTipsAmount = 0;
			if (StringUtils.isNotEmpty(refundedAmount)) {
				try {
					refundedTipsAmount = Double.parseDouble(refundedTips);
				} catch (Exception e) {
				}
			}

			// Tips are refunded only once the cumulative refund exceeds the original's non-tip
			// amount. For example, an original of 50 with 10 tips has 40 non-tip; after 35 already
			// refunded, a further 10 makes 45, and 45 - 40 - 0 = 5 in tips. A later 5 makes 50,
			// and 50 - 40 - 5 = 5 more.
			double refundTipsAmount = refunded - (originalTransaction.getAmount() - originalTransaction.getTipsAmount()) - refundedTipsAmount;
			if (refundTipsAmount > 0) {
				refund.setTipsAmount(refundTipsAmount);

				refundedTipsAmount += refundTipsAmount;
				originalTransaction.addProperty("REFUNDED_TIPS_AMOUNT", String.valueOf(refundedTipsAmount));
			}
		}
		return refund;
	}

	private void updateTransactionProperty(Ticket ticket, PosTransaction originalTransaction, double refundAmount, RefundTransaction refundTrans) {
		String refundedAmount = originalTransaction.getProperty("REFUNDED_AMOUNT");

		double refunded = 0;
		if (StringUtils.isNotEmpty(refundedAmount)) {
			try {
				refunded = Double.parseDouble(refundedAmount);
			} catch (Exception e) {
			}
		}
		refunded += refundAmount;

		originalTransaction.addProperty("REFUNDED_AMOUNT", String.valueOf(refunded));

		double tipsAmount = originalTransaction.getTipsAmount();
		if (tipsAmount > 0) {
			String refundedTips = originalTransaction.getProperty("REFUNDED_TIPS_AMOUNT");

			double refundedTipsAmount = 0;
			if (StringUtils.isNotEmpty(refundedAmount)) {
				try {
					refundedTipsAmount = Double.parseDouble(refundedTips);
				} catch (Exception e) {
				}
			}

			double refundTipsAmount = refunded - (originalTransaction.getAmount() - originalTransaction.getTipsAmount()) - refundedTipsAmount;
			if (refundTipsAmount > 0) {
				if (refundTrans != null) {
					refundTrans.setTipsAmount(refundTipsAmount);
				}

				refundedTipsAmount += refundTipsAmount;
				originalTransaction.addProperty("REFUNDED_TIPS_AMOUNT", String.valueOf(refundedTipsAmount));

				Gratuity gratuity = ticket.getGratuity();
				gratuity.setAmount(gratuity.getAmount() - refundTipsAmount);
			}
		}
	}

	/**
	 * Every caller shares this instance.
	 */
	public static PosTransactionService getInstance() {
		return paymentService;
	}
}
