/*
 * Lets a property animator move along PathPoint segments. evaluate casts both values to PathPoint
 * and interpolates from the start point's position to the end point's position. The end point's
 * type and control points choose the curve. The result is always a TYPE_MOVE point holding the
 * current position.
 */
package com.weltelor.x.main.recommends.recommend.view.particle;

import android.animation.TypeEvaluator;

public class BezierEvaluator implements TypeEvaluator {
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Values that are not PathPoint instances make these casts throw ClassCastException.
        return interpolate(fraction, (PathPoint) startValue,
                (PathPoint) endValue);
    }

    /**
     * Only x and y of oldPoint are read. For a line from (0,0) to (10,20), t = 0.25 gives (2.5,
     * 5).
     */
    public PathPoint interpolate(float t, PathPoint oldPoint,
                                       PathPoint point) {
        PathPoint newPoint = null;

        float p0x = oldPoint.x;
        float p0y = oldPoint.y;
        float p1x = point.control1X;
        float p1y = point.control1Y;
        float p2x = point.control2X;
        float p2y = point.control2Y;

        float p3x = point.x;
        float p3y = point.y;

        float x, y;
        float u = 1 - t;

        // At t=0 each branch gives the old point and at t=1 the end point.
        if (point.type == PathPoint.TYPE_CUBIC) {
            x = u * u * u * p0x + 3 * u * u * t * p1x + 3 * u * t * t * p2x
                    + t * t * t * p3x;
            y = u * u * u * p0y + 3 * u * u * t * p1y + 3 * u * t * t * p2y
                    + t * t * t * p3y;
            newPoint = PathPoint.moveTo(x, y);
        } else if (point.type == PathPoint.TYPE_QUAD) {
            // Quadratic curves use only control1 and the end point. At t = 0.5 the weights are
            // 0.25, 0.5 and 0.25.
            x = u * u * p0x + 2 * u * t * p1x + t * t * p3x;
            y = u * u * p0y + 2 * u * t * p1y + t * t * p3y;
            newPoint = PathPoint.moveTo(x, y);
        } else if (point.type == PathPoint.TYPE_LINE) {
            x = p0x + t * (p3x - p0x);
            y = p0y + t * (p3y - p0y);
            newPoint = PathPoint.moveTo(x, y);
        } else {
            // for move splineType we simply move to the specified
            // location
            newPoint = PathPoint.moveTo(p3x, p3y);
        }

        return newPoint;
    }
}
