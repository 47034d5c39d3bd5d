package cn.wl01.car.base;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The list operations of the adapter base that every list adapter extends.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericityMuAdapterTest {

	@Test
	public void listOperations() {
		GenericityMuAdapter<String> adapter = new GenericityMuAdapter<String>(RuntimeEnvironment.getApplication(), null) {
			@Override
			public View getListItemView(int position, View convertView, ViewGroup parent) {
				return null;
			}
		};
		final int[] changes = new int[1];
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		assertEquals(0, adapter.getCount());
		List<String> cities = new ArrayList<String>(Arrays.asList("广州市", "深圳市", "长沙市"));
		adapter.setData(cities);
		assertEquals(3, adapter.getCount());
		adapter.delete("深圳市");
		assertEquals(Arrays.asList("广州市", "长沙市"), adapter.getData());
		assertEquals(1, changes[0]);
		// nothing removed: no refresh
		adapter.delete("北京市");
		assertEquals(1, changes[0]);
		assertEquals(2, adapter.getCount());
	}
}
