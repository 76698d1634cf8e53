/*
 * Swipeable full-screen view of a list of characters, one DanziFullImageFragment per page, opened
 * at the tapped position. Its arguments give the starting index, the page count and a "from" tag
 * naming which static list supplies items by position: DanziFragment's or HistoryDanziFragment's.
 * The action bar shows a custom header with the character and a page counter, both updated on
 * every page change. That header is visible only while the fragment is resumed.
 */
package com.norrofen.lantingxu.danzi;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.history.HistoryDanziFragment;
import com.norrofen.lantingxu.utilities.Utilities;

public class DanziViewPager extends Fragment {
    /**
     * Fixed from the arguments. The source list must hold at least this many items while the pager
     * is shown, since every page index is read from it.
     */
    private int pageCount = 0;
    private ActionBar actionBar;
    private TextView pageNumberTextView;
    private String from;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.viewpager_danzi, container, false);

        actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.danzi);
        actionBar.setCustomView(R.layout.header_viewpager_danzi);
        // The custom view must be set first so its page number and title views can be found.
        pageNumberTextView = actionBar.getCustomView().findViewById(R.id.page_number);

        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        from = bundle.getString("from");
        int selectedPageIndex = bundle.getInt("selectedPageIndex");
        pageCount = bundle.getInt("pageCount");

        // For selectedPageIndex 0 and pageCount 12 this reads "1/12".
        String pageNumber = String.valueOf(selectedPageIndex + 1) + "/" + String.valueOf(pageCount);
        pageNumberTextView.setText(pageNumber);
        DanziItem danziItem = (DanziItem) bundle.getSerializable("danziItem");
        final TextView topbarTitle = actionBar.getCustomView().findViewById(R.id.title);
        topbarTitle.setText(danziItem.getHanzi());
        // Pages go to the child fragment manager, so they are owned by this fragment and removed
        // with it.
        MyPageAdapter pageAdapter = new MyPageAdapter(getChildFragmentManager());
        ViewPager viewPager = rootView.findViewById(R.id.danzi_viewpager);
        viewPager.setAdapter(pageAdapter);
        // Set after the adapter so the index falls within the adapter's count.
        viewPager.setCurrentItem(selectedPageIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Looks the item up again in the source list, since only the position arrives
                // here.
                DanziItem danziItem = getDanziItem(from, position);

                String topbarTitleString = danziItem.getHanzi();
                topbarTitle.setText(topbarTitleString);

                String pageNumber = Utilities.buildPageNumber(position + 1, DanziViewPager.this.pageCount);
                pageNumberTextView.setText(pageNumber);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the custom header only while this screen is in front; onPause hides it again.
        actionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing the menu leaves this screen with no options menu items.
        menu.clear();
    }

    private DanziItem getDanziItem(String from, int position) {
        DanziItem danziItem;

        // Any tag other than "history", including "danzi", reads DanziFragment.itemList.
        if (from.equals("danzi")) {
            danziItem = DanziFragment.itemList.get(position);
        } else if (from.equals("history")) {
            danziItem = HistoryDanziFragment.itemList.get(position);
        } else {
            danziItem = DanziFragment.itemList.get(position);
        }

        return danziItem;
    }

    /**
     * FragmentStatePagerAdapter creates a page through getItem when it is needed and destroys
     * off-screen pages, keeping only their saved state.
     */
    private class MyPageAdapter extends FragmentStatePagerAdapter {

        MyPageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            DanziItem danziItem = getDanziItem(from, position);
            return DanziFullImageFragment.newInstance(danziItem);
        }
    }
}
