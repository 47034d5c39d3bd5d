/*
 * Checks that a single PopDialog shared by two activities keeps one dialog in play. It is shown on
 * the first screen and then on the second, and a single hide afterwards leaves the first screen's
 * dialog no longer showing.
 */
package cn.wl01.car.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The loading dialog that every screen and the photo upload (one dialog for all screens) show. */
@RunWith(RobolectricTestRunner.class)
public class PopDialogTest {
	@Test
	public void showingOnAnotherScreenHidesTheFirstScreensDialog() {
		Activity first = Robolectric.setupActivity(Activity.class);
		Activity second = Robolectric.setupActivity(Activity.class);
		PopDialog pop = new PopDialog(first);
		pop.show(first, 1);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		pop.show(second, 1);
		pop.hide();
		assertFalse(shown.isShowing());
	}
}
