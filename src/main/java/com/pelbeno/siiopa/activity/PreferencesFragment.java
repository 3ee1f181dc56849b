package com.pelbeno.siiopa.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbeno.siiopa.R;

/**
 * A fragment containing a simple view.
 */
public class PreferencesFragment extends Fragment {

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them after a
	 * configuration change.
	 */
	public PreferencesFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_preferences, container, false);
	}
}
