// Stand-in for xUtils 2 (com.lidroid.xutils.http.client.multipart.content.StringBody): a text part, text/plain in UTF-8
// (httpmime's StringBody); null text throws IllegalArgumentException.
package com.lidroid.xutils.http.client.multipart.content;

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;

import java.io.UnsupportedEncodingException;

public class StringBody extends org.apache.http.entity.mime.content.StringBody implements ContentBody {

	public StringBody(String text) throws UnsupportedEncodingException {
		super(text, ContentType.create("text/plain", Consts.UTF_8));
	}
}
