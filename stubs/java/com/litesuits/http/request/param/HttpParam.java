// Stand-in for LiteHttp 1.x (com.litesuits.http), not served by any registry: only the members the app calls.
package com.litesuits.http.request.param;

/** Marker: the implementing object's fields are the request's parameters. */
public interface HttpParam {
}
