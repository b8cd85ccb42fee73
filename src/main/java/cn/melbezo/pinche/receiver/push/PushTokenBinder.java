/*
 * Reports a push token to the server through the app's network request queue and tells one
 * optional listener when a step completes. Uploading and binding send the same report request
 * through the private uploadToken and differ only in which listener method the success callback
 * fires. Unbinding sends nothing and reports success from the app handler after a delay. Each
 * public entry first calls cancelProcess, which here only logs.
 */
package cn.melbezo.pinche.receiver.push;

import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.Logger;
import cn.melbezo.pinche.utils.actions.Action1;

import org.json.JSONObject;

/**
 * 向服务器上报当前Token和登录用户之间的关系
 */
public class PushTokenBinder {
    public interface PushTokenBinderListener {
        void onTokenBinderUploadTokenSuccess();
        void onTokenBinderBindTokenSuccess();
        void onTokenBinderUnbindSuccess();
    }
    
    public PushTokenBinderListener getListener() {
        return listener;
    }

    public void setListener(PushTokenBinderListener listener) {
        this.listener = listener;
    }

    private PushTokenBinderListener listener;

    /**
     * Hands the token to the private overload; the listener hears onTokenBinderUploadTokenSuccess
     * only after the server answers with success.
     */
    public void uploadToken(String token) {
        Logger.d("uploadToken");
        cancelProcess();
        
        uploadToken(token, new Action1<Integer>() {
            @Override
            public void run(Integer item) {
                notifyUploadTokenSuccess();
            }
        });
    }

    /**
     * The server receives nothing that marks this as a bind, since the request is the same as for
     * uploadToken; only the listener method fired on success differs.
     */
    public void bindUserAndTokend(final String token) {

        Logger.d("PUSH", "begin bindUserAndTokend");
        cancelProcess();
        
        uploadToken(token, new Action1<Integer>() {
            @Override
            public void run(Integer item) {
                Logger.d("PUSH", "success bindUserAndTokend");
                notifyBindTokenSuccess();
            }
        });
    }

    public void unbindToken(String token) {
        Logger.d("unbindToken");
        cancelProcess();
        
        // 不请求服务器，延迟100ms后直接通知解绑成功
        EDJApp.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyUnbindTokenSuccess();
            }
        }, 100);
    }

    
    public void cancelProcess() {
        Logger.d("cancelProcess");
    }

    /**
     * Each notify helper reads the listener when the response arrives, not when the request was
     * made, so a listener set or cleared in between decides who is told; with no listener the
     * event is dropped.
     */
    private void notifyUploadTokenSuccess() {
        if(getListener() != null) {
            getListener().onTokenBinderUploadTokenSuccess();
        }
    }

    private void notifyBindTokenSuccess() {
        if(getListener() != null) {
            getListener().onTokenBinderBindTokenSuccess();
        }
    }

    private void notifyUnbindTokenSuccess() {
        if(getListener() != null) {
            getListener().onTokenBinderUnbindSuccess();
        }
    }

    /**
     * Returns as soon as the request is enqueued; the callback runs later with 1 on success, and
     * neither caller reads that value.
     */
    private void uploadToken(String clientId,
            final Action1<Integer> callback) {
        ApiJsonRequest apiRequest = RequestFactory.creatReportTokenRequest(clientId);

        apiRequest.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
            
            @Override
            public void onRequestSuccess(JSONObject response) {
                callback.run(1);
            }
            
            // On error the callback does not run, so the listener gets no notification at all.
            @Override
            public void onRequestError(EDJError error) {
                
            }
        });
        
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
    }
}
