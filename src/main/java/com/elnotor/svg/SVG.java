package com.elnotor.svg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/**
 * Builds a list of paths from an SVG document's svg, g and path tags. Width and height come from
 * the 3rd and 4th viewBox numbers, rounded, otherwise from the width and height attributes,
 * otherwise 1.
 */
public class SVG {

	private final String LOG_TAG = getClass().getSimpleName();
	private int width;
	private int height;
	private List<Path> paths;


	/**
	 * Both constructors call initialize() before parsing, so the paths list exists and a subclass
	 * override runs before any tag is read.
	 */
	public SVG(Context context, int fileResourceId) {
		initialize();
		parseData(context, fileResourceId);
	}

	public SVG(InputStream stream) {
		initialize();
		parseData(stream);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Paths are drawn in the order their tags appeared in the document.
	 */
	public void draw(Canvas canvas, int width, int height, boolean isEnabled, boolean isPressed) {
		for (Path path : paths) {
			path.draw(canvas, width, height, isEnabled, isPressed);
		}
	}

	/**
	 * Only the first path in document order whose contains(x, y) is true is recoloured. Returns
	 * that path's bounds, or null when no path matches.
	 */
	public RectF updatePath(int color, float x, float y) {
		Path touchedPath = null;
		for (Path path : paths)
			if (path.contains(x, y)) {
				touchedPath = path;
				break;
			}
		RectF invalidateFrame = null;
		if (touchedPath != null) {
			touchedPath.setFillColor(color);
			invalidateFrame = touchedPath.getBounds();
		}
		return invalidateFrame;
	}

	/**
	 * Subclasses can do something even before the data has been parsed.
	 */
	protected void initialize() {
		this.paths = new ArrayList<Path>();
	}

	/**
	 * Parsing SVG data from raw resources.
	 * @param context
	 * @param fileResourceId
	 */
	protected void parseData(Context context, int fileResourceId) {

		// A resource id of 0 is never valid on Android. Returning here leaves paths empty and
		// width and height at 0.
		if (context == null || fileResourceId == 0)
			return;
		// Any failure, including a missing resource, is swallowed and leaves the SVG empty.
		try (InputStream is = context.getResources().openRawResource(fileResourceId)) {
			parseData(is);
		} catch (Exception e) {
		}

	}

	/**
	 * Parsing SVG data from input stream. The input stream should contains the valid xml data.
	 * @param stream
	 */
	protected void parseData(InputStream stream) {

		if (stream == null)
			return;

		XmlPullParser parser;
		try {
			parser = Xml.newPullParser();
			// With namespace processing on, getName() returns the local name without a prefix, and
			// getAttributeValue(null, ...) matches only attributes that have no namespace.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(stream, null);

			int eventType = parser.getEventType();
			int fillColor = 0, strokeColor = 0;//保存group上的颜色 当path上的颜色不存在时使用
			// The colours of the enclosing groups, restored as each inner group closes.
			List<int[]> groupColors = new ArrayList<int[]>();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if (tagName.equalsIgnoreCase("svg")) {
						String widthValue = parser.getAttributeValue(null, "width");
						String heightValue = parser.getAttributeValue(null, "height");
						String rect = parser.getAttributeValue(null, "viewBox");
						if (rect != null) {
							// Use regex pattern to find numbers from value "0 0 600 600" or "0 0 600.5 600.5"
							Pattern pattern = Pattern.compile("\\d*\\.?\\d+");
							Matcher matcher = pattern.matcher(rect);
							List<Integer> matches = new ArrayList<Integer>();
							while (matcher.find()) {
								try {
									// A number is rounded to the nearest int.
									Integer match = Math.round(Float.parseFloat(matcher.group(0)));
									matches.add(match);
								} catch (Exception e) {
									// Just cannot parse
								}
							}
							if (matches.size() >= 4) {
								width = matches.get(2).intValue();
								height = matches.get(3).intValue();
							}
						}
						// Width is still 0 only when the viewBox is absent or short. A "px" suffix
						// is stripped, and a missing or non-integer value gives 1.
						if (width == 0)
							width = Utils.parseInt(widthValue, 1);
						if (height == 0)
							height = Utils.parseInt(heightValue, 1);
					} else if (tagName.equalsIgnoreCase("g")) {
						groupColors.add(new int[] {fillColor, strokeColor});
						// A group without its own colour keeps the enclosing group's.
						String hexColor = parser.getAttributeValue(null, "fill");
						fillColor = Utils.parseColor(hexColor, fillColor);
						String strokeColorValue = parser.getAttributeValue(null, "stroke");
						strokeColor = Utils.parseColor(strokeColorValue, strokeColor);
					} else if (tagName.equalsIgnoreCase("path")) {
						String hexColor = parser.getAttributeValue(null, "fill");
						int color = Utils.parseColor(hexColor, Color.TRANSPARENT);
						// Transparent is 0, so a missing fill, "none" or a transparent fill all
						// fall back to the enclosing group's fill.
						if (color == Color.TRANSPARENT && fillColor != Color.TRANSPARENT) {
							color = fillColor;
						}

						String strokeColorValue = parser.getAttributeValue(null, "stroke");
						int pathStrokeColor = Utils.parseColor(strokeColorValue, Color.TRANSPARENT);
						if (pathStrokeColor == Color.TRANSPARENT && strokeColor != Color.TRANSPARENT) {
							pathStrokeColor = strokeColor;
						}
						float opacity = Utils.parseFloat(parser.getAttributeValue(null, "opacity"), 1f);
						String data = parser.getAttributeValue(null, "d");
						// The Size holds width and height as known at this tag. A path before the
						// svg tag gets 0 by 0.
						Path path = new Path(color, pathStrokeColor, opacity, data, new Size(width, height));
						paths.add(path);
					}
					break;
				case XmlPullParser.END_TAG:
					String endTagName = parser.getName();
					// Closing a g brings back the enclosing group's colours, or none at the top.
					if (endTagName.equalsIgnoreCase("g")) {
						int[] colors = groupColors.remove(groupColors.size() - 1);
						fillColor = colors[0];
						strokeColor = colors[1];
					}
				}

				// An unknown colour name makes Utils.parseColor throw. That exception ends the
				// loop, and the paths added so far are kept.
				eventType = parser.next();
			}

		} catch (Exception exception) {
		}
	}
}
