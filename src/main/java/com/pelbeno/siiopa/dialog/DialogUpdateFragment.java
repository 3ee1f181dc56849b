/*
 * Fragment form of the update prompt. It reuses the same layout and sends the user to the app's
 * Play Store page. When attached, it takes the host activity as its UnlockScreen callback. Both
 * buttons call that callback before closing, so the host can release its orientation lock whether
 * the user updates or declines.
 */
package com.pelbeno.siiopa.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pelbeno.siiopa.R;

import java.util.Objects;

public class DialogUpdateFragment extends DialogFragment {
    private Button btnNotNow;
    private Button btnUpdateNow;
    /**
     * Public, so a host can also set it directly; onAttach fills it from the activity.
     */
    public UnlockScreen onUnlockScreen;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_in_app_update, container);
    }
    public interface UnlockScreen
    {
        void unlockScreenOrientation();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnNotNow = view.findViewById(R.id.btn_not_now);
        btnUpdateNow = view.findViewById(R.id.btn_update_now);

        btnNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so the host is told even when the user
                // declines the update.
                onUnlockScreen.unlockScreenOrientation();
                dismiss();
            }
        });

        btnUpdateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUnlockScreen.unlockScreenOrientation();
                // Opens a view intent for the store page, built from the host's package name.
                // requireNonNull throws if the fragment is no longer attached to an activity.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Objects.requireNonNull(getActivity()).getPackageName())));
                dismiss();
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            onUnlockScreen = (UnlockScreen) getActivity();
        } catch (ClassCastException e) {
            // host activity does not implement UnlockScreen
        }
    }
}
