/*
 * Runs a formation picker. `load` builds a list of labels, a table of preset layouts, and one grid
 * cell (column, row) per entry 1 to 10 from the current positions of `Projectile` ids 2 to 11.
 * `paint` draws the label buttons, the pitch sprites and a marker on each unlocked entry.
 * `handleKey` either moves the selection and copies a preset into the grid, or, in editing mode,
 * moves the entry under the cursor within fixed bounds. `load` must run before the other two
 * methods. Key 5 outside editing applies the grid and frees every resource, so the screen cannot
 * be used afterwards.
 */
package unnamed;

import app.App;

import java.io.IOException;

import javax.graphics.Display;
import javax.graphics.Painter;

public final class MenuScreen {
	private Glyphs font;
	private SpriteSheet sprites;
	private String[] labels;
	private int topY;
	private int bottomY;
	private int listY;
	private int itemX;
	private int textX;
	/**
	 * Indexed by entry 1 to 10, with [0] the column and [1] the row; slot 0 is never written by
	 * `load`, `paint` or a preset.
	 */
	private byte[][] offsets;
	private byte[] menuData;
	/**
	 * 1 marks an entry whose flags have bit 0x40; such entries get no marker and the edit cursor
	 * skips them.
	 */
	private byte[] locked; 
	private int rowCount=9;
	/**
	 * Starts on the last row, which is the one that enters editing mode.
	 */
	private int selected=8;
	private int cursorRow=1;
	private boolean editing=false;

	public final void paint(Painter painter) {
		int currentY = this.listY;
		for (int i=0 ; i<this.rowCount ; i++) {
			painter.setColor(i == this.selected ? 0xe60003 : 0x355f27);
			painter.fillRect(this.itemX, currentY, 50, 14);
			painter.setColor(0);
			painter.drawRect(this.itemX, currentY, 50, 14);
			this.font.drawString(painter, this.labels[i], this.textX, currentY + 7, 17);
			// Rows are 17 pixels apart and boxes 14 high, leaving a 3 pixel gap.
			currentY += 17;
		}
		this.sprites.draw(painter, 0, 62, this.topY, 0);
		this.sprites.draw(painter, 0, 62, this.topY, 1);
		this.sprites.draw(painter, 3, 62, this.bottomY, 0);
		for (int i= 10; i>0 ; i--) {
			if (this.locked[i] == 0) {
				// Column 2, row 5 is drawn at x 62+12=74 and y `bottomY`-70.
				this.sprites.draw(painter, 2, 62 + (this.offsets[i][0] * 6), this.bottomY - (this.offsets[i][1] * 14), 0);
			}
		}
		if (this.editing) {
			// Drawn after the loop so the cursor sprite lies on top of the entry's marker.
			this.sprites.draw(painter, 4, 62 + (this.offsets[this.cursorRow][0] * 6), this.bottomY - (this.offsets[this.cursorRow][1] * 14), 0);
		}
	}
	
	public final void load() {
		this.labels = App.loadLines("/system.txt", null, 0, null);
		try {
			this.sprites = (new SpriteSheet()).load("/system.spr");
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		this.topY = App.frame.textY;
		// With `topY` 100 the pitch base is at 178 and the list starts at 22; nine rows of 17 end
		// near 175.
		this.bottomY = this.topY + 78;
		this.listY = this.topY - 78;
		// Keeps the 50-wide boxes 5 pixels from the right edge; `textX` is the box centre.
		this.itemX = Display.getWidth() - 55;
		this.textX = (this.itemX + 25);
		this.font = App.font;
		this.menuData = GameLoop.instance.readResource("/system.sys");
		this.offsets = new byte [11][2];
		this.locked = new byte [11];
		for (int i=2 ; i<12 ; i++) {
			Projectile projectile = Projectile.find(Settings.ownSide + 1,i);
			// Position is shifted down 8 bits, then bucketed by 32; targetX 16384 gives 64, then 2.
			this.offsets[i-1][0] = (byte)((projectile.targetX>>8)/32);
			int offsetY = (projectile.targetY >> 8);
			// Mirrors y for the top side so both sides count rows from their own goal line.
			if (Match.topSide() == projectile.side) {
				offsetY = -offsetY;
			}
			if ((projectile.flags & 0x40) > 0) {
				this.locked[i-1] = 1;
			}
			else {
				this.locked[i-1] = 0;
			}
			// Integer division buckets y into rows: y 96 gives (288-96)/32 = 6.
			this.offsets[i-1][1] = (byte)((288-offsetY)/32);
		}
	}

	public final void handleKey(int key) {
		int sel;
		if (!this.editing) {
			// Keys 0 and 2 move up, keys 1 and 3 move down, each wrapping at the ends of the list.
			if ((key == 0) || (key == 2)) {
				--this.selected;
				if (this.selected < 0 ) {
					this.selected = this.rowCount-1;
				}
			}
			if ((key == 1) || (key == 3)) {
				++this.selected;
				if (this.selected > this.rowCount-1 ) {
					this.selected = 0;
				}
			}
			if (key == 4) {
				if (this.selected == this.rowCount-1) {
					this.editing = true;
					// While editing the frame flags are 12; leaving editing sets them back to 9.
					App.frame.flags = 12;
				}
				else {
					sel=this.selected;
					for (int i=1 ; i<11 ; i++) {
						// Each preset takes 20 bytes: ten rows, then ten columns. Preset 2 reads
						// its rows from bytes 40 to 49 and its columns from bytes 50 to 59.
						this.offsets[i][1] = this.menuData[sel*20+(i-1)];
					    this.offsets[i][0] = this.menuData[sel*20+(i+9)];
					}
				}
			}
			if (key == 5) {
				// Applies the grid to the player's own side, using the home or away formation as
				// `Settings.ownSide` is 0 or not.
				GameScreen.layoutFormation(this.offsets, Settings.ownSide + 1, Settings.ownSide == 0 ? Match.homeFormation : Match.awayFormation);
				// Drops all loaded data; any later `paint` or `handleKey` call would dereference
				// these nulls.
				for (int i=0 ; i<this.labels.length ; i++) {
					this.labels[i] = null;
				}
				this.labels = null;
				this.sprites.unload();
				this.sprites = null;
				this.menuData = null;
				for (int i=0 ; i<11 ; i++) {
					this.offsets[i] = null;
				}
				this.offsets = null;
				App.game.extraScreen = null;
				App.game.setState((byte)(12));
			}
		}
		else {
			// Rows stay within 1 to 9 and columns within -7 to 7; a key at a limit does nothing.
			if ((key == 0) && (this.offsets[this.cursorRow][1] < 9)) {
				this.offsets[this.cursorRow][1] = (byte)(this.offsets[this.cursorRow][1] + 1);
			}
			if ((key == 1) && (this.offsets[this.cursorRow][1] > 1)) {
				this.offsets[this.cursorRow][1] = (byte)(this.offsets[this.cursorRow][1] - 1);
			}
			if ((key == 2) && (this.offsets[this.cursorRow][0] > -7)) {
				this.offsets[this.cursorRow][0] = (byte)(this.offsets[this.cursorRow][0] - 1);
			}
			if ((key == 3) && (this.offsets[this.cursorRow][0] < 7)) {
				this.offsets[this.cursorRow][0] = (byte)(this.offsets[this.cursorRow][0] + 1);
			}
			if (key == 4) {
				// advance to the next unlocked row
				do {
					if (++this.cursorRow > 10) {
						this.cursorRow = 1;
					}
				} while (this.locked[this.cursorRow] == 1);
			}
			if (key == 5) {
				this.editing = false;
				App.frame.flags = 9;
			}
		}	
	}
}
