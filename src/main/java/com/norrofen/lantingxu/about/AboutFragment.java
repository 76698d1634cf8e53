/*
 * Shows the about screen. It fills in the app version and marks the advanced edition when the
 * stored register level is above one. Taps on the two social-account icons and labels go to the
 * matching launcher in AppUtils. The options menu is cleared so no host actions appear here.
 */
package com.norrofen.lantingxu.about;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.utilities.AppUtils;
import com.norrofen.lantingxu.utilities.ConfigUtils;

public class AboutFragment extends Fragment implements View.OnClickListener {
    private int appIconClickCount = 0;
    public AboutFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // Required so the framework calls onPrepareOptionsMenu below, which is where the menu gets
        // cleared.
        setHasOptionsMenu(true);
        // The cast assumes the host activity is an AppCompatActivity with a support action bar
        // set, otherwise setTitle fails.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.about);

        String version = "v " + AppUtils.getAppVersionName(getActivity());
        TextView versionTextView = view.findViewById(R.id.app_version);
        versionTextView.setText(version);

        TextView versionTypeTextView = view.findViewById(R.id.version_type);
        // At level one or below, the label keeps the text and color given by the layout.
        if (ConfigUtils.getRegisterLevel(getActivity()) > 1) {
            versionTypeTextView.setText(R.string.advanced_version);
            versionTypeTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        }

        ImageView weichatIV = view.findViewById(R.id.weichat_image);
        TextView weichatTV = view.findViewById(R.id.weichat_name);
        ImageView weiboIV = view.findViewById(R.id.weibo_image);
        TextView weiboTV = view.findViewById(R.id.weibo_name);

        // The image and label of each account share this one listener, so tapping either opens the
        // same target.
        weichatIV.setOnClickListener(this);
        weichatTV.setOnClickListener(this);
        weiboIV.setOnClickListener(this);
        weiboTV.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing on every prepare hides any items the activity or other fragments added to the
        // shared menu.
        menu.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weichat_image:
            case R.id.weichat_name:
                AppUtils.launchWeixin(getActivity());
                break;
            case R.id.weibo_image:
            case R.id.weibo_name:
                AppUtils.launchWeibo(getActivity());
                break;
        }
    }
}
