// WeChat SDK stand-in: only what the app uses.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
