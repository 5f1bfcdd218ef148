// Stand-in for the ads SDK's base banner view (ads are not rebuilt here).
package ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class AdViewHelper extends FrameLayout {
    public AdViewHelper(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public abstract void loadAd(AdViewLoader request);
}
