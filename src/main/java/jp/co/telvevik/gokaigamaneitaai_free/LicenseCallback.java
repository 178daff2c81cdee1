/*
 * Implements an interface from the vending licensing package: a() sets userId to "allowed", marks
 * the viewport for refresh and messages loadHandler; b() and c() record "not allowed" or "error"
 * and message licenseHandler.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

final class LicenseCallback implements com.android.vending.licensing.i {
	private ComicViewerTop viewer;
	
	LicenseCallback(ComicViewerTop v) {
		viewer = v;
	}
	
	@Override
	public final void a() {
		viewer.userId = "allowed";
		Viewport.getInstance().markRefresh();
		viewer.loadHandler.sendEmptyMessage(0);
	}

	@Override
	public final void b() {
		viewer.userId = "not allowed";
		viewer.licenseHandler.sendEmptyMessage(0);
	}

	@Override
	public final void c() {
		viewer.userId = "error";
		viewer.licenseHandler.sendEmptyMessage(0);
	}

}
