package com.ixnovo.extra;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import storeapi.StoreApiServer;

/**
 * The start: runs the store API replacement, launches MainActivity under Robolectric, prints what
 * the home screen shows and writes target/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StoreApiServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		System.out.println("== " + activity.getTitle());
		View menu = activity.findViewById(R.id.left_menu_container);
		menu.setVisibility(View.VISIBLE);
		System.out.println("Menu: " + AppTestBase.texts(menu));
		System.out.println("Home:");
		print(activity.findViewById(R.id.content_container));
		View v = activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("target/start.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("Screen written to target/start.png");
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v.getId() == R.id.banner_image)
			System.out.println("  [banner]");
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
