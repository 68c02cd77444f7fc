/*
 * Opens LaunchActivity on a started Host, pumps it by 1000 and expects the splash to hand over to
 * AppsActivity whose screen text contains All; the host's content server is stopped at the end.
 */
package com.wellatec.appcenter;

import static org.junit.Assert.assertTrue;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void splashOpensTheHomeScreen() throws Exception {
        Host host = Host.start();
        host.launch(LaunchActivity.class, null);
        host.pump(1000);
        assertTrue(host.top() instanceof AppsActivity);
        assertTrue(Host.screen(host.top()), Host.screen(host.top()).contains("All"));
        host.server.stop();
    }
}
