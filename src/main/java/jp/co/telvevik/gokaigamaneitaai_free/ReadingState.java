/*
 * Single shared reading position read and written across screens: page, frame, kind, screen and
 * scroll offset, as set by readBookmark.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

/**
 * 読み途中データ
 */
public final class ReadingState {
	private int stateVersion = 1;
	public int position = 0;
	/** 読み途中ページ */
	public int page = 0;
	/** 読み途中フレームNo. */
	public int frame = 0;
	/** 総ページ数 */
	public int total = 0;
	/** コミックの読み方(ページ/コマ単位) */
	public ViewKind kind = ViewKind.PAGE;
	/** 表示画面種別 */
	public ScreenType screen;
	/** ページ内のスクロール位置 */
	public int offset = 0;
	
	private static ReadingState instance 
					= new ReadingState();
	private ReadingState() {
		
	}
	public static ReadingState getInstance() {
		return instance;
	}
	/**
	 * reset returns to page 1 on the title screen and leaves total unchanged.
	 */
	public final void reset() {
		kind = ViewKind.PAGE;
		position = 0;
		page = 1;
		frame = 0;
		kind = ViewKind.PAGE;
		screen = ScreenType.ACT_TITLE;
		offset = 0;
	}
}
