package co.quarevio.hometv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.widget.base.Drawer;

/** Job 8: the live player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host().launch();
        host.waitFor(10000, () -> AppData.sessionId != null);
        host.type("username", "ana");
        host.type("password", "tajna123");
        host.type("subscriber_id", "1001");
        host.click("btn_login");
        assertTrue(host.waitFor(15000, () -> host.top() instanceof HomeActivity));
        assertTrue(host.waitFor(30000, () -> host.find("programme_title") != null));
        host.click("menu_player_button");
        assertTrue(host.waitFor(5000, () -> host.top() instanceof MainActivity));
        host.waitMs(2000);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private Drawer.State state(String id) {
        return ((Drawer) host.find(id)).getState();
    }

    @Test
    public void probe() throws Exception {
        System.out.println("PROBE url=" + HomeTest.playerUrl(host) + " ch=" + MainActivity.getChannelId());
        System.out.println("PROBE left=" + state("left_drawer") + " bottom=" + state("bottom_drawer"));
        System.out.println("PROBE size " + host.top().getWindow().getDecorView().getWidth()+"x"+host.top().getWindow().getDecorView().getHeight()); host.swipe(200, 0);
        host.waitMs(2000);
        System.out.println("PROBE after swipe left=" + state("left_drawer") + " bottom=" + state("bottom_drawer"));
        for (int i = 0; i < 4; i++) {
            host.key(KeyEvent.KEYCODE_DPAD_DOWN);
            View f = host.top().getWindow().getDecorView().findFocus();
            System.out.println("PROBE focus " + f + " sel=" + (f instanceof android.widget.ListView ? ((android.widget.ListView) f).getSelectedItemPosition() : -9));
        }
        host.key(KeyEvent.KEYCODE_ENTER);
        host.waitMs(1000);
        System.out.println("PROBE ch=" + MainActivity.getChannelId() + " popup=" + host.popup());
        host.shot("/tmp/w7p3.png");
        
    }

    static void dump(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
        System.out.println("PROBE " + ind + v.getClass().getSimpleName() + " " + id + " " + v.getLeft() + "," + v.getTop() + "," + v.getWidth() + "x" + v.getHeight() + " click=" + v.isClickable() + " touchL=" + (v instanceof android.view.ViewGroup));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
