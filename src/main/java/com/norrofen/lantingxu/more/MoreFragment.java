/*
 * Shows a list of other apps fetched from a server and opens an app's download link when its row
 * is tapped. onCreateView sets the action bar title and wires the click listener. When a network
 * is available it starts GetMoreAppsOnLine with the URL from resources; otherwise it shows a
 * no-network toast. The task posts this app's package name and platform and parses the reply as a
 * JSON array off the main thread. Back on the main thread it appends a MoreAppItem per object to
 * itemList and installs a MoreAppAdapter over that same list, so a tapped position indexes the
 * item shown in that row.
 */
package com.norrofen.lantingxu.more;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.utilities.SingleToast;
import com.norrofen.lantingxu.utilities.Utilities;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for more apps
 * Gets information from online and use ListView to display them
 * Clicking items will open the app's download link
 */

public class MoreFragment extends Fragment {
    private static final String TAG = "MoreAppFragment";
    private ListView listView;
    private ProgressBar progressBar;

    /**
     * Created empty in onCreateView and filled only by the task's onPostExecute; the adapter and
     * the click handler both index into it.
     */
    private List<MoreAppItem> itemList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        //Adds menu items to the App Bar.
        setHasOptionsMenu(true);
        //modify title
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Requires the host to be an AppCompatActivity with a support action bar; otherwise the
        // cast or the setTitle call throws.
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(R.string.more);

        listView = view.findViewById(R.id.more_list);
        itemList = new ArrayList<>();

        //add onItemClickListener to listItems
        //upon clicking, open the download link of the app
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to itemList because the adapter shows that list in
                // order.
                MoreAppItem app = itemList.get(position);
                String url = app.getDownloadLink();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        progressBar = view.findViewById(R.id.more_progressbar);

        // The fetch starts only when a network is reported available; otherwise the list stays
        // empty and a toast is shown instead.
        if (Utilities.isNetworkAvailable(getActivity())) {
            //get online content
            GetMoreAppsOnLine getMoreAppsOnLine = new GetMoreAppsOnLine(getActivity());
            getMoreAppsOnLine.execute(getString(R.string.moreapps_url));
        } else {
            SingleToast.show(getActivity(), getString(R.string.no_network_connection));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing after the superclass call removes any items already added for the activity.
        // setHasOptionsMenu(true) in onCreateView is what makes this callback run for the
        // fragment.
        super.onPrepareOptionsMenu(menu);

        //Ensures that the App Bar will not display any menu items.
        menu.clear();
    }

    /**
     * uses AsyncTask to post, get and process online contents
     */
    private class GetMoreAppsOnLine extends AsyncTask<String, Void, Void> {

        private Context context;
        private int responseCode;
        private String responseString;
        /**
         * Set on every path of doInBackground, and true only after a 200 reply parses as a JSON
         * array. It is therefore non-null when onPostExecute unboxes it, since AsyncTask runs
         * onPostExecute after doInBackground returns.
         */
        private Boolean findMoreApps;
        JSONArray jsonArray;

        GetMoreAppsOnLine(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Reads time out after 10 seconds and connecting after 15 seconds.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Produces a form-style body such as packageName=<this app's
                // package>&platform=android; only the encoded query part is written, in UTF-8, as
                // the POST body.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("packageName", context.getPackageName())
                        .appendQueryParameter("platform", "android");

                String query = builder.build().getEncodedQuery();
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                responseCode = conn.getResponseCode();

                // Any status other than 200 counts as no result. So does any exception, including
                // a network error or a reply that is not a valid JSON array.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    responseString = Utilities.convertStreamToString(conn.getInputStream());
                    // Newlines are stripped from the body before it is parsed.
                    responseString = responseString.replace("\n", "");
                    jsonArray = new JSONArray(responseString);
                    findMoreApps = true;
                } else {
                    findMoreApps = false;
                }
            } catch (Exception e) {
                findMoreApps = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The spinner is hidden whether or not the fetch succeeded.
            progressBar.setVisibility(View.INVISIBLE);

            if (findMoreApps) {
                try {
                    // Every object needs all six keys. getString and getInt throw JSONException on
                    // a missing key or a non-numeric size, which ends the loop with the items read
                    // so far in itemList but no adapter set.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json_data = jsonArray.getJSONObject(i);
                        String name = json_data.getString("name");
                        String version = json_data.getString("version");
                        String simpleDesc = json_data.getString("simple_desc");
                        String iconUrl = json_data.getString("icon_url");
                        String downloadLink = json_data.getString("download_link");
                        int size = json_data.getInt("size");
                        //construct AppItem and add to list
                        MoreAppItem item = new MoreAppItem(name, size, version, simpleDesc, iconUrl, downloadLink);
                        itemList.add(item);
                    }
                    // The adapter receives the task's context and the same itemList, not a copy.
                    MoreAppAdapter adapter = new MoreAppAdapter(context, itemList);
                    listView.setAdapter(adapter);
                } catch (JSONException e) {
                    Log.d(TAG, e.getLocalizedMessage());
                }
            }
        }
    }
}
