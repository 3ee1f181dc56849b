/*
 * Settings form for the secured-host card gateway; the base view inflates it and calls initialize.
 * initialize fills the host and card-input spinners and loads the stored username, password,
 * merchant id, host URL and input method from the current terminal's properties. save validates
 * the three text fields, writes all five values back to the terminal, persists and uploads it, and
 * copies the input method into AppConfig. The test button puts the chosen host URL on the terminal
 * through SecuredConfig, then asks a SecuredProcessor built from the typed credentials to make a
 * test request.
 */
package com.pelbeno.siiopa.extension;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

import com.pelbeno.siiopa.PosException;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.custom.view.SingleClickButton;
import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.dao.TerminalDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.sync.DataUploader;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.util.StringUtils;

import java.sql.SQLException;

public class CardConnectConfigurationView extends PaymentGatewayConfigurationView {

  /**
   * These fields are assigned in initialize, which runs inside the superclass constructor. Giving
   * them initializers here would reset them after that call.
   */
  private AppCompatSpinner spHostSystem;
  private AppCompatSpinner spCardInputMethod;
  private EditText tfUsername;
  private EditText tfPassword;
  private EditText tfMerchantId;

  public CardConnectConfigurationView(Context context) {
    super(context);
  }

  public CardConnectConfigurationView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  private void testConnection() {
    try {
      String username = tfUsername.getText().toString();
      String password = tfPassword.getText().toString();
      String merchantId = tfMerchantId.getText().toString();

      SecuredHost securedHost = (SecuredHost) spHostSystem.getSelectedItem();
      if (securedHost != null) {
        // This stores the host on the in-memory current terminal, so the test uses the selected
        // host; nothing is persisted until save runs.
        SecuredConfig.setHostURL(securedHost.getHostURL());
      }
      SecuredProcessor processor = new SecuredProcessor(username, password, merchantId);

      boolean success = processor.makeTestRequest();

      if (success)
        PosMessageDialog.showSiiopaOkDialog((Activity) getContext(), getContext().getString(R.string.msg_connection_successful));
      else
        PosMessageDialog.showError(getContext(), getContext().getString(R.string.msg_connection_fail));
    } catch (Exception e) {
      // Any exception raised while building or running the test is shown together with its
      // message.
      PosMessageDialog.showError(getContext(), e.getMessage(), e);
    }
  }

  @Override
  public void initialize() {
    spHostSystem = (AppCompatSpinner) findViewById(R.id.spHostSystemType);
    tfMerchantId = (EditText) findViewById(R.id.input_merchant_id);
    tfUsername = (EditText) findViewById(R.id.input_name);
    tfPassword = (EditText) findViewById(R.id.input_password);
    spCardInputMethod = (AppCompatSpinner) findViewById(R.id.cbCardInputMethod);

    ArrayAdapter<SecuredHost> model = new ArrayAdapter<>(getContext(),
        R.layout.custom_combobox_item, SecuredHost.values());
    model.setDropDownViewResource(android.R.layout.simple_list_item_1);
    spHostSystem.setAdapter(model);

    // Position 0 is "Swipe" and position 1 is "Manual". save stores the selected caption as it is,
    // and initialize compares it ignoring case, so "Manual" reloads as position 1.
    String[] cardInputItems = {"Swipe", "Manual"};
    ArrayAdapter<String> cardInputModel = new ArrayAdapter<>(getContext(),
        R.layout.custom_combobox_item, cardInputItems);
    cardInputModel.setDropDownViewResource(android.R.layout.simple_list_item_1);
    spCardInputMethod.setAdapter(cardInputModel);

    SingleClickButton btnTestConnection = (SingleClickButton) findViewById(R.id.btnTestPaymentGateWay);
    btnTestConnection.setSingleClickListener(v -> testConnection());

    TerminalDAO terminalDAO = TerminalDAO.getInstance();
    // Loads the terminal fresh from the DAO by the current terminal's id, whereas save writes onto
    // the DataProvider's in-memory terminal.
    Terminal terminal = terminalDAO.getTerminalById(DataProvider.getInstance().getCurrentTerminal().getId());
    int selectCardInputMethod = 0;
    // When the property is missing it defaults to "swipe", which selects position 0.
    if (terminal.getProperty("card_input_method", "swipe").equalsIgnoreCase("manual")) {
      selectCardInputMethod = 1;
    }

    tfUsername.setText(terminal.getProperty("ipp320.username"));
    tfPassword.setText(terminal.getProperty("ipp320.password"));
    tfMerchantId.setText(terminal.getProperty("ipp320.merchantid"));
    spHostSystem.setSelection(getIndex(terminal.getProperty("securedHostURL")));
    spCardInputMethod.setSelection(selectCardInputMethod);

  }

  /**
   * A URL equal to Production's, ignoring case, gives position 1; null or any other URL gives 0.
   */
  private int getIndex(String hostUrl) {
    if (hostUrl == null)
      return 0;
    if (hostUrl.equalsIgnoreCase(SecuredHost.Production.getHostURL()))
      return 1;
    return 0;
  }

  @Override
  public boolean save() {
    String username = tfUsername.getText().toString();
    String password = tfPassword.getText().toString();
    String merchantId = tfMerchantId.getText().toString();
    String hostURL = ((SecuredHost) spHostSystem.getSelectedItem()).getHostURL();
    String cardInputMethod = (String) spCardInputMethod.getSelectedItem();

    // Merchant id, username and password are checked in that order. The first blank one shows an
    // error and returns false before the terminal is touched.
    if (StringUtils.isBlank(merchantId)) {
      PosMessageDialog.showError(getContext(), "Merchant id can not be empty");
      return false;
    }
    if (StringUtils.isBlank(username)) {
      PosMessageDialog.showError(getContext(), "Username can not be empty");
      return false;
    }
    if (StringUtils.isBlank(password)) {
      PosMessageDialog.showError(getContext(), "Password can not be empty");
      return false;
    }

    TerminalDAO terminalDAO = TerminalDAO.getInstance();
    Terminal terminal = DataProvider.getInstance().getCurrentTerminal();
    terminal.addProperty("ipp320.username", username);
    terminal.addProperty("ipp320.password", password);
    terminal.addProperty("ipp320.merchantid", merchantId);
    terminal.addProperty("securedHostURL", hostURL);
    terminal.addProperty("card_input_method", cardInputMethod);
    try {
      // A SQLException from the save is rethrown as PosException, so the upload and the AppConfig
      // update run only after a successful save.
      terminalDAO.saveOrUpdateTerminal(terminal);
      DataUploader.get(getContext()).doUploadTerminal(null);

      AppConfig.put("card_input_method", cardInputMethod);

    } catch (SQLException e) {
      throw new PosException(e);
    }

    return true;
  }


  @Override
  public int getViewId() {
    return R.layout.card_connect_view;
  }

}
