/*
 * Sets up the Wi-Fi network once credentials exist. It reads the user name and password that the
 * credential screen left in the "zalnodorTMP" preferences, plus texts from LoadConf. It then
 * enables Wi-Fi, removes saved zalnodor entries and builds a hidden WPA-EAP TTLS/PAP profile. On
 * API 18 and up the EAP settings go through WifiEnterpriseConfig; below that they are set by
 * reflection on a nested EnterpriseField type. One ok flag runs through the steps: once it is
 * false, every later if (ok) block is skipped, and short codes are appended to finish_desc as a
 * log.
 */
package hr.zalnodor.installer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
public class finish extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finish);
		boolean ok = true;

		/** Load start config */
		final LoadConf conf = new LoadConf(this);

		String INT_ENTERPRISEFIELD_NAME = "android.net.wifi.WifiConfiguration$EnterpriseField";
		String INT_ANONYMOUS_IDENTITY = "anonymous_identity";
		String INT_CA_CERT = "ca_cert";
		String INT_EAP = "eap";
		String INT_IDENTITY = "identity";
		String INT_PASSWORD = "password";
		String INT_PHASE2 = "phase2";

		WifiConfiguration config = new WifiConfiguration();
		Class wcEnterpriseField = null;
		boolean noEnterpriseFieldType = false;
		Field wcefAnonymousId = null;
		Field wcefCaCert = null;
		Field wcefEap = null;
		Field wcefIdentity = null;
		Field wcefPassword = null;
		Field wcefPhase2 = null;
		Method wcefSetValue = null;

		SharedPreferences myPrefs = this.getSharedPreferences("zalnodorTMP", MODE_PRIVATE);
		String userName = myPrefs.getString("un", "");
		String userPassword = myPrefs.getString("up", "");
		// The regex "." replaces each character, so a password "abc" is shown as "***" in the log
		// and the summary.
		String showPassword = userPassword.replaceAll(".", "*");
		String userCert = conf.getconfCAcert();
		String subjectMatch = conf.getsubjectMatch();

		TextView tw_desc = (TextView) findViewById(R.id.finish_desc);
		tw_desc.append("Action log:\n");
		tw_desc.append(" >un: " + userName + "\n");
		tw_desc.append(" >up: " + showPassword
				+ "\n");
		tw_desc.append(" >CA: " + userCert);

		WifiManager wifiManag = (WifiManager) getSystemService(WIFI_SERVICE);
		if (ok) { // wifi enabled ?
			tw_desc.append(" >we: ");
			// Up to 30 tries, each followed by about one second of waiting, with a "+" logged per
			// try: "we: +++true" means Wi-Fi came up after three. If Wi-Fi is still off, ok turns
			// false and no later step runs.
			int nr = 30;
			while ((!wifiManag.isWifiEnabled()) && (nr > 0)) {
				wifiManag.setWifiEnabled(true);
				nr--;
				secondsWait(1);
				tw_desc.append("+");
			}
			tw_desc.append(wifiManag.isWifiEnabled() + "\n");
			if (!wifiManag.isWifiEnabled())
				ok = !ok;
		}
		
		if (ok) { // delete all zalnodor(s)
			secondsWait(3);
			// there can be just one zalnodor, but for any case if fails before
			List<WifiConfiguration> confNets = wifiManag.getConfiguredNetworks();
			for (WifiConfiguration con : confNets) {
				// Saved SSIDs include their quotes, so the quoted form is compared. Every matching
				// entry is removed and its id is logged.
				if (con.SSID.contentEquals("\"zalnodor\"")) {
					tw_desc.append(" >ed: " + con.networkId + "\n");
					wifiManag.removeNetwork(con.networkId);
				}
			}
		}
		
		if (ok) { // config the zalnodor network
			config.SSID = "\"zalnodor\"";
			config.hiddenSSID = true;
			config.status = WifiConfiguration.Status.ENABLED;
			config.allowedKeyManagement.clear();
			// Only WPA_EAP key management is allowed. TKIP and CCMP are both set for group and
			// pairwise ciphers, and both RSN and WPA protocols are set.
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
			config.allowedGroupCiphers.clear();
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedPairwiseCiphers.clear();
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedAuthAlgorithms.clear();
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedProtocols.clear();
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			config.priority = 40;

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
	        {
				// On this path the CA certificate comes from the HomeOrgCA.der asset; the
				// confCAcert text only appears in the log.
				WifiEnterpriseConfig eapConfig = new WifiEnterpriseConfig();

				AssetManager assetManager = getAssets();
	            CertificateFactory cf = null;
				try {
					cf = CertificateFactory.getInstance("X.509");
				} catch (CertificateException e) {
					e.printStackTrace();
				}
	            X509Certificate cacert = null;
				try {
					InputStream caStream = assetManager.open("HomeOrgCA.der");
					cacert = (X509Certificate)cf.generateCertificate(caStream);
					caStream.close();
				} catch (CertificateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	            
				// The outer identity keeps the user name from "@" onward, so "u@r" gives
				// "anonymous@r". usercredential only lets through names ending in "@" plus the
				// realm.
				eapConfig.setAnonymousIdentity("anonymous"+ userName.substring(userName.indexOf("@"), userName.length()));
				eapConfig.setIdentity(userName);
				eapConfig.setSubjectMatch(subjectMatch);
				eapConfig.setPassword(userPassword);
				eapConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.PAP);
				eapConfig.setEapMethod(WifiEnterpriseConfig.Eap.TTLS);
				eapConfig.setCaCertificate(cacert);
				config.enterpriseConfig = eapConfig;
				
				// ok is true here, so this sets it false. The class lookup below still runs, but
				// every later block is skipped, so on this API level the network is added only
				// here.
				ok = !ok;
				
				int res = wifiManag.addNetwork(config);
				// addNetwork returns the new id, or -1 on failure. Success replaces the log with a
				// green summary and failure appends the configured error text. The enable, save
				// and enable calls below run in both cases.
				if (res != -1) {
					tw_desc.setText("Instalacija uspijela\n\nKorištene postavke\nU: " + userName
							+ "\n" + "P: "
							+ showPassword
							+ "\n" + "C: " + userCert + "\n");
					tw_desc.setTextSize(14);
					tw_desc.setTextColor(0xFF00AA00); // green
				} else
					tw_desc.append("\n" + conf.getappfinishErrorDesc() + "\n");
				// network is not enabled for login in
				wifiManag.enableNetwork(res, false);
				// write the network settings to system-wide data
				wifiManag.saveConfiguration();
				// restart the network and make connection
				wifiManag.enableNetwork(res, true);
	        }
			
			try { // parsing API details
				// Looks for the nested public EnterpriseField class; where it does not exist,
				// wcEnterpriseField stays null.
				Class[] wcClasses = WifiConfiguration.class.getClasses();
				for (Class wcClass : wcClasses)
					if (wcClass.getName().equals(INT_ENTERPRISEFIELD_NAME)) {
						wcEnterpriseField = wcClass;
						break;
					}
			} catch (Exception e) {
				tw_desc.append(" >gc: " + e.toString() + "\n");
				ok = !ok;
			}
		}
		if (ok) {
			// Without that class, no EAP value is set, and the network is added with only the
			// WPA-EAP settings above.
			if (wcEnterpriseField == null)
				noEnterpriseFieldType = true; // EnterpriseField class not present on this API level

			try {
				// Each of the six public field names that is absent stays null, and its value is
				// skipped below.
				Field[] wcefFields = WifiConfiguration.class.getFields();
				for (Field wcefField : wcefFields) {
					if (wcefField.getName().equals(INT_ANONYMOUS_IDENTITY)) {
						wcefAnonymousId = wcefField;
					} else if (wcefField.getName().equals(INT_CA_CERT)) {
						wcefCaCert = wcefField;
					} else if (wcefField.getName().equals(INT_EAP)) {
						wcefEap = wcefField;
					} else if (wcefField.getName().equals(INT_IDENTITY)) {
						wcefIdentity = wcefField;
					} else if (wcefField.getName().equals(INT_PASSWORD)) {
						wcefPassword = wcefField;
					} else if (wcefField.getName().equals(INT_PHASE2)) {
						wcefPhase2 = wcefField;
					}
				}
			} catch (Exception e) {
				tw_desc.append(" >sc: " + e.toString() + "\n");
				ok = !ok;
			}
		}
		if (ok && !noEnterpriseFieldType) {
			try {
				// If several public methods are named setValue, the last one listed wins.
				for (Method m : wcEnterpriseField.getMethods()) {
					if (m.getName().trim().equals("setValue")) {
						wcefSetValue = m;
					}
				}
			} catch (Exception e) {
				tw_desc.append(" >tc: " + e.toString() + "\n");
				ok = !ok;
			}
		}
		if (ok) {
			// Each field holds an EnterpriseField object on config, and setValue stores the string
			// in it. On this path ca_cert gets the confCAcert text and the anonymous identity is
			// the full user name.
			try {
				// EAP method
				if (!noEnterpriseFieldType && wcefEap != null)
					wcefSetValue.invoke(wcefEap.get(config), "TTLS");
				// inner authentication method
				if (!noEnterpriseFieldType && wcefPhase2 != null)
					wcefSetValue.invoke(wcefPhase2.get(config), "auth=PAP");
				// anonymous identity, only used for outer authentication before securing
				if (!noEnterpriseFieldType && wcefAnonymousId != null)
					wcefSetValue.invoke(wcefAnonymousId.get(config), userName);
				// CA certificate
				if (!noEnterpriseFieldType && wcefCaCert != null) {
					wcefSetValue.invoke(wcefCaCert.get(config), userCert);
				}
				// identity used for encrypted authentication
				if (!noEnterpriseFieldType && wcefIdentity != null)
					wcefSetValue.invoke(wcefIdentity.get(config), userName);
				if (!noEnterpriseFieldType && wcefPassword != null)
					// password for authentication
					wcefSetValue.invoke(wcefPassword.get(config), userPassword);
			} catch (Exception e) {
				tw_desc.append(" >se: " + e.toString() + "\n");
				ok = !ok;
			}
		}
		if (ok) { // adding, enable, save and reconnect to network
	        tw_desc.append(" >fin: ");
			// The network is enabled without, then with, disabling the others, with a save
			// between. A failed enable only shows as ::en:: or ::ren::. A failed save (::sc::) or
			// a res of -1 (::an::) turns ok false and selects the error text.
			int res = wifiManag.addNetwork(config);
			boolean enabled = wifiManag.enableNetwork(res, false); // network is not enabled for login in
			boolean saved = wifiManag.saveConfiguration(); // write the network settings to system-wide data
			boolean reenabled = wifiManag.enableNetwork(res, true); // restart the network and make connection

			if (!enabled) tw_desc.append("::en::");
			if (!saved) { tw_desc.append("::sc::"); ok = !ok; }
			if (!reenabled) tw_desc.append("::ren::");
			if (res == -1) { tw_desc.append("::an::"); ok = false; }
			tw_desc.append(ok + "\n");
			if (ok) {
				tw_desc.setText("Instalacija uspijela\n\nKorištene postavke\nU: " + userName
						+ "\n" + "P: "
						+ showPassword
						+ "\n" + "C: " + userCert + "\n");
				tw_desc.setTextSize(14);
				tw_desc.setTextColor(0xFF00AA00); // green
				
				tw_desc.append("\n" + conf.getappfinishOKDesc() + "\n");
			} else
				tw_desc.append("\n" + conf.getappfinishErrorDesc() + "\n");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// isFinishing is false when the activity is destroyed only for a configuration change. So
		// the password is removed only when the activity really closes, and the user name stays.
		if (isFinishing()) // the password is kept only while the install runs
			getSharedPreferences("zalnodorTMP", MODE_PRIVATE).edit().remove("up").commit();
	}

	/**
	 * Spins on the clock until sec seconds have passed; the calling thread does nothing else
	 * meanwhile.
	 */
	private void secondsWait (int sec)
	{
		long st = System.currentTimeMillis()+(sec*1000);
		while (st > System.currentTimeMillis());
	}
}
