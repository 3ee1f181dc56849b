/*
 * Menu entry model used by the drawer, home grid and settings menu adapters: a string id, a title,
 * a subtitle, a nullable icon resource id and a selected flag. The constants list the known menu
 * ids as the strings "1" to "17", which adapters compare with equals. The shorter constructors all
 * pass through the four-argument one, filling in an empty subtitle or a null icon.
 */
package com.pelbeno.siiopa.adapter;

public class NavItem {
    public static final String MENU_SETTING_CONNECTION = "1";
    public static final String MENU_SETTING_CARD_CONFIG = "2";
    public static final String MENU_SETTING_PRINT_CONFIG = "3";
    public static final String MENU_ASSIGN_DRAWER = "4";
    public static final String MENU_RESET_DATA = "5";
    public static final String MENU_HELP = "6";
    /**
     * The menu adapter shows a switch only on the row with this id.
     */
    public static final String MENU_GUEST_MODE_OF_OFF = "7";
    public static final String MENU_DISPLAY = "8";
    public static final String MENU_CUSTOMER = "9";
    public static final String MENU_MY_ORDERS = "10";
    public static final String MENU_BACK_OFFICE = "11";
    public static final String MENU_DRAWER = "12";
    public static final String MENU_SYNC = "13";
    public static final String MENU_LOGOUT = "14";
    public static final String MENU_SIGN_OUT = "15";
    public static final String MENU_LANGUAGE = "16";
    public static final String MENU_SETTING = "17";


    private String id;
    private String title;
    private String subTitle;
    /**
     * False until setSelected is called; the drawer adapter picks the row colours from it.
     */
    private boolean selected;
    /**
     * Boxed so that null can mean no icon; the adapters check for null before using it as a
     * resource id.
     */
    private Integer icon;

    public NavItem(String id, String title) {
        // No subtitle becomes an empty string rather than null, so the subtitle label shows blank.
        this(id, title, "", null);
    }

    public NavItem(String id, String title, Integer icon) {
        this(id, title, "", icon);
    }

    public NavItem(String id, String title, String subTitle) {
        this(id, title, subTitle, null);
    }

    public NavItem(String id, String title, String subTitle, Integer icon) {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.icon = icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getId() {
        return id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public Integer getIcon() {
        return icon;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }
}
