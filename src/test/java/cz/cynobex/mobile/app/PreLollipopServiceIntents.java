package cz.cynobex.mobile.app;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android accepts implicit service intents from apps that target below 21; Robolectric rejects
 * them all. This restores the device's behaviour.
 */
@Implements(className = "android.app.ContextImpl")
public class PreLollipopServiceIntents extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
            super.validateServiceIntent(service);
        }
    }
}
