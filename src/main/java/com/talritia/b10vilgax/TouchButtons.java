package com.talritia.b10vilgax;

public class TouchButtons {
	/** Action associated to button */
	private int action;
	/** Type of the button */
	private int type = 0;
	/** Define button action availability */
	public static final byte BUTTON_TYPE_ALL = 1;
	public static final byte BUTTON_TYPE_MENU = 2;
	public static final byte BUTTON_TYPE_GAME = 3;
	
	public int current = 0;
	/**
	 * Holds rx, ry, rw, rh in constructor order; paint passes them to drawRect in that order.
	 */
	public int[] rect = new int[4];
	
	public TouchButtons(int rx, int ry, int rw, int rh, int action, int type, int current)
	{
		rect[0] = rx;
		rect[1] = ry;
		rect[2] = rw;
		rect[3] = rh;
		this.action = action;
		this.type = type;
		this.current = current;
	}
	
	/**
	 * Get button action
	 * 
	 * @return The action
	 */
	public int getTouchButtonsAction() {
		return action;
	}

	/**
	 * Get the button define
	 * 
	 * @return The button rect
	 */
	public int[] getTouchButtonRect() {
		// Returns the field itself, so a caller's writes change the button's bounds.
		return rect;
	}

	/**
	 * Get button type
	 * 
	 * @return The button type
	 */
	public int getTouchButtonType() {
		return type;
	}
	
	public int getTouchButtonCurrent() {
		
		return current;
	}
	
	/**
	 * Outlines the button in white; no fill or label is drawn.
	 */
	public void paint(Graphics g)
	{
		g.setColor(0xffffff);
		g.drawRect(rect[0], rect[1], rect[2], rect[3]);
	}
	

}
