package com.belvinor;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

/** Settings on a device with no fingerprint service: nothing may have asked for it before. */
@RunWith(RobolectricTestRunner.class)
public class SettingsWithoutFingerprintTest {
    @Test
    public void theFingerprintToggleIsDisabled() {
        // Must come before setup(), which runs onCreate; a change after that is not seen by what
        // the activity already looked up.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(activity.findViewById(R.id.togglebtnFinger).isEnabled());
    }
}
