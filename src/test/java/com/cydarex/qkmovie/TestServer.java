/*
 * Keeps one server process in a static field for the whole test JVM. start relaunches it only when
 * it is not alive but always resets its data file, so edits made through data and save last until
 * the next start. The remaining helpers act on the app as a user or the passing of time would, and
 * waitUntil is what lets replies from background threads reach the main looper.
 */
package com.cydarex.qkmovie;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cydarex.qkmovie.bean.AppConfigBean;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

import app.storage.LocalCache;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Runs the stand-in server of stubs/server on the app's base_url port, serving a copy of its data
 * that a test may change, and waits on the main looper for the app's answers.
 */
public final class TestServer {
    /**
     * Passed to server.py, and probed by start to learn when the server is listening.
     */
    private static final int PORT = 8765;
    /**
     * The server is given this copy, so tests can change it without touching the file under stubs.
     */
    private static final Path DATA = Paths.get("target", "tmp", "server-data.json");
    /**
     * Static so that one server serves every test in the JVM; null before the first start and
     * after stop.
     */
    private static Process process;

    private TestServer() {
    }

    /**
     * Starts the server if it is not running, on a fresh copy of stubs/server/data.json. Also lets
     * ButterKnife take clicks again: a click it takes turns later ones off until the main looper
     * runs, and a test that ends right after one leaves them off for the next test.
     */
    public static void start() throws IOException {
        try {
            // enabled is a private static field, hence the reflection and the null target; a
            // missing field ends the test with IllegalStateException.
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Files.createDirectories(DATA.getParent());
        // Reset before the liveness check, so even with the server already running, every start
        // restores the original data.
        Files.copy(Paths.get("stubs", "server", "data.json"), DATA, StandardCopyOption.REPLACE_EXISTING);
        if (process != null && process.isAlive()) {
            return;
        }
        // The port and data path go in as arguments, and output is discarded so the process never
        // blocks on a full pipe.
        process = new ProcessBuilder("python3", "stubs/server/server.py", String.valueOf(PORT), DATA.toString())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // a server left running would answer the next run's tests in place of their own
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Tries a TCP connection every 20 ms for up to ten seconds; the first one that succeeds
        // means the server is listening.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            try (Socket ignored = new Socket("127.0.0.1", PORT)) {
                return;
            } catch (IOException e) {
                sleep();
            }
        }
        fail("stand-in server did not start");
    }

    public static void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            // Waits for the process to exit before forgetting it, so a following start launches a
            // fresh server.
            process.waitFor();
            process = null;
        }
    }

    public static JsonObject data() throws IOException {
        return JsonParser.parseString(Files.readString(DATA, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void save(JsonObject data) throws IOException {
        Files.writeString(DATA, data.toString(), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds (a loaded machine is slow). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            // idle runs only tasks already due on the paused clock; the 20 ms sleep between checks
            // gives background threads real time to post.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        fail("condition not met in time");
    }

    /** Taps the main screen's tab that shows a fragment of this type, and gives the fragment. */
    public static <T extends Fragment> T showTab(MainActivity main, Class<T> type) {
        List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
        for (int i = 0; i < tabs.size(); i++) {
            // A tab's index among the fragments is used as its button's index in the bar, which
            // holds while the tabs are the first fragments added.
            if (type.isInstance(tabs.get(i))) {
                ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(i).performClick();
                return type.cast(tabs.get(i));
            }
        }
        throw new AssertionError("no tab shows " + type.getSimpleName());
    }

    /** The view with this id in the pager's page at the position, or null while there is none. */
    public static <T extends View> T pageView(ViewPager pager, int position, int id) {
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        // A missing adapter or a position past the end gives null, so callers can poll for the
        // page with waitUntil.
        if (adapter == null || adapter.getCount() <= position) {
            return null;
        }
        View page = adapter.getItem(position).getView();
        return page == null ? null : page.findViewById(id);
    }

    /** Turns the ads off (0) or on (1) in the app's saved config, as a boot config would. */
    public static void adSwitch(int value) {
        // Reads the saved config, changes only the ad switch and saves it back, so the app sees
        // the new value the next time it reads the config.
        AppConfigBean config = LocalCache.getInstance().getAppConfig("");
        config.setAdSwitch(value);
        LocalCache.getInstance().saveAppConfig(config);
    }

    /** Waits, letting the clock run, until the layout's pull or load has ended. */
    public static void waitUntilSettled(SmartRefreshLayout layout) {
        waitUntil(() -> {
            // Each check also moves the clock 100 ms, since a pull or load ends through timed work
            // that idle alone would not reach.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return layout.getState() == RefreshState.None;
        });
    }

    /** Drags a finger over the view from one height to another: down pulls a list from its top, up from its end. */
    public static void drag(View view, int fromY, int toY) {
        long down = SystemClock.uptimeMillis();
        int step = toY > fromY ? 20 : -20;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Moves in 20-pixel steps, 20 ms apart: from 100 to 160 that gives moves at 120, 140 and
        // 160, then the lift at 160 one second after the press. Equal heights send no moves, and
        // the heights must differ by a multiple of 20 for the loop to reach its end.
        for (int y = fromY + step, t = 20; y != toY + step; y += step, t += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** The text of the latest toast, which utilcode's ToastUtils puts in a view of its own. */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : text(toast.getView());
    }

    /**
     * Depth-first search that returns the first TextView's text, or null when the tree holds none.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; the wait is simply cut
            // short.
            Thread.currentThread().interrupt();
        }
    }
}
