/*
 * Keeps a broadcast receiver registered on the attached context from the first onResume until
 * onDestroyView, and passes each matching intent to dataSetChanged. It also supplies navigation
 * helpers for the hosting activity. goToHomeView resets the current order, then does one of three
 * things: moves the pager to its first page and asks the application for a data update, brings the
 * configured home activity to the front, or finishes the activity. updateView and hideKeyboard
 * return quietly when the fragment has no activity.
 */
package com.pelbeno.siiopa.fragement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.SwitchboardViewActivity;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.order.OrderView;
import com.pelbeno.siiopa.ui.views.order.OrderController;

/**
 * Base for fragments that refresh on the "com.pelbeno.android.UPDATE_VIEW" broadcast. Subclasses
 * handle it in dataSetChanged.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach; until then onResume and onDestroyView skip the receiver calls.
     */
    private Context _context;
    private IntentFilter intentFilter = new IntentFilter("com.pelbeno.android.UPDATE_VIEW");
    /**
     * Stops a second registration across repeated onResume calls, since unregistration happens
     * only in onDestroyView. It also stops unregistering a receiver that was never registered,
     * which Android rejects with an exception.
     */
    private boolean receiverRegistered;
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent data) {
            dataSetChanged(data);
        }

    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public abstract void dataSetChanged(Intent data);

    @Override
    public void onResume() {
        // Registered when the fragment resumes, if not already registered, and unregistered when its
        // view is destroyed. Skipped if onAttach has not run.
        if (messageReceiver != null && _context != null && !receiverRegistered) {
            _context.registerReceiver(messageReceiver, intentFilter);
            receiverRegistered = true;
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (messageReceiver != null && _context != null && receiverRegistered) {
            _context.unregisterReceiver(messageReceiver);
            receiverRegistered = false;
        }
        super.onDestroyView();
    }

    public void goToHomeView() {
        // The order is reset on every path, even when the activity is simply finished.
        OrderController.getInstance().resetOrder();
        Class homeView = OroApplication.getInstance().getHomeView();
        // A null home view, or any class other than these three, falls through to finishing the
        // activity.
        if (homeView != null && homeView == OrderView.class) {
            goToOrderView();
        } else if (homeView != null && (homeView == SwitchboardViewActivity.class || homeView == OroApplication.getFloorView())) {
            goToHome(homeView);
        } else {
            getActivity().finish();
        }
    }

    private void goToHome(Class home) {
        Intent homeIntent = new Intent(getActivity(), home);
        // REORDER_TO_FRONT brings an existing instance of the home activity forward instead of
        // stacking a new one.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(homeIntent);
    }

    public void goToOrderView() {
        ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.pager);
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
        // After switching to page 0, updateView asks the application to broadcast a data update.
        updateView();
    }

    public int getCurrentTab() {
        ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.pager);
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        // The same 0 is returned for the first page, so the result does not show whether a pager
        // exists.
        return 0;
    }

    public void updateView() {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        OroApplication.broadcastToUpdateData(activity);
    }

    public void hideKeyboard() {
        try {
            FragmentActivity activity = getActivity();
            if (activity == null)
                return;
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides for the fragment's own window first; if nothing has focus, the second call
            // throws and the exception is caught and printed, but the first call has already run.
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
