package com.elnotor.svg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * Draws an SVG sized to the canvas and passes the enabled and pressed state to every path.
 */
public class SVGDrawable extends Drawable {

	private final String LOG_TAG = getClass().getCanonicalName();
	private SVG svg;
	private boolean pressed;
	private boolean enabled;

	

	/**
	 * Constructor that takes a SVG object and draws it on given bounds. 
	 * @param svg input SVG object
	 */
	public SVGDrawable(SVG svg) {
		this.svg = svg;
		this.enabled = true;
		this.pressed = false;
	}

	/**
	 * Until the first state change the drawable counts as enabled and not pressed.
	 */
	public SVGDrawable(InputStream inputStream) {
		this.enabled = true;
		this.pressed = false;
		createSVG(inputStream);
	}

	public SVGDrawable(Context context, int resourceId) {
		this.enabled = true;
		this.pressed = false;
		createSVG(context, resourceId);
	}

	/*
	 * (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#isStateful()
	 */
	@Override
	public boolean isStateful() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.graphics.drawable.Drawable#onStateChange(int[])
	 */
	@Override
	protected boolean onStateChange(int[] states) {

		// State is rebuilt from scratch on each call, so a state set without state_enabled means
		// disabled.
		super.onStateChange(states);
		pressed = false;
		enabled = false;

		for (int state : states) {
			if (state == android.R.attr.state_pressed)
				pressed = true;
			if (state == android.R.attr.state_enabled) {
				enabled = true;
			}
		}

		// Always reports a change, even when the state is the same.
		return true;
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void draw(final Canvas canvas) {

		if (this.svg == null)
			return;
		// Sizes come from the canvas, not from getBounds(). A zero-sized canvas draws nothing.
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		if (width == 0 || height == 0)
			return;
		this.svg.draw(canvas, width, height, enabled, pressed);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	/*
	 * Set the SVG image data via resource identifier.
	 * @param resourceId
	 */
	protected void createSVG(Context context, int resourceId) {
		// A non-positive id leaves svg null, so draw() does nothing.
		if (resourceId > 0)
			this.svg = new SVG(context, resourceId);
		else
			this.svg = null;
	}

	/*
	 * Set the SVG image data via input stream.
	 * @param inputStream
	 */
	protected void createSVG(InputStream inputStream) {
		if (inputStream != null)
			this.svg = new SVG(inputStream);
		else
			this.svg = null;
	}
}
