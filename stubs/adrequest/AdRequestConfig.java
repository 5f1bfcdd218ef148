// Stand-in for the ads SDK's ad request builder (ads are not rebuilt here).
package adrequest;

public final class AdRequestConfig {
    public final int flags;

    public AdRequestConfig(int flags) {
        this.flags = flags;
    }
}
