/*
 * Draws a background image, an optional header message and a bottom bar carrying up to four
 * captions chosen by bits of `flags`. It also runs a deferred action. `load` reads the texts, font
 * and images and computes the layout, and `setMessage` recomputes that layout. `requestAction`
 * shows `texts[4]` and stores an action code, which `paint` dispatches a frame later so the
 * message is drawn first.
 */
package unnamed;

import app.App;

import javax.graphics.Bitmap;
import javax.graphics.Display;
import javax.graphics.Painter;

public final class MessagePanel {
	private byte bgIndex;
	public Bitmap background;
	public Bitmap header;
	public Glyphs font;
	private String message;
	public int headerY;
	public int headerHeight;
	public int barY;
	public int textY;
	public boolean visible;
	public byte flags;
	public String[] texts;
	/**
	 * 0 means idle. `requestAction` sets it to 1, the first `paint` raises it to 2, and the next
	 * `paint` runs the action and resets it.
	 */
	private byte pendingAction=0;
	private byte action;

	public final void paint(Painter painter) {
		if (this.background != null) {
			// Centred horizontally by passing half the display width with anchor 17.
			painter.drawImageAligned(this.background, Display.getWidth()>>1,0,17);
		}
		if (this.visible) {
			if (this.header != null) {
				if (this.font != null) {
					painter.drawImageAligned(this.header, 0, 0, 0);
					this.font.drawString(painter, this.message, 5, 12, 16);
				}
			}
		}
		if (this.flags != 0) {
			if (this.font != null) {
				// The local `barY` hides the field: a black line is drawn at `headerY` and a
				// yellow one a pixel above it.
				int barY = this.headerY;
				painter.setColor(0);
				painter.drawLine(0, barY, Display.getWidth(),barY);
				--barY;
				painter.setColor(0xffff00);
				painter.drawLine(0, barY, Display.getWidth(),barY);
				// Bits 1 and 4 place text on the left and bits 2 and 8 on the right, so setting
				// both bits of a side overlaps the two captions.
				if ((this.flags & 1) > 0) {
					this.font.drawString(painter, this.texts[0], 2, barY+3, 0);
				}
				if ((this.flags & 2) > 0) {
					this.font.drawString(painter, this.texts[1], Display.getWidth()-2, barY+3, 2);
				}
				if ((this.flags & 8) > 0) {
					this.font.drawString(painter, this.texts[2], Display.getWidth()-2, barY+3, 2);
				}
				if ((this.flags & 4) > 0) {
					this.font.drawString(painter, this.texts[3], 2, barY+3, 0);
				}
			}
		}
		// the requested action runs one frame after it was requested
		if (this.pendingAction == 2) {
			this.pendingAction = 0;
			// Action codes other than 0, 2, 3 and 4 clear the pending state and do nothing.
			switch (this.action) {
			case 0:
				App.mainMenu.showMenu();
				break;
			case 2:
				this.setMessage(App.game.texts[37]);
				// Bar flags 3 show `texts[0]` on the left and `texts[1]` on the right.
				this.flags = 3;
				Settings.phase = 12;
				break;
			case 3:
				App.game.setState((byte) 10);
				break;
			case 4:
				System.gc();
				App.setScene((byte) 2);
			}
		}
		if (this.pendingAction > 0) {
			++this.pendingAction;
		}
	}

	public final void load() {
		this.texts = App.loadLines("/back.txt", null, 0, null);
		this.font = new Glyphs("/font_head.fnt");
		this.background = GameLoop.loadImage("/fond"+this.bgIndex+".png");
		this.header = GameLoop.loadImage("/cabecera.png");
		// With height 320, `maxAdvance` 12 and a 20-pixel header, `headerY` is 304, `barY` 284 and
		// `textY` 20+142 = 162.
		this.headerY = Display.getHeight() - this.font.maxAdvance - 4;
		this.headerHeight = this.header.getHeight();
		this.barY = this.headerY - this.headerHeight;
		this.textY = this.headerHeight + (this.barY >> 1);
	}

	public final void setMessage(String text) {
		// The null checks let this run before `load`; the layout fields are then left as they are.
		if (this.font != null) {
			this.headerY = Display.getHeight() - this.font.maxAdvance - 4;
		}
		if (this.header != null) {
			this.headerHeight = this.header.getHeight();
			this.barY = this.headerY - this.headerHeight;
			this.textY = this.headerHeight + (this.barY >> 1);
		}
		if (text == null) {
			this.visible = false;
			this.message = null;
		}	
		else {
			this.visible = true;
			this.message = text;
		}
	}

	/**
	 * Clears the header message and the bar.
	 */
	public final void clear() {
		this.setMessage(null);
		this.flags = 0;
	}

	public final void requestAction(byte action) {
		this.action = action;
		this.pendingAction = 1;
		this.setMessage(this.texts[4]);
		// Hides the bar captions while the action is pending.
		this.flags = 0;
	}

	public final void toggleBackground() {
		if (this.bgIndex == 0) {
			this.bgIndex = 1;
		}
		else {
			this.bgIndex = 0;
		}
		// Releases the old image before loading the other so both are not held at once.
		this.background = null;
		System.gc();
		this.background = GameLoop.loadImage("/fond"+this.bgIndex+".png");
	}

	public MessagePanel() {
		try {
			// Index 0 makes `load` read "/fond0.png".
			this.bgIndex = 0;
		}
		catch (Exception exception) {
		}
		this.visible = false;
	}
}
