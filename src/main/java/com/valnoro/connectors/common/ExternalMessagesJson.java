/*
 * Holds a list of messages and a list of exceptions, and gets cached JSON writing, text-based
 * equality and lazy map-backed reading from BaseJson.
 */
package com.valnoro.connectors.common;

import java.util.List;

public class ExternalMessagesJson extends BaseJson{

    private List<ExternalMessageJson> messages;
    private List<ExternalExceptionJson> exceptions;

    public List<ExternalMessageJson> getMessages() {
        return messages;
    }

    public void setMessages(List<ExternalMessageJson> messages) {
        this.messages = messages;
    }

    public List<ExternalExceptionJson> getExceptions() {
        return exceptions;
    }

    public void setExceptions(List<ExternalExceptionJson> exceptions) {
        this.exceptions = exceptions;
    }
}
