/*
 * Sales outlet that resolves its tax group, address and currency ids into objects through
 * `DataProvider`. It also keeps a JSON store of extra properties. The serialized extra-properties
 * string and the parsed transient `propertiesContainer` are kept in step: parsing fills the
 * container, and once it exists, `getExtraProperties` returns the container's current JSON.
 */
package com.pelbeno.siiopa.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.model.base.BaseOutlet;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.util.StringUtils;

public class Outlet extends BaseOutlet {

    private static final long serialVersionUID = 1L;
    /**
     * Transient, so it is rebuilt from the stored string rather than serialized with the object.
     */
    private transient JsonObject propertiesContainer;

    public Outlet() {
        super();
    }

    public Outlet(java.lang.String id) {
        super(id);
    }

    @Override
    public String toString() {
        return super.getName();
    }

    public TaxGroup getTaxGroup() {
        return DataProvider.get().getTaxGroupById(getTaxGroupId());
    }

    public void setTaxGroup(TaxGroup taxGroup) {
        super.setTaxGroupId((taxGroup != null) ? taxGroup.getId() : null);
    }

    public Address getAddress() {
        // An empty id gives null without querying `DataProvider`.
        if (StringUtils.isNotEmpty(getAddressId())) {
            return DataProvider.getInstance().getAddressById(getAddressId());
        }
        return null;
    }

    /**
     * A missing key returns `defaultValue`; a present key is read with Gson's `getAsBoolean`.
     */
    public Boolean getBooleanProperty(String key, boolean defaultValue) {
        JsonElement element = getPropertyStore().get(key);
        if (element == null)
            return defaultValue;
        return element.getAsBoolean();
    }

    /**
     * Re-parses the stored string on every call and replaces the cached container. Changes made to
     * the returned object then show up in the next `getExtraProperties` call. If the stored string
     * is empty, or Gson yields null, an empty object is used.
     */
    public JsonObject getPropertyStore() {
        final String props = super.getExtraProperties();
        if (StringUtils.isEmpty(props)) {
            propertiesContainer = new JsonObject();
        } else {
            propertiesContainer = new Gson().fromJson(props, JsonObject.class);
        }

        if (propertiesContainer == null)
            propertiesContainer = new JsonObject();

        return propertiesContainer;
    }

    public void setAddress(Address address) {
        super.setAddressId((address != null) ? address.getId() : null);
    }

    public Currency getCurrency() {
        return DataProvider.get().getCurrency(getCurrencyId());
    }

    public void setCurrency(Currency currency) {
        super.setCurrencyId((currency != null) ? currency.getId() : null);
    }

    @Override
    public String getExtraProperties() {
        // With a container present, its JSON text wins over the inherited stored string.
        if (propertiesContainer != null) {
            return propertiesContainer.toString();
        } else {
            final String props = super.getExtraProperties();
            if (StringUtils.isEmpty(props)) {
                return null;
            }
            // The first read only fills the cache; this call still returns the stored string.
            propertiesContainer = new Gson().fromJson(props, JsonObject.class);
        }
        return super.getExtraProperties();
    }

    @Override
    public void setExtraProperties(String extraProperties) {
        super.setExtraProperties(extraProperties);

        // Keeps the parsed container in step with the new string.
        propertiesContainer = new Gson().fromJson(extraProperties, JsonObject.class);
    }

    public static final String PROP_KDS_ENABLED = "kds_enable";

    public boolean isKdsEnable() {
        Object value = getProperties().get(PROP_KDS_ENABLED);
        if (value == null) {
            // If no outlet-level value is set, the app-wide "kds" setting applies, with true as
            // its default.
            return AppConfig.getBoolean("kds", true);
        }
        return Boolean.parseBoolean(String.valueOf(value));
    }

    public void setKdsEnable(Boolean kdsEnable) {
        getProperties().put(PROP_KDS_ENABLED, String.valueOf(kdsEnable));
    }

}
