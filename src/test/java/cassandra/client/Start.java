/*
 * Drives the first screen of the app through the same PortalApp rule that the tests use. By the
 * time start runs, the rule has already waited until the list is filled. It prints the action bar
 * and each row, then renders the window into a bitmap and saves it as a PNG.
 */
package cassandra.client;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import portal.PortalServer;

/**
 * The start (README): the portal stand-in on a free port of this machine, the app pointed at it,
 * its launcher AppListActivity under Robolectric; prints what the first screen shows and saves a
 * screenshot to target/start.png. Not a test: run by name, mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Rule
	public PortalApp app = new PortalApp();

	@Test
	public void start() throws IOException {
		System.out.println("Portal stand-in at " + PortalServer.url(app.portal));
		ActionBar bar = app.controller.get().getActionBar();
		// Tab 0 is the one shown when the activity starts; tab 1 is listed after it.
		System.out.println(bar.getTitle() + ", tabs: " + bar.getTabAt(0).getText() + " (shown), " + bar.getTabAt(1).getText());
		for (int i = 0; i < app.list().getAdapter().getCount(); i++)
			System.out.println(app.row(i));
		View screen = app.controller.get().getWindow().getDecorView();
		// The size comes from the decor view, which setup has already laid out; a zero size would
		// make createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// FileOutputStream does not create directories, so target must exist; try-with-resources
		// closes the file even if compress fails.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}
}
