package com.maven.interfaces;

/** 설정 관련 설정 정보
 */
public interface InterPreferences {
    /**
     * Values for how the cover art is laid out.
     */
    int CoverArtShow_CenterInParent = 0;
    int CoverArtShow_MatchParent = 1;
}
