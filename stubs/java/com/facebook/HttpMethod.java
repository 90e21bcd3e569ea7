// Stand-in for the Facebook SDK's HttpMethod (com.facebook.HttpMethod): the stand-in's Graph API
// answers reads only.
package com.facebook;

public enum HttpMethod {
    /**
     * The SDK's HttpMethod also has POST and DELETE.
     */
    GET
}
