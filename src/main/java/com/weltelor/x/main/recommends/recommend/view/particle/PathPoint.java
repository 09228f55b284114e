/*
 * Holds one path segment as an end point, a segment type and up to two control points. The
 * constructors and static factories set the type from the arguments given: move and line take only
 * an end point, quad adds one control point, and cubic adds two.
 */
package com.weltelor.x.main.recommends.recommend.view.particle;

public class PathPoint {
    public static final int TYPE_MOVE = 0;
    public static final int TYPE_LINE = 1;
    public static final int TYPE_QUAD = 2;
    public static final int TYPE_CUBIC = 3;

    /**
     * The segment's end point, used by every type.
     */
    public float x;
    public float y;
    /**
     * First control point, read for quad and cubic segments; it stays 0 otherwise.
     */
    public float control1X;
    public float control1Y;
    /**
     * Second control point, read only for cubic segments.
     */
    public float control2X;
    public float control2Y;
    public int type;

    /**
     * Both control points stay 0, so this suits the move and line types.
     */
    public PathPoint(int splineType, float px, float py) {
        x = px;
        y = py;
        type = splineType;
    }

    public PathPoint(float c1x, float c1y, float px, float py) {
        x = px;
        y = py;
        control1X = c1x;
        control1Y = c1y;
        type = TYPE_QUAD;
    }

    public PathPoint(float c1x, float c1y, float c2x, float c2y,
                        float px, float py) {
        x = px;
        y = py;
        control1X = c1x;
        control1Y = c1y;
        control2X = c2x;
        control2Y = c2y;
        type = TYPE_CUBIC;
    }

    /**
     * Constructs a PathPoint for the type TYPE_MOVE.
     */
    public static PathPoint moveTo(float px, float py) {
        // BezierEvaluator returns its results in this form, holding a single position.
        return new PathPoint(TYPE_MOVE, px, py);
    }

    /**
     * Constructs a PathPoint for the type TYPE_LINE.
     */
    public static PathPoint lineTo(float px, float py) {
        return new PathPoint(TYPE_LINE, px, py);
    }

    /**
     * Constructs a PathPoint for the type TYPE_QUAD.
     */
    public static PathPoint quadTo(float c1x, float c1y, float px,
                                      float py) {
        return new PathPoint(c1x, c1y, px, py);
    }

    /**
     * Constructs a PathPoint for the type TYPE_CUBIC.
     */
    public static PathPoint cubicTo(float c1x, float c1y, float c2x,
                                       float c2y, float px, float py) {
        return new PathPoint(c1x, c1y, c2x, c2y, px, py);
    }
}
