/*
 * Runs the whole app against a NewsServer loaded from stubs/news.xml. It points Network.SERVER_URL
 * at the server's loopback port, launches HomePage and waits until the daily-news image has
 * loaded. It then prints the title, time, detail and click-more texts, draws the window into a
 * bitmap and writes it to target/home.png.
 */
package com.lorvabex.YGLife;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.lorvabex.YGHelpTools.Network;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import stubs.NewsServer;

/**
 * Not a test, and out of the test run: the README's start command, mvn -B test -Dtest=LaunchApp.
 * Starts the stub server with stubs/news.xml at its default address, launches the app from its
 * launcher activity as a device does, runs it until the home screen shows today's tip, prints what
 * the screen shows and keeps a picture of it in target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTestSupport {

	@Test
	public void launchTheApp() throws Exception {
		server = new NewsServer(new File("stubs/news.xml"));
		server.start(NewsServer.DEFAULT_PORT);
		// The static is set before launch() so that requests made while the app starts already go
		// to this server.
		Network.SERVER_URL = "http://127.0.0.1:" + NewsServer.DEFAULT_PORT + "/";

		HomePage home = launch();
		awaitLoaded();
		ImageView image = home.findViewById(R.id.homepage_imageView_dailyNews);
		// Waits for the daily-news image as well, so the saved picture shows it rather than an
		// empty view.
		until(() -> imageLoaded(image));

		System.out.println("== " + app.getString(R.string.app_name) + ": " + home.getClass().getSimpleName());
		for (int id : new int[] { R.id.homepage_textView_title, R.id.homepage_textView_time,
				R.id.homepage_textView_detail, R.id.homepage_textView_clickmore })
			System.out.println(text(home, id));

		View screen = home.getWindow().getDecorView();
		// The bitmap takes the decor view's current size, so the window must already be laid out;
		// createBitmap throws on a zero width or height.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The try block closes the stream even if compress fails; PNG is lossless, so the quality
		// of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture of the screen: target/home.png");
	}
}
