/*
 * Queues API requests and cancels all pending ones.
 */
package cn.melbezo.pinche.common.network;

public interface INetworkManager {

    void enqueueRequest(ApiRequest request);

    void cancelAllRequest();
}
