package com.dravorio.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dravorio.sdk.Listener.OnHistoryOrdersListener;
import com.dravorio.sdk.PZType;
import com.dravorio.sdk.analyze.PZRUMHelper;
import com.dravorio.sdk.base.BaseAppLifecycle;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.social.Screens;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.stub.PassportServer;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.gson.Gson;
import com.milavia.sdk.base.FunSdk;
import com.twitter.sdk.android.core.identity.OAuthActivity;
import com.vk.api.sdk.ui.VKWebViewAuthActivity;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The account jobs through PZAccount against the passport stand-in. Constants fixes its URLs the
 * first time it is used, so this class runs in a sandbox of its own (its own instrumentedPackages)
 * whose channel config points the passport at the stand-in before that.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dravorio.stub")
public class PZAccountTest {

    private static final PassportServer SERVER = PassportServer.start();

    private final Recorder results = new Recorder();
    private final BaseAppLifecycle lifecycle = new BaseAppLifecycle();
    private final PZAccount account = PZAccount.getInstance();
    private AccountConfig config;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        FunSdk.setAppContext(RuntimeEnvironment.getApplication());
        channelConfig(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a fresh process: statics kept by the shared sandbox go back to their first values
        field(AccountRequest.class, "isLogin").set(null, false);
        field(AccountRequest.class, "isOfflineLogin").set(null, false);
        field(AccountRequest.class, "currentUserInfo").set(null, null);
        field(PZAccount.class, "initialized").set(account, false);
        PZAccount.mDisposed = false;
        config = new AccountConfig();
        config.setGameId("1001");
        config.setOfflineEnable(true);
        account.init(activity, config, results);
    }

    @After
    public void tearDown() {
        lifecycle.onDestroy(activity);
        FacebookActivity.signInUser = null;
    }

    @Test
    public void autoLoginUsesTheLastTypeThenTheSessionKey() throws Exception {
        account.login(activity, PZType.TYPE_AUTO, results);
        Object[] first = results.next("login", 0);
        PZUserInfo guest = (PZUserInfo) first[3];
        assertTrue(first[2] + "", ((String) first[2]).endsWith("Login successful !"));
        assertTrue(guest.isNew());

        account.login(activity, PZType.TYPE_AUTO, results);
        Object[] second = results.next("login", 0);
        assertTrue(((String) second[2]).contains("Session Login successful"));
        assertEquals(guest.getUserId(), ((PZUserInfo) second[3]).getUserId());
        assertFalse(((PZUserInfo) second[3]).isNew());
    }

    @Test
    public void unknownSessionKeyIsClearedAndTheLoginRunsAgain() throws Exception {
        PZUserInfo guest = login(PZType.TYPE_GUEST);
        PZUserInfo stored = AccountRequest.readLocalUserInfo(activity);
        stored.setSessionKey("expired");
        prefs().edit().putString("1", new Gson().toJson(stored)).commit();

        account.login(activity, PZType.TYPE_AUTO, results);
        Object[] again = results.next("login", 0);
        assertFalse(((String) again[2]).contains("Session"));
        assertEquals(guest.getUserId(), ((PZUserInfo) again[3]).getUserId());
        assertEquals(guest.getSessionKey(), AccountRequest.readLocalUserInfo(activity).getSessionKey());
    }

    @Test
    public void guestLoginAndLoginWithAnAccountId() throws Exception {
        PZUserInfo guest = login(PZType.TYPE_GUEST);
        account.login(activity, "player-7");
        PZUserInfo player = results.user("login", 0);
        assertNotEquals(guest.getUserId(), player.getUserId());
        assertTrue(player.isNew());
        account.login(activity, "player-7");
        assertEquals(player.getUserId(), results.user("login", 0).getUserId());
        assertEquals(guest.getUserId(), login(PZType.TYPE_GUEST).getUserId());
    }

    @Test
    public void offlineLoginThenLoginAgainWhenTheNetworkReturns() throws Exception {
        PZUserInfo guest = login(PZType.TYPE_GUEST);
        network(false);
        config.setOfflineEnable(false);
        account.login(activity, PZType.TYPE_GUEST, results);
        assertNull(results.user("login", 10000));

        config.setOfflineEnable(true);
        account.login(activity, PZType.TYPE_GUEST, results);
        assertEquals(guest.getUserId(), results.user("login", 20000).getUserId());

        network(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Object[] relogin = results.next("login", 0);
        assertTrue(((String) relogin[2]).contains("Session Login successful"));
        assertEquals(guest.getUserId(), ((PZUserInfo) relogin[3]).getUserId());
    }

    @Test
    public void socialLoginWithEachPlatform() throws Exception {
        int[] types = {PZType.TYPE_FACEBOOK, PZType.TYPE_GOOGLE, PZType.TYPE_VK, PZType.TYPE_TWITTER};
        String facebookFpid = null;
        for (int type : types) {
            signInAs(type, "1" + type);
            account.login(activity, type, results);
            answerScreen();
            PZUserInfo user = results.user("login", 0);
            assertTrue(user.isNew());
            assertEquals("1" + type, user.getBindInfo(type).id);
            assertTrue(account.isBound(type));
            facebookFpid = facebookFpid == null ? user.getUserId() : facebookFpid;
        }
        // a second sign-in with the same Facebook id finds the same account
        signInAs(PZType.TYPE_FACEBOOK, "110");
        account.login(activity, PZType.TYPE_FACEBOOK, results);
        answerScreen();
        PZUserInfo again = results.user("login", 0);
        assertFalse(again.isNew());
        assertEquals(facebookFpid, again.getUserId());

        // without auto bind a new social account logs in unbound
        channelConfig(false);
        signInAs(PZType.TYPE_FACEBOOK, "199");
        account.login(activity, PZType.TYPE_FACEBOOK, results);
        answerScreen();
        PZUserInfo unbound = results.user("login", 0);
        assertTrue(unbound.isNew());
        assertNull(unbound.getBindInfo(PZType.TYPE_FACEBOOK));
    }

    @Test
    public void cancelledSignInReportsItsCodeAndFreesTheNextLogin() throws Exception {
        signInAs(PZType.TYPE_FACEBOOK, null);
        account.login(activity, PZType.TYPE_FACEBOOK, results);
        answerScreen();
        assertNull(results.user("login", 41002));
        assertTrue(login(PZType.TYPE_GUEST).isNew());
    }

    @Test
    public void resetAccountOnlineAndOffline() throws Exception {
        PZUserInfo guest = login(PZType.TYPE_GUEST);
        account.resetAccount(activity);
        PZUserInfo fresh = results.user("reset", 0);
        assertTrue(fresh.isNew());
        assertNotEquals(guest.getUserId(), fresh.getUserId());
        assertNotEquals(guest.getClientId(), fresh.getClientId());

        account.resetAccount(activity, "client-x");
        assertEquals("client-x", results.user("reset", 0).getClientId());

        network(false);
        account.resetAccount(activity, "client-y");
        PZUserInfo offline = results.user("reset", 20000);
        assertEquals("client-y", offline.getClientId());
        assertEquals("", offline.getUserId());
    }

    @Test
    public void bindThenSwitchBackToTheBoundAccount() throws Exception {
        account.bindAccount(activity, PZType.TYPE_FACEBOOK, false);
        assertNull(results.user("bind", 21001));

        PZUserInfo first = login(PZType.TYPE_GUEST);
        signInAs(PZType.TYPE_FACEBOOK, "301");
        account.bindAccount(activity, PZType.TYPE_FACEBOOK, false);
        answerScreen();
        assertEquals("301", results.user("bind", 0).getBindInfo(PZType.TYPE_FACEBOOK).id);
        assertTrue(account.isBound(PZType.TYPE_FACEBOOK));

        account.resetAccount(activity);
        PZUserInfo second = results.user("reset", 0);
        assertFalse(account.isBound(PZType.TYPE_FACEBOOK));
        account.bindAccount(activity, PZType.TYPE_FACEBOOK, false);
        answerScreen();
        // the Facebook account belongs to the first user
        assertEquals(first.getUserId(), results.user("bind", 20018).getUserId());

        account.switchAccount(activity, PZType.TYPE_FACEBOOK, false);
        answerScreen();
        PZUserInfo switched = results.user("switch", 0);
        assertEquals(first.getUserId(), switched.getUserId());
        assertNotEquals(second.getUserId(), switched.getUserId());
        assertEquals(first.getUserId(), account.getCurrentUserInfo().getUserId());
    }

    @Test
    public void updateBindNeedsAnEarlierBind() throws Exception {
        login(PZType.TYPE_GUEST);
        signInAs(PZType.TYPE_VK, "201");
        account.updateBind(activity, PZType.TYPE_VK);
        answerScreen();
        assertEquals(20016, results.next("bind", 20016)[1]);

        account.bindAccount(activity, PZType.TYPE_VK, false);
        answerScreen();
        results.next("bind", 0);
        signInAs(PZType.TYPE_VK, "201", "New Name");
        account.updateBind(activity, PZType.TYPE_VK);
        answerScreen();
        Object[] updated = results.next("bind", 0);
        assertTrue(((String) updated[2]).contains("Update bind successful"));
        assertEquals("New Name", ((PZUserInfo) updated[3]).getBindInfo(PZType.TYPE_VK).name);
    }

    @Test
    public void unbindAccountChecksTheBoundAccount() throws Exception {
        login(PZType.TYPE_GUEST);
        account.unbindAccount(activity, PZType.TYPE_FACEBOOK);
        assertNull(results.user("unbind", 20016));

        signInAs(PZType.TYPE_FACEBOOK, "401");
        account.bindAccount(activity, PZType.TYPE_FACEBOOK, false);
        answerScreen();
        results.next("bind", 0);

        signInAs(PZType.TYPE_FACEBOOK, "402");
        account.unbindAccount(activity, PZType.TYPE_FACEBOOK);
        answerScreen();
        assertNull(results.user("unbind", 20019));
        assertTrue(account.isBound(PZType.TYPE_FACEBOOK));

        signInAs(PZType.TYPE_FACEBOOK, "401");
        account.unbindAccount(activity, PZType.TYPE_FACEBOOK);
        answerScreen();
        results.next("unbind", 0);
        assertFalse(account.isBound(PZType.TYPE_FACEBOOK));
    }

    @Test
    public void emailRegisterLoginSwitchAndBind() throws Exception {
        account.emailRegister(activity, "ann@example.com", "secret-1", "1234", results);
        PZUserInfo ann = results.user("login", 0);
        assertTrue(ann.isNew());
        assertEquals("ann@example.com", ann.getBindInfo(PZType.TYPE_EMAIL).id);
        account.emailRegister(activity, "ann@example.com", "secret-2", "1234", results);
        assertNull(results.user("login", 20015));

        account.emailLogin(activity, "ann@example.com", "wrong", false, results);
        assertNull(results.user("login", 20013));
        account.emailLogin(activity, "ann@example.com", "secret-1", false, results);
        assertEquals(ann.getUserId(), results.user("login", 0).getUserId());
        account.emailLogin(activity, "ann@example.com", "secret-1", true, results);
        assertEquals(ann.getUserId(), results.user("switch", 0).getUserId());

        PZUserInfo guest = login(PZType.TYPE_GUEST);
        account.emailBind(activity, "bo@example.com", "secret-3", "5678", results);
        assertEquals("bo@example.com", results.user("bind", 0).getBindInfo(PZType.TYPE_EMAIL).id);
        account.emailLogin(activity, "bo@example.com", "secret-3", false, results);
        assertEquals(guest.getUserId(), results.user("login", 0).getUserId());
    }

    @Test
    public void queriesAndTracesOfTheLoggedInUser() throws Exception {
        BlockingQueue<JSONObject> rum = new LinkedBlockingQueue<>();
        PZRUMHelper.getInstance().setRUMHandleEvent((name, data) -> {
            try {
                rum.add(new JSONObject(data).put("event", name));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertFalse(account.isLogin());
        PZUserInfo offline = account.getOfflineUser(activity);
        assertEquals("", offline.getUserId());
        assertFalse(offline.getClientId().isEmpty());

        PZUserInfo guest = login(PZType.TYPE_GUEST);
        assertTrue(account.isLogin());
        assertEquals(guest.getUserId(), account.getCurrentUserInfo().getUserId());
        assertEquals(guest.getUserId(), account.getOfflineUser(activity).getUserId());
        assertFalse(account.isBound(PZType.TYPE_FACEBOOK));
        // the request reaches PZRUMHelper (after Analyze.traceLogin, which hands the user to PZAppData)
        JSONObject event;
        do {
            event = rum.poll(10, TimeUnit.SECONDS);
            assertNotNull("no RUM event for the login", event);
        } while (!event.getString("url").endsWith("/api/v2/login"));
        PZRUMHelper.getInstance().setRUMHandleEvent(null);
        assertEquals("api_request", event.getString("event"));
        assertEquals("0", event.getString("ret_code"));
        assertEquals(guest.getUserId(), event.getString("fpid"));
        assertEquals(guest.getUserId(), PZAppData.getUserId());
    }

    @Test
    public void historyOrdersGivesTheAccountsOrders() throws Exception {
        PZUserInfo guest = login(PZType.TYPE_GUEST);
        SERVER.addOrder(guest.getUserId(), 1, "gems_100", "0.99", "USD");
        SERVER.addOrder(guest.getUserId(), 2, "vip_month", "4.99", "USD");
        account.historyOrders(activity, 1, results);
        @SuppressWarnings("unchecked")
        List<PZOrder> orders = (List<PZOrder>) results.next("orders", 0)[3];
        assertEquals(1, orders.size());
        assertEquals("gems_100", orders.get(0).getProductId());
        assertEquals(0.99f, orders.get(0).getAmount(), 0.001f);
        assertNotNull(orders.get(0).getOrderId());
    }

    private PZUserInfo login(int type) throws InterruptedException {
        account.login(activity, type, results);
        return results.user("login", 0);
    }

    /** The user the platform's sign-in screen signs in (ids are numbers, as VK and Twitter give); a null id cancels. */
    private static void signInAs(int type, String id) throws Exception {
        signInAs(type, id, "Name " + id);
    }

    private static void signInAs(int type, String id, String name) throws Exception {
        JSONObject user = id == null ? null : new JSONObject().put("id", id).put("name", name)
                .put("email", id + "@example.com").put("avatar", "");
        switch (type) {
            case PZType.TYPE_FACEBOOK:
                FacebookActivity.signInUser = user;
                break;
            case PZType.TYPE_GOOGLE:
                SignInHubActivity.signInUser = user;
                break;
            case PZType.TYPE_VK:
                VKWebViewAuthActivity.signInUser = user;
                break;
            default:
                OAuthActivity.signInUser = user;
                break;
        }
    }

    /** The device's part: a sign-in screen, if one opened, hands its result back through the app lifecycle. */
    private void answerScreen() throws Exception {
        if (shadowOf(activity).peekNextStartedActivityForResult() != null) {
            Screens.answer(activity, lifecycle::onActivityResult);
        }
    }

    private void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    private android.content.SharedPreferences prefs() {
        return activity.getSharedPreferences(Constants.PZ_ACCOUNT_PREFS, Context.MODE_PRIVATE);
    }

    /** The shipped channel config with the passport at the stand-in and the sign-ins on. */
    private static void channelConfig(boolean autoBind) throws Exception {
        JSONObject json;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(PZChannelConfig.CONFIG_FILE)) {
            json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        json.put("passportUrl", SERVER.url()).put("autoBind", autoBind).put("facebook_app_id", "1700000000")
                .put("twitterConsumerKey", "key").put("twitterConsumerSecret", "secret")
                .put("googleServerClientId", "server-client");
        Constructor<PZChannelConfig> c = PZChannelConfig.class.getDeclaredConstructor(String.class);
        c.setAccessible(true);
        field(PZChannelConfig.class, "sInstance").set(null, c.newInstance(json.toString()));
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Every account, switch, bind, unbind, reset and order result, in the order they come. */
    private static final class Recorder implements GlobalAccountListener, OnHistoryOrdersListener {
        private final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();

        @Override
        public void onLoginFinish(int code, String msg, PZUserInfo userInfo) {
            queue.add(new Object[]{"login", code, msg, userInfo});
        }

        @Override
        public void onSwitchAccountFinish(int code, String msg, PZUserInfo userInfo) {
            queue.add(new Object[]{"switch", code, msg, userInfo});
        }

        @Override
        public void onBindFinish(int code, String msg, PZUserInfo userInfo) {
            queue.add(new Object[]{"bind", code, msg, userInfo});
        }

        @Override
        public void onUnbindFinish(int code, String msg, PZUserInfo userInfo) {
            queue.add(new Object[]{"unbind", code, msg, userInfo});
        }

        @Override
        public void onResetFinish(int code, String msg, PZUserInfo userInfo) {
            queue.add(new Object[]{"reset", code, msg, userInfo});
        }

        @Override
        public void onHistoryOrders(int code, String msg, List<PZOrder> orders) {
            queue.add(new Object[]{"orders", code, msg, orders});
        }

        Object[] next(String what, int code) throws InterruptedException {
            Object[] result = queue.poll(10, TimeUnit.SECONDS);
            assertNotNull("no " + what + " result", result);
            assertEquals(what + ": " + result[2], what, result[0]);
            assertEquals(what + ": " + result[2], code, result[1]);
            return result;
        }

        PZUserInfo user(String what, int code) throws InterruptedException {
            return (PZUserInfo) next(what, code)[3];
        }
    }
}
