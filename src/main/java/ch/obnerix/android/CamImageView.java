/*
 * Overlays text and shapes on an image, choosing what to draw in onDraw from the constructor
 * values. When timestamp is positive and maxState is positive, it draws a header: an hour label, a
 * date, or only a divider line, picked by state. Otherwise, unless state is -1, it draws a
 * translucent band with a marker coloured by sensor type, then an HH:mm time. All sizes are dp
 * values scaled by the display density in onDraw.
 */
package ch.obnerix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ImageView that draws a date or hour header, or a time stamp with a
 * coloured sensor-type marker, on top of the image.
 */
public class CamImageView extends ImageView {
	/**
	 * Shared formatters using the default locale and time zone; onDraw reaches them through
	 * formatHour and formatHourMinute.
	 */
	private static final SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
	private static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
	/**
	 * Marker colours that onDraw picks from sensorType; colorGray is the fallback for any unlisted
	 * type.
	 */
	private static final int colorGreen = Color.rgb(39, 148, 19);
	private static final int colorPink = Color.rgb(246, 25, 134);
	private static final int colorYellow = Color.rgb(240, 207, 9);
	private static final int colorSalmon = Color.rgb(252, 126, 125);
	private static final int colorBrown = Color.rgb(146,  87, 17);
	private static final int colorGray = Color.rgb(124, 124, 124);
	/**
	 * state and maxState choose the onDraw branch: header mode needs maxState > 0, and state -1
	 * suppresses all drawing in marker mode.
	 */
	private final int state;
	private final int maxState;
	private final long timestamp;
	private final String sensorType;
	private final String label;
	private boolean highlighted;
	/**
	 * Stays -1 until setSelection is called.
	 */
	private int selection = -1;
	
	/**
	 * Header-mode constructor; if maxState1 <= 0 or timestamp1 <= 0, onDraw falls through to
	 * marker mode instead.
	 */
	public CamImageView(Context context, int state1, int maxState1, long timestamp1, String sensorType1) {
		super(context);
		state = state1;
		maxState = maxState1;
		timestamp = timestamp1;
		sensorType = sensorType1;
		label = "";
	}
	
	/**
	 * Marker-mode constructor: maxState -1 fails the header check, and state 0 passes the state !=
	 * -1 check, so onDraw draws the sensor band and time.
	 */
	public CamImageView(Context context, long timestamp1, String sensorType1, String label1) {
		super(context);
		state = 0;
		maxState = -1;
		timestamp = timestamp1;
		sensorType = sensorType1;
		label = label1;
	}
	
	/**
	 * Layout-inflation constructor: timestamp 0 fails the header check and sensorType is empty, so
	 * onDraw draws only the HH:mm text for epoch 0.
	 */
	public CamImageView(Context context, AttributeSet attrs) {
		super(context ,attrs);
		state = 0;
		maxState = 0;
		timestamp = 0;
		sensorType = "";
		label = "";
	}
	
	public CamImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context ,attrs ,defStyle);
		state = 0;
		maxState = 0;
		timestamp = 0;
		sensorType = "";
		label = "";
	}
	
	/**
	 * Builds a new formatter on every call; four or more E letters give the full weekday name, as
	 * in "Monday, 03.06.2024". Any exception leaves the "xx" placeholder.
	 */
	private static String formatDate(long timestamp) {
		String res = "xx";
		try {
			SimpleDateFormat dateformat = new SimpleDateFormat("EEEEEEE, dd.MM.yyyy");
			res = dateformat.format(new Date(timestamp));
		} catch(Exception ignore) {}
		return res;
	}
	
	/**
	 * Keeps only the hour and appends ":00" plus the localized clock word, so 14:37 becomes "14:00
	 * " followed by that word; "xx" on failure.
	 */
	private String formatHour(long ts) {
		String res = "xx";
		try {
			Date date = new Date(ts);
			res = hourFormat.format(date) + ":00 " + getResources().getString(R.string.clock);
		} catch(Exception ignore) {}
		return res;
	}
	
	/**
	 * Same as formatHour but keeps minutes, e.g. 14:37 gives "14:37 " plus the clock word.
	 */
	private String formatHourMinute(long ts) {
		String res = "xx";
		try {
			Date date = new Date(ts);
			res = hourMinuteFormat.format(date) + " " + getResources().getString(R.string.clock);
		} catch(Exception ignore) {}
		return res;
	}
	
	public final String getLabel() {
		return label;
	}
	
	public final void  setSelection(int value) {
		selection = value;
	}
	
	public final void setHighlighted(boolean value) {
		highlighted = value;
	}
	
	public final boolean getHighlighted() {
		return highlighted;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each dp value v becomes (int)(v * s + 0.5f), which rounds; with density 2.0, 28 dp gives
		// 56.5, truncated to 56 px.
		float s = getResources().getDisplayMetrics().density;
		
		// Header mode; the state checks below are ordered, so state == maxState wins even when
		// maxState is 1.
		if (timestamp > 0L && maxState > 0) {
			// create an object that ensure painting or writing text
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.TRANSPARENT);
			p.setStyle(Paint.Style.FILL);
			p.setColor(Color.DKGRAY);
			Typeface tp = Typeface.create("Roboto", Typeface.NORMAL);
			p.setTypeface(tp);
			
			if (state == maxState) {
				// Hour label at 28 dp, right-aligned so the text ends at x = 145 dp on the 42 dp
				// baseline.
				p.setTextSize((int) (28 * s + 0.5f));
				p.setTextAlign(Paint.Align.RIGHT);
				int x = (int) (145 * s + 0.5f);
				int y = (int) (42 * s + 0.5f);
				canvas.drawText(formatHour(timestamp), x, y, p);
				int startX = 0;
				// Horizontal divider from x 0 to 200 dp at y 51 dp, drawn with the dark gray
				// paint.
				int stopX = (int) (200 * s + 0.5f);
				int boxMinY = (int) (51 * s + 0.5f);
				int boxMaxY = boxMinY;
				canvas.drawLine(startX, boxMinY, stopX, boxMaxY, p);
			} else if (state == 1) {
				// Date line at 14 dp, left-aligned 4 dp from the edge.
				p.setTextSize((int) (14 * s + 0.5f));
				int x = (int) (4 * s + 0.5f);
				int y = (int) (42 * s + 0.5f);
				canvas.drawText(formatDate(timestamp), x, y, p);
				int startX = 0;
				int stopX = (int) (200 * s + 0.5f);
				int boxMinY = (int) (51 * s + 0.5f);
				int boxMaxY = boxMinY;
				canvas.drawLine(startX, boxMinY, stopX, boxMaxY, p);
			} else if (state > 1 && state < 5) {
				int startX = 0;
				int stopX = (int) (200 * s + 0.5f);
				int boxMinY = (int) (51 * s + 0.5f);
				int boxMaxY = boxMinY;
				canvas.drawLine(startX, boxMinY, stopX, boxMaxY, p);
			} 
		} else if (state != -1) {
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.WHITE);
			p.setTextSize((int) (18 * s + 0.5f));
			Typeface tp = Typeface.create("Roboto", Typeface.NORMAL);
			p.setTypeface(tp);
			p.setStyle(Paint.Style.FILL_AND_STROKE);
		    p.setAntiAlias(true);
			
			// The band and marker appear only for a non-empty sensorType; a null sensorType from
			// the first constructor would throw here.
			if (!sensorType.equalsIgnoreCase("")) {
				// Transparent rectangle behind sensorname
				Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
				p2.setStyle(Paint.Style.FILL_AND_STROKE);
			    p2.setAntiAlias(true);
			    p2.setColor(Color.BLACK);
			    // Alpha 70 of 255 makes the black band mostly see-through over the image.
			    p2.setAlpha(70);
				// --------------------------	
				Path path = new Path();
				path.setFillType(Path.FillType.EVEN_ODD);
				// Band rectangle spanning x 3 to 158 dp and y 95 to 118 dp.
				path.moveTo((int) (3 * s + 0.5f), (int) (95 * s + 0.5f)); // Top left corner
				path.lineTo((int) (158 * s + 0.5f), (int) (95 * s + 0.5f)); // top right corner
				path.lineTo((int) (158 * s + 0.5f), (int) (118 * s + 0.5f)); // bottom right corner
				path.lineTo((int) (3 * s + 0.5f), (int) (118 * s + 0.5f)); // bottom left corner
				path.lineTo((int) (3 * s + 0.5f), (int) (95 * s + 0.5f)); // back to start of the line
				path.close();
			    canvas.drawPath(path, p2);
			    
			    /*
				 * Small rectangle at the left edge, coloured by sensor type
				 */
				Path path2 = new Path();
				// Square from x 3 to 27 dp over the same vertical span, placed over the band's
				// left end.
				path2.setFillType(Path.FillType.EVEN_ODD);
				path2.moveTo((int) (3 * s + 0.5f), (int) (95 * s + 0.5f)); // Top left corner
				path2.lineTo((int) (27 * s + 0.5f), (int) (95 * s + 0.5f)); // top right corner
				path2.lineTo((int) (27 * s + 0.5f), (int) (118 * s + 0.5f)); // bottom right corner
				path2.lineTo((int) (3 * s + 0.5f), (int) (118 * s + 0.5f)); // bottom left corner
				path2.lineTo((int) (3 * s + 0.5f), (int) (118 * s + 0.5f));
				path2.close();
				
				// Matching ignores case, so "pir" and "PIR" both give pink; any other value gives
				// gray.
				if (sensorType.equalsIgnoreCase("M0")){
					p.setColor(colorGreen);
				} else if (sensorType.equalsIgnoreCase("A0")){
					p.setColor(colorBrown);
				} else if (sensorType.equalsIgnoreCase("IO0")){
					p.setColor(colorYellow);
				} else if (sensorType.equalsIgnoreCase("IO1")){
					p.setColor(colorSalmon);
				} else if (sensorType.equalsIgnoreCase("PIR")){
					p.setColor(colorPink);
				} else {
					p.setColor(colorGray);
				}
				// Drawn with the text paint p, which now carries the sensor colour; p2 below is
				// used for the time.
				canvas.drawPath(path2, p);
			}
			
			Paint p2 = new Paint();
			p2.setColor(Color.WHITE);
			p2.setStyle(Paint.Style.FILL);
			p2.setTypeface(tp);
			p2.setAntiAlias(true);
			p2.setTextSize((int) (18 * s + 0.5f));
			// The time's baseline at 114 dp sits inside the 95 to 118 dp band, starting 74 dp from
			// the left.
			int hmX = (int) (74 * s + 0.5f);
			int hmY = (int) (114 * s + 0.5f);
			canvas.drawText(formatHourMinute(timestamp), hmX, hmY, p2);
		}
	}
}
