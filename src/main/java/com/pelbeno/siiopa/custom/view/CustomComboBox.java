package com.pelbeno.siiopa.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of plain items. A value can be selected before the items are set: it is
 * selected as soon as a list containing it arrives.
 */
public class CustomComboBox extends AppCompatSpinner {

    private List<Object> items = new ArrayList<>();
    private Object pendingValue;

    public CustomComboBox(Context context) {
        super(context);
    }

    public CustomComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomComboBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the items, shown by their toString; null means none. The previous selection is kept
     * when it is still in the list, else a value given to setSelectedValue is selected if present.
     */
    public void setItems(List<?> newItems) {
        Object selected = getSelectedValue();
        items = newItems == null ? new ArrayList<Object>() : new ArrayList<Object>(newItems);
        ArrayAdapter<Object> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        if (selected != null && items.contains(selected)) {
            setSelection(items.indexOf(selected));
        } else if (pendingValue != null && items.contains(pendingValue)) {
            setSelection(items.indexOf(pendingValue));
        }
    }

    /**
     * Selects the item equal to the value; when it is not among the items yet it is remembered
     * for the next setItems.
     */
    public void setSelectedValue(Object value) {
        pendingValue = value;
        if (value != null && items.contains(value)) {
            setSelection(items.indexOf(value));
        }
    }

    /**
     * The selected item, or null when the list is empty.
     */
    public Object getSelectedValue() {
        return getSelectedItem();
    }

    /**
     * Positions outside the list, such as -1 for "not found", leave the selection as it is.
     */
    @Override
    public void setSelection(int position) {
        if (position < 0 || position >= getCount()) {
            return;
        }
        super.setSelection(position);
    }
}
