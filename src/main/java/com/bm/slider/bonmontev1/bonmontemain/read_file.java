package com.bm.slider.bonmontev1.bonmontemain;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class read_file {

	/**
	 * Returns the text of the named file in the app's assets, or "" when it is missing or
	 * unreadable (Splash only catches JSONException around it).
	 */
	public static String readAssetText(String name, Context c) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getAssets().open(name), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line).append("\n");
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return sb.toString();
	}
}
