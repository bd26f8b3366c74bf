package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.activity.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void tiles() {
        host = new Host().launch();
        host.waitFor(10000, () -> AppData.sessionId != null);
        host.type("username", "ana");
        host.type("password", "tajna123");
        host.type("subscriber_id", "1001");
        host.click("btn_login");
        assertTrue(host.waitFor(15000, () -> host.top() instanceof HomeActivity));
        host.waitMs(20000);
        System.out.println("DESCRIBE " + host.describe());
    }
}
