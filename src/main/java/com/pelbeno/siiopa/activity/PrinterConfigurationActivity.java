/*
 * Screen for choosing how receipts are printed (Bluetooth, USB or Wi-Fi) and which printing
 * features are on. onCreate loads the stored values from AppConfig into the widgets and wires the
 * listeners. Each connection radio button shows or hides the Wi-Fi address fields, resets the line
 * width, and calls updateView to refresh the Bluetooth panel and its list of paired devices. OK
 * and Test Print both pass through saveSettings, which writes every widget back to AppConfig. The
 * email-receipt checkbox starts a storage-permission request, and the permission result then sets
 * that checkbox.
 */
package com.pelbeno.siiopa.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.custom.view.CustomComboBox;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.Outlet;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.print.BluetoothPrintService;
import com.pelbeno.siiopa.print.PrintServiceManager;
import com.pelbeno.siiopa.print.UsbPrintService;
import com.pelbeno.siiopa.print.WifiPrintService;
import com.pelbeno.siiopa.util.POSUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PrinterConfigurationActivity extends Activity {

  private EditText tfPrinterIpAddress;
  private EditText tfPrinterPort;
  private EditText tfCharacterLength;
  private RadioButton rbWifi;
  private RadioButton rbBluetoothPrinter;
  private RadioButton rbUsb;
  private View bluetoothConfigPanel;
  private CustomComboBox tfPrinterName;
  private ImageButton btnReload;
  private CheckBox chkEnableReceiptPrint;
  private CheckBox chkEnableKitchenPrint;
  private CheckBox chkEnableKDS;
  private CheckBox chkEmailSalesReceipt;



  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.printer_config);

    tfPrinterIpAddress = (EditText) findViewById(R.id.tfPrinterIpAddress);
    tfPrinterPort = (EditText) findViewById(R.id.tfPrinterPort);
    rbWifi = (RadioButton) findViewById(R.id.rbWifi);
    LinearLayout wifiInputField = (LinearLayout) findViewById(R.id.wifiInputField);


    rbUsb = (RadioButton) findViewById(R.id.rbUsb);
    // tfCharacterLength is only assigned further down in onCreate; these listeners can still use
    // it because clicks are handled after onCreate has returned.
    rbUsb.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        wifiInputField.setVisibility(View.GONE);
        // Choosing a connection type overwrites any width typed by the user: USB and Wi-Fi both
        // reset it to 45 characters, Bluetooth to 31.
        tfCharacterLength.setText("45");
        updateView();
      }
    });


    rbWifi.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        wifiInputField.setVisibility(View.VISIBLE);
        tfCharacterLength.setText("45");
        updateView();
      }
    });

    bluetoothConfigPanel = (View) findViewById(R.id.bluetoothConfigPanel);
    rbBluetoothPrinter = (RadioButton) findViewById(R.id.rbBluetoothPrinter);
    rbBluetoothPrinter.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        wifiInputField.setVisibility(View.GONE);
        tfCharacterLength.setText("31");
        updateView();
      }
    });

    tfPrinterName = (CustomComboBox) findViewById(R.id.tfPrinterName);
    btnReload = (ImageButton) findViewById(R.id.btnReload);
    btnReload.setColorFilter(Color.BLACK);
    // Reload queries the adapter again, so devices paired while the screen is open appear without
    // leaving it.
    btnReload.setOnClickListener(v -> {
      List printersName = getBluetoothPrintersName();
      tfPrinterName.setItems(printersName);
    });
    // With nothing stored, the type falls back to Bluetooth. Each radio is checked by comparing
    // the stored value with its own service constant.
    int printerType = AppConfig.getInt("printer.type", BluetoothPrintService.TYPE_BLUETOOTH);

    boolean isWifi = false;
    if (printerType == WifiPrintService.TYPE_WIFI) {
      isWifi = true;
    }

    rbBluetoothPrinter.setChecked(printerType == BluetoothPrintService.TYPE_BLUETOOTH);
    rbUsb.setChecked(printerType == UsbPrintService.TYPE_USB_PRINTER);
    rbWifi.setChecked(isWifi);
    // The Wi-Fi fields are hidden unless Wi-Fi is the stored type, matching what the Wi-Fi radio
    // listener does on a click.
    wifiInputField.setVisibility(isWifi ? View.VISIBLE : View.GONE);

    chkEnableReceiptPrint = (CheckBox) findViewById(R.id.chkEnableReceiptPrint);
    chkEnableKitchenPrint = (CheckBox) findViewById(R.id.chkEnableKitchenPrint);
    chkEnableKDS = (CheckBox) findViewById(R.id.chkEnableKDS);

    chkEmailSalesReceipt = (CheckBox) findViewById(R.id.chkEnableEmailSalesReceipt);
    chkEmailSalesReceipt.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (chkEmailSalesReceipt.isChecked()) {
          // Only checking the box asks for permission; unchecking does nothing here.
          checkStoragePermission();
        }
      }
    });

    chkEnableReceiptPrint.setChecked(AppConfig.getBoolean("receipt.print", true));
    chkEnableKitchenPrint.setChecked(AppConfig.getBoolean("kitchen.print", true));
    chkEmailSalesReceipt.setChecked(AppConfig.getBoolean("email.sales", false));

    tfPrinterIpAddress.setText(AppConfig.getString("wifiPrinterIp", "192.168.0.188"));
    tfPrinterPort.setText(String.valueOf(AppConfig.getInt("wifiPrinterPort", 9100)));

    tfCharacterLength = (EditText) findViewById(R.id.tfCharacterLength);
    // This loaded width replaces any value a radio listener could have set, so the saved width is
    // shown at start (31 if none is stored).
    tfCharacterLength.setText(String.valueOf(AppConfig.getInt("print.character_length", 31)));

    Outlet outlet = OroApplication.getOutlet();
    // The KDS box is read from the outlet rather than from the "kds" key that saveSettings writes.
    // Without an outlet, the box keeps its layout state.
    if (outlet != null) {
      chkEnableKDS.setChecked(outlet.isKdsEnable());
    }
    populateHeader();

    Button btnOk = (Button) findViewById(R.id.btnOk);
    btnOk.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        saveSettings();
        finish();
      }
    });

    Button btnCancel = (Button) findViewById(R.id.btnCancel);
    btnCancel.setOnClickListener(v -> finish());

    Button btnTestPrint = (Button) findViewById(R.id.btnTestPrint);
    btnTestPrint.setOnClickListener(v -> doTestPrint());

    // Runs last so the Bluetooth panel and printer list match the radio button that was checked
    // from config.
    updateView();
  }

  /**
   * Returns null after a toast when there is no adapter or Bluetooth is off, and null after
   * logging on any exception. Otherwise it returns the names of bonded devices, which may be
   * empty. Callers pass the result straight to setItems, so null can reach the combo box.
   */
  private List getBluetoothPrintersName() {

    try {
      BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      if (bluetoothAdapter == null) {
        showText("No bluetooth adapter found.");
        return null;
      } else {
        if (!bluetoothAdapter.isEnabled()) {
          showText("Bluetooth is not enabled.");
          return null;
        } else {
          List printersName = new ArrayList<>();
          Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
          if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
              printersName.add(device.getName());
            }
          }

          return printersName;
        }
      }
    } catch (Exception exception) {
      PosLog.error(getClass(), exception);
      return null;
    }
  }

  private void updateView() {
    // The selection comes from saved config, not the current combo choice, so each radio switch
    // restores the saved name (default "InnerPrinter").
    tfPrinterName.setSelectedValue(AppConfig.getString("printer_name", "InnerPrinter"));
    int bluetoothPanelVisibility = rbBluetoothPrinter.isChecked() ? View.VISIBLE : View.GONE;
    bluetoothConfigPanel.setVisibility(bluetoothPanelVisibility);

    // Devices are only queried in Bluetooth mode, which avoids "not enabled" toasts while USB or
    // Wi-Fi is chosen.
    if (rbBluetoothPrinter.isChecked()) {
      List printersName = getBluetoothPrintersName();
      tfPrinterName.setItems(printersName);
    }
  }

  private void showText(String str) {
    Toast.makeText(getApplicationContext(), str,  Toast.LENGTH_SHORT).show();
  }

  /**
   * Matched in onRequestPermissionsResult to recognise the answer to the storage request.
   */
  private final int REQUEST_CODE_ASK_PERMISSIONS = 111;

  private void checkStoragePermission() {
    int storagePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (storagePermission != PackageManager.PERMISSION_GRANTED) {
      // Below API level M nothing is requested here.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // When the system reports no rationale is needed, an OK/Cancel dialog comes first and the
        // request is sent only on OK. Cancel sends nothing and leaves the checkbox checked.
        // Otherwise the request goes out directly.
        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          showMessageOKCancel("You need to allow access to Storage",
                  new DialogInterface.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        requestPermissions(new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CODE_ASK_PERMISSIONS);
                    }
                  });
        } else {
          requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                  REQUEST_CODE_ASK_PERMISSIONS);
        }
      }
    }
  }

  private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
    new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton("OK", okListener)
            .setNegativeButton("Cancel", null)
            .create()
            .show();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Stays false for any request code other than the storage one.
    boolean permissionGrated = false;
    switch (requestCode) {
      case REQUEST_CODE_ASK_PERMISSIONS:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          permissionGrated = true;
        } else {
          Toast.makeText(this, "WRITE_EXTERNAL Permission Denied", Toast.LENGTH_SHORT).show();
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // The email checkbox ends up checked only if the storage permission was granted. A denial, an
    // empty result or any other request code clears it.
    chkEmailSalesReceipt.setChecked(permissionGrated);
  }

  private void saveSettings() {
    // If no radio is checked, printer.type keeps its previous value.
    if (rbUsb.isChecked()) {
      AppConfig.putInt("printer.type", UsbPrintService.TYPE_USB_PRINTER);
    } else if (rbWifi.isChecked()) {
      AppConfig.putInt("printer.type", WifiPrintService.TYPE_WIFI);
    } else if (rbBluetoothPrinter.isChecked()) {
      AppConfig.putInt("printer.type", BluetoothPrintService.TYPE_BLUETOOTH);
    }

    AppConfig.put("receipt.print", chkEnableReceiptPrint.isChecked());
    AppConfig.put("kitchen.print", chkEnableKitchenPrint.isChecked());

    AppConfig.put("kds", chkEnableKDS.isChecked());
    AppConfig.put("email.sales", chkEmailSalesReceipt.isChecked());

    AppConfig.put("wifiPrinterIp", tfPrinterIpAddress.getText().toString());
    // Port and width are stored through POSUtil.parseInteger on the raw field text.
    AppConfig.putInt("wifiPrinterPort", POSUtil.parseInteger(tfPrinterPort.getText().toString()));

    AppConfig.putInt("print.character_length", POSUtil.parseInteger(tfCharacterLength.getText().toString()));

    // With no printer selected, an empty string is stored rather than the "InnerPrinter" default
    // that updateView reads back.
    AppConfig.put("printer_name", tfPrinterName.getSelectedValue() == null ? "" : tfPrinterName.getSelectedValue().toString());
  }

  protected void doTestPrint() {
    // Saving first makes the stored configuration match the screen before the test ticket is
    // printed.
    saveSettings();
    List<TicketItem> ticketItems = new ArrayList<>();

    // Three sample items, each with quantity 1 and unit price 5, are priced individually before
    // the ticket itself is priced.
    TicketItem ticketItem1 = new TicketItem();
    ticketItem1.setName("Test Item 1");
    ticketItem1.setQuantity(1d);
    ticketItem1.setUnitPrice(5d);
    ticketItem1.calculatePrice();

    TicketItem ticketItem2 = new TicketItem();
    ticketItem2.setName("Test Item 2");
    ticketItem2.setQuantity(1d);
    ticketItem2.setUnitPrice(5d);
    ticketItem2.calculatePrice();

    TicketItem ticketItem3 = new TicketItem();
    ticketItem3.setName("Test Item 2");
    ticketItem3.setQuantity(1d);
    ticketItem3.setUnitPrice(5d);
    ticketItem3.calculatePrice();


    ticketItems.add(ticketItem1);
    ticketItems.add(ticketItem2);
    ticketItems.add(ticketItem3);

    // The current time in milliseconds gives each test ticket a distinct identifier string.
    Ticket ticket = new Ticket(String.valueOf(System.currentTimeMillis()));

    ticket.setTokenNo(1);
    ticket.setOwner(OroApplication.getCurrentUser());
    ticket.setTerminal(OroApplication.getInstance().getTerminal());

    ticket.setTicketItems(ticketItems);
    // Runs after setTicketItems so the ticket price covers all three items.
    ticket.calculatePrice();

    PrintServiceManager.doPrintTicket(this, ticket);
  }

  private void populateHeader() {
    TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
    lblTitle.setText("Printer Setting");

    // Back closes the screen without saving, the same as Cancel.
    ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
    btnBack.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }
}
