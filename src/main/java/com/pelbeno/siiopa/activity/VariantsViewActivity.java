/*
 * Shows the variants of the menu item named by the "menuItemId" extra, as a grid or a list
 * depending on AppConfig, and opens the next screen for the chosen variant. When the parent has
 * mandatory modifiers, its modifier specs are loaded and set on every variant first. Variants that
 * end up with modifier specs go to ModifierItemSelectionActivity, and the rest go to
 * ProductDetailsActivity. The screen closes on OK or Back, when the adapter reports an added item,
 * or when the child screen returns RESULT_OK.
 */
package com.pelbeno.siiopa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.adapter.recycler.ItemListSelectionViewAdapter;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.model.dao.MenuItemDAO;
import com.pelbeno.siiopa.ui.views.order.ItemSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class VariantsViewActivity extends BaseViewActivity {

    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View backButton = findViewById(R.id.btnBack);

        backButton.setOnClickListener(v -> onBackPressed());

        String menuItemId = getIntent().getStringExtra("menuItemId");
        MenuItem menuItem = MenuItemDAO.getInstance().getMenuItem(menuItemId);
        TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
        TextView pName = (TextView) findViewById(R.id.pName);
        lblTitle.setText(getString(R.string.action_previous));
        pName.setText(menuItem.getName() + ": " + getString(R.string.select_variant));

        List<MenuItem> itemList = MenuItemDAO.getInstance().findVariants(menuItem);

        // The parent's specs are loaded only when the parent has mandatory modifiers, and that
        // same spec collection is then set on each variant, so those variants always reach the
        // modifier screen.
        if (itemList != null && menuItem.isHasModifiers() && menuItem.hasMandatoryModifiers()) {
            MenuItemDAO.getInstance().loadMenuModifierSpecs(menuItem);
            for (MenuItem child : itemList) {
                child.setMenuItemModiferSpecs(menuItem.getMenuItemModiferSpecs());
            }
        }

        RecyclerView rvItemView = (RecyclerView) findViewById(
                R.id.item_list);

        // A null variant list becomes an empty list, so the adapter always receives a list.
        itemList = itemList == null ? new ArrayList<>() : itemList;

        ItemListSelectionViewAdapter itemListAdapter = new ItemListSelectionViewAdapter(
                rvItemView, itemList, this);

        // Only dataAdded reacts, by closing this screen. The other callbacks do nothing, and
        // isEnableSelection reports false.
        itemListAdapter.setDataChangeListener(new DataChangeListener() {

            @Override
            public void dataChanged() {

            }

            @Override
            public void updateItem(Object data) {

            }

            @Override
            public void dataAdded(View view) {

                doFinish();
            }

            @Override
            public void dataRemoved(Object data) {

            }

            @Override
            public boolean isEnableSelection() {
                return false;
            }

        });

        AppConfig.isGridMode();
        Context configContext = getApplicationContext();

        // Without an application context the method returns before any layout manager or adapter
        // is attached, so the list stays empty.
        if (configContext == null) {
            return;
        }

        // In grid mode the column count comes from the screen width, and calculateNoOfColumns also
        // sets the adapter's cell width. Otherwise the variants are shown as a single vertical
        // list.
        RecyclerView.LayoutManager itemLayoutManager = AppConfig.isGridMode()
                ? new GridLayoutManager(configContext, calculateNoOfColumns(configContext, itemListAdapter), GridLayoutManager.VERTICAL, false)
                : new LinearLayoutManager(this.getApplicationContext());

        rvItemView.setLayoutManager(itemLayoutManager);

        rvItemView.setItemAnimator(new DefaultItemAnimator());

        itemListAdapter.setItemSelectionListener(new ItemSelectionListener() {

            @Override
            public void itemSelected(MenuItem item) {
                VariantsViewActivity.this.itemSelected(item);

            }
        });

        rvItemView.setAdapter(itemListAdapter);
        findViewById(R.id.btnCancel).setVisibility(View.GONE);
        findViewById(R.id.btnOk).setOnClickListener(v -> doFinish());
    }

    private void itemSelected(MenuItem menuItem) {
        Intent intent;

        // Specs are loaded here only for items with modifiers, while the parent item is always
        // loaded. A variant that already received the parent's specs counts as having specs either
        // way.
        if (menuItem.hasModifiers()) {
            MenuItemDAO.getInstance().loadMenuModifierSpecs(menuItem);
        }

        MenuItemDAO.getInstance().loadParentMenuItem(menuItem);

        if (menuItem.getMenuItemModiferSpecs() != null
                && menuItem.getMenuItemModiferSpecs().size() > 0) {
            intent = new Intent(getApplicationContext(),
                    ModifierItemSelectionActivity.class);
        } else {
            intent = new Intent(getApplicationContext(),
                    ProductDetailsActivity.class);
        }

        intent.putExtra("menuItem", menuItem);
        // Request code 1 is matched in onActivityResult to close this screen once the child
        // confirms.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result keeps the variant list open so another variant can be chosen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            doFinish();
        }
    }


    private void doFinish() {

        finish();
    }

    @Override
    public void onBackPressed() {

        doFinish();
    }

    /**
     * Worked example: 1080 px wide at density 2.0 gives dpWidth 540 and 3 columns of 170. Then
     * otherColumnsWidth is 510 and remainingWidth is 540 × 2.0 − 510 = 570. The cast applies
     * before the division, so 570 / 3 = 190, and the cell width becomes 190 + 170 − 12 = 348.
     */
    private int calculateNoOfColumns(Context context, ItemListSelectionViewAdapter adapter) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        int columnWidth = 170; //dp
        int noOfColumns = (int) (dpWidth / columnWidth);

        float otherColumnsWidth = noOfColumns * columnWidth;
        float remainingWidth = dpWidth * displayMetrics.density - otherColumnsWidth;
        int finalColumnWidth = (int) remainingWidth / noOfColumns;
        adapter.setGridWidth(finalColumnWidth + columnWidth - 12);
        return noOfColumns;
    }

    @Override
    public int getNavigationMenuItemId() {
        return 0;
    }

    @Override
    public int getContentViewId() {
        return R.layout.variants_view;
    }

}
