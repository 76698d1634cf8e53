/*
 * Pages through couplets in a ViewPager, one JiziFullViewFragment per entry of
 * JiziFragment.itemList, starting at the selectedPageIndex argument and counting pageCount pages.
 * A custom action bar header shows the page number; onResume turns it on and onPause turns it off.
 * Below register level 2, pages from the fifth on are blocked: selecting one shows the buy dialog
 * and moves back a page. Share and save capture the image grid of the page on screen, which
 * MyPageAdapter records in primaryView, once WRITE_EXTERNAL_STORAGE is granted; request codes 101
 * and 102 say which action to finish when the permission answer arrives.
 */
package com.norrofen.lantingxu.jizi;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.buy.BuyFragment;
import com.norrofen.lantingxu.utilities.ConfigUtils;
import com.norrofen.lantingxu.utilities.SingleToast;
import com.norrofen.lantingxu.utilities.Utilities;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class JiziViewPager extends Fragment {

    private TextView pageInfoTextView;
    /**
     * Number of pages; getCount returns it, so JiziFragment.itemList must hold at least this many
     * entries.
     */
    private int pageCount;
    private ActionBar actionBar;
    /**
     * Root view of the page now shown; set in setPrimaryItem and read by saveImage and shareImage.
     */
    private View primaryView;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.viewpager_jizi, container, false);
        setHasOptionsMenu(true);

        actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.jilian);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.header_viewpager_jizi);
        pageInfoTextView = actionBar.getCustomView().findViewById(R.id.page_number);

        actionBar.setShowHideAnimationEnabled(true);

        pageCount = getArguments().getInt("pageCount");
        int selectedPageIndex = getArguments().getInt("selectedPageIndex");
        // Shown 1-based: index 2 of 10 pages reads "3/10".
        String pageNumber = String.valueOf(selectedPageIndex + 1) + "/" + String.valueOf(pageCount);
        pageInfoTextView.setText(pageNumber);

        MyPageAdapter pageAdapter = new MyPageAdapter(getChildFragmentManager());

        ViewPager pager = rootView.findViewById(R.id.jizi_viewpager);
        pager.setAdapter(pageAdapter);

        // The listener is added after this call, so the starting page is not checked by the unlock
        // rule below: JiziFragment checks it before it opens the pager.
        pager.setCurrentItem(selectedPageIndex);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // position + 1 >= 5 means index 4 onward. From index 3, a swipe to index 4 opens
                // the dialog and setCurrentItem(3) sends the pager back; that change fires
                // onPageSelected again for index 3, which passes the check and sets the label to
                // page 4.
                if (ConfigUtils.getRegisterLevel(getActivity()) < 2
                        && position + 1 >= 5) {

                    showUnlockDialog(JiziViewPager.this);

                    pager.setCurrentItem(position - 1);
                    return;
                }
                String pageNumber = Utilities.buildPageNumber(position + 1, pageCount);
                pageInfoTextView.setText(pageNumber);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turned back on because onPause turns it off, so the page header returns with this
        // screen.
        actionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The action bar is shared with other screens, so the header is hidden and the bar made
        // visible again before they show.
        actionBar.setDisplayShowCustomEnabled(false);
        if (!actionBar.isShowing()) {
            actionBar.show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first drops items other fragments put in the shared menu, leaving only this
        // screen's share and save items.
        menu.clear();
        inflater.inflate(R.menu.menu_jilian_viewpager, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                // Each action runs at once if storage permission is held; otherwise the request
                // code tells onRequestPermissionsResult which action to run after the grant.
                if (AndPermission.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage();
                } else {
                    requestPermission(101);
                }
                break;
            case R.id.action_save:
                if (AndPermission.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    saveImage();
                } else {
                    requestPermission(102);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for storage permission through AndPermission; the answer comes back in
     * onRequestPermissionsResult with the same code.
     */
    private void requestPermission(int requestCode) {
        AndPermission.with(this)
                .requestCode(requestCode)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .send();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // AndPermission sorts the answer into granted or denied and calls the listener: 101
        // finishes sharing, 102 saving, and a denial shows the matching toast. Other codes are
        // ignored.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantedPermissions) {
                if (requestCode == 101) {
                    shareImage();
                } else if (requestCode == 102) {
                    saveImage();
                }
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                if (requestCode == 101) {
                    SingleToast.show(getActivity(), getString(R.string.share_failed_by_permission), Toast.LENGTH_SHORT);
                } else if (requestCode == 102) {
                    SingleToast.show(getActivity(), getString(R.string.save_failed_by_permission), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Draws the image grid of the page on screen into a bitmap and hands it to
     * Utilities.saveImage.
     */
    public void saveImage() {
        View rootView = primaryView.findViewById(R.id.jilian_grid);
        Bitmap bitmap = Utilities.getBitmapFromView(rootView);
        Utilities.saveImage(getActivity(), bitmap);
    }

    public void shareImage() {
        View rootView = primaryView.findViewById(R.id.jilian_grid);
        Bitmap bitmap = Utilities.getBitmapFromView(rootView);
        // Same capture as saveImage, passed to the share helper with an empty third argument.
        Utilities.shareImage(getActivity(), bitmap, "");
    }

    /**
     * The buy dialog of a locked couplet: 购买 opens BuyFragment in place of the caller's screen,
     * 取消 stays.
     */
    static void showUnlockDialog(final Fragment caller) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(caller.getActivity());
        builder.setTitle(caller.getString(R.string.unable_to_open));
        final Drawable drawable = caller.getResources().getDrawable(R.drawable.ic_warning_white_24dp);
        Drawable filterDrawable = Utilities.filterDrawable(caller.getActivity(), drawable);
        builder.setIcon(filterDrawable);
        builder.setMessage(caller.getString(R.string.please_buy_advanced_version_to_unlock));

        builder.setPositiveButton(caller.getString(R.string.buy), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Fragment fragment = new BuyFragment();
                FragmentManager fragmentManager = caller.getFragmentManager();

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // BuyFragment replaces whatever R.id.container holds, and the back-stack entry
                // lets Back return to the caller's screen.
                transaction.replace(R.id.container, fragment);
                transaction.addToBackStack(null);

                transaction.commit();
            }
        });

        builder.setNegativeButton(caller.getString(R.string.Cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby pages alive and saves the state of the others,
     * so getItem may rebuild a page when it scrolls back into range.
     */
    private class MyPageAdapter extends FragmentStatePagerAdapter {

        MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Reads JiziFragment's static list each time a page is built, so the page shows the
            // entry held there at that moment.
            String fantiString = JiziFragment.itemList.get(position).getFanti();
            return JiziFullViewFragment.newInstance(fantiString);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Called for the page settling as current; the cast holds because getItem builds only
            // JiziFullViewFragment pages. getView is that page's root, in which saveImage and
            // shareImage find the image grid.
            primaryView = ((JiziFullViewFragment)object).getView();
        }
    }
}
