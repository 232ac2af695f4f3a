/*
 * Finds the app's resources by a text name instead of a generated R field, so the code needs no R
 * class of a fixed package. getResourceID splits "R.type.name" and calls getIdentifier in the
 * context's package. The other getters turn an id of 0 into null, 0 or "". The toast helpers use
 * the application as the context when none is given, and switch to the main thread through a
 * lazily created main-looper Handler. An unknown name is logged and never throws.
 */
package com.game.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Toast;

import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.log.Log;

/**
 * Looks the SDK's resources up by name. Names have the form "R.&lt;type&gt;.&lt;name&gt;", e.g.
 * "R.string.ug_login_invalid", and are resolved with Resources.getIdentifier in the app's own
 * package. An unknown name gives 0 / null / "" instead of throwing.
 */
public class ResourceUtils {

    private static final String TAG = "XSDK";
    private static final String STRING_PREFIX = "R.string.";

    /**
     * Created on first use under the class lock, and shared by all posts to the main thread.
     */
    private static Handler mainHandler;

    /**
     * The resource id of "R.type.name", or 0 when the name is malformed or unknown.
     */
    public static int getResourceID(Context context, String resName) {
        // When the context is null, the current application's context is used instead.
        context = orApplication(context);
        if (context == null || resName == null) {
            return 0;
        }
        // For example, "R.string.ug_login_invalid" splits into R, string and ug_login_invalid. A
        // name containing any other dot gives more than three parts and is rejected.
        String[] parts = resName.split("\\.");
        if (parts.length != 3 || !"R".equals(parts[0])) {
            Log.e(TAG, "resource name not valid:" + resName);
            return 0;
        }
        // getIdentifier takes the name first and then the type, which is the reverse of the order
        // in the text. It returns 0 when nothing matches.
        int id = context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
        if (id == 0) {
            Log.e(TAG, "resource not found:" + resName);
        }
        return id;
    }

    /**
     * The text of "R.string.name"; "" when it is not found.
     */
    public static String getString(Context context, String resName) {
        // Resolved again here because the getString call below needs a non-null context.
        // getResourceID alone would only swap the context inside itself.
        context = orApplication(context);
        int id = getResourceID(context, resName);
        if (id == 0) {
            return "";
        }
        return context.getString(id);
    }

    public static Drawable getDrawable(Context context, String resName) {
        int id = getResourceID(context, resName);
        if (id == 0) {
            return null;
        }
        return context.getResources().getDrawable(id, context.getTheme());
    }

    public static int getColor(Context context, String resName) {
        int id = getResourceID(context, resName);
        if (id == 0) {
            return 0;
        }
        return context.getColor(id);
    }

    public static View getView(Activity activity, String idName) {
        int id = getResourceID(activity, idName);
        if (id == 0) {
            return null;
        }
        return activity.findViewById(id);
    }

    public static View getViewByParent(View parent, String idName) {
        int id = getResourceID(parent.getContext(), idName);
        if (id == 0) {
            return null;
        }
        return parent.findViewById(id);
    }

    public static View getViewByWindow(Window window, String idName) {
        int id = getResourceID(window.getContext(), idName);
        if (id == 0) {
            return null;
        }
        return window.findViewById(id);
    }

    /**
     * Detaches the view from its parent; nothing happens for null or a view without a parent.
     */
    public static void removeSelfFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * Runs at once when called on the main thread, else posts to the main looper.
     */
    public static void runOnUIThread(Runnable runnable) {
        // Running at once on the main thread keeps the order of UI work within the current call,
        // instead of deferring it to the next loop turn.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    /**
     * A short toast. The text is either a string name "R.string.x", which is resolved, or text
     * that is shown as it is (also when the name is not found). Callable from any thread and with
     * a null context (the application is used then).
     */
    public static void showTip(Context context, String tip) {
        String text = tip;
        // Only text with the prefix is looked up. Any other text, including null, is shown as it
        // is.
        if (tip != null && tip.startsWith(STRING_PREFIX)) {
            String resolved = getString(context, tip);
            // An unknown name gives "", so in that case the raw text "R.string.x" is shown instead
            // of an empty toast.
            if (resolved.length() > 0) {
                text = resolved;
            }
        }
        showTipStr(context, text);
    }

    /**
     * A short toast of the text as it is.
     */
    public static void showTipStr(Context context, final String text) {
        // Resolved on the calling thread, so a missing context is logged here rather than failing
        // later on the main thread.
        final Context ctx = orApplication(context);
        if (ctx == null) {
            Log.e(TAG, "show tip failed. no context. tip:" + text);
            return;
        }
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static Context orApplication(Context context) {
        return context != null ? context : UGApplicationWrapper.getCurrApplication();
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
