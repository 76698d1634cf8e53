/*
 * Reports one app installation to a remote endpoint. insertInstallRecord checks a stored install
 * flag and, while it is unset, posts the app name, version, platform, package, device model and
 * flavor asynchronously. The flag is set only in onSucceed, so a failed request leaves it false
 * and the next call posts again. Until a success arrives, repeated calls can queue duplicate
 * posts.
 */
package com.norrofen.lantingxu.main;

import android.content.Context;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.utilities.AppUtils;
import com.norrofen.lantingxu.utilities.ConfigUtils;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.AsyncRequestExecutor;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;
import com.yanzhenjie.nohttp.rest.StringRequest;

public class InstallationCount {
    /**
     * Used for resources, the package name and the stored flag, and held until the async reply
     * arrives.
     */
    private Context context;
    public InstallationCount(Context context) {
        super();
        this.context = context;
    }

    public void insertInstallRecord() {
        if (!ConfigUtils.getInstallFlag(context)) {
            updateRemoteDB();
        }
    }

    private void updateRemoteDB() {
        // The URL comes from a string resource, and the request is a POST whose form fields are
        // added below.
        Request<String> request = new StringRequest(context.getString(R.string.insert_install_count_url), RequestMethod.POST);
        request.add("appName", AppUtils.getAppName(context)).add("appVersion", AppUtils.getAppVersionName(context))
                .add("platform", AppUtils.getPlatform()).add("packageName", context.getPackageName())
                .add("deviceModel", AppUtils.getDeviceModel()).add("flavor", AppUtils.getFlavor());
        // The what value 0 is passed back to the listener; the executor runs the request off the
        // calling thread and calls back later.
        AsyncRequestExecutor.INSTANCE.execute(0, request, new SimpleResponseListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                super.onSucceed(what, response);
                // Setting the flag only here keeps later calls from posting again once the server
                // has accepted a record.
                ConfigUtils.setInstallFlag(context, true);
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Only the default handling runs, and the flag stays false, so a later
                // insertInstallRecord call retries.
                super.onFailed(what, response);
            }
        });
    }
}
