// Stand-in for com.daasuu:EasingInterpolator (served by no registry): the one easing ShineButton 0.1.7 asks for.
package com.daasuu.ei;

public enum Ease {
    QUART_OUT
}
