/*
 * Holds a frame's place and size on a page; by default it is a 480x800 box at the origin.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.graphics.Rect;

/**
 * ページ上のコマの座標を持つデータクラス
 */
public final class PagePosition {
	public int page = 0;
	public int frame = 0;
	public int x = 0;
	public int y = 0;
	public int width = 480;
	public int height = 800;
	public ViewMode mode = null;
	
	/**
	 * Turns width and height into right and bottom edges; for example, x 10 with width 480 gives
	 * right 490.
	 */
	public final Rect toRect() {
		return new Rect(x, y, x + width, y + height);
	}
	
	/**
	 * The copy keeps the page and size, shifts x by offset, and resets frame to 0 and mode to
	 * null.
	 */
	public final PagePosition offsetCopy(int offset) {
		PagePosition p = new PagePosition();
		p.page = page;
		p.frame = 0;
		p.x = x + offset;
		p.y = y;
		p.width = width;
		p.height = height;
		p.mode = null;
		return p;
	}
	@Override
	public final String toString() {
		String comment = "null";
		try {
			comment = "Page:" + String.valueOf(page) + " Frame:"
					+ String.valueOf(frame) + " Pos:("
					+ String.valueOf(x) + "," + String.valueOf(y) + ")";
		} catch(NullPointerException e) {
		}
		return comment;
	}
}
