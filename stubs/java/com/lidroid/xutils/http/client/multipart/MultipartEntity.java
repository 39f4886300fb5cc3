// Stand-in for xUtils 2 (com.lidroid.xutils.http.client.multipart.MultipartEntity): httpmime's multipart/form-data
// entity (strict mode, random boundary); addPart(String, ContentBody) comes from httpmime. Its Content-Type is
// "multipart/form-data; boundary=..." without the charset parameter httpmime would add.
package com.lidroid.xutils.http.client.multipart;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

	@Override
	public Header getContentType() {
		String value = super.getContentType().getValue();
		return new BasicHeader(HTTP.CONTENT_TYPE, value.substring(0, value.indexOf("; charset=")));
	}
}
