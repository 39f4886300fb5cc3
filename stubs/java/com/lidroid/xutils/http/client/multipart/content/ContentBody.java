// Stand-in for xUtils 2 (com.lidroid.xutils.http.client.multipart.content.ContentBody): a part of a MultipartEntity (httpmime's ContentBody).
package com.lidroid.xutils.http.client.multipart.content;

public interface ContentBody extends org.apache.http.entity.mime.content.ContentBody {
}
