package com.norrofen.lantingxu.favorite;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.utilities.SingleToast;
import com.norrofen.lantingxu.utilities.Utilities;

/**
 * Display full image in a viewpager and handle image sliding actions.
 *
 */
public class FavoriteViewPager extends Fragment {
    private int pageCount;
    private float startSwipeX;  // start position of swipe in the screen to handle horizontal swiping events
    private ActionBar actionBar;
    private TextView titleTextView; // title displayed in action bar
    private TextView pageInfoTextView;  // TextView for page cycle

    /**
     * Inflate viewpager_favorite.xml.
     *
     * @param inflater layout inflater from activity.
     * @param container view group from activity.
     * @param savedInstanceState
     * @return a view for viewpager_favorite.xml.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewpager_favorite, container, false);

        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // attach a custom layout to get a TextView whose text can be set later.
        actionBar.setDisplayShowCustomEnabled(true);    // enable to use custom view in action bar
        actionBar.setCustomView(R.layout.header_viewpager_favorite);
        titleTextView = actionBar.getCustomView().findViewById(R.id.title);
        pageInfoTextView = actionBar.getCustomView().findViewById(R.id.page_number);

        actionBar.setShowHideAnimationEnabled(true);

        // get arguments passed from FavoriteFragment.
        Bundle args = getArguments();
        // This count is taken when the item is clicked, and getCount returns it. If it exceeds
        // itemList's size, getItem throws for the extra positions.
        pageCount = args.getInt("pageCount");
        int selectedPageIndex = args.getInt("selectedPageIndex");

        FavoriteItem item = FavoriteFragment.itemList.get(selectedPageIndex);

        titleTextView.setText(item.getHanzi());
        // Page numbers shown are one-based, so index 0 of 5 items gives buildPageNumber(1, 5).
        String pageNum = Utilities.buildPageNumber(selectedPageIndex + 1, pageCount);
        pageInfoTextView.setText(pageNum);

        MyPageAdapter adapter = new MyPageAdapter(getChildFragmentManager());

        final ViewPager viewPager = view.findViewById(R.id.favorite_viewpager);
        viewPager.setAdapter(adapter);
        // The current item is set after the adapter, so the pager has pages to select.
        viewPager.setCurrentItem(selectedPageIndex);    // display the image selected by user in the list

        // Show a hint when swiping beyond the first or the last page.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float currentX = event.getX();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The x position on touch-down is compared with the x on touch-up to tell
                        // the swipe direction. A rising x at page 0 means swiping before the first
                        // page.
                        startSwipeX = currentX;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (startSwipeX < currentX &&
                            viewPager.getCurrentItem() == 0) {
                            SingleToast.show(
                                    getActivity(), getString(R.string.already_first_one),
                                    Toast.LENGTH_SHORT);
                         }else if (startSwipeX > currentX &&
                                 viewPager.getCurrentItem() == (viewPager.getAdapter().getCount() - 1)) {
                             SingleToast.show(
                                     getActivity(), getString(R.string.already_last_one),
                                     Toast.LENGTH_SHORT);
                        }
                        break;
                }
                // Returning false lets the ViewPager still handle the swipe itself.
                return false;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                FavoriteItem item = FavoriteFragment.itemList.get(position);
                titleTextView.setText(item.getHanzi());
                String pageInfo = Utilities.buildPageNumber(position + 1, pageCount);
                pageInfoTextView.setText(pageInfo);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The custom title is hidden on leaving so the next screen's action bar shows its own
        // title. onCreateView enables it again.
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // must call clear method to prevent menu item duplication.
        menu.clear();
    }

    /**
     * Instances of Fragment are associated to viewpager.
     */
    private class MyPageAdapter extends FragmentStatePagerAdapter {

        MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter destroys page fragments that go off screen and keeps only
            // their state. getItem can therefore run again for a position the user revisits.
            return FavoriteFullImageFragment.newInstance(FavoriteFragment.itemList.get(position));
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
