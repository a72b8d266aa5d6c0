/*
 * Holds one shared plain dialog and one shared two-label dialog, both using the popup background
 * and button image from a lazily loading ImageCache. init must run first, because the constructor
 * reads the static canvas to size and center the dialogs. Each getter clears the text, resets
 * state and reapplies layout and decoration before returning the same object, so anything a
 * previous caller set is wiped.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class DialogManager {
	private BannerPanel plainDialog;
	private ConfirmDialog labelDialog;
	private ImageCache imageSet = ImageCache
			.of((buttonImagePaths));
	private static GameHost canvas;
	private static DialogManager instance;
	private static final String[] buttonLabels = { "确定", "取消" };
	private static final String[] buttonImagePaths = { "/common/popup-bg.png",
			"/common/popup-btn.png" };

	/**
	 * Assigns canvas before constructing the instance because the constructor and the layout
	 * methods read it; getInstance returns null until this runs.
	 */
	public static void init(GameHost canvas) {
		DialogManager.canvas = canvas;
		instance = new DialogManager();
	}

	public static DialogManager getInstance(){
		return instance;
	}
	
	// image 0 is the popup background, image 1 the button image
	private DialogManager() {
		plainDialog = new BannerPanel(canvas);
		layoutPlainDialog(plainDialog);
		decorateConfirm(plainDialog);
		plainDialog.resetBlink(0);
		labelDialog = new ConfirmDialog(canvas);
		layoutLabelDialog(labelDialog);
		decorateLabels(labelDialog);
		labelDialog.reset();
	}

	public final BannerPanel getPlainDialog() {
		this.plainDialog.setText(null);
		this.plainDialog.resetBlink(0);
		layoutPlainDialog(this.plainDialog);
		decorateConfirm(this.plainDialog);
		return this.plainDialog;
	}

	private void decorateConfirm(BannerPanel dialog) {
		dialog.setIcon(imageSet.getImage(1), (short) 60, (short) 0,
				(short) 60, (short) 27);
		dialog.setIconGap((short) 5);
		dialog.setIconLabel("确定");
		dialog.setIconColor(0xFFFFFF);
	}

	private void layoutPlainDialog(BannerPanel dialog) {
		Image image = imageSet.getImage(0);
		dialog.setBackground(image);
		// Subtraction binds tighter than >>, so this centers the background: a 240-wide canvas and
		// a 200-wide image give x = 20.
		dialog.setPosition(canvas.getWidth() - image.getWidth() >> 1, canvas
				.getHeight()
				- image.getHeight() >> 1);
		this.plainDialog.setBounds(18, 35, 245, 96);
		dialog.setTextColor(0xFFFFFF);
	}

	/**
	 * Returns the single shared ConfirmDialog after clearing its text and reapplying layout and
	 * the labels from buttonLabels.
	 */
	public final ConfirmDialog getLabelDialog() {
		this.labelDialog.setText(null);
		this.labelDialog.reset();
		layoutLabelDialog(this.labelDialog);
		decorateLabels(this.labelDialog);
		return this.labelDialog;
	}

	private void decorateLabels(ConfirmDialog dialog) {
		dialog.setIcon(imageSet.getImage(1), 60, 27);
		dialog.setIconGap((short) 5);
		dialog.setLabels(buttonLabels);
		dialog.setLabelColor(0xFFFFFF);
	}

	private void layoutLabelDialog(ConfirmDialog dialog) {
		Image image = imageSet.getImage(0);
		dialog.setBackground(image);
		dialog.setPosition(canvas.getWidth() - image.getWidth() >> 1, canvas
				.getHeight()
				- image.getHeight() >> 1);
		dialog.setTextColor(0xFFFFFF);
		dialog.setBounds(18, 35, 245, 96);
	}
}
