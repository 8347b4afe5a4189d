/*
 * Checks what the application start leaves behind. The test app is an FPXApplication stored as
 * FPX's context, the config files from assets are loaded, and the cms wrapper's lifecycle template
 * is the CmsPocker singleton. The second test builds a new manager through its private constructor
 * over a context with no config files, and expects that nothing starts and that calls return null
 * without reaching the listener.
 */
package com.obterex.sdk.fpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.obterex.sdk.fpx.cms.CmsPocker;
import com.obterex.sdk.fpx.cms.CmsWrapper;
import com.obterex.sdk.fpx.core.FPXApplication;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FpxStartTest {

    @Test
    public void appStartReadsConfigsAndAttachesCmsModule() {
        Application app = RuntimeEnvironment.getApplication();
        // The tests rely on the test run's application class being FPXApplication.
        assertTrue(app instanceof FPXApplication);
        assertSame(app, FPXInternal.getInstance().getContext());
        // These values come from the config files in the test app's assets: channel_id is default
        // and logAgent_app_id is 1001.
        assertEquals("default", BaseWrapperManager.getInstance().getFpxConfig("channel_id"));
        assertEquals("1001", BaseWrapperManager.getInstance().getFpxConfig("logAgent_app_id"));
        assertSame(CmsPocker.getInstance(), CmsWrapper.getInstance().getWrapperLifecycleTemplate());
    }

    @Test
    public void missingConfigStartsNothing() throws Exception {
        Constructor<BaseWrapperManager> constructor = BaseWrapperManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        // A new manager is used so the shared singleton, already configured, is left untouched.
        BaseWrapperManager manager = constructor.newInstance();
        Application app = RuntimeEnvironment.getApplication();
        // The framework's own assets hold neither config file.
        ContextWrapper noConfigs = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        // The base context supplies the system asset manager, which holds neither config file, so
        // no config is loaded.
        manager.attachBaseContext(app, noConfigs);
        assertNull(manager.getFpxConfig("channel_id"));

        List<String> results = new ArrayList<>();
        manager.init(null, (module, func, result) -> results.add(module + "." + func));
        // Without config, no cms module is attached: the call returns null and no result reaches
        // the listener.
        assertNull(manager.call("cms", "cmsInit", new HashMap<>()));
        assertTrue(results.isEmpty());
    }
}
