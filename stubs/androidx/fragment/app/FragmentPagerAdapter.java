// Stand-in for androidx.fragment.app.FragmentPagerAdapter (AndroidX is not served here): the pages of
// a ViewPager as fragments of the framework FragmentManager, each added with the pager as container.
package androidx.fragment.app;

import android.app.FragmentManager;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {

    private final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract int getCount();

    public abstract CharSequence getPageTitle(int position);

    public abstract Fragment getItem(int position);

    /** Adds the page's fragment to the pager, or takes the one the framework restored under its tag. */
    public android.app.Fragment instantiateItem(ViewGroup pager, int position) {
        String tag = "android:switcher:" + pager.getId() + ":" + position;
        android.app.Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = getItem(position);
            manager.beginTransaction().add(pager.getId(), fragment, tag).commitNowAllowingStateLoss();
        }
        return fragment;
    }
}
