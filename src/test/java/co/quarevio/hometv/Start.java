/*
 * Runs the app under manual control, one step per line of standard input. A Host is built, an
 * optional first line "network off" is applied before launch, and each later line is split into a
 * command word and an argument and sent to the matching Host call. While Host.shown() is false,
 * steps that need a screen are skipped with "no activity", and an exception from any step is
 * printed without ending the run. After each step the posted notifications and then a
 * Host.describe() status line are printed; at end of input the host is stopped first, then the
 * shared Host.server.
 */
package co.quarevio.hometv;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The start command (see README): the stand-in server, the application and its launcher activity
 * under Robolectric, then one step a line from standard input, as a remote control, a touch
 * screen, the push service and the network would give it. After each step one line tells the
 * current activity, the focused view and any popup.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        host.drawing = true;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        // The first line is read before launch so a leading "network off" takes effect first; any
        // other first line is kept and becomes the first step of the loop.
        String line = in.readLine();
        if (line != null && line.trim().equals("network off")) {
            host.network(false);
            System.out.println("> network off");
            line = in.readLine();
        }
        host.launch();
        host.waitMs(2000);
        System.out.println();
        System.out.println("> start: " + host.describe());
        for (; line != null; line = in.readLine()) {
            line = line.trim();
            // Blank lines and lines starting with "#" are skipped without a status line.
            if (line.isEmpty() || line.startsWith("#")) continue;
            // The limit of 2 keeps the rest of the line whole as the argument, so "tap Live TV"
            // gives the argument "Live TV"; a bare command gets "".
            String[] words = line.split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            try {
                // Blanking the command sends it to the empty case, so screen steps do nothing,
                // while wait, open, push, network and notification still run without an activity.
                if (!host.shown() && java.util.Arrays.asList("key", "tap", "text", "click", "swipe", "touch", "shot", "home").contains(words[0])) {
                    System.out.println("no activity");
                    words[0] = "";
                }
                switch (words[0]) {
                    case "":
                        break;
                    case "key":
                        // Both "DPAD_DOWN" and "KEYCODE_DPAD_DOWN" name the same key.
                        host.key(KeyEvent.keyCodeFromString(arg.startsWith("KEYCODE_") ? arg : "KEYCODE_" + arg));
                        break;
                    case "tap":
                        if (!host.tap(arg)) System.out.println("no text " + arg);
                        break;
                    case "text":
                        host.text(arg);
                        break;
                    case "click":
                        if (!host.click(arg)) System.out.println("nothing took the tap on " + arg);
                        break;
                    case "wait":
                        host.waitMs(Long.parseLong(arg));
                        break;
                    case "shot":
                        host.shot(arg);
                        break;
                    case "open":
                        host.open(activity(arg));
                        break;
                    case "home":
                        host.background();
                        break;
                    case "notification":
                        if (!host.openNotification()) System.out.println("no notification");
                        break;
                    case "push":
                        Map<String, String> extras = new LinkedHashMap<>();
                        // Each space-separated key=value pair becomes an extra, with underscores
                        // in the value turned into spaces, so "a=b_c n=7" gives {a="b c", n="7"};
                        // a pair with no '=', or starting with it, is dropped, and later
                        // duplicates overwrite earlier ones.
                        for (String pair : arg.split("\\s+")) {
                            int eq = pair.indexOf('=');
                            if (eq > 0) extras.put(pair.substring(0, eq), pair.substring(eq + 1).replace('_', ' '));
                        }
                        host.push(extras);
                        break;
                    case "swipe": {
                        String[] d = arg.split("\\s+");
                        // Two numbers are needed; a missing one throws, and the catch below prints
                        // it as a failed step.
                        host.swipe(Float.parseFloat(d[0]), Float.parseFloat(d[1]));
                        break;
                    }
                    case "touch": {
                        String[] d = arg.split("\\s+");
                        host.tap(Float.parseFloat(d[0]), Float.parseFloat(d[1]));
                        break;
                    }
                    case "network":
                        // Any argument but "off" turns the network on: "mobile" as TYPE_MOBILE,
                        // anything else, "" included, as TYPE_WIFI.
                        host.network(!arg.equals("off"), arg.equals("mobile") ? android.net.ConnectivityManager.TYPE_MOBILE
                                : android.net.ConnectivityManager.TYPE_WIFI);
                        break;
                    default:
                        System.out.println("unknown step: " + line);
                }
            } catch (Exception e) {
                System.out.println("step failed: " + e);
            }
            // Notifications are printed before the status line, so they show up under the step
            // that posted them.
            for (String posted : host.notifications()) System.out.println("notification: " + posted);
            System.out.println("> " + line + ": " + host.describe());
        }
        host.stop();
        Host.server.stop();
    }

    /** An activity class by its name, as the status line gives it, or its full name. */
    private static Class<? extends android.app.Activity> activity(String name) throws ClassNotFoundException {
        // Prefixes are tried in order, so "EPGActivity" resolves in the activity package first and
        // a full name falls through to the empty prefix; a class that is not an Activity throws
        // from asSubclass and is reported as a failed step.
        for (String prefix : new String[] {"co.quarevio.hometv.activity.", "co.quarevio.hometv.", ""}) {
            try {
                return Class.forName(prefix + name).asSubclass(android.app.Activity.class);
            } catch (ClassNotFoundException e) {
                // the next prefix
            }
        }
        throw new ClassNotFoundException(name);
    }
}
