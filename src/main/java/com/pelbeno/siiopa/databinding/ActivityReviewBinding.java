/*
 * Gives typed access to the six views of the activity_review layout: a logo image, two text views
 * and three rating buttons. Every static inflate or bind overload ends in a ViewDataBinding call
 * keyed by R.layout.activity_review, which returns the concrete binding for that layout. The
 * overloads without a component argument fall back to DataBindingUtil's default component, while
 * the deprecated ones take it explicitly. The view fields are set once in the constructor and are
 * final.
 */
package com.pelbeno.siiopa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelbeno.siiopa.R;

public abstract class ActivityReviewBinding extends ViewDataBinding {
  @NonNull
  public final Button btnRateLater;

  @NonNull
  public final Button btnRateNever;

  @NonNull
  public final Button btnRateNow;

  @NonNull
  public final ImageView imageSiiopaLogo;

  @NonNull
  public final TextView textViewLikeSiiopa;

  @NonNull
  public final TextView textViewRateSiiopa;

  /**
   * Subclasses must pass the views in this exact parameter order, because the implementation casts
   * each argument from a fixed slot of its bindings array.
   */
  protected ActivityReviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnRateLater, Button btnRateNever, Button btnRateNow, ImageView imageSiiopaLogo,
      TextView textViewLikeSiiopa, TextView textViewRateSiiopa) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRateLater = btnRateLater;
    this.btnRateNever = btnRateNever;
    this.btnRateNow = btnRateNow;
    this.imageSiiopaLogo = imageSiiopaLogo;
    this.textViewLikeSiiopa = textViewLikeSiiopa;
    this.textViewRateSiiopa = textViewRateSiiopa;
  }

  @NonNull
  public static ActivityReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the inflated view comes back unattached, and root only supplies
    // layout parameters.
    return ViewDataBinding.<ActivityReviewBinding>inflateInternal(inflater, R.layout.activity_review, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityReviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the returned root view has no parent to take layout
    // parameters from.
    return ViewDataBinding.<ActivityReviewBinding>inflateInternal(inflater, R.layout.activity_review, null, false, component);
  }

  public static ActivityReviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityReviewBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells ViewDataBinding which binding to build for this view, and the cast
    // expects that binding to be an ActivityReviewBinding.
    return (ActivityReviewBinding)bind(component, view, R.layout.activity_review);
  }
}
