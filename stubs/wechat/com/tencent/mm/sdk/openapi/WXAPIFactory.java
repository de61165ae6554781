// WeChat SDK stand-in: nothing is paid. WeChat's answer: int extras stub_resp_type, stub_err_code.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            public boolean registerApp(String appId) {
                return false;
            }

            // Nothing reaches WeChat here; the SDK would pass the request to the WeChat app.
            public boolean sendReq(BaseReq req) {
                return false;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("stub_resp_type")) {
                    return false;
                }
                handler.onResp(new BaseResp(intent.getIntExtra("stub_resp_type", 0), intent.getIntExtra("stub_err_code", 0)));
                return true;
            }
        };
    }
}
