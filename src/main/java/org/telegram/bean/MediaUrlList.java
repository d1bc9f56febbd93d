/*
 * Holds a list of media entries, each giving small, big, middle and raw URL strings.
 */
package org.telegram.bean;

import java.util.ArrayList;
import java.util.List;

public class MediaUrlList {


    public List<MediaUrlItem> media_urls = new ArrayList<>();

    public static class MediaUrlItem {
        public String small;
        public String big;
        public String middle;
        public String raw;//原始文件
    }
}
