/*
 * Plays the device and the game engine for the app under Robolectric: it keeps its own stack of
 * activity controllers, launching the intents the app starts and closing the activities that
 * finish, and turns text steps into engine calls, taps, key presses, bridge calls and settings.
 * run echoes each step, executes it, and settles, which loops the main looper until nothing new
 * starts, finishes or posts to the server. Screens are read from the window manager's root views,
 * top first, and printed one view per line. Intents for other packages wait in asked until an
 * "app" step answers them.
 */
package com.torsavia.gaiaadventure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import server.SdkServer;

/**
 * The start: runs the app from its launcher under Robolectric with the SDK server stand-in, and plays the host's screen
 * and the Unity engine from steps read one per line (the file named as the first argument, or standard input). After
 * each step it lets the main looper and pending requests finish. The steps are listed in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    /** One SDK server for the whole run, on the port that the app's ug_dev.properties names. */
    private static SdkServer server;

    /**
     * Activity controllers from bottom to top; the last one is the top activity.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** What another app was asked and not yet answered, by its package: the request and the activity that asked. */
    private final Map<String, Object[]> asked = new java.util.HashMap<>();

    /**
     * Index of the first shown toast not yet printed; kept across run calls so each toast is
     * printed once.
     */
    private int toasts;

    /**
     * The steps file is passed as a system property because JUnitCore creates the test instance
     * itself; the exit code is 0 only when run succeeds.
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("start.steps", args[0]);
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(GameStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        boot();
        String file = System.getProperty("start.steps");
        BufferedReader in = new BufferedReader(file != null ? new FileReader(file) : new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            run(line);
        }
    }

    /** Starts the SDK server (once) and the app from its launcher. */
    public void boot() throws Exception {
        // The server is static and started once per JVM; later boots only redo the per-test device
        // setup.
        Application app = RuntimeEnvironment.getApplication();
        if (server == null) {
            Properties dev = new Properties();
            dev.load(app.getAssets().open("ug_dev.properties"));
            server = new SdkServer();
            // HTTP listens on the port in the app's dev properties; HTTPS takes any free port (0),
            // and the trust store properties let the JVM's HTTPS connections accept the server's
            // certificate.
            server.start(Uri.parse(dev.getProperty("ug.server.url")).getPort());
            server.startHttps(0);
            System.setProperty("javax.net.ssl.trustStore", server.trustStorePath());
            System.setProperty("javax.net.ssl.trustStorePassword", server.trustStorePassword());
            System.out.println("SDK server " + server.url() + " " + server.httpsUrl());
        }
        // With this on, starting an intent that no activity resolves fails instead of passing
        // silently.
        shadowOf(app).checkActivities(true);
        // the device's browser, which opens the web addresses the app hands out (ACTION_VIEW)
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        android.content.IntentFilter web = new android.content.IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // The app starts at its privacy bootstrap activity, as from the launcher, and is settled
        // before any step runs.
        launch(new Intent(Intent.ACTION_MAIN).setClassName(app, app.getPackageName()
                + ".privacy.GamePrivacyBootstrapActivity"));
        settle();
    }

    public static SdkServer server() {
        return server;
    }

    /** Runs steps, each followed by settling, and answers what they printed. */
    public String run(String... lines) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Every byte goes both to the real output and to the buffer; finally restores the real
        // output even when a step throws.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                printed.write(b);
            }
        }, true, "UTF-8"));
        try {
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    // At most three parts: the command, its first argument and the rest kept
                    // whole, so "type ug_register_username abc 123" gives the text "abc 123".
                    step(line.split("\\s+", 3));
                } catch (Throwable t) {
                    // A failing step is printed as "error:" and the run goes on; the cause is
                    // shown because reflective calls wrap the real exception.
                    System.out.println("error: " + (t.getCause() != null ? t.getCause() : t));
                }
                settle();
            }
        } finally {
            System.setOut(out);
        }
        return printed.toString("UTF-8");
    }

    /** The top activity. */
    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void step(String[] w) throws Exception {
        String arg = w.length > 1 ? w[1] : null;
        String rest = w.length > 2 ? w[2] : null;
        switch (w[0]) {
            case "unity":
                Activity game = find("com.xxx.sdk.SDKUnityActivity");
                // Without more text the engine method is called with no arguments; otherwise the
                // String overload is called with the rest; a returned value is printed after "= ".
                Object answer = rest == null ? game.getClass().getMethod(arg).invoke(game)
                        : game.getClass().getMethod(arg, String.class).invoke(game, rest);
                if (answer != null) {
                    System.out.println("= " + answer);
                }
                break;
            case "tap":
                // The argument and rest are joined again so a view's text with spaces can be
                // tapped.
                tap(w.length > 2 ? arg + " " + rest : arg);
                break;
            case "type":
                ((EditText) view(arg)).setText(rest == null ? "" : rest);
                break;
            case "back":
                // the key goes to the top window that takes focus (not the floating button)
                View top = windows().stream().filter(v -> (((android.view.WindowManager.LayoutParams) v
                        .getLayoutParams()).flags & android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0)
                        .findFirst().get();
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "screen":
                // Prints the owner class of the top window, then its views.
                View root = windows().get(0);
                System.out.println("screen " + owner(root).getClass().getName());
                print(root);
                break;
            case "png":
                View shown = windows().get(0);
                // Draws the top window at its laid-out size into a bitmap and writes it as PNG to
                // the given path.
                Bitmap bitmap = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
                shown.draw(new android.graphics.Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(arg)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            case "web":
                // The rest is split on whitespace into the bridge arguments.
                web(arg, rest == null ? new String[0] : rest.split("\\s+"));
                break;
            case "set":
                // the device's settings (TapTap account, phone number, OAID) are system properties of the stand-ins
                if (arg.equals("device.emulator")) { // 1: this device is an emulator (its build fingerprint says so)
                    org.robolectric.shadows.ShadowBuild.setFingerprint("1".equals(rest) ? "generic/sdk_gphone64/emu64" : "robolectric");
                } else if (arg.startsWith("device.") || arg.startsWith("oaid.")) {
                    System.setProperty(arg, rest == null ? "" : rest);
                } else {
                    server.set(arg, rest == null ? "" : rest);
                }
                break;
            case "wait": // time passes, for the main looper's clock and for real
                // Seconds are turned into milliseconds and spent in 100 ms slices: "wait 1.5"
                // gives 15 slices, and 150 ms gives 2, since a partial slice still runs.
                for (long ms = (long) (Double.parseDouble(arg) * 1000); ms > 0; ms -= 100) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(100);
                }
                break;
            case "app":
                app(arg, rest);
                break;
            default:
                System.out.println("unknown step " + w[0]);
        }
    }

    /** Runs what the main looper has, starts the activities asked for and closes the finished, until all is quiet. */
    private void settle() throws Exception {
        // Ends after five quiet rounds in a row, or after 300 rounds; each round moves the looper
        // clock 100 ms and sleeps 40 ms of real time for other threads.
        for (int quiet = 0, round = 0; quiet < 5 && round < 300; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean busy = false;
            List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (; toasts < shown.size(); toasts++) { // a tip shown: print it
                // The toast's text is read from ShadowToast's private field.
                Field text = org.robolectric.shadows.ShadowToast.class.getDeclaredField("text");
                text.setAccessible(true);
                System.out.println("toast " + text.get(shadowOf(shown.get(toasts))));
            }
            // Each intent the app started since the last round is launched, which marks the round
            // busy.
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
                    != null; busy = true) {
                launch(intent);
            }
            // Scans from the top down, so removing index i never shifts an index still to be
            // visited.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (activity.isFinishing()) {
                    finished(i);
                    busy = true;
                }
            }
            Thread.sleep(40);
            // Any launch or close, pending looper work or a server request in flight starts the
            // quiet count again.
            quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() || posting() ? 0 : quiet + 1;
        }
    }

    /** Whether a request of the SDK to its server is in flight. */
    private static boolean posting() {
        // Looks through every thread's stack for the SDK's HttpClient.doPost frame.
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack).anyMatch(f ->
                f.getClassName().equals("com.game.sdk.common.http.HttpClient") && f.getMethodName().equals("doPost")));
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An explicit component is used as is; otherwise the package manager resolves it, and an
        // intent nothing takes is reported and dropped.
        ComponentName component = intent.getComponent() != null
                ? intent.getComponent() : intent.resolveActivity(app.getPackageManager());
        if (component == null) {
            System.out.println("no activity for " + intent);
            return;
        }
        if (!component.getPackageName().equals(app.getPackageName())) { // another app's: it waits for an `app` step
            // Kept with the activity on top at the time, so an "app" step can hand the answer back
            // to it; a later intent to the same package replaces this one.
            asked.put(component.getPackageName(), new Object[] {intent, top()});
            System.out.println("opened " + component.getPackageName() + (intent.getData() == null ? "" : " " + intent.getData()));
            return;
        }
        ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
        // An activity alias resolves to its target class.
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        // Only with FLAG_ACTIVITY_CLEAR_TOP is an existing instance reused: every activity above
        // it is finished and closed, and it gets the intent through newIntent; otherwise a new
        // instance is always pushed.
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get().getClass().getName().equals(name)
                    && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                while (stack.size() > i + 1) {
                    stack.get(stack.size() - 1).get().finish();
                    finished(stack.size() - 1);
                }
                stack.get(i).newIntent(intent);
                return;
            }
        }
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            below.pause().stop();
            // The activity below is paused and stopped, and its window hidden so windows() skips
            // it.
            below.get().getWindow().getDecorView().setVisibility(View.GONE);
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // setup takes the new activity through create, start and resume.
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    /** Destroys the finished activity at index i, hands its result to the one below and shows that one again. */
    private void finished(int i) {
        ActivityController<? extends Activity> done = stack.remove(i);
        // Computed after the removal: index i equals the new size only when the closed activity
        // was the top one.
        boolean wasTop = i == stack.size();
        done.pause().stop().destroy();
        // an activity below that finished meanwhile is not shown again: it is closed next
        if (wasTop && !stack.isEmpty() && !stack.get(stack.size() - 1).get().isFinishing()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            Activity activity = done.get();
            try {
                // receiveResult throws for an activity not started with a request code, which the
                // catch skips.
                shadowOf(below.get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started without a request code: nothing to hand back
            }
            below.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
            // The activity below becomes visible again and comes back through restart, start and
            // resume.
            below.restart().start().resume();
        }
    }

    /** Another app on this device (qq, wechat): installs it; with an answer, delivers the app's answer as it does. */
    private void app(String name, String answer) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean qq = name.equals("qq");
        // Only "qq" selects the QQ package; any other name, "wechat-pay" included, is WeChat.
        String pkg = qq ? "com.tencent.mobileqq" : "com.tencent.mm";
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        installed.packageName = pkg;
        String payEntry = pkg + ".plugin.base.stub.WXPayEntryActivity";
        if (!qq) { // signed with WeChat's certificate, which the WeChat SDK checks; it names its pay screen
            // The certificate is read from the WeChat SDK's own constant, so the installed package
            // passes that SDK's signature check.
            Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            cert.setAccessible(true);
            installed.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature((String) cert.get(null))};
            installed.applicationInfo = new android.content.pm.ApplicationInfo();
            installed.applicationInfo.packageName = pkg;
            installed.applicationInfo.metaData = new Bundle();
            installed.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", payEntry);
        }
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(installed);
        // the screens that take the requests: QQ's authorisation; WeChat's entry and pay
        ComponentName entry = new ComponentName(pkg, qq ? pkg + ".AuthorizeActivity" : MMessageActV2.MM_MSG_ENTRY_CLASS_NAME);
        pm.addActivityIfNotPresent(entry);
        // For QQ the entry is both screens, and adding it again does nothing.
        pm.addActivityIfNotPresent(qq ? entry : new ComponentName(pkg, payEntry));
        if (qq) {
            android.content.IntentFilter filter = new android.content.IntentFilter("com.tencent.mobileqq.action.AUTHORIZE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(entry, filter);
        }
        // Without an answer the step only installs the app, so later intents resolve to it.
        if (answer == null) {
            return;
        }
        // The pending request is taken off, so each answer is delivered once.
        Object[] request = asked.remove(pkg);
        if (qq && request == null) {
            throw new IllegalStateException("QQ was asked nothing");
        } else if (qq) { // the authorisation's result: the signed-in QQ user's openid and a token, or cancel
            // The answer becomes the openid, with a random 32-character token; "cancel" instead
            // gives RESULT_CANCELED with no data.
            Intent data = new Intent().putExtra("access_token", java.util.UUID.randomUUID().toString().replace("-", ""))
                    .putExtra("expires_in", "7776000").putExtra("openid", answer);
            boolean cancel = answer.equals("cancel");
            shadowOf((Activity) request[1]).receiveResult((Intent) request[0],
                    cancel ? Activity.RESULT_CANCELED : Activity.RESULT_OK, cancel ? null : data);
            return;
        }
        // WeChat answers at <package>.wxapi.WXEntryActivity (auth: a code, or an error code) / .WXPayEntryActivity (pay)
        boolean pay = name.equals("wechat-pay");
        BaseResp resp = pay ? new PayResp() : new SendAuth.Resp();
        // A number such as -2 is the response's error code; other text is an auth code, with the
        // state copied from the original request so the SDK's state check matches, or null when
        // nothing was asked.
        if (answer.matches("-?\\d+")) {
            resp.errCode = Integer.parseInt(answer);
        } else {
            ((SendAuth.Resp) resp).code = answer;
            ((SendAuth.Resp) resp).state = request == null ? null : new SendAuth.Req(((Intent) request[0]).getExtras()).state;
        }
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity");
        args.bundle = bundle;
        args.launchMode = 1;
        // sent by the WeChat app: the SDK's channel stamps the sender's package and a checksum
        MMessageActV2.send(new android.content.ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return pkg;
            }
        }, args);
    }

    /**
     * Searches the stack from the bottom and answers the first activity of that class; fails when
     * none is running.
     */
    public Activity find(String className) {
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get().getClass().getName().equals(className)) {
                return controller.get();
            }
        }
        throw new IllegalStateException(className + " is not running");
    }

    /** The shown windows, top first: activities, dialogs and views added to the window manager. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        // Reads the hidden mViews list of WindowManagerGlobal and copies it, then walks it from
        // the last added so the answer is top first.
        List<View> roots = new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
        List<View> shown = new ArrayList<>();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            Object owner = owner(root);
            // Hidden windows (activities below the top) and windows of destroyed activities are
            // left out.
            if (root.getVisibility() == View.VISIBLE
                    && !(owner instanceof Activity && ((Activity) owner).isDestroyed())) {
                shown.add(root);
            }
        }
        return shown;
    }

    /** The activity or dialog that a window belongs to, or the root view itself. */
    private static Object owner(View root) throws Exception {
        try {
            // An activity or dialog window's root declares mWindow, whose callback is its owner; a
            // view added to the window manager has no such field and stands for itself.
            Field field = root.getClass().getDeclaredField("mWindow");
            field.setAccessible(true);
            return ((android.view.Window) field.get(root)).getCallback();
        } catch (NoSuchFieldException notDecor) {
            return root;
        }
    }

    public static View view(String idOrText) throws Exception {
        // Windows are searched top first and each depth first; the first shown view whose id name
        // or full text matches wins.
        for (View root : windows()) {
            View found = search(root, idOrText);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalStateException("no view " + idOrText);
    }

    private static View search(View v, String idOrText) {
        if (v.isShown() && (idOrText.equals(idName(v))
                || (v instanceof TextView && idOrText.equals(((TextView) v).getText().toString())))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = search(((ViewGroup) v).getChildAt(i), idOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap on a view by id name or text, or on a link inside a text. */
    private static void tap(String idOrText) throws Exception {
        try {
            View v = view(idOrText);
            // A disabled view is reported and left untapped.
            if (!v.isEnabled()) {
                // a disabled view takes no tap
                System.out.println("disabled " + idOrText);
                return;
            }
            boolean handled = v.performClick();
            // a view with no click handler of its own inside a list row: the tap is the list's item click
            for (View row = v; !handled && row.getParent() instanceof View; row = (View) row.getParent()) {
                if (row.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                    handled = list.performItemClick(row, list.getPositionForView(row), 0);
                    break;
                }
            }
            // The touch is pressed and released at position 0,0 of the view.
            if (!handled && !v.isClickable()) { // a view that reads its touches itself (the floating button): press, release
                long now = android.os.SystemClock.uptimeMillis();
                v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
                v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
            }
            return;
        } catch (IllegalStateException noView) {
            for (View root : windows()) {
                if (tapLink(root, idOrText)) {
                    return;
                }
            }
            throw noView;
        }
    }

    private static boolean tapLink(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText() instanceof Spanned) {
            Spanned spanned = (Spanned) ((TextView) v).getText();
            for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                String linkText = spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString();
                if (linkText.contains(text)) {
                    span.onClick(v);
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tapLink(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String idName(View v) {
        try {
            // Ids not named in resources make getResourceEntryName throw; such views print without
            // an id.
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException noName) {
            return null;
        }
    }

    /** What a web view shows: the address it loaded last, or the page text it was given. */
    private static String page(WebView web) {
        // The last loaded address, else the data given to loadDataWithBaseURL, else an empty
        // string.
        String url = shadowOf(web).getLastLoadedUrl();
        return url != null ? url : shadowOf(web).getLastLoadDataWithBaseURL() != null
                ? shadowOf(web).getLastLoadDataWithBaseURL().data : "";
    }

    private static void print(View v) {
        // A view that is not shown is skipped with its whole subtree.
        if (!v.isShown()) {
            return;
        }
        String id = idName(v);
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : v instanceof WebView ? page((WebView) v) : "";
        // Prints "id Class "text"" plus checked or unchecked and disabled; line breaks in the text
        // are escaped, and a view with neither id nor text is not printed though its children are.
        if (id != null || !text.isEmpty()) {
            System.out.println("  " + (id == null ? "-" : id) + " " + v.getClass().getSimpleName()
                    + (text.isEmpty() ? "" : " \"" + text.replace("\n", "\\n") + "\"")
                    + (v instanceof Checkable ? (((Checkable) v).isChecked() ? " checked" : " unchecked") : "")
                    + (v.isEnabled() ? "" : " disabled"));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** The loaded page's call into the JavaScript bridge of the WebView in the top window that has one. */
    @SuppressWarnings("unchecked")
    private static void web(String method, String[] args) throws Exception {
        // the floating button's window may lie above the page
        WebView webView = (WebView) windows().stream().map(w -> findType(w, WebView.class))
                .filter(w -> w != null).findFirst().orElseThrow(() -> new IllegalStateException("no web view"));
        // ShadowWebView keeps the added bridge objects in a private map by name.
        Field field = shadowOf(webView).getClass().getDeclaredField("javascriptInterfaces");
        field.setAccessible(true);
        for (Object bridge : ((Map<String, Object>) field.get(shadowOf(webView))).values()) {
            for (Method m : bridge.getClass().getMethods()) {
                // Methods are matched by name and argument count only, and the first match over
                // all bridges is called.
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    Object[] values = new Object[args.length];
                    for (int i = 0; i < args.length; i++) {
                        Class<?> p = m.getParameterTypes()[i];
                        // "''" stands for an empty argument, which the whitespace split cannot
                        // otherwise pass; int, long and boolean parameters are parsed, the rest
                        // passed as text.
                        String a = args[i].equals("''") ? "" : args[i];
                        values[i] = p == int.class ? Integer.valueOf(a) : p == long.class ? Long.valueOf(a)
                                : p == boolean.class ? Boolean.valueOf(a) : a;
                    }
                    m.invoke(bridge, values);
                    return;
                }
            }
        }
        throw new IllegalStateException("no bridge method " + method + Arrays.toString(args));
    }

    /**
     * Depth first, and unlike search it also finds views that are not shown.
     */
    private static View findType(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findType(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
