/*
 * Holds a numeric code and a message text as public fields.
 */
package cn.melbezo.pinche.common.type;

public class BaseType {

    public int code;
    public String message;
}
