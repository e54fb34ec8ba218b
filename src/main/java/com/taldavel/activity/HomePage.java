/*
 * Pages the launcher screen through a ViewPager. Position 0 is HomeFrag, and each later position p
 * is a NewsCatList for category p - 1 of the two parallel arrays. Selecting a category page stores
 * that category's id and name in the shared preference, and HomeFrag reads them from there.
 * Selecting Home leaves the last category stored.
 */
package com.taldavel.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.taldavel.R;
import com.taldavel.fragment.HomeFrag;
import com.taldavel.fragment.NewsCatList;
import com.taldavel.utils.MyApplication;
import com.taldavel.utils.SharedPreference;

/**
 * The launcher: a tab for the home feed, then one list per category.
 */
public class HomePage extends AppCompatActivity {

    /**
     * The categories that MultiCatNews lists, in its order.
     */
    private static final String[] CAT_NAMES = {"Khabre Jara hatke", "Health", "Religion", "Bollywood",
            "Business", "Sports", "Technology", "Lifestyle"};
    /**
     * Parallel to CAT_NAMES: index i of both arrays describes the same category, so the two must
     * keep the same length and order.
     */
    private static final String[] CAT_IDS = {"133", "130", "89", "87", "129", "134", "132", "147"};

    /**
     * Read in a field initialiser, so MyApplication.onCreate must already have run.
     */
    SharedPreference sharedPreference = MyApplication.getAppSharedPreference();
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page);
        MyApplication.setScreenTracker("Home Page");

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The category shown last fills HomeFrag's selected-category block.
                if (position > 0) {
                    // Example: swiping to position 3 stores CAT_IDS[2] = "89" with CAT_NAMES[2] =
                    // "Religion"; the offset of one skips the Home tab.
                    sharedPreference.putString("selectCatId", CAT_IDS[position - 1]);
                    sharedPreference.putString("selectCatNm", CAT_NAMES[position - 1]);
                }
            }
        });
    }

    private class PagerAdapter extends FragmentPagerAdapter {

        PagerAdapter(FragmentManager fragmentManager) {
            // With this behaviour only the visible fragment is resumed; pages kept beside it stop
            // at started.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new HomeFrag();
            }
            Bundle bundle = new Bundle();
            // NewsCatList gets its category under the key "id", built fresh for each page the
            // adapter creates.
            bundle.putString("id", CAT_IDS[position - 1]);
            NewsCatList newsCatList = new NewsCatList();
            newsCatList.setArguments(bundle);
            return newsCatList;
        }

        @Override
        public int getCount() {
            // One page per category plus the Home page: 8 + 1 = 9 pages.
            return CAT_IDS.length + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Home" : CAT_NAMES[position - 1];
        }
    }
}
