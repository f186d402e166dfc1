/*
 * Checks the main screen's bottom bar: each button must show its own tab fragment alone and be the
 * only one selected. Back from another tab must return to the first tab without closing the
 * activity.
 */
package com.cydarex.qkmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cydarex.qkmovie.ui.home.HomeFragment;
import com.cydarex.qkmovie.ui.instant.InstantHomeFragment;
import com.cydarex.qkmovie.ui.rank.RankFragment;
import com.cydarex.qkmovie.ui.screening.ScreeningFragment;
import com.cydarex.qkmovie.ui.user.UserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The one tab fragment shown, checked against the one selected button of the bottom bar (the
     * tabs come first among the activity's fragments; Glide adds its own later).
     */
    private static Fragment shown(MainActivity main) {
        List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
        ViewGroup bar = main.findViewById(R.id.main_tab_bar);
        Fragment shown = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            // The i-th fragment pairs with the i-th button, so a fragment may be visible only
            // while its button is selected.
            assertEquals(!tabs.get(i).isHidden(), bar.getChildAt(i).isSelected());
            if (!tabs.get(i).isHidden()) {
                // A second visible fragment fails here; null is returned when none is visible.
                assertEquals(null, shown);
                shown = tabs.get(i);
            }
        }
        return shown;
    }

    @Test
    public void bottomBarSwitchesTabsAndBackGoesToTheFirst() throws Exception {
        TestServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = main.findViewById(R.id.main_tab_bar);
        assertTrue(shown(main) instanceof HomeFragment);
        Class<?>[] order = {HomeFragment.class, InstantHomeFragment.class, RankFragment.class,
                ScreeningFragment.class, UserFragment.class};
        // Tapping from the last button down to the first changes the tab on every step, and Home
        // is left only to come back to it.
        for (int i = order.length - 1; i >= 0; i--) {
            bar.getChildAt(i).performClick();
            assertTrue(order[i].isInstance(shown(main)));
        }

        bar.getChildAt(4).performClick();
        // Back from the fifth tab must bring Home forward instead of finishing.
        main.onBackPressed();
        assertTrue(shown(main) instanceof HomeFragment);
        assertFalse(main.isFinishing());
    }
}
