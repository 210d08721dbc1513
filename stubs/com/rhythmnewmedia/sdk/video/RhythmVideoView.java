package com.rhythmnewmedia.sdk.video;

/**
 * Stand-in for the Rhythm NewMedia ad SDK's RhythmVideoView (the SDK is not served): the video ad
 * view a landing page belongs to. The stand-in serves no video ads, so none is ever made.
 */
public class RhythmVideoView {
}
