/*
 * Builds or fills the row view for a position and SmartListItem, with or without a given
 * ViewHolder.
 */
package com.valnolio.Smart;

import android.view.View;

import com.valnolio.common.ViewHolder;

public interface ItemView {
	View setItemView(int position, View 				convertView,
			SmartListItem item);

	View setItemView(int position, View convertView, 
			SmartListItem item, ViewHolder viewHolder);
}
