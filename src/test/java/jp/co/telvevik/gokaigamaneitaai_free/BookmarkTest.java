/*
 * Drives the reader activity through its options menu and dialogs and checks bookmarks end to end.
 * It covers what the menu allows, what is written to comiclist.xml in the app's files directory,
 * and how the list dialog shows, reads and deletes entries. It also covers how a missing or broken
 * list file is restored. Helpers that click idle the main looper, so posted dialog work has run
 * before the assertions. One test covers the dialog offered past the last page, with and without
 * the full edition installed.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Drawn for real, so that a frame bookmark's outline can be read off its thumbnail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookmarkTest extends ReaderTestBase {
	/**
	 * The file the list manager saves to; tests read it back to see what was written, and delete
	 * it to test restoring.
	 */
	private static File comicList() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "comiclist.xml");
	}

	/**
	 * Read afresh on each call, so every assertion sees the latest save.
	 */
	private static String saved() throws Exception {
		return new String(Files.readAllBytes(comicList().toPath()), "UTF-8");
	}

	/**
	 * Pages in the manager's order, newest first, as the replacement test shows.
	 */
	private static int[] bookmarkedPages() {
		int[] pages = new int[ComicListManager.getInstance().getBookmarkNum()];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = ComicListManager.getInstance().getBookmark(i).page;
		}
		return pages;
	}

	/**
	 * Both callbacks run, as Android would before showing the menu, so the enabled states match
	 * the current page.
	 */
	private static Menu preparedMenu(ShowFramePage reader) {
		Menu menu = new RoboMenu(reader);
		reader.onCreateOptionsMenu(menu);
		reader.onPrepareOptionsMenu(menu);
		return menu;
	}

	private static AlertDialog latestAlert() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Idling the main looper lets the click's posted work run before the caller asserts.
	 */
	private static void choose(AlertDialog dialog, int item) {
		shadowOf(dialog.getListView()).performItemClick(item);
		ShadowLooper.idleMainLooper();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static BookmarkDialog openList(ShowFramePage reader) {
		shadowOf(reader).clickMenuItem(R.id.menu_selectbookmark);
		return (BookmarkDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Passing null asks the adapter for a newly built row rather than a recycled one.
	 */
	private static View row(BookmarkDialog list, int position) {
		return list.bookmarkList.getAdapter().getView(position, null, list.bookmarkList);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A row of the list opens its menu: read, delete, or the return button. */
	private static AlertDialog rowMenu(BookmarkDialog list, int position) {
		list.bookmarkList.performItemClick(row(list, position), position, position);
		return latestAlert();
	}

	@Test
	public void aBookmarkIsSavedAndListed() throws Exception {
		ShowFramePage reader = openReader(2);
		// With no bookmarks the item is disabled, but a direct click still reaches the handler,
		// which answers with a toast.
		assertFalse(preparedMenu(reader).findItem(R.id.menu_selectbookmark).isEnabled());
		shadowOf(reader).clickMenuItem(R.id.menu_selectbookmark);
		assertEquals(reader.getString(R.string.mes_nobookmarks), ShadowToast.getTextOfLatestToast());

		shadowOf(reader).clickMenuItem(R.id.menu_setbookmark);
		assertEquals(reader.getString(R.string.mes_compsetbookmark), ShadowToast.getTextOfLatestToast());
		assertTrue(saved().contains("<bookmark_num>1</bookmark_num>"));
		assertTrue(saved().contains("<page>2</page><frame>0</frame><readingBy>PAGE</readingBy>"));
		assertTrue(preparedMenu(reader).findItem(R.id.menu_selectbookmark).isEnabled());
	}

	@Test
	public void theCoverAndTheColophonTakeNoBookmark() throws Exception {
		// Page 0 is the cover and total + 1 the colophon page after the last.
		int[] refused = {0, ReadingState.getInstance().total + 1};
		int[] messages = {R.string.bookmark_not_allowed_cover, R.string.bookmark_not_allowed_colophon};
		for (int i = 0; i < 2; i++) {
			// Each case resets the shared ReadingState left by the previous one.
			ReadingState.getInstance().reset();
			ShowFramePage reader = openReader(refused[i]);
			assertFalse(preparedMenu(reader).findItem(R.id.menu_setbookmark).isEnabled());

			shadowOf(reader).clickMenuItem(R.id.menu_setbookmark);
			AlertDialog dialog = latestAlert();
			assertEquals(reader.getString(messages[i]), shadowOf(dialog).getMessage().toString());
			// The refusal dialog only informs: its positive button closes it and nothing is saved.
			press(dialog, DialogInterface.BUTTON_POSITIVE);
			assertFalse(dialog.isShowing());
			assertEquals(0, ComicListManager.getInstance().getBookmarkNum());
			assertFalse(saved().contains("<bookmark>"));
		}
	}

	@Test
	public void aFourthBookmarkReplacesTheOldestOnlyWhenAccepted() throws Exception {
		ShowFramePage reader = openReader(2);
		// Bookmarks go on pages 2, 3 and 4, one swipe apart, so the list then holds three, newest
		// first.
		for (int i = 0; i < 3; i++) {
			shadowOf(reader).clickMenuItem(R.id.menu_setbookmark);
			swipeNext(reader);
		}
		assertArrayEquals(new int[] {4, 3, 2}, bookmarkedPages());

		// On page 5 a fourth bookmark asks first, and item 1 declines, leaving the list as it was.
		shadowOf(reader).clickMenuItem(R.id.menu_setbookmark);
		choose(latestAlert(), 1);
		assertArrayEquals(new int[] {4, 3, 2}, bookmarkedPages());

		shadowOf(reader).clickMenuItem(R.id.menu_setbookmark);
		// Item 0 accepts: page 2, the oldest, is dropped and the count stays at 3.
		choose(latestAlert(), 0);
		assertArrayEquals(new int[] {5, 4, 3}, bookmarkedPages());
		assertTrue(saved().contains("<bookmark_num>3</bookmark_num>"));
		assertFalse(saved().contains("<page>2</page>"));
	}

	@Test
	public void theListReadsAndDeletesBookmarks() throws Exception {
		ShowFramePage reader = openReader(3);
		// A double tap on page 3 enters frame view; the chosen frame is kept to compare after
		// reading the bookmark back.
		doubleTap(reader, 60, 150);
		int frame = ReadingState.getInstance().frame;
		shadowOf(reader).clickMenuItem(R.id.menu_setbookmark);
		// A second double tap returns to page view, so the later bookmark on page 5 is a page
		// bookmark.
		doubleTap(reader, 60, 150);
		swipeNext(reader);
		swipeNext(reader);
		shadowOf(reader).clickMenuItem(R.id.menu_setbookmark);

		BookmarkDialog list = openList(reader);
		// Row 0 is the newest bookmark, row 1 the frame bookmark.
		View newest = row(list, 0);
		assertEquals(reader.getString(R.string.bookmark_kind_page), text(newest, R.id.blistReadingWay));
		assertEquals("5ページ", text(newest, R.id.blistPageFrame));
		assertEquals(ComicListManager.getInstance().getBookmark(0).date, text(newest, R.id.blistDate));
		View framed = row(list, 1);
		assertEquals(reader.getString(R.string.bookmark_kind_frame), text(framed, R.id.blistReadingWay));
		assertEquals("3ページ", text(framed, R.id.blistPageFrame));
		// The frame, scaled onto the thumbnail, is outlined in red.
		Bitmap thumbnail = ((BitmapDrawable) ((ImageView) framed.findViewById(R.id.ImageViewThumb00)).getDrawable()).getBitmap();
		PagePosition position = (PagePosition) FrameTable.getInstance().frames.get(FrameTable.getInstance().findFrameIndex(3, frame));
		// Page coordinates map onto the thumbnail by dividing by 8, and the sampled pixel is the
		// frame's right edge at half its height; a frame at x 400, width 200, y 300, height 200
		// gives pixel (75, 50).
		assertEquals(0xffff0000, thumbnail.getPixel((position.x + position.width) / 8, (position.y + position.height / 2) / 8));

		// Item 0 of the row menu reads the bookmark: the list closes and the reader opens that
		// frame.
		choose(rowMenu(list, 1), 0);
		idle();
		assertFalse(list.isShowing());
		assertEquals(ViewKind.FRAME, ReadingState.getInstance().kind);
		assertEquals(3, ReadingState.getInstance().page);
		assertEquals(frame, ReadingState.getInstance().frame);
		assertEquals(View.VISIBLE, reader.frameView.getVisibility());

		list = openList(reader);
		// The neutral button closes only the row menu; the list stays, with both entries.
		press(rowMenu(list, 0), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(list.isShowing());
		assertEquals(2, list.bookmarkList.getAdapter().getCount());
		// Item 1 deletes; with one bookmark left the list stays open and the file records one.
		choose(rowMenu(list, 0), 1);
		assertTrue(list.isShowing());
		assertEquals(1, list.bookmarkList.getAdapter().getCount());
		assertTrue(saved().contains("<bookmark_num>1</bookmark_num>"));
		list.findViewById(R.id.button1).performClick();
		assertFalse(list.isShowing());

		list = openList(reader);
		// Deleting the last bookmark closes the list as well and leaves no bookmark element in the
		// file.
		choose(rowMenu(list, 0), 1);
		assertFalse(list.isShowing());
		assertFalse(saved().contains("<bookmark>"));
	}

	@Test
	public void aMissingThumbnailIsLoadedAgainWithoutSpoilingTheRowsShown() throws Exception {
		ShowFramePage reader = openReader(2);
		for (int i = 0; i < 3; i++) {
			shadowOf(reader).clickMenuItem(R.id.menu_setbookmark);
			swipeNext(reader);
		}
		BookmarkDialog list = openList(reader);
		Bitmap shown = ((BitmapDrawable) ((ImageView) row(list, 0).findViewById(R.id.ImageViewThumb00)).getDrawable()).getBitmap();
		// The third thumbnail is missing, as when its load failed.
		BitmapCache.getInstance().removeFrame(2);

		// Row 2 is the oldest bookmark, page 2, hence pageColor(2); the reload must not recycle
		// the bitmap row 0 already shows.
		Bitmap reloaded = ((BitmapDrawable) ((ImageView) row(list, 2).findViewById(R.id.ImageViewThumb00)).getDrawable()).getBitmap();
		assertEquals(pageColor(2), centre(reloaded));
		assertFalse(shown.isRecycled());
	}

	@Test
	public void pastTheLastPageTheFullEditionIsOffered() throws Exception {
		ShowFramePage reader = openReader(ReadingState.getInstance().total);
		// One swipe past the last page shows the contents-end view, and the next opens the end
		// dialog.
		swipeNext(reader);
		assertEquals(View.VISIBLE, reader.contentsEndView.getVisibility());

		swipeNext(reader);
		AlertDialog dialog = latestAlert();
		assertEquals(reader.getString(R.string.title_contentend), shadowOf(dialog).getTitle().toString());
		assertEquals(reader.getString(R.string.mes_purchase_next), shadowOf(dialog).getItems()[0].toString());
		choose(dialog, 0);
		// Without the full edition installed, item 0 opens a market search for it.
		Intent market = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pname:jp.co.telvevik.gokaigamaneitaai_full", market.getDataString());

		PackageInfo full = new PackageInfo();
		full.packageName = "jp.co.telvevik.gokaigamaneitaai_full";
		full.applicationInfo = new ApplicationInfo();
		full.applicationInfo.packageName = full.packageName;
		// Once the shadow package manager reports the full edition installed, the same item starts
		// its StartFromFree activity instead.
		shadowOf(reader.getPackageManager()).installPackage(full);
		swipeNext(reader);
		dialog = latestAlert();
		assertEquals(reader.getString(R.string.mes_go_to_next), shadowOf(dialog).getItems()[0].toString());
		choose(dialog, 0);
		assertEquals("jp.co.telvevik.gokaigamaneitaai_full.StartFromFree",
				shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

		swipeNext(reader);
		dialog = latestAlert();
		// The neutral button dismisses the dialog without starting anything.
		press(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(reader).getNextStartedActivity());
	}

	@Test
	public void aMissingBrokenOrEmptyComicListIsRestoredFromTheDefault() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		InputStream bundled = context.getResources().openRawResource(R.raw.comiclist);
		byte[] original = bundled.readAllBytes();
		bundled.close();
		ComicListManager list = ComicListManager.getInstance();
		// The three cases are no file, truncated XML and an empty file.
		String[] contents = {null, "<comiclist><comic><comic_id>1</comic_id>", ""};
		for (String content : contents) {
			// Each case clears both the in-memory list and the saved file, so init can only
			// restore from the bundled default.
			list.getComics().clear();
			comicList().delete();
			if (content != null) {
				Files.write(comicList().toPath(), content.getBytes("UTF-8"));
			}

			assertTrue(list.init(context));
			// Restoring copies the bundled raw comiclist byte for byte.
			assertArrayEquals(original, Files.readAllBytes(comicList().toPath()));
			assertEquals(1, list.getComics().size());
			assertEquals(0, list.getBookmarkNum());
		}
	}
}
