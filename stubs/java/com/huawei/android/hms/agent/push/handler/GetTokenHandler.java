// A stand-in for the Huawei HMSAgent push handler (HMSAgent is shipped as source by Huawei, not served by any registry).
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {

    /** rtnCode 0 means the request went to HMS; the token itself arrives at the PushReceiver. */
    void onResult(int rtnCode);
}
