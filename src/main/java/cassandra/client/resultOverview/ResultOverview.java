package cassandra.client.resultOverview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Path;
import android.graphics.RectF;
import android.preference.PreferenceManager;

import cassandra.client.R;
import cassandra.client.model.AppList;

import flowanalysis.reports.CertificationResultSummary;
import flowanalysis.reports.SourceSinkStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * This view will show a overview of certification flow-results for all items in a given app.
 */
public class ResultOverview extends AbstractResultOverview {

    /**
     * Null until setFlowData runs, and every build method here dereferences it, so none of them
     * may run before it is set.
     */
    private CertificationResultSummary data;

    // padding between sources and sinks
    private float spaceBetweenSourcesAndSinks = 10f;

    // padding between items
    private float spaceBetweenItems = 2f;

    // start point of the arc in portrait mode
    private float startAnglePortrait = 270;

    // start point of the arc in landscape mode
    private float startAngleLandscape = 270;

    // diagram is not a perfect circle, but will fit in the available space
    private float shrinkWidth = 0.5f;
    private float shrinkHeight = 0.5f;

    // "counter" to save the amount of items currently set to this view
    private int amountSources = 0;
    private int amountSinks = 0;

    // variables to save the colors
    private int colorOfSourceWithFoundFlow = Color.rgb(155,0,0);
    private int colorOfSourceWithNoFlow = Color.rgb(0,155,0);
    private int colorOfSourceWithoutFoundFlowYet = Color.GRAY;
    private int colorOfSink = Color.parseColor("#ff33b5e5");
    private int colorOfFoundFlow = Color.rgb(155,0,0);
    private int colorOfPotentialFlow = Color.GRAY;
    private int colorOfCertifiedPath = Color.rgb(0,155,0);
    private float strokeWidthOfFlow = 3f;
    private float strokeWidthOfPotentialFlow = 1f;

    /**
     * Constructor
     *
     * @param context Context
     */
    public ResultOverview(Context context) {

        // The superclass constructor runs first, so these three inherited colors replace whatever
        // defaults it set. setSkinParams can change them later.
        super(context);

        backgroundColor = Color.BLACK;
        textColor = Color.LTGRAY;
        textHighlightedColor = Color.WHITE;
    }

    /**
     * Saves the data into the view and starts the creation process of the items.
     *
     * @param data Data for this view
     */
    public void setFlowData(CertificationResultSummary data) {

        this.data = data;

        // Items must exist before flows are built. setFlows looks up each pair's source and sink
        // in items by category and skips pairs that have no item.
        setItems();

        setFlows();
    }

    /**
     * Set colors of the view
     *
     * @param colorOfSourceWithFoundFlow            Color of Source with found flow
     * @param colorOfSourceWithNoFlow               Color of Source with no flow
     * @param colorOfSourceWithoutFoundFlowYet      Color of Source with no flow yet
     * @param colorOfSink                           Color of Sink
     * @param colorOfFoundFlow                      Color of found flow
     * @param colorOfPotentialFlow                  Color of potential flows
     * @param colorOfCertifiedPath                  Color of no flows found
     * @param strokeWidthOfFlow                     Stroke width of found flow
     * @param strokeWidthOfPotentialFlow            Stroke width of potential flows
     */
    public void setSkinParams(int colorOfSourceWithFoundFlow,
                              int colorOfSourceWithNoFlow,
                              int colorOfSourceWithoutFoundFlowYet,
                              int colorOfSink,
                              int colorOfFoundFlow,
                              int colorOfPotentialFlow,
                              int colorOfCertifiedPath,
                              float strokeWidthOfFlow,
                              float strokeWidthOfPotentialFlow) {

        // Values are only stored here. Items and arrows copy these color and width values when
        // they are built, so a change shows only after the next setFlowData rebuild.
        this.colorOfSourceWithFoundFlow = colorOfSourceWithFoundFlow;
        this.colorOfSourceWithNoFlow = colorOfSourceWithNoFlow;
        this.colorOfSourceWithoutFoundFlowYet = colorOfSourceWithoutFoundFlowYet;
        this.colorOfSink = colorOfSink;
        this.colorOfFoundFlow = colorOfFoundFlow;
        this.colorOfPotentialFlow = colorOfPotentialFlow;
        this.colorOfCertifiedPath = colorOfCertifiedPath;
        this.strokeWidthOfFlow = strokeWidthOfFlow;
        this.strokeWidthOfPotentialFlow = strokeWidthOfPotentialFlow;
    }


    /**
     * Set colors of the view
     *
     * @param backgroundColor       Background color
     * @param textColor             Text color
     * @param textHighlightedColor  Highlighted text color
     */
    public void setSkinParams(int backgroundColor, int textColor, int textHighlightedColor) {

        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.textHighlightedColor = textHighlightedColor;
    }

    /**
     * Creates the items for all sources and sinks.
     */
    @Override
    protected void setItems() {

        // Clearing first keeps items from an earlier data set out of the map. Sources and sinks
        // share one key space, their category strings.
        items.clear();

        setSources();
        setSinks();
    }

    /**
     * Initialisation of the sources.
     * Copies the contents of data into item-lists with correct values & default values.
     */
    private void setSources() {

        // Get the selected toggle selection (if the user forced us to do so)
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The stored mode is compared with resource strings. A value matching none of them leaves
        // the list empty, so no source is drawn.
        String itemVisibilityMode = sharedPrefs.getString(getContext().getString(R.string.id_item_visibility_list), getContext().getString(R.string.all_items));

        // Reset so the count used for label pinning reflects only this build.
        amountSources = 0;

        List<String> sources;

        // Make sure we only draw the items that fit to the toggle selection
        if (!itemVisibilityMode.equals(getContext().getString(R.string.all_items))) {

            sources = new ArrayList<>();

            HashSet<String> sourcesHashSet = new HashSet<>();

            for (String source : data.getSources()) {

                // Per source, these are the numbers of SECURE and INSECURE pairs it forms with the
                // sinks.
                int numberOfValidItemsWithSource = data.numberOfItemsWithSource(source, SourceSinkStatus.SourceSinkStatusType.SECURE);
                int numberOfInvalidItemsWithSource = data.numberOfItemsWithSource(source, SourceSinkStatus.SourceSinkStatusType.INSECURE);

                if (itemVisibilityMode.equals(getContext().getString(R.string.items_with_potential_leaks))) {

                    // Potential leaks: shown unless every sink is SECURE for this source.
                    if (numberOfValidItemsWithSource != data.getSinks().size()) {
                        sources.add(source);
                    }

                } else if (itemVisibilityMode.equals(getContext().getString(R.string.items_with_found_leaks))) {

                    if (numberOfInvalidItemsWithSource > 0) {
                        sources.add(source);
                    }

                } else if (itemVisibilityMode.equals(getContext().getString(R.string.items_with_certified_paths))) {

                    // Certified paths: shown only when the SECURE count equals the number of
                    // sinks.
                    if (numberOfValidItemsWithSource == data.getSinks().size()) {
                        sources.add(source);
                    }
                }
            }

            for (String source : sourcesHashSet) {

                sources.add(source);
            }

            // no extra selected - use all sources
        } else {

            sources = data.getSources();
        }

        // get start angle
        float startAngle;
        // Sources fill the left half, counterclockwise from just left of the top (270°). Half the
        // 10° gap leaves 265° as the start. With 4 sources each slot is (180 - 10) / 4 = 42.5°,
        // drawn 40.5° wide, and the first slot spans 222.5° to 265°. With no sources the float
        // division yields Infinity instead of throwing, but the loop never uses it.
        if (orientationPortrait) {
            startAngle = startAnglePortrait - (spaceBetweenSourcesAndSinks * 0.5f);
        } else {
            startAngle = startAngleLandscape - (spaceBetweenSourcesAndSinks * 0.5f);
        }

        // calculate the size of each element
        float sweepAngle = (180.f - spaceBetweenSourcesAndSinks) / sources.size();

        // go through all sources of the app
        for (String source : sources) {

            // get the source-label from the current app policy
            String sourceLabel = AppList.getCurrentApp().getPolicy().getSourceLabel(source);

            int amountFlowFound = data.numberOfItemsWithSource(source, SourceSinkStatus.SourceSinkStatusType.INSECURE);
            int amountNoFlowFound = data.numberOfItemsWithSource(source, SourceSinkStatus.SourceSinkStatusType.SECURE);

            ResultOverviewItem item;

            // set color depending on detected leaks or not
            if (amountFlowFound > 0) {
                // A found leak takes precedence. A source counts as fully secure only when every
                // sink is SECURE for it. Everything else, including partly analysed sources, gets
                // the "not yet" color.
                item = new ResultOverviewItem(sourceLabel, colorOfSourceWithFoundFlow);
            } else if (amountNoFlowFound == data.getSinks().size()) {
                item = new ResultOverviewItem(sourceLabel, colorOfSourceWithNoFlow);
            } else {
                item = new ResultOverviewItem(sourceLabel, colorOfSourceWithoutFoundFlowYet);
            }

            // set start angle for the item
            startAngle = startAngle - sweepAngle;
            // startAngle moves first, so each slot lies below the previous boundary, and the next
            // iteration continues from here.
            item.setStartAngle(startAngle + (spaceBetweenItems * 0.5f));

            // set sweep angle for the item
            item.setSweepAngle(sweepAngle - spaceBetweenItems);

            // count the source item
            amountSources++;

            // add the item to the list
            items.put(source, item);
        }
    }

    /**
     * Initialisation of the sinks.
     * Copies the contents of data into item-lists with correct values & default values.
     */
    private void setSinks() {

        // Get the selected toggle selection (if the user forced us to do so)
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String itemVisibilityMode = sharedPrefs.getString(getContext().getString(R.string.id_item_visibility_list), getContext().getString(R.string.all_items));

        amountSinks = 0;

        List<String> sinks;

        // Make sure we only draw the items that fit to the toggle selection
        if (!itemVisibilityMode.equals(getContext().getString(R.string.all_items))) {

            sinks = new ArrayList<>();

            HashSet<String> sinksHashSet = new HashSet<>();

            for (String sink : data.getSinks()) {

                // Compute some statistics about the current sink
                int numberOfValidItemsWithSink = data.numberOfItemsWithSink(sink, SourceSinkStatus.SourceSinkStatusType.SECURE);
                int numberOfInvalidItemsWithSink = data.numberOfItemsWithSink(sink, SourceSinkStatus.SourceSinkStatusType.INSECURE);

                if (itemVisibilityMode.equals(getContext().getString(R.string.items_with_potential_leaks))) {

                    // Potential leaks: shown unless every source is SECURE for this sink.
                    if (numberOfValidItemsWithSink != data.getSources().size()) {
                        sinks.add(sink);
                    }

                } else if (itemVisibilityMode.equals(getContext().getString(R.string.items_with_found_leaks))) {

                    if (numberOfInvalidItemsWithSink > 0) {
                        sinks.add(sink);
                    }

                } else if (itemVisibilityMode.equals(getContext().getString(R.string.items_with_certified_paths))) {

                    // Unlike sources, a sink counts here as soon as any of its pairs is SECURE.
                    if (numberOfValidItemsWithSink > 0) {
                        sinks.add(sink);
                    }
                }
            }

            for (String sink : sinksHashSet) {

                sinks.add(sink);
            }

            // no extra selected - use all sinks
        } else {

            sinks = data.getSinks();
        }

        // get start angle
        float startAngle;
        // Sinks fill the right half clockwise from 275°, mirroring the sources. Each item is inset
        // by half the item gap at its start. With 4 sinks the first item spans 276° to 316.5°, and
        // the next slot boundary is 317.5°.
        if (orientationPortrait) {
            startAngle = startAnglePortrait + (spaceBetweenSourcesAndSinks * 0.5f);
        } else {
            startAngle = startAngleLandscape + (spaceBetweenSourcesAndSinks * 0.5f);
        }

        // calculate the size of each element
        float sweepAngle = (180.f - spaceBetweenSourcesAndSinks) / sinks.size();

        // go through all sinks
        for (String sink : sinks) {

            // get the sink-label from the current app policy
            String sinkLabel = AppList.getCurrentApp().getPolicy().getSinkLabel(sink);

            // Sinks always use one color, so their status shows only through arrows.
            ResultOverviewItem item = new ResultOverviewItem(sinkLabel, colorOfSink);

            // set start angle for the item
            item.setStartAngle(startAngle + (spaceBetweenItems * 0.5f));

            // set sweep angle for the item
            item.setSweepAngle(sweepAngle - spaceBetweenItems);

            // set the start angle for the next item
            startAngle = startAngle + sweepAngle;

            // count the sink items
            amountSinks++;

            // add the item to the list
            items.put(sink, item);
        }
    }

    /**
     * Initialisation of the flows.
     * Copies the contents of data into the arrow list with correct values & default values.
     */
    @Override
    protected void setFlows() {

        // Get user selected for visibility.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Defaults: found leaks and unanalysed pairs are shown, certified pairs are hidden, and
        // summarizing is off.
        boolean noLeaksFound = sharedPrefs.getBoolean(getContext().getString(R.string.id_paths_certified_checkbox), false);
        boolean notAnalysedYet = sharedPrefs.getBoolean(getContext().getString(R.string.id_paths_not_analysed_checkbox), true);
        boolean foundLeak = sharedPrefs.getBoolean(getContext().getString(R.string.id_paths_found_leak_checkbox), true);
        // In the dash patterns below, {6, 2} draws 6 units on and 2 off. {10, 0} has no gap, so it
        // draws a solid line.
        boolean summarize = sharedPrefs.getBoolean(getContext().getString(R.string.id_summarize_checkbox), false);

        // pattern for certified path
        DashPathEffect dotted = new DashPathEffect(new float[] {6, 2}, 0);

        // pattern for found and potential paths
        DashPathEffect line = new DashPathEffect(new float[] {10, 0}, 0);

        // reset arrows list
        arrows = new ArrayList<>();

        // Only show Paths with found leaks if the user wanted so.
        if (foundLeak) {

            // Add paths with found flows
            for (SourceSinkStatus pair : data.getPairsOfType(SourceSinkStatus.SourceSinkStatusType.INSECURE)) {

                ResultOverviewItem sourceItem,
                        sinkItem;

                // A category dropped by the visibility filter has no item, and the null check
                // below skips such pairs.
                sourceItem = items.get(pair.getSourceCategory());
                sinkItem = items.get(pair.getSinkCategory());

                // Skip sources that are secure for all sinks.
                if (!(data.numberOfItemsWithSource(pair.getSourceCategory(), SourceSinkStatus.SourceSinkStatusType.SECURE) < data.getSinks().size())) {

                    // An INSECURE pair is drawn only while its source has fewer SECURE pairs than
                    // there are sinks.
                    continue;
                }

                // Missing segments
                if (sourceItem == null || sinkItem == null) {

                    continue;
                }

                // Paint item.
                ResultOverviewArrow flow = new ResultOverviewArrow(
                        colorOfFoundFlow,
                        strokeWidthOfFlow,
                        line,
                        sourceItem,
                        sinkItem);

                // Add flow to the list.
                arrows.add(flow);
            }
        }

        // Only show Paths that were certified if the user wanted so.
        if (noLeaksFound) {

            // Add paths without found flow
            for (SourceSinkStatus pair : data.getPairsOfType(SourceSinkStatus.SourceSinkStatusType.SECURE)) {

                ResultOverviewItem sourceItem,
                        sinkItem;

                sourceItem = items.get(pair.getSourceCategory());
                sinkItem = items.get(pair.getSinkCategory());

                // Only add items that are not already SECURE if the user isn't fine with that.
                if (data.numberOfItemsWithSource(pair.getSourceCategory(),
                        SourceSinkStatus.SourceSinkStatusType.SECURE) >= data.getSinks().size() && summarize) {

                    // With summarize on, a source that is SECURE for every sink gets no per-pair
                    // arrows, and its item color alone marks it.
                    continue;
                }

                // Missing segments
                if (sourceItem == null || sinkItem == null) {

                    continue;
                }

                // Print or don't print new elements depending on what the user wants to see.
                ResultOverviewArrow flow = new ResultOverviewArrow(
                        colorOfCertifiedPath,
                        strokeWidthOfFlow,
                        dotted,
                        sourceItem,
                        sinkItem);

                // Add flow to the list.
                arrows.add(flow);
            }
        }

        // Only show Path that were not analysed yet if the user wanted so.
        if (notAnalysedYet) {

            // Go through all the pairs that were not analysed by our app so far
            for (SourceSinkStatus pair : data.getPairsOfType(SourceSinkStatus.SourceSinkStatusType.UNKNOWN)) {

                ResultOverviewItem sourceItem,
                        sinkItem;

                sourceItem = items.get(pair.getSourceCategory());
                sinkItem = items.get(pair.getSinkCategory());

                // Summarize sources that are not analysed for all sinks if the user wants so.
                if (data.numberOfItemsWithSource(pair.getSourceCategory(), SourceSinkStatus.SourceSinkStatusType.UNKNOWN) >= data.getSinks().size() && summarize) {

                    // Likewise, a source not analysed against any sink gets no arrows when
                    // summarizing, and its item stands for all its pairs.
                    continue;
                }

                // Missing segments
                if (sourceItem == null || sinkItem == null) {

                    continue;
                }

                // Paint item
                ResultOverviewArrow flow = new ResultOverviewArrow(
                        colorOfPotentialFlow,
                        strokeWidthOfPotentialFlow,
                        line,
                        sourceItem,
                        sinkItem);

                // Add flow to the list.
                arrows.add(flow);
            }
        }
    }

    /**
     * Calculates the bounds of the outer circle.
     */
    @Override
    protected RectF createOuterRect() {

        // set important values
        float yMp = this.top + (height * 0.5f);
        float xMp = this.left + (width * 0.5f);
        float bottom, top, right, left;

        // set values depending on current orientation of the screen
        if (orientationPortrait) {

            // In portrait, both axes scale from diagramWidth, then shrinkWidth and shrinkHeight
            // apply separately, giving an ellipse box around (xMp, yMp). With diagramWidth 1000,
            // outerPercentileSize 0.8 and shrink 0.5, each half-extent is 1000 * 0.8 * 0.5 * 0.5 =
            // 200.
            left = xMp - diagramWidth * outerPercentileSize * 0.5f * shrinkWidth;
            top = yMp - diagramWidth * outerPercentileSize * 0.5f * shrinkHeight;
            right = xMp + diagramWidth * outerPercentileSize * 0.5f * shrinkWidth;
            bottom = yMp + diagramWidth * outerPercentileSize * 0.5f * shrinkHeight;
        } else {

            // In landscape, the box is sized from diagramHeight with no shrink. It is centered
            // horizontally on xMp, and its top is offset by half the unused height.
            left = xMp - diagramHeight * outerPercentileSize * 0.5f;
            top = this.top + diagramHeight * (1f - outerPercentileSize) * 0.5f;
            right = xMp + diagramHeight * outerPercentileSize * 0.5f;
            bottom = diagramHeight * (outerPercentileSize + ((1 - outerPercentileSize) * 0.5f)) + this.top;
        }

        return new RectF(left, top, right, bottom);
    }

    /**
     * Calculates the bounds of the inner circle.
     */
    @Override
    protected RectF createInnerRect() {

        // set important values
        float yMp = this.top + (height * 0.5f);
        float xMp = this.left + (width * 0.5f);
        float bottom, top, right, left;

        // set values depending on current orientation of the screen
        if (orientationPortrait) {

            // This uses the same scaling as the outer box but with innerPercentileSize, so in
            // portrait both boxes share the center (xMp, yMp).
            left = xMp - (diagramWidth * innerPercentileSize * 0.5f * shrinkWidth);
            top = yMp - (diagramWidth * innerPercentileSize * 0.5f * shrinkHeight);
            right = xMp + (diagramWidth * innerPercentileSize * 0.5f * shrinkWidth);
            bottom = yMp + (diagramWidth * innerPercentileSize * 0.5f * shrinkHeight);
        } else {

            left = xMp - diagramHeight * innerPercentileSize * 0.5f;
            top = this.top + diagramHeight * (1f - innerPercentileSize) * 0.5f;
            right = xMp + diagramHeight * innerPercentileSize * 0.5f;
            bottom = diagramHeight * (innerPercentileSize + ((1 - innerPercentileSize) * 0.5f)) + this.top;
        }

        return new RectF(left, top, right, bottom);
    }

    /**
     * Calculates the position of the text and its connecting line for each item.
     */
    @Override
    protected void setTextPositionForEachItem() {

        float angle;

        float x1, y1, x2, y2, x3, y3, m;

        // The sorted copy only fixes the order in which labels are processed. The quadrant scan
        // below reads the map values directly.
        List<ResultOverviewItem> itemList = new ArrayList<>();

        for (ResultOverviewItem item : items.values()) {

            itemList.add(item);
        }

        // sort the items
        Collections.sort(itemList);

        // size for the different margins
        int marginTop = (int) (height * 0.02f);
        int marginBottom = (int) (height * 0.05f);
        // The side margin is 10% of half the difference between width and height. For example,
        // 1000 x 600 gives 400 * 0.5 * 0.1 = 20 px, and a square view gets no side margin.
        int marginLeft = (int) ((float)Math.abs(width - height) * 0.5f * 0.1f);
        int marginRight = marginLeft;

        // list with fixed items
        ResultOverviewItem fixedItemTopLeft = null, fixedItemTopRight = null, fixedItemBottomLeft = null, fixedItemBottomRight = null;

        // find the item closest to the vertical axis in each quadrant
        for (ResultOverviewItem item : items.values()) {

            // The top quadrants keep the item nearest 270° (the top), and the bottom quadrants
            // keep the item nearest 90° (the bottom). These are the labels pinned to the top and
            // bottom edges below.
            angle = item.getMiddleAngle();

            // filter by quadrant
            if (angle >= 270 && angle < 360) {
                if (fixedItemTopRight == null || item.getMiddleAngle() - 270 < fixedItemTopRight.getMiddleAngle() - 270) {
                    fixedItemTopRight = item;
                }
            } else if (angle >= 0 && angle < 90) {
                if (fixedItemBottomRight == null || ((90 - item.getMiddleAngle()) < (90 - fixedItemBottomRight.getMiddleAngle()))) {
                    fixedItemBottomRight = item;
                }
            } else if (angle >= 90 && angle < 180) {
                if (fixedItemBottomLeft == null || item.getMiddleAngle() - 90 < fixedItemBottomLeft.getMiddleAngle() - 90) {
                    fixedItemBottomLeft = item;
                }
            } else if (angle >= 180 && angle < 270) {
                if (fixedItemTopLeft == null || (270 - item.getMiddleAngle()) < (270 - fixedItemTopLeft.getMiddleAngle())) {
                    fixedItemTopLeft = item;
                }
            }
        }

        // A single sink falls in only one right-hand quadrant. Copying it to the other lets its
        // height count in maxTextHeightTop. Pinning itself needs more than two items on a side, so
        // this item is not moved.
        if (amountSinks == 1) {
            if (fixedItemTopRight == null) {
                fixedItemTopRight = fixedItemBottomRight;
            } else if (fixedItemBottomRight == null) {
                fixedItemBottomRight = fixedItemTopRight;
            }
        }

        if (amountSources == 1) {
            if (fixedItemTopLeft == null) {
                fixedItemTopLeft = fixedItemBottomLeft;
            } else if (fixedItemBottomLeft == null) {
                fixedItemBottomLeft = fixedItemTopLeft;
            }
        }

        // Both top-pinned labels sit at marginTop plus the taller label's height, so they line up.
        int maxTextHeightTop = 0;

        if (fixedItemTopLeft != null && fixedItemTopRight != null) {
            maxTextHeightTop = fixedItemTopLeft.getHeight() > fixedItemTopRight.getHeight() ? fixedItemTopLeft.getHeight() : fixedItemTopRight.getHeight();
        } else if (fixedItemTopLeft != null) {
            maxTextHeightTop = fixedItemTopLeft.getHeight();
        } else if (fixedItemTopRight != null) {
            maxTextHeightTop = fixedItemTopRight.getHeight();
        }

        // set the x-values for all texts
        for (int i = 0; i < itemList.size(); i++) {

            ResultOverviewItem item = itemList.get(i);

            // get the angle of the middle of the item
            angle = item.getMiddleAngle();

            // Converts degrees to radians for Math.cos and Math.sin. Angles run clockwise from the
            // positive x axis, with 270° at the top.
            float angleInRadian = (float) (angle * (Math.PI / 180f));

            item.getYMiddle();

            // get values depending on screen orientation
            if (orientationPortrait) {
                // (x1, y1) lies on the outer circle and (x2, y2) on the text circle, both on the
                // ray through the item's middle. Portrait applies the same shrink as the rects.
                x1 = xMp + (float) Math.cos(angleInRadian) * radiusOuterCircle * shrinkWidth;
                x2 = xMp + (float) Math.cos(angleInRadian) * radiusTextCircle * shrinkWidth;
                y1 = yMp + (float) Math.sin(angleInRadian) * radiusOuterCircle * shrinkHeight;
                y2 = yMp + (float) Math.sin(angleInRadian) * radiusTextCircle * shrinkHeight;
            } else {
                x1 = xMp + (float) Math.cos(angleInRadian) * radiusOuterCircle;
                x2 = xMp + (float) Math.cos(angleInRadian) * radiusTextCircle;
                y1 = yMp + (float) Math.sin(angleInRadian) * radiusOuterCircle;
                y2 = yMp + (float) Math.sin(angleInRadian) * radiusTextCircle;
            }

            // This is the slope of that ray. At 90° or 270°, x2 equals x1 and m becomes infinite
            // in float, so 1/m below is 0 and x2 stays on the vertical.
            m = (y2 - y1) / (x2 - x1);

            // item is on right side -> place text after the item (else before the item)
            if (angle < 90 || angle > 270) {

                // Each label is anchored to the view edge on its side, inset by the margin.
                x3 = width - marginRight;

                // Labels are pinned to the top or bottom only with more than two sinks. With one
                // or two, labels keep the height of their text-circle point.
                if (amountSinks > 2) {

                    if (item.equals(fixedItemBottomRight)) {

                        y2 = height - marginBottom;
                        item.setYMiddle(y2);
                    } else if (item.equals(fixedItemTopRight)) {

                        y2 = marginTop + maxTextHeightTop;
                        item.setYMiddle(y2);
                    }
                }
            } else {

                x3 = marginLeft;

                if (amountSources > 2) {

                    if (item.equals(fixedItemBottomLeft)) {

                        y2 = height - marginBottom;
                        item.setYMiddle(y2);
                    } else if (item.equals(fixedItemTopLeft)) {

                        y2 = marginTop + maxTextHeightTop;
                        item.setYMiddle(y2);
                    }
                }
            }

            // set x-value for the end of text
            item.setXEnd(x3);

            // the text line ends at the height of the middle point
            y3 = y2;

            // move the middle point along the line through the item until it reaches y3
            if (m != 0) {

                // Slides the middle point along the ray until it reaches y3. For unpinned items y3
                // already equals the text-circle y, so x2 is unchanged, and only pinned items
                // move. With m == 0 the ray is horizontal and cannot reach another y, so x2 is
                // left as is.
                x2 = x1 + ((y3 - y1) * (1f / m));
            }

            item.setXStart(x1);
            item.setYStart(y1);
            item.setXMiddle(x2);
            item.setYMiddle(y2);
            item.setYEnd(y3);
        }
    }

    /**
     * Creates the curved path for each flow from its source item to its sink item.
     */
    @Override
    protected void setFlowPathForEachItem() {

        float x1, y1, x2, y2;

        // loop every existing path
        for (ResultOverviewArrow flow : arrows) {

            // get values depending on screen orientation
            float angleInRadian;

            // 0.017453292 is π/180, converting the source item's middle angle to radians.
            angleInRadian = 0.017453292f * (flow.getFrom().getMiddleAngle());

            // Both ends sit on the inner circle at the middle of their item, with the same shrink
            // as the portrait layout.
            if (orientationPortrait) {
                x1 = xMp + (float) Math.cos(angleInRadian) * radiusInnerCircle * shrinkWidth;
                y1 = yMp + (float) Math.sin(angleInRadian) * radiusInnerCircle * shrinkHeight;
            } else {
                x1 = xMp + (float) Math.cos(angleInRadian) * radiusInnerCircle;
                y1 = yMp + (float) Math.sin(angleInRadian) * radiusInnerCircle;
            }

            angleInRadian = 0.017453292f * (flow.getTo().getMiddleAngle());

            if (orientationPortrait) {
                x2 = xMp + (float) Math.cos(angleInRadian) * radiusInnerCircle * shrinkWidth;
                y2 = yMp + (float) Math.sin(angleInRadian) * radiusInnerCircle * shrinkHeight;
            } else {
                x2 = xMp + (float) Math.cos(angleInRadian) * radiusInnerCircle;
                y2 = yMp + (float) Math.sin(angleInRadian) * radiusInnerCircle;
            }

            // Create the Path
            Path flowPath = new Path();

            // Move to the start coordinates
            flowPath.moveTo(x1, y1);

            // start control point = start point
            float xCtrl1 = x1;
            // Because the first control point is the start point, the curve leaves the source
            // heading toward the second control point at the center. It arrives along the line
            // from the center, so every flow bends through the middle of the diagram.
            float yCtrl1 = y1;

            // middle point of circle as middle control point
            float xCtrl2 = xMp;
            float yCtrl2 = yMp;

            // end point = end point
            float xCtrl3 = x2;
            // The end point is also stored on the flow, apart from the Path, so the sink end can
            // be read without walking the path.
            float yCtrl3 = y2;

            // Draw bezier curve
            flowPath.cubicTo(xCtrl1, yCtrl1, xCtrl2, yCtrl2, xCtrl3, yCtrl3);

            // Set End Point
            flow.setEndPoint(x2, y2);

            // Assign Path to the flow
            flow.setPath(flowPath);
        }
    }

    /**
     * Change toggle state when an item is touched.
     *
     * @param item Item, which was touched.
     */
    @Override
    protected void itemTouched(ResultOverviewItem item) {

        // A touch only toggles highlighting, and items and flows are not rebuilt.
        item.switchHighlighted();
    }
}
