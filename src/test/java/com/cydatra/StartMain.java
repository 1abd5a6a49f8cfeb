/*
 * Launches MainActivity on the prepared device and waits until the three home grids and the banner
 * have adapters with items. It prints one line for the banner and one for each grid. It then
 * measures and lays out the decor view at a fixed 480x800, draws it into a bitmap and writes a
 * PNG. NATIVE graphics mode is what makes the drawing produce real pixels.
 */
package com.cydatra;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cydatra.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: brings up the stand-in backend, launches the launcher MainActivity under Robolectric as
 * a phone would, prints what the home page holds and saves a picture of it as target/start.png.
 * Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

	@Test
	public void start() throws Exception {
		AppRun.device();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		GridView sort = (GridView) activity.findViewById(R.id.gv_home_hotsort);
		GridView union = (GridView) activity.findViewById(R.id.gv_home_hotunion);
		GridView fm = (GridView) activity.findViewById(R.id.gv_home_hotfm);
		ViewPager banner = (ViewPager) activity.findViewById(R.id.viewPager);
		// HTTP replies on other threads fill the grids and the banner, so printing before this
		// wait would meet null or empty adapters.
		AppRun.waitUntil(() -> filled(sort) && filled(union) && filled(fm)
				&& banner.getAdapter() != null && banner.getAdapter().getCount() > 0);

		System.out.println("== Home page ==");
		System.out.println("Banner: " + banner.getAdapter().getCount() + " ads, showing \""
				+ ((TextView) activity.findViewById(R.id.tv_ad)).getText() + "\"");
		print("Hot categories", sort);
		print("Hot albums", union);
		print("Hot FM", fm);

		// EXACTLY specs force the root to 480 by 800 whatever the window size, so the layout
		// matches the bitmap drawn below.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// The relative path resolves against the working directory; FileOutputStream throws if no
		// target directory exists there.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as " + png.getAbsolutePath());
	}

	private static boolean filled(GridView grid) {
		return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
	}

	private static void print(String title, GridView grid) {
		ListAdapter adapter = grid.getAdapter();
		StringBuilder line = new StringBuilder(title + ":");
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each cell is built fresh from the adapter with no recycled view and then flattened
			// to its text.
			line.append(" [").append(texts(adapter.getView(i, null, grid))).append("]");
		}
		System.out.println(line);
	}

	private static String texts(View view) {
		// Walks the tree depth-first and joins all TextView texts with no separator; Buttons count
		// as TextViews, while images and other leaves add nothing.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder s = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				s.append(texts(group.getChildAt(i)));
			}
		}
		return s.toString();
	}
}
