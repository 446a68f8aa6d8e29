/*
 * Tests the welcome screen against the local MuseumSite server, reached through the JVM's HTTP
 * proxy settings. Each case starts the server on a free port over a chosen folder, or starts and
 * stops it at once to leave the port dead. It then builds Welcome, waits for its news task, and
 * inspects the HTML passed to loadDataWithBaseURL. The proxy properties are global to the JVM, so
 * they are cleared after every test.
 */
package net.cydafen.kizhi_welcome2;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import museum.MuseumSite;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith (RobolectricTestRunner.class)
public class WelcomeTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder ();

	// Without this, later tests in the same JVM would keep sending HTTP to a port whose server has
	// stopped.
	@After public void noProxy () {
		System.clearProperty ("http.proxyHost");
		System.clearProperty ("http.proxyPort");
	}

	/** Starts Welcome with the museum site served from root (null: the site is down), and waits for its news. */
	Welcome welcome (Path root) throws Exception {
		HttpServer site = MuseumSite.start (0, root == null ? folder.getRoot ().toPath () : root);
		// Stopping right after starting keeps a real port number for the proxy while nothing
		// answers on it, so the news fetch fails as if the site were down.
		if (root == null) site.stop (0);
		System.setProperty ("http.proxyHost", "127.0.0.1");
		System.setProperty ("http.proxyPort", "" + site.getAddress ().getPort ());
		Welcome activity = Robolectric.buildActivity (Welcome.class).setup ().get ();
		AsyncTask<?, ?, ?> news = activity.gene;
		// Blocks up to 10 seconds for the fetch. Idling the main looper afterwards lets the task's
		// result reach the WebView before the caller reads it.
		news.get (10, TimeUnit.SECONDS);
		shadowOf (Looper.getMainLooper ()).idle ();
		site.stop (0);
		return activity;
	}

	ShadowWebView.LoadDataWithBaseURL shown (Welcome activity) {
		return shadowOf (activity.webview).getLastLoadDataWithBaseURL ();
	}

	@Test public void launcherShowsPromoAndButtons () throws Exception {
		Intent main = new Intent (Intent.ACTION_MAIN).addCategory (Intent.CATEGORY_LAUNCHER)
				.setPackage (RuntimeEnvironment.getApplication ().getPackageName ());
		// The manifest must resolve the launcher intent to Welcome, or the app would open on
		// another screen.
		assertEquals (Welcome.class.getName (),
				RuntimeEnvironment.getApplication ().getPackageManager ().resolveActivity (main, 0).activityInfo.name);
		Welcome activity = welcome (null);
		assertEquals (Welcome.WELCOME_BASE, shown (activity).baseUrl);
		assertTrue (shown (activity).data.contains ("<h1>Welcome to Kizhi</h1>"));
		assertEquals ("Start", ((TextView) activity.findViewById (R.id.start_button)).getText ().toString ());
		assertEquals ("Museum home", ((TextView) activity.findViewById (R.id.gohome_button)).getText ().toString ());
		assertEquals ("Game", ((TextView) activity.findViewById (R.id.game_button)).getText ().toString ());
	}

	@Test public void newsFromSiteReplacesMarker () throws Exception {
		// The news in stubs/site is marked OK, so it replaces the <!-- *** --> marker while the
		// promo heading stays.
		String page = shown (welcome (Path.of ("stubs/site"))).data;
		assertTrue (page.contains ("<!-- OK! -->\n<div class=\"news\">"));
		assertFalse (page.contains ("<!-- *** -->"));
		assertTrue (page.contains ("<h1>Welcome to Kizhi</h1>"));
	}

	@Test public void promoStaysWhenSiteDownOrNewsNotOk () throws Exception {
		assertTrue (shown (welcome (null)).data.contains ("<!-- *** -->"));
		Files.createDirectories (folder.getRoot ().toPath ().resolve ("welcome"));
		// This news file lacks the OK marker, so the page keeps the promo marker and leaves the
		// text out.
		Files.writeString (folder.getRoot ().toPath ().resolve ("welcome/welcome.xml"), "<p>half-written news</p>\n");
		String page = shown (welcome (folder.getRoot ().toPath ())).data;
		assertTrue (page.contains ("<!-- *** -->"));
		assertFalse (page.contains ("half-written news"));
	}

	@Test public void homeButtonOpensMuseumHome () throws Exception {
		Welcome activity = welcome (null);
		activity.findViewById (R.id.gohome_button).performClick ();
		Intent intent = shadowOf (activity).getNextStartedActivity ();
		assertEquals (Intent.ACTION_VIEW, intent.getAction ());
		assertEquals (Welcome.HOME_URL, intent.getDataString ());
	}
}
