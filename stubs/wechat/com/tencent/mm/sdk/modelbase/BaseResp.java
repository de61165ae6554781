// WeChat SDK stand-in.
package com.tencent.mm.sdk.modelbase;

/**
 * Concrete here, unlike the SDK's abstract class.
 */
public class BaseResp {
    public int errCode;
    int type;

    public BaseResp(int type, int errCode) {
        this.type = type;
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }
}
