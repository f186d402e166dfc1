/*
 * Drives the settings, about and permission screens under Robolectric by building each activity,
 * tapping its views and checking texts, stored cache state and the intents those taps start. The
 * helpers read a TextView's text and take the next started activity from the application, so each
 * tap is matched to exactly one started screen, in order. Pages opened from the about screen are
 * built from the intents that started them, to check their titles, loaded URLs and delayed
 * closing. The permission screen is checked against permissions granted through the application
 * shadow.
 */
package com.cydarex.qkmovie.ui.setting;

import static com.cydarex.qkmovie.TestServer.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Switch;
import android.widget.TextView;

import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.bean.AlbumModel;
import com.cydarex.qkmovie.ui.user.UserWebViewActivity;
import com.cydarex.qkmovie.ui.video.Playback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.storage.LocalCache;

/** Settings, about (with its web pages) and the permission settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    /**
     * Casts the found view to TextView, so an id of another view type fails with a
     * ClassCastException instead of comparing the wrong text.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next started intent, so consecutive calls check consecutive starts; a tap that
     * started nothing fails here with the expected class in the message.
     */
    private static Intent started(Class<?> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Builds an album with only its id set; no other field is filled in.
     */
    private static AlbumModel album(String albumId) {
        AlbumModel album = new AlbumModel();
        album.setAlbumId(albumId);
        return album;
    }

    @Test
    public void clearCacheEmptiesFavouritesAndHistoryAndTheStyleSwitchIsKept() {
        // One favourite and one history entry are seeded under different ids, so the clear tap is
        // seen to empty both lists.
        LocalCache.getInstance().addFavorite(album("1001"));
        LocalCache.getInstance().addPlayHistory(album("1002"));
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("设置", text(screen, R.id.top_title_view));

        screen.findViewById(R.id.setting_btn_cache_clear).performClick();
        // After clearing, both getters return null rather than an empty list.
        assertNull(LocalCache.getInstance().getFavorites());
        assertNull(LocalCache.getInstance().getPlayHistory());
        assertEquals("已删除缓存", latestToast());
        // The size label on the same screen is rewritten at once and reads 0MB.
        assertEquals("0MB", text(screen, R.id.setting_cache_clear_text));

        Switch style = screen.findViewById(R.id.setting_switch_style);
        assertFalse(style.isChecked());
        style.performClick();
        // The switch writes into the stored app config, and the second SettingActivity built below
        // shows it checked, so its state is read from storage and not from the first screen's
        // view.
        assertTrue(LocalCache.getInstance().getAppConfig("").isOpenContentStyle());
        Switch again = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.setting_switch_style);
        assertTrue(again.isChecked());

        screen.findViewById(R.id.setting_btn_role).performClick();
        started(SettingRoleActivity.class);
        screen.findViewById(R.id.setting_btn_about).performClick();
        started(SettingAboutActivity.class);
        screen.findViewById(R.id.top_btn_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndOpensLicenceAndPrivacyPagesWhichBackAndCloseLeave() {
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
        assertEquals("关于我们", text(about, R.id.top_title_view));
        assertEquals("1.0.0", text(about, R.id.setting_version_text));

        about.findViewById(R.id.setting_btn_low).performClick();
        // The page is built from the very intent the about screen started, so that intent's extras
        // decide the title and URL checked next.
        ActivityController<UserWebViewActivity> licence = Robolectric.buildActivity(UserWebViewActivity.class, started(UserWebViewActivity.class)).setup();
        assertEquals("用户许可协议", text(licence.get(), R.id.web_view_header_title));
        // The licence button loads a URL containing /privacy.html, while the privacy button loads
        // /all-privacy.html.
        assertTrue(shadowOf(licence.get().webView).getLastLoadedUrl().contains("/privacy.html"));
        about.findViewById(R.id.setting_btn_permission).performClick();
        ActivityController<UserWebViewActivity> privacy = Robolectric.buildActivity(UserWebViewActivity.class, started(UserWebViewActivity.class)).setup();
        assertEquals("隐私政策", text(privacy.get(), R.id.web_view_header_title));
        assertTrue(shadowOf(privacy.get().webView).getLastLoadedUrl().contains("/all-privacy.html"));

        // back and close leave the page a second after the tap, and the page's web view goes with it
        licence.get().findViewById(R.id.search_top_btn_back).performClick();
        privacy.get().findViewById(R.id.web_btn_close).performClick();
        // 900 ms after the taps neither page has finished, and after 200 ms more (1100 in all)
        // both have, which puts the delay between those two bounds.
        Playback.advance(900);
        assertFalse(licence.get().isFinishing());
        Playback.advance(200);
        assertTrue(licence.get().isFinishing());
        assertTrue(privacy.get().isFinishing());
        // The web view is kept before destroy, so its shadow can still be asked afterwards whether
        // destroy reached it.
        android.webkit.WebView webView = licence.get().webView;
        licence.pause().stop().destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());

        about.findViewById(R.id.top_btn_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void roleSettingsShowEachPermissionAndAMissingOneOpensTheAppSettings() {
        Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + RuntimeEnvironment.getApplication().getPackageName()));
        // Registering the application details intent lets it resolve in the package manager, so a
        // tap on a missing permission has a settings page to open.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(appSettings, new ResolveInfo());
        // Only camera and the two storage permissions are granted, so the rows split between the
        // granted text and the go-to-settings text.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SettingRoleActivity> controller = Robolectric.buildActivity(SettingRoleActivity.class).setup();
        SettingRoleActivity role = controller.get();
        assertEquals("隐私设置", text(role, R.id.top_title_view));
        assertEquals("去设置", text(role, R.id.setting_role_local_text));
        assertEquals("已开启", text(role, R.id.setting_role_image_text));
        assertEquals("去设置", text(role, R.id.setting_role_phone_text));
        assertEquals("已开启", text(role, R.id.setting_role_cache_text));

        // a granted row does nothing, a missing one opens the app's page in the system settings
        role.findViewById(R.id.setting_role_btn_image).performClick();
        // A tap on a granted row starts no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        role.findViewById(R.id.setting_role_btn_phone).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:com.cydarex.qkmovie", opened.getData().toString());

        // coming back from the settings shows what was granted there
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Pause then resume stands in for coming back from the system settings; the phone row
        // reads the permission again on resume and now shows it as granted.
        controller.pause().resume();
        assertEquals("已开启", text(role, R.id.setting_role_phone_text));
    }
}
