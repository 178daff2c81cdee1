/*
 * Animation listener that makes the page's contentsEndView visible as soon as the animation
 * starts, so it shows during the animation; end and repeat are ignored.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.view.View;
import android.view.animation.Animation;

final class ContentsEndViewStartListener implements Animation.AnimationListener {
	private ShowFramePage page;
	
	ContentsEndViewStartListener(ShowFramePage v) {
		page = v;
	}
	@Override
	public final void onAnimationEnd(Animation animation) {}
	@Override
	public final void onAnimationRepeat(Animation animation) {}
	@Override
	public final void onAnimationStart(Animation animation) {
		page.contentsEndView.setVisibility(View.VISIBLE);
	}
}
