/*
 * Lazily loads images from a fixed path list and caches each one on its first getImage;
 * releaseImage or releaseAll drops the references so the next request reloads from the path.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageCache {
	private String[] paths;
	private Image[] images;

	private ImageCache(String[] paths) {
		this.paths = paths;
		images = new Image[paths.length];
	}

	public static ImageCache of(String[] paths) {
		return new ImageCache(paths);
	}

	private static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			e.printStackTrace();
			// A load failure prints the stack trace and becomes an unchecked RuntimeException
			// carrying the path, so getImage callers need no try.
			throw new RuntimeException("加载图片(" + path + ")失败, " + e.getMessage());
		}
	}

	public final Image getImage(int index) {
		if (images[index] == null)
			images[index] = loadImage(paths[index]);
		return images[index];
	}

	public final void releaseImage(int index) {
		images[index] = null;
	}

	public final void releaseAll() {
		if (images != null) {
			for (int i = 0; i < images.length; ++i)
				images[i] = null;
		}
	}
}
