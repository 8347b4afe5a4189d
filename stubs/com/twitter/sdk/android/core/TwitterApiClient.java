// Stand-in for Twitter Kit (not served here): answers the API calls in-process for the session it was made with.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.identity.OAuthActivity;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Response;

public class TwitterApiClient {
    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    /**
     * Unlike Twitter Kit, nothing goes over the network: the account comes from the token
     * OAuthActivity issued, and with no session or an unknown token the call gives HTTP 401 with
     * error 89.
     */
    public AccountService getAccountService() {
        return (includeEntities, skipStatus, includeEmail) -> new LocalCall<>(() -> {
            JSONObject account = session == null ? null : OAuthActivity.accountFor(session.getAuthToken().token);
            if (account == null) {
                return Response.error(401, ResponseBody.create(MediaType.get("application/json"),
                        "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}"));
            }
            return Response.success(new User(account.optLong("id"), account.optString("name"),
                    Boolean.TRUE.equals(includeEmail) ? account.optString("email", null) : null,
                    account.optString("avatar").replace("https://", "http://"), account.optString("avatar")));
        });
    }

    /** A call answered here instead of over the network. */
    private static final class LocalCall<T> implements Call<T> {
        interface Answer<T> {
            Response<T> get();
        }

        private final Answer<T> answer;
        private boolean executed;
        private boolean canceled;

        LocalCall(Answer<T> answer) {
            this.answer = answer;
        }

        @Override
        public Response<T> execute() throws IOException {
            if (executed) throw new IllegalStateException("Already executed.");
            executed = true;
            if (canceled) throw new IOException("Canceled");
            return answer.get();
        }

        @Override
        public void enqueue(retrofit2.Callback<T> callback) {
            try {
                callback.onResponse(this, execute());
            } catch (IOException e) {
                callback.onFailure(this, e);
            }
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<T> clone() {
            return new LocalCall<>(answer);
        }

        @Override
        public Request request() {
            return new Request.Builder().url("https://api.twitter.com/1.1/account/verify_credentials.json").build();
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }
}
