// Stand-in for the StartApp ad SDK's banner, which no registry serves; written for this project,
// it shows nothing.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.view.View;

/** An empty, hidden view in place of the StartApp banner ad. */
public class Banner extends View {

    public Banner(Context context) {
        super(context);
        // Hidden and loads nothing, unlike the StartApp banner, which fetches and shows an ad.
        setVisibility(GONE);
    }
}
