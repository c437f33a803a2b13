package com.ls.sjdtbz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ls.sjdtbz.stub.ReplyServer;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server, points the app at it, and waits for the app's background requests. */
public abstract class AppTestSupport {
	protected StandInServer server;
	private ReplyServer failing;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		System.setProperty("sjdtbz.server", server.baseUrl());
		ZZApplication.isRealShowAd = false;
		ZZApplication.isContentJiaMi = false;
	}

	@After
	public void stopServer() {
		System.clearProperty("sjdtbz.server");
		server.stop();
		if (failing != null) failing.stop();
	}

	/** Points the app at a test-side server that answers every request with a failure reply. */
	protected void answerFailure() throws IOException {
		failing = new ReplyServer(path -> "{\"code\":\"1\",\"msg\":\"error\",\"res\":{},\"data\":{}}");
		System.setProperty("sjdtbz.server", failing.baseUrl());
	}

	/** Stores a signed-in user with the given vipState, as a login would. */
	public static SharedPreferencesSettings storeLogin(String vipState) {
		SharedPreferencesSettings sps = new SharedPreferencesSettings(RuntimeEnvironment.getApplication());
		sps.setPreferenceValue("tokenid", "token");
		sps.setPreferenceValue("userPhone", "13800000000");
		sps.setPreferenceValue("vipState", vipState);
		return sps;
	}

	/** The system's permission dialog, answered "allow" or "deny". */
	public static void answerPermissions(Activity activity, boolean allow) {
		Intent ask = shadowOf(activity).getNextStartedActivity();
		String[] perms = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		if (allow) {
			shadowOf(activity.getApplication()).grantPermissions(perms);
		}
		int[] results = new int[perms.length];
		Arrays.fill(results, allow ? 0 : -1);
		shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", perms)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
	}

	/** Runs the main looper until the condition holds (requests run on worker threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
