/*
 * Holds shared constants for the friends-circle feature: a table of emoji code strings, private
 * link schemes, regex patterns for mentions, emoji, topics and URLs, and integer type codes for
 * posts. Everything is static, so callers read the values directly without creating an instance.
 */
package com.elnoria.highperformancefriendscircle;

public class Constants {

    /**
     * Each entry is a hex code written as a string. The array is public and not final, so any
     * caller can replace or change it.
     */
    public static String[] TYPE_EMOJI_CODE = new String[]{
            "1F615", "1F61F", "1F641", "1F62E", "1F62F", "1F632",
            "1F633", "1F97A", "1F626", "1F627", "1F628", "1F630",
            "1F625", "1F622", "1F62D", "1F631", "1F616", "1F623",
            "1F61E", "1F600", "1F603", "1F604", "1F601", "1F606",
            "1F605", "1F923", "1F602", "1F642", "1F643", "1F609",
            "1F60A", "1F607", "1F910", "1F928", "1F610", "1F611",
            "1F636", "1F60F", "1F612", "1F644", "1F62C", "1F925",
            "1F970", "1F60D", "1F929", "1F618", "1F617", "1F61A",
            "1F619", "1F972", "1F60B", "1F61B", "1F61C", "1F92A",
            "1F61D", "1F911"
    };

    /**
     * A private scheme prefix, kept apart from the URL, topic and mention schemes so that each
     * kind of link can be told apart.
     */
    public  final static String SCHEME_EMOJI = "com.elnoria.emoji//";

    //network special link -->private scheme
    public final static String SCHEME_URL = "com.elnoria.url//";
    //topic
    public final static String SCHEME_TOPIC = "com.elnoria.topic//";

    public final static String SCHEME_AT = "com.elnoria.at//";

    //at regex
    public static final String AT_REGEX = "@[\u4e00-\u9fa5a-zA-Z0-9_-\u00b7\\.]+[\u200b]";

    /**
     * Four post type codes, numbered 0 to 3.
     */
    public static final class FriendCircleType {
        public static final int FRIEND_CIRCLE_TYPE_ONLY_WORD = 0;
        public static final int FRIEND_CIRCLE_TYPE_WORD_AND_IMAGES = 1;
        public static final int FRIEND_CIRCLE_TYPE_WORD_AND_URL = 2;
        public static final int FRIEND_CIRCLE_TYPE_COVER = 3;
    }


    /**
     * Matches three things: a bracketed word made of CJK ideographs or word characters (for
     * example "[smile]"), characters in two supplementary code point ranges written as surrogate
     * pairs, or characters from U+2600 to U+27FF.
     */
    public static final String EMOJI_REGEX = "\\[([\u4e00-\u9fa5\\w])+\\]|[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]";

    /**
     * Matches one or more characters between two '#' marks, not counting '#' itself. For example
     * "#travel#" is one match. Without the UNICODE_CHARACTER_CLASS flag, \p{Print} covers only
     * printable ASCII, so other scripts match only if they are CJK ideographs.
     */
    public static final String TOPIC_REGEX = "#[\\p{Print}\\p{InCJKUnifiedIdeographs}&&[^#]]+#";
    //matches http(s) links and links starting with www.
    public static final String URL_REGEX = "(((http|https)://)|((?<!((http|https)://))www\\.)).*?(?=(&nbsp;|[\\u4e00-\\u9fa5]|\\s|\u3000|<br />|$|[<>]))";
}
