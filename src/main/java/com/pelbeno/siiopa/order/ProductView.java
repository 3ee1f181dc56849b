/*
 * Fragment for the order screen's product picker: a horizontal category strip, a group strip that
 * can be shown or hidden, and a paged item list shown as a grid or as rows according to AppConfig.
 * Picks cascade: loadCategories chooses a category, categorySelected loads or reuses that
 * category's groups, and groupSelected fetches the first page of items into the item adapter.
 * Scrolling to the end, or the adapter's pagination callback, runs loadMoreItems, which appends
 * the next page using dataModel's row index. The selected category id, group id, groups and items
 * are kept in OroApplication, so a recreated view can reuse them. Tapping an item opens a screen
 * chosen by the item's type, and dataSetChanged patches items, images, categories or groups in
 * place.
 */
package com.pelbeno.siiopa.order;

import android.animation.Animator;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.ComboItemSelectionActivity;
import com.pelbeno.siiopa.activity.DataChangeListener;
import com.pelbeno.siiopa.activity.ModifierItemSelectionActivity;
import com.pelbeno.siiopa.activity.PizzaSelectionActivity;
import com.pelbeno.siiopa.activity.ProductDetailsActivity;
import com.pelbeno.siiopa.activity.VariantsViewActivity;
import com.pelbeno.siiopa.adapter.CustomGridLayoutManager;
import com.pelbeno.siiopa.adapter.CustomLinearLayoutManager;
import com.pelbeno.siiopa.adapter.recycler.CategorySelectionViewAdapter;
import com.pelbeno.siiopa.adapter.recycler.GroupSelectionViewAdapter;
import com.pelbeno.siiopa.adapter.recycler.ItemListSelectionViewAdapter;
import com.pelbeno.siiopa.adapter.recycler.PaginationListener;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.fragement.BaseFragment;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.message.NotificationType;
import com.pelbeno.siiopa.model.MenuCategory;
import com.pelbeno.siiopa.model.MenuGroup;
import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.model.dao.MenuCategoryDAO;
import com.pelbeno.siiopa.model.dao.MenuGroupDAO;
import com.pelbeno.siiopa.model.dao.MenuItemDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.modifier.ModifierSelectionModel;
import com.pelbeno.siiopa.ui.model.PaginatedListModel;
import com.pelbeno.siiopa.ui.views.order.CategorySelectionListener;
import com.pelbeno.siiopa.ui.views.order.GroupSelectionListener;
import com.pelbeno.siiopa.ui.views.order.ItemSelectionListener;
import com.pelbeno.siiopa.ui.views.order.OrderController;
import com.pelbeno.siiopa.util.CircleAnimationUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class ProductView extends BaseFragment implements DataChangeListener, ItemSelectionListener, GroupSelectionListener, CategorySelectionListener {

    /**
     * Request code for the variant screen; onActivityResult does not check it and only sets the
     * slide-back transition.
     */
    private static final int SELECT_VARIANT = 105;
    /**
     * Page model with a page size of 20. Its row index is set to the count already loaded before
     * each next-page query and reset to 0 for a new group. The page size also gates scroll
     * loading: a list shorter than 20 rows never pages from scrolling.
     */
    private PaginatedListModel<MenuItem> dataModel = new PaginatedListModel<>(20);
    /**
     * List that pagination appends to. groupSelected, the name search and onResume replace it with
     * a new list.
     */
    private List<MenuItem> menuItems;
    /**
     * Groups of the current category. When reloadGroups builds them, a synthetic "All" group with
     * id "-1" sorts first.
     */
    private List<MenuGroup> menuGroups;
    private List<MenuCategory> categories;
    private GroupSelectionViewAdapter groupAdapter;
    /**
     * Grid setting as last applied to the item list; onResume compares it with AppConfig to know
     * when to swap layout managers.
     */
    private boolean gridMode;
    private ItemListSelectionViewAdapter itemAdapter;
    private RecyclerView itemRecyclerView;
    /**
     * Replaced by updateLayoutManager; the scroll listener reads whichever manager is current when
     * it fires.
     */
    private LinearLayoutManager itemLayoutManager;
    private RecyclerView groupRecyclerView;

    private ImageButton btnShowGroup;
    private View rootView;
    private SearchView searchView;
    private RecyclerView recyclerView;
    LinearLayoutManager mCategoryLayoutManager;
    private CategorySelectionViewAdapter categoryAdapter;
    /**
     * Store id read when the view was created; refreshUIOnStoreChanged compares the configured
     * store against it.
     */
    private String currentStoreId;
    /**
     * Placeholder row added to menuItems while a page is pending. It is never given a value, so
     * the placeholder is a null entry, and the contains and remove calls look for null.
     */
    private MenuItem loader;

    /**
     * init must run after rootView is set, because the private findViewById reads from rootView.
     * currentStoreId is read after init, so a store check during init returns early.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(getContentViewId(), container, false);
        init();
        currentStoreId = AppConfig.getString("store_id");
        return rootView;
    }

    /**
     * Can be called before onCreateView, which is why itemAdapter is null-checked;
     * refreshUIOnStoreChanged then returns early because currentStoreId is still null. When shown,
     * it marks tab 0 and reloads categories if the store changed; when hidden, it hides the
     * keyboard.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            OroApplication.getInstance().setCurrentTabPosition(0);
            refreshUIOnStoreChanged();
            if (itemAdapter != null) {
                itemAdapter.notifyDataSetChanged();
            }
        } else {
            hideKeyboard();
        }
    }

    /**
     * The adapters must exist before loadCategories runs, because it leads through
     * categorySelected and groupSelected to itemAdapter.setMenuItems. The search view comes from
     * the activity's layout, not the fragment's, and the group strip starts hidden with a down
     * arrow.
     */
    public void init() {
        menuItems = new ArrayList<>();
        searchView = getActivity().findViewById(R.id.defaultSearchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String ean) {
                if (StringUtils.isEmpty(ean)) {
                    groupSelected(new MenuGroup(OroApplication.getInstance().getSelectedGroupId()));
                    searchView.clearFocus();
                    return true;
                }
                DataProvider.get();
                MenuItem menuItem = MenuItemDAO.getInstance().findMenuItemByBarcode(ean);
                if (menuItem != null) {
                    itemSelected(menuItem);
                    return true;
                }
                doSearchMenuItemName(ean);
                return false;

            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs the name search on every keystroke, so clearing the text also restores the
                // group's items.
                doSearchMenuItemName(newText);
                return false;
            }
        });

        btnShowGroup = (ImageButton) findViewById(R.id.btnShowGroup);
        btnShowGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHideGroup();
            }
        });

        initCategoryAdapter();
        initializeGroupAdapter();
        initializeItemAdapter();
        loadCategories();
        groupRecyclerView.setVisibility(View.GONE);
        btnShowGroup.setImageResource(R.drawable.arrow_down_48px);

    }

    /**
     * Toggles the group strip and flips the arrow icon to point up while the strip is shown.
     */
    private void showOrHideGroup() {
        if (groupRecyclerView.getVisibility() != View.VISIBLE) {
            btnShowGroup.setImageResource(R.drawable.arrow_up_white_48px);
            groupRecyclerView.setVisibility(View.VISIBLE);
        } else {
            btnShowGroup.setImageResource(R.drawable.arrow_down_48px);
            groupRecyclerView.setVisibility(View.GONE);
        }
    }

    private void doSearchMenuItemName(String newText) {
        // An empty query brings back the selected group's items, as submitting it does.
        if (StringUtils.isEmpty(newText)) {
            groupSelected(new MenuGroup(OroApplication.getInstance().getSelectedGroupId()));
        } else {
            // Name results replace the whole list in one query and bypass dataModel paging.
            menuItems = MenuItemDAO.getInstance().findItemsByName(newText);
            itemAdapter.setMenuItems(menuItems, itemRecyclerView);
        }

    }

    /**
     * On first build the categories list can still be null here; loadCategories later supplies it
     * through setCategories.
     */
    private void initCategoryAdapter() {
        recyclerView = rootView.findViewById(R.id.category_list);
        categoryAdapter = new CategorySelectionViewAdapter(categories);
        categoryAdapter.setCategorySelectionListener(this);
        mCategoryLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mCategoryLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(categoryAdapter);

    }

    /**
     * Chooses a screen by item type in a fixed order: variants first, then combo, then pizza, then
     * items with mandatory modifiers, and otherwise the details screen. An item that has variants
     * and is also a combo therefore opens the variant screen. Every branch except variants loads
     * extra data from the DAO before passing the item in the intent.
     */
    @Override
    public void itemSelected(MenuItem menuItem) {
        if (menuItem.isHasVariant()) {
            Intent intent = new Intent(getApplicationContext(), VariantsViewActivity.class);
            intent.putExtra("menuItemId", menuItem.getId());
            startActivityForResult(intent, SELECT_VARIANT, ActivityOptions.makeCustomAnimation(getActivity(), R.anim.slide_from_right, R.anim.slide_to_left).toBundle());
        } else if (menuItem.isComboItem()) {
            MenuItemDAO.getInstance().loadMenuModifierSpecs(menuItem);
            Intent intent = null;
            // A combo with no combo items or groups loaded but with modifiers is treated as a
            // modifier-only item.
            if (menuItem.getComboItems() == null && menuItem.getComboGroups() == null && menuItem.hasModifiers()) {
                intent = new Intent(getActivity().getApplicationContext(), ModifierItemSelectionActivity.class);
            } else {
                intent = new Intent(getActivity().getApplicationContext(), ComboItemSelectionActivity.class);
                // Combo items and groups are cleared on the item before it is put into the intent,
                // so the combo screen receives the item without them.
                menuItem.setComboGroups(null);
                menuItem.setComboItems(null);
            }

            intent.putExtra("menuItem", menuItem);
            startActivity(intent);
        } else if (menuItem.isPizzaType()) {
            // The pizza screen takes the item's own modifier groups too, with their minimums.
            MenuItemDAO.getInstance().loadMenuModifierSpecs(menuItem);
            // The model is built from the current ticket and a ticket item converted from the menu
            // item with quantity 1.
            Intent intent = new Intent(getActivity().getApplicationContext(), PizzaSelectionActivity.class);
            intent.putExtra("modifierSelectionModel", new ModifierSelectionModel(OrderController.getTicket(),
                    menuItem.convertToTicketItem(OrderController.getTicket(), 1), menuItem));
            startActivity(intent);
        } else if (menuItem.hasModifiers() && menuItem.hasMandatoryModifiers()) {
            MenuItemDAO.getInstance().loadMenuModifierSpecs(menuItem);
            Intent intent = new Intent(getActivity().getApplicationContext(), ModifierItemSelectionActivity.class);
            intent.putExtra("menuItem", menuItem);
            startActivity(intent);

        } else {

            // The details screen receives the item after its parent item has been loaded.
            MenuItemDAO.getInstance().loadParentMenuItem(menuItem);
            Intent intent = new Intent(getActivity().getApplicationContext(), ProductDetailsActivity.class);
            intent.putExtra("menuItem", menuItem);
            startActivity(intent);
        }
    }

    /**
     * Plays the slide-back transition, the reverse of the variant screen's slide-in. It does this
     * for every result, whatever the request or result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity().overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

    }

    /**
     * Keeps any existing menuGroups list, so an adapter rebuilt during view recreation still shows
     * the groups loaded earlier.
     */
    private void initializeGroupAdapter() {
        groupRecyclerView = (RecyclerView) findViewById(R.id.group_list);
        if (menuGroups == null) {
            menuGroups = new ArrayList<>();
        }
        groupAdapter = new GroupSelectionViewAdapter(menuGroups);
        groupAdapter.setGroupSelectionListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        groupRecyclerView.setLayoutManager(mLayoutManager);
        groupRecyclerView.setItemAnimator(new DefaultItemAnimator());
        groupRecyclerView.setAdapter(groupAdapter);

    }

    /**
     * Returns null while the fragment is detached; updateLayoutManager relies on this to skip
     * work.
     */
    private Context getApplicationContext() {
        if (getActivity() == null) {
            return null;
        }
        Context context = getActivity().getApplicationContext();
        return context;
    }

    /**
     * Looks up views inside this fragment's own layout, unlike the search view, which comes from
     * the activity.
     */
    private View findViewById(int resourceId) {
        return rootView.findViewById(resourceId);
    }

    /**
     * Called from init, and again from onResume when OroApplication holds no item list. Each call
     * builds a new adapter over menuItems, sets the pagination and selection callbacks, applies
     * the current layout and attaches a scroll listener.
     */
    private void initializeItemAdapter() {

        itemRecyclerView = (RecyclerView) findViewById(R.id.item_list);
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        itemAdapter = new ItemListSelectionViewAdapter(itemRecyclerView, menuItems, getActivity());
        itemAdapter.setDataChangeListener(this);
        itemAdapter.setPaginationListener(new PaginationListener() {
            @Override
            public void loadItems() {
                // Adds the placeholder row only once, at the end of the list, before starting the
                // delayed load.
                if (!menuItems.contains(loader)) {
                    loader = null;
                    menuItems.add(loader);
                    itemAdapter.notifyItemInserted(menuItems.size() - 1);
                }
                // Waits 3000 ms, then loads the next page on the thread that created the Handler.
                // loadMoreItems removes the placeholder before it queries.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreItems();
                    }
                }, 3000);


            }
        });
        // Records the grid setting in use so that onResume can detect a change later.
        gridMode = AppConfig.isGridMode();
        updateLayoutManager();
        itemRecyclerView.setItemAnimator(new DefaultItemAnimator());
        itemAdapter.setItemSelectionListener(this);

        itemRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = itemLayoutManager.getChildCount();
                int totalItemCount = itemLayoutManager.getItemCount();
                int firstVisibleItemPosition = itemLayoutManager.findFirstVisibleItemPosition();
                // Loads when the last visible row reaches the end, the list has rows (the first
                // position is -1 when there are none) and the total is at least one page. Example:
                // 20 rows with 6 visible starting at 14 gives 20 >= 20 and triggers a load, while
                // a 12-row list never does.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= dataModel.getPageSize()) {
                    loadMoreItems();
                }
            }
        });
        itemRecyclerView.setAdapter(itemAdapter);
    }

    /**
     * Reads AppConfig directly rather than gridMode. Grid mode sizes its columns from the screen;
     * list mode uses a linear manager.
     */
    private void updateLayoutManager() {

        Context context = getApplicationContext();
        if (context == null) {
            return;
        }
        if (AppConfig.isGridMode()) {
            itemLayoutManager =
                    new CustomGridLayoutManager(context, calculateNoOfColumns(context), RecyclerView.VERTICAL, false);
        } else {
            itemLayoutManager = new CustomLinearLayoutManager(getContext());
        }
        itemRecyclerView.setLayoutManager(itemLayoutManager);
    }


    private int calculateNoOfColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Example: 1080 px wide at density 2.625 gives 411.43 dp and 2 columns. Then 1080 - 340 =
        // 740, divided by 2 gives 370, plus 170 gives 540, minus 12 gives a grid width of 528.
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        int noOfColumns = (int) (dpWidth / 170);
        int widthDpi = (int) (dpWidth * displayMetrics.density - 170 * noOfColumns);
        widthDpi = widthDpi / noOfColumns;
        int width = widthDpi + 170;
        width = width - 12;
        // itemAdapter must already exist here, which is why initializeItemAdapter creates it
        // before calling updateLayoutManager.
        itemAdapter.setGridWidth(width);
        return noOfColumns;
    }

    private void loadMoreItems() {
        // Skips the load when the fragment is not visible, for example when the delayed pagination
        // runnable fires after the user has left the screen.
        if (!isVisible()) {
            return;
        }
        if (menuItems.contains(loader)) {
            menuItems.remove(loader);
            // After the removal, the list size equals the placeholder's old last index, so that
            // index is the one reported as removed.
            itemAdapter.notifyItemRemoved(menuItems.size());
        }
        // The next page starts at the number of rows already loaded. With 20 rows, the query
        // starts at row 20.
        int nextPageIndex = menuItems.size();
        dataModel.setCurrentRowIndex(nextPageIndex);
        List<MenuItem> nextItems = MenuItemDAO.getInstance().findMenuItemByPage(dataModel, getGroupById(OroApplication.getInstance().getSelectedGroupId()), menuGroups, getSelectedCategoryId());
        // An empty page only rebinds the current list, which also redraws the rows without the
        // placeholder.
        if (nextItems == null || nextItems.size() == 0) {
            itemAdapter.setMenuItems(menuItems, itemRecyclerView);
            return;
        }
        for (int i = 0; i < nextItems.size(); i++) {
            menuItems.add(nextItems.get(i));
        }
        itemAdapter.setMenuItems(menuItems, itemRecyclerView);
    }

    private String getSelectedCategoryId() {
        return OroApplication.getInstance().getSelectedCategoryId();
    }

    /**
     * Uses the application's cached categories. If there is exactly one, it reloads them from the
     * DAO, then sorts by ascending sortOrder.
     */
    private void loadCategories() {
        categories = OroApplication.getInstance().getMenuCategories();
        if (categories != null && !categories.isEmpty()) {
            if (categories.size() == 1) {
                //try to reload
                reloadCategories();
            }
            Collections.sort(categories, new Comparator<MenuCategory>() {
                @Override
                public int compare(MenuCategory category, MenuCategory category2) {
                    return category.getSortOrder() - category2.getSortOrder();
                }
            });
        }

        MenuCategory selectedCategory = getCategoryById(OroApplication.getInstance().getSelectedCategoryId());
        // A stored category id that matches no category falls back to the first category, and that
        // choice is stored.
        if (selectedCategory == null && categories != null && categories.size() > 0) {
            selectedCategory = categories.get(0);
            OroApplication.getInstance().setSelectedCategoryId(selectedCategory.getId());
        }

        categoryAdapter.setCategories(categories);
        // Passes the stored groups so that an earlier selection, along with its stored items, is
        // reused rather than queried again.
        categorySelected(selectedCategory, OroApplication.getInstance().getSelectedMenuGroups());
    }

    private void reloadCategories() {
        // Stores the result in the application and reads it back, so that the field and the
        // application share one list.
        OroApplication.getInstance().setMenuCategories(MenuCategoryDAO.getInstance().findAllCategories());
        categories = OroApplication.getInstance().getMenuCategories();
    }

    @Override
    public void categorySelected(MenuCategory category) {
        // Refreshes the local list when its size differs from the application's. Passing null
        // groups below forces the groups to be reloaded for the new category.
        if (categories == null || categories.size() != OroApplication.getInstance().getMenuCategories().size()) {
            categories = OroApplication.getInstance().getMenuCategories();
            categoryAdapter.setCategories(categories);
        }
        categorySelected(category, null);
    }

    public void categorySelected(MenuCategory category, List<MenuGroup> menuGroups) {
        if (category != null) {
            OroApplication.getInstance().setSelectedCategoryId(category.getId());
        }
        List<MenuItem> selectedItems = null;
        this.menuGroups = new ArrayList<>();
        // Groups that are supplied are reused together with the stored items. Otherwise
        // reloadGroups queries the groups and resets the selected group id to "-1".
        if (menuGroups != null && !menuGroups.isEmpty()) {
            this.menuGroups = menuGroups;
            selectedItems = OroApplication.getInstance().getSelectedMenuItems();
        } else {
            reloadGroups(category);
        }
        // Read after reloadGroups, so a fresh category always starts on the "All" group. An empty
        // id also becomes "-1".
        String selectedGroupId = OroApplication.getInstance().getSelectedGroupId();
        if (StringUtils.isEmpty(selectedGroupId)) {
            selectedGroupId = "-1";
        }
        // Null when the id matches no group. groupSelected then queries with a null group and
        // leaves the stored id unchanged.
        MenuGroup selectedGroup = getGroupById(selectedGroupId);
        OroApplication.getInstance().setSelectedGroupId(selectedGroupId);
        groupAdapter.setMenuGroups(this.menuGroups);
        OroApplication.getInstance().setSelectedMenuGroups(this.menuGroups);
        groupSelected(selectedGroup, selectedItems);


    }

    /**
     * Resets the selected group to "-1" even when the category is null, in which case the groups
     * stay as the empty list set by the caller.
     */
    private void reloadGroups(MenuCategory category) {
        new DataProvider(getContext());
        OroApplication.getInstance().setSelectedGroupId("-1");
        if (category == null) {
            return;
        }
        // Category id "-1" means every category: groups are collected across the cached category
        // list.
        if (category.getId().equals("-1")) {
            this.menuGroups = MenuGroupDAO.getInstance().findMenuGroups(null, categories);
        } else {
            this.menuGroups = MenuGroupDAO.getInstance().findMenuGroups(category);
        }

        if (this.menuGroups != null && !this.menuGroups.isEmpty()) {
            MenuGroup anyGroup = new MenuGroup();
            anyGroup.setId("-1");
            anyGroup.setName(getString(R.string.All));
            // A sort order of -100000 makes the "All" group sort first. It is added only when real
            // groups exist.
            anyGroup.setSortOrder(-100000);
            this.menuGroups.add(0, anyGroup);
            Collections.sort(this.menuGroups, new Comparator<MenuGroup>() {
                @Override
                public int compare(MenuGroup group, MenuGroup group2) {
                    return group.getSortOrder() - group2.getSortOrder();
                }
            });
        }
    }

    /**
     * Linear search by id. Returns null for an empty id, a missing list or no match.
     */
    private MenuGroup getGroupById(String selectedGroupId) {
        if (menuGroups == null || StringUtils.isEmpty(selectedGroupId)) {
            return null;
        }
        for (MenuGroup group : menuGroups) {
            if (group.getId().equals(selectedGroupId)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Same lookup as getGroupById, over the categories.
     */
    private MenuCategory getCategoryById(String selectedCategoryId) {
        if (categories == null || StringUtils.isEmpty(selectedCategoryId)) {
            return null;
        }
        for (MenuCategory group : categories) {
            if (group.getId().equals(selectedCategoryId)) {
                return group;
            }
        }
        return null;

    }

    @Override
    public void groupSelected(MenuGroup group) {
        groupSelected(group, null);

    }

    /**
     * Stores the group id when a group is given. A non-empty filtered list is shown as it is,
     * without a query and without resetting dataModel; otherwise the first page is queried from
     * row 0.
     */
    public void groupSelected(MenuGroup group, List<MenuItem> filteredItems) {
        if (group != null) {
            OroApplication.getInstance().setSelectedGroupId(group.getId());
        }
        ArrayList<MenuItem> selectedMenuItems = new ArrayList<>();
        if (filteredItems != null && !filteredItems.isEmpty()) {
            selectedMenuItems.addAll(filteredItems);
            menuItems = new ArrayList<>(filteredItems);
        } else {
            dataModel.setCurrentRowIndex(0);
            dataModel.setData(new ArrayList<>());
            menuItems = MenuItemDAO.getInstance().findMenuItemByPage(dataModel, group, menuGroups, getSelectedCategoryId());
            if (menuItems != null && !menuItems.isEmpty()) {
                // Collections.sort is stable, so these three passes leave the list ordered by
                // lowercase display name. Equal names fall back to higher sortOrder first, then to
                // name with empty names first. Example: "Tea" with sortOrder 5 comes before "tea"
                // with sortOrder 2.
                Collections.sort(menuItems, (menuItem, menuItem2) -> {
                    String name1 = menuItem.getName();
                    String name2 = menuItem2.getName();
                    if (StringUtils.isEmpty(name1)) {
                        return StringUtils.isEmpty(name2) ? 0 : -1;
                    }
                    if (StringUtils.isEmpty(name2)) {
                        return 1;
                    }
                    return name1.compareTo(name2);
                });
                Collections.sort(menuItems, (menuItem, menuItem2) -> menuItem2.getSortOrder() - menuItem.getSortOrder());
                Collections.sort(menuItems, (menuItem, menuItem2) -> menuItem.getDisplayName().toLowerCase().compareTo(menuItem2.getDisplayName().toLowerCase()));
            }
            if (menuItems != null && menuItems.size() > 0) {
                selectedMenuItems.addAll(menuItems);
            }
        }
        // The application and the adapter get a separate list from menuItems, and it is empty
        // rather than null when nothing matched. onResume's null check therefore only holds before
        // any group has been selected.
        OroApplication.getInstance().setSelectedMenuItems(selectedMenuItems);
        itemAdapter.setMenuItems(selectedMenuItems, itemRecyclerView);

    }

    int getContentViewId() {
        return R.layout.order_product_view;
    }

    /**
     * Fixed navigation menu id for this view.
     */
    public int getNavigationMenuItemId() {
        return 1;
    }

    @Override
    public void updateItem(Object object) {
    }

    @Override
    public boolean isEnableSelection() {
        return false;
    }

    @Override
    public void dataChanged() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // No stored items means no group has been selected yet, so the first page is queried
        // without a group and the adapter is rebuilt.
        if (OroApplication.getInstance().getSelectedMenuItems() == null) {
            menuItems = MenuItemDAO.getInstance().findMenuItemByPage(dataModel, null, menuGroups, getSelectedCategoryId());
            initializeItemAdapter();
        } else if (gridMode != AppConfig.isGridMode()) {
            updateLayoutManager();
            if (itemAdapter != null) {
                gridMode = AppConfig.isGridMode();
                if (!gridMode)
                    itemAdapter.setGridWidth(0);
                itemRecyclerView.setAdapter(itemAdapter);
                itemAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Animates the tapped item's image into the activity's cart container over 300 ms and calls
     * updateView when the animation ends. It returns silently when either view is missing.
     */
    private void makeFlyAnimation(final ImageView targetView) {
        if (targetView == null) {
            return;
        }
        targetView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout rootView = (RelativeLayout) getActivity().findViewById(R.id.cartRelativeRelayout);
        if (rootView == null) {
            return;
        }
        new CircleAnimationUtil().attachActivity(getActivity()).setTargetView(targetView).setMoveDuration(300).setDestView(rootView).setAnimationListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                updateView();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).startAnimation();
    }

    @Override
    public void dataRemoved(Object data) {

    }

    @Override
    public void dataAdded(View data) {
        // The drop point is stored in OrderController before the animation starts.
        updateDropPosition();
        makeFlyAnimation((ImageView) data);
    }

    private void updateDropPosition() {
        View btnOrder = getActivity().findViewById(R.id.btnOrder);
        //Location in window
        int[] location = new int[2];
        btnOrder.getLocationInWindow(location);
        // Stores the window position of the order button with x moved to its horizontal centre; y
        // stays at the button's top. Example: a button at x 900 that is 120 wide gives x 960.
        location[0] = location[0] + btnOrder.getWidth() / 2;
        OrderController.getInstance().setDropPosition(location);
    }

    @Override
    public void dataSetChanged(Intent intent) {
        try {
            // A missing extra reads as 0 and falls into the do-nothing case.
            Integer messageType = intent.getIntExtra("messageType", 0);
            // Message types: 0 does nothing, MENU_ITEM updates items, IMAGE_RESOURCE updates
            // images, MENU_CATEGORY reloads categories, and MENU_GROUP reloads the groups of the
            // selected category. Any exception is logged and not rethrown.
            if (messageType == 0) {
                //do nothing
            } else if (messageType == NotificationType.MENU_ITEM) {
                updateMenuItemGrid(intent.getStringArrayListExtra("data"));
            } else if (messageType == NotificationType.IMAGE_RESOURCE) {
                updateImage(intent.getStringArrayListExtra("data"));
            } else if (messageType == NotificationType.MENU_CATEGORY) {
                reloadCategories();
                categoryAdapter.setCategories(categories);
            } else if (messageType == NotificationType.MENU_GROUP) {
                // Builds a category from the stored id alone; an id of "-1" makes reloadGroups
                // collect groups across all categories.
                reloadGroups(new MenuCategory(OroApplication.getInstance().getSelectedCategoryId()));
                groupAdapter.setMenuGroups(menuGroups);
            }
        } catch (Exception e) {
            PosLog.error(getClass(), e);
        }
    }

    /**
     * Updates the adapter's own list in place. Listed items that are already shown are replaced at
     * the same index; other listed items that are not variants are appended. Both kinds are
     * limited to the shown groups, and no group filter means any group is accepted.
     */
    private void updateMenuItemGrid(ArrayList<String> menuItemUpdateList) {
        if (menuItemUpdateList == null || menuItemUpdateList.isEmpty()) {
            return;
        }
        // The synthetic "All" group is left out, so it never acts as a filter.
        List<String> groupIdList = new ArrayList<>();
        if (menuGroups != null && menuGroups.size() > 0) {
            for (MenuGroup group : menuGroups) {
                if (group.getId().equals("-1")) {
                    continue;
                }
                groupIdList.add(group.getId());
            }
        }
        List<MenuItem> existingItemList = itemAdapter.getMenuItems();
        Map<Integer, MenuItem> menuItemsForUpdate = new HashMap<>();
        if (existingItemList != null && existingItemList.size() > 0) {
            for (int i = 0; i < existingItemList.size(); i++) {
                MenuItem existingItem = existingItemList.get(i);
                if (menuItemUpdateList.contains(existingItem.getId())) {
                    if (groupIdList.isEmpty() || groupIdList.contains(existingItem.getMenuGroupId())) {
                        MenuItem menuItem = DataProvider.get(getApplicationContext()).getMenuItem(existingItem.getId());
                        if (menuItem != null) {
                            menuItemsForUpdate.put(i, menuItem);
                        }
                        // Removing handled ids from the incoming list leaves only new items for
                        // the append loop. This changes the list taken from the intent.
                        menuItemUpdateList.remove(existingItem.getId());
                    }

                }
            }
        }

        List<MenuItem> menuItems = existingItemList;
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        // Example: for updates [A, B] with A shown at index 3, index 3 is replaced and B is
        // appended if it belongs to a shown group.
        for (String menuItemId : menuItemUpdateList) {
            MenuItem menuItem = DataProvider.get(getApplicationContext()).getMenuItem(menuItemId);
            if (menuItem != null) {
                if (!menuItem.isVariant() && (groupIdList.isEmpty()
                        || groupIdList.contains(menuItem.getMenuGroupId()))) {
                    menuItems.add(menuItem);
                }
            }

        }
        // Replacements are applied by index after the appends. Because appends only go to the end,
        // the recorded indexes still point at the same rows.
        for (Integer index : menuItemsForUpdate.keySet()) {
            menuItems.set(index, menuItemsForUpdate.get(index));
        }

        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads image data in place for shown items whose image id is in the list, then redraws
     * every row.
     */
    private void updateImage(ArrayList<String> imageUpdateList) {

        List<MenuItem> existingItemList = itemAdapter.getMenuItems();
        if (existingItemList != null && existingItemList.size() > 0) {
            for (int i = 0; i < existingItemList.size(); i++) {
                MenuItem existingItem = existingItemList.get(i);
                if (imageUpdateList.contains(existingItem.getImageId())) {
                    MenuItemDAO.getInstance().loadImageData(existingItem);
                }
            }
        }
        itemAdapter.notifyDataSetChanged();

    }

    /**
     * A null currentStoreId means the view has not been created yet. An empty or unchanged store
     * id does nothing; otherwise the new id is recorded and categories, groups and items are
     * reloaded.
     */
    private void refreshUIOnStoreChanged() {
        if (currentStoreId == null) {
            return;
        }
        String selectedStoreId = AppConfig.getString("store_id");

        if (StringUtils.isEmpty(selectedStoreId) || currentStoreId.equals(selectedStoreId)) {
            return;
        }
        currentStoreId = selectedStoreId;
        loadCategories();

    }


}
