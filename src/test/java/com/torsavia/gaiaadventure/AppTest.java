/*
 * Gives each app test a freshly booted app: before every test it clears the SDK's static state,
 * boots the host, and reloads the server's settings file into the one server that GameStart keeps
 * for the whole run.
 */
package com.torsavia.gaiaadventure;

import android.app.Dialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SdkServer;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Base of the tests that run the app as its users do: each test starts from the launcher with the SDK server stand-in
 * running, through the start's host ({@link GameStart}). Robolectric keeps one class loader for all tests, so the
 * SDK's singletons are cleared first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The init call of the game, with the app that the SDK server stand-in knows. */
    public static final String INIT = "unity initSDK {\"appID\":\"1\",\"appKey\":\"ug-dev-app-key-0001\",\"orientation\":\"landscape\"}";

    /**
     * JUnit makes a new test instance per test, so each test has its own host and activity stack.
     */
    protected final GameStart host = new GameStart();

    @Before
    public void bootApp() throws Exception {
        // Clearing comes before boot, because booting starts the app, which fills the singletons
        // again.
        clearSingletons();
        host.boot();
        // each test starts from the server's settings file
        Properties settings = new Properties();
        settings.load(new InputStreamReader(SdkServer.class.getResourceAsStream("online-config.properties"), "UTF-8"));
        // Each key in the file overwrites the server's value; a key set by an earlier test and
        // absent from the file keeps that test's value.
        settings.forEach((key, value) -> GameStart.server().set((String) key, (String) value));
    }

    /** Consent, then the game's init; answers what was printed. */
    protected String enterGame() throws Exception {
        return host.run("tap 同意并继续", INIT);
    }

    private void clearSingletons() throws Exception {
        // The classpath entry holding the app's compiled classes is found by the game activity's
        // class file; orElseThrow fails the test when there is none.
        String classes = Stream.of(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(p -> new File(p, "com/xxx/sdk/SDKUnityActivity.class").isFile()).findFirst().orElseThrow();
        Path root = new File(classes).toPath();
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            // Turns each relative path into a class name, for example
            // "com/game/sdk/store/UserStore.class" into "com.game.sdk.store.UserStore"; 6 is the
            // length of ".class".
            names = files.map(p -> root.relativize(p).toString())
                    .filter(n -> n.endsWith(".class") && (n.startsWith("com/game/sdk") || n.startsWith("com/xxx")))
                    .map(n -> n.substring(0, n.length() - 6).replace('/', '.')).collect(Collectors.toList());
        }
        for (String name : names) {
            // Loaded without initialising, so scanning runs no static initialisers.
            Class<?> type = Class.forName(name, false, getClass().getClassLoader());
            for (Field field : type.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Clears static non-final fields that hold the class's own instance, a dialog, or
                // are named showing or deviceID; booleans become false and the rest null.
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && (field.getType() == type
                        || Dialog.class.isAssignableFrom(field.getType()) || field.getName().equals("showing")
                        || field.getName().equals("deviceID"))) { // each test is a fresh install: a new device ID
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
    }
}
