/*
 * Lets page JavaScript send form-encoded POST requests through OkHttp. The requests carry the
 * activity's extra headers, its cookies and the stored user agent, and the response goes to
 * ScriptLoadCallback (post) or PageFetchCallback (submit). Relative URLs are resolved against
 * AppConfig.getSelectedHost(). Headers and cookies are attached only when the target has the same
 * scheme and host. Cookies set by responses are copied by CookieJarImpl into the web view client's
 * cookie map and the activity's cookie manager, so later requests and the WebView both see them.
 * The context must be a MainActivity, because both methods cast it.
 */
package info.zenberex.fwe.kamiaiEn;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.net.ContentHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class JavaScriptInterface {
	// 呼び出し元コンテキスト(アプリ側のActivity)
	public Context    context;
	WebView		  	  webView;

	private SharedPreferences pref;
	/**
	 * Overwritten from activity.webViewClient.extraHeaders on every post or submit, so the
	 * constructor's value is only held until the first request.
	 */
	private HashMap<String, String> extraHeaders;
	private ContentHandler xmlHandler;


	/**
	 * コンテキスト、WebView、ヘッダーを受け取る
	 */
	public JavaScriptInterface(Context context, WebView webView, HashMap<String, String> headers) {
		this.context = context;
		this.webView = webView;
		this.extraHeaders = headers;

		// The "user_pref" preferences supply the USER-AGENT string sent with each request.
		this.pref = context.getSharedPreferences("user_pref", Context.MODE_PRIVATE);
	}

	/**
	 * Exposed to page scripts. success, failed and complete are script text. On an error before
	 * sending, failed followed by complete is run in the page. Otherwise return_value, success and
	 * complete go to ScriptLoadCallback.
	 */
	@JavascriptInterface
	public void post(String url, String param, String return_value, String success, String failed, String complete ) {
		AppConfig.logError(
				"post\n" +
				"url: " + url + "\n" +
						"param: " + param +  "\n" +
						"return_value: " + return_value + "\n" +
						"success: " +success + "\n " +
						"failed: " + failed + "\n" +
						"complete: " + complete
		);

		try {
			// A URL without "://" gets an empty host and is prefixed with the selected host; for
			// example "api/save" becomes getSelectedHost() + "api/save". The new URL call checks
			// the joined string, so a bad result throws MalformedURLException before any request
			// is built.
			String host = url.contains("://") ? new URL(url).getHost() : "";
			if ( host.length() <= 0 ) {
				url = (AppConfig.getSelectedHost() + url);
				new URL(url);
			}

			// If the context is not a MainActivity, the cast throws, and the generic Exception
			// branch runs failed and complete.
			MainActivity activity = ((MainActivity)this.context);

			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(url);
			this.extraHeaders = activity.webViewClient.extraHeaders;
			// Computed once and used for both the header block and the cookie block.
			boolean sameHost = isSelectedHost(url);
			if ( sameHost ) {
				for(Map.Entry<String, String> entry : this.extraHeaders.entrySet()) {
	                requestBuilder.addHeader(entry.getKey(), entry.getValue());
	            }
			}

				// Cookieセット
			if ( sameHost ) {
				// The Cookie header is built as "name=value;" pairs from the web view client's
				// map; for example {a=1, b=2} gives "a=1;b=2;" in the map's iteration order.
				HashMap<String, String> cookieHash = activity.webViewClient.cookies;
				StringBuilder builder = new StringBuilder();
				for(Map.Entry<String, String> entry : cookieHash.entrySet()) {
					builder.append(entry.getKey() + "=" + entry.getValue() + ";");
					// The token is inserted only when param holds an exactly empty field. For
					// example, "x=1&fuel_csrf_token=" with the cookie value abc becomes
					// "x=1&fuel_csrf_token=abc".
					if ( entry.getKey().equals("fuel_csrf_token") ) {
						// postパラメータに含まれている空のfuel_csrf_tokenを置き換える
						boolean is_match = false;
						for ( String value : param.split("&") ) {
							if ( value.startsWith("fuel_csrf_token=") ) {
								if ( value.equals("fuel_csrf_token=") ) {
									is_match = true;
								}
							}
						}
						if ( is_match ) {
							param = param.replace("fuel_csrf_token=", entry.getKey() + "=" + entry.getValue());
						}
					}
				}
				requestBuilder.addHeader("Cookie", builder.toString());
			}

			requestBuilder.addHeader("User-Agent", pref.getString("USER-AGENT", null));

			// param is sent as the body unchanged, so the caller must already have URL-encoded it.
			requestBuilder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), param));

				// CookieをJARに保存
			OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();
			CookieManager cm = new CookieManager();
			cm.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
			CookieJar cookieJar = new CookieJarImpl(cm, this);
			mBuilder.cookieJar(cookieJar); // JARにセットしないとCookieが保存されない

			// enqueue is asynchronous, so this method returns before the response arrives, and
			// ScriptLoadCallback handles the outcome.
			mBuilder.build().newCall( requestBuilder.build() ).enqueue( new ScriptLoadCallback(this, return_value, success, complete, activity) );
		}
		catch ( MalformedURLException e ){
			AppConfig.logMessage("MalformedURLException　" + e.toString());
			// Calls failed then complete by loading a javascript: URL made of both fragments
			// joined together.
			String script = "javascript:" + failed + complete;
			webView.loadUrl(script, null);
		}
		catch ( Exception e ){
			AppConfig.logMessage("Exception　" + e.toString());
			String script = "javascript:" + failed + complete;
			webView.loadUrl(script, null);
		}
	}

	/**
	 * Unlike post, submit does not rewrite fuel_csrf_token and takes no script callbacks. Errors
	 * are only logged, the Cookie header comes from buildCookieString, and the resolved URL goes
	 * to PageFetchCallback.
	 */
	@JavascriptInterface
	public void submit(String url, String param ) {
		try {
			String host = url.contains("://") ? new URL(url).getHost() : "";
			if ( host.length() <= 0 ) {
				url = (AppConfig.getSelectedHost() + url);
				new URL(url);
			}

			MainActivity activity = ((MainActivity)this.context);

			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(url);
			this.extraHeaders = activity.webViewClient.extraHeaders;
			if ( isSelectedHost(url) ) {
				for(Map.Entry<String, String> entry : this.extraHeaders.entrySet()) {
	                requestBuilder.addHeader(entry.getKey(), entry.getValue());
	            }

				requestBuilder.addHeader("Cookie", activity.webViewClient.buildCookieString());
			}
			requestBuilder.addHeader("User-Agent", pref.getString("USER-AGENT", null));
			requestBuilder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), param));

				// CookieをJARに保存
			OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();
			CookieManager cm = new CookieManager();
			cm.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
			CookieJar cookieJar = new CookieJarImpl(cm, this);
			mBuilder.cookieJar(cookieJar); // JARにセットしないとCookieが保存されない

			mBuilder.build().newCall( requestBuilder.build() ).enqueue( new PageFetchCallback(this, activity, url) );
		}
		catch ( MalformedURLException e ){
			AppConfig.logMessage("MalformedURLException　" + e.toString());
		}
		catch ( Exception e ){
			AppConfig.logMessage("Exception　" + e.toString());
		}
	}

	/**
	 * Two URLs count as the same site when protocol and host match, ignoring case; port and path
	 * are not compared. A malformed URL throws, and the callers catch it.
	 */
	private boolean isSelectedHost(String url) throws MalformedURLException {
		URL target = new URL(url);
		URL base = new URL(AppConfig.getSelectedHost());
		return target.getProtocol().equalsIgnoreCase(base.getProtocol())
				&& target.getHost().equalsIgnoreCase(base.getHost());
	}

	/**
	 * A cookie jar that sends nothing with requests and copies every cookie from each response
	 * into the activity's cookie stores.
	 */
	public class CookieJarImpl implements CookieJar {
		JavaScriptInterface owner;

		public CookieJarImpl( CookieManager inCM, JavaScriptInterface inOwner ) {
			owner = inOwner;
		}

		@Override
		public List<Cookie> loadForRequest(HttpUrl url) {
			return new ArrayList<Cookie>();
		}

		@Override
		public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
			// A response with a null URL or a null cookie list is ignored.
			if ( url == null ) {
				// Do nothing
			}
			else if ( cookies == null ) {
				// Do nothing
			}
			else {
				MainActivity activity = (MainActivity)owner.context;
				HashMap<String, String> hm = activity.webViewClient.cookies;
				// When the map is null, a new one is created and assigned back after the loop, so
				// the web view client holds a non-null map after the first saved response.
				if ( hm == null ) {
					hm = new HashMap<String, String>();
				}
				for (  Cookie cookie : cookies  ) {
					// A cookie with an existing name replaces the stored value.
					hm.put( cookie.name(), cookie.value() );
					String value = cookie.name() + "=" + cookie.value() + ";";
					// Each cookie is also handed to the activity's cookieManager as "name=value;"
					// under the selected host, not under the response URL.
					activity.cookieManager.setCookie( AppConfig.getSelectedHost(), value );
				}
				activity.webViewClient.cookies = hm;
			}
		}
	}
}
