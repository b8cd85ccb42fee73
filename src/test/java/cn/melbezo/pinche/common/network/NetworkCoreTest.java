/*
 * Tests the app's network layer against a local test server. Most tests enqueue real requests
 * through the network manager of the proxy that the app registers at start. They then poll with
 * waitFor until a listener has put an outcome into the shared result array. Other tests call the
 * private JSON handler by reflection, or drive a PageRequestModel, the push token binders or the
 * push message handler. Because send clears the result array before each request, a test reads
 * only the outcome of its latest request.
 */
package cn.melbezo.pinche.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.melbezo.pinche.AppTestBase;
import cn.melbezo.pinche.CustomerAppProxy;
import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.activity.MainActivity;
import cn.melbezo.pinche.beans.Promotion;
import cn.melbezo.pinche.beans.account.Customer;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.model.IModel;
import cn.melbezo.pinche.common.model.ModelListener;
import cn.melbezo.pinche.common.model.PageRequestModel;
import cn.melbezo.pinche.common.push.AbstractPushMessageManager;
import cn.melbezo.pinche.common.push.IPushDeviceTokenBinder;
import cn.melbezo.pinche.common.push.IPushMessageHandler;
import cn.melbezo.pinche.common.push.PushDeviceTokenBinder;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.manager.GetuiManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.receiver.push.PushManager;
import cn.melbezo.pinche.utils.EDJUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

/** The app's network core against the stub backend: envelope, common parameters and sign, token, push token. */
public class NetworkCoreTest extends AppTestBase {

    /**
     * Slot 0 holds the success value and slot 1 holds the EDJError; at most one of them is set for
     * each send.
     */
    private final Object[] result = new Object[2];

    private <T> void send(ApiRequest<T> request) throws Exception {
        // Clearing both slots first stops waitFor from returning at once on the outcome of the
        // previous request.
        result[0] = result[1] = null;
        request.setListener(new ApiRequest.ApiRequestListener<T>() {
            @Override
            public void onRequestSuccess(T r) {
                result[0] = r;
            }

            @Override
            public void onRequestError(EDJError error) {
                result[1] = error;
            }
        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(request);
        // The wait ends as soon as either slot is set, so the caller must check which slot it
        // expects.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null || result[1] != null;
            }
        });
    }

    @Test
    public void appStartsFromItsManifestAndRegistersItsProxy() {
        assertTrue(EDJApp.getInstance() != null);
        assertTrue(AppProxyFactory.getProxy() instanceof CustomerAppProxy);
        assertEquals("http://localhost:8765/", AppProxyFactory.getProxy().getAppConfig().getApiHostUrl());
    }

    @Test
    public void requestCarriesCommonParametersAndItsSign() {
        ApiJsonRequest request = RequestFactory.creatPreloginRequest("13800000001");
        Uri url = Uri.parse(request.getUrl());
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        // The sign is computed over every other query parameter, so the test leaves it out in
        // order to recompute it.
        for (String key : url.getQueryParameterNames()) {
            if (!key.equals("sign")) {
                params.put(key, url.getQueryParameter(key));
            }
        }
        // These are the common parameters that every request must carry besides its own
        // phoneNumber.
        for (String key : new String[] {"phoneNumber", "deviceId", "timestamp", "appVersion", "osName", "osVersion", "modelName", "token"}) {
            assertTrue(key, params.containsKey(key));
        }
        assertEquals("13800000001", params.get("phoneNumber"));
        // The sign must equal the sorted MD5 of the other parameters; changing phoneNumber to
        // 13800000002 must give a different digest, so the value is covered and not only the key.
        assertEquals(EDJUtils.toSortMD5(params), url.getQueryParameter("sign"));
        params.put("phoneNumber", "13800000002");
        assertFalse(EDJUtils.toSortMD5(params).equals(url.getQueryParameter("sign")));
    }

    @Test
    public void loginWithTheSmsCodeGivesATokenThatLaterRequestsCarry() throws Exception {
        send(RequestFactory.creatPreloginRequest("13800000001"));
        assertNotNull(result[0]);
        // Removing every non-digit leaves the code, assuming the code is the only run of digits in
        // the message.
        String code = server.lastSms("13800000001").replaceAll("\\D", "");

        send(RequestFactory.creatLoginRequest("13800000001", code, "123"));
        String token = ((JSONObject) result[0]).getString("token");
        // Saving the token lets the next request carry it in its common token parameter.
        CustomerManager.instance().saveToken(token);

        send(RequestFactory.creatGetCustomerRequest());
        // A Customer result shows that the server accepted the saved token and that the body was
        // parsed into the bean.
        assertTrue(result[0] instanceof Customer);
    }

    @Test
    public void anotherCodeGivesTheServersMessageAsApiError() throws Exception {
        send(RequestFactory.creatPreloginRequest("13800000001"));
        // This picks a code that surely differs from the one sent: 1111 when the sent code is
        // 0000, otherwise 0000.
        send(RequestFactory.creatLoginRequest("13800000001", "0000".equals(server.lastSms("13800000001").replaceAll("\\D", "")) ? "1111" : "0000", "123"));
        assertNull(result[0]);
        EDJApiError error = (EDJApiError) result[1];
        assertTrue(error.getErrorCode() != 0);
        assertTrue(error.getErrorMessage().length() > 0);
    }

    /** A success envelope whose data is JSON null, handled as the reply's body is: {success, value}. */
    private static Object[] nullData(ApiRequest<?> request) throws Exception {
        // Slot 0 records that success was called at all, because the value in slot 1 may itself be
        // null.
        final Object[] got = new Object[2];
        request.setListener(new ApiRequest.ApiRequestListener() {
            public void onRequestSuccess(Object r) {
                got[0] = true;
                got[1] = r;
            }

            public void onRequestError(EDJError error) {
            }
        });
        // Calling the private handler directly feeds it a chosen envelope with no network
        // involved; the slots are read right after invoke, so the listener must run on the same
        // thread.
        Method handle = ApiRequest.class.getDeclaredMethod("handleJsonResponse", JSONObject.class);
        handle.setAccessible(true);
        // Code 0 marks success, and the data field is an explicit JSON null.
        handle.invoke(request, new JSONObject("{\"code\":0,\"message\":\"成功\",\"data\":null}"));
        return got;
    }

    @Test
    public void successWithNullDataGivesNoObjectAndAnEmptyList() throws Exception {
        assertEquals(true, nullData(RequestFactory.creatGetCustomerRequest())[0]);
        assertNull(nullData(RequestFactory.creatGetCustomerRequest())[1]);
        // Array requests turn null data into an empty list instead of null, whether built directly
        // or through RequestFactory.
        assertEquals(new ArrayList<Promotion>(), nullData(new ApiArrayRequest<Promotion>(Promotion.class, ApiRequest.Method.GET))[1]);
        assertEquals(new ArrayList<Promotion>(), nullData(RequestFactory.creatQueryPromotionRequest("2"))[1]);
    }

    @Test
    public void cancelAllRequestDropsTheRequestsUnderWayAndAPageModelTellsItFinished() throws Exception {
        final List<String> heard = new ArrayList<String>();
        ApiJsonRequest first = RequestFactory.creatPreloginRequest("13800000001");
        first.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
            public void onRequestSuccess(JSONObject r) {
                heard.add("cancelled request answered");
            }

            public void onRequestError(EDJError error) {
                heard.add("cancelled request failed");
            }
        });
        // The first request is enqueued and then cancelled straight away, so none of its listener
        // calls may reach heard.
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(first);
        AppProxyFactory.getProxy().getNetworkManager().cancelAllRequest();
        // A second request sent after the cancel must still complete; once it has and settle has
        // run, any late reply to the first would already be in heard.
        send(RequestFactory.creatPreloginRequest("13800000002"));
        settle();
        assertTrue(heard.isEmpty());

        // Page size 20; createRequest ignores the page number and size and always returns the same
        // query.
        PageRequestModel<Promotion> model = new PageRequestModel<Promotion>(20) {
            protected ApiRequest createRequest(int pageNumber, int pageSize) {
                return RequestFactory.creatQueryPromotionRequest("2");
            }

            @SuppressWarnings("unchecked")
            protected List<Promotion> objectsFromResponse(Object response) {
                return (List<Promotion>) response;
            }
        };
        ModelListener listener = new ModelListener() {
            public void onModelDidStartLoad(IModel m) {
            }

            public void onModelDidFinishLoad(IModel m) {
                heard.add("page loaded");
            }

            public void onModelDidFailed(IModel m, Exception error) {
            }
        };
        // The model, which runs after cancelAllRequest, must still report a finished load, so
        // cancelling does not stop later requests.
        model.addListener(listener);
        model.loadData();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return heard.contains("page loaded");
            }
        });
        model.removeListener(listener);
    }

    @Test
    public void anExpiredTokenWithNoScreenOpenStartsHome() throws Exception {
        // The test expects the server to reject this token; the app must then clear the saved
        // token and go home.
        CustomerManager.instance().saveToken("expired");
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(RequestFactory.creatGetCustomerRequest());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent in place so that getNextStartedActivity can take it
                // below.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context such as the application.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The rejected token is replaced by an empty string, not null.
        assertEquals("", CustomerManager.instance().getToken());
    }

    /** A push manager over the report request, as a push SDK's manager would be built on it. */
    private static class Pushes extends AbstractPushMessageManager {
        /**
         * The binder is created once on first use, so every caller shares its state.
         */
        private IPushDeviceTokenBinder binder;

        Pushes() {
            super(RuntimeEnvironment.getApplication());
        }

        public IPushDeviceTokenBinder getDeviceTokenBinder() {
            if (binder == null) {
                binder = new PushDeviceTokenBinder() {
                    // Upload and unbind both send the report request with the given token.
                    protected ApiJsonRequest createUploadTokenRequest(String token) {
                        return RequestFactory.creatReportTokenRequest(token);
                    }

                    protected ApiJsonRequest createUnbindDeviceTokenRequest(String token) {
                        return RequestFactory.creatReportTokenRequest(token);
                    }
                };
            }
            return binder;
        }

        public IPushMessageHandler getPushMessageHandler() {
            // No handler is returned, because these tests never deliver push messages to it.
            return null;
        }

        protected void onInit() {
        }
    }

    @Test
    public void aPushTokenBoundToTheUserEnablesPushAndANewOneIsBoundAfterARestart() throws Exception {
        appLogin("13800000001");
        // The token is set first, because binding sends it together with the logged-in user.
        PushManager.instance().setDeviceToken("cid-0001");
        PushManager.instance().bindDeviceTokenAndUser();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // isEnable turns true only after the bind has succeeded.
                return PushManager.instance().isEnable();
            }
        });

        final Pushes pushes = new Pushes();
        pushes.setDeviceToken("cid-0001");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // String.valueOf compares the state by its text, whatever type getDeviceState
                // returns.
                return "Binded".equals(String.valueOf(pushes.getDeviceState()));
            }
        });
        // A new token, and the app ends before the server answers: the next start uploads it.
        pushes.setDeviceToken("cid-0002");
        // A fresh instance built on the same application must read the token and state that the
        // previous instance stored, as a restart would.
        Pushes restarted = new Pushes();
        assertEquals("cid-0002", restarted.getDeviceToken());
        assertEquals("WaitingUpload", String.valueOf(restarted.getDeviceState()));
    }

    @Test
    public void aSecondOrderPushNotificationOpensTheSecondOrder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Two type-10 messages for the same route differ only in orderId.
        GetuiManager.handlerMSG_DATA("10", new JSONObject("{\"orderId\":\"101\",\"routeId\":\"7\",\"routeType\":1}"), app);
        GetuiManager.handlerMSG_DATA("10", new JSONObject("{\"orderId\":\"102\",\"routeId\":\"7\",\"routeType\":1}"), app);
        // Both messages post under notification id 1, so the second replaces the first and its
        // content intent must carry order 102.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("102", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("orderId"));
    }
}
