/*
 * Shows the coming_soon layout and nothing else, inflating it without attaching it to the
 * container. init builds the instance and sets context, position and goNextListener directly on
 * its fields, so a copy recreated by the system has them unset.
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

public class MostUsedFragment extends Fragment {
	
	private View parentView;
	private int position;
	private Context context;
	private GoNextListener goNextListener;
	
	public static MostUsedFragment init(Context context, int position,
			GoNextListener goNextListener) {
		MostUsedFragment f = new MostUsedFragment();
		f.context = context;
		f.position = position;
		f.goNextListener = goNextListener;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.coming_soon, container, false);
		return parentView;
	}
}
