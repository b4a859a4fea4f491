// Part of the Baidu Map SDK stand-in: the drawing surface inside MapView (child 0), standing in
// for the SDK's map renderer.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

/**
 * Projects the map state onto the screen with a Mercator projection in which zoom level 18 is
 * about one pixel per metre at the equator. Each marker is an ImageView placed with its icon's
 * bottom centre on the marker's point; a click on it goes to the marker listener. A tap on the
 * empty surface goes to the map listener with the point under the finger (the centre when
 * clicked without a touch); a drag pans the map.
 */
class MapSurface extends ViewGroup {

	private static final double EARTH_CIRCUMFERENCE = 40075016.686;
	private static final float GRID = 256f;

	BaiduMap map;
	private boolean paused;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging;
	private float clickX = Float.NaN, clickY = Float.NaN;

	MapSurface(Context context) {
		super(context);
		setWillNotDraw(false);
		setClickable(true);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	void setPaused(boolean paused) {
		this.paused = paused;
		refresh();
	}

	void refresh() {
		if (!paused) {
			requestLayout();
			invalidate();
		}
	}

	void addMarker(final Marker marker) {
		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(marker.icon.bitmap);
		iv.setTag(marker);
		iv.setContentDescription(marker.getTitle());
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (marker.map != null) {
					marker.map.performMarkerClick(marker);
				}
			}
		});
		// children stay ordered by zIndex, later ones on top among equals
		int index = getChildCount();
		while (index > 0 && ((Marker) getChildAt(index - 1).getTag()).zIndex > marker.zIndex) {
			index--;
		}
		addView(iv, index, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	void updateMarker(Marker marker) {
		View v = findViewWithTag(marker);
		if (v != null) {
			v.setContentDescription(marker.getTitle());
		}
	}

	private double worldSize() {
		return EARTH_CIRCUMFERENCE * Math.pow(2, map.status().zoom - 18);
	}

	private static double worldX(double lng, double w) {
		return (lng + 180) / 360 * w;
	}

	private static double worldY(double lat, double w) {
		double phi = Math.toRadians(Math.max(-85, Math.min(85, lat)));
		return (0.5 - Math.log(Math.tan(Math.PI / 4 + phi / 2)) / (2 * Math.PI)) * w;
	}

	/** Screen x and y of a point for the current status. */
	private float[] project(double lat, double lng) {
		double w = worldSize();
		LatLng c = map.status().target;
		return new float[] { (float) (getWidth() / 2.0 + worldX(lng, w) - worldX(c.longitude, w)),
				(float) (getHeight() / 2.0 + worldY(lat, w) - worldY(c.latitude, w)) };
	}

	/** The point under screen position x, y for the current status. */
	LatLng unproject(float x, float y) {
		double w = worldSize();
		LatLng c = map.status().target;
		double wx = worldX(c.longitude, w) + x - getWidth() / 2.0;
		double wy = worldY(c.latitude, w) + y - getHeight() / 2.0;
		double lat = Math.toDegrees(2 * Math.atan(Math.exp(Math.PI * (1 - 2 * wy / w))) - Math.PI / 2);
		return new LatLng(lat, wx / w * 360 - 180);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Marker m = (Marker) child.getTag();
			float[] p = project(m.position.latitude, m.position.longitude);
			int left = Math.round(p[0] - child.getMeasuredWidth() / 2f);
			int top = Math.round(p[1] - child.getMeasuredHeight());
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		// grid lines fixed to the world, so they move as the map pans
		double w = worldSize();
		LatLng c = map.status().target;
		float ox = (float) ((getWidth() / 2.0 - worldX(c.longitude, w)) % GRID);
		float oy = (float) ((getHeight() / 2.0 - worldY(c.latitude, w)) % GRID);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(0xFFDDD8CF);
		for (float x = ox < 0 ? ox + GRID : ox; x < getWidth(); x += GRID) {
			canvas.drawLine(x, 0, x, getHeight(), paint);
		}
		for (float y = oy < 0 ? oy + GRID : oy; y < getHeight(); y += GRID) {
			canvas.drawLine(0, y, getWidth(), y, paint);
		}
		MyLocationData d = map.myLocationData;
		if (!map.myLocationEnabled || d == null) {
			return;
		}
		float[] p = project(d.latitude, d.longitude);
		double metresPerPixel = EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(d.latitude)) / w;
		float radius = (float) (d.accuracy / metresPerPixel);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x332196F3);
		canvas.drawCircle(p[0], p[1], radius, paint);
		MyLocationConfiguration config = map.myLocationConfiguration;
		if (config != null && config.customMarker != null) {
			canvas.save();
			if (config.enableDirection) {
				canvas.rotate(d.direction, p[0], p[1]);
			}
			canvas.drawBitmap(config.customMarker.bitmap, p[0] - config.customMarker.bitmap.getWidth() / 2f,
					p[1] - config.customMarker.bitmap.getHeight() / 2f, null);
			canvas.restore();
		} else {
			float dot = 6 * getResources().getDisplayMetrics().density;
			paint.setColor(0xFFFFFFFF);
			canvas.drawCircle(p[0], p[1], dot + 2, paint);
			paint.setColor(0xFF2196F3);
			canvas.drawCircle(p[0], p[1], dot, paint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			downY = lastY = ev.getY();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !dragging
				&& Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// the point under the last position moves to the finger
				LatLng centre = unproject(getWidth() / 2f + lastX - ev.getX(), getHeight() / 2f + lastY - ev.getY());
				lastX = ev.getX();
				lastY = ev.getY();
				map.setMapStatus(MapStatusUpdateFactory.newLatLng(centre));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				clickX = ev.getX();
				clickY = ev.getY();
				performClick();
			}
			dragging = false;
			break;
		default:
			dragging = false;
			break;
		}
		return true;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		float x = Float.isNaN(clickX) ? getWidth() / 2f : clickX;
		float y = Float.isNaN(clickY) ? getHeight() / 2f : clickY;
		clickX = clickY = Float.NaN;
		map.performMapClick(unproject(x, y));
		return handled;
	}
}
