/*
 * Fragment hooks: a layout id, plus component, listener and view setup on a View.
 */
package com.valnolio.Smart;

import android.view.View;

public interface SmartFragmentHandler {

	int setLayoutId();

	void initComponents(View view);

	void setActionListeners(View view);

	void prepareViews(View view);

}
