package com.welvivan;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.welvivan.app.ApplicationExt;
import com.welvivan.media.AudioPlayerService;

import org.robolectric.Robolectric;

/** The app's Application as Android runs it: Robolectric hands the AudioPlayerService binder only when told. */
public class HostApplication extends ApplicationExt {

	@Override
	public void onCreate() {
		// The binder is registered before super.onCreate, so a bind made there already receives
		// it.
		AudioPlayerService service = Robolectric.setupService(AudioPlayerService.class);
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, AudioPlayerService.class),
				service.onBind(null));
		super.onCreate();
	}
}
