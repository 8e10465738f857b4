/*
 * Fixed lists of lowercase file extensions with the dot included: fourteen video and nine audio
 * formats. Arrays.asList makes them fixed-size, so adding or removing throws.
 */
package com.solmemex.xfnba.util;

import java.util.Arrays;
import java.util.List;

public class Const {

    public static final List<String> VIDEO_FORMAT_LIST = Arrays.asList(".mp4", ".mkv", ".avi", ".3gp", ".flv",
            ".rmvb", ".rm", ".wmv", ".mov", ".m4v", ".mpg", ".mpeg", ".ts", ".webm");

    public static final List<String> MUSIC_FORMAT_LIST = Arrays.asList(".mp3", ".wav", ".aac", ".flac", ".ogg",
            ".m4a", ".wma", ".ape", ".amr");
}
