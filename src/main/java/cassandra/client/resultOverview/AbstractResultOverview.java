package cassandra.client.resultOverview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 *
 * This class is responsible to show the data about used and not used sources
 * and sinks as pie chart. Subclasses provide the items via setItems() and the
 * flows between them via setFlows(), and determine the positions of the texts
 * and the paths of the flows.
 *
 */
public abstract class AbstractResultOverview extends View {

	/**
	 * The different paints needed for painting all the items and arrows.
	 */
	private Paint itemPaint = new Paint();
	/**
	 * Shared by label layouts and leader lines. Size and color are reset for every item in onDraw,
	 * so the values left here belong to the last item drawn.
	 */
	protected TextPaint textPaint = new TextPaint();
	private Paint flowPaint = new Paint();
	private Paint arrowHeadPaint = new Paint();

	/**
	 * Whether the view is in portrait orientation, and whether the items have
	 * to be recalculated.
	 */
	protected boolean orientationPortrait;
	/**
	 * Set only when the window becomes GONE, and cleared in onDraw after items, flows and layouts
	 * are rebuilt.
	 */
	private boolean dirty;

	/**
	 * The size of the small portrait and landscape text.
	 */
	protected int textSizeSmallPortrait = 12;
	protected int textSizeLargePortrait = 12;
	protected int textSizeSmallLandscape = 13;
	protected int textSizeLargeLandscape = 13;

	/**
	 * The values of the given view (set in onSizeChanged()).
	 */
	protected int left, top, width, height;

	/**
	 * The color that is used to paint the background of the scenery.
	 */
	protected int backgroundColor;

	/**
	 * The color of a specific text and the color of a specific text that is
	 * highlighted.
	 */
	protected int textColor;
	protected int textHighlightedColor;

	/**
	 * The size of the diagram. Means the height or width of the outer border.
	 */
	protected float diagramWidth, diagramHeight;

	/**
	 * The position of the middle point of the circle that is set in onSizeChanged().
	 */
	protected float xMp, yMp;

	/**
	 * The max text width factor for all texts. Default is 0.35.
	 */
	protected float textMaxSizeFactor = 0.35f;

	/**
	 * The factor to determine how small/large the inner/outer/text circle
	 * should be. The text depicts the position where the text should be
	 * drawn. The inner factor might always be set smaller than the outer
	 * factor. The text factor might be larger than the outer factor. Some test
	 * values: inner 0.75 outer 0.85 text 0.95.
	 */
	protected float innerPercentileSize = 0.75f;
	protected float outerPercentileSize = 0.85f;
	protected float textPercentileSize = 0.95f;

	/**
	 * The bounds of the outer and inner circle and the radii of the circles.
	 */
	private RectF outerRect, innerRect;
	protected float radiusOuterCircle, radiusInnerCircle, radiusTextCircle;

	/**
	 * The list of all items, that should be included in this circle. The hash
	 * map is needed for the arrows. The arrows connect two items and therefore
	 * it is necessary to find this two items.
	 */
	protected HashMap<String, ResultOverviewItem> items;
	protected List<ResultOverviewArrow> arrows;

	public AbstractResultOverview(Context context) {
		super(context);

        // Items are keyed by string so arrows can look up the two items they connect.
        items = new HashMap<String, ResultOverviewItem>();
        arrows = new ArrayList<ResultOverviewArrow>();

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;

				// Only ACTION_DOWN is consumed, even when no item is hit. Later events of the
				// gesture return false.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ResultOverviewItem item = getItemAtPosition(event.getX(),
							event.getY());

					if (item != null) {
						itemTouched(item);
						invalidate();
					}

					handled = true;
				}

				return handled;
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Portrait fits the circle to the width. Landscape uses the height for both dimensions so
		// the circle fits the short side.
		orientationPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		width = w;
		height = h;
		left = 0;
		top = 0;

		textPaint.setDither(true);
		textPaint.setAntiAlias(true);

		float density = getResources().getDisplayMetrics().density;
		if (orientationPortrait)
			textPaint.setTextSize(textSizeLargePortrait * density);
		else
			textPaint.setTextSize(textSizeLargeLandscape * density);

		if (orientationPortrait) {
			diagramHeight = height;
			diagramWidth = width;

			// With a width of 1000 in portrait, the outer radius is 1000 * 0.85 * 0.5 = 425 and
			// the inner radius is 375. With a height of 1600, the text radius is 760.
			radiusOuterCircle = diagramWidth * outerPercentileSize * 0.5f;
			radiusInnerCircle = diagramWidth * innerPercentileSize * 0.5f;
			radiusTextCircle = diagramHeight * textPercentileSize * 0.5f;
		} else {
			diagramHeight = height;
			diagramWidth = height;

			radiusOuterCircle = diagramHeight * outerPercentileSize * 0.5f;
			radiusInnerCircle = diagramHeight * innerPercentileSize * 0.5f;
			radiusTextCircle = diagramHeight * textPercentileSize * 0.5f;
		}

		// Both rects must exist before the centre is taken from outerRect and before onDraw runs.
		outerRect = createOuterRect();
		innerRect = createInnerRect();

		xMp = outerRect.left + (outerRect.right - outerRect.left) * 0.5f;
		yMp = outerRect.top + (outerRect.bottom - outerRect.top) * 0.5f;

		StaticLayout layout;
		// Label width is a share of the space beside the circle. For a width of 1000 and an outer
		// rect 850 wide: (1000 - 850) * 0.35 = 52.
		int maxTextWidth = (int) ((width - (outerRect.right - outerRect.left)) * textMaxSizeFactor);

		for (ResultOverviewItem item : items.values()) {
			layout = new StaticLayout(item.getLabel(), textPaint, maxTextWidth,
					Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
			item.setLayout(layout);
		}

		// Layouts are assigned before this point so that paths and text positions are computed for
		// items that already have one.
		setFlowPathForEachItem();
		setTextPositionForEachItem();
		invalidate();
	}

	protected abstract RectF createOuterRect();

	protected abstract RectF createInnerRect();

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		if (visibility == GONE) {
			// mark the view dirty so the items are recalculated when it is
			// drawn again
			dirty = true;
			invalidate();
		}
	}

	/**
	 * Draws the items, their labels and the flows between them. If the view
	 * is dirty, the items and flows are recalculated first.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// After the view was GONE, items and flows are rebuilt here. setItems() runs before
		// setFlows() so that flows can find their items in the map.
		if (dirty) {
			// update values
			setItems();
			setFlows();
			StaticLayout layout;
			// Here the width comes from the view's aspect instead of the outer rect. For 1000 x
			// 1600: |1000 - 1600| * 0.35 = 210.
			int maxTextWidth = (int) Math.abs((width - height) * textMaxSizeFactor);
			for (ResultOverviewItem item : items.values()) {
				layout = new StaticLayout(item.getLabel(), textPaint, maxTextWidth,
						Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
				item.setLayout(layout);
			}

			setTextPositionForEachItem();
			setFlowPathForEachItem();

			// Requests one more frame so that the rebuilt data is drawn with fresh positions.
			invalidate();

			dirty = false;
		}

		canvas.drawColor(backgroundColor);

		// draw the items
		Object[] itemCollection = items.values().toArray();
		for (int i = 0; i < itemCollection.length; i++) {
			ResultOverviewItem item = (ResultOverviewItem) itemCollection[i];

			itemPaint.setAntiAlias(true);
			itemPaint.setStyle(Paint.Style.FILL);
			itemPaint.setStrokeWidth(0.5f);
			itemPaint.setColor(item.getColor());

			canvas.drawArc(outerRect, item.getStartAngle(),
					item.getSweepAngle(), true, itemPaint);

			float density = getResources().getDisplayMetrics().density;
			textPaint.setDither(true);
			textPaint.setAntiAlias(true);

			if (item.isHighlighted()) {
				textPaint.setColor(textHighlightedColor);
				if (orientationPortrait)
					textPaint.setTextSize(textSizeLargePortrait * density);
				else
					textPaint.setTextSize(textSizeLargeLandscape * density);
			} else {
				textPaint.setColor(textColor);
				if (orientationPortrait)
					textPaint.setTextSize(textSizeSmallPortrait * density);
				else
					textPaint.setTextSize(textSizeSmallLandscape * density);
			}

			StaticLayout layout = (StaticLayout) item.getLayout();

			canvas.drawLine(item.getXStart(), item.getYStart(),
					item.getXMiddle(), item.getYMiddle(), textPaint);
			canvas.drawLine(item.getXMiddle(), item.getYMiddle(),
					item.getXEnd(), item.getYEnd(), textPaint);

			// Move the canvas, so that the text is written at the correct
			// position
			canvas.save();
			// Draw text, as the end position indicates the end of the text, all
			// texts should be end.
			canvas.translate(item.getXEnd(), item.getYEnd() - layout.getHeight());
			// Labels in the right half (middle angle below 90 or above 270) are aligned right, all
			// others left.
			if (item.getMiddleAngle() < 90f || item.getMiddleAngle() > 270f) {
				textPaint.setTextAlign(Paint.Align.RIGHT);
			} else {
				textPaint.setTextAlign(Paint.Align.LEFT);
			}
			layout.draw(canvas);
			canvas.restore();
		}

		// to be able to see the arrows under the inner circle the circle is
		// painted again after the items are painted
		itemPaint.setColor(backgroundColor);
		// Filling the inner oval with the background turns the pie into a ring. Arrows are drawn
		// afterwards so they stay visible on top of it.
		canvas.drawOval(innerRect, itemPaint);

		flowPaint.setAntiAlias(true);
		flowPaint.setStyle(Paint.Style.STROKE);

		arrowHeadPaint.setAntiAlias(true);
		arrowHeadPaint.setStyle(Paint.Style.STROKE);

		// draw the flows
		for (ResultOverviewArrow flow : arrows) {
			flowPaint.setColor(flow.getColor());
			arrowHeadPaint.setColor(flow.getColor());
			arrowHeadPaint.setStrokeWidth(flow.getStrokeWidth());

			flowPaint.setPathEffect(flow.getPathEffect());
			// When a item of source or destination is touched, the flow should
			// be more visible, therefore the flow gets painted with a different
			// stroke.
			if (flow.getFrom().isHighlighted() || flow.getTo().isHighlighted())
				flowPaint.setStrokeWidth(flow.getStrokeWidth() * 3);
			else
				flowPaint.setStrokeWidth(flow.getStrokeWidth());

			canvas.drawPath(flow.getPath(), flowPaint);

			// draw the arrow head
			float xStart = flow.getEndPointX();
			float yStart = flow.getEndPointY();
			float h = 15; // arrow head length

			// r is the direction from the centre to the flow's end point. Both head lines run 15
			// px (not scaled by density) back toward the centre at ±30°. For an end point straight
			// right of the centre they end about 13 px left and 7.5 px above and below it.
			float r = (float) Math.atan2(yStart - yMp, xStart - xMp);
			float angle1 = (float) (r - Math.PI / 6);
			float angle2 = (float) (r + Math.PI / 6);

			float xEnd1 = (float) (xStart - h * Math.cos(angle1));
			float xEnd2 = (float) (xStart - h * Math.cos(angle2));

			float yEnd1 = (float) (yStart - h * Math.sin(angle1));
			float yEnd2 = (float) (yStart - h * Math.sin(angle2));

			canvas.drawLine(xStart, yStart, xEnd1, yEnd1, arrowHeadPaint);
			canvas.drawLine(xStart, yStart, xEnd2, yEnd2, arrowHeadPaint);
		}
	}

	/**
	 * Get the item at the corresponding position of the touch coordinates. If
	 * no item or item text lies at the position, null is returned.
	 *
	 * @param xtouch
	 *            The position returned from the touchListener.
	 * @param ytouch
	 *            The position returned from the touchListener.
	 * @return The Item at the position xtouch, ytouch.
	 */
	private ResultOverviewItem getItemAtPosition(float xtouch, float ytouch) {

		ResultOverviewItem item = null;

		// first determine the angle the item has in the plot
		float x = Math.abs(xMp - xtouch);
		float y = Math.abs(yMp - ytouch);
		// calculate the distance to the mid point
		float distance = (float) Math.sqrt(x * x + y * y);
		// calculate the angle
		float angleInDegrees;
		if (yMp < ytouch)
			// for upper positions
			angleInDegrees = (float) (Math.acos((xtouch - xMp) / distance) * (180.0d / Math.PI));
		else
			// for lower positions
			angleInDegrees = (float) (360.0d - Math.acos((xtouch - xMp)
					/ distance)
					* (180.0d / Math.PI));

		// determine all items within the distance (range)
		Iterator<ResultOverviewItem> i = items.values().iterator();
		while (i.hasNext()) {
			item = i.next();

			// check first if the touch lies within the ring of the items
			if (distance >= radiusInnerCircle * 0.9f
					&& distance < radiusOuterCircle * 1.3f) {
				float startAngle = item.getStartAngle();
				float endAngle = item.getEndAngle();

				// For those sections, which starts at high degree and end with
				// a large sweep angle, the end angle wraps past 360 degree
				// therefore a touch up to the end angle is checked from the start
				// angle less 360, any other up to the end angle plus 360
				if (item.getSweepAngle() + startAngle > 360) {
					if (angleInDegrees <= endAngle)
						startAngle = endAngle - item.getSweepAngle();
					else
						endAngle = endAngle + 360;
				}

				// and the angle
				if (startAngle <= angleInDegrees && endAngle >= angleInDegrees) {
					// The first match wins. HashMap order is unspecified, so when regions overlap,
					// the item returned is arbitrary.
					return item;
				}
			}

			// check the text
			if (xtouch <= item.getXEnd() && xtouch >= item.getXMiddle()) {
				if (ytouch <= item.getYEnd() + 10
						&& ytouch >= item.getYEnd() - item.getLayout().getHeight()
						- 10) {
					return item;
				}
			} else if (xtouch >= item.getXEnd() && xtouch <= item.getXMiddle()) {
				if (ytouch <= item.getYEnd() + 10
						&& ytouch >= item.getYEnd() - item.getLayout().getHeight()
						- 10) {
					return item;
				}
			}
		}

		// return null if no item is there
		return null;
	}

	/**
	 * Get called when a item is touched.
	 */
	protected abstract void itemTouched(ResultOverviewItem selected);

	/**
	 * Get called when ever the view should determine the items that are shown
	 * in the diagram.
	 */
	protected abstract void setItems();

	/**
	 * Get called when ever the view should determine the flows that are shown
	 * in the diagram.
	 */
	protected abstract void setFlows();

	/**
	 * Get called, when ever the items are created again. This method tells the items
	 * where their y and their x coordinates should start and where they should end the text allocation.
	 */
	protected abstract void setTextPositionForEachItem();

	/**
	 * Get called when ever the items where changed so that the paths of the
	 * flows have to be updated. This class has no information about where
	 * source and sink are located, therefore the path of the flow can only be
	 * changed by informing the class, that the items are changed and that the
	 * flow has to be updated.
	 */
	protected abstract void setFlowPathForEachItem();

}
