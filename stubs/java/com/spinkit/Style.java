// Stand-in for the SpinKit loading-animation library (com.spinkit), which no registry serves;
// see com.spinkit.sprite.Sprite. The app picks styles by index (Style.values()[2] is the circle).
package com.spinkit;

/** The loading animations SpriteFactory can make. */
public enum Style {
    /** A square turning over. */
    ROTATING_PLANE,
    /** Two overlapping dots growing and shrinking in turn. */
    DOUBLE_BOUNCE,
    /** Twelve dots on a circle lighting up one after the other. */
    CIRCLE
}
