/*
 * Tests LocalDevicePlugin's biometric key storage on a MainActivity whose BiometricManager shadow
 * reports strong biometrics as ready. CryptoPrompt records the CryptoObject and callback of each
 * authenticate call, so succeed can finish the prompt with that same object, which enable and
 * unlock rely on to store and recover the page key. Each test calls a command, drives the prompt
 * to success, an error or the negative button, then reads the Answer or the reply from the state
 * command.
 */
package app.welvano.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.os.Looper;
import android.util.Base64;

import app.welvano.Answer;
import app.welvano.merchant.MainActivity;
import devicekeystore.DeviceKeyStore;

import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BiometricKeyTest.CryptoPrompt.class)
public class BiometricKeyTest {
    /** The prompt as the device shows it: success hands back the cipher the prompt was given. */
    @Implements(BiometricPrompt.class)
    public static class CryptoPrompt extends ShadowBiometricPrompt {
        /**
         * Static, so they hold only the latest authenticate call and carry over between tests
         * until overwritten.
         */
        static BiometricPrompt.CryptoObject crypto;
        static BiometricPrompt.AuthenticationCallback callback;

        @Implementation
        @Override
        protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor,
                BiometricPrompt.AuthenticationCallback callback) {
            CryptoPrompt.crypto = crypto;
            CryptoPrompt.callback = callback;
            // Calling super keeps the shadow's own record of the prompt, which getCurrentPrompt
            // and authenticateCurrentSessionWithError read.
            super.authenticate(crypto, cancel, executor, callback);
        }

        static void succeed() {
            ShadowBiometricPrompt.cancelCurrentSession();
            // The callback runs directly on the test thread, so the Answer is already filled when
            // succeed returns; the result carries the recorded CryptoObject and an int argument of
            // 0.
            callback.onAuthenticationSucceeded(ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                    ClassParameter.from(BiometricPrompt.CryptoObject.class, crypto), ClassParameter.from(int.class, 0)));
        }
    }

    private MainActivity activity;
    private LocalDevicePlugin plugin;

    @Before
    public void start() {
        DeviceKeyStore.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        plugin = activity.plugin;
        BiometricManager manager = activity.getSystemService(BiometricManager.class);
        ShadowBiometricManager shadow = Shadow.extract(manager);
        shadow.setCanAuthenticate(true);
        // canAuthenticate succeeds for the strong class, so state reads ready and enable can show
        // its prompt.
        shadow.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
    }

    /**
     * The Answer is returned without awaiting, so callers read whatever state set during the call.
     */
    private Answer state() {
        Answer answer = new Answer();
        plugin.state(answer.invoke("{}"));
        return answer;
    }

    @Test
    public void enableThenUnlockGivesBackTheSameKey() throws Exception {
        // A 32-byte ASCII key, base64-encoded without line breaks, which unlock must hand back
        // unchanged.
        String key = Base64.encodeToString("a page key of thirty-two bytes!!".getBytes("UTF-8"), Base64.NO_WRAP);
        assertFalse(state().data.getBoolean("biometric"));
        assertEquals("ready", state().data.getString("biometricState"));

        Answer enabled = new Answer();
        plugin.enable(enabled.invoke("{\"key\":\"" + key + "\",\"language\":\"sw\"}"));
        // The language argument picks the prompt title: sw here, en for the unlock below.
        assertEquals("Fungua Kioo kwenye kifaa", ShadowBiometricPrompt.getCurrentPrompt().getTitle());
        CryptoPrompt.succeed();
        assertEquals(null, enabled.error);
        assertTrue(enabled.data.getBoolean("saved"));
        // After a successful enable, state reports biometric as true.
        assertTrue(state().data.getBoolean("biometric"));

        Answer unlocked = new Answer();
        plugin.unlock(unlocked.invoke("{\"language\":\"en\"}"));
        assertEquals("Unlock Kioo locally", ShadowBiometricPrompt.getCurrentPrompt().getTitle());
        CryptoPrompt.succeed();
        assertEquals(key, unlocked.data.getString("key"));
    }

    @Test
    public void aLostKeyReadsAsInvalidated() throws Exception {
        Answer enabled = new Answer();
        plugin.enable(enabled.invoke("{\"key\":\"AAAA\"}"));
        CryptoPrompt.succeed();
        // Installing DeviceKeyStore again after enable loses the stored key; state then reads
        // key_invalidated and biometric false.
        DeviceKeyStore.install();

        assertEquals("key_invalidated", state().data.getString("biometricState"));
        assertFalse(state().data.getBoolean("biometric"));
    }

    @Test
    public void unlockWithNothingStoredIsRefused() {
        Answer unlocked = new Answer();
        plugin.unlock(unlocked.invoke("{}"));
        // With nothing enabled, unlock answers with this error during the call itself.
        assertEquals("Biometrics unavailable or changed. Use your local password.", unlocked.error);
    }

    @Test
    public void aPromptErrorAndTheNegativeButtonAnswerWithThePasswordMessages() {
        Answer failed = new Answer();
        plugin.enable(failed.invoke("{\"key\":\"AAAA\"}"));
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_CANCELED, "cancelled");
        // The prompt error reaches the callback through the main looper, so the looper is idled
        // before the Answer is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Authentication cancelled or unavailable. Use password.", failed.error);

        Answer declined = new Answer();
        plugin.enable(declined.invoke("{\"key\":\"AAAA\"}"));
        Object button = ReflectionHelpers.getField(ShadowBiometricPrompt.getCurrentPrompt(), "mNegativeButtonInfo");
        // The negative button's listener is private to the prompt, so it is reached by reflection
        // and clicked directly.
        ReflectionHelpers.<DialogInterface.OnClickListener>getField(button, "listener").onClick(null, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Use your local password.", declined.error);
        // Neither failed enable leaves a wrapped value in the plugin's preferences.
        assertFalse(plugin.prefs.contains("wrapped"));
    }

    @Test
    public void enrollOpensTheStrongBiometricSettings() {
        Answer answer = new Answer();
        plugin.enroll(answer.invoke("{}"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.BIOMETRIC_ENROLL", started.getAction());
        // 15 is BIOMETRIC_STRONG, the same class that start enables.
        assertEquals(15, started.getIntExtra("android.provider.extra.BIOMETRIC_AUTHENTICATORS_ALLOWED", 0));
        // enroll answers exactly once, with no error, after starting the settings screen.
        assertEquals(1, answer.count);
        assertEquals(null, answer.error);
        // With activity checking on, the start finds no settings screen, so enroll answers with
        // the enrollment message; checking is turned off again afterwards.
        shadowOf(activity.getApplication()).checkActivities(true);
        Answer noSettings = new Answer();
        plugin.enroll(noSettings.invoke("{}"));
        shadowOf(activity.getApplication()).checkActivities(false);
        assertEquals("Open Android Settings to enroll a strong fingerprint, then return to Kioo.", noSettings.error);
    }
}
