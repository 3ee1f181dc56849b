package com.pelbeno.siiopa.custom.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Free text field that suggests matching items from a list as the user types; picking a
 * suggestion is reported to the FieldValueChangeListener.
 */
public class CustomAutoCompleteTextField extends AppCompatAutoCompleteTextView {

    private FieldValueChangeListener fieldValueChangeListener;

    public CustomAutoCompleteTextField(Context context) {
        super(context);
        init();
    }

    public CustomAutoCompleteTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomAutoCompleteTextField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Suggestions start from the first typed character.
        setThreshold(1);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (fieldValueChangeListener != null) {
                    fieldValueChangeListener.valueChanged(parent.getItemAtPosition(position));
                }
            }
        });
    }

    /**
     * Caps typed text at this many characters, replacing any filters set before.
     */
    public void setLength(int length) {
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
    }

    /**
     * Replaces the suggestions; null means none. The typed text is kept.
     */
    public void setItems(List<?> items) {
        List<Object> values = items == null ? new ArrayList<Object>() : new ArrayList<Object>(items);
        setAdapter(new ArrayAdapter<Object>(getContext(), android.R.layout.simple_dropdown_item_1line, values));
    }

    public void setFieldValueChangeListener(FieldValueChangeListener fieldValueChangeListener) {
        this.fieldValueChangeListener = fieldValueChangeListener;
    }
}
