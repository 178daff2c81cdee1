/*
 * Runs the reader and JumpPage as two Robolectric activity controllers, stepping them through the
 * lifecycle by hand. The reader pauses when the jump screen starts and resumes once it finishes.
 * Thumbnails load on JumpPage's own worker thread, so each sheet is awaited by polling before
 * checks. The tests then check which page the reader shows, by the page's colour.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class JumpTest extends ReaderTestBase {
	private ActivityController<ShowFramePage> reader;
	private ActivityController<JumpPage> jump;

	/** The jump menu, from a reader on a page: the reader pauses and JumpPage comes up. */
	private JumpPage openJump(int page) throws Exception {
		// Set before the reader is built, so it opens on this page.
		ReadingState.getInstance().page = page;
		reader = Robolectric.buildActivity(ShowFramePage.class).setup();
		idle();
		shadowOf(reader.get()).clickMenuItem(R.id.menu_jump);
		// Paused by hand, as the system would when the jump screen covers the reader.
		reader.pause();
		jump = Robolectric.buildActivity(JumpPage.class, shadowOf(reader.get()).getNextStartedActivity()).setup();
		waitForSheet(jump.get());
		return jump.get();
	}

	/** The worker takes a sheet off the queue before it loads it: wait for its first thumbnail. */
	private static void waitForSheet(JumpPage page) throws Exception {
		View progress = page.findViewById(page.progressBarIds[0]);
		// Up to 1000 tries of 10 ms, about ten seconds, idling the main looper each time so the
		// worker's results reach the views; on timeout it returns quietly and the later asserts
		// fail.
		for (int i = 0; i < 1000 && progress.getVisibility() != View.GONE; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	/** JumpPage has finished: the reader comes back to the front. */
	private ShowFramePage backToReader() throws Exception {
		assertTrue(jump.get().isFinishing());
		// The order follows Android's: the finishing screen pauses, the reader resumes, and only
		// then is the jump screen stopped and destroyed.
		jump.pause();
		reader.resume();
		idle();
		jump.stop().destroy();
		return reader.get();
	}

	/** A thumbnail cell shows its page in the page's colour, give or take the JPEG's rounding. */
	private static void assertThumbnail(JumpPage page, int cell, int alpha) {
		ImageView view = (ImageView) page.findViewById(page.thumbViewIds[cell]);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(View.GONE, page.findViewById(page.progressBarIds[cell]).getVisibility());
		assertEquals(alpha, view.getImageAlpha());
		int shown = centre(((BitmapDrawable) view.getDrawable()).getBitmap());
		int expected = pageColor(page.firstPage + cell);
		// JPEG rounding is allowed: each channel may differ by up to 15.
		assertTrue(Math.abs(Color.red(shown) - Color.red(expected)) < 16);
		assertTrue(Math.abs(Color.green(shown) - Color.green(expected)) < 16);
		assertTrue(Math.abs(Color.blue(shown) - Color.blue(expected)) < 16);
	}

	@Test
	public void aChosenThumbnailIsReadFrom() throws Exception {
		JumpPage page = openJump(2);
		// Page 2 lies on the sheet starting at page 1; its cell, 1, is fully opaque and the rest
		// are dimmed to 96.
		assertEquals(1, page.firstPage);
		for (int cell = 0; cell < 6; cell++) {
			assertThumbnail(page, cell, cell == 1 ? 255 : 96);
		}

		page.findViewById(R.id.JumpNext).performClick();
		waitForSheet(page);
		// With 8 pages the next sheet starts at 7 and holds only pages 7 and 8; the other four
		// cells are GONE.
		assertEquals(7, page.firstPage);
		assertThumbnail(page, 0, 96);
		assertThumbnail(page, 1, 96);
		for (int cell = 2; cell < 6; cell++) {
			assertEquals(View.GONE, page.findViewById(page.thumbViewIds[cell]).getVisibility());
			assertEquals(View.GONE, page.findViewById(page.progressBarIds[cell]).getVisibility());
		}

		// Cell 0 of this sheet is page 7.
		page.findViewById(page.thumbViewIds[0]).performClick();
		assertEquals(ScreenType.ACT_JUMP, ReadingState.getInstance().screen);
		ShowFramePage shown = backToReader();
		assertEquals(7, ReadingState.getInstance().page);
		assertEquals(pageColor(7), centre(((BitmapDrawable) shown.pageImageViews[shown.curSlot].getDrawable()).getBitmap()));
	}

	@Test
	public void leavingWithoutAChoiceReadsOnWhereTheReaderWas() throws Exception {
		JumpPage page = openJump(2);
		page.findViewById(R.id.JumpNext).performClick();
		waitForSheet(page);

		// Back without a choice leaves the reader on page 2, even after moving to another sheet.
		page.onBackPressed();
		assertEquals(ScreenType.ACT_JUMP_CANCEL, ReadingState.getInstance().screen);
		ShowFramePage shown = backToReader();
		assertEquals(2, ReadingState.getInstance().page);
		assertEquals(pageColor(2), centre(((BitmapDrawable) shown.pageImageViews[shown.curSlot].getDrawable()).getBitmap()));
	}
}
