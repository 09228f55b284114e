/*
 * Builds an ordered list of PathPoint segments with one entry per moveTo, lineTo, quadTo or
 * cubicTo call, in call order.
 */
package com.weltelor.x.main.recommends.recommend.view.particle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PathSegments {

    private List<PathPoint> segments = new ArrayList<>();

    public PathSegments() {
    }

    public void moveTo(float x, float y) {
        segments.add(PathPoint.moveTo(x, y));
    }

    public void lineTo(float x, float y) {
        segments.add(PathPoint.lineTo(x, y));
    }

    public void quadTo(float controlX, float controlY, float x, float y) {
        segments.add(PathPoint.quadTo(controlX, controlY, x, y));
    }

    public void cubicTo(float controlX1, float controlY1, float controlX2, float controlY2, float x, float y) {
        segments.add(PathPoint.cubicTo(controlX1, controlY1, controlX2, controlY2, x, y));
    }

    /**
     * Returns the backing list itself, so later builder calls show up in it, and changes through
     * it change this object.
     */
    public Collection<PathPoint> getSegments() {
        return segments;
    }
}
