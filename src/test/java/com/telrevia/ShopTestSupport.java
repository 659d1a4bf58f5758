package com.telrevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.lakala_pos.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the shop server stand-in for each test, points the JVM's proxy at it, and drives screens. */
public abstract class ShopTestSupport {
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = new ShopServer(new File("stubs/shop-data.json"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds; background tasks post their results there. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** The text of the latest toast, which BaseActivity shows in its own view. */
	public static String toast() {
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		View view = ShadowToast.getLatestToast().getView();
		return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(R.id.toast_tv)).getText().toString();
	}

	public static void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(toast()));
	}

	/** Logs in through LoginActivity against the stand-in; the session is stored before the expiry refusal. */
	public static Activity login(String mobile, String password) throws Exception {
		ShadowToast.reset();
		Activity login = Robolectric.buildActivity(com.telrevia.activity.LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.et_login_username)).setText(mobile);
		((TextView) login.findViewById(R.id.et_login_userpassword)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("软件使用时间到期，请联系代理商续费!");
		return login;
	}

	public static Activity loginAsCashier() throws Exception {
		return login("13800000001", "123456");
	}

	/** Opens the sales screen from its home tile and waits for the sync it runs as it opens to fill its goods grid. */
	public static com.telrevia.activity.BusinessActivity openSalesScreen() throws Exception {
		Activity home = Robolectric.buildActivity(com.telrevia.activity.HomePageActivity.class).setup().get();
		home.findViewById(R.id.iv_business).performClick();
		com.telrevia.activity.BusinessActivity sales = next(home, com.telrevia.activity.BusinessActivity.class);
		android.widget.GridView grid = sales.findViewById(R.id.gv_goods_details);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		return sales;
	}

	/** Opens the screen the activity started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The visible texts on a screen, in layout order. */
	public static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0) {
				text = ((TextView) view).getHint() == null ? "" : "[" + ((TextView) view).getHint() + "]";
			}
			return text.length() > 0 ? text + "\n" : "";
		}
		StringBuilder out = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.append(texts(group.getChildAt(i)));
			}
		}
		return out.toString();
	}
}
