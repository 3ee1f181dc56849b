/*
 * Dialog for naming a shop table and picking its image from a grid of SHOP_TABLE image resources.
 * The constructor records whether the table is new (null id), builds the layout and adapter, loads
 * the images, then fills the name field with the table's name or, when that is empty, its table
 * number. The OK button is hidden, so tapping an image triggers save. save checks the name and
 * image, stores the table through DataManager, and reports to the subclass through tableAdded or
 * tableUpdated, which subclasses must supply.
 */
package com.pelbeno.siiopa.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.adapter.recycler.ImageResourceListViewAdapter;
import com.pelbeno.siiopa.floorplan.FloorUtils;
import com.pelbeno.siiopa.model.ImageResource;
import com.pelbeno.siiopa.model.ShopTable;
import com.pelbeno.siiopa.model.util.DataManager;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.ui.model.PaginatedListModel;
import com.pelbeno.siiopa.util.StringUtils;

import java.sql.SQLException;

public abstract class ShopTableForm extends Dialog {
    private EditText tfTableName;
    /**
     * Decided once in the constructor. It selects between tableAdded and tableUpdated and decides
     * whether save assigns an id.
     */
    private boolean newTable;
    private ShopTable shopTable;
    private Button btnCancel;
    private PaginatedListModel dataModel;
    private RecyclerView itemRecyclerView;
    private LinearLayoutManager itemLayoutManager;
    private ImageResourceListViewAdapter itemAdapter;

    public ShopTableForm(Activity activity, ShopTable table) throws SQLException {
        super(activity);
        this.newTable = table.getId() == null;
        this.shopTable = table;
        // init must run before loadData, because loadData fills the model and adapter that
        // initializeAdapter creates inside init.
        init();
        loadData();
        // A table with an empty name shows its number instead; for example, table number 5 appears
        // as "5".
        tfTableName.setText(StringUtils.isEmpty(table.getName()) ? table.getTableNumber() + "" : table.getName());
    }

    protected void init() {
        setContentView(R.layout.shop_table_form);
        setTitle("");
        setCancelable(false);

        initializeAdapter();

        tfTableName = findViewById(R.id.tfTableName);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        final Button btnOK = findViewById(R.id.btnOk);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // With OK hidden, the adapter's click listener is the path to save.
        btnOK.setVisibility(View.GONE);
    }

    private ImageResource getImageResource() {
        return itemAdapter.getSelectedImageResource();
    }

    private void save() {
        // Kept so that the name can be restored if storing fails.
        String oldName = shopTable.getName();
        try {
            String name = tfTableName.getText().toString();
            if (StringUtils.isEmpty(name)) {
                Toast.makeText(getContext(), "Please enter table name.", Toast.LENGTH_SHORT).show();
                return;
            }
            ImageResource imageResource = getImageResource();
            if (imageResource == null) {
                Toast.makeText(getContext(), "Please select an image.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Stores the selected image's id as the table's global id.
            shopTable.setGlobalId(imageResource.getId());
            shopTable.setName(name);
            if (newTable) {
                // A new table gets the current time in milliseconds, narrowed to int, as its id.
                shopTable.setId((int) System.currentTimeMillis());
            }
            DataManager.get(getContext()).saveOrUpdateShopTable(shopTable);
            // The callbacks run only after the save succeeds. On any exception the error is logged
            // and shown, and the dialog stays open.
            if (newTable)
                tableAdded(shopTable);
            else
                tableUpdated(shopTable);
            close();
        } catch (Exception e) {
            // Restores the name and, for a new table, clears the id, so a retry is again handled
            // as an insert.
            shopTable.setName(oldName);
            if (newTable)
                shopTable.setId(null);
            PosLog.error(getClass(), e);
            Toast.makeText(getContext(), "Could not save table.", Toast.LENGTH_SHORT).show();
        }
    }

    private void initializeAdapter() {
        dataModel = new PaginatedListModel<>();
        itemRecyclerView = findViewById(R.id.table_image_list);
        itemAdapter = new ImageResourceListViewAdapter(dataModel);
        // Each image tap saves immediately, so the name must already be entered or the empty-name
        // toast appears instead.
        itemAdapter.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // A vertical grid with four columns.
        itemLayoutManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
        itemRecyclerView.setLayoutManager(itemLayoutManager);
        itemRecyclerView.setItemAnimator(new DefaultItemAnimator());
        itemRecyclerView.setAdapter(itemAdapter);
    }

    /**
     * Saves sample images first when a known default image is missing, then loads every SHOP_TABLE
     * image into the model and refreshes the grid. Any SQLException propagates to the
     * constructor's caller.
     */
    private void loadData() throws SQLException {
        // load default images
        if (DataProvider.get(getContext()).getImageData("tbl_1_2") == null)
            FloorUtils.saveSampleImages(getContext());
        // load images
        DataProvider.get(getContext()).loadImageResources(dataModel, ImageResource.IMAGE_CATEGORY.SHOP_TABLE);
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Only dismisses and calls neither callback, so Cancel leaves the stored table untouched.
     */
    public void close() {
        this.dismiss();
    }

    /**
     * Called after a new table is stored, carrying the id that save assigned.
     */
    protected abstract void tableAdded(ShopTable table);

    protected abstract void tableUpdated(ShopTable table);
}
