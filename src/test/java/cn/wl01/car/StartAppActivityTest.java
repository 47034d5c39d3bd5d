/*
 * Runs the start screen against the shared test server and checks where it goes. Each test builds
 * the activity with Robolectric and waits with TestApp.next for the next started screen; the
 * update test changes the server's ServerState and puts it back in finally so that later tests see
 * the normal version. Dialog texts are read through text.
 */
package cn.wl01.car;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import cn.wl01.app.R;
import cn.wl01.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start screen shows the version, asks the server for the newest one and goes Home;
 * a newer version offers the update, whose file is installed only when signed like this app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppActivityTest {

	@Test
	public void sameVersionShowsItAndGoesHome() {
		// Starts the shared server once; later calls reuse it.
		TestApp.server();
		Activity start = Robolectric.buildActivity(StartAppActivity.class).setup().get();
		assertTrue(TestApp.texts(start).contains("版本V1.0"));
		assertEquals(HomeActivity.class.getName(), TestApp.next().getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void noNetworkGoesHomeWithoutAsking() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app still goes Home and shows the timeout toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(StartAppActivity.class).setup();
		assertEquals(HomeActivity.class.getName(), TestApp.next().getComponent().getClassName());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_timeout_error),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerVersionOffersUpdateAndRefusesAnUnsignedFile() throws Exception {
		ServerState state = TestApp.server().getState();
		String was = state.newestVersion;
		state.newestVersion = "V9.9";
		state.versionContent = "修复了报价的问题";
		try {
			StartAppActivity start = Robolectric.buildActivity(StartAppActivity.class).setup().get();
			// The dialog appears only after the server answers, so the looper is idled until it
			// shows; TestApp fails the wait after ten seconds.
			TestApp.idleUntil(new TestApp.Condition() {
				@Override
				public boolean done() {
					Dialog d = ShadowDialog.getLatestDialog();
					return d != null && d.isShowing();
				}
			});
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("发现新版本", text(dialog, R.id.tv_dialog_title));
			String msg = text(dialog, R.id.tv_dialog_message);
			assertTrue(msg, msg.startsWith("修复了报价的问题") && msg.contains("版本：V9.9"));
			assertEquals("是", text(dialog, R.id.btn_dialog_right));
			// While the dialog waits for a choice, no screen has been started yet.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

			dialog.findViewById(R.id.btn_dialog_right).performClick();
			// Tapping yes downloads the file; the wait ends when the app moves on.
			Intent next = TestApp.next();
			// the server's file was downloaded, but it is not a package signed like this app
			File file = new File(Environment.getExternalStorageDirectory(), "vhc_dev.apk");
			// The saved file must match the server's bytes exactly, so the failure toast below is
			// not a download error.
			assertTrue(Arrays.equals(state.updateFile, Files.readAllBytes(file.toPath())));
			assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
			assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(start.isFinishing());
		} finally {
			// Restored even when an assertion fails, since every test in the run shares the
			// server.
			state.newestVersion = was;
			state.versionContent = "";
		}
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
