/*
 * Screen that activates the app with a registration code or opens a product page. Activation
 * checks the input and the network, then runs an AsyncTask that POSTs the code and app details to
 * a URL from resources. It maps the server's reply to a toast. On success it also records the
 * register level, hides the host activity's ad view and leaves the screen. The code typed by the
 * user is kept in the registerCode field, which the background task reads when building its
 * request.
 */
package com.norrofen.lantingxu.buy;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.utilities.AppUtils;
import com.norrofen.lantingxu.utilities.ConfigUtils;
import com.norrofen.lantingxu.utilities.MiscUtils;
import com.norrofen.lantingxu.utilities.SingleToast;
import com.norrofen.lantingxu.utilities.Utilities;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class BuyFragment extends Fragment {

	/**
	 * Written by the click handler just before the task starts and read in doInBackground.
	 */
	private String registerCode;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	      
		View rootView = inflater.inflate(R.layout.fragment_buy, container, false);
		
    	setHasOptionsMenu(true);
		
		final EditText registerInputbox = rootView.findViewById(R.id.register_code);
		
		Button activeButton = rootView.findViewById(R.id.active_button);
		activeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				registerCode = registerInputbox.getText().toString();
				// An empty code is rejected locally, and the task runs only when the network is
				// available.
				if(registerCode.equals("")){
					SingleToast.show(getActivity(), getString(R.string.please_input_register_code));
				}else{
					hideKeyboard();
					boolean isNetworkAvailable = Utilities.isNetworkAvailable(getActivity());
					if(isNetworkAvailable){
						RegisterOnLine registerOnLine = new RegisterOnLine(getActivity());
						registerOnLine.execute(getString(R.string.register_url));
					}else{
						SingleToast.show(getActivity(), getString(R.string.no_network_connection));
					}
				}
			}
		});
		
		TextView howToGetRegisterCodeTextView = rootView.findViewById(R.id.how_to_get_register_code);
		
		String text = getString(R.string.get_register_code, getString(R.string.weichat_account));
		howToGetRegisterCodeTextView.setText(text);
		
		String substring1 = getString(R.string.weichat_account);
	    int color = getResources().getColor(R.color.colorPrimary);
		// Only the account name inside the formatted help text is drawn in the primary colour.
		setColor(howToGetRegisterCodeTextView, text, substring1, color);
		
		Button btn = rootView.findViewById(R.id.buy_now);
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// If the app with this package is installed, the product opens in it. Otherwise
				// the web link opens through a generic view intent.
				boolean isAppInstalled = MiscUtils.isAppInstalled(getActivity(), "com.taobao.taobao");
				if(isAppInstalled){
					launchProductInTaobao();
				}else{
					launchProductInWebView();
				}

			}
		});

        return rootView;
    }

	private void setColor(TextView howToGetRegisterCodeTextView, String text, String substring, int color) {
		howToGetRegisterCodeTextView.setText(text, TextView.BufferType.SPANNABLE);
		Spannable s = (Spannable) howToGetRegisterCodeTextView.getText();
		// This relies on the substring occurring in the text. The first match is coloured, and an
		// absence gives a start of -1.
		int start = text.indexOf(substring);
		int end = start + substring.length();
		s.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private void hideKeyboard() {
		// The keyboard is hidden only when some view in the activity has focus, since the window
		// token comes from that view.
		View view = getActivity().getCurrentFocus();
		if (view != null) {
		    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override	
	public void onPrepareOptionsMenu(Menu menu) {
	  super.onPrepareOptionsMenu(menu);
	  // Clearing the menu leaves no options items while this screen is shown.
	  menu.clear();
	}
	
    private void launchProductInTaobao() {
    	
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.taobaoAppLink)));
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The explicit class name sends the link straight to that app's detail screen instead of
		// letting the system choose a handler.
		intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
    	startActivity(intent);
	}

    private void launchProductInWebView() {
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.taobaoWebLink)));
    	startActivity(intent);
    }

    /**
     * Runs the registration request off the main thread. It shows a progress dialog before
     * starting and dismisses it in onPostExecute. The outcome is held in registerSuccess and
     * responseString, which onPostExecute reads.
     */
    public class RegisterOnLine extends AsyncTask<String, Void, Void> {
    	
    	private Context context;
    	private String responseString;
    	private Boolean registerSuccess;
    	private ProgressDialog progressDialog;

    	public RegisterOnLine(Context context) {
    		responseString = "";
    		this.context = context;
    		registerSuccess = false;
    		progressDialog = new ProgressDialog(context);
    	}

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		progressDialog.setMessage(context.getString(R.string.registering));
    		progressDialog.show();
    	}

    	@Override
    	protected Void doInBackground(String... params) {
    		try {
    			URL url = new URL(params[0]);
    			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    			// The read timeout is 10 seconds and the connect timeout 15 seconds. A timeout
    			// raises an exception, which the catch below treats as failure.
    			conn.setReadTimeout(10000 /* milliseconds */);
    			conn.setConnectTimeout(15000 /* milliseconds */);
    			conn.setRequestMethod("POST");
    			conn.setDoInput(true);
    			conn.setDoOutput(true);
    			Uri.Builder builder = new Uri.Builder()
    					.appendQueryParameter("appName", AppUtils.getAppName(getActivity()))
    					.appendQueryParameter("appVersion", AppUtils.getAppVersionName(getActivity()))
    					.appendQueryParameter("packageName", AppUtils.getPackageName(getActivity()))
    					.appendQueryParameter("registerCode", registerCode);
    			// The parameters are sent as a URL-encoded form body, not in the URL.
    			String query = builder.build().getEncodedQuery();
    			OutputStream os = conn.getOutputStream();
    			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
    			writer.write(query);
    			writer.flush();
    			writer.close();
    			os.close();
    			int responseCode = conn.getResponseCode();
    			if (responseCode == HttpURLConnection.HTTP_OK) {
    				InputStream responseInputStream = conn.getInputStream();
    				responseString = Utilities.convertStreamToString(responseInputStream);
    				responseString = responseString.replace("\n", "");
    				// Newlines are stripped first, so a reply of "SUCCESS\n" still counts as
    				// success. The match is case-insensitive but otherwise exact.
    				registerSuccess = responseString.toLowerCase().equals("success");
    			} else {
    				registerSuccess = false;
    			}
    		} catch (Exception e) {
    			registerSuccess = false;
    		}
    		return null;
    	}

    	@Override
    	protected void onPostExecute(Void result) {
    		super.onPostExecute(result);
    		
    		if (progressDialog.isShowing()) {
    			progressDialog.dismiss();
    		}
    		
    		// A reply outside the four known strings, such as an empty body, a non-200 status or
    		// an exception, shows no message.
    		if(registerSuccess){ 
    			ConfigUtils.setRegisterLevel(context, 2);
    			SingleToast.show(context, context.getString(R.string.active_success));
    			hideAdsView();
    			// After activation the screen is closed by simulating a back press.
    			getActivity().onBackPressed();
    		}else if(responseString.toLowerCase().equals("not_exists")){
    			SingleToast.show(context, context.getString(R.string.register_code_not_exists));
    		}else if(responseString.toLowerCase().equals("in_use")){
    			SingleToast.show(context, context.getString(R.string.register_code_in_use));
    		}else if(responseString.toLowerCase().equals("unknown_error")){
    			SingleToast.show(context, context.getString(R.string.unknown_error));
    		}
    	}
    	
        private void hideAdsView() {
            // This depends on the context being an Activity, which holds because the task is built
            // with getActivity().
            Activity activity = (Activity) context;
            View rootView = activity.getWindow().getDecorView();
            View adView = rootView.findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
        }

    }

}
