/*
 * The whole run sits in one test method, so it can be started on its own through the test runner.
 * The stub server is stopped in the finally block, so it is shut down even when launching, drawing
 * or writing the image throws.
 */
package com.garlenia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import operator.OperatorServer;

/**
 * The app's start here (README: mvn test -Dtest=Start): starts the operator stub on the port the
 * app's setting names, launches the manifest's launcher activity in Robolectric, prints the
 * screen's texts and writes the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The port is read from Common.iServiceUrlNormal, so the app's requests reach the stub
		// without changing that setting.
		OperatorServer server = OperatorServer.start(Uri.parse(Common.iServiceUrlNormal).getPort());
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("com.garlenia");
			// The launcher class is loaded by name from the launch intent and built with that same
			// intent, so the entry screen follows the manifest; setup takes it through create,
			// start and resume.
			Activity screen = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
					.setup().get();
			System.out.println("Screen: " + screen.getClass().getName());
			View root = screen.getWindow().getDecorView();
			print(root);
			// The decor view is measured and laid out at a fixed 480 by 800 before drawing, and
			// the bitmap has the same size.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new android.graphics.Canvas(bitmap));
			// The path is relative to the working directory, and try-with-resources closes the
			// stream even if compressing throws.
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen written to target/start.png");
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		// A view that is invisible or gone is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty TextView prints its hint in brackets, and a null hint prints as [null].
			String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			System.out.println("  " + shown);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
