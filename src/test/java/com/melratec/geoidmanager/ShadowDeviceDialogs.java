/*
 * Shadows Activity under Robolectric so that showDialog(int, Bundle) and removeDialog go past the
 * shadow and run Activity's own code. They do this through a reflector interface whose @Direct
 * methods call the real implementation on the shadowed activity.
 */
package com.melratec.geoidmanager;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Lets Activity's own showDialog(int, Bundle) and removeDialog run as on a device, so that they
 * reach Main's onCreateDialog(int, Bundle) and onPrepareDialog; Robolectric's ShadowActivity
 * calls onCreateDialog(int) instead.
 */
@Implements(Activity.class)
public class ShadowDeviceDialogs extends ShadowActivity {
	/**
	 * Robolectric injects the activity this shadow belongs to, and both reflector calls go to it.
	 */
	@RealObject Activity activity;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(DeviceActivity.class, activity).showDialog(id, args);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(DeviceActivity.class, activity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface DeviceActivity {
		@Direct boolean showDialog(int id, Bundle args);
		@Direct void removeDialog(int id);
	}
}
