package com.norrofen.lantingxu.overview;

import android.app.Fragment;

/**
 * Created by MainFragment alongside the four tabs and shown by none of them; it has no view.
 */
public class OverviewFragment extends Fragment {
}
