package com.talritia.b10vilgax;

public class TextField {
	// text modes

	public static final int MODE_SMALL = 0;
	public static final int MODE_CAPITALS = 1;
	public static final int MODE_NUMERIC = 2;
	public static final int STATE_WAITING = 1;
	public static final int STATE_SCROLLING_CHAR = 2;
	/**
	 * Rows are indexed by mode, columns by keyCode; getKeySigns needs keyCode 0-9 and mode 0-2.
	 */
	private final static String[][] SIGNS = {
			{ " 0", ".?!,()1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7",
					"tuv8", "wxyz9" },
			{ " 0", ".?!,()1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7",
					"TUV8", "WXYZ9" },
			{ "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" } };
	/**
	 * Static, so all TextFields share one mode, and every constructor resets it for all of them.
	 */
	private static int mode;
	private final int TIME_SCROLLING = 1000;
	private String text;
	long lastKeyTime = 0;
	public int state = STATE_WAITING;

	public TextField() {
		this("");
	}

	public TextField(String s) {
		this(s, MODE_SMALL);
	}

	public TextField(String s, int md) {
		text = s;
		mode = md;
	}

	public String getKeySigns(int keyCode) {
		return SIGNS[mode][keyCode];
	}

	public void wrapMode() {
		// Cycles small, capitals, numeric, then back to small.
		mode = (mode + 1) % 3;
		state = STATE_WAITING;
	}

	public static int getMode() {
		return mode;
	}

	public String getText() {
		return text;
	}

	public void setText(String s) {
		text = s;
	}

	public void eraseLastChar() {
		if (text.length() > 0) {
			text = text.substring(0, text.length() - 1);
		}
	}

	public void goToNextChar() {
		lastKeyTime = 0;
		state = STATE_WAITING;
	}

	/**
	 * Resets the state to waiting when no key was pressed recently.
	 * 
	 * @param now
	 *            current time in ms
	 */
	public synchronized void updateState(long now) {
		// A lastKeyTime of 0 means no scroll key since goToNextChar, so the next press starts a
		// new letter.
		if (lastKeyTime == 0 || (lastKeyTime + TIME_SCROLLING) < now) {
			// we can't scroll because too much time has gone since last pressed
			state = STATE_WAITING;
		}
	}

	public int getState() {
		return state;
	}

	private synchronized boolean actualKeyPressed(int key, int gameKey) {
		String oldText = text;

		// game keys KEY_UP/KEY_DN and keys 9/15 scroll the last letter
		if (gameKey == MainCanvas.KEY_UP
				|| gameKey == MainCanvas.KEY_DN
				|| key == 9 || key == 15) {

			// update last key press time
			long now = System.currentTimeMillis();
			// A press within TIME_SCROLLING (1000 ms) of the previous one edits the last letter
			// instead of appending.
			if (lastKeyTime != 0 && (lastKeyTime + TIME_SCROLLING) >= now) {
				// we can scroll because we're in time
				state = STATE_SCROLLING_CHAR;
			} else {
				// we can't scroll because too much time has gone since last
				// pressed
				state = STATE_WAITING;
			}
			// Set on every scroll press, so each press restarts the 1000 ms window.
			lastKeyTime = now;

			// if we are waiting, add an "A"
			if (state == STATE_WAITING) {
				// A new letter always starts at 'A'. KEY_UP or key 9 then steps forward,
				// and the other scroll keys step back.
				text += "A";
				state = STATE_SCROLLING_CHAR;
			} else if (state == STATE_SCROLLING_CHAR) {
				// get last character of text
				char currentCharacter = text.charAt(text.length() - 1);

				// update character

				if (gameKey == MainCanvas.KEY_UP
						|| key == 9)
					currentCharacter++;
				else
					currentCharacter--;

				// Wraps within A-Z: one step past 'Z' gives 'A', one step before 'A' gives 'Z'.
				if (currentCharacter < 'A') {
					currentCharacter = 'Z';
				} else if (currentCharacter > 'Z') {
					currentCharacter = 'A';
				}

				// change replace last letter by the new
				text = text.substring(0, text.length() - 1) + currentCharacter;
			}
			// Text that holds only whitespace is reset to empty.
			if (text.trim().length() == 0) {
				// if text is a void, clear it because we only put spaces
				text = "";
			}
		} else {

			// Any other key ends the current letter, so the next scroll key appends a new one.
			goToNextChar();
		}

		return !text.equals(oldText); // true if text has changed
	}

	public synchronized boolean keyPressed(int keyCode, int gameKey) {
		return actualKeyPressed(keyCode, gameKey);
	}

	/**
	 * Process key pressed for operational keys. The text is never changed here.
	 * 
	 * @param key
	 *            The pressed key.
	 * @param gameKey
	 *            Not used here.
	 */

	public synchronized boolean keyPressedDefaultOperationalKeys(int key,
			int gameKey) {
		// Text is not touched, so this always returns false.
		String oldText = text;

		return !text.equals(oldText); // true if text has changed
	}
}
