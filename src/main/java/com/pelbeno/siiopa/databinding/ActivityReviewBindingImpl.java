/*
 * Concrete binding for activity_review. It finds the root ConstraintLayout and six child views
 * once, through mapBindings, and hands the children to ActivityReviewBinding. The layout declares
 * no variables or observable fields, so binding work is reduced to a dirty flag. invalidateAll
 * sets the flag, hasPendingBindings reports it, and executeBindings clears it without touching any
 * view.
 */
package com.pelbeno.siiopa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelbeno.siiopa.R;

public class ActivityReviewBindingImpl extends ActivityReviewBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to its slot in the array that mapBindings returns. Slot 0 is the root, so
   * the count of 7 passed below is these six slots plus the root.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.image_siiopa_logo, 1);
    sViewsWithIds.put(R.id.text_view_rate_siiopa, 2);
    sViewsWithIds.put(R.id.text_view_like_siiopa, 3);
    sViewsWithIds.put(R.id.btn_rate_now, 4);
    sViewsWithIds.put(R.id.btn_rate_never, 5);
    sViewsWithIds.put(R.id.btn_rate_later, 6);
  }

  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public ActivityReviewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  /**
   * Each cast reads a slot fixed by sViewsWithIds; for example, bindings[6] is btn_rate_later. The
   * arguments follow the superclass parameter order, not slot order, so both must change together.
   */
  private ActivityReviewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[6]
        , (android.widget.Button) bindings[5]
        , (android.widget.Button) bindings[4]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[2]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Clears the root view's tag so that setRootTag, next, can associate this binding with root.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Only flag 0 exists, so marking everything dirty is just 0x1.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Returns true for every variableId, although nothing is stored.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
    }
    // The local field count passed to super is 0, so no field change ever reports a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // The flags are read and reset under the same lock as invalidateAll, so a concurrent
        // invalidation is not lost. With no expressions to evaluate, the copied value is not used
        // further.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): null
    flag mapping end*/
}
