package com.norrofen.lantingxu.history;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.danzi.DanziImageAdapter;
import com.norrofen.lantingxu.danzi.DanziItem;
import com.norrofen.lantingxu.danzi.DanziViewPager;
import com.norrofen.lantingxu.main.MyDatabase;
import com.norrofen.lantingxu.utilities.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the searched characters, newest search first. DanziViewPager opened "from" history reads
 * the static itemList by position.
 */
public class HistoryDanziFragment extends Fragment {
    public static List<DanziItem> itemList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_danzi, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.history);

        MyDatabase myDatabase = MyDatabase.getInstance(getActivity());
        itemList = new ArrayList<>();
        // Each history word is one character; it gives every place where it occurs.
        for (HistoryItem historyItem : myDatabase.selectAllHistory()) {
            itemList.addAll(myDatabase.selectWords(historyItem.getHanzi()));
        }
        final DanziImageAdapter adapter = new DanziImageAdapter(getActivity(), itemList);
        GridView gridView = (GridView) rootView.findViewById(R.id.view_gridview);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(ConfigUtils.getDanziColumnCount(getActivity()));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DanziViewPager myViewPager = new DanziViewPager();
                Bundle bundle = new Bundle();
                bundle.putSerializable("danziItem", itemList.get(position));
                bundle.putInt("selectedPageIndex", position);
                bundle.putInt("pageCount", adapter.getCount());
                bundle.putString("from", "history");
                myViewPager.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
                fragmentTransaction.replace(R.id.container, myViewPager);
                fragmentTransaction.addToBackStack("null");
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();
            }
        });
        return rootView;
    }
}
