// Stand-in for a person at the device: one Robolectric session that boots the app from its launcher and carries out typed commands, one a line, answering each on standard output.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Running main hands this class to JUnit so that Robolectric sets up the app before commands()
 * runs; commands() boots the Device on the port property (0 when unset), adds a com.google account
 * when the account property is set, prints device.baseUrl and the help, then reads standard input
 * until quit or its end. Each reply ends with a lone dot; every command but screen also names the
 * class of whatever device.front() returns, any throwable becomes an error line, and a blank line
 * gets no reply at all.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class Session {

    private static final String HELP = "commands: screen | tap <id-name or text> | type <id-name> <text> | menu <item id-name> | back"
            + " | open <url> | start <activity class> [key=value ...] | pick [picture file] | drag <id-name or text> [dx] <dy> | broadcast <action> [key=text ...] | wait <ms> | shot <file.png> | quit";

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void commands() throws Exception {
        PrintStream out = System.out;
        Device device = Device.boot(Integer.getInteger("port", 0));
        if (System.getProperty("account") != null) {
            shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(System.getProperty("account"), "com.google"));
        }
        out.println("server " + device.baseUrl);
        out.println(HELP);
        out.println(".");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            try {
                switch (words[0]) {
                    case "":
                        continue;
                    case "quit":
                        return;
                    case "screen":
                        out.print(device.screen());
                        break;
                    case "tap":
                        device.tap(rest);
                        break;
                    case "type": {
                        String[] idText = rest.split(" ", 2);
                        device.type(idText[0], idText.length > 1 ? idText[1] : "");
                        break;
                    }
                    case "menu":
                        device.menu(rest);
                        break;
                    case "back":
                        device.back();
                        break;
                    case "open":
                        device.open(rest);
                        break;
                    case "start": {
                        String[] parts = rest.split("\\s+");
                        Map<String, Object> extras = new LinkedHashMap<>();
                        for (int i = 1; i < parts.length; i++) {
                            String[] kv = parts[i].split("=", 2);
                            extras.put(kv[0], value(kv.length > 1 ? kv[1] : ""));
                        }
                        device.start(parts[0], extras);
                        break;
                    }
                    case "pick":
                        device.pick(rest);
                        break;
                    case "drag": {
                        // drag <id-name or text> [dx] dy
                        String[] parts = rest.split(" ");
                        int n = parts.length, dx = 0;
                        if (n > 2 && parts[n - 2].matches("-?\\d+")) {
                            dx = Integer.parseInt(parts[n - 2]);
                            n--;
                        }
                        device.drag(String.join(" ", Arrays.copyOf(parts, n - 1)), dx, Integer.parseInt(parts[parts.length - 1]));
                        break;
                    }
                    case "broadcast": {
                        String[] parts = rest.split("\\s+");
                        Intent intent = new Intent(parts[0]);
                        for (int i = 1; i < parts.length; i++) {
                            String[] kv = parts[i].split("=", 2);
                            intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
                        }
                        device.broadcast(intent);
                        break;
                    }
                    case "wait":
                        device.waitFor(Long.parseLong(rest));
                        break;
                    case "shot":
                        device.shot(new File(rest));
                        break;
                    default:
                        out.println(HELP);
                }
                if (!words[0].equals("screen")) {
                    out.println("ok, in front: " + (device.front() == null ? "nothing" : device.front().getClass().getSimpleName()));
                }
            } catch (Throwable e) {
                e.printStackTrace();
                out.println("error: " + e);
            }
            out.println(".");
        }
    }

    /** An extra's value: true/false, a whole number (an int, or a long with a trailing L), else text. */
    private static Object value(String text) {
        if (text.equals("true") || text.equals("false")) {
            return Boolean.valueOf(text);
        }
        if (text.matches("-?\\d+L")) {
            return Long.valueOf(text.substring(0, text.length() - 1));
        }
        if (text.matches("-?\\d{1,9}")) {
            return Integer.valueOf(text);
        }
        return text;
    }
}
