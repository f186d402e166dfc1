/*
 * Static helpers that turn an AlbumModel or raw strings into display text: joining non-blank
 * parts, formatting a score, and binding the episode and watch-progress labels onto TextViews.
 * Both binders resolve the album's numeric videoType through typeOf. They hide the episode label
 * for movies and for types that cannot be resolved.
 */
package app.ui.format;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.bean.EnumAlbumVideoType;

import java.text.DecimalFormat;

/**
 * 专辑文案：更新集数、观看进度、标签与评分
 */
public class AlbumTextFormatter {

    /**
     * Joins the parts that hold text, e.g. {"2023", "", "美国"} with "/" gives "2023/美国".
     */
    public static String joinNonBlank(String[] parts, String separator) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            // Null and whitespace-only parts are skipped and kept parts are trimmed, so the
            // separator never appears doubled or at either end.
            if (part != null && !part.trim().isEmpty()) {
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(part.trim());
            }
        }
        return builder.toString();
    }

    /**
     * Formats the score with the DecimalFormat pattern, e.g. "8" with "0.0" gives "8.0". A blank
     * or non-numeric score counts as 0.
     */
    public static String formatScore(String score, String pattern) {
        double value = 0;
        try {
            // A null score makes trim throw a NullPointerException, which lands in the same catch
            // and also gives 0.
            value = Double.parseDouble(score.trim());
        } catch (RuntimeException e) {
            // 没有评分
        }
        return new DecimalFormat(pattern).format(value);
    }

    /**
     * Series show "更新至N集" (variety "更新至N期") while the current episode is known; anything else
     * hides the label.
     */
    public static void bindEpisodeLabel(TextView view, AlbumModel album) {
        EnumAlbumVideoType type = typeOf(album);
        String episode = album.getCurrentEpisode();
        // A type typeOf could not resolve (null) is treated like a movie, and the label is hidden.
        if (type == null || type == EnumAlbumVideoType.MOVIE || TextUtils.isEmpty(episode)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setText("更新至" + episode + (type == EnumAlbumVideoType.VARIETY ? "期" : "集"));
    }

    /**
     * The episode last played ("第N集", variety "第N期", nothing for a movie) and how much of it was
     * watched ("已看 N%", "已看完" from 98%).
     */
    public static void bindWatchProgress(TextView indexView, TextView progressView, AlbumModel album) {
        EnumAlbumVideoType type = typeOf(album);
        String episode = album.getmCurrPlayEpisodes() != null ? album.getmCurrPlayEpisodes().getEpisode() : null;
        if (type == null || type == EnumAlbumVideoType.MOVIE || TextUtils.isEmpty(episode)) {
            indexView.setVisibility(View.GONE);
        } else {
            indexView.setVisibility(View.VISIBLE);
            indexView.setText("第" + episode + (type == EnumAlbumVideoType.VARIETY ? "期" : "集"));
        }
        // This text is set for every type, movies included, and is never hidden here.
        progressView.setText(album.getmCurPercent() >= 98 ? "已看完" : "已看 " + album.getmCurPercent() + "%");
    }

    private static EnumAlbumVideoType typeOf(AlbumModel album) {
        try {
            // A null or non-integer videoType makes parseInt throw, and the catch turns that into
            // null.
            return EnumAlbumVideoType.getByValue(Integer.parseInt(album.getVideoType()));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
