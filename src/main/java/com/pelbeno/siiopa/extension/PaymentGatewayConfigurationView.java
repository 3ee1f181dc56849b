/*
 * Base for gateway settings panels. Both constructors inflate the layout named by getViewId into
 * this LinearLayout and then call initialize, so a subclass can look up its child views there.
 * Both calls run inside this constructor, before the subclass's own constructor body and field
 * initializers. save is left to each subclass to validate and store its values.
 */
package com.pelbeno.siiopa.extension;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public abstract class PaymentGatewayConfigurationView extends LinearLayout {

    public PaymentGatewayConfigurationView(Context context) {
        super(context);

        initView(context, null);
    }

    public PaymentGatewayConfigurationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        li.inflate(getViewId(), this);
        initialize();
    }

    public abstract void initialize();
    public abstract boolean save();

    public abstract int getViewId();
}
