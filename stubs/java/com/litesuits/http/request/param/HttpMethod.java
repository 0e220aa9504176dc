// Stand-in for LiteHttp 1.x (com.litesuits.http), not served by any registry: only the members the app calls.
package com.litesuits.http.request.param;

public enum HttpMethod {
    Get, Post
}
