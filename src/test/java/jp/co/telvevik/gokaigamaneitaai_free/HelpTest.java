/*
 * Follows the help menu from the reader: the intent the reader starts builds a ShowHelp activity,
 * whose text must equal R.string.help_text.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest extends ReaderTestBase {
	@Test
	public void theHelpMenuShowsTheHelpText() throws Exception {
		ShowFramePage reader = openReader(1);
		shadowOf(reader).clickMenuItem(R.id.menu_help);

		Intent help = shadowOf(reader).getNextStartedActivity();
		ShowHelp screen = Robolectric.buildActivity(ShowHelp.class, help).setup().get();
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		// Assumes the layout root is a group whose first child is the help TextView.
		TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(screen.getString(R.string.help_text), text.getText().toString());
	}
}
