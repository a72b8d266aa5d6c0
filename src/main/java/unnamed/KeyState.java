/*
 * Tracks key presses as bits in one int: onKeyPressed maps platform key codes to a bit and a
 * display character, onKeyReleased clears the bit, and callers poll with isDown, consume or
 * isTapped. Two codes often share one bit. The held flag lets a direction key keep registering in
 * isTapped after its bit is consumed.
 */
package unnamed;

public final class KeyState {
	private boolean repeated, held, started;
	private char lastChar;
	private int pressedBits;
	private int lastKey;

	/**
	 * repeated is true only when the same bit is recorded twice in a row.
	 */
	private void recordKey(int keyBit) {
		pressedBits |= keyBit;
		if (lastKey == keyBit) {
			if (repeated == false)
				repeated = true;
		} else
			repeated = false;
		lastKey = keyBit;
	}

	public final void releaseBits(int bits) {
		pressedBits &= ~bits;
	}

	public final void reset() {
		pressedBits = 0;
	}

	public final boolean isDown(int bits) {
		return (pressedBits & bits) != 0;
	}

	/**
	 * True if any of the given bits is down, and then clears all of them, so each press is
	 * reported once.
	 */
	public final boolean consume(int bits) {
		if (isDown(bits)) {
			releaseBits(bits);
			return true;
		}
		return false;
	}

	/**
	 * The argument is compared with lastKey, which stores a bit, so keyCode must be a bit mask; a
	 * held direction key keeps returning true after its bit is consumed.
	 */
	public final boolean isTapped(int keyCode) {
		return consume(keyCode) || (keyCode == lastKey && held);
	}

	/**
	 * Once any key has been released, started stays true and every direction press sets held;
	 * before that, only a repeated press does.
	 */
	private void updateRepeat() {
		if (started) {
			held = true;
			return;
		}
		if (repeated)
			held = true;
		else
			held = false;
	}

	public final void onKeyPressed(int keyCode) {
		// Codes not listed leave lastChar at 'V' and record no bit.
		lastChar = 'V';
		switch (keyCode) {
		case -31:
		case -7:
			recordKey(262144);
			lastChar = 'B';
			held = false;
			break;
		case -5:
		case 13:
			recordKey(131072);
			lastChar = 'O';
			held = false;
			break;
		case -4:
		case 39:
			recordKey(32768);
			lastChar = 'R';
			updateRepeat();
			break;
		case -3:
		case 37:
			recordKey(16384);
			lastChar = 'L';
			updateRepeat();
			break;
		case -2:
		case 40:
			recordKey(8192);
			lastChar = 'D';
			updateRepeat();
			break;
		case -1:
		case 38:
			recordKey(4096);
			lastChar = 'U';
			updateRepeat();
			break;
		case 42:
			recordKey(1024);
			lastChar = '*';
			held = false;
			break;
		case 35:
			recordKey(2048);
			lastChar = '#';
			held = false;
			break;
		case 48:
			recordKey(1);
			lastChar = '0';
			held = false;
			break;
		case 49:
			recordKey(2);
			lastChar = '1';
			held = false;
			break;
		case 50:
			recordKey(4);
			lastChar = '2';
			held = false;
			break;
		case 51:
			recordKey(8);
			lastChar = '3';
			held = false;
			break;
		case 52:
			recordKey(16);
			lastChar = '4';
			held = false;
			break;
		case 53:
			recordKey(32);
			lastChar = '5';
			held = false;
			break;
		case 54:
			recordKey(64);
			lastChar = '6';
			held = false;
			break;
		case 55:
			recordKey(128);
			lastChar = '7';
			held = false;
			break;
		case 56:
			recordKey(256);
			lastChar = '8';
			held = false;
			break;
		case 57:
			recordKey(512);
			lastChar = '9';
			held = false;
			break;
		}
	}

	public final char getLastChar() {
		return lastChar;
	}

	public final void onKeyReleased(int keyCode) {
		if (!started)
			started = true;
		// Any release clears held, which ends auto-repeat for whichever key was pressed last.
		held = false;
		switch (keyCode) {
		case -31:
		case -7:
			releaseBits(262144);
			break;
		case -5:
		case 13:
			releaseBits(131072);
			break;
		case -4:
		case 39:
			releaseBits(32768);
			break;
		case -3:
		case 37:
			releaseBits(16384);
			break;
		case -2:
		case 40:
			releaseBits(8192);
			break;
		case -1:
		case 38:
			releaseBits(4096);
			break;
		case 42:
			releaseBits(1024);
			break;
		case 35:
			releaseBits(2048);
			break;
		case 48:
			releaseBits(1);
			break;
		case 49:
			releaseBits(2);
			break;
		case 50:
			releaseBits(4);
			break;
		case 51:
			releaseBits(8);
			break;
		case 52:
			releaseBits(16);
			break;
		case 53:
			releaseBits(32);
			break;
		case 54:
			releaseBits(64);
			break;
		case 55:
			releaseBits(128);
			break;
		case 56:
			releaseBits(256);
			break;
		case 57:
			releaseBits(512);
			break;
		}
	}
}
