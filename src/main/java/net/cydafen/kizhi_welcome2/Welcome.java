/*
 * Shows a start screen whose WebView first displays the bundled welcome page and then, if the
 * network fetch succeeds, the same page with downloaded news spliced in. Three buttons open the
 * Exe or Qui activity, or pass HOME_URL to an outside viewer. GetPromo runs the fetch:
 * onPreExecute reads and shows the local page on the UI thread, doInBackground merges the news,
 * and onPostExecute shows the result.
 */
package net.cydafen.kizhi_welcome2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

public class Welcome extends Activity {
	/**
	 * This is the base URL for loaded HTML, so relative links and images resolve inside the assets
	 * welcome folder.
	 */
	public static final String WELCOME_BASE = "file:///android_asset/welcome/";
	public static final String WELCOME_PAGE = "welcome/page.html";
	public static final String NEWS_URL = "http://museum.example/welcome/welcome.xml";
	public static final String HOME_URL = "http://museum.example/?welcome";
	GetPromo gene;
	public WebView webview;
	GoTo goto_kizhi = new GoTo (HOME_URL);
	StartExe exe = new StartExe (this);
	StartQui qui = new StartQui (this);

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		
		setContentView (R.layout.welcome);
		this.webview = findViewById (R.id.welcome_webview);

		View but1 = findViewById (R.id.start_button);
		but1.setOnClickListener (exe);
		View but2 = findViewById (R.id.gohome_button);
		but2.setOnClickListener (goto_kizhi);
		View but3 = findViewById (R.id.game_button);
		but3.setOnClickListener (qui);

		gene = new GetPromo ();
		gene.execute ();
	}

	/**
	 * Asynchronously connect to the internet to get news from server. If connection failed, display promo page. 
	 */
	private class GetPromo extends AsyncTask <String, Void, String> {
		String promo;

		/**
		 * Runs on the UI thread before the fetch, so the local page appears at once and promo is
		 * set before doInBackground reads it.
		 */
		@Override protected void onPreExecute () {
			StringBuilder text = new StringBuilder ();
	    	try {
	            InputStream is = getAssets ().open (WELCOME_PAGE);
	            InputStreamReader isr = new InputStreamReader (is);
	            BufferedReader reader = new BufferedReader (isr);
	            String line;
	            while ((line=reader.readLine ()) != null) text.append (line + "\n");
	            reader.close ();
	            promo = text.toString ();
	    		webview.loadDataWithBaseURL (WELCOME_BASE, promo, "text/html", "UTF-8", null);
	    	} catch (Exception e) {
	    		;
	        }
		}
		@Override protected String doInBackground (String... par) {
    		StringBuilder text = new StringBuilder ();
    		try {
                URI uri = new URI (NEWS_URL);
                InputStreamReader isr = new InputStreamReader (uri.toURL ().openStream ());
                BufferedReader reader = new BufferedReader (isr);
                String line;
                while ((line=reader.readLine ()) != null) text.append (line + "\n");
                reader.close ();
    			String news = text.toString ();
    			// The news replaces the "<!-- *** -->" marker only when the page has that marker
    			// and the download carries "<!-- OK! -->". Otherwise promo is returned unchanged.
    			// If the local page failed to load, promo is null, this call throws, and the catch
    			// returns null.
    			if (promo.contains ("<!-- *** -->") && news.contains ("<!-- OK! -->")) 
    				promo = promo.replace ("<!-- *** -->", news);
    			return promo;
    		} catch (Exception e) {
    			Log.d ("kizhi","@gene exception "+e.toString ());
    			// A null result tells onPostExecute to keep the local page that is already shown.
    			return null;
    		}
		}
		@Override protected void onPostExecute (String html) {
			if (html != null) webview.loadDataWithBaseURL (WELCOME_BASE, html, "text/html", "UTF-8", null);
		}
	}
	
	class GoTo implements View.OnClickListener {
		Uri uri;
		public GoTo (String address) {
			uri = Uri.parse (address);
		}
		public void onClick (View v) {
			// ACTION_VIEW hands the URL to whatever app handles it, outside this activity.
			Intent intent = new Intent (Intent.ACTION_VIEW, uri);
			startActivity (intent);
		}
	}
	class StartExe implements View.OnClickListener {
		Welcome that;
		public StartExe (Welcome parent) {
			that = parent;
		}
		public void onClick (View v) {
			// The parent Welcome serves as the Context for the explicit intent.
			Intent i = new Intent (that, Exe.class);
			startActivity (i);
		}
	}
	class StartQui implements View.OnClickListener {
		Welcome that;
		public StartQui (Welcome parent) {
			that = parent;
		}
		public void onClick (View v) {
			Intent i = new Intent (that, Qui.class);
			startActivity (i);
		}
	}
}
