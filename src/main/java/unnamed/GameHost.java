/*
 * Describes the screen the UI draws on: size, repaint, graphics and keys.
 */
package unnamed;

public interface GameHost {
	public void repaintScreen();

	public int getWidth();

	public int getHeight();
	
	public void flushGraphics();
	
	public TranslatedGraphics getGraphicsWrapper();

	public KeyState getKeyState();

}
