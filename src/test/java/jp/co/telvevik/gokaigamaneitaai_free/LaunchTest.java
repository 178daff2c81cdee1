/*
 * Launches the title screen, ComicViewerTop, under Robolectric and follows each licence result to
 * its end. The first test starts from the manifest's launch intent, runs the main looper, and
 * finds the licence-failed dialog with no reading screen started. The other two call the licence
 * callback's allowed method directly and compare a foreground title with a paused one.
 * ReadingState is a shared singleton, so ReaderTestBase resets it before each test.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends ReaderTestBase {
	/**
	 * Runs the main looper 40 times for 100 ms each, four seconds in all, so delayed work such as
	 * the title's fade gets to run before the checks.
	 */
	private static void waitForTitle() {
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void theRefusedLicenceEndsTheAppFromItsDialog() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Checks that the manifest's launcher activity is ComicViewerTop, so this test starts the
		// app the way a device's launcher would.
		assertEquals(ComicViewerTop.class.getName(), launch.getComponent().getClassName());
		ComicViewerTop top = Robolectric.buildActivity(ComicViewerTop.class, launch).setup().get();
		waitForTitle();

		assertEquals(View.VISIBLE, top.titleImage.getVisibility());
		assertNotNull(top.titleImage.getDrawable());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(top.getString(R.string.mes_license_failed),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// While the dialog is up, nothing has moved on to the reading screen.
		assertNull(shadowOf(top).getNextStartedActivity());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posts, so the isFinishing check sees the dialog's result.
		ShadowLooper.idleMainLooper();
		assertTrue(top.isFinishing());
	}

	@Test
	public void anAllowedLicenceFadesTheTitleAndStartsReading() {
		ComicViewerTop top = Robolectric.buildActivity(ComicViewerTop.class).setup().get();
		// Page 5 is set first so that the check for page 1 below shows the allowed path resets the
		// page.
		ReadingState.getInstance().page = 5;

		new LicenseCallback(top).a();
		waitForTitle();

		// An alpha of 0 means the title fade has run to its end.
		assertEquals(0, top.titleImage.getImageAlpha());
		Intent reading = shadowOf(top).getNextStartedActivity();
		assertEquals(ShowFramePage.class.getName(), reading.getComponent().getClassName());
		assertEquals(ScreenType.ACT_TITLE, ReadingState.getInstance().screen);
		assertEquals(1, ReadingState.getInstance().page);
		assertTrue(top.isFinishing());
	}

	@Test
	public void theTitleInTheBackgroundDoesNotStartReading() {
		ActivityController<ComicViewerTop> controller = Robolectric.buildActivity(ComicViewerTop.class).setup();
		// Pausing sends the title to the background before the allowed result arrives, so nothing
		// should be started and the title should stay.
		controller.pause();

		new LicenseCallback(controller.get()).a();
		waitForTitle();

		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		assertFalse(controller.get().isFinishing());
	}
}
