/*
 * Carries an upload reply: an error code, a message, and data listing photos by path, file name
 * and URL prefix.
 */
package org.telegram.bean;

import java.util.List;

public class UploadPhotoResp {
    public UploadPhotoRespData data;
    public String msg;
    public int error;

    public static class UploadPhotoRespData {

        public List<PhotoBean> list;

        public static class PhotoBean {
            public String path;
            public String file_name;
            public String file_url_prefix;
        }


    }
}
