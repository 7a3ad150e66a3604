/*
 * Shows the credential form, validates it, and passes the user name and password to finish through
 * the "zalnodorTMP" shared preferences. After a valid submit, the path depends on API level.
 * Levels 14 to 17 install the HomeOrgCA.der asset through the KeyChain installer and continue only
 * on RESULT_OK. Below 14, the configured certificate URL opens in a WebView with a toast. Level 18
 * and up go straight to finish, which sets the certificate itself. The realm, the hint and the
 * certificate name come from LoadConf.
 */
package hr.zalnodor.installer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.security.KeyChain;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class usercredential extends Activity {

	/**
	 * Request code that ties the KeyChain install result back to onActivityResult.
	 */
	final int INSTALL_CERTIFICATE_REQUEST = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercredential);

		// Setting up toast parameters
		Context context = getApplicationContext();
		int duration = Toast.LENGTH_SHORT;
		final Toast toast = Toast.makeText(context, "", duration);

		// Loading settings from config files
		final LoadConf conf = new LoadConf(this);

		final String certName = conf.getconfCAcertName();
		final String certURL = conf.getconfCAcertURL();
		// The realm every user name must end with, after an "@".
		final String realm = conf.getconfHomeOrg();

		// Getting username and password controller
		EditText etUsername = (EditText) findViewById(R.id.username);

		// Setting username sugestion
		etUsername.setHint(conf.getappusercredentialSuge());

		final Button installButton = (Button) findViewById(R.id.install_button);
		
		// The PIN notice uses the same API range, 14 to 17, as the KeyChain path taken on submit.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH
	            && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			TextView tvCertPinInfo = (TextView) findViewById(R.id.certPinInfo);
			tvCertPinInfo.setText("Android versions 4.0 to 4.2 force a PIN or similar screen lock to ensure that user installed certificates are protected. Clicking on Install button will force screen lock setup if you're not already using some kind of protection.");
			tvCertPinInfo.setVisibility(View.VISIBLE);
		}
		
		// Configs buton controller
		installButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@TargetApi(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			public void onClick(View view) {
				// Each check only sets error texts and clears formValid; nothing is stored unless
				// all of them pass.
				boolean formValid = true;

				// Getting username and passwords controllers
				EditText etUsername = (EditText) findViewById(R.id.username);
				EditText etPassword1 = (EditText) findViewById(R.id.userpassword1);
				EditText etPassword2 = (EditText) findViewById(R.id.userpassword2);

				// Validating form
				if (!etUsername.getText().toString().endsWith("@" + realm)) {
					// error, if wrong realm
					etUsername.setError("Neispravna korisnička oznaka\nPotreban realm: @"
							+ realm + ".");
					etUsername.requestFocus();
					formValid = false;
				} else if (etUsername.getText().toString().length() == 0) {
					// error, if empty
					etUsername.setError("Korisnička oznaka je prazna!");
					etUsername.requestFocus();
					formValid = false;
				}

				// A mismatch clears both password fields. Focus moves to the first password only
				// if the user name passed, so the earliest bad field keeps focus.
				if (!etPassword1.getText().toString()
						.contentEquals(etPassword2.getText().toString())) {
					// error, the password aren't the same
					etPassword1
							.setError("Korisničke lozinke se ne podudaraju. Potrebno je unjeti dva puta istu lozinku.");
					etPassword2
							.setError("Korisničke lozinke se ne podudaraju. Potrebno je unjeti dva puta istu lozinku.");
					etPassword1.setText("");
					etPassword2.setText("");
					if (formValid) // set the focus on first password
						// just if it is first form datafield
						etPassword1.requestFocus();
					formValid = false;
				} else if ((etPassword1.getText().toString().length() == 0)
						&& (etPassword2.getText().toString().length() == 0)) {
					// error, if empty
					etPassword1
							.setError("Korisničke lozinke su prazne. Potrebno je unjeti dva puta istu lozinku.");
					etPassword2
							.setError("Korisničke lozinke su prazne. Potrebno je unjeti dva puta istu lozinku.");
					etPassword1.setText("");
					etPassword2.setText("");
					if (formValid) // set the focus on first password
						// just if it is first form datafield
						etPassword1.requestFocus();
					formValid = false;
				}

				// attaching entered values to temporary holder
				if (formValid) {
					String userName;
					String userPassword;
					
					// finish reads these keys back from the same preferences file. commit writes
					// them synchronously before the next activity starts.
					SharedPreferences myPrefs = getSharedPreferences("zalnodorTMP", MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor = myPrefs.edit();
					
					userName = etUsername.getText().toString();
					userPassword = etPassword1.getText().toString();
					
					prefsEditor.putString("un", userName);
					prefsEditor.putString("up", userPassword);
					prefsEditor.commit();

					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH
				            && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
						AssetManager assetManager = getAssets();
			            CertificateFactory cf = null;
						try {
							cf = CertificateFactory.getInstance("X.509");
						} catch (CertificateException e) {
							e.printStackTrace();
						}
			            X509Certificate cacert = null;
						try {
							// The asset is parsed so its encoded bytes can go to the installer,
							// which is offered certName with a trailing "." as the name.
							cacert = (X509Certificate)cf.generateCertificate(assetManager.open("HomeOrgCA.der"));
						} catch (CertificateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
				          Intent intent = KeyChain.createInstallIntent();
				          try {
					          intent.putExtra(KeyChain.EXTRA_CERTIFICATE, cacert.getEncoded());
						} catch (CertificateEncodingException e) {
							e.printStackTrace();
						}
				          intent.putExtra(KeyChain.EXTRA_NAME, certName + ".");
				          startActivityForResult(intent, INSTALL_CERTIFICATE_REQUEST);
					} else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
						// getting web view controller
						WebView fetchCert = (WebView) findViewById(R.id.fetchCertWebView);

						// Loading cert url url
						fetchCert.loadUrl(certURL);

						// Setting toast
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						toast.setText("Spremite certifikat pod imenom: "
								+ certName);
						toast.show();

						// Switching to finish activity
						Intent finishIntent = new Intent(view
								.getContext(), finish.class);
						// finish starts at once, while the page load and the toast continue in
						// this activity.
						startActivityForResult(finishIntent, 0);
					} else {
						// Switching to finish activity
						Intent finishIntent = new Intent(view
								.getContext(), finish.class);
						startActivityForResult(finishIntent, 0);
					}
				}
			}
		});
	}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	          // Only a successful install moves on to finish; otherwise the user stays on the form
	          // and can submit again. finishActivity closes any activity still open under that
	          // request code.
	          if (requestCode == INSTALL_CERTIFICATE_REQUEST &&
	              resultCode == Activity.RESULT_OK) {
	                  super.finishActivity(INSTALL_CERTIFICATE_REQUEST);
	                  Intent finishIntent = new Intent(this, finish.class);
	                  startActivity(finishIntent);
	          }
	      }
}
