/*
 * Starts the local MuseumSite server on a free port, points the JVM's HTTP proxy settings at it,
 * runs show() through JUnit, and exits with 0 or 1 depending on the result. show() resolves the
 * launcher activity from the manifest the way Android would, then prints the welcome HTML and the
 * button labels.
 */
package net.cydafen.kizhi_welcome2;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import museum.MuseumSite;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine: Robolectric hosts the manifest's launcher activity,
 * the stubs/ server stands in for the museum site, and what the welcome screen shows is printed.
 * Run with: mvn -q test-compile exec:exec
 */
@RunWith (RobolectricTestRunner.class)
public class Start {
	public static void main (String[] args) throws Exception {
		HttpServer site = MuseumSite.start (0, Path.of ("stubs/site"));
		System.setProperty ("http.proxyHost", "127.0.0.1");
		System.setProperty ("http.proxyPort", "" + site.getAddress ().getPort ());
		// Running through JUnitCore lets the Robolectric runner set up the Android environment,
		// which a direct call to show() would lack.
		boolean ok = JUnitCore.runClasses (Start.class).wasSuccessful ();
		site.stop (0);
		System.exit (ok ? 0 : 1);
	}

	@Test public void show () throws Exception {
		Intent main = new Intent (Intent.ACTION_MAIN).addCategory (Intent.CATEGORY_LAUNCHER)
				.setPackage (RuntimeEnvironment.getApplication ().getPackageName ());
		String name = RuntimeEnvironment.getApplication ().getPackageManager ().resolveActivity (main, 0).activityInfo.name;
		Activity activity = Robolectric.buildActivity (Class.forName (name).asSubclass (Activity.class), main).setup ().get ();
		if (activity instanceof Welcome) {
			AsyncTask<?, ?, ?> news = ((Welcome) activity).gene;
			// Waits up to 10 seconds for the news task; a fetch still running after that fails the
			// run with a timeout.
			news.get (10, TimeUnit.SECONDS);
			// The task's result is applied on the main looper, so the looper must be idled before
			// the page is read.
			shadowOf (Looper.getMainLooper ()).idle ();
			System.out.println (shadowOf (((Welcome) activity).webview).getLastLoadDataWithBaseURL ().data);
		}
		// The brackets make empty or padded labels visible.
		for (int id : new int[] {R.id.start_button, R.id.gohome_button, R.id.game_button})
			System.out.println ("[" + ((TextView) activity.findViewById (id)).getText () + "]");
	}
}
