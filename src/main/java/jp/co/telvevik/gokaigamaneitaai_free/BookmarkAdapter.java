/*
 * Fills each row of the bookmark list with a thumbnail, a reading-way label, a page label and the
 * saved date. Thumbnails come from the shared BitmapCache by row position. On a miss, the cache is
 * asked to restore frames for every item and is then read once more. For frame-kind bookmarks, the
 * frame's rectangle from the shared FrameTable is scaled through the shared Viewport and outlined
 * in red on the thumbnail. The frame table is loaded in the constructor if it is empty, and
 * reloaded again if a later lookup is out of range.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * ブックマーク
 */
public final class BookmarkAdapter extends ArrayAdapter {
	private LayoutInflater inflater = null;
	private Context context;
	private ArrayList items;
	private PageNavigator book;
	private Viewport screen;
	private FrameTable frameTable;
	private BitmapCache thumbnails;
	/**
	 * The paint is opaque red (ARGB 0xffff0000), 2 pixels wide and stroke-only, so only the
	 * frame's outline is drawn over the picture.
	 */
	private Paint paint;
	
	public BookmarkAdapter(Context context, ArrayList items) {
		super(context, R.layout.bookmarkelement, items);
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.book = new PageNavigator(context);
		this.screen = Viewport.getInstance();
		this.frameTable = FrameTable.getInstance();
		// Loading only when the table is null or empty stops every new adapter from reloading it.
		if ((frameTable.frames == null) || (frameTable.frames.size() == 0)) {
			FrameTable.loadFrames(context);
		}
		thumbnails = BitmapCache.getInstance();

		paint = new Paint();
		paint.setStrokeWidth(2.0f);
		paint.setColor(0xffff0000);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Reuses the recycled row when one is given; otherwise it inflates a new row with no
		// parent.
		if (view == null) {
			view = inflater.inflate(R.layout.bookmarkelement, null);
		}
		ImageView thumbView = (ImageView)view.findViewById(R.id.ImageViewThumb00);
		TextView blistReadingWay = (TextView)view.findViewById(R.id.blistReadingWay);
		TextView blistPageFrame = (TextView)view.findViewById(R.id.blistPageFrame);
		TextView blistDate = (TextView)view.findViewById(R.id.blistDate);
		if (items != null) {
			BookmarkEntry entry = (BookmarkEntry) items.get(position);
			String readingWay;
			String pageOrFrame;
			String date = entry.date;
			Bitmap bitmap = thumbnails.getFrameBitmap(position);
			// restoreFrames is run over the whole list (items.size()) before the retry, and the
			// retry can still return null.
			if (bitmap == null) {
				thumbnails.restoreFrames(book, items, items.size());
				bitmap = thumbnails.getFrameBitmap(position);
			}
			if (entry.kind == ViewKind.FRAME) {
				readingWay = context.getResources().getString(R.string.bookmark_kind_frame);
				// With no bitmap, or a recycled one, a blank 120x160 RGB_565 bitmap is created so
				// the outline still has something to draw on.
				if ((bitmap == null) || (bitmap.isRecycled())) {
					bitmap = Bitmap.createBitmap(120,
							160,
							Bitmap.Config.RGB_565 );
				}
				// The Canvas draws into this bitmap object itself, so the outline stays on
				// whatever bitmap is then shown.
				Canvas canvas = new Canvas(bitmap);
				Rect rect = new Rect();
				// If the lookup throws IndexOutOfBoundsException, the table is reloaded and the
				// lookup is retried once; a second exception is not caught here.
				try {
					rect = ((PagePosition) frameTable.frames.get(frameTable.findFrameIndex(entry.page, entry.frame))).toRect();
				} catch (IndexOutOfBoundsException e) {
					FrameTable.loadFrames(context);
					rect = ((PagePosition) frameTable.frames.get(frameTable.findFrameIndex(entry.page, entry.frame))).toRect();
				}
				// scaleRect's result is not assigned, so any scaling lands on rect itself before
				// it is drawn.
				screen.scaleRect(rect);
				canvas.drawRect(rect, paint);
			} else {
				readingWay = context.getResources().getString(R.string.bookmark_kind_page);
			}
			// Both kinds show only the page number; the frame number is never printed.
			pageOrFrame = String.format(context.getResources().getString(R.string.bookmark_page_format), entry.page);
			thumbView.setImageBitmap(bitmap);
			blistReadingWay.setText(readingWay);
			blistPageFrame.setText(pageOrFrame);
			blistDate.setText(date);
		} 
		return view;
	}
}
