/*
 * Shows the installer's first screen: it fills two description texts from the LoadConf settings
 * and, when the intro button is pressed, starts the usercredential activity on top of it.
 */
package hr.zalnodor.installer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class intro extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before the findViewById calls below, or they would return
		// null.
		setContentView(R.layout.intro);

		// Loading settings from config files
		final LoadConf conf = new LoadConf(this);

		// Setting intro texts
		((TextView) findViewById(R.id.app_intro_desc)).setText(conf.getappintroDesc());
		((TextView) findViewById(R.id.app_intro_username_desc)).setText(conf.getappintroUserDesc());

		// Switching to usercredential activity
		Button introButton = (Button) findViewById(R.id.intro_button);
		introButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The intro activity is not finished here, so Back from usercredential returns to
				// it.
				startActivity(new Intent(view.getContext(), usercredential.class));
			}
		});
	}
}
