/*
 * Stand-in for PageIndicatorView's animation types (com.rd), a library that no registry serves.
 */
package com.rd.animation.type;

public enum AnimationType {
    NONE, COLOR, SCALE, WORM, SLIDE, FILL, THIN_WORM, DROP, SWAP, SCALE_DOWN
}
