/*
 * Declares the calls an ad player makes on an ad: a version handshake, initialisation with size,
 * view mode, bitrate and environment, then start, stop, pause, resume and skip. It also declares
 * getters for the ad's properties.
 */
package com.prirofen.tuzimsg.ad3;

public interface IVPAID {
    String handshakeVersion(String strVersion);
    void initAd(int width, int height, String viewMode, int desiredBitrate, String div, String environmentVariables);
    void startAd();
    void stopAd();
    void pauseAd();
    void resumeAd();
    void skipAd();
    
    //properties
    Boolean getAdLinear();
    int getAdWidth();
    int getAdHeight();
    Boolean getAdExpanded();
    Boolean getAdSkippableState();
    int getAdRemainingTime();
    int getAdDuration();
    int getAdVolume();
    String getAdCompanions();
    Boolean getAdIcons();
}
