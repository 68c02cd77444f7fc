/*
 * Prints LaunchActivity's first screen, then pumps one second of app time so Host prints each
 * further screen the app opens, and finally stops the server.
 */
package host;

import com.wellatec.appcenter.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): launches the app as Android would and prints every screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host host = Host.start();
        host.print = true;
        System.out.println(Host.screen(host.launch(LaunchActivity.class, null)));
        host.pump(1000);
        host.server.stop();
    }
}
