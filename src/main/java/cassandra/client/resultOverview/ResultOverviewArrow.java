package cassandra.client.resultOverview;

import android.graphics.DashPathEffect;
import android.graphics.Path;

/**
 * Drawing state of one flow between two items. Color, stroke width and dash effect come from the
 * constructor. Path and end point stay null and 0/0 until the layout pass calls setPath and
 * setEndPoint.
 */
public class ResultOverviewArrow {

    // path & stroke of the path
    private Path path;
    private float strokeWidth;

    // arrow end point
    private float xEnd, yEnd;

    // Color
    private int color;
    
    // save from and to item
    private ResultOverviewItem from, to;

    // save pathEffect of the flow
    private DashPathEffect pathEffect;

    // Constructor
    public ResultOverviewArrow(int color, float strokeWidth, DashPathEffect pathEffect, ResultOverviewItem from, ResultOverviewItem to) {

        this.color = color;
        this.strokeWidth = strokeWidth;
        this.pathEffect = pathEffect;

        this.from = from;
        this.to = to;
    }

    /**
     * The path of the flow
     * @return Path
     */
    Path getPath() {

        // Null until setPath has been called.
        return path;
    }

    /**
     * Set the path of the flow
     * @param path Path of the flow
     */
    void setPath(Path path){

        this.path = path;
    }

    public float getStrokeWidth() {

        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {

        this.strokeWidth = strokeWidth;
    }

    public ResultOverviewItem getFrom() {

        return from;
    }

    public void setFrom(ResultOverviewItem from) {

        this.from = from;
    }

    public ResultOverviewItem getTo() {

        return to;
    }

    public void setTo(ResultOverviewItem to) {

        this.to = to;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public DashPathEffect getPathEffect() {
        return pathEffect;
    }

    public void setPathEffect(DashPathEffect pathEffect) {
        this.pathEffect = pathEffect;
    }

    /**
     * Sets end point of arrow
     * @param xe X-value of end point
     * @param ye Y-value of end point
     */
    public void setEndPoint(float xe, float ye){

        xEnd = xe;
        yEnd = ye;
    }

    /**
     * Returns X-value of end point.
     * @return X-value of end point
     */
    public float getEndPointX(){

        return xEnd;
    }

    /**
     * Returns Y-value of end point.
     * @return Y-value of end point
     */
    public float getEndPointY(){

        return yEnd;
    }
}
