package cn.melbezo.pinche.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import cn.melbezo.pinche.AppTestBase;
import cn.melbezo.pinche.CustomerAppProxy;
import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.beans.account.Customer;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.EDJUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Hashtable;
import java.util.concurrent.Callable;

/** The app's network core against the stub backend: envelope, common parameters and sign, token. */
public class NetworkCoreTest extends AppTestBase {

    private final Object[] result = new Object[2];

    private <T> void send(ApiRequest<T> request) throws Exception {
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
        for (String key : url.getQueryParameterNames()) {
            if (!key.equals("sign")) {
                params.put(key, url.getQueryParameter(key));
            }
        }
        for (String key : new String[] {"phoneNumber", "deviceId", "timestamp", "appVersion", "osName", "osVersion", "modelName", "token"}) {
            assertTrue(key, params.containsKey(key));
        }
        assertEquals("13800000001", params.get("phoneNumber"));
        assertEquals(EDJUtils.toSortMD5(params), url.getQueryParameter("sign"));
        params.put("phoneNumber", "13800000002");
        assertFalse(EDJUtils.toSortMD5(params).equals(url.getQueryParameter("sign")));
    }

    @Test
    public void loginWithTheSmsCodeGivesATokenThatLaterRequestsCarry() throws Exception {
        send(RequestFactory.creatPreloginRequest("13800000001"));
        assertNotNull(result[0]);
        String code = server.lastSms("13800000001").replaceAll("\\D", "");

        send(RequestFactory.creatLoginRequest("13800000001", code, "123"));
        String token = ((JSONObject) result[0]).getString("token");
        CustomerManager.instance().saveToken(token);

        send(RequestFactory.creatGetCustomerRequest());
        assertTrue(result[0] instanceof Customer);
    }

    @Test
    public void anotherCodeGivesTheServersMessageAsApiError() throws Exception {
        send(RequestFactory.creatPreloginRequest("13800000001"));
        send(RequestFactory.creatLoginRequest("13800000001", "0000".equals(server.lastSms("13800000001").replaceAll("\\D", "")) ? "1111" : "0000", "123"));
        assertNull(result[0]);
        EDJApiError error = (EDJApiError) result[1];
        assertTrue(error.getErrorCode() != 0);
        assertTrue(error.getErrorMessage().length() > 0);
    }
}
