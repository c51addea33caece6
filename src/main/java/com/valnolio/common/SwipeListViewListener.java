/*
 * Declares swipe list callbacks, mostly keyed by item position: open and close with direction,
 * front and back view clicks, dismissals, choice mode, movement, and first, last or changed list
 * events.
 */
package com.valnolio.common;

public interface SwipeListViewListener {

	void onOpened(int position, boolean toRight);

	void onStartOpen(int position, int action, boolean right);

	void onClosed(int position, boolean fromRight);

	void onFirstListItem();

	void onListChanged();

	void onLastListItem();

	void onStartClose(int position, boolean right);

	void onClickFrontView(int position);

	void onClickBackView(int position);

	void onDismiss(int[] reverseSortedPositions);

	void onChoiceStarted();

	void onChoiceEnded();

	void onChoiceChanged(int position, boolean selected);

	/**
	 * The only callback that returns a value: an int mode for the given position.
	 */
	int onChangeSwipeMode(int position);

	void onMove(int position, float change);
}
