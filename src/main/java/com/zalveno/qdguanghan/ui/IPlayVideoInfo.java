/*
 * Supplies the title a MaskView displays for the playing video.
 */
package com.zalveno.qdguanghan.ui;

/**
 * What a MaskView shows about the video playing under it.
 */
public interface IPlayVideoInfo {
    String getTitle();
}
