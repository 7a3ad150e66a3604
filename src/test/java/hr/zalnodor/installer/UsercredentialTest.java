/*
 * Robolectric tests for the usercredential form. A valid username and matching passwords are
 * stored in "zalnodorTMP" and finish is started. A foreign domain, mismatched passwords or empty
 * passwords mark the fields with errors, store nothing and start nothing. At Jelly Bean the submit
 * starts a KeyChain install of the CA from the assets, and finish opens only after RESULT_OK;
 * below Ice Cream Sandwich a WebView fetches the CA, a toast gives the name to save it under, and
 * finish opens at once. Tests fake SDK_INT and the @After hook restores it.
 */
package hr.zalnodor.installer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyChain;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.InputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UsercredentialTest {

	/**
	 * JUnit makes a new instance for each test, so this holds the real level read before that test
	 * changes it.
	 */
	private final int sdk = Build.VERSION.SDK_INT;

	@After
	public void restoreSdk() {
		// Without this a faked level would leak into later tests through the static field.
		setSdk(sdk);
	}

	private static void setSdk(int level) {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
	}

	private static usercredential open() {
		return Robolectric.buildActivity(usercredential.class).setup().get();
	}

	private static EditText field(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	/**
	 * All three fields are filled before the click, so validation sees them together.
	 */
	private static void submit(Activity activity, String userName, String password1, String password2) {
		field(activity, R.id.username).setText(userName);
		field(activity, R.id.userpassword1).setText(password1);
		field(activity, R.id.userpassword2).setText(password2);
		activity.findViewById(R.id.install_button).performClick();
	}

	/**
	 * getNextStartedActivity removes the intent it returns; if nothing was started this throws
	 * NullPointerException.
	 */
	private static String startedClass(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void validInputIsStoredAndOpensFinish() {
		usercredential activity = open();
		submit(activity, "ana@zalnodor.hr", "tajna", "tajna");

		SharedPreferences prefs = activity.getSharedPreferences("zalnodorTMP", Context.MODE_PRIVATE);
		assertEquals("ana@zalnodor.hr", prefs.getString("un", null));
		assertEquals("tajna", prefs.getString("up", null));
		assertEquals(finish.class.getName(), startedClass(activity));
	}

	@Test
	public void invalidInputShowsErrorsAndOpensNothing() {
		usercredential activity = open();

		// A username outside zalnodor.hr gets an error while the matching passwords get none.
		submit(activity, "ana@drugi.hr", "tajna", "tajna");
		assertNotNull(field(activity, R.id.username).getError());
		assertNull(field(activity, R.id.userpassword1).getError());

		// Each case uses a fresh activity so errors from the previous case cannot carry over.
		activity = open();
		submit(activity, "ana@zalnodor.hr", "tajna", "druga");
		assertNull(field(activity, R.id.username).getError());
		assertNotNull(field(activity, R.id.userpassword1).getError());
		assertNotNull(field(activity, R.id.userpassword2).getError());
		// On a mismatch both password fields are flagged and the first one is also emptied.
		assertEquals("", field(activity, R.id.userpassword1).getText().toString());

		activity = open();
		submit(activity, "ana@zalnodor.hr", "", "");
		assertNotNull(field(activity, R.id.userpassword1).getError());
		assertNotNull(field(activity, R.id.userpassword2).getError());

		// None of the three cases may start an activity or store a username.
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
		assertFalse(activity.getSharedPreferences("zalnodorTMP", Context.MODE_PRIVATE).contains("un"));
	}

	@Test
	public void jellyBeanInstallsCertificateThenOpensFinishOnOk() throws Exception {
		// JELLY_BEAN is API 16, the level at which the KeyChain install path is expected.
		setSdk(Build.VERSION_CODES.JELLY_BEAN);
		usercredential activity = open();
		// The certificate PIN note is already visible at this level before anything is submitted.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.certPinInfo).getVisibility());
		submit(activity, "ana@zalnodor.hr", "tajna", "tajna");

		Intent install = shadowOf(activity).getNextStartedActivity();
		// The expected action is read from a fresh KeyChain install intent rather than written as
		// a literal.
		assertEquals(KeyChain.createInstallIntent().getAction(), install.getAction());
		assertEquals("Zalnodor CA.", install.getStringExtra(KeyChain.EXTRA_NAME));
		InputStream der = activity.getAssets().open("HomeOrgCA.der");
		// The certificate extra must equal the bytes of the asset exactly.
		assertArrayEquals(der.readAllBytes(), install.getByteArrayExtra(KeyChain.EXTRA_CERTIFICATE));

		// The install results below are delivered at the real SDK level.
		setSdk(sdk);
		// A cancelled install starts nothing; only RESULT_OK goes on to finish.
		shadowOf(activity).receiveResult(install, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(activity).receiveResult(install, Activity.RESULT_OK, null);
		assertEquals(finish.class.getName(), startedClass(activity));
	}

	@Test
	public void beforeIceCreamSandwichFetchesCertificateAndOpensFinish() {
		// GINGERBREAD_MR1 is API 10, below Ice Cream Sandwich, where the certificate is downloaded
		// instead.
		setSdk(Build.VERSION_CODES.GINGERBREAD_MR1);
		usercredential activity = open();
		submit(activity, "ana@zalnodor.hr", "tajna", "tajna");

		WebView fetchCert = (WebView) activity.findViewById(R.id.fetchCertWebView);
		// Instead of a KeyChain intent, the WebView loads the CA's download URL.
		assertEquals("https://ca.zalnodor.hr/HomeOrgCA.der", shadowOf(fetchCert).getLastLoadedUrl());
		assertEquals("Spremite certifikat pod imenom: Zalnodor CA", ShadowToast.getTextOfLatestToast());
		// Here finish opens right after the submit, without waiting for any result.
		assertEquals(finish.class.getName(), startedClass(activity));
	}
}
