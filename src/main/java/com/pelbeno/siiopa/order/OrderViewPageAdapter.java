/*
 * Supplies the order screen's three fragments (products, ticket, settle) to the ViewPager and
 * caches each by position through a weak reference. instantiateItem hands back a cached fragment
 * while it is still alive, and only otherwise asks the superclass, which calls getItem.
 * destroyItem does nothing and does not call the superclass, so that class never removes pages or
 * saves their state.
 */
package com.pelbeno.siiopa.order;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.lang.ref.WeakReference;

public class OrderViewPageAdapter extends FragmentStatePagerAdapter {

    /**
     * Weak references, so this cache alone never keeps a fragment in memory.
     */
    private SparseArray<WeakReference<Fragment>> mFragments = new SparseArray<>();

    int mNumOfTabs;

    public OrderViewPageAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    /**
     * Positions above 2 fall through the switch and return null.
     */
    @Override
    public Fragment getItem(int position) {
        int currentItem = position;
        Fragment fragment = null;
        WeakReference<Fragment> ref = mFragments.get(currentItem);
        Fragment cachedFragment = ref == null ? null : ref.get();
        if (cachedFragment != null)
            fragment = cachedFragment;
        else {
            switch (position) {
                case 0:
                    fragment = new ProductView();
                    break;
                case 1:
                    fragment = new TicketView();
                    break;
                case 2:
                    fragment = new SettleView();
                    break;
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WeakReference<Fragment> ref = mFragments.get(position);
        Fragment cachedFragment = ref == null ? null : ref.get();
        if (cachedFragment != null)
            return cachedFragment;
        // On a cache miss the superclass builds the page through getItem, and the result is cached
        // for later calls.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
