// Stand-in for the ads SDK's ad request (ads are not rebuilt here): it only carries its builder.
package ads;

import adrequest.AdRequestConfig;

public final class AdViewLoader {
    public final AdRequestConfig config;

    public AdViewLoader(AdRequestConfig config) {
        this.config = config;
    }
}
