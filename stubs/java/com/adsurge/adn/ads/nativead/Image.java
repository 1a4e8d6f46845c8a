/* Stand-in for the AdSurge SDK's native image: where the picture is. */
package com.adsurge.adn.ads.nativead;

public final class Image {

    private final String url;

    public Image(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
