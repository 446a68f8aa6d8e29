/*
 * Hosts a WebView that runs a bundled HTML page and gives its scripts a bridge, window.Android, to
 * read asset text and drive one shared MediaPlayer held in spk. onCreate picks the page by screen
 * size and loads it through WebViewRun, which registers the bridge first. Player events come back
 * to the page as posted javascript: URLs, and onPause and onDestroy release the player.
 */
package net.cydafen.kizhi_welcome2;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Exe extends Activity {
	private static final String TAG = "kizhi";
	public static final String START_BASE = "file:///android_asset/";
	public static final String START_URL = "exe/index.html";
	public static final String START_URL_XS = "exe/index_xs.html";

	WebView webview;
	TextView textview;
    AssetManager ass;
    MediaPlayer spk;
    JsObject jsi = new JsObject ();

    // dimensions
	int h = 0;
	int w = 0;
	
    @Override 
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.exe);

        ass = getAssets ();

        webview = findViewById (R.id.webview);
        Point size = new Point ();
        getWindowManager().getDefaultDisplay ().getSize (size);
      	// A side below its threshold selects the simplified page: 540x960 has w=540<600 and gets
      	// index_xs.html, while 1280x800 passes both checks and gets index.html. onCreate is
      	// already on the UI thread, so the loader runs at once.
      	w = size.x; h = size.y;
        
      	// small screen - simplified layout
        if (w < 600 || h < 500) this.runOnUiThread (new WebViewRun (START_BASE + START_URL_XS));
        else this.runOnUiThread (new WebViewRun (START_BASE + START_URL));
    }

    /**
     * JavaScript controls
     */
    class JsObject implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    	
    	/** Returns whole XML as string */
    	@JavascriptInterface
    	public String load_xml (String path) throws IOException {
    		// Lines are rejoined with "\n", so the text always ends in a newline. Any failure is
    		// logged, and the text read so far, possibly empty, is returned instead of an
    		// exception.
    		StringBuilder text = new StringBuilder ();
    		try {
    	        InputStream is = ass.open (path);
    	        InputStreamReader isr = new InputStreamReader (is);
    	        BufferedReader reader = new BufferedReader (isr);
    	        String line;
    	        while ((line=reader.readLine ()) != null) text.append (line + "\n");
    	        reader.close ();
    		} catch (Exception e) {
    			Log.d(TAG,"JSObject @load_xml try: "+e.toString ());
    		}
    		return text.toString ();
        }
    	
        /** Load the file into the player */
        @JavascriptInterface
    	public void sound_load (String src) {
        	try {
        		// Releasing the previous player first keeps at most one player alive.
        		if (spk != null) { if (spk.isPlaying ()) spk.stop (); spk.release (); }
        		spk = new MediaPlayer ();
        		spk.setOnCompletionListener (this);
        		spk.setOnPreparedListener (this);
        		spk.setOnErrorListener (this);
                // src is relative to the assets "exe/" folder. If opening or preparing fails, spk
                // is left as a new player with no media.
                AssetFileDescriptor dsc = ass.openFd ("exe/"+src);
                spk.setDataSource (dsc.getFileDescriptor (), dsc.getStartOffset (), dsc.getLength ());
                dsc.close ();
                spk.prepare ();
        	} catch (Exception e) {
    			Log.d(TAG,"JSObject @sound_load try: "+e.toString ());
        	}
        }
        /**
         * Toggles playback and returns the resulting state in sound_state's codes: 0 without a
         * player, 2 after pausing a playing sound, 1 after starting a stopped one.
         */
        @JavascriptInterface public int sound_play_stop () {
        	int state = 0;
        	if (spk == null) state = 0;
        	else if (spk.isPlaying ()) { state = 2; spk.pause (); }
        	else { state = 1; spk.start (); }
        	return state;
        }
        /** Play loaded sound */
        @JavascriptInterface public void sound_play () {
        	if (spk != null) if (!spk.isPlaying ()) spk.start ();
        }
        /** Stop playing sound */
        @JavascriptInterface public void sound_stop () {
        	if (spk != null) if (spk.isPlaying ()) spk.pause ();
        }
        /** @returns 0 - no player, 1 - playing, 2 - not playing */
        @JavascriptInterface public int sound_state () {
        	if (spk == null) return 0;
        	return (spk.isPlaying ())? 1 : 2;
        }
        /** Sound duration */
        @JavascriptInterface public int sound_duration () {
        	// Milliseconds are truncated to whole seconds, so 95800 ms gives 95.
        	return (spk == null)? 0 : spk.getDuration ()/1000;
        }
        /** Current sound time */
        @JavascriptInterface public int sound_current () {
        	return (spk == null)? 0 : spk.getCurrentPosition ()/1000;
        }
        /** Rewind */
        @JavascriptInterface public void sound_rewind () {
        	if (spk != null) spk.seekTo (0);
        }

        // debugging
        /** Simply prints string */
        @JavascriptInterface
        public void hello (String msg) {
        	Log.d (TAG,"JsObject @hello: "+msg);
        }
        
        // CALLBACKS
        @Override public void onPrepared (MediaPlayer mp) {
        	// Posting to the WebView runs the script on its UI thread, and a javascript: URL
        	// executes in the loaded page.
        	webview.post (new JSCallback ("javascript:exe.speaker.can_speak();",webview));
        }
        @Override public void onCompletion (MediaPlayer mp) {
        	webview.post (new JSCallback ("javascript:exe.speaker.completed();",webview));
        }
        /**
         * Returning true marks the error as handled, so MediaPlayer sends no completion callback
         * and the page is not told completed().
         */
        @Override public boolean onError (MediaPlayer mp, int what, int extra) {
        	return true;
        }
    }

    /**
     * Wrapper for {@link WebView#loadUrl} as {@link Runnable}
     */
    class WebViewRun implements Runnable {
    	String url;
    	public WebViewRun (String address) { url = address; }
    	@Override
    	public void run () {
    		WebSettings ws = webview.getSettings ();
    		ws.setUseWideViewPort (true);
    		ws.setLoadWithOverviewMode (true);
    	  	ws.setJavaScriptEnabled (true);
    		ws.setBuiltInZoomControls (true);
    		ws.setDisplayZoomControls (false);
    		// The bridge is registered before loadUrl so the page's scripts find window.Android
    		// from the first load.
    		webview.addJavascriptInterface (jsi, "Android");
    		webview.loadUrl (url);
    	}
    }
    
    /**
     * Wrapper for a JavaScript call as {@link Runnable}
     */
    class JSCallback implements Runnable {
    	String script;
    	WebView webview;
    	public JSCallback (String js, WebView view) {
    		script = js;
    		webview = view;
    	}
		@Override
		public void run() {
			webview.loadUrl (script);
		}
    }

    @Override protected void onPause () {
    	super.onPause ();
    	// Only a playing sound is torn down. The page is told completed() and spk is cleared, so
    	// later bridge calls report no player. A paused sound keeps its player.
    	if (spk != null) if (spk.isPlaying ()) {
    		spk.stop ();
    		spk.release ();
    		jsi.onCompletion (null);
    		spk = null;
    	}
    }

    @Override protected void onDestroy () {
    	super.onDestroy ();
    	if (spk != null) { spk.release (); spk = null; }
    }
}
