/*
 * Trims the object graphs of model entities in place. Back-references to parents are set to null,
 * linked collections are dropped, and related objects are swapped for new instances that carry
 * only their id. The makeXMLTransient methods cut links, the makeLazy methods keep the collections
 * but rebuild them from id-only stubs, and getLazyData copies an order type's links into a fresh
 * object. Where an id field sits beside the object it names, the id is read before the object is
 * cleared and written back afterwards, so the reference survives as an id. The callers' objects
 * are changed directly, so any later code sees the trimmed graph.
 */
package com.pelbeno.siiopa.util;

import com.pelbeno.siiopa.model.Attribute;
import com.pelbeno.siiopa.model.AttributeGroup;
import com.pelbeno.siiopa.model.CashDrawer;
import com.pelbeno.siiopa.model.ComboGroup;
import com.pelbeno.siiopa.model.ComboItem;
import com.pelbeno.siiopa.model.Customer;
import com.pelbeno.siiopa.model.CustomerGroup;
import com.pelbeno.siiopa.model.Department;
import com.pelbeno.siiopa.model.Discount;
import com.pelbeno.siiopa.model.InventoryLocation;
import com.pelbeno.siiopa.model.MenuCategory;
import com.pelbeno.siiopa.model.MenuGroup;
import com.pelbeno.siiopa.model.MenuItem;
import com.pelbeno.siiopa.model.MenuItemModifierPageItem;
import com.pelbeno.siiopa.model.MenuItemModifierSpec;
import com.pelbeno.siiopa.model.ModifierGroup;
import com.pelbeno.siiopa.model.OrderType;
import com.pelbeno.siiopa.model.Outlet;
import com.pelbeno.siiopa.model.PosTransaction;
import com.pelbeno.siiopa.model.StoreSession;
import com.pelbeno.siiopa.model.StoreSessionControl;
import com.pelbeno.siiopa.model.TerminalType;
import com.pelbeno.siiopa.model.Ticket;
import com.pelbeno.siiopa.model.TicketDiscount;
import com.pelbeno.siiopa.model.TicketItem;
import com.pelbeno.siiopa.model.TicketItemDiscount;
import com.pelbeno.siiopa.model.TicketItemModifier;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.dao.MenuItemDAO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class XMLTransientUtil {

	/**
	 * A null item is ignored. The variants list is read before any trimming, because trimming sets
	 * an item's variants to null. Each variant is loaded and trimmed, and then the item itself is
	 * trimmed.
	 */
	public static void makeXMLTransientMenuItem(MenuItem item) {
		if (item == null) {
			return;
		}

		MenuItemDAO.getInstance().loadMenuItem(item);

		List<MenuItem> variants = item.getVariants();

		if (variants != null && !variants.isEmpty()) {
			for (MenuItem variant : variants) {
				MenuItemDAO.getInstance().loadMenuItem(variant);
				makeXMLTransientCommonMenuItem(variant);
			}
		}

		makeXMLTransientCommonMenuItem(item);
	}

	/**
	 * For a variant, its parent is loaded and trimmed too, with the parent's variants cleared
	 * first so that the parent no longer leads back to its variants.
	 */
	private static void makeXMLTransientCommonMenuItem(MenuItem item) {
		if (item.isVariant()) {
			MenuItem parent = item.getParentMenuItem();

			MenuItemDAO.getInstance().loadMenuItem(parent);

			if (parent != null) {
				parent.setVariants(null);

				makeTransientCommonMenuItem(parent);
			}
		}

		makeTransientCommonMenuItem(item);
	}

	private static void makeTransientCommonMenuItem(MenuItem item) {
		item.setVariants(null);

		List<ComboItem> comboItems = item.getComboItems();
		if (comboItems != null) {
			for (ComboItem comboItem : comboItems) {
				String itemName = comboItem.getName();
				Double itemPrice = comboItem.getPrice();

				// Name and price are read before the menu item is replaced by an id-only stub and
				// written back after it, so the combo item keeps its original values.
				comboItem.setMenuItem(new MenuItem(comboItem.getItemId()));
				comboItem.setName(itemName);
				comboItem.setPrice(itemPrice);
			}
		}

		List<ComboGroup> comboGroups = item.getComboGroups();
		if (comboGroups != null) {
			for (ComboGroup comboGroup : comboGroups) {
				List<MenuItem> groupItem = comboGroup.getItems();
				// The list is cleared before it is rebuilt, so the group ends up with one id-only
				// stub for each original item.
				comboGroup.setItems(null);

				if (groupItem != null && groupItem.size() > 0) {
					for (MenuItem mi : groupItem) {
						comboGroup.addToitems(new MenuItem(mi.getId()));
					}
				}
			}
		}

		List<Attribute> attributes = item.getAttributes();

		if (attributes != null) {
			for (Attribute attribute : attributes) {
				if (attribute.getGroup() == null) {
					continue;
				}

				// Clearing the group's attribute list breaks the chain from attribute to group and
				// back to attributes; attributes with no group are skipped.
				attribute.getGroup().setAttributes(null);
			}
		}

		List<Discount> discounts = item.getDiscounts();
		if (discounts != null) {
			for (Discount discount : discounts) {
				// Drops the discount's category, group and item lists.
				discount.setMenuCategories(null);
				discount.setMenuGroups(null);
				discount.setMenuItems(null);
			}
		}

		List<MenuItemModifierSpec> menuItemModiferSpecs = item.getMenuItemModiferSpecs();
		if (menuItemModiferSpecs != null) {
			for (MenuItemModifierSpec menuItemModifierSpec : menuItemModiferSpecs) {
			}
		}
	}

	/**
	 * Keeps the modifier id and the parent page id while dropping the objects they name.
	 */
	private static void makeXMLTransient(MenuItemModifierPageItem menuItemModifierPageItem) {
		String modifierId = menuItemModifierPageItem.getMenuModifierId();
		menuItemModifierPageItem.setMenuModifier(null);
		menuItemModifierPageItem.setMenuModifierId(modifierId);

		String parentPageId = menuItemModifierPageItem.getParentPageId();
		menuItemModifierPageItem.setParentPage(null);
		menuItemModifierPageItem.setParentPageId(parentPageId);
	}

	private static boolean isNotEmpty(Collection<?> col) {
		return col != null && col.size() > 0;
	}

	/**
	 * A null customer is ignored; otherwise the delivery addresses, delivery instructions and
	 * customer group are dropped.
	 */
	public static void makeXMLTransient(Customer customer) {
		if (customer == null) {
			return;
		}

		customer.setDeliveryAddresses(null);
		customer.setDeliveryInstructions(null);
		customer.setCustomerGroup(null);
	}

	public static void makeXMLTransient(AttributeGroup attributeGroup) {
		if (attributeGroup == null) {
			return;
		}

		attributeGroup.setAttributes(null);
	}

	public static void makeXMLTransient(CashDrawer cashDrawer) {
	}

	public static void makeXMLTransientCollection(MenuCategory category) {
	}

	public static void makeXMLTransient(MenuCategory category) {

	}

	public static void makeXMLTransient(MenuGroup menuGroup) {

	}

	public static void makeXMLTransient(ModifierGroup modifierGroup) {

	}

	/**
	 * Clears the ticket's properties and department, then cuts the back-references from its
	 * discounts, items and transactions and strips the order type's collections. The ticket must
	 * not be null.
	 */
	public static void makeXMLTransient(Ticket ticket) {
		ticket.setProperties(null);

		ticket.setDepartment(null);

		List<TicketDiscount> discounts = ticket.getDiscounts();
		if (discounts != null && discounts.size() > 0) {
			for (TicketDiscount discount : discounts) {
				makeXMLTransient(discount);
			}
		}

		OrderType orderType = ticket.getOrderType();
		if (orderType != null) {
			makeXMLTransient(orderType);
		}

		List<TicketItem> ticketItems = ticket.getTicketItems();
		if (ticketItems != null) {
			for (TicketItem ticketItem : ticketItems) {
				makeXMLTransient(ticketItem);
			}
		}

		Set<PosTransaction> set = ticket.getTransactions();

		if (set == null) {
			return;
		}

		// The transactions are walked through a list copied from the set.
		List<PosTransaction> posTransactions = new ArrayList<>(set);

		for (PosTransaction posTransaction : posTransactions) {

			String ticketId = posTransaction.getTicketId();

			// The ticket id read above is written back after the ticket object is cleared.
			posTransaction.setTicket(null);

			posTransaction.setProperties(null);

			posTransaction.setTicketId(ticketId);
		}
	}

	private static void makeXMLTransient(TicketDiscount ticketDiscount) {
		ticketDiscount.setTicket(null);
	}

	/**
	 * Cuts the item's link to its ticket and the back-links of its modifiers, size modifier and
	 * discounts. Combo children are handled by recursion, so nested combos are trimmed at every
	 * depth, and the menu item object is reduced to its id.
	 */
	private static void makeXMLTransient(TicketItem ticketItem) {
		ticketItem.setTicket(null);

		List<TicketItemModifier> ticketItemModifiers = ticketItem.getTicketItemModifiers();

		if (ticketItemModifiers != null) {
			for (TicketItemModifier modifier : ticketItemModifiers) {
				makeXMLTransient(modifier);
			}
		}

		TicketItemModifier variant = ticketItem.getSizeModifier();
		if (variant != null) {
			makeXMLTransient(variant);
		}

		if (ticketItem.isComboItem()) {
			List<TicketItem> children = ticketItem.getComboItems();
			if (children != null) {
				for (TicketItem ti : children) {
					makeXMLTransient(ti);
				}
			}
		}

		String itemId = ticketItem.getMenuItemId();

		ticketItem.setMenuItem(null);
		ticketItem.setMenuItemId(itemId);

		List<TicketItemDiscount> discounts = ticketItem.getDiscounts();

		if (discounts != null && discounts.size() > 0) {
			for (TicketItemDiscount d : discounts) {
				makeXMLTransient(d);
			}
		}
	}

	/**
	 * A null order type is ignored; otherwise its terminal types, categories and departments are
	 * dropped.
	 */
	public static void makeXMLTransient(OrderType orderType) {
		if (orderType == null) {
			return;
		}
		orderType.setTerminalTypes(null);
		orderType.setCategories(null);
		orderType.setDepartments(null);
	}

	private static void makeXMLTransient(TicketItemModifier ticketItemModifier) {
		ticketItemModifier.setTicketItem(null);
	}

	private static void makeXMLTransient(TicketItemDiscount ticketItemDiscount) {
		ticketItemDiscount.setTicketItem(null);

	}

	/**
	 * The parent is replaced with an id-only stub and the children are dropped, so the location no
	 * longer reaches the rest of the tree.
	 */
	public static void makeXMLTransient(InventoryLocation loc) {
		if (loc.getParentLocation() != null) {
			loc.setParentLocation(new InventoryLocation(loc.getParentLocation().getId()));
		}
		loc.setChildren(null);
	}

	/**
	 * A null department is ignored; otherwise its order types and outlets are dropped.
	 */
	public static void makeXMLTransient(Department department) {
		if (department == null) {
			return;
		}
		department.setOrderTypes(null);
		department.setOutlets(null);
	}

	/**
	 * A null control is ignored; otherwise the users who opened and closed its current session are
	 * passed on.
	 */
	public static void makeXMLTransient(StoreSessionControl control) {
		if (control == null) {
			return;
		}

		StoreSession currentData = control.getCurrentData();
		if (currentData != null) {
			makeXMLTransient(currentData.getOpenedBy());
			makeXMLTransient(currentData.getClosedBy());
		}
	}

	public static void makeXMLTransient(User user) {
	}

	/**
	 * Drops the terminal type's category and order type lists.
	 */
	public static void makeXMLTransient(TerminalType terminalType) {
		terminalType.setCategories(null);
		terminalType.setOrderTypes(null);
	}

	/**
	 * Each list is read before it is nulled, then rebuilt through the addTo methods with new stubs
	 * that carry only the id. For example, outlets A and B become two new Outlet objects holding
	 * just those ids, and a null list stays null.
	 */
	public static void makeLazy(Department department) {
		List<Outlet> outlets = department.getOutlets();
		department.setOutlets(null);
		if (outlets != null) {
			for (Outlet outlet : outlets) {
				department.addTooutlets(new Outlet(outlet.getId()));
			}
		}

		List<OrderType> orderTypes = department.getOrderTypes();
		department.setOrderTypes(null);
		if (orderTypes != null) {
			for (OrderType orderType : orderTypes) {
				department.addToorderTypes(new OrderType(orderType.getId()));
			}
		}

	}

	/**
	 * Applies the same rebuilding to the order type's three sets: terminal types, categories and
	 * departments.
	 */
	public static void makeLazy(OrderType orderType) {
		{
			Set<TerminalType> terminalTypes = orderType.getTerminalTypes();
			orderType.setTerminalTypes(null);
			if (terminalTypes != null) {
				for (TerminalType terminalType : terminalTypes) {
					orderType.addToterminalTypes(new TerminalType(terminalType.getId()));
				}
			}
		}
		{
			Set<MenuCategory> categories = orderType.getCategories();
			orderType.setCategories(null);
			if (categories != null) {
				for (MenuCategory category : categories) {
					orderType.addTocategories(new MenuCategory(category.getId()));
				}
			}
		}

		{
			Set<Department> departments = orderType.getDepartments();
			orderType.setDepartments(null);
			if (departments != null) {
				for (Department department : departments) {
					orderType.addTodepartments(new Department(department.getId()));
				}
			}
		}
	}

	public static void makeXMLTransient(CustomerGroup group) {

	}

	/**
	 * Applies the same rebuilding to the terminal type's categories and order types.
	 */
	public static void makeLazy(TerminalType terminalType) {
		List<MenuCategory> categories = terminalType.getCategories();
		terminalType.setCategories(null);
		if (categories != null) {
			for (MenuCategory category : categories) {
				terminalType.addTocategories(new MenuCategory(category.getId()));
			}
		}

		List<OrderType> orderTypes = terminalType.getOrderTypes();
		terminalType.setOrderTypes(null);
		if (orderTypes != null) {
			for (OrderType orderType : orderTypes) {
				terminalType.addToorderTypes(new OrderType(orderType.getId()));
			}
		}
	}

	/**
	 * Applies the same rebuilding to the discount's categories, groups and items.
	 */
	public static void makeLazy(Discount discount) {

		List<MenuCategory> menuCategories = discount.getMenuCategories();
		discount.setMenuCategories(null);
		if (menuCategories != null) {
			for (MenuCategory category : menuCategories) {
				discount.addTomenuCategories(new MenuCategory(category.getId()));
			}
		}

		List<MenuGroup> menuGroups = discount.getMenuGroups();
		discount.setMenuGroups(null);
		if (menuGroups != null) {
			for (MenuGroup group : menuGroups) {
				discount.addTomenuGroups(new MenuGroup(group.getId()));
			}
		}

		List<MenuItem> menuItems = discount.getMenuItems();
		discount.setMenuItems(null);
		if (menuItems != null) {
			for (MenuItem item : menuItems) {
				discount.addTomenuItems(new MenuItem(item.getId()));
			}
		}
	}

	/**
	 * Returns null when terminal types, categories and departments are all null or empty.
	 * Otherwise it builds a new OrderType with only the id, the name and the three collections
	 * taken from the getters. For example, an order type with no terminal types or departments but
	 * one category still yields a result.
	 */
	public static OrderType getLazyData(OrderType orderType) {
		Set<TerminalType> terminalTypes = orderType.getTerminalTypes();
		Set<MenuCategory> categories = orderType.getCategories();
		Set<Department> departments = orderType.getDepartments();

		if (!hasItems(terminalTypes) && !hasItems(categories) && !hasItems(departments)) {
			return null;
		}

		OrderType type = new OrderType();
		type.setId(orderType.getId());
		type.setName(orderType.getName());

		type.setTerminalTypes(orderType.getTerminalTypes());
		type.setCategories(orderType.getCategories());
		type.setDepartments(orderType.getDepartments());

		return type;
	}

	/**
	 * True only for a non-null collection with at least one element.
	 */
	private static boolean hasItems(Collection<?> col) {
		return col != null && col.size() > 0;
	}

}
