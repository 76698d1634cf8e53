/*
 * Shows one couplet as two grids: the character images found in the database for the "words"
 * argument, and the words themselves as single-character cells with a "|" between the two halves.
 * newInstance stores the text under "words" and onCreateView reads it back, so pages are meant to
 * be built through newInstance. JiziViewPager captures the image grid (jilian_grid) of this view
 * when saving or sharing.
 */
package com.norrofen.lantingxu.jizi;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.main.MyDatabase;
import com.norrofen.lantingxu.utilities.StringUtils;

import java.util.Arrays;
import java.util.List;

public class JiziFullViewFragment extends Fragment {
    private GridView gridView;
    private GridView shiwenGridView;
    private List<JiziImageItem> itemList;
    private String words;

    public static JiziFullViewFragment newInstance(String fanti) {
        JiziFullViewFragment jiziFullViewFragment = new JiziFullViewFragment();
        Bundle args = new Bundle();
        args.putString("words", fanti);
        jiziFullViewFragment.setArguments(args);
        return jiziFullViewFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_jizi_fullview, container, false);
        setHasOptionsMenu(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.jilian);

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("words")) {
            words = bundle.getString("words");
            String duilianWords = StringUtils.sortAsDuiLian(words);
            // The words are reordered by StringUtils.sortAsDuiLian before the lookup, so the image
            // grid follows that order rather than the raw text.
            itemList = MyDatabase.getInstance(getActivity()).queryWidByString(duilianWords);
        }

        final JiziFullViewAdapter adapter = new JiziFullViewAdapter(getActivity(), itemList);
        gridView = rootView.findViewById(R.id.jilian_grid);
        gridView.setAdapter(adapter);

        // Splits at length / 2, so "ABCDEF" gives "ABC|DEF" and a 7-character text puts 4
        // characters in the second half. The split on (?!^) then yields one string per character,
        // "|" included, so 6 characters become 7 cells.
        String lianString = words.substring(0, words.length() / 2) + "|" + words.substring(words.length() / 2);
        List<String> shiwenList = Arrays.asList(lianString.split("(?!^)"));
        final JiziShiwenAdapter shiwenAdapter = new JiziShiwenAdapter(getActivity(), shiwenList);
        shiwenGridView = rootView.findViewById(R.id.shiwen_grid);
        shiwenGridView.setAdapter(shiwenAdapter);

        return rootView;
    }
}
