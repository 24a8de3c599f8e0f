package com.gallebex.pharmadeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the app launched against the server stand-in, as a user opens it. Leaves a picture
 * of the screen in target/start-screen.png and prints the texts it shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
	@Test
	public void start() throws Exception {
		// Native graphics first touched here, not on the image threads, where the JVM can abort (java/nio/FloatBuffer not found)
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		launch();
		final ViewGroup ads = (ViewGroup) root(home()).findViewById(R.id.pager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ads.getChildCount() == 3 && ((ImageView) ads.getChildAt(0)).getDrawable() != null;
			}
		});
		View screen = root(main);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File("target", "start-screen.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		String shown = texts(screen);
		System.out.println("Pharmadeal shows:\n" + shown);

		assertEquals(0, home().viewPager.getCurrentItem());
		assertTrue(shown.contains("Home") && shown.contains("User") && shown.contains("Support"));
		assertEquals("0", main.badge.getText().toString());
		assertEquals(View.VISIBLE, main.badge.getVisibility());
		assertEquals(View.GONE, root(home()).findViewById(R.id.pb_addImg).getVisibility());
	}
}
