/*
 * Runnable that, whenever it runs, calls playItem(0) on the HomeChildFragment it was given at
 * construction.
 */
package app.home;

import com.cydarex.qkmovie.ui.home.HomeChildFragment;

public final class HomeChildRefresh implements Runnable{

    public final HomeChildFragment fragment;

    public HomeChildRefresh(HomeChildFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.playItem(0);
    }
}
