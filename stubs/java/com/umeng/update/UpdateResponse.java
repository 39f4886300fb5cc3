// Stand-in for Umeng update (com.umeng.update.UpdateResponse): the update info handed to the listener; holds nothing.
package com.umeng.update;

public class UpdateResponse {
}
