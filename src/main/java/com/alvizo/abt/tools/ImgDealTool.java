/*
 * Builds display options that cache network images in memory and on disk.
 */
package com.alvizo.abt.tools;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImgDealTool {
	/**
	 * 网络图片的显示设置
	 */
	public static DisplayImageOptions getInterNetImg() {
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
	}
}
