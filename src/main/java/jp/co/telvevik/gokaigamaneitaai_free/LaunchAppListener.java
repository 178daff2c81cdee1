/*
 * Handles a two-button dialog: value 0 starts the installed full version's StartFromFree activity,
 * or opens a market search for the full package name when it is not installed; value 1 does
 * nothing.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class LaunchAppListener implements DialogInterface.OnClickListener {
	private ShowFramePage page;
	
	LaunchAppListener(ShowFramePage v) {
		page = v;
	}
	@Override
	public final void onClick(DialogInterface dialog, int value) {
		switch (value) {
		case 0:
			if (page.fullVersionInstalled) {
				Intent intent = new Intent();
				intent.setClassName(page.fullPackageName, page.fullPackageName + ".StartFromFree");
				// FLAG_ACTIVITY_NO_HISTORY keeps the started activity off the back stack once the
				// user leaves it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				page.startActivity(intent);
			} else {
				Uri uri = Uri.parse("market://search?q=pname:" + page.fullPackageName);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				page.startActivity(intent);
			}
			break;
		case 1:
			break;
		}
	}
}
