package com.bravavik.android.view.bean;

import java.io.Serializable;

/**
 * A message that the landing page sends to the host: the page's message code and the slot id it
 * names ("slotid" in the page's JSON).
 */
public class MessageData implements Serializable {
    private int code;
    private int slotId;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getSlotId() {
        return slotId;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }
}
