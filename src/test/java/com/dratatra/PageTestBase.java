package com.dratatra;

import android.app.Activity;
import android.webkit.WebView;

import com.dratatra.entity.User;
import com.dratatra.model.UserModel;
import com.dratatra.view.CustomJavascriptInterface;
import com.dratatra.view.CustomWebView;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Screens that show a page in the app's CustomWebView: the page's side is played by the test
 * (its bridge calls, its load finishing); what the app loads is read from the web view.
 */
public abstract class PageTestBase extends AppTestBase {

	/** The web view inside the screen's CustomWebView (id webView). */
	protected static WebView web(Activity activity) {
		return ((CustomWebView) activity.findViewById(R.id.webView)).getPullRefreshWebView().getRefreshableView();
	}

	protected static String url(WebView web) {
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The page calls Android.LLReadJSFunction(type, name, param). */
	protected static void js(WebView web, String type, String name, String param) {
		((CustomJavascriptInterface) shadowOf(web).getJavascriptInterface("Android")).LLReadJSFunction(type, name, param);
	}

	/** The web view reports that its page has finished loading. */
	protected static void finished(WebView web) {
		shadowOf(web).getWebViewClient().onPageFinished(web, url(web));
	}

	protected void waitUrl(final WebView web, final String prefix) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return url(web) != null && url(web).startsWith(prefix);
			}
		});
	}

	/** Signs in a new QQ account at the server, as LoginActivity does after the QQ stand-in. */
	protected User login(String nickName) {
		User user = new User();
		user.setAccount("t2-" + System.nanoTime());
		user.setUserType(1);
		user.setNickName(nickName);
		UserModel.save(app, user);
		return UserModel.login(app);
	}
}
