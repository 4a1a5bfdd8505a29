package com.valnoro.connectors.common;

/**
 * One entry of a server reply's "exceptions" list; the client reads only that the list is there.
 */
public class ExternalExceptionJson extends BaseJson {
}
