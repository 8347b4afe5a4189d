/*
 * Drives login, reset, bind, unbind, switch, updateBind, e-mail register, login and bind, and
 * order history, and checks the result lines the SDK listener records. Each operation goes through
 * call(), which runs it and answers any sign-in screen a platform SDK started. call() then waits
 * for the next account line and checks its word and code; seen and last carry the read position
 * and the text between calls. signInAs places the user that the Facebook, Google, VK or Twitter
 * sign-in activity will return, and network switches connectivity through the ConnectivityManager
 * shadow. config rewrites the channel config while always keeping the sign-in keys.
 */
package com.dravorio.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravorio.sdk.PZTestBase;
import com.dravorio.sdk.PZType;
import com.dravorio.sdk.base.BaseAppLifecycle;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.social.Screens;
import com.dravorio.stub.PassportServer;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.gson.Gson;
import com.twitter.sdk.android.core.identity.OAuthActivity;
import com.vk.api.sdk.ui.VKWebViewAuthActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The account calls as a game calls them, through PZPlatform after SDKInit, against the passport
 * stand-in (e-mail accounts, which only PZAccount offers, through PZAccount). Account results reach
 * the SDK listener; each test starts with the account state of a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
public class PZAccountTest extends PZTestBase {

    /**
     * Number of account result lines already consumed by call(); the next call reads the line at
     * this index, so results are matched to calls strictly in order.
     */
    private int seen;
    /**
     * Text of the most recently consumed account result, used as the assertion message and for
     * checks on its wording.
     */
    private String last;

    @Before
    public void setUp() throws Exception {
        config();
        // a fresh process: account statics kept by the shared sandbox go back to their first values
        field(AccountRequest.class, "isLogin").set(null, false);
        field(AccountRequest.class, "isOfflineLogin").set(null, false);
        field(AccountRequest.class, "currentUserInfo").set(null, null);
        // initialized is an instance field, so it is reset on the singleton returned by
        // getInstance(), not on the class.
        field(PZAccount.class, "initialized").set(PZAccount.getInstance(), false);
        PZAccount.mDisposed = false;
        // the account wrappers of activities that were never destroyed would answer each result again
        ((List<?>) field(BaseAppLifecycle.class, "activityLifecycles").get(null))
                .removeIf(l -> l instanceof PZAccountWrapper);
    }

    @After
    public void tearDown() {
        // The Facebook sign-in user is static; clearing it keeps a user placed in one test from
        // answering a sign-in in the next.
        FacebookActivity.signInUser = null;
    }

    @Test
    public void autoLoginUsesTheLastTypeThenTheSessionKey() throws Exception {
        start();
        PZUserInfo guest = login(PZType.TYPE_AUTO, "login 0");
        // With nothing stored, the first auto login logs in as a new guest; the second finds the
        // stored session key and logs in by session, with the same user id.
        assertTrue(last, last.endsWith(" Login successful !") && guest.isNew());
        PZUserInfo again = login(PZType.TYPE_AUTO, "login 0");
        assertTrue(last, last.contains("Session Login successful") && !again.isNew());
        assertEquals(guest.getUserId(), again.getUserId());
    }

    @Test
    public void unknownSessionKeyIsClearedAndTheLoginRunsAgain() throws Exception {
        start();
        PZUserInfo guest = login(PZType.TYPE_GUEST, "login 0");
        PZUserInfo stored = AccountRequest.readLocalUserInfo(activity);
        // Replacing the stored session key with one the server does not know makes the session
        // attempt fail. The login then runs again without a session, so the result has no
        // "Session", and the guest's real key is stored again.
        stored.setSessionKey("expired");
        // commit writes synchronously, so the changed user is on disk before the next login reads
        // it.
        activity.getSharedPreferences(Constants.PZ_ACCOUNT_PREFS, Context.MODE_PRIVATE).edit()
                .putString("1", new Gson().toJson(stored)).commit();
        assertEquals(guest.getUserId(), login(PZType.TYPE_AUTO, "login 0").getUserId());
        assertFalse(last, last.contains("Session"));
        assertEquals(guest.getSessionKey(), AccountRequest.readLocalUserInfo(activity).getSessionKey());
    }

    @Test
    public void guestLoginAndLoginWithAnAccountId() throws Exception {
        start();
        PZUserInfo guest = login(PZType.TYPE_GUEST, "login 0");
        // A new account id creates a new account, the same id later returns that account, and a
        // guest login afterwards still finds the first guest.
        PZUserInfo player = call(() -> pz.login("player-7"), "login 0");
        assertNotEquals(guest.getUserId(), player.getUserId());
        assertTrue(player.isNew());
        assertEquals(player.getUserId(), call(() -> pz.login("player-7"), "login 0").getUserId());
        assertEquals(guest.getUserId(), login(PZType.TYPE_GUEST, "login 0").getUserId());
    }

    @Test
    public void withoutOfflineModeALoginOffTheNetworkFails() throws Exception {
        config("offlineEnable", false);
        start();
        // With offlineEnable false and no active network, the login reports 10000 and the listener
        // user stays null.
        network(false);
        assertNull(login(PZType.TYPE_GUEST, "login 10000"));
    }

    @Test
    public void offlineLoginThenLoginAgainWhenTheNetworkReturns() throws Exception {
        start();
        PZUserInfo guest = login(PZType.TYPE_GUEST, "login 0");
        network(false);
        // With offline mode on, the login reports 20000 but still gives the stored guest user.
        assertEquals(guest.getUserId(), login(PZType.TYPE_GUEST, "login 20000").getUserId());
        network(true);
        // Restoring the network and broadcasting the connectivity change makes the SDK log in
        // again without a game call, as a session login with code 0.
        assertEquals(guest.getUserId(), call(() -> RuntimeEnvironment.getApplication()
                .sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)), "login 0").getUserId());
        assertTrue(last, last.contains("Session Login successful"));
    }

    @Test
    public void socialLoginWithEachPlatform() throws Exception {
        start();
        String facebookFpid = null;
        // Each platform signs in with its own id, "1" followed by the type constant, so every pass
        // creates a new bound account. facebookFpid keeps the user id from the first pass, which
        // is Facebook.
        for (int type : new int[]{PZType.TYPE_FACEBOOK, PZType.TYPE_GOOGLE, PZType.TYPE_VK, PZType.TYPE_TWITTER}) {
            signInAs(type, "1" + type);
            PZUserInfo user = login(type, "login 0");
            assertTrue(user.isNew());
            assertEquals("1" + type, user.getBindInfo(type).id);
            assertTrue(pz.isBound(type));
            facebookFpid = facebookFpid == null ? user.getUserId() : facebookFpid;
        }
        // a second sign-in with the same Facebook id finds the same account
        signInAs(PZType.TYPE_FACEBOOK, "110");
        PZUserInfo again = login(PZType.TYPE_FACEBOOK, "login 0");
        assertFalse(again.isNew());
        assertEquals(facebookFpid, again.getUserId());

        // without auto bind a new social account logs in unbound
        config("autoBind", false);
        signInAs(PZType.TYPE_FACEBOOK, "199");
        PZUserInfo unbound = login(PZType.TYPE_FACEBOOK, "login 0");
        assertTrue(unbound.isNew());
        assertNull(unbound.getBindInfo(PZType.TYPE_FACEBOOK));
    }

    @Test
    public void cancelledSignInReportsItsCodeAndFreesTheNextLogin() throws Exception {
        start();
        // A null user cancels the sign-in screen. The login reports 41002 with no user, and the
        // guest login that follows is not blocked by it.
        signInAs(PZType.TYPE_FACEBOOK, null);
        assertNull(login(PZType.TYPE_FACEBOOK, "login 41002"));
        assertTrue(login(PZType.TYPE_GUEST, "login 0").isNew());
    }

    @Test
    public void resetAccountOnlineAndOffline() throws Exception {
        start();
        PZUserInfo guest = login(PZType.TYPE_GUEST, "login 0");
        // resetAccount with no argument gives a new user with a new client id; given a client id,
        // it adopts that id.
        PZUserInfo fresh = call(pz::resetAccount, "reset 0");
        assertTrue(fresh.isNew());
        assertNotEquals(guest.getUserId(), fresh.getUserId());
        assertNotEquals(guest.getClientId(), fresh.getClientId());

        assertEquals("client-x", call(() -> pz.resetAccount("client-x"), "reset 0").getClientId());

        network(false);
        // Offline, the reset reports 20000 but still gives a user with the requested client id and
        // an empty user id.
        PZUserInfo offline = call(() -> pz.resetAccount("client-y"), "reset 20000");
        assertEquals("client-y", offline.getClientId());
        assertEquals("", offline.getUserId());
    }

    @Test
    public void bindThenSwitchBackToTheBoundAccount() throws Exception {
        start();
        // Binding before any login reports 21001.
        call(() -> pz.bindAccount(PZType.TYPE_FACEBOOK, false), "bind 21001");

        PZUserInfo first = login(PZType.TYPE_GUEST, "login 0");
        signInAs(PZType.TYPE_FACEBOOK, "301");
        assertEquals("301", call(() -> pz.bindAccount(PZType.TYPE_FACEBOOK, false), "bind 0")
                .getBindInfo(PZType.TYPE_FACEBOOK).id);
        assertTrue(pz.isBound(PZType.TYPE_FACEBOOK));

        // After the reset, the new user holds no Facebook bind. Binding id 301 again reports 20018
        // because it belongs to the first user, and switchAccount then logs into that first user
        // through the bind.
        PZUserInfo second = call(pz::resetAccount, "reset 0");
        assertFalse(pz.isBound(PZType.TYPE_FACEBOOK));
        // the Facebook account belongs to the first user
        call(() -> pz.bindAccount(PZType.TYPE_FACEBOOK, false), "bind 20018");

        PZUserInfo switched = call(() -> pz.switchAccount(PZType.TYPE_FACEBOOK, false), "switch 0");
        assertEquals(first.getUserId(), switched.getUserId());
        assertNotEquals(second.getUserId(), switched.getUserId());
    }

    @Test
    public void updateBindNeedsAnEarlierBind() throws Exception {
        start();
        login(PZType.TYPE_GUEST, "login 0");
        signInAs(PZType.TYPE_VK, "201");
        // updateBind before any bind reports 20016. Once bound, signing in with the same id and a
        // new name makes updateBind store the new name.
        call(() -> pz.updateBind(PZType.TYPE_VK), "bind 20016");
        call(() -> pz.bindAccount(PZType.TYPE_VK, false), "bind 0");
        signInAs(PZType.TYPE_VK, "201", "New Name");
        PZUserInfo updated = call(() -> pz.updateBind(PZType.TYPE_VK), "bind 0");
        assertTrue(last, last.contains("Update bind successful"));
        assertEquals("New Name", updated.getBindInfo(PZType.TYPE_VK).name);
    }

    @Test
    public void unbindAccountChecksTheBoundAccount() throws Exception {
        start();
        login(PZType.TYPE_GUEST, "login 0");
        // Unbinding with no bind reports 20016. Signed in as a different Facebook id (402), it
        // reports 20019 and the bind stays; with the bound id 401 it unbinds.
        call(() -> pz.unbindAccount(PZType.TYPE_FACEBOOK), "unbind 20016");
        signInAs(PZType.TYPE_FACEBOOK, "401");
        call(() -> pz.bindAccount(PZType.TYPE_FACEBOOK, false), "bind 0");

        signInAs(PZType.TYPE_FACEBOOK, "402");
        call(() -> pz.unbindAccount(PZType.TYPE_FACEBOOK), "unbind 20019");
        assertTrue(pz.isBound(PZType.TYPE_FACEBOOK));

        signInAs(PZType.TYPE_FACEBOOK, "401");
        call(() -> pz.unbindAccount(PZType.TYPE_FACEBOOK), "unbind 0");
        assertFalse(pz.isBound(PZType.TYPE_FACEBOOK));
    }

    @Test
    public void emailRegisterLoginSwitchAndBind() throws Exception {
        start();
        PZAccount account = PZAccount.getInstance();
        // Registering a new address creates a new user bound to it. Registering it again reports
        // 20015, a wrong password 20013, and emailLogin with its flag true is reported as a
        // switch.
        PZUserInfo ann = call(() -> account.emailRegister(activity, "ann@example.com", "secret-1", "1234", listener),
                "login 0");
        assertTrue(ann.isNew());
        assertEquals("ann@example.com", ann.getBindInfo(PZType.TYPE_EMAIL).id);
        call(() -> account.emailRegister(activity, "ann@example.com", "secret-2", "1234", listener), "login 20015");

        call(() -> account.emailLogin(activity, "ann@example.com", "wrong", false, listener), "login 20013");
        assertEquals(ann.getUserId(), call(() -> account.emailLogin(activity, "ann@example.com", "secret-1", false,
                listener), "login 0").getUserId());
        assertEquals(ann.getUserId(), call(() -> account.emailLogin(activity, "ann@example.com", "secret-1", true,
                listener), "switch 0").getUserId());

        PZUserInfo guest = login(PZType.TYPE_GUEST, "login 0");
        // emailBind adds a second address to the guest, after which logging in with that address
        // returns the guest.
        assertEquals("bo@example.com", call(() -> account.emailBind(activity, "bo@example.com", "secret-3", "5678",
                listener), "bind 0").getBindInfo(PZType.TYPE_EMAIL).id);
        assertEquals(guest.getUserId(), call(() -> account.emailLogin(activity, "bo@example.com", "secret-3", false,
                listener), "login 0").getUserId());
    }

    @Test
    public void queriesAndTracesOfTheLoggedInUser() throws Exception {
        start();
        // RUM events may arrive on other threads, hence a copy-on-write list; each entry is the
        // event data with its name added under "event".
        List<JSONObject> rum = new CopyOnWriteArrayList<>();
        pz.setRUMHandleEvent((name, data) -> {
            try {
                rum.add(new JSONObject(data).put("event", name));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        });
        assertFalse(PZAccount.getInstance().isLogin());
        // Before any login, getOfflineUser still gives a user with a client id and an empty user
        // id.
        PZUserInfo offline = pz.getOfflineUser();
        assertEquals("", offline.getUserId());
        assertFalse(offline.getClientId().isEmpty());

        PZUserInfo guest = login(PZType.TYPE_GUEST, "login 0");
        assertTrue(PZAccount.getInstance().isLogin());
        assertEquals(guest.getUserId(), pz.getCurrentUserInfo().getUserId());
        assertEquals(guest.getUserId(), pz.getOfflineUser().getUserId());
        assertFalse(pz.isBound(PZType.TYPE_FACEBOOK));
        // the request reaches the RUM handler (after Analyze.traceLogin, which hands the user to PZAppData)
        await(() -> rum.stream().anyMatch(e -> e.optString("url").endsWith("/api/v2/login")));
        pz.setRUMHandleEvent(null);
        // The login request's event carries ret_code "0" and the user id as fpid.
        JSONObject event = rum.stream().filter(e -> e.optString("url").endsWith("/api/v2/login")).findFirst().get();
        assertEquals("api_request", event.getString("event"));
        assertEquals("0", event.getString("ret_code"));
        assertEquals(guest.getUserId(), event.getString("fpid"));
        assertEquals(guest.getUserId(), PZAppData.getUserId());
    }

    @Test
    public void historyOrdersGivesTheAccountsOrders() throws Exception {
        start();
        PZUserInfo guest = login(PZType.TYPE_GUEST, "login 0");
        PassportServer.start().addOrder(guest.getUserId(), 1, "gems_100", "0.99", "USD");
        // Two orders are stored for the user, yet historyOrders called with 1 yields one order,
        // gems_100 at 0.99.
        PassportServer.start().addOrder(guest.getUserId(), 2, "vip_month", "4.99", "USD");
        List<String> codes = new CopyOnWriteArrayList<>();
        List<PZOrder> orders = new CopyOnWriteArrayList<>();
        pz.historyOrders(1, (code, msg, list) -> {
            orders.addAll(list);
            codes.add(code + " " + msg);
        });
        // The history callback may arrive on another thread; await polls until it has fired once.
        await(() -> !codes.isEmpty());
        assertTrue(codes.get(0), codes.get(0).startsWith("0 "));
        assertEquals(1, orders.size());
        PZOrder order = orders.get(0);
        assertEquals("gems_100", order.getProductId());
        assertEquals(0.99f, order.getAmount(), 0.001f);
        assertNotNull(order.getOrderId());
    }

    private PZUserInfo login(int type, String what) throws Exception {
        return call(() -> pz.login(type, listener), what);
    }

    /**
     * Runs an account call as the game makes it, answers the sign-in screen if one opened, and waits for the
     * listener's next account result, which must begin with what ("bind 20018"); gives the user it carries
     * (a login's) or else the current user.
     */
    private PZUserInfo call(Runnable job, String what) throws Exception {
        // Clearing the user first makes a failed login give null rather than the user of an
        // earlier call.
        listener.user = null;
        job.run();
        // Only calls that started an activity for result need an answer; the others go straight to
        // the server.
        if (shadowOf(activity).peekNextStartedActivityForResult() != null) {
            // the device's part: the screen's result comes back to the game's activity
            Screens.answer(activity, shadowOf(activity)::callOnActivityResult);
        }
        // Waits until a line past index seen arrives, then consumes exactly one, so an extra
        // result is left for the next call to read.
        await(() -> accountResults().size() > seen);
        last = accountResults().get(seen++);
        // The trailing space makes the code match whole: "bind 2001" does not match "bind 20018
        // ...".
        assertTrue(last, last.startsWith(what + " "));
        // Only login results carry a user in the listener; other operations give the current user.
        return what.startsWith("login") ? listener.user : pz.getCurrentUserInfo();
    }

    private List<String> accountResults() {
        // Only lines whose first word is one of these five count, so other listener lines, such as
        // payment ones, never move seen.
        return listener.calls.stream().filter(c -> c.matches("(login|switch|bind|unbind|reset) .*"))
                .collect(Collectors.toList());
    }

    /** The user the platform's sign-in screen signs in (ids are numbers, as VK and Twitter give); a null id cancels. */
    private static void signInAs(int type, String id) throws Exception {
        signInAs(type, id, "Name " + id);
    }

    private static void signInAs(int type, String id, String name) throws Exception {
        // A null id gives a null user, which makes the sign-in activity cancel; otherwise the
        // e-mail is the id plus "@example.com".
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
            // Twitter, and any type not listed above, goes to OAuthActivity.
            default:
                OAuthActivity.signInUser = user;
                break;
        }
    }

    private void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Either a connected Wi-Fi NetworkInfo or no active network at all.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    /** The channel config with the sign-ins on and these keys set. */
    private static void config(Object... keyValues) throws Exception {
        // Channel config keys and values alternate; the sign-in keys come first and the caller's
        // pairs are appended after them.
        List<Object> all = new ArrayList<>(List.of("facebook_app_id", "1700000000", "twitterConsumerKey", "key",
                "twitterConsumerSecret", "secret", "googleServerClientId", "server-client"));
        all.addAll(List.of(keyValues));
        channelConfig(all.toArray());
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        // Opens a private field for the resets in setUp.
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
