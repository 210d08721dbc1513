package com.rhythmnewmedia.sdk.video;

/**
 * Stand-in for the Rhythm NewMedia ad SDK's VideoDataSource (the SDK is not served): only the kind
 * of source a video ad came from, with the code the ad server is told. The stand-in serves no video
 * ads, so it knows no kinds.
 */
public class VideoDataSource {

    public enum SourceType {
        ;

        public final int code;

        SourceType(int code) {
            this.code = code;
        }
    }
}
