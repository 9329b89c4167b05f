/*
 * Wraps each server call the app makes: a method fills RequestParams, posts them through HttpUtil
 * to one endpoint URL from Constants, and hands the raw response text to
 * ServiceListener.OnSuccess, or calls OnFailed without the error. Nothing is parsed here, so
 * callers decide what the text means. Register, login and refresh take the token as an argument.
 * Logout, contact, subscribe and the three content fetches read Global.mToken at call time, and
 * the fetches also read Global.mEmail, so those globals must hold the session before these calls.
 */
package prosperous.kabimba.service;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import prosperous.kabimba.utils.Constants;
import prosperous.kabimba.utils.Global;

public class HttpServiceManager {
    private static HttpServiceManager _instance;

    private HttpServiceManager() { }

    /**
     * Created on the first call and then shared; the instance has no other fields, so each request
     * is built only from its arguments and Global.
     */
    public static HttpServiceManager getInstance() {
        if (_instance == null) {
            _instance = new HttpServiceManager();
        }
        return _instance;
    }

    /**
     * Sends name, email, password and the device token under the keys the server expects; the
     * token comes in as an argument, so this call does not depend on Global.mToken.
     */
    public void register(String name, String email, String password, String token, final ServiceListener listener) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("email", email);
        params.put("password", password);
        params.put("unique_token", token);

        HttpUtil.post(Constants.USER_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error) {
                // The Throwable is dropped here, so the listener only learns that the request
                // failed, not why.
                listener.OnFailed();
            }

            @Override
            public void onSuccess(String content) {
                listener.OnSuccess(content);
            }
        });
    }

    /**
     * Works like register: the token is passed in explicitly and sent as unique_token together
     * with email and password.
     */
    public void verifyUser(String email, String pwd, String token, final ServiceListener listener) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", pwd);
        params.put("unique_token", token);

        HttpUtil.post(Constants.USER_LOGIN, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error) {
                listener.OnFailed();
            }

            @Override
            public void onSuccess(String content) {
                listener.OnSuccess(content);
            }
        });
    }

    /**
     * The token sent is Global.mToken rather than a parameter, so this has to run before that
     * global is emptied, for example by Utils.clear.
     */
    public void logoutUser(String email, final ServiceListener listener) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("unique_token", Global.mToken);

        HttpUtil.post(Constants.USER_LOGOUT, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error) {
                listener.OnFailed();
            }

            @Override
            public void onSuccess(String content) {
                listener.OnSuccess(content);
            }
        });
    }

    /**
     * The token to send is passed in as oldToken, so this request is independent of what
     * Global.mToken holds.
     */
    public void refreshLogin(String email, String oldToken, final ServiceListener listener) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("unique_token", oldToken);

        HttpUtil.post(Constants.REFRESH_LOGIN, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error) {
                listener.OnFailed();
            }

            @Override
            public void onSuccess(String content) {
                listener.OnSuccess(content);
            }
        });
    }

    /**
     * Posts the message with the given email and the current Global.mToken.
     */
    public void contactEmail(String email, String message, final ServiceListener listener) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("unique_token", Global.mToken);
        params.put("message", message);

        HttpUtil.post(Constants.CONTACT_EMAIL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error) {
                listener.OnFailed();
            }

            @Override
            public void onSuccess(String content) {
                listener.OnSuccess(content);
            }
        });
    }

    /**
     * Forwards the data and signature strings unchanged; mode is sent as its decimal string, so 2
     * becomes "2".
     */
    public void subscribe(String email, String data, String signature, int mode, final ServiceListener listener) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("responseData", data);
        params.put("signature", signature);
        params.put("unique_token", Global.mToken);
        params.put("subscription_mode", String.valueOf(mode));

        HttpUtil.post(Constants.USER_SUBSCRIBE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error) {
                listener.OnFailed();
            }

            @Override
            public void onSuccess(String content) {
                listener.OnSuccess(content);
            }
        });
    }

    /**
     * Requests content for one language id, identifying the user by Global.mEmail and
     * Global.mToken; the response text is handed back unparsed.
     */
    public void getAllQuiz(String langId, final ServiceListener listener) {
        RequestParams params = new RequestParams();
        params.put("lang_id", langId);
        params.put("email", Global.mEmail);
        params.put("unique_token", Global.mToken);

        HttpUtil.post(Constants.GET_ALL_QUIZ, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error) {
                listener.OnFailed();
            }

            @Override
            public void onSuccess(String content) {
                listener.OnSuccess(content);
            }
        });
    }

    /**
     * Same request shape as getAllQuiz, only aimed at the memory-card endpoint.
     */
    public void getAllMemoryCards(String langId, final ServiceListener listener) {
        RequestParams params = new RequestParams();
        params.put("lang_id", langId);
        params.put("email", Global.mEmail);
        params.put("unique_token", Global.mToken);

        HttpUtil.post(Constants.GET_ALL_MEMORY_CARDS, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error) {
                listener.OnFailed();
            }

            @Override
            public void onSuccess(String content) {
                listener.OnSuccess(content);
            }
        });
    }

    /**
     * Same request shape again, for the number-quiz endpoint.
     */
    public void getAllNumberQuiz(String langId, final ServiceListener listener) {
        RequestParams params = new RequestParams();
        params.put("lang_id", langId);
        params.put("email", Global.mEmail);
        params.put("unique_token", Global.mToken);

        HttpUtil.post(Constants.GET_ALL_NUMBER_QUIZ, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error) {
                listener.OnFailed();
            }

            @Override
            public void onSuccess(String content) {
                listener.OnSuccess(content);
            }
        });
    }
}
