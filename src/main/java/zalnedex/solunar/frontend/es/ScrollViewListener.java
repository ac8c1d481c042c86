/*
 * Lets an ObservableScrollView report each scroll to its one registered listener, passing the view
 * with the new and old offsets.
 */
package zalnedex.solunar.frontend.es;

import zalnedex.solunar.frontend.es.views.ObservableScrollView;

/**
 * Told of each scroll of an ObservableScrollView.
 */
public interface ScrollViewListener {
	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
