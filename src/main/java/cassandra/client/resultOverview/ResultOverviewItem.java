/*
 * Holds one labelled, coloured entry: three stored screen points (start, middle, end), a start and
 * a sweep angle, and an android text Layout whose size it reports. Start angles are wrapped into 0
 * to 360, middle and end angles are derived from start plus sweep, and compareTo sorts entries by
 * middle angle. A Layout must be set before getWidth or getHeight is called.
 */
package cassandra.client.resultOverview;

import android.text.Layout;

public class ResultOverviewItem implements Comparable<ResultOverviewItem>{
	
	private float xStart;
	private float yStart;
	private float xMiddle;
	private float yMiddle;
	private float xEnd;
	private float yEnd;
	private float startAngle;
	private float sweepAngle;
	private Layout layout;
	private String label;
	private int color;
	private boolean highlighted;
	
	public ResultOverviewItem(String label, int color) {
		this.label = label;
		// A new item sweeps the full circle until setSweepAngle narrows it.
		this.sweepAngle = 360;
		this.color = color;
		this.highlighted = false;
	}
	
	
	float getXStart() {
		return this.xStart;
	}
	
	void setXStart(float xStart) {
		this.xStart = xStart;
	}
	
	float getYStart() {
		return this.yStart;
	}
	
	void setYStart(float yStart) {
		this.yStart = yStart;
	}
	
	float getXMiddle() {
		return this.xMiddle;
	}
	
	void setXMiddle(float xMiddle) {
		this.xMiddle = xMiddle;
	}
	
	float getYMiddle() {
		return this.yMiddle;
	}
	
	void setYMiddle(float yMiddle) {
		this.yMiddle = yMiddle;
	}
	
	float getXEnd() {
		return this.xEnd;
	}
	
	void setXEnd(float xEnd) {
		this.xEnd = xEnd;
	}
	
	float getYEnd() {
		return this.yEnd;
	}
	
	void setYEnd(float yEnd) {
		this.yEnd = yEnd;
	}
	
	int getWidth() {
		return this.layout.getWidth();
	}
	
	
	int getHeight() {
		return this.layout.getHeight();
	}

	float getStartAngle() {
		return startAngle;
	}

	float getMiddleAngle() {
		// Middle is start plus half the sweep, wrapped once: start 350 and sweep 40 give 370,
		// returned as 10. One wrap is enough while the sweep stays within 0 to 360, since the
		// start is already kept in that range.
		float middleAngle = this.getStartAngle() + this.getSweepAngle() * 0.5f;
		if (middleAngle < 0) {
			middleAngle = middleAngle + 360f;
		} else if (middleAngle > 360) {
			middleAngle = middleAngle - 360f;
		}
		return middleAngle;
	}
	
	float getEndAngle() {
		float endAngle = this.getStartAngle() + this.getSweepAngle();
		if (endAngle < 0) {
			endAngle = endAngle + 360f;
		} else if (endAngle > 360) {
			endAngle = endAngle - 360f;
		}
		return endAngle;
	}
	
	void setStartAngle(float startAngle) {
		if (startAngle < 0) {
			// Recurses until the value lies in 0 to 360, e.g. -730 becomes -370, then -10, then
			// 350; both 0 and 360 are kept as given.
			this.setStartAngle(startAngle + 360f);
		} else if (startAngle > 360) {
			this.setStartAngle(startAngle - 360f);
		} else {
			this.startAngle = startAngle;
		}
		
	}

	float getSweepAngle() {
		return sweepAngle;
	}

	void setSweepAngle(float sweetAngle) {
		this.sweepAngle = sweetAngle;
	}

	Layout getLayout() {
		return layout;
	}

	void setLayout(Layout layout) {
		this.layout = layout;
	}
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void switchHighlighted() {
		this.highlighted = !this.highlighted;
	}


	@Override
	public int compareTo(ResultOverviewItem another) {
		float thisAngle = this.getMiddleAngle();
		float anotherAngle = another.getMiddleAngle();
		// Angles above 270 are shifted down by 360, so the order starts just past 270: middles 300
		// and 10 compare as -60 and 10, which puts the 300 item first.
		if (thisAngle > 270) {
			thisAngle = thisAngle - 360;
		}
		if (anotherAngle > 270) {
			anotherAngle = anotherAngle - 360;
		}
		return thisAngle < anotherAngle ? -1 : thisAngle > anotherAngle ? 1 : 0;
	}
}
