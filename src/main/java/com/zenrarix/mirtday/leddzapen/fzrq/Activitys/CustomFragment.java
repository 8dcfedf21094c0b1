/*
 * Base for the drawer screens: the host activity gives each one its drawer and a delegate, which
 * subclasses use to open the drawer or switch menu entries.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Activitys;

import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

public class CustomFragment extends Fragment {
    private DrawerLayout drawer;
    protected CustomFragmentDelegate delegate;

    public CustomFragment() {
    }

    public void setDrawer(DrawerLayout drawer) {
        this.drawer = drawer;
    }

    public void setDelegate(CustomFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Does nothing until setDrawer has run.
     */
    protected void openDrawer() {
        if (drawer != null) drawer.openDrawer(GravityCompat.START);
    }

    public interface CustomFragmentDelegate {
        void setMenuWithNum(Integer num);
    }
}
