/*
 * Abstract overlay that keeps a list of path-based graphics built by a subclass through size() and
 * createGraphic(). populate() must run before drawing, hit-testing or focus calls, because
 * graphicList and indexOfZ stay null until it does. Drawing walks the items in ascending z-index,
 * so higher items paint on top, while hit-testing walks the same order in reverse, so the topmost
 * item under a tap wins. A tap is projected to screen pixels, hit-tested, passed to the subclass
 * hook onTap(int), and then moves focus, which notifies the listener.
 */
package com.zaltetia.android.maps.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Region;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zaltetia.android.maps.MapActivity;
import com.zaltetia.android.maps.MapView;
import com.zaltetia.android.maps.graphics.Graphic;
import com.zaltetia.android.maps.unit.GeoPoint;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class GraphicsOverlay<Item extends Graphic> extends Overlay implements Overlay.Snappable {
	/**
	 * Item indices sorted by ascending z-index; slot k holds the list index of the k-th item
	 * drawn.
	 */
	private int indexOfZ[] = null;
	private OnFocusChangeListener listener;
	private ArrayList<Graphic> graphicList = null;
	protected int onTabIndex = -1;
	private Item focusGraphic = null;
	protected int lastFocusedIndex = -1;
	
	private Context context;
	private Region region ;
	private Region assistRegion ;
	private Point point;
	
	
	public interface OnFocusChangeListener {
		void onFocusChanged(GraphicsOverlay overlay, Graphic graphic);
	}
	
	public GraphicsOverlay(Context context) {
		
		this.context = context;
		
		region = new Region();
		// Clip region the size of the activity; a graphic's hit region is intersected with it, so
		// only the on-screen part of a shape can be tapped.
		assistRegion = new Region(0, 0,((MapActivity)context).getWidth(), ((MapActivity)context).getHeight());
		point = new Point();
	}

	
	private void drawItem(Canvas canvas, MapView mapView, boolean shadow, int index) {
		Graphic graphic = getItem(index);
		if(graphic.isVisible()) {
			canvas.drawPath(graphic.getPath(), graphic.getPaint());
		}
	}
	
	
	private void focus(int i) {
		setFocus(i, i != -1 ? getItem(i) : null);
	}
	
	/*
	*	取有点击事件的ITEM返回索引
	*/
	private int getItemAtLocation(int x, int y, MapView mapView) {
		// Walking from the highest z-index down returns the topmost of overlapping shapes.
		for (int k = size() - 1; k >= 0; k--) {
			region.setEmpty();
			region.setPath(graphicList.get(indexOfZ[k]).getRegionPath(), assistRegion);
			if(region.contains(x, y)) {
				return indexOfZ[k];
			}
		}
		return -1;
	}
	
	
	private boolean handleMotionEvent(MotionEvent event, MapView mapView, int x, int y) {
		return false;
	}
	
	private void setFocus(int i, Graphic item) {
		// The listener fires only when the focused object changes by identity, so focusing the
		// same graphic again stays silent.
		boolean hasFocusChanged = (focusGraphic != item && listener != null);
		// A cleared focus (-1) keeps the previous lastFocusedIndex, so nextFocus continues from
		// the last real focus.
		if(i != -1) {
			lastFocusedIndex = i;
		}
		focusGraphic = (Item) item;
		if(hasFocusChanged) {
			listener.onFocusChanged(this, item);
		}
	}
	
	protected abstract Graphic createGraphic(int index);
	
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		int size = size();
		for(int index = 0; index < size; ++index) {
			drawItem(canvas, mapView, shadow, getIndexToDraw(index));
		}
	}
	
	public Context getContext() {
		return context;
	}
	
	public Item getFocus() {
		return focusGraphic;
	}
	
	
	protected int getIndexToDraw(int location) {
		return indexOfZ[location];
	}
	
	public final Graphic getItem(int position) {
		// Positions at or past the list size give null instead of throwing.
		return position < graphicList.size() ? graphicList.get(position) : null;
	}
	
	public final int getLastFocusedIndex() {
		return lastFocusedIndex;
	}
	
	public Graphic nextFocus(boolean forward) {
		// Steps through list order rather than z order and only returns the neighbour; focus
		// itself is not moved.
		int next = (lastFocusedIndex + (forward ? 1 : -1));
		if(next < 0 || next >= indexOfZ.length){
			return null;
		} else {
			return getItem(next);
		}
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER :
			case KeyEvent.KEYCODE_ENTER:
				// With no focused item this case falls through to the default branch and the
				// superclass handles the key.
				if (getFocus() != null) {
					return onTap(lastFocusedIndex);
				}
			default:
				return super.onKeyUp(keyCode, event, mapView);
		}
	}
	
	@Override
	public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
		return false;
	}
	
	
	protected boolean onTap(int index) {
		return false;
	}
	
	@Override
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		// Passing the bearing makes the pixel point match the rotated screen that the graphics'
		// region paths were built for.
		mapView.getProjection().toPixels(geoPoint, point, mapView.getBearing());
		int i = getItemAtLocation(point.x, point.y, mapView);
		boolean isClick = false;
		// Exceptions from the subclass hook or the focus listener are printed and swallowed; if
		// onTap throws, the method returns false.
		try {
			if (i != -1) {
				isClick = onTap(i);
			} else {
				onTabIndex = -1;
			}
			// A miss calls focus(-1), which clears the current focus.
			focus(i);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return isClick;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return handleMotionEvent(event, mapView, (int)event.getX(), (int)event.getY());
	}
	
	
	@Override
	public boolean onTrackballEvent(MotionEvent event, MapView mapView) {
		return handleMotionEvent(event, mapView, mapView.getWidth() / 2, mapView.getHeight() / 2);
	}
	
	protected final void populate() {
		
		int size = size();
		ArrayList<Graphic> graphicList = new ArrayList<Graphic>(size);
		int j = 0;
		for(j = 0; j < size; j++) {
			Graphic graphic = createGraphic(j);
			graphicList.add(graphic);
		}
		// insertion sort of the item indices by ascending z-index
		int indexZ[]= new int[size];
		// Each pass carries index k forward and swaps it into the first slot whose z-index is
		// strictly greater, shifting the rest right. Equal z-indices keep list order: with z
		// values 5, 2, 5 the array becomes 1, 0, 2.
		for(int k = 0; k < size; k++) {
			int l = k;
			j = 0;
			while(j <= k) {
				Graphic graphic = graphicList.get(indexZ[j]);
				int index;
				if(j != k && !(graphic.getzIndex() > graphicList.get(k).getzIndex())){
					index = l;
				} else {
					index = indexZ[j];
					indexZ[j] = l;
				}
				j++;
				l = index;
			}
		}
		
		// Both fields are replaced together only after sorting, so the index array always matches
		// the list it indexes.
		this.indexOfZ = indexZ;
		this.graphicList = graphicList;
	}
	

	protected abstract int size();
	
	/**
	 * Matches by identity; a graphic not in the list leaves focus unchanged. Passing null clears
	 * focus and keeps lastFocusedIndex.
	 */
	public void setFocus(Graphic item) {
		if(item != null){
			int index = 0;
			Iterator<Graphic> iterator = graphicList.iterator();
			while(iterator.hasNext()){
				Graphic graphic = iterator.next();
				if(graphic != item){
					index++;
				}else {
					setFocus(index, item);
					return;
				}
			}
				return;
		} else {
			setFocus(lastFocusedIndex, null);
		}
	}
	
	protected void setLastFocusedIndex(int i) {
		lastFocusedIndex = i;
	}
	
	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		this.listener = listener;
	}

	public void setOnTapIndex(int index) {
		onTabIndex = index;
	}

}
