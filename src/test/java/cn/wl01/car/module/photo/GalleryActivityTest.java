/*
 * Tests the photo picker against a stub media store registered under the media store's authority.
 * The picker lists every photo, groups them by folder in a popup, and opens a preview screen for a
 * result. The preview's result code is handed back to the picker by hand with receiveResult. The
 * picker is expected to set that code and the chosen path as its own result and finish.
 */
package cn.wl01.car.module.photo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.wl01.app.R;
import cn.wl01.car.TestApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 选择图片: the albums on the device's storage, one photo looked at, chosen or deleted. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
	static final String SHOT = "/sdcard/Pictures/Screenshots/s1.jpg";

	/** The device's media store: two photos in Camera, one in Screenshots. */
	public static class Media extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "/sdcard/DCIM/Camera/c2.jpg", "1", "Camera" });
			c.addRow(new Object[] { SHOT, "2", "Screenshots" });
			c.addRow(new Object[] { "/sdcard/DCIM/Camera/c1.jpg", "1", "Camera" });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static GalleryActivity gallery() {
		TestApp.server();
		// Registers the stub under the media store's authority so the picker's queries reach it.
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		final GridView grid = (GridView) g.findViewById(R.id.gv_phone);
		// The photos load asynchronously, and the grid gets its adapter only once they are in.
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return grid.getAdapter() != null;
			}
		});
		return g;
	}

	/** All photos, then one album; a photo chosen is handed back with its path. */
	@Test
	public void photoChosenFromAlbum() {
		GalleryActivity g = gallery();
		GridView grid = (GridView) g.findViewById(R.id.gv_phone);
		assertEquals(3, grid.getAdapter().getCount());
		g.findViewById(R.id.btn_getall).performClick();
		ListView folders = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_folder);
		// The two folders in the rows give three entries here, with Screenshots at position 2.
		assertEquals(3, folders.getAdapter().getCount());
		View screenshots = folders.getAdapter().getView(2, null, folders); // names cut to 10
		// Folder names are cut to 10 characters, so the 11-character Screenshots shows as
		// Screenshot.
		assertEquals("Screenshot", ((TextView) screenshots.findViewById(R.id.tv_flodername)).getText().toString());
		folders.performItemClick(screenshots, 2, 0);
		assertEquals(1, grid.getAdapter().getCount());

		// The filtered grid now holds only the screenshot, so position 0 is SHOT. The picker opens
		// the preview for a result with request code 202 and the path in pickphoto_local_tag.
		grid.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult look = shadowOf(g).getNextStartedActivityForResult();
		assertEquals(202, look.requestCode);
		assertEquals(SHOT, look.intent.getStringExtra("pickphoto_local_tag"));
		PhotoSelectActivity p = Robolectric.buildActivity(PhotoSelectActivity.class, look.intent).setup().get();
		// Without a pickphoto_showdel extra the preview offers delete.
		assertEquals(View.VISIBLE, p.findViewById(R.id.btn_delete).getVisibility());
		p.findViewById(R.id.btn_ok).performClick();
		assertEquals(2021, shadowOf(p).getResultCode());
		// The preview's result is handed to the picker by hand; the picker must set the same code
		// and path as its own result and finish.
		shadowOf(g).receiveResult(look.intent, 2021, shadowOf(p).getResultIntent());
		assertEquals(2021, shadowOf(g).getResultCode());
		assertEquals(SHOT, shadowOf(g).getResultIntent().getStringExtra("pickphoto_local_tag"));
		assertTrue(g.isFinishing());
	}

	/** Delete is passed on (2023); a picture only looked at offers no delete. */
	@Test
	public void deleteAndViewOnly() {
		GalleryActivity g = gallery();
		((GridView) g.findViewById(R.id.gv_phone)).performItemClick(null, 1, 0);
		Intent look = shadowOf(g).getNextStartedActivityForResult().intent;
		PhotoSelectActivity p = Robolectric.buildActivity(PhotoSelectActivity.class, look).setup().get();
		p.findViewById(R.id.btn_delete).performClick();
		assertEquals(2023, shadowOf(p).getResultCode());
		shadowOf(g).receiveResult(look, 2023, null);
		assertEquals(2023, shadowOf(g).getResultCode());

		// Setting pickphoto_showdel to false hides delete for a picture that is only looked at.
		Intent view = new Intent().putExtra("pickphoto_local_tag", SHOT).putExtra("pickphoto_showdel", false);
		p = Robolectric.buildActivity(PhotoSelectActivity.class, view).setup().get();
		assertEquals(View.GONE, p.findViewById(R.id.btn_delete).getVisibility());
	}
}
