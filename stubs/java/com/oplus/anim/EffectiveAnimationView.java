// Stand-in for the maker's oplus animation library (not served): lottie's LottieAnimationView does the work.
package com.oplus.anim;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

public class EffectiveAnimationView extends LottieAnimationView {

    public EffectiveAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
