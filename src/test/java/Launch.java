/*
 * Starts the app once under Robolectric and prints what the first screen shows: the activity's
 * class name, each visible text of its window, and the texts of the latest dialog if it is still
 * showing. An optional properties file, named by the remoteConfig system property, is loaded first
 * as remote-config defaults. Those defaults are set before AppHost.start(), so the app can read
 * them as it starts.
 */
import android.app.Activity;
import android.app.Dialog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import host.AppHost;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app's start under Robolectric (README's start command); not part of the test suite. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws IOException {
        // -DremoteConfig=FILE hands the remote config a properties file of values
        String file = System.getProperty("remoteConfig");
        if (file != null) {
            Properties values = new Properties();
            try (FileReader reader = new FileReader(file)) {
                // The properties file is read as ISO key=value text, and the reader is closed even
                // when loading fails.
                values.load(reader);
            }
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(new HashMap<String, Object>((Map) values));
        }
        Activity screen = AppHost.start();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : AppHost.visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        // The latest dialog may already be dismissed, so only one that is still showing is
        // printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + AppHost.visibleTexts(dialog.getWindow().getDecorView()));
        }
    }
}
