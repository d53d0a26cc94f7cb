/*
 * Package-private callback reporting a rotation as a percentage, an angle and a start angle.
 */
package com.yf.qinkeshi.view;

interface OnRotateListener {
    void onRotate(float percentage, float angle, float startAngle);
}
