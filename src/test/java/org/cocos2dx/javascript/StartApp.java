/*
 * Also the harness for LoadingTest and NetProxyManipTest: call turns one text line into a
 * reflective static call and returns its result.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the app as Android would (GameApplication, then GameActivity), then does the
 * engine's part and no more. Each line of the file named by -Dcalls is a script call: a static
 * method of NetProxyManip or Loading by name, then its arguments, the last taking the rest of the
 * line. Prints the app's log, where each script handed to the engine shows.
 * mvn test -Dtest=StartApp -Dcalls=calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The activity starts first, so the services have had both starts before any call.
        Robolectric.setupActivity(GameActivity.class);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (!line.isBlank()) call(line);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
    }

    /** Makes one script call, then waits for the threads and the UI work that it started. */
    static Object call(String line) throws Exception {
        // Only the first word is used here, to find the method and learn its parameter count for
        // the split below.
        Method method = find(line.trim().split("\\s+", 2)[0]);
        Class<?>[] types = method.getParameterTypes();
        // At most one word per parameter, and the last keeps its spaces: with three parameters,
        // pushIgnoreHost 1 3 a b gives 1, 3 and a b.
        String[] words = line.trim().split("\\s+", types.length + 1);
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String word = words[i + 1];
            // Only int and long are parsed; any other parameter gets the word as text.
            args[i] = types[i] == int.class ? Integer.valueOf(word) : types[i] == long.class ? Long.valueOf(word) : word;
        }
        method.setAccessible(true);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Object result = method.invoke(null, args);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Each thread that appeared during the call is joined for up to 10 s.
            if (!before.contains(thread)) thread.join(10000);
        }
        // Then UI work that the call or its threads posted to the main looper runs before the
        // result is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static Method find(String name) throws NoSuchMethodException {
        for (Class<?> type : new Class<?>[] {NetProxyManip.class, Loading.class}) {
            for (Method method : type.getDeclaredMethods()) {
                // The first static method with that name wins, NetProxyManip before Loading;
                // overloads aren't told apart.
                if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())) return method;
            }
        }
        throw new NoSuchMethodException(name);
    }
}
