/*
 * Shows the same coming-soon layout as a placeholder page. init records the context, position and
 * next-page listener in plain fields.
 */
package com.gallebex.pharmadeal.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallebex.pharmadeal.R;
import com.gallebex.pharmadeal.common.GoNextListener;

public class SettingsFragment extends Fragment {

private Context context;
	
	private View parentView;
	
	/**
	 * Set only by init, so an instance the system rebuilds has this listener null, along with a
	 * null context and a position of 0.
	 */
	private GoNextListener goNextListener;
	private int position;
	
	
	public static SettingsFragment init(Context context, int position, GoNextListener goNextListener) {
		SettingsFragment settingsFragment = new SettingsFragment();
		settingsFragment.context = context;
		settingsFragment.position = position;
		settingsFragment.goNextListener = goNextListener;
		
		return settingsFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.coming_soon, container, false);
		return parentView;
	}
}
