// Stand-in for the SpinKit loading-animation library (com.spinkit), which no registry serves;
// see com.spinkit.sprite.Sprite.
package com.spinkit;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.spinkit.sprite.Sprite;

/** Makes the Sprite of a Style. */
public class SpriteFactory {

    public static Sprite create(Style style) {
        switch (style) {
            case ROTATING_PLANE:
                return new RotatingPlane();
            case DOUBLE_BOUNCE:
                return new DoubleBounce();
            case CIRCLE:
            default:
                return new Circle();
        }
    }

    static class RotatingPlane extends Sprite {
        private final RectF rect = new RectF();

        @Override
        protected void drawFrame(Canvas canvas, Rect bounds, float phase) {
            float size = Math.min(bounds.width(), bounds.height()) * 0.6f;
            float cx = bounds.exactCenterX();
            float cy = bounds.exactCenterY();
            rect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
            canvas.save();
            // One loop: half a turn about the x axis (shown as a vertical squash), then about y.
            float scale = (float) Math.abs(Math.cos(Math.PI * 2 * phase));
            if (phase < 0.5f) {
                canvas.scale(1f, Math.max(scale, 0.05f), cx, cy);
            } else {
                canvas.scale(Math.max(scale, 0.05f), 1f, cx, cy);
            }
            canvas.drawRect(rect, paint);
            canvas.restore();
        }
    }

    static class DoubleBounce extends Sprite {
        @Override
        protected long getDuration() {
            return 2000;
        }

        @Override
        protected void drawFrame(Canvas canvas, Rect bounds, float phase) {
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            float cx = bounds.exactCenterX();
            float cy = bounds.exactCenterY();
            float a = (float) (0.5 - 0.5 * Math.cos(Math.PI * 2 * phase));
            int alpha = paint.getAlpha();
            paint.setAlpha(alpha * 6 / 10);
            canvas.drawCircle(cx, cy, radius * a, paint);
            canvas.drawCircle(cx, cy, radius * (1 - a), paint);
            paint.setAlpha(alpha);
        }
    }

    static class Circle extends Sprite {
        private static final int DOTS = 12;

        @Override
        protected void drawFrame(Canvas canvas, Rect bounds, float phase) {
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            float dot = radius * 0.15f;
            float cx = bounds.exactCenterX();
            float cy = bounds.exactCenterY();
            int alpha = paint.getAlpha();
            int lit = (int) (phase * DOTS) % DOTS;
            for (int i = 0; i < DOTS; i++) {
                int age = (lit - i + DOTS) % DOTS;
                paint.setAlpha(alpha * (DOTS - age) / DOTS);
                double angle = Math.PI * 2 * i / DOTS - Math.PI / 2;
                canvas.drawCircle(cx + (float) Math.cos(angle) * (radius - dot),
                        cy + (float) Math.sin(angle) * (radius - dot), dot, paint);
            }
            paint.setAlpha(alpha);
        }
    }
}
