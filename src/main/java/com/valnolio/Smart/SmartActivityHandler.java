package com.valnolio.Smart;

import android.view.View;

/**
 * Steps an activity implements to build its screen: layout, component ids, listeners and view
 * preparation, plus header and footer.
 */
public interface SmartActivityHandler {

	
	/**
	 * @description Use to set layoutId to Activity
	 * @return Return Layout id
	 */
	int setLayoutId();
	/**
	 * @description Initialize Ids of components in this class
	 */
	void initComponents();

	/**
	 * @description Set Action listener to components
	 */
	void setActionListeners();

	/**
	 * @description Use to Prepare the view
	 */
	void prepareViews();
	
	/**
	 * @description Use set Header Layout file.
	 */
	public int setHeaderLayoutId();
	
	/**
	 * @description Use for initialize header components
	 */
	public void initHeaderComponents();
	
	/**
	 * @description Load Header Components-like title,space etc.
	 */
	public void loadHeaderComponents();
	
	/**
	 * @description Initialize footer Layout
	 */
	public int setFooterLayoutId();
	
	/**
	 * @description Use for inflate layout views and set layout into context
	 */
	public View setLayoutView();

}
