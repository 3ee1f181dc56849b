/*
 * Formats readable activity messages about tickets, user clock-in and login events and cash
 * drawers, then publishes them to the store's "noti-message" topic. Each `send...` method builds
 * one line of text and hands it to `sendNotification`. That method looks up the shared
 * `OroMqttClient` on a background AsyncTask and publishes without compression, so delivery depends
 * on the client having a store prefix and a connection.
 */
package com.pelbeno.siiopa.service;

import android.os.AsyncTask;

import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.CashDrawer;
import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.util.DateUtil;

import java.util.Date;

public class OroMqttMessagePublisher {

    /**
     * The publisher holds no state, so every call returns a new instance.
     */
    public static OroMqttMessagePublisher get() {
        return new OroMqttMessagePublisher();
    }

    /**
     * Example text: "Ticket created: Token No# 12 Ticket Id# 55 TBL: [3, 4]"; the table part
     * appears only when the ticket has tables.
     */
    public void sendTicketCreatedNotification(Ticket ticket) {
        StringBuilder builder = new StringBuilder("Ticket created:");
        builder.append(" Token No# " + ticket.getTokenNo());
        builder.append(" Ticket Id# " + ticket.getId());
        if (ticket.getTableNumbers() != null && ticket.getTableNumbers().size() > 0) {
            builder.append(" TBL: " + ticket.getTableNumbers());
        }
        sendNotification(builder.toString());
    }

    public void sendUserClockedInNotification(User user) {
        String username = " " + user.getFirstName();
        String time = " at " + user.getLastClockInTime();
        String terminal = " Terminal " + getCurrentTerminalName();
        sendNotification("User clocked in:" + username + time + terminal);
    }

    public void sendUserClockedOutNotification(User user) {
        String username = " " + user.getFirstName();
        String time = " at " + user.getLastClockOutTime();
        String terminal = " Terminal " + getCurrentTerminalName();
        sendNotification("User clocked out:" + username + time + terminal);
    }

    /**
     * Login and logout messages use the current report date, whereas clock messages use the times
     * stored on the user.
     */
    public void sendUserLoggedInNotification(User user) {
        String username = " " + user.getFirstName();
        String time = " at " + DateUtil.getReportDate();
        String terminal = " Terminal " + getCurrentTerminalName();
        sendNotification("User logged in:" + username + time + terminal);
    }

    public void sendUserLoggedOutNotification(User user) {
        String username = " " + user.getFirstName();
        String time = " at " + DateUtil.getReportDate();
        String terminal = " Terminal " + getCurrentTerminalName();
        sendNotification("User logged out:" + username + time + terminal);
    }

    /**
     * Drawer messages name the drawer's own terminal, which may be empty, rather than the current
     * one; the time is the drawer's start time here and its report time on close.
     */
    public void sendDrawerAssignedNotification(CashDrawer drawer) {
        String username = " User " + drawer.getAssignedUser();
        String terminal = " Terminal " + getTerminalName(drawer.getTerminal());
        String time = " at " + formatDateWithTime(drawer.getStartTime());
        sendNotification("Drawer assigned:" + username + terminal + time);
    }

    public void sendDrawerClosedNotfication(CashDrawer drawer) {
        String username = " User " + drawer.getAssignedUser();
        String terminal = " Terminal " + getTerminalName(drawer.getTerminal());
        String time = " at " + formatDateWithTime(drawer.getReportTime());
        sendNotification("Drawer closed:" + username + terminal + time);
    }

    /**
     * A drawer without a terminal gives an empty name instead of "null".
     */
    private String getTerminalName(Terminal terminal) {
        if (terminal == null) {
            return "";
        }
        return terminal.getName();
    }

    private String getCurrentTerminalName() {
        return OroApplication.getInstance().getTerminal().getName();
    }

    private String formatDateWithTime(Date date) {
        return DateUtil.formatDateWithTime(date);
    }

    /**
     * Publishing happens off the calling thread. The client is fetched with the current context,
     * so it may be created on the spot, and a client whose connection is still being set up can
     * drop the message.
     */
    public void sendNotification(final String message) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                OroMqttClient oroMqttClient = OroMqttClient.create(OroApplication.getInstance().getCurrentContext());
                oroMqttClient.publish("noti-message", message, false);
                return null;
            }
        }.execute();
    }
}
