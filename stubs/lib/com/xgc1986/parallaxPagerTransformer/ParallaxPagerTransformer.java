// Stand-in for xgc1986's ParallaxPagerTransformer (served by no registry): shifts one child of each page
// against the swipe so it scrolls slower than its page.
package com.xgc1986.parallaxPagerTransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ParallaxPagerTransformer implements ViewPager.PageTransformer {

    private final int id;

    public ParallaxPagerTransformer(int id) {
        this.id = id;
    }

    @Override
    public void transformPage(View page, float position) {
        View view = page.findViewById(id);
        if (view != null && position > -1 && position < 1) {
            view.setTranslationX(-position * page.getWidth() / 2);
        }
    }
}
