// Stand-in for the WeChat SDK's BaseReq: the base of requests sent to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
}
