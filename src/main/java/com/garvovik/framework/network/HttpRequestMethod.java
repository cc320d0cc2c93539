package com.garvovik.framework.network;

/**
 * Only GET and POST are executed by RestHttpService. The others get an error result.
 */
public enum HttpRequestMethod {
    GET, // http GET operation
    POST, // http POST operation
    PUT, // http PUT operation
    DELETE, // http Delete operation
    HEADER // http HEADER
}
