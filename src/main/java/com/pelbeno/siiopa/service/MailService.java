package com.pelbeno.siiopa.service;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.model.Customer;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends HTML mail through the SMTP server set in AppConfig (MAIL_SMTP_HOST and MAIL_SMTP_PORT),
 * from the account's e-mail address (AppConfig USER_EMAIL). Sending blocks, so it must not run on
 * the UI thread.
 */
public class MailService {

    private static final String SMTP_TIMEOUT_MILLIS = "20000";

    /**
     * Returns false, after logging the cause, when no SMTP host or sender is configured, the
     * recipient is empty, or the server refuses the mail.
     */
    public static boolean sendMail(String to, String subject, String htmlText) {
        String host = AppConfig.getMailSmtpHost();
        String from = AppConfig.getString(AppConfig.USER_EMAIL);
        if (StringUtils.isBlank(host) || StringUtils.isBlank(from) || StringUtils.isBlank(to)) {
            PosLog.error(MailService.class, "Mail not sent: SMTP host, sender or recipient missing");
            return false;
        }
        try {
            Properties properties = new Properties();
            properties.put("mail.smtp.host", host);
            properties.put("mail.smtp.port", String.valueOf(AppConfig.getMailSmtpPort()));
            properties.put("mail.smtp.connectiontimeout", SMTP_TIMEOUT_MILLIS);
            properties.put("mail.smtp.timeout", SMTP_TIMEOUT_MILLIS);
            Session session = Session.getInstance(properties);

            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(from));
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
            message.setSubject(subject, "UTF-8");
            message.setSentDate(new Date());
            message.setContent(htmlText, "text/html; charset=UTF-8");
            Transport.send(message);
            return true;
        } catch (Exception e) {
            PosLog.error(MailService.class, e);
            return false;
        }
    }

    /**
     * Mails a crash report to the account's own address.
     */
    public static void sendErrorLog(String log) {
        String to = AppConfig.getString(AppConfig.USER_EMAIL);
        String storeName = AppConfig.getString(AppConfig.STORE_NAME, "");
        String terminalName = AppConfig.getString(AppConfig.TERMINAL_NAME, "");
        String subject = "Error log " + storeName + " " + terminalName;
        sendMail(to, subject.trim(), "<pre>" + escapeHtml(log) + "</pre>");
    }

    /**
     * After a settlement the ticket is already saved locally by the caller; when sales receipts
     * by e-mail are enabled (AppConfig ENABLE_EMAIL_SALES_RECEIPT) and the ticket's customer has
     * an address, the receipt is mailed on a background thread.
     */
    public void doEmailAndSaveTicketToLocal(final Ticket ticket, PosTransaction transaction) {
        if (!AppConfig.getBoolean(AppConfig.ENABLE_EMAIL_SALES_RECEIPT, false)) {
            return;
        }
        Customer customer = ticket.getCustomer();
        if (customer == null || StringUtils.isBlank(customer.getEmail())) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                new OrderEmailService().doMailOrderTicket(ticket);
            }
        }).start();
    }

    private static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
