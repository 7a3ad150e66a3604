/*
 * Checks that the package's launch intent targets intro, that intro shows the two configured
 * description texts, and that pressing its button starts usercredential.
 */
package hr.zalnodor.installer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	@Test
	public void launcherShowsIntroTextsAndOpensUsercredential() {
		// Going through the manifest's launcher entry makes this test fail if the launcher ever
		// points at another activity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("hr.zalnodor.installer");
		assertEquals(intro.class.getName(), launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(intro.class, launch).setup().get();

		assertEquals("Ova aplikacija postavlja bežičnu mrežu zalnodor na vašem uređaju.",
				((TextView) activity.findViewById(R.id.app_intro_desc)).getText().toString());
		assertEquals("Za nastavak trebate korisničku oznaku oblika korisnik@zalnodor.hr i lozinku.",
				((TextView) activity.findViewById(R.id.app_intro_username_desc)).getText().toString());

		// performClick runs the listener at once; Robolectric records the started intent instead
		// of opening a screen, so the next started activity is the one just requested.
		activity.findViewById(R.id.intro_button).performClick();
		assertEquals(usercredential.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
