/*
 * Stand-in for io.vov.vitamio.LibsChecker of the Vitamio player library (VitamioBundle 3.x/4.x):
 * only the member the app calls. Vitamio checked that its native decoders were installed and otherwise
 * started its InitActivity; this stand-in plays through android.media.MediaPlayer, so nothing is missing.
 */
package io.vov.vitamio;

import android.app.Activity;

public final class LibsChecker {
	private LibsChecker() {
	}

	public static boolean checkVitamioLibs(Activity ctx) {
		return true;
	}
}
