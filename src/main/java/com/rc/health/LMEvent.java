/*
 * Carries an int code and a string between screens over EventBus. Subscribers switch on the code,
 * and getData hands back the same string typed as Object.
 */
package com.rc.health;

/**
 * 应用内通过 EventBus 发送的事件：一个事件码和一段附带的数据。getType is another name of
 * getCode; getDataString gives the data as text.
 */
public class LMEvent {

    private int code;
    private String data;

    public LMEvent(int code, String data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public int getType() {
        return getCode();
    }

    public Object getData() {
        return data;
    }

    public String getDataString() {
        return data;
    }
}
