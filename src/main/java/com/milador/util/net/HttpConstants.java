package com.milador.util.net;

interface HttpConstants
{
    // HTTP response codes
    String STATUS_OK = "HTTP/1.0 200 OK";
    String SERVER_TOO_BUSY = "HTTP/1.0 500 Server too busy";

    // HTTP response headers
    String CONTENT_TYPE = "Content-Type";
    String CONTENT_LENGTH = "Content-Length";

    // HTTP request headers
    String REMOTE_HOST = "Host";
}
