/*
 * Holds app-wide state: static fields that the constructor loads from the package's private
 * preferences and that the small static setters write back, plus per-instance database helpers and
 * two HTTP clients. Every request either client sends is first rewritten by toServer, which swaps
 * in the scheme, host and port of the "server" preference when it is set. The static helpers
 * depend on prefs and context, which only the constructor assigns, so a BaseValues must exist
 * before they run; MainActivity creates one first in onCreate. The URL parameter helpers add the
 * language and app version to requests.
 */
package com.garrivia.chickenfree.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations_Clearables;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations_Collections;
import com.google.android.gms.auth.api.signin.GoogleSignInStandIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import java.net.URI;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * App-wide values and helpers: the preferences, flags and counters the screens share, the local
 * stores, the HTTP clients and the URL parameters every request carries.
 */
public class BaseValues
{

	/**
	 * Assigned only by the constructor; toServer checks it for null, but the static setters and
	 * the onboarding check in MainActivity use it directly.
	 */
	public static SharedPreferences prefs;
	private static Context context;

	public static String selected_language = "en";
	public static boolean logged_in = false;
	public static boolean google_logged_in = false;
	public static boolean fb_logged_in = false;
	/**
	 * Screens navigate with the NavController; the fragment-transaction branches are the old way.
	 */
	public static boolean newTransition = true;
	public static boolean firstWearNotification = true;
	public static boolean first_fork = true;
	public static int favcount = 0;
	public static String simcountry = "";
	public static boolean refresh_favourites = false;
	public static String shoppingListTitle = "Shopping list";
	public static String sheduleMealTitle = "Schedule meal";
	/**
	 * No code sets premium: the print and favourite limits stay in force.
	 */
	public static boolean premium = false;
	public static boolean premiumOptionAvailable = true;
	public static int trialLeftPrint = 3;
	public static boolean debugging = false;
	public static boolean isPhone = true;
	public static boolean mealPlanCreated = false;

	private static final Pattern SCHEME_HOST_PORT = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*");

	public DB_Sqlite_Operations db_sqlite_operations;
	public DB_Sqlite_Operations_Collections db_sqlite_operations_collections;
	public DB_Sqlite_Operations_Clearables db_sqlite_operations_clearables;
	private final AsyncHttpClient asyncHttpClient;
	private final SyncHttpClient syncHttpClient;

	/**
	 * The two extra arguments are passed as null by every caller and are not used.
	 */
	public BaseValues(Context context, Object unused1, Object unused2)
	{
		// Prefers the application context, so the static field does not keep the passed activity
		// alive; logAnalytics reads it later.
		BaseValues.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		selected_language = prefs.getString("lang", "en");
		firstWearNotification = prefs.getBoolean("firstWearNotification", true);
		first_fork = prefs.getBoolean("first_fork", true);
		favcount = prefs.getInt("favcount", 0);
		trialLeftPrint = prefs.getInt("trialLeftPrint", 3);
		simcountry = Locale.getDefault().getCountry();
		// Screens below the large size class count as phones.
		isPhone = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				< Configuration.SCREENLAYOUT_SIZE_LARGE;
		// An account already present at startup counts as signed in without a new sign-in.
		google_logged_in = new GoogleSignInStandIn(context).getAccount() != null;
		logged_in = google_logged_in || fb_logged_in;

		db_sqlite_operations = new DB_Sqlite_Operations(context);
		db_sqlite_operations_collections = new DB_Sqlite_Operations_Collections(context);
		db_sqlite_operations_clearables = new DB_Sqlite_Operations_Clearables(context);

		// Both clients send every request through toServer, so the "server" setting reaches all
		// of them.
		asyncHttpClient = new AsyncHttpClient()
		{
			@Override
			protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context)
			{
				// The URI is rewritten before the superclass sends the request, so every get and
				// post through this client goes to the configured server.
				redirect(uriRequest);
				return super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
			}
		};
		syncHttpClient = new SyncHttpClient()
		{
			@Override
			protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context)
			{
				redirect(uriRequest);
				return super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
			}
		};
	}

	private void redirect(HttpUriRequest uriRequest)
	{
		// Only an HttpRequestBase lets its URI be replaced; other request types are sent
		// unchanged.
		if (uriRequest instanceof HttpRequestBase)
		{
			((HttpRequestBase) uriRequest).setURI(URI.create(toServer(uriRequest.getURI().toString())));
		}
	}

	/**
	 * With the "server" preference set (e.g. "http://127.0.0.1:8123"), the URL's scheme, host and
	 * port are replaced by the server's and its path and query are kept. Unset or empty, the URL
	 * is returned unchanged.
	 */
	public String toServer(String url)
	{
		// A null prefs means no constructor has run yet, and the URL is returned as is.
		String server = prefs == null ? null : prefs.getString("server", null);
		if (url == null || server == null || server.isEmpty())
		{
			return url;
		}
		Matcher serverMatcher = SCHEME_HOST_PORT.matcher(server);
		Matcher urlMatcher = SCHEME_HOST_PORT.matcher(url);
		if (!serverMatcher.find() || !urlMatcher.find())
		{
			return url;
		}
		return serverMatcher.group() + url.substring(urlMatcher.end());
	}

	public AsyncHttpClient get_asyncObj()
	{
		return asyncHttpClient;
	}

	public SyncHttpClient get_syncObj()
	{
		return syncHttpClient;
	}

	/**
	 * The app's parameters for a URL that already has a query.
	 */
	public String append_UrlParameters()
	{
		// With selected_language "en" this gives "&lang=en&appversion=1"; the language is not
		// URL-encoded.
		return "&lang=" + selected_language + "&appversion=1";
	}

	/**
	 * The app's parameters for a URL without a query.
	 */
	public String getUrlParameters()
	{
		return "?lang=" + selected_language + "&appversion=1";
	}

	/**
	 * The second argument is not used: any active, connected network counts.
	 */
	public static boolean isOnline(Context context, boolean unused)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Logs the category as the event name with the action and label as parameters. The last
	 * argument is not used.
	 */
	public static void logAnalytics(String category, String action, String label, boolean unused)
	{
		Bundle params = new Bundle();
		params.putString("action", action);
		params.putString("label", label);
		// Event names allow only letters, digits and underscores, so every other character becomes
		// "_"; for example, MainActivity's "On boarding" is logged as "On_boarding".
		FirebaseAnalytics.getInstance(context).logEvent(category.replaceAll("[^A-Za-z0-9_]", "_"), params);
	}

	public static void IncrFavCount()
	{
		favcount++;
		// Written at once with apply, so the count survives a restart even though the write
		// finishes in the background.
		prefs.edit().putInt("favcount", favcount).apply();
	}

	public static void setFirstFork(boolean firstFork)
	{
		first_fork = firstFork;
		prefs.edit().putBoolean("first_fork", firstFork).apply();
	}

	/**
	 * Uses up one print (or save as PDF) trial; the count never goes below 0.
	 */
	public static void DecrementTrialsCountPrint()
	{
		if (trialLeftPrint > 0)
		{
			trialLeftPrint--;
		}
		// The value is written back even when it was already 0.
		prefs.edit().putInt("trialLeftPrint", trialLeftPrint).apply();
	}

	/**
	 * Tells the server that an ingredient (or "1" for all of them) was added to or removed from
	 * the shopping list.
	 */
	public void sendShoppingListData(Context context, String shortCode, String ingredient, boolean added)
	{
		try
		{
			// Both values are encoded as UTF-8; a null shortCode or ingredient makes encode throw,
			// the catch logs it, and nothing is sent.
			String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT))
					+ "?type=shoppinglist&code=" + URLEncoder.encode(shortCode, "UTF-8") + "&ingredient="
					+ URLEncoder.encode(ingredient, "UTF-8") + "&added=" + added + append_UrlParameters();
			get_asyncObj().get(context, url, new LoggingHandler("shoppinglist"));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void sendMealPlannerData(String url)
	{
		// The URL is sent as given; no app parameters are appended here.
		get_asyncObj().get(url, new LoggingHandler("mealplanner"));
	}

	/**
	 * The server's answer to an upload only gets logged.
	 */
	private static class LoggingHandler extends AsyncHttpResponseHandler
	{
		/**
		 * The log tag shows which upload a result belongs to.
		 */
		private final String tag;

		LoggingHandler(String tag)
		{
			this.tag = tag;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
		{
			Log.d(tag, "sent: " + statusCode);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
		{
			Log.e(tag, "failed: " + statusCode, error);
		}
	}
}
