// Stand-in for Tencent XG push (com.tencent.android.tpush.XGPushClickedResult): a tapped notification; its custom
// content is the JSON text the push carried.
package com.tencent.android.tpush;

public class XGPushClickedResult {

	private final String customContent;

	public XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}
