/*
 * Resolves an Activity from any Context and uses its window to read the screen size and status bar
 * height and to switch fullscreen. setFullScreen ties these together: it finds the Activity, takes
 * its decor view, toggles the system UI and window flags, then requests landscape or portrait. The
 * status bar height is looked up once by reflection and kept in a shared static field.
 */
package app.layout;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ScreenUtils {
    /**
     * The context must resolve to an Activity. Real metrics include the system bar areas.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity(context).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Has the same Activity requirement as getScreenWidth. With no Activity, the chain of calls
     * throws a NullPointerException.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity(context).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Walks the ContextWrapper chain until it reaches an Activity. Returns null if there is none.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity)context;
        } else {
            // Recurses through wrappers such as ContextThemeWrapper. A context that is neither a
            // wrapper nor an Activity ends the search with null.
            return context instanceof ContextWrapper ? getActivity(((ContextWrapper)context).getBaseContext()) : null;
        }
    }

    public static ViewGroup getDecorView(Activity activity) {
        // Passes null through, so setFullScreen only has to test one value to detect a missing
        // Activity.
        return activity == null ? null : (ViewGroup)activity.getWindow().getDecorView();
    }

    public static void enterFullScreen(Activity activity, ViewGroup decorView) {
        // ORs the flags into the current value, so any other system UI bits already set stay
        // untouched.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void exitFullScreen(Activity activity, ViewGroup decorView) {
        // Clears exactly the bits that enterFullScreen set.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static int cachedStatusBarHeight = 0;
    public static int getStatusBarHeight(Context context) {
        // 0 means "not yet read". If the reflective lookup fails, it stays 0 and is retried on
        // every call.
        if (cachedStatusBarHeight == 0) {
            try {
                Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                Object object = clazz.newInstance();
                int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
                // The reflected field holds a resource id, and getDimensionPixelSize turns it into
                // pixels for this device's density.
                cachedStatusBarHeight = context.getResources().getDimensionPixelSize(height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedStatusBarHeight;
    }

    public static ViewGroup setFullScreen(Context context, boolean fullscreen) {
        Activity activity = getActivity(context);
        ViewGroup decorView = getDecorView(activity);
        // Without an Activity nothing changes, and null is returned.
        if (decorView == null) {
            return null;
        } else {
            if (fullscreen) {
                enterFullScreen(activity, decorView);
                // The orientation is requested after the flags, so entering fullscreen always asks
                // for landscape and leaving it always asks for portrait.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                exitFullScreen(activity, decorView);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return decorView;
        }
    }
}
