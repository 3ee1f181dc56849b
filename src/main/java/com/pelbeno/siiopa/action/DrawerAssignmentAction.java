/*
 * Opens and closes a terminal's cash drawer. execute either asks for confirmation and closes the
 * drawer already assigned, or starts UserSelectionDialog for a result. For an assignment, the host
 * activity passes the chosen user to userSelect and then the starting cash to
 * initialValueSelected, in that order. The new drawer goes to whichever user was stored last. Both
 * paths save through DataManager, start an upload of cash drawers and publish a notification
 * through OroMqttMessagePublisher.
 */
package com.pelbeno.siiopa.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.dialog.UserSelectionDialog;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.CashDrawer;
import com.pelbeno.siiopa.model.DrawerType;
import com.pelbeno.siiopa.model.GlobalIdGenerator;
import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.util.DataManager;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.service.OroMqttMessagePublisher;
import com.pelbeno.siiopa.sync.DataUploader;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;

import java.sql.SQLException;
import java.util.Date;

public class DrawerAssignmentAction {

    private User responsibleUser;
    private User assignToUser;
    private Terminal terminal;
    private Context context;

    /**
     * Request code the user-selection result comes back with.
     */
    private final static int SELECT_USER = 701;

    /**
     * The context must be an Activity, because performAssignment casts it to start the selection
     * screen for a result.
     */
    public DrawerAssignmentAction(Context context, User responsibleUser, Terminal terminal) {
        this.terminal = terminal;
        this.responsibleUser = responsibleUser;
        this.context = context;
    }

    public void execute() {
        try {
            if(terminal.isCashDrawerAssigned()){
                PosMessageDialog.showYesNoOptionDialog(context,  "Are you sure you want to close drawer?", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        try {
                            // The confirmation path closes without a deposit amount, so
                            // cashToDeposit is stored as null.
                            performDrawerClose(null);
                        } catch (Exception e) {
                            PosMessageDialog.showErrorMessage(e);
                        }
                    }
                });
            }
            else
                performAssignment();

        } catch (Exception e) {
            // Checked failures from either branch are rethrown unchecked, so callers of execute
            // see only RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public void performAssignment() throws Exception {
        Intent intent = new Intent(context, UserSelectionDialog.class);
        ((Activity)context).startActivityForResult(intent, SELECT_USER);
    }


    public void performDrawerClose(Double cashToDeposit) throws Exception {
        // The drawer is read before the terminal's current drawer is cleared below. In the reverse
        // order, this would get null and there would be nothing to close.
        CashDrawer cashDrawer = terminal.getCurrentCashDrawer();
        cashDrawer.setCashToDeposit(cashToDeposit);
        cashDrawer.setClosedBy(OroApplication.getCurrentUser());
        cashDrawer.setReportTime(new Date());
        terminal.setAssignedUser(null);
        terminal.setCurrentCashDrawer(null);
        cashDrawer.setTerminal(terminal);

        DataManager.get(context).saveOrUpdateCashDrawer(cashDrawer);
        DataManager.get(context).saveOrUpdateTerminal(terminal);
        // Closing a drawer restarts the next_token_no counter at 1.
        AppConfig.putInt("next_token_no", 1);
        DataUploader.build(context).uploadCashDrawersOnThread();
        OroMqttMessagePublisher.get().sendDrawerClosedNotfication(cashDrawer);
    }


    public void userSelect(User user) {
        assignToUser = user;
    }

    public void initialValueSelected(double initialValue) throws SQLException {
        // NaN is the cancel signal from the amount entry. No drawer is created and the terminal is
        // left unchanged.
        if(Double.isNaN(initialValue)){
            PosMessageDialog.showError(context,"Drawer assignment canceled.");
            return;
        }
        terminal.setAssignedUser(assignToUser);

        CashDrawer cashDrawer = new CashDrawer();
        cashDrawer.setId(GlobalIdGenerator.generateGlobalId());
        cashDrawer.setStartTime(new Date());
        cashDrawer.setAssignedUser(assignToUser);
        cashDrawer.setTerminal(terminal);
        cashDrawer.setOutletId(DataProvider.get().getCurrentOutletId());
        cashDrawer.setDrawerType(DrawerType.DRAWER);
        cashDrawer.setBeginCash(initialValue);
        cashDrawer.setAssignedBy(responsibleUser);

        terminal.setAssignedUser(assignToUser);
        terminal.setCurrentCashDrawer(cashDrawer);

        DataManager.get(context).saveCashDrawerAndTerminal(cashDrawer, terminal);

        DataUploader.build(context).uploadCashDrawersOnThread();

        OroMqttMessagePublisher.get().sendDrawerAssignedNotification(cashDrawer);
    }
}
