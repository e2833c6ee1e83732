/*
 * Runs the app from its manifest launcher intent through the splash screen to home with the
 * content server running, then records what home shows. The visible texts under the home container
 * go to standard output one per line, and the whole window is drawn into a PNG under target for a
 * person to look at. The test passes when the launcher component is the splash class and at least
 * one visible text was found.
 */
package gr.pelviren.apps.android.cydatix;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.ContentServer;

/** The start (README): launcher intent to the home screen against the stand-in content server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@After
	public void stopServer() {
		// Runs after each test even when it fails, so a server started by the test does not
		// outlive it.
		ContentServer.stop();
	}

	@Test
	public void launcherShowsHome() throws Exception {
		ContentServer.start(ContentServer.PORT);
		assertTrue(AppDriver.launcherIntent().getComponent().getClassName().equals(Splash.class.getName()));
		MainActivity home = AppDriver.launchToHome();
		AppDriver.idle(2000);
		StringBuilder rows = new StringBuilder();
		texts(home.findViewById(R.id.home_screen_container), rows);
		System.out.println("Home rows:\n" + rows);
		View root = home.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which follows from the 360x640 dp xhdpi
		// qualifiers on the class.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/home.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
		assertTrue(rows.length() > 0);
	}

	private static void texts(View v, StringBuilder out) {
		// Keeps only shown, non-empty texts, each indented by two spaces; the walk is depth first
		// in child order.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			out.append("  ").append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}
}
