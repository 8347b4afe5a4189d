/*
 * Connects the game to the FPCmsSDK notice page and reports that page's events back through
 * BaseWrapperManager under the wrapper name "cms". cmsInit hands the SDK the game activity kept by
 * ActivityStackManager, so that activity must already be recorded when it runs. cmsOpenUrl and
 * cmsClose do their SDK work on the UI thread. JavaScript calls from the page, the page closing
 * and the init result are each sent on as wrapper callbacks with code 1 and the tip "from CMS H5".
 * When the config names this class as the plugin, CmsWrapper reaches these methods by function
 * name.
 */
package com.obterex.sdk.fpx.cms;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.notice.FPCmsCallback;
import com.obterex.sdk.notice.FPCmsSDK;

import java.util.Map;

import org.json.JSONObject;

public final class CmsPocker extends CmsTemplate {

    /**
     * Created eagerly, so getInstance only logs and returns this same object on every call.
     */
    private static final CmsPocker sInstance = new CmsPocker();

    public static CmsPocker getInstance() {
        FunLog.v("---------- CmsNotice  ----------");
        return sInstance;
    }

    @Override
    public void attachBaseContext(Context context, String config) {
        FunLog.v("---------- CmsNotice | attachBaseContext ----------");
    }

    @Override
    public void init() {
        super.init();
        FunLog.v("---------- CmsNotice | init ----------");
    }

    public void cmsInit(Map<String, Object> params) {
        FunLog.v("---------- CmsNotice | cmsInit ----------");
        // The SDK's init result is passed on unchanged as the cmsInit wrapper callback.
        FPCmsSDK.getInstance().init(
                ActivityStackManager.getInstance().getGameActivity(),
                params,
                data -> BaseWrapperManager.getInstance().wrapperCallback(
                        "cms",
                        "cmsInit",
                        1,
                        "from CMS H5",
                        data
                )
        );
    }

    @Override
    public void open(Map<String, Object> params) {
        FunLog.v("---------- ObterexNotice | open ----------");
    }

    public void cmsOpenUrl(Map<String, Object> params) {
        FunLog.v("---------- ObterexNotice | cmsOpenUrl ----------");
        // The url lookup happens inside the UI task, so params is read after this method has
        // returned and must not be cleared by the caller meanwhile.
        ThreadUtil.runOnUI(() -> {
            // A missing url key gives null, and a value that is not a String throws
            // ClassCastException inside the UI task.
            String url = (String) params.get("url");
            FPCmsSDK.getInstance().openNotice(url, new FPCmsCallback() {
                @Override
                public void onJavaScriptCallback(String function, Map<String, String> params) {
                    // Builds one flat JSON object: fp_func carries the JavaScript function name,
                    // and each parameter from the page is added beside it as a top-level key.
                    JSONObject extInfo = new JSONObject();
                    FunJson.put(extInfo, "fp_func", function);
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        FunJson.put(extInfo, entry.getKey(), entry.getValue());
                    }
                    BaseWrapperManager.getInstance().wrapperCallback(
                            "cms",
                            "callNativeAPIForCommon",
                            1,
                            "from CMS H5",
                            extInfo
                    );
                }

                // Closing the page is reported as H5ViewDidClose with no data.
                @Override
                public void onClosed() {
                    BaseWrapperManager.getInstance().wrapperCallback(
                            "cms",
                            "H5ViewDidClose",
                            1,
                            "from CMS H5",
                            null
                    );
                }
            });
        });
    }

    public void cmsClose(Map<String, Object> params) {
        FunLog.v("---------- ObterexNotice | cmsOpenUrl ----------");
        // The params argument is not read; closing needs no arguments.
        ThreadUtil.runOnUI(() -> {
            FPCmsSDK.getInstance().closeCms();
        });
    }

    @Override
    public String getName() {
        return "cms notice";
    }

    @Override
    public String getVersion() {
        return "0.0.1";
    }
}
