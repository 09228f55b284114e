// A stand-in for the Huawei HMSAgent push handler (HMSAgent is shipped as source by Huawei, not served by any registry).
package com.huawei.android.hms.agent.push.handler;

public interface DeleteTokenHandler {

    void onResult(int rtnCode);
}
