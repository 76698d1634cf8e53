/*
 * Hosts a four-item menu and swaps the matching tab fragment into fragmentContainer in the
 * activity's fragment manager. onCreateView reads the saved tab name and adds that fragment.
 * initViews then binds the menu views and simulates a click on the same item, so onClick both
 * highlights it and commits a replace. Each click resets all four icons and labels, highlights one
 * in colorPrimary, saves its name through Utilities and replaces the container's fragment. The
 * saved name is the shared state that restores the last tab when the view is rebuilt.
 */
package com.norrofen.lantingxu.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.beitie.BeitieFragment;
import com.norrofen.lantingxu.danzi.DanziFragment;
import com.norrofen.lantingxu.jizi.JiziFragment;
import com.norrofen.lantingxu.linmo.LinmoFragment;
import com.norrofen.lantingxu.overview.OverviewFragment;
import com.norrofen.lantingxu.utilities.Utilities;

public class MainFragment extends Fragment implements View.OnClickListener{
    /**
     * These are the icon and label for each item; every click restyles them, so they must be
     * assigned before any click fires.
     */
    private ImageView beitieMenuImage, danziMenuImage, linmoMenuImage, jiziMenuImage;
    private TextView beitieMenuText, danziMenuText, linmoMenuText, jiziMenuText;
    private OverviewFragment overviewFragment;
    /**
     * These tab fragments are created anew in each onCreateView, so switching tabs reuses the same
     * instances until the view is rebuilt.
     */
    private BeitieFragment beitieFragment;
    private DanziFragment danziFragment;
    private LinmoFragment linmoFragment;
    private JiziFragment jiziFragment;

    public MainFragment(){
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        final Fragment fragment;
        overviewFragment = new OverviewFragment();
        beitieFragment = new BeitieFragment();
        danziFragment = new DanziFragment();
        linmoFragment =  new LinmoFragment();
        jiziFragment = new JiziFragment();
        // This is the name last saved by onClick; any value other than the four known names falls
        // back to beitie.
        String activeFragment = Utilities.getActiveFragment(getActivity());
        switch (activeFragment){
            case "beitie":
                fragment = beitieFragment;
                break;
            case "danzi":
                fragment = danziFragment;
                break;
            case "linmo":
                fragment = linmoFragment;
                break;
            case "jizi":
                fragment = jiziFragment;
                break;
            default:
                fragment = beitieFragment;
        }
        // This is the activity's manager, so the tab lives beside this fragment rather than as its
        // child, which is why onDestroyView removes it by hand.
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Both this add and the replace queued by the simulated click in initViews are committed,
        // and the replace targets the same instance.
        fragmentTransaction.add(R.id.fragmentContainer, fragment);
        fragmentTransaction.commit();
        // Runs after the tab fragments exist, because the simulated click hands one of them to
        // replace.
        initViews(view);
        return view;
    }

    /**
     * Looks up the four clickable menu rows with their icons and labels, then restores the
     * highlight for the saved tab.
     */
    private void initViews(View view) {
        LinearLayout beitieMenu = view.findViewById(R.id.beitie);
        LinearLayout danziMenu = view.findViewById(R.id.danzi);
        LinearLayout linmoMenu = view.findViewById(R.id.linmo);
        LinearLayout jiziMenu = view.findViewById(R.id.jizi);
        beitieMenuImage = view.findViewById(R.id.beitie_image);
        danziMenuImage = view.findViewById(R.id.danzi_image);
        linmoMenuImage = view.findViewById(R.id.linmo_image);
        jiziMenuImage = view.findViewById(R.id.jizi_image);
        beitieMenuText = view.findViewById(R.id.beitie_text);
        danziMenuText = view.findViewById(R.id.danzi_text);
        linmoMenuText = view.findViewById(R.id.linmo_text);
        jiziMenuText = view.findViewById(R.id.jizi_text);

        // The listeners must be attached before performClick below, since performClick reaches
        // onClick synchronously only through an attached listener.
        beitieMenu.setOnClickListener(this);
        danziMenu.setOnClickListener(this);
        linmoMenu.setOnClickListener(this);
        jiziMenu.setOnClickListener(this);

        // For example, a saved "jizi" clicks jiziMenu, so onClick tints the jizi icon and label,
        // saves "jizi" again and commits a replace with jiziFragment.
        String activeFragment = Utilities.getActiveFragment(getActivity());
        switch (activeFragment){
            case "beitie":
                beitieMenu.performClick();
                break;
            case "danzi":
                danziMenu.performClick();
                break;
            case "linmo":
                linmoMenu.performClick();
                break;
            case "jizi":
                jiziMenu.performClick();
                break;
            default:
                beitieMenu.performClick();
        }
    }

    /**
     * Returns all four items to the outline icon with no tint and black text, so only the item
     * that onClick styles afterwards stands out.
     */
    private void resetImageandTextColor(){

        beitieMenuImage.setImageResource(R.drawable.beitie);
        beitieMenuImage.clearColorFilter();
        danziMenuImage.setImageResource(R.drawable.danzi);
        danziMenuImage.clearColorFilter();
        linmoMenuImage.setImageResource(R.drawable.linmo);
        linmoMenuImage.clearColorFilter();
        jiziMenuImage.setImageResource(R.drawable.jizi);
        jiziMenuImage.clearColorFilter();

        beitieMenuText.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
        danziMenuText.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
        linmoMenuText.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
        jiziMenuText.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
    }

    @Override
    public void onClick(View view) {
        final Fragment fragment;
        // The reset runs first so that at most one item is highlighted at a time.
        resetImageandTextColor();
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Each branch swaps in the filled icon, tints it and the label with colorPrimary, picks
        // the tab and persists its name for the next onCreateView.
        switch (view.getId()){
            case R.id.beitie:
                beitieMenuImage.setImageResource(R.drawable.beitie_filled);
                beitieMenuImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                beitieMenuText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                fragment = beitieFragment;
                Utilities.setActiveFragment(getActivity(),"beitie");
                break;
            case R.id.danzi:
                danziMenuImage.setImageResource(R.drawable.danzi_filled);
                danziMenuImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                danziMenuText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                fragment = danziFragment;
                Utilities.setActiveFragment(getActivity(),"danzi");
                break;
            case R.id.linmo:
                linmoMenuImage.setImageResource(R.drawable.linmo_filled);
                linmoMenuImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                linmoMenuText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                fragment = linmoFragment;
                Utilities.setActiveFragment(getActivity(),"linmo");
                break;
            case R.id.jizi:
                jiziMenuImage.setImageResource(R.drawable.jizi_filled);
                jiziMenuImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                jiziMenuText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                fragment = jiziFragment;
                Utilities.setActiveFragment(getActivity(),"jizi");
                break;
            default:
                fragment = null;
                break;
        }
        // replace removes whatever the container holds and adds the chosen tab; tapping the active
        // item again repeats this with the same instance.
        fragmentTransaction.replace(R.id.fragmentContainer, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tab sits in the activity's manager: it leaves with this view, so that its menu and
        // search do not run on behind the screen that replaced this one.
        Fragment tab = getFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The tab is removed only when isRemoving reports that this fragment itself is leaving its
        // activity; the null check skips an empty container.
        if (isRemoving() && tab != null) {
            getFragmentManager().beginTransaction().remove(tab).commit();
        }
    }

}
