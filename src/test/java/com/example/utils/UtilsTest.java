/*
 * Robolectric tests for two helpers: ShareUtil's stored strings and ActionSheetDialog's item
 * clicks.
 */
package com.example.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.ViewGroup;

import flps.shiwanmao.cn.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void shareUtilGivesNullWhenUnsetOrRemoved() {
		ShareUtil shareUtil = new ShareUtil(RuntimeEnvironment.getApplication());
		assertNull(shareUtil.GetContent("token"));
		shareUtil.SetContent("token", "t1");
		// A fresh ShareUtil sees the value, so the value is stored rather than held by the
		// instance.
		assertEquals("t1", new ShareUtil(RuntimeEnvironment.getApplication()).GetContent("token"));
		shareUtil.RemoveContent("token");
		// After removal, the key reads as null again, just like a key that was never set.
		assertNull(shareUtil.GetContent("token"));
	}

	@Test
	public void actionSheetItemGivesItsIndexAndCloses() {
		final List<Integer> clicked = new ArrayList<Integer>();
		ActionSheetDialog.OnSheetItemClickListener listener = new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				clicked.add(which);
			}
		};
		// The dialog needs an Activity that has been set up. The two items share one listener, so
		// only the index tells them apart.
		new ActionSheetDialog(Robolectric.buildActivity(android.app.Activity.class).setup().get()).builder()
				.addSheetItem("a", ActionSheetDialog.SheetItemColor.Blue, listener)
				.addSheetItem("b", ActionSheetDialog.SheetItemColor.Blue, listener).show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ViewGroup) dialog.findViewById(R.id.lLayout_content)).getChildAt(1).performClick();
		assertEquals("[1]", clicked.toString());
		assertFalse(dialog.isShowing());
	}
}
