/*
 * Parses an animation description into a PathShape whose path is built from cubic Bézier curves.
 * An "animation" element creates the shape and a fresh point list and copies its attributes onto
 * PathShape setters; a "path" element picks up that shape's Path, each "pathPoint" adds a point,
 * and the end of "path" turns the points into curves. The end of "animation" publishes the shape
 * through getAnimation. Events must arrive in that nesting: a path outside an animation has no
 * point list, and pathPoints outside a path are ignored.
 */
package com.ralvavan.dp.reader.parser;

import android.graphics.Path;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.PathShape;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AnimationSaxHandler extends DefaultHandler {

    /**
     * Reset only when an animation starts, not for each path element.
     */
    private List<PathPoint> points;
    private PathShape currentAnimation;
    private Path path;
    private PathShape animationResult;

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equals("animation"))
        {
            // Clearing the path makes pathPoint elements after the animation has closed be
            // ignored.
            path = null;
            animationResult = currentAnimation;
        }else if(localName.equals("path") && points.size() > 1 && path != null)
        {
            path.moveTo(points.get(0).anchorX, points.get(0).anchorY);
            // n points give n-1 curves. For example, A at (0,0) with right handle (10,0) and B at
            // (100,0) with left handle (90,0) give moveTo(0,0) and then cubicTo(10,0, 90,0,
            // 100,0); the first point's left handle and the last point's right handle are never
            // used.
            for (int i = 0; i < points.size() - 1; i++) {
                PathPoint p1 = points.get(i);
                PathPoint p2 = points.get(i+1);
                // Each curve uses the right handle of the start point and the left handle of the
                // end point. The path starts at the first anchor.
                path.cubicTo(p1.rightDirectionX, p1.rightDirectionY, p2.leftDirectionX, p2.leftDirectionY, p2.anchorX, p2.anchorY);
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equals("animation"))
        {
            // A new animation replaces the previous point list and shape, and the earlier shape
            // stays available only if its end tag was already seen.
            points = new ArrayList<PathPoint>();
            currentAnimation = new PathShape();
            if (attributes.getValue("duration") != null)
            {
                // Seconds become whole milliseconds and the cast truncates: "1.5" gives 1500, and
                // "0.0015" gives 1.
                currentAnimation.setMode((int) (1000 * Constants.parseFloatValue(attributes.getValue("duration"))));//mode stock the duration of the ienimation in ms
            }

            if (attributes.getValue("loop") != null)
            {
                // PathShape fields are reused to store animation settings: loop is kept in locked,
                // autoPlay in visible and the offsets in the pivot; anything reading the shape has
                // to use the same mapping.
                currentAnimation.setLocked(Constants.parseBooleanValue(attributes.getValue("loop")));
            }

            if (attributes.getValue("autoPlay") != null)
            {
                currentAnimation.setVisible(Constants.parseBooleanValue(attributes.getValue("autoPlay")));
            }

            if (attributes.getValue("xOffset") != null)
            {
                currentAnimation.setPivotX(Constants.parseFloatValue(attributes.getValue("xOffset")));
            }

            if (attributes.getValue("yOffset") != null)
            {
                currentAnimation.setPivotY(Constants.parseFloatValue(attributes.getValue("yOffset")));
            }

            if (attributes.getValue("delay") != null)
            {
                // The delay is converted like the duration, so "0.25" is stored as 250 in
                // repeatCount.
                currentAnimation.setRepeatCount((int)(1000 * Constants.parseFloatValue(attributes.getValue("delay"))));
            }

            if (attributes.getValue("direction") != null)
            {
                currentAnimation.setMirrored(Constants.parseBooleanValue(attributes.getValue("direction")));
            }

            if (attributes.getValue("easeFunction") != null)
            {
                // easeFunction, fade and repeat are parsed as integers and stored in originX,
                // originY and zIndex.
                currentAnimation.setOriginX(Constants.parseIntValue(attributes.getValue("easeFunction")));
            }

            if (attributes.getValue("scaleX") != null)
            {
                currentAnimation.setScaleX(Constants.parseFloatValue(attributes.getValue("scaleX")));
            }

            if (attributes.getValue("scaleY") != null)
            {
                currentAnimation.setScaleY(Constants.parseFloatValue(attributes.getValue("scaleY")));
            }

            if (attributes.getValue("fade") != null)
            {
                currentAnimation.setOriginY(Constants.parseIntValue(attributes.getValue("fade")));
            }

            if (attributes.getValue("repeat") != null)
            {
                currentAnimation.setZIndex(Constants.parseIntValue(attributes.getValue("repeat")));
            }
        }else if (localName.equals("path"))
        {
            if (currentAnimation != null)
            {
                // Curves are drawn into the shape's own Path, so they show up in the published
                // shape without any copy.
                this.path = currentAnimation.getPath();
            }
        }else if(localName.equals("pathPoint") && this.path != null)
        {
            // A missing coordinate or handle counts as 0.
            float anchorX = 0;
            if (attributes.getValue("anchorX") != null)
            {
                anchorX = Constants.parseFloatValue(attributes.getValue("anchorX"));
            }

            float anchorY = 0;
            if (attributes.getValue("anchorY") != null)
            {
                anchorY = Constants.parseFloatValue(attributes.getValue("anchorY"));
            }

            float leftDirectionX = 0;
            if (attributes.getValue("leftDirectionX") != null)
            {
                leftDirectionX = Constants.parseFloatValue(attributes.getValue("leftDirectionX"));
            }

            float leftDirectionY = 0;
            if (attributes.getValue("leftDirectionY") != null)
            {
                leftDirectionY = Constants.parseFloatValue(attributes.getValue("leftDirectionY"));
            }

            float rightDirectionX = 0;
            if (attributes.getValue("rightDirectionX") != null)
            {
                rightDirectionX = Constants.parseFloatValue(attributes.getValue("rightDirectionX"));
            }

            float rightDirectionY = 0;
            if (attributes.getValue("rightDirectionY") != null)
            {
                rightDirectionY = Constants.parseFloatValue(attributes.getValue("rightDirectionY"));
            }

            // Points keep document order, which sets the order in which the curves join.
            points.add(new PathPoint(anchorX, anchorY, leftDirectionX, leftDirectionY, rightDirectionX, rightDirectionY));
        }
    }

    /**
     * Null until an animation element closes; after several, it holds the last one closed.
     */
    public PathShape getAnimation()
    {
        return animationResult;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
    }


    /**
     * An anchor point with its incoming (left) and outgoing (right) Bézier control handles.
     */
    private class PathPoint{
        float anchorX;
        float anchorY;
        float leftDirectionX;
        float leftDirectionY;
        float rightDirectionX;
        float rightDirectionY;

        public PathPoint(float anchorX, float anchorY, float leftDirectionX, float leftDirectionY, float rightDirectionX, float rightDirectionY)
        {
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.leftDirectionX = leftDirectionX;
            this.leftDirectionY = leftDirectionY;
            this.rightDirectionX = rightDirectionX;
            this.rightDirectionY = rightDirectionY;
        }
    }

}
