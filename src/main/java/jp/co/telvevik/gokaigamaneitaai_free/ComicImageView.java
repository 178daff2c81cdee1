/*
 * Draws one frame of the current page, scaled to the screen, and animates between frames. frames
 * and frame pick a PagePosition rectangle in page coordinates, and current holds the rectangle
 * shown, which Viewport turns into a drawing matrix in onDraw. Every move goes through moveTo: it
 * folds any drag scroll into current, then sets from, to and a step count. Each redraw call
 * advances one step and invalidates.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import jp.co.telvevik.gokaigamaneitaai_free.scroll.IntPair;
import jp.co.telvevik.gokaigamaneitaai_free.scroll.ScrollMode;
import jp.co.telvevik.gokaigamaneitaai_free.scroll.ScrollState;

/**
 * 現在のページをコマ単位で表示するビュー
 */
public class ComicImageView extends View {
	/** アニメーション中はComicRedrawHandlerが再描画を繰り返す */
	boolean animating;
	Handler animHandler = new ComicRedrawHandler(this);

	/**
	 * Holds PagePosition entries; frameRect indexes it with frame directly, so frame must stay
	 * within 0 to size minus 1.
	 */
	private ArrayList frames;
	private int frame;
	private Viewport screen = Viewport.getInstance();
	private BitmapCache pageLoader = BitmapCache.getInstance();
	private Matrix matrix = new Matrix();

	/** 表示中の領域(ページ座標)と、アニメーションの移動元・移動先 */
	private Rect current = new Rect();
	private Rect from = new Rect();
	private Rect to = new Rect();
	/**
	 * step runs from 0 up to steps; redraw clamps it at steps, so the last step lands exactly on
	 * to.
	 */
	private int step;
	private int steps;

	public ComicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * ページのコマ一覧のうち、指定したコマを表示する
	 */
	public final void showPage(ArrayList frames, int frame, IntPair windowSize) {
		// Clearing the flag first lets the next moveTo post a fresh redraw message.
		stopAnimation();
		this.frames = frames;
		this.frame = frame;
		// Dropping the drag scroll here means current alone decides what is shown.
		scrollTo(0, 0);
		current = frameRect();
		invalidate();
	}

	/**
	 * 同じページの次のコマへ移動する
	 * @param speed アニメーションのステップ数
	 */
	public final void nextFrame(int speed) {
		// Nothing checks the bound here: callers may only call this when the page has a next
		// frame.
		frame++;
		moveTo(frameRect(), speed);
	}

	/**
	 * 同じページの前のコマへ移動する
	 */
	public final void previousFrame(int speed) {
		frame--;
		moveTo(frameRect(), speed);
	}

	/**
	 * ドラッグでずれた表示を現在のコマへ戻す
	 */
	public final void returnToFrame(int speed) {
		moveTo(frameRect(), speed);
	}

	/**
	 * 別のページのコマへ移る。BitmapCacheは一時停止されているので、
	 * スクロール方向に合わせてページを進めるか戻してから再開する。
	 */
	public final void setPages(ArrayList frames, ViewMode mode, int frame, ScrollState state, Handler handler) {
		Bitmap bmp = pageLoader.getCurrentBitmap();
		// With no bitmap yet the width is 0, so the old frame keeps its coordinates.
		int width = (bmp == null) ? 0 : bmp.getWidth();
		PagePosition last = (PagePosition)this.frames.get(this.frame);
		
		// 移動元のコマを、新しいページの座標で表す(次のページは左、前のページは右に並ぶ)
		if (state.getScrollMode() == ScrollMode.SCROLL_RIGHT) {
			pageLoader.nextPage(handler);
			current = last.offsetCopy(width).toRect();
		}
		else {
			pageLoader.previousPage(handler);
			current = last.offsetCopy(-width).toRect();
		}
		pageLoader.resume();
		
		this.frames = frames;
		this.frame = frame;
		
		// Only these two modes animate from the old frame's position; other modes go straight to
		// the frame through showPage, which replaces the current computed above.
		if (mode == ViewMode.FRAME_SCROLL_NORMAL || mode == ViewMode.PAGE_FADESCROLL) {
			moveTo(frameRect(), state.getCount());
		}
		else {
			showPage(frames, frame, null);
		}
	}

	public final boolean isAnimating() {
		return animating;
	}

	public final void stopAnimation() {
		animating = false;
	}

	/**
	 * アニメーションを1ステップ進めて再描画する
	 */
	final void redraw() {
		step++;
		// Reaching steps ends the animation; the clamp keeps an extra call from overshooting to.
		if (step >= steps) {
			step = steps;
			animating = false;
		}
		// Multiplying before dividing keeps integer precision: from.left 0, to.left 100 and steps
		// 4 give 25, 50, 75, then 100 over four calls.
		current = new Rect(
				from.left + (to.left - from.left) * step / steps,
				from.top + (to.top - from.top) * step / steps,
				from.right + (to.right - from.right) * step / steps,
				from.bottom + (to.bottom - from.bottom) * step / steps);
		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		Bitmap bmp = pageLoader.getCurrentBitmap();
		
		// Until the page is decoded, this retries every 100 ms instead of drawing.
		if (bmp == null || bmp.isRecycled()) {
			// 読み込み待ち
			postInvalidateDelayed(100);
			return;
		}
		
		screen.buildMatrix(matrix, current);
		canvas.drawBitmap(bmp, matrix, null);
		
		// コマがページの端からはみ出す時は、その側に隣のページを描く
		Bitmap side = null;
		// computeFrameMatrix overwrites matrix for the side page, so it must run after the main
		// page is drawn; any result other than 1 or -1 draws no neighbour.
		switch (screen.computeFrameMatrix(matrix, current, bmp.getWidth())) {
		case 1:
			side = pageLoader.getNextBitmap();
			break;
		case -1:
			side = pageLoader.getPrevBitmap();
			break;
		}
		
		if (side != null && !side.isRecycled()) {
			canvas.drawBitmap(side, matrix, null);
		}
	}

	private Rect frameRect() {
		return ((PagePosition)frames.get(frame)).toRect();
	}

	//今の表示位置(ドラッグのずれを含む)からtargetへ動かす
	private void moveTo(Rect target, int speed) {
		from = new Rect(current);
		// Scroll is in screen pixels; dividing by the viewport scale turns it into page units, so
		// a 60 px drag at scale 2 moves from by 30.
		from.offset((int)(getScrollX() / screen.getScale()), (int)(getScrollY() / screen.getScale()));
		// Resetting the scroll after folding it into from keeps the drag from being counted twice.
		scrollTo(0, 0);
		current = from;
		to = target;
		step = 0;
		// speed becomes the divisor in redraw, so it must be at least 1.
		steps = speed;
		
		// While an animation runs, only the targets change and the running redraw loop picks them
		// up, so no second message is sent.
		if (!animating) {
			animating = true;
			animHandler.sendMessage(animHandler.obtainMessage());
		}
	}
}
