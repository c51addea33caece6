package com.valnolio.Smart;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment: inflates setLayoutId(), then runs the screen steps on that view.
 */
public abstract class SmartFragment extends Fragment implements SmartFragmentHandler {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(setLayoutId(), container, false);
		// The steps run in this order, so listeners are set on views already found and prepared.
		initComponents(view);
		prepareViews(view);
		setActionListeners(view);
		return view;
	}
}
