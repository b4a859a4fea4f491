/*
 * Robolectric test that starts the app's main screen and reports what it shows. It starts the
 * server through TestSupport, launches MainActivity and waits until the map's first child holds a
 * view. It then lays the window out at 480x800, prints each visible text and the count of those
 * map children, and writes the drawn window to a PNG.
 */
package com.echongdian.charge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.example.chargetwo.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (see README): runs the back-end stand-in, launches MainActivity in
 * Robolectric, prints the texts the screen shows and writes a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		System.out.println("server stand-in: " + System.getProperty("charge.server"));
		// A sticky broadcast stays stored, so any receiver for connectivity changes that is
		// registered while MainActivity starts still gets it at once.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// Child 0 of the MapView is taken as the layer whose children are counted as station
		// markers in the printed output.
		final ViewGroup surface = (ViewGroup) ((MapView) a.findViewById(com.echongdian.charge.R.id.b_map)).getChildAt(0);
		// Waits through TestSupport.waitUntil until that layer has at least one child, so the
		// count and the screenshot are taken after something has been added to it.
		TestSupport.waitUntil(() -> surface.getChildCount() > 0);
		View root = a.getWindow().getDecorView();
		// The window is measured and laid out at exactly 480x800, the same size as the bitmap
		// below, so the drawing fills it.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("MainActivity shows:");
		print(root, surface.getChildCount());
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream does not create directories, so target/ must already exist.
		// try-with-resources closes the file even if compress fails.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	/**
	 * Depth-first walk. A view that is not VISIBLE is skipped together with all its children. For
	 * the MapView, the marker line is printed and then its own children are walked too.
	 */
	private static void print(View v, int markers) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof MapView)
			System.out.println("  [map with " + markers + " station markers]");
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), markers);
	}
}
