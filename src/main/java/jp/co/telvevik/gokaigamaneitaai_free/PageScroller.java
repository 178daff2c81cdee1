/*
 * Simulates page scrolling one frame at a time: a horizontal spring snap toward targetPos, and a
 * vertical fling that decelerates and bounces back at the scroll limits. ShowFramePage and the
 * scroll handler set targets and flags directly through package-visible fields. step runs once per
 * frame. When neither motion is active it performs any pending page move and stops scrolling.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.content.res.Configuration;

/**
 * 画面上のページスクロールを担うクラス.
 * 保持しているShowFramePageのコンポーネントの移動処理を行う。
 */
public final class PageScroller {

	/** スクロール対象のShowFramePage */
	private ShowFramePage page;

	/** スクロール終了後に行うページ移動の方向 */
	PageStep move;
	/** スクロールの停止要求 */
	boolean stopRequested;
	/** 横方向のスナップ時の現在位置 */
	int currentOffset;
	private int anchorPos;
	float shiftSpeed;
	int targetPos;

    /** ページ移動系 */
	 private int prevY;
	 int targetY;
	 int curY;
	 private float deceleration;
	 int frameTime;
	 private float portraitFriction;
	 private float portraitAccel;
	 private float landscapeFriction;
	 private float landscapeAccel;
	 private float friction, accel;
	 private float velocity;
	 private int prevOffset;
	 private int startOffset;
	 boolean bouncing;
	 boolean flinging;
	 boolean snapping;

	public PageScroller(ShowFramePage showFramePage) {
        page = showFramePage;
		move = PageStep.PAGE_SAME;
		stopRequested = false;
		currentOffset = 0;
		anchorPos = 0;
		shiftSpeed = 0.0f;
		targetPos = 0;

		prevY      = 0;
		targetY    = 0;
		curY       = 0;
		// The constants are multiplied by the screen scale. applyOrientation chooses friction and
		// accel from them, so it must run after they are assigned.
		deceleration  = 100.0f * page.screen.getScale();
		frameTime  = 20;
		portraitFriction = 1.2f * page.screen.getScale();
		portraitAccel  = 2.5f * page.screen.getScale();
		landscapeFriction = 2.5f * page.screen.getScale();
		landscapeAccel  = 2.5f * page.screen.getScale();
		applyOrientation();
		bouncing      = false;
		flinging       = false;
		snapping       = false;
	}

	public void setVelocity(float vy){
		velocity = vy;
		// Gives deceleration the same sign as velocity, so subtracting it each frame slows the
		// fling in either direction.
		if (deceleration * velocity < 0.0f) {
			deceleration *= -1.0f;
		}
	}

	public final void reset(){
		move = PageStep.PAGE_SAME;
		stopRequested = false;
		targetPos = 0;
		currentOffset = 0;
		anchorPos = 0;
		// The vertical position restarts from the viewer's stored offset.
		targetY = curY = startOffset = page.viewerState.offset;
		velocity = 0.0f;
		shiftSpeed = 0;
		bouncing      = false;
		flinging       = false;
		snapping      = false;
	}

	/**
	 * スクロールを開始する。縦方向のフリングも動かす。
	 * @return スクロール中ならtrue
	 */
	final boolean active() {
		// Only starts the vertical fling; the return value is always true.
		flinging = true;
		return true;
	}

	/**
	 * 縦方向の位置を先頭に戻し、ページを中央に置く横位置を返す。
	 */
	final int getCenter() {
		curY = targetY = 0;
		return anchorPos;
	}

	final void applyOrientation() {
		if (page.config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			friction = portraitFriction;
			accel = portraitAccel;
		} else {
			friction = landscapeFriction;
			accel = landscapeAccel;
		}
	}

	/**
	 * スクロール状態を1ステップ進め、停止していればページ移動を行う。
	 */
	public final void step() {

		// Snapping
		if (snapping) {
			prevOffset = currentOffset;
			// Spring step: the offset advances by speed times the frame time in ms, then speed
			// changes by -friction times the displacement. Example: shiftSpeed 1000 with frameTime
			// 20 moves 20 px.
			currentOffset = prevOffset + (int)((shiftSpeed * frameTime) / 1000.0f);
			shiftSpeed += - friction * (prevOffset - targetPos);
			// If the distance to the target changes sign or reaches zero between the old and new
			// offset, the target was reached or crossed, so the offset is set exactly onto it.
			if ((targetPos - prevOffset) * (targetPos - currentOffset) <= 0) {
				currentOffset = targetPos;
				snapping = false;
			}
		}

		// A vertical fling is allowed only while the current slot is flagged rotated; otherwise it
		// is cancelled every step.
		if (!page.rotated[page.curSlot]) {
			flinging = false;
		}
		if (flinging) {
			if (bouncing) {
				prevY = curY;
				curY = prevY + (int)(velocity * frameTime / 1000.0f);
				velocity += - accel * (prevY - targetY);
				// The same spring idea is used while bouncing. Crossing targetY ends both the
				// bounce and the fling.
				if ((targetY - prevY) * (targetY - curY) <= 0) {
					curY = targetY;
					bouncing = false;
					flinging = false;
				}
			} else {
				prevY = curY;
				curY = prevY + (int)(velocity * frameTime / 1000.0f);

				// Overshooting either end switches to the spring bounce toward 0 or toward the
				// slot's maximum scroll.
				if (curY < 0) {
					targetY = 0;
					bouncing = true;
				} else if (curY > page.maxScrolls[page.curSlot]) {
					targetY = page.maxScrolls[page.curSlot];
					bouncing = true;
				} else if (velocity * (velocity - deceleration) <= 0.0f) {
					flinging = false;
				}
				velocity += -deceleration;
			}
		}

		// We move only when we are not scrolling.
		if (!snapping && !flinging) {
			// A page shift happens only after motion has stopped. The pending move is cleared so
			// it runs only once, while stopScrolling is called on every idle step.
			if (move == PageStep.PAGE_PREV) {
				page.pageLoader.previousPage(page.loadHandler);
				page.shiftToPrevPage();
				move = PageStep.PAGE_SAME;
			} else if (move == PageStep.PAGE_NEXT) {
				page.pageLoader.nextPage(page.loadHandler);
				page.shiftToNextPage();
				move = PageStep.PAGE_SAME;
			}
			page.stopScrolling();
		}
	}
}
