/*
 * Holds a reason's id and message. Because toString returns the message, an adapter that shows
 * these objects displays that text.
 */
package com.raldevan.lapiquera.bean;

/**
 * A cancellation reason. The spinner shows toString, the message.
 */
public class CancelQuestionBean {

    private String id;
    private String message;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
