/*
 * Shows the shared coming-soon layout as a placeholder page created through init.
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

public class RecentFragment extends Fragment {

	private Context context;
	private int position;
	
	private View parentView;
	
	
	/**
	 * context and position are plain fields set only here. An instance the system rebuilds through
	 * the no-argument constructor holds null and 0.
	 */
	public static RecentFragment init(Context context, int position, GoNextListener goNextListener) {
		RecentFragment recentFragment = new RecentFragment();
		recentFragment.context = context;
		recentFragment.position = position;
		
		return recentFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.coming_soon, container, false);
		return parentView;
	}
}
