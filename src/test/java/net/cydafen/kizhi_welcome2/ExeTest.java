/*
 * Robolectric tests for the Exe and Qui web activities opened from the welcome screen. Each test
 * builds an activity and calls its JavaScript bridge (jsi, or the interface registered as
 * "Android") straight from Java. It then reads what the page would receive through the WebView
 * shadow's last loaded URL. The sound tests depend on the media durations set before each test,
 * and on idling the main looper so callbacks into the page have run before they are checked.
 */
package net.cydafen.kizhi_welcome2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith (RobolectricTestRunner.class)
public class ExeTest {
	@Before public void sounds () {
		// Every media source, whatever its name, reports a 3000 ms duration and no preparation
		// delay, so a loaded sound is ready at once and sound_duration reads 3.
		ShadowMediaPlayer.setMediaInfoProvider (source -> new ShadowMediaPlayer.MediaInfo (3000, 0));
	}

	/** Clicks a button of the welcome screen and starts the activity it asks for. */
	ActivityController<? extends Activity> started (int button) {
		Welcome welcome = Robolectric.buildActivity (Welcome.class).setup ().get ();
		welcome.findViewById (button).performClick ();
		// Robolectric only records started intents, so the target is rebuilt here from the
		// intent's component class name, with the same intent.
		Intent intent = shadowOf (welcome).getNextStartedActivity ();
		try {
			Class<? extends Activity> type = Class.forName (intent.getComponent ().getClassName ()).asSubclass (Activity.class);
			return Robolectric.buildActivity (type, intent).setup ();
		} catch (ClassNotFoundException e) {
			throw new AssertionError (e);
		}
	}

	ShadowWebView web (Activity activity) {
		return shadowOf ((WebView) activity.findViewById (R.id.webview));
	}

	String called (Activity activity) {
		// Runs whatever is queued on the main looper first, so a URL the activity posts there is
		// loaded before the last URL is read.
		shadowOf (Looper.getMainLooper ()).idle ();
		return web (activity).getLastLoadedUrl ();
	}

	@Test public void startButtonOpensExePageForScreenSize () {
		Activity small = started (R.id.start_button).get ();
		assertTrue (small instanceof Exe);
		assertTrue (((WebView) small.findViewById (R.id.webview)).getSettings ().getJavaScriptEnabled ());
		assertTrue (web (small).getJavascriptInterface ("Android") instanceof Exe.JsObject);
		// The default qualifiers give the small-screen page. After switching to a 1024x768 dp
		// screen, an Exe built afterwards loads index.html, so the page is chosen when the
		// activity is created.
		assertEquals ("file:///android_asset/exe/index_xs.html", web (small).getLastLoadedUrl ());
		RuntimeEnvironment.setQualifiers ("w1024dp-h768dp");
		assertEquals ("file:///android_asset/exe/index.html", web (started (R.id.start_button).get ()).getLastLoadedUrl ());
	}

	@Test public void loadXmlReadsAssetsAndLogsWhatIsMissing () throws Exception {
		Exe exe = Robolectric.buildActivity (Exe.class).setup ().get ();
		try (InputStream in = exe.getAssets ().open ("exe/items.xml")) {
			assertEquals (new String (in.readAllBytes (), StandardCharsets.UTF_8), exe.jsi.load_xml ("exe/items.xml"));
		}
		// A missing asset yields an empty string rather than an exception, and leaves a kizhi log
		// entry containing @load_xml.
		assertEquals ("", exe.jsi.load_xml ("exe/none.xml"));
		exe.jsi.hello ("page up");
		assertTrue (ShadowLog.getLogsForTag ("kizhi").stream ().anyMatch (log -> log.msg.contains ("@load_xml")));
		assertTrue (ShadowLog.getLogsForTag ("kizhi").stream ().anyMatch (log -> log.msg.endsWith ("page up")));
	}

	@Test public void speakerPlaysPausesAndCompletes () {
		ActivityController<Exe> controller = Robolectric.buildActivity (Exe.class).setup ();
		Exe exe = controller.get ();
		// With nothing loaded the toggle returns 0. After a load, the first toggle returns 1 and
		// the next returns 2.
		assertEquals (0, exe.jsi.sound_play_stop ());
		exe.jsi.sound_load ("church.ogg");
		assertEquals ("javascript:exe.speaker.can_speak();", called (exe));
		assertEquals (3, exe.jsi.sound_duration ());
		assertEquals (1, exe.jsi.sound_play_stop ());
		assertEquals (2, exe.jsi.sound_play_stop ());
		exe.jsi.sound_play ();
		// 1500 ms into the 3000 ms sound, sound_current reads 1, so positions come back in whole
		// seconds.
		shadowOf (Looper.getMainLooper ()).idleFor (Duration.ofMillis (1500));
		assertEquals (1, exe.jsi.sound_current ());
		assertEquals (1, exe.jsi.sound_state ());
		exe.jsi.sound_rewind ();
		shadowOf (Looper.getMainLooper ()).idle ();
		assertEquals (0, exe.jsi.sound_current ());
		// Counting from 0 after the rewind, 3500 ms passes the 3000 ms end, so completion sends
		// completed to the page and the state becomes 2.
		shadowOf (Looper.getMainLooper ()).idleFor (Duration.ofMillis (3500));
		assertEquals ("javascript:exe.speaker.completed();", called (exe));
		assertEquals (2, exe.jsi.sound_state ());

		exe.jsi.sound_load ("bells.ogg");
		assertEquals ("javascript:exe.speaker.can_speak();", called (exe));
		exe.jsi.sound_play ();
		exe.jsi.sound_stop ();
		assertEquals (2, exe.jsi.sound_state ());
		exe.jsi.sound_play ();
		// Pausing the activity while a sound plays also sends completed to the page, but leaves
		// the state at 0 rather than 2.
		controller.pause ();
		assertEquals ("javascript:exe.speaker.completed();", called (exe));
		assertEquals (0, exe.jsi.sound_state ());
	}

	@Test public void missingSoundIsLoggedWithoutCallback () {
		Exe exe = Robolectric.buildActivity (Exe.class).setup ().get ();
		String page = called (exe);
		exe.jsi.sound_load ("none.ogg");
		// The last URL is unchanged, so a sound that fails to load never calls can_speak on the
		// page.
		assertEquals (page, called (exe));
		assertTrue (ShadowLog.getLogsForTag ("kizhi").stream ().anyMatch (log -> log.msg.contains ("@sound_load")));
	}

	@Test public void gameButtonOpensQuiWithSoundsFromExe () throws Exception {
		Activity qui = started (R.id.game_button).get ();
		assertTrue (qui instanceof Qui);
		assertTrue (((WebView) qui.findViewById (R.id.webview)).getSettings ().getJavaScriptEnabled ());
		assertEquals ("file:///android_asset/qui/index.html", web (qui).getLastLoadedUrl ());
		Qui.JsObject bridge = (Qui.JsObject) web (qui).getJavascriptInterface ("Android");
		assertTrue (bridge.load_xml ("qui/questions.xml").contains ("sound=\"bells.ogg\""));
		bridge.sound_load ("bells.ogg");
		// Qui's bridge reports to the same exe.speaker object that Exe's page uses.
		assertEquals ("javascript:exe.speaker.can_speak();", called (qui));
		assertEquals (1, bridge.sound_play_stop ());
	}
}
