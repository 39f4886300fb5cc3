// Stand-in for xUtils 2 (com.lidroid.xutils.http.client.multipart.content.FileBody): a file part, application/octet-stream
// with the file's name (httpmime's FileBody).
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody implements ContentBody {

	public FileBody(File file) {
		super(file);
	}
}
