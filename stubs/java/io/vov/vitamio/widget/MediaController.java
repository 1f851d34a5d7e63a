/*
 * Stand-in for io.vov.vitamio.widget.MediaController of the Vitamio player library (VitamioBundle 3.x/4.x):
 * only the member the app calls (the constructor). It is android.widget.MediaController, which
 * io.vov.vitamio.widget.VideoView attaches to its player.
 */
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {
	public MediaController(Context context) {
		super(context);
	}
}
