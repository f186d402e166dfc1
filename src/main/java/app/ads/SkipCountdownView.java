/*
 * Builds the countdown-and-skip badge shown over an ad. onCreateSkipView inflates the layout and
 * caches its time text, skip text and divider. getLayoutParams places the badge at the top end of
 * a FrameLayout parent, and handleTime relabels it on each tick. onCreateSkipView must run before
 * handleTime, which uses the cached views.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ifmvo.togetherad.core.custom.splashSkip.BaseSplashSkipView;
import com.cydarex.qkmovie.R;

/**
 * customize skip view
 */

public class SkipCountdownView extends BaseSplashSkipView {
    private TextView timeText, skipText;
    private View skipLine;
    /**
     * Defaults used by the no-arg constructor: 120 px top margin, 60 seconds, countdown-driven
     * skip display off.
     */
    private int topMargin = 120;
    private int totalSeconds = 60;
    private boolean countdownEnabled = false;

    public SkipCountdownView() {
    }

    /**
     * @param topMargin        顶部边距
     * @param totalSeconds     总秒数
     * @param countdownEnabled false 直接展示跳过按钮；true 时由 handleTime 根据秒数控制跳过按钮的显示
     */
    public SkipCountdownView(int topMargin, int totalSeconds, boolean countdownEnabled) {
        this.topMargin = topMargin;
        this.totalSeconds = totalSeconds;
        this.countdownEnabled = countdownEnabled;
    }

    @NonNull
    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // FrameLayout params, so gravity and margins only take effect in a FrameLayout parent;
        // margins are in pixels and the right margin is fixed at 50.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END | Gravity.TOP;
        params.topMargin = topMargin;
        params.rightMargin = 50;
        return params;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void handleTime(int currentSeconds) {
        if (countdownEnabled) {
            // Callers pass the seconds still left: with total 15, 12 left gives 3, which is not
            // over 5, so the skip text stays hidden; 9 left gives 6 and shows it.
            if (totalSeconds - currentSeconds > 5) {
                skipText.setVisibility(View.VISIBLE);
                skipLine.setVisibility(View.VISIBLE);
            } else {
                skipText.setVisibility(View.GONE);
                skipLine.setVisibility(View.GONE);
            }
        }
        // Shows the number exactly as passed in, e.g. 12 becomes "12s".
        timeText.setText(currentSeconds + "s");
    }

    @NonNull
    @Override
    public View onCreateSkipView(@NonNull Context context) {
        View view = View.inflate(context, R.layout.ad_item_splash_skip_view, null);
        timeText = view.findViewById(R.id.ad_skip_time);
        skipText = view.findViewById(R.id.ad_skip_text);
        skipLine = view.findViewById(R.id.ad_skip_line);
        // Without countdown control the skip text shows at once; otherwise it keeps the layout's
        // own visibility until handleTime decides.
        if (!countdownEnabled) {
            skipText.setVisibility(View.VISIBLE);
            skipLine.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
