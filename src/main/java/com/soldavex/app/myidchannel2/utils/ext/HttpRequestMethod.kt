/*
 * The two HTTP methods a request can use, POST and GET.
 */
package com.soldavex.app.myidchannel2.utils.ext

/**
 * Http请求的方法
 */
enum class HttpRequestMethod{
    POST,
    GET,
}
