// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI): only declared as a field type, never called.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
