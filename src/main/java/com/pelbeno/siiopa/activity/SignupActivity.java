/*
 * Hosts the setup wizard layout with the orientation locked to its current rotation, and sends the
 * Back key to the wizard's own previous button instead of leaving the activity.
 */
package com.pelbeno.siiopa.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pelbeno.siiopa.R;

public class SignupActivity  extends FragmentActivity
{

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        setContentView(R.layout.activity_setup);
    }

    @Override
    public void onBackPressed()
    {
        View viewById = findViewById(R.id.wizard_previous_button);
        // Back is ignored while the previous button is hidden, so the activity stays open.
        if (viewById.getVisibility() != View.VISIBLE)
        {
            return;
        }
        viewById.callOnClick();
    }
}
