/*
 * Robolectric tests for the finish activity, driven through the temporary "zalnodorTMP"
 * preferences where usercredential leaves the username ("un") and password ("up"). The first test
 * checks the WPA-EAP network it configures, the summary text, and that the password is gone after
 * destruction. The second forces addNetwork to fail at two SDK levels and expects the configured
 * error text instead of the success line.
 */
package hr.zalnodor.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FinishTest {

	@Test
	public void setsUpZalnodorNetworkFromStoredCredentials() {
		Context app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so both values are stored before finish reads them during
		// setup.
		app.getSharedPreferences("zalnodorTMP", Context.MODE_PRIVATE).edit()
				.putString("un", "ana@zalnodor.hr").putString("up", "tajna").commit();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// A network with the same quoted SSID already exists so the single-entry check below shows
		// finish does not leave two "zalnodor" entries.
		WifiConfiguration earlier = new WifiConfiguration();
		earlier.SSID = "\"zalnodor\"";
		wifi.addNetwork(earlier);
		// Wifi starts off so the first assertion proves the activity switches it on.
		wifi.setWifiEnabled(false);

		// setup runs create, start and resume, so everything finish does in those callbacks has
		// happened before the assertions.
		ActivityController<finish> controller = Robolectric.buildActivity(finish.class).setup();
		finish activity = controller.get();

		assertTrue(wifi.isWifiEnabled());
		List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
		// Exactly one configured network: the earlier "zalnodor" entry is not kept beside the new
		// one.
		assertEquals(1, networks.size());
		WifiConfiguration zalnodor = networks.get(0);
		assertEquals("\"zalnodor\"", zalnodor.SSID);
		assertTrue(zalnodor.hiddenSSID);
		assertTrue(zalnodor.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP));
		WifiEnterpriseConfig eap = zalnodor.enterpriseConfig;
		assertEquals(WifiEnterpriseConfig.Eap.TTLS, eap.getEapMethod());
		assertEquals(WifiEnterpriseConfig.Phase2.PAP, eap.getPhase2Method());
		assertEquals("ana@zalnodor.hr", eap.getIdentity());
		assertEquals("tajna", eap.getPassword());
		assertEquals("anonymous@zalnodor.hr", eap.getAnonymousIdentity());
		assertEquals("radius.zalnodor.hr", eap.getSubjectMatch());
		assertEquals("CN=Zalnodor CA,O=Zalnodor",
				eap.getCaCertificate().getSubjectX500Principal().getName());

		// The expected summary shows the username, the password as asterisks and the CA's common
		// name.
		assertEquals("Instalacija uspijela\n\nKorištene postavke\nU: ana@zalnodor.hr\nP: *****\nC: Zalnodor CA\n",
				((TextView) activity.findViewById(R.id.finish_desc)).getText().toString());

		// The stored password is checked only after the activity is both finished and destroyed.
		activity.finish();
		controller.destroy();
		assertFalse(app.getSharedPreferences("zalnodorTMP", Context.MODE_PRIVATE).contains("up"));
	}

	@Test
	public void reportsFailedAddNetwork() {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("zalnodorTMP", Context.MODE_PRIVATE).edit()
				.putString("un", "ana@zalnodor.hr").putString("up", "tajna").commit();
		// The shadow makes every addNetwork call fail, in both passes of the loop below.
		Shadows.shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setAddNetworkFailure();

		int sdk = Build.VERSION.SDK_INT;
		try {
			// SDK_INT is changed before each build so the new activity runs its setup at that
			// level.
			for (int level : new int[] { sdk, 17 }) { // WifiEnterpriseConfig, then the plain add below 4.3
				ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
				finish activity = Robolectric.buildActivity(finish.class).setup().get();

				String shown = ((TextView) activity.findViewById(R.id.finish_desc)).getText().toString();
				assertFalse(shown, shown.contains("Instalacija uspijela"));
				// The error text comes from LoadConf rather than a literal, and must be the last
				// line shown.
				assertTrue(shown, shown.endsWith("\n" + new LoadConf(activity).getappfinishErrorDesc() + "\n"));
			}
		} finally {
			// SDK_INT is a static field shared with later tests, so it is put back even when an
			// assertion fails.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}
}
