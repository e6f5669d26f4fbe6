// Stand-in for androidx.fragment.app.FragmentPagerAdapter (AndroidX is not served here): the pages of
// a ViewPager as fragments of the framework FragmentManager, each added with the pager as container.
package androidx.fragment.app;

import android.app.FragmentManager;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {

    private final FragmentManager manager;
    private android.app.Fragment currentPrimaryItem;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract int getCount();

    public abstract CharSequence getPageTitle(int position);

    public abstract Fragment getItem(int position);

    /** Adds the page's fragment to the pager, or takes the one the framework restored under its tag. */
    public android.app.Fragment instantiateItem(ViewGroup pager, int position) {
        // Tag uses the position; AndroidX uses getItemId(position), absent here, and commits in
        // finishUpdate rather than at once.
        String tag = "android:switcher:" + pager.getId() + ":" + position;
        android.app.Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = getItem(position);
            manager.beginTransaction().add(pager.getId(), fragment, tag).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    /** Tells the page that stops being shown, and the one now shown, whether the user sees it. */
    public void setPrimaryItem(ViewGroup pager, int position, android.app.Fragment fragment) {
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                // AndroidX also calls setMenuVisibility here.
                currentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setUserVisibleHint(true);
            currentPrimaryItem = fragment;
        }
    }
}
