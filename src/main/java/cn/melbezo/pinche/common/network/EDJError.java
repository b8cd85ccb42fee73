/*
 * Base type for every error delivered to ApiRequestListener.onRequestError.
 */
package cn.melbezo.pinche.common.network;

public class EDJError extends Exception {
}
