/*
 * Handles swipe gestures on shopping cart rows: the row's foreground view slides over a background
 * that shows a green send button when dragged right and a red delete button when dragged left.
 * onSelectedChanged stores the row width as the full-swipe threshold and tracks whether the finger
 * has been released. onChildDrawOver records the latest horizontal offset, and onSwiped checks
 * that offset against the threshold before passing the swipe to the listener. Rows in selection
 * mode or with swipe disabled are not drawn or prepared here.
 */
package com.pelbeno.siiopa.adapter.recycler;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.siiopa.R;

public abstract class ShoppingCartItemSwipeListener extends ItemTouchHelper.SimpleCallback {
    private RecyclerItemTouchHelperListener listener;
    /**
     * Foreground width captured when a row is picked up; onSwiped treats an offset of at least
     * width minus one as a complete swipe.
     */
    private float swipeDeleteActionXLoc;
    /**
     * Latest dX from onChildDrawOver; its sign gives the swipe side.
     */
    private float releasedXLoc;
    /**
     * Set when selection ends, so the next draw pass resets the foreground to white exactly once.
     */
    private boolean released;

    public ShoppingCartItemSwipeListener(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {//Here We can define swipe direction.
        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Accepts every drag move without reordering anything here.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder != null) {
            final ShoppingCartViewAdapter.MyViewHolder holder = (ShoppingCartViewAdapter.MyViewHolder) viewHolder;
            // These early returns leave the threshold and release flag unchanged from the previous
            // gesture.
            if (holder.isSelectionMode()) return;
            if (!holder.isEnableSwipe()) return;
            final View foregroundView = holder.viewForeground;
            swipeDeleteActionXLoc = foregroundView.getWidth();
            getDefaultUIUtil().onSelected(foregroundView);
            visibleDeleteButton(true, holder);
            visibleSentButton(true, holder);
            released = false;
        } else {
            // ItemTouchHelper passes a null holder when the gesture ends.
            released = true;
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float X, float Y, int actionState, boolean isCurrentlyActive) {
        final ShoppingCartViewAdapter.MyViewHolder holder = (ShoppingCartViewAdapter.MyViewHolder) viewHolder;
        if (holder.isSelectionMode()) return;
        if (!holder.isEnableSwipe()) return;

        final View foregroundView = holder.viewForeground;

        // Positive X means a rightward drag; X of zero falls to the else branch, so a row at rest
        // shows the red delete background.
        if (X > 0) {
            holder.viewBackground.setBackgroundResource(R.drawable.green_button);
            visibleSentButton(true, holder);
            visibleDeleteButton(false, holder);
        } else {
            holder.viewBackground.setBackgroundResource(R.drawable.red_button);
            visibleDeleteButton(true, holder);
            visibleSentButton(false, holder);
        }

        if (released) {
            released = false;
            foregroundView.setBackgroundColor(Color.WHITE);
        }

        // Stored so onSwiped can decide whether the drag went far enough.
        this.releasedXLoc = X;
        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, X, Y, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final ShoppingCartViewAdapter.MyViewHolder holder = (ShoppingCartViewAdapter.MyViewHolder) viewHolder;
        final View foregroundView = holder.viewForeground;
        getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive){
        final ShoppingCartViewAdapter.MyViewHolder holder = (ShoppingCartViewAdapter.MyViewHolder) viewHolder;
        if (holder.isSelectionMode()) return;
        if (!holder.isEnableSwipe()) return;

        final View foregroundView = holder.viewForeground;
        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Example: a 1080-pixel row gives a threshold of 1079; a last offset of -1080 has absolute
        // value 1080 and passes, while -900 is ignored.
        if (Math.abs(this.releasedXLoc) > swipeDeleteActionXLoc - 1) {
            // END shows the send button; any other direction shows delete.
            final boolean visibleDeleteButton = direction != ItemTouchHelper.END;
            final ShoppingCartViewAdapter.MyViewHolder holder = (ShoppingCartViewAdapter.MyViewHolder) viewHolder;
            visibleDeleteButton(visibleDeleteButton, holder);
            visibleSentButton(!visibleDeleteButton, holder);

            listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
        }
    }

    private void visibleDeleteButton(boolean visible, ShoppingCartViewAdapter.MyViewHolder holder) {
        holder.btnSwipeDelete.setVisibility(visible ? View.VISIBLE : View.GONE);
        holder.btnSwipeDeleteIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void visibleSentButton(boolean visible, ShoppingCartViewAdapter.MyViewHolder holder) {
        // The send button appears only if the holder allows it, even when the caller asks for it.
        visible  = holder.isVisibleSendButton() && visible;
        holder.btnSwipeSend.setVisibility(visible ? View.VISIBLE : View.GONE);
        holder.btnSwipeSendIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Subclasses must supply how action buttons are shown or hidden.
     */
    public abstract void visibleActionButtons(boolean visible);

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    /**
     * Receives accepted swipes together with the holder's adapter position.
     */
    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
