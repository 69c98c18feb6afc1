package com.veltavia.asgodcns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltavia.asgodcns.input.AdBrowserActivity;
import com.zalvevik.gba.EmulatorActivity;
import com.zalvevik.gba.TestRoms;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static ZoomUtil launch(Intent intent) {
		ZoomUtil activity = Robolectric.buildActivity(ZoomUtil.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void startsWithTheOfferBalanceAndShowsAbout() {
		ZoomUtil activity = launch(null);
		assertEquals(activity.getString(R.string.launcher_points, 0), ((TextView) activity.findViewById(1)).getText().toString());

		assertEquals(activity.getString(R.string.app_about_title), shadowOf(activity).getOptionsMenu().findItem(ZoomUtil.MENU_ABOUT).getTitle());
		assertTrue(shadowOf(activity).clickMenuItem(ZoomUtil.MENU_ABOUT));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals(activity.getString(R.string.app_intro), shadowOf(about).getMessage().toString());
	}

	@Test
	public void playOpensTheRecordedGameOnlyWithPoints() throws Exception {
		Uri rom = Uri.fromFile(TestRoms.create(folder.getRoot(), "game.gba", "AXVE"));
		ZoomUtil activity = launch(new Intent(Intent.ACTION_VIEW, rom));

		AdState.active = true;
		activity.findViewById(2).performClick();
		assertEquals("5YiG5LiN6LazLOivt+eCueWHu+WFjei0ueiOt+WPluWIhueahOaMiemSrg==", ShadowToast.getTextOfLatestToast());
		assertFalse(AdState.active);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// points given by the test, the way the offer service answers a balance query
		activity.onPointsUpdated(100);
		activity.findViewById(2).performClick();
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(EmulatorActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(rom, game.getData());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void freePointsOpensTheOfferWall() {
		ZoomUtil activity = launch(null);
		activity.findViewById(3).performClick();
		Intent wall = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdBrowserActivity.class.getName(), wall.getComponent().getClassName());

		AdBrowserActivity browser = Robolectric.buildActivity(AdBrowserActivity.class, wall).setup().get();
		ViewGroup page = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		WebView web = null;
		for (int i = 0; i < page.getChildCount(); i++) {
			if (page.getChildAt(i) instanceof WebView) {
				web = (WebView) page.getChildAt(i);
			}
		}
		assertEquals("GamePageWebViewClient", shadowOf(web).getWebViewClient().getClass().getSimpleName());
		assertEquals("DownloadStartListener", shadowOf(web).getDownloadListener().getClass().getSimpleName());
	}
}
