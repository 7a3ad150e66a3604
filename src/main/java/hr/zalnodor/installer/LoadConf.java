/*
 * Loads the installer settings from a text asset named by the confFile string resource. Each line
 * holds one "key::value" pair, and the values go into eleven string fields that start empty and
 * are read back through plain getters. The whole asset is read in the constructor, so each
 * instance rereads it, and both activities create their own.
 */
package hr.zalnodor.installer;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LoadConf {
	/**
	 * Every field defaults to "", so a key missing from the file gives an empty string from its
	 * getter, never null.
	 */
	private String confCAcert = "";
	private String confCAcertName = "";
	private String confCAcertURL = "";
	private String confHomeOrgDesc = "";
	private String confHomeOrg = "";
	private String appintroDesc = "";
	private String appintroUserDesc = "";
	private String appusercredentialSuge = "";
	private String appfinishOKDesc = "";
	private String appfinishErrorDesc = "";
	private String subjectMatch = "";

	public LoadConf(Activity act) {
		// Read data from conf file and set settings
		String confFile = act.getString(R.string.confFile);
		List<String> lineList = new ArrayList<String>();
		BufferedReader br = null;
		try {
			String line;
			br = new BufferedReader(new InputStreamReader(act.getAssets()
					.open(confFile)));
			while ((line = br.readLine()) != null) {
				lineList.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String[] lines = new String[lineList.size()];
		lineList.toArray(lines);

		for (int i = 0; i < lines.length; i++) {
			String key = "";
			String value = "";
			// A line counts only when split gives exactly two parts. "confHomeOrg::abc" sets
			// confHomeOrg to "abc". "confHomeOrg::" gives one part, because trailing empty strings
			// are dropped, and "a::b::c" gives three, so both of those are skipped.
			String[] pair = lines[i].split("::");
			if (pair.length == 2) {
				key = pair[0];
				value = pair[1];
			}
			// Keys match case-sensitively and unknown keys are ignored. A key that appears twice
			// keeps its last value.
			if (key.equals("confCAcert"))
				confCAcert = value;
			if (key.equals("confCAcertName"))
				confCAcertName = value;
			if (key.equals("confCAcertURL"))
				confCAcertURL = value;
			if (key.equals("confHomeOrgDesc"))
				confHomeOrgDesc = value;
			if (key.equals("confHomeOrg"))
				confHomeOrg = value;
			if (key.equals("appintroDesc"))
				appintroDesc = value;
			if (key.equals("appintroUserDesc"))
				appintroUserDesc = value;
			if (key.equals("appusercredentialSuge"))
				appusercredentialSuge = value;
			if (key.equals("appfinishOKDesc"))
				appfinishOKDesc = value;
			if (key.equals("appfinishErrorDesc"))
				appfinishErrorDesc = value;
			if (key.equals("subjectMatch"))
				subjectMatch = value;
		}
	}

	public String getconfCAcert() {
		return confCAcert;
	}

	public String getconfCAcertName() {
		return confCAcertName;
	}
	
	public String getconfCAcertURL() {
		return confCAcertURL;
	}

	public String getconfHomeOrgDesc() {
		return confHomeOrgDesc;
	}

	public String getconfHomeOrg() {
		return confHomeOrg;
	}

	public String getappintroDesc() {
		return appintroDesc;
	}

	public String getappintroUserDesc() {
		return appintroUserDesc;
	}

	public String getappusercredentialSuge() {
		return appusercredentialSuge;
	}

	public String getappfinishOKDesc() {
		return appfinishOKDesc;
	}

	public String getappfinishErrorDesc() {
		return appfinishErrorDesc;
	}

	public String getsubjectMatch() {
		return subjectMatch;
	}

}
