/*
 * Runs the competition side of the game for 32 teams: a setup menu, team picking, round menus with
 * results and standings, save and load slots, and the steps into and back out of a match. setState
 * moves Settings.phase on and prepares each phase. keyPressed turns a key into an action and calls
 * setState or the menu helpers, and paint draws what the current phase needs. All competition data
 * sits in static Settings fields, above all outcomes, which holds one packed int per match for
 * each round, next to teams, order, pairTables and bonusBits, so the helpers pass results through
 * those fields rather than through return values. In mode 0, selectGroup swaps outcomes between
 * eight group tables and one knockout table, so code that reads outcomes must first select the
 * right table.
 */
package unnamed;

import app.App;

import java.io.IOException;

import javax.graphics.Bitmap;
import javax.graphics.Display;
import javax.graphics.Painter;

public final class GameScreen extends Scene {
	/**
	 * Team names indexed by team id 0..31, read from /pais.txt in start.
	 */
	private String[] countryNames;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Bit set of picked teams in two ints: the word is id >> 4 and the bit is id - 16 for ids
	 * above 16, id otherwise, so team 20 is bit 4 of word 1 and team 16 is bit 16 of word 1, which
	 * keeps every id on its own bit.
	 */
	private int[] pickedSlots = new int[2];
	/**
	 * Number of Settings.teams slots filled on the pick screen; Settings.teams[pickCount] doubles
	 * as the board cursor.
	 */
	private int pickCount;
	private SpriteSheet menuSprites;
	/**
	 * X of the pick-screen portrait: the screen center in mode 0, 40 otherwise, mirrored on the
	 * right as screenWidth minus this value.
	 */
	private int leftColumnX;
	/**
	 * Bottom line of the pick-screen portraits, 18 pixels above the board.
	 */
	private int rowHeight;
	/**
	 * Top-left corner of the board of 8 columns by 4 rows, one cell per team, centered
	 * horizontally.
	 */
	private short selectorX;
	private short cellWidth;
	private short cellHeight;
	private short selectorY;
	private Bitmap[] portraits;
	/**
	 * One byte per team from /select.tip that picks the image file of that team's portrait.
	 */
	private byte[] selectTips;
	private Glyphs fontDefault;
	private Glyphs fontWhite, fontYellow;
	/**
	 * Image drawn under a team's name, with the skill bars painted over it.
	 */
	private Bitmap hability;
	/**
	 * Standings table painted once when phase 5 starts and afterwards only copied to the screen.
	 */
	private Bitmap resultImage;
	/**
	 * Team the cursor left on its last move; in mode 1 player two is moved onto it when player one
	 * lands on player two's team.
	 */
	private byte previousTeam;
	/**
	 * Results-list scroll: offset in pixels, signed step per paint, and the offset at which a
	 * downward step turns back.
	 */
	private int scrollOffset;
	private int scrollSpeed;
	private int scrollLimit;
	/**
	 * Vertical distance between menu items: 30, or 24 in the six-item round menu.
	 */
	private int menuSpacing;
	/**
	 * Top y of the results list and its height, counted as 42 pixels per match.
	 */
	private int columnIndex;
	private int columnSize;
	/**
	 * Width revealed so far per menu item during the slide-in run by drawSlots; an item is shown
	 * whole once this reaches arrowWidth.
	 */
	private short[] scores;
	/**
	 * Half the width and half the height of the item image, which holds two frames one above the
	 * other.
	 */
	private short arrowWidth;
	private byte arrowHeight;
	private Bitmap arrowImage;
	/**
	 * Choice lists per menu item; optionIndex holds the current choice of each item, and
	 * subMenuOptions the count choices of each mode.
	 */
	private String[][] menuOptions;
	private String[][] subMenuOptions;
	private byte[] optionIndex;
	private byte optionCount;
	private byte cursorIndex;
	/**
	 * Bit r hides menu item r and keeps the cursor off it.
	 */
	private byte disabledMask;
	/**
	 * Per save slot, the saved mode plus one, or 0 for an empty slot.
	 */
	private byte[] slotStatus;
	/**
	 * Height revealed so far in each of the ten bands of the opening wipe; animStartIndex and
	 * animEndIndex bound the bands still growing.
	 */
	private byte[] animOffsets;
	private boolean animating = true;
	private byte animStartIndex;
	private byte animEndIndex;
	/**
	 * While true keyPressed ignores keys; buildMenu sets it and drawSlots clears it once every
	 * item is fully shown.
	 */
	private boolean disabled;
	public String[] texts;
	public MenuScreen extraScreen;
	private short columnSpacing;

	public GameScreen() {
		animOffsets = new byte[10];
		animStartIndex = 0;
		animEndIndex = 0;
		slotStatus = new byte[4];
		// Reads byte 2 of each slot header, which a save sets to the mode plus one, so buildMenu
		// can label the four slots.
		for (int i = 0; i < 4; i++) {
			byte[][] records = GameLoop.readRecords("slot" + i);
			if (records != null) {
				slotStatus[i] = records[0][2];
				// Only the status byte is kept, so the rows are dropped at once.
				for (int j = 0; j < records.length; j++) {
					records[j] = null;
				}
			}
		}
	}

	/**
	 * Moves to a phase and prepares it. Cases 6 and 7 fall through into 3 and case 12 switches to
	 * 16, so Settings.phase, set last, can differ from the argument. The cases rewrite shared
	 * Settings fields and rely on what earlier phases left there; case 10, for example, expects
	 * the round already paired, and case 11 expects the match goals in Match.
	 */
	public synchronized void setState(byte phase) {
		System.gc();
		switch (phase) {
		case 0:
			cursorIndex = 0;
			Settings.competitionUnderWay = false;
			App.frame.setMessage(texts[6]);
			App.frame.flags = (byte) 3;
			// Setup menu of four items: mode, count, match length and legs.
			buildMenu(4, phase);
			break;
		case 1: {
			App.frame.setMessage(texts[8]);
			// optionIndex holds the setup choices in item order; the legs choice becomes layout 1
			// or 2.
			byte modeSel = optionIndex[0];
			byte playerSel = optionIndex[1];
			byte roundsSel = optionIndex[2];
			byte legs = (byte) (optionIndex[3] + 1);
			Settings.roundDone = false;
			Settings.mode = modeSel;
			Settings.playerCount = playerSel;
			// Maps menu choice 0..3 to 2, 5, 10 or 15, which later becomes Match.duration.
			switch (roundsSel) {
			case 0:
				Settings.rounds = 2;
				break;
			case 1:
				Settings.rounds = 5;
				break;
			case 2:
				Settings.rounds = 10;
				break;
			case 3:
				Settings.rounds = 15;
				break;
			}
			Settings.layout = legs;
			pickedSlots[0] = 0;
			pickedSlots[1] = 0;
			pickCount = 0;
			Settings.selectedTeam = -1;
			selectTips = GameLoop.instance.readResource("/select.tip");
			// order lists team ids by draw place, and each group is four places in a row, so this
			// starting order puts teams 0..3 in the first group.
			Settings.order = new byte[32];
			for (byte r = 0; r < 32; r++)
				Settings.order[r] = r;
			Settings.roundIndex = Settings.unlockedRound = 0;
			Settings.bonusBits = null;
			switch (Settings.mode) {
			case 0:
				// The count choice becomes 1 or 2 here, and only 2 shuffles the draw.
				Settings.playerCount++;
				if (Settings.playerCount == 2)
					for (byte r = 0; r < 32; r++) {
						// Swaps place r with place r plus App.random(32), wrapped past 31; for
						// example r 30 and a roll of 5 give 35, which wraps to place 3.
						byte shift = (byte) (r + App.random(32));
						if (shift > 31) {
							shift -= 32;
						}
						byte swap = Settings.order[r];
						Settings.order[r] = Settings.order[shift];
						Settings.order[shift] = swap;
					}
				portraits = new Bitmap[1];
				leftColumnX = screenWidth >> 1;
				Settings.points = new byte[4];
				Settings.wins = new byte[4];
				Settings.draws = new byte[4];
				Settings.losses = new byte[4];
				Settings.goalDiff = new short[4];
				// The player's group always has four teams, and mode 0 runs three group rounds and
				// four knockout rounds, seven in all.
				Settings.playerCount = 4;
				Settings.roundCount = 7;
				Settings.splitIndex = 7;
				break;
			case 1:
				leftColumnX = 40;
				portraits = new Bitmap[2];
				Settings.playerCount = 2;
				break;
			case 2:
				leftColumnX = 40;
				portraits = new Bitmap[2];
				// Shift binds looser than plus, so count choices 0, 1 and 2 give 4, 8 and 16
				// teams, and splitIndex becomes the number of knockout rounds, 2, 3 or 4, doubled
				// below for two legs.
				Settings.playerCount = (byte) (1 << Settings.playerCount + 2);
				switch (Settings.playerCount) {
				case 4:
					Settings.splitIndex = 2;
					break;
				case 8:
					Settings.splitIndex = 3;
					break;
				case 16:
					Settings.splitIndex = 4;
					break;
				}
				Settings.roundCount = (byte) (Settings.layout == 1 ? Settings.splitIndex
						: Settings.splitIndex << 1);
				break;
			case 3:
				leftColumnX = 40;
				portraits = new Bitmap[2];
				// Count choices 0..4 give 4, 6, 8, 10 or 12 teams; a single round robin needs
				// teams minus one rounds, doubled for two legs, so 6 teams over two legs play 10
				// rounds.
				Settings.playerCount = (byte) (4 + (Settings.playerCount << 1));
				Settings.points = new byte[Settings.playerCount];
				Settings.wins = new byte[Settings.playerCount];
				Settings.draws = new byte[Settings.playerCount];
				Settings.losses = new byte[Settings.playerCount];
				Settings.goalDiff = new short[Settings.playerCount];
				Settings.splitIndex = (byte) (Settings.playerCount - 1);
				Settings.roundCount = (byte) (Settings.layout == 1 ? Settings.splitIndex
						: Settings.splitIndex << 1);
				break;
			}
			Settings.teams = new byte[Settings.playerCount];
			// Slot 0 starts on team 0, and in mode 1 slot 1 starts on team 28.
			loadPortrait(0, 0);
			if (Settings.mode == 1)
				loadPortrait(1, 28);
			break;
		}
		case 2:
			App.frame.setMessage(texts[40]);
			App.frame.flags = (byte) 1;
			break;
		// Results list: if its height exceeds barY it starts at the header and scrolls from an
		// offset of -24; otherwise it is centered on textY and stays still.
		case 4:
			App.frame.flags = (byte) 2;
			columnSize = Settings.outcomes[Settings.roundIndex].length * 42;
			columnIndex = App.frame.textY - (columnSize >> 1);
			scrollLimit = columnSize - App.frame.barY;
			if (scrollLimit > 0) {
				columnIndex = App.frame.headerHeight;
				scrollSpeed = 1;
				scrollOffset = -24;
			} else {
				scrollSpeed = 0;
				scrollOffset = 0;
			}
			break;
		case 5: {
			fontWhite = new Glyphs("/sf_white.fnt");
			fontYellow = new Glyphs("/sf_yellow.fnt");
			App.frame.flags = (byte) 2;
			try {
				// The shown round counts only when it is already played, as an earlier round or a
				// finished competition; otherwise the table stops at the round before, and for
				// round 0 that leaves every count at zero.
				if (Settings.roundIndex < Settings.unlockedRound
						|| Settings.roundDone)
					tallyStandings(Settings.roundIndex);
				else {
					tallyStandings(Settings.roundIndex - 1);
				}
				int[][] colors = { { 466432, 863234 },
						{ 2049552, 3497767 } };
				// A 10-pixel header plus 11 pixels per team for the row and its divider, with a
				// spare line for the bottom border; 4 teams give 55 pixels.
				int h = (Settings.playerCount + 1) * 11;
				Bitmap bitmap = Bitmap.create(170, h);
				Painter painter = bitmap.getPainter();
				int y = 0;
				byte[] order = standingsOrder(Settings.points, Settings.goalDiff);
				Glyphs font = fontYellow;
				painter.setColor(colors[0][0]);
				painter.fillRect(0, 0, 15, 10);
				// Header cells are all 70 wide and each later one paints over the rest of the one
				// before, leaving columns at 15, 85, 100, 115, 130 and 145.
				drawLabelCell(painter, "", colors[0][0], 0, 0, 0xf, 10, 0, 0,
						font);
				drawLabelCell(painter, texts[22], colors[0][0], 15, 0, 70, 10,
						3, 16, font);
				drawLabelCell(painter, texts[23], colors[0][0], 85, 0, 70, 10,
						7, 17, font);
				drawLabelCell(painter, texts[24], colors[0][0], 100, 0, 70, 10,
						7, 17, font);
				drawLabelCell(painter, texts[25], colors[0][0], 115, 0, 70, 10,
						7, 17, font);
				drawLabelCell(painter, texts[26], colors[0][0], 130, 0, 70, 10,
						7, 17, font);
				drawLabelCell(painter, texts[27], colors[0][0], 145, 0, 70, 10,
						12, 17, font);
				y += 10;
				for (int r = 0; r < Settings.playerCount; r++) {
					// Rows alternate the two color pairs and the white and yellow fonts.
					byte rowColor = (byte) (r & 0x1);
					Glyphs rowFont;
					if (rowColor == 0) {
						rowFont = fontWhite;
					} else {
						rowFont = fontYellow;
					}
					// order maps rank to a slot of Settings.teams, and that slot gives the team id
					// for the name.
					byte team = order[r];
					drawLabelCell(painter, new StringBuffer().append(r + 1)
							.toString(), colors[rowColor][0], 0, y, 0xf, 10, 7, 17,
							rowFont);
					drawLabelCell(painter, countryNames[Settings.teams[team]],
							colors[rowColor][1], 15, y, 70, 10, 3, 16, rowFont);
					drawLabelCell(painter, new StringBuffer().append(
							Settings.points[team]).toString(), colors[rowColor][0], 85,
							y, 0xf, 10, 7, 17, rowFont);
					drawLabelCell(painter, new StringBuffer().append(
							Settings.wins[team]).toString(), colors[rowColor][1], 100,
							y, 0xf, 10, 7, 17, rowFont);
					drawLabelCell(painter, new StringBuffer().append(
							Settings.draws[team]).toString(), colors[rowColor][0], 115,
							y, 0xf, 10, 7, 17, rowFont);
					drawLabelCell(painter, new StringBuffer().append(
							Settings.losses[team]).toString(), colors[rowColor][1], 130,
							y, 0xf, 10, 7, 17, rowFont);
					drawLabelCell(painter, new StringBuffer().append(
							Settings.goalDiff[team]).toString(), colors[rowColor][0],
							145, y, 25, 10, 12, 17, rowFont);
					y += 10;
					painter.setColor(0);
					painter.drawLine(0, y, 170, y);
					y++;
				}
				painter.setColor(0);
				painter.drawRect(0, 0, 169, h - 1);
				resultImage = bitmap;
			} catch (Exception exception) {
			}
			break;
		}
		case 6: {
			// New competition: the player's team is the one in slot 0.
			Settings.competitionUnderWay = true;
			Settings.myTeam = Settings.teams[0];
			// The player's group is its draw place divided by four.
			for (int i = 0; i < 32; i++) {
				if (Settings.order[i] == Settings.myTeam) {
					Settings.group = (byte) (i >> 2);
					break;
				}
			}
			Settings.roundIndex = 0;
			Settings.unlockedRound = 0;
			byte teamCount = Settings.playerCount;
			byte mode = Settings.mode;
			byte roundCount = Settings.roundCount;
			int[][] tempTable = new int[roundCount][];
			switch (mode) {
			case 0:
				buildPairTables();
				// Mode 0 keeps all results in pairTables, and outcomes starts as the player's
				// group table.
				tempTable = Settings.pairTables[Settings.group];
				Settings.bonusBits = new int[7];
				break;
			case 1:
				break;
			case 2:
				tempTable = new int[roundCount][];
				tempTable[0] = new int[teamCount >> 1];
				Settings.bonusBits = new int[Settings.splitIndex];
				// Single legs halve the match count each round, so 16 teams give 8, 4, 2 and 1;
				// two legs repeat each size, giving 8, 8, 4, 4, 2, 2, 1, 1.
				if (Settings.layout == 1) {
					for (int i = 1; i < roundCount; i++) {
						tempTable[i] = new int[tempTable[i - 1].length >> 1];
					}
				} else {
					tempTable[1] = new int[teamCount >> 1];
					for (int i = 2; i < roundCount; i++) {
						if ((i & 0x1) == 0) {
							tempTable[i] = new int[tempTable[i - 1].length >> 1];
						} else {
							tempTable[i] = new int[tempTable[i - 1].length];
						}
					}
				}
				break;
			case 3:
				// Every league round has half the team count of matches and one bonusBits word.
				tempTable = new int[roundCount][teamCount >> 1];
				Settings.bonusBits = new int[roundCount];
				break;
			}

			Settings.outcomes = tempTable;
			if (Settings.mode == 0) {
				// Copies the player's group into Settings.teams before the pairing in case 7 reads
				// it.
				selectGroup(Settings.group);
			}
		}
			// a new tournament continues like the next round
		case 7:
			Settings.roundIndex = Settings.unlockedRound;
			// Standings are refreshed only where they exist, in the league and the mode 0 group
			// stage.
			if (Settings.mode == 3 || Settings.mode == 0 && Settings.roundIndex < 3)
				tallyStandings(Settings.roundIndex);
			if (Settings.mode == 0)
				if (Settings.roundIndex < 3) {
					// Each of the eight groups gets its pairings while its own table and teams are
					// selected; the player's group is selected again afterwards so the menu shows
					// it.
					for (int i = 0; i < 8; i++) {
						selectGroup(i);
						fillPairings(Settings.roundIndex);
					}
					selectGroup(Settings.group);
				} else {
					selectGroup(8);
					fillPairings(Settings.roundIndex);
				}
			else
				fillPairings(Settings.roundIndex);
			// Falls into the round menu, which is also the phase recorded.
			phase = 3;
			// then shows the round menu
		case 3:
			cursorIndex = 0;
			App.frame.setMessage(texts[Settings.mode]);
			App.frame.flags = (byte) 3;
			disabledMask = 0;
			if (Settings.mode == 2)
				disabledMask = 10;
			if (Settings.mode == 0)
				if (Settings.roundIndex < 3) {
					disabledMask = 0;
				} else {
					disabledMask = 10;
				}
			updateMask();
			// Round menu of six items: round, group, results, standings, save, and play or
			// continue.
			buildMenu(6, phase);
			break;
		case 8:
			App.frame.setMessage(texts[28]);
			App.frame.flags = (byte) 3;
			cursorIndex = 0;
			disabledMask = 0;
			buildMenu(4, phase);
			break;
		case 9:
			App.frame.setMessage(texts[32]);
			App.frame.flags = (byte) 3;
			cursorIndex = 0;
			buildMenu(4, phase);
			break;
		case 10:
			try {
				App.stopMusic();
				Match.knockout = false;
				Match.secondLeg = false;
				if (Settings.mode == 0) {
					if (Settings.roundIndex < 3) {
						selectGroup(Settings.group);
					} else {
						Match.knockout = true;
						selectGroup(8);
					}
				}
				// findLastIndex finds the player's match in this round and leaves it unpacked in
				// pairBuf, which supplies both sides below.
				byte lastDone = findLastIndex();
				if (Settings.mode == 2) {
					Match.knockout = true;
					// On a return leg the first leg sits at the same index one round earlier with
					// the sides swapped, so its away goals are the current home side's first-leg
					// score.
					if (Settings.layout == 2 && (Settings.roundIndex & 0x1) != 0) {
						Match.secondLeg = true;
						unpackOutcome(Settings.pairBuf,
								(byte) (Settings.roundIndex - 1), lastDone);
						Match.firstLegScore[0] = Settings.pairBuf[3];
						Match.firstLegScore[1] = Settings.pairBuf[2];
					}
				}
				// The first-leg lookup overwrote pairBuf, so the player's current match is
				// unpacked again before the sides are read.
				findLastIndex();
				byte[] sides = GameLoop.instance.readResource("/vs.pal");
				byte home = Settings.pairBuf[0];
				byte away = Settings.pairBuf[1];
				if (home == Settings.myTeam)
					Settings.ownSide = 0;
				else {
					Settings.ownSide = 1;
				}
				// two bits per pairing choose the alternate kit of each team
				byte kit = (byte) (sides[(home << 3) + away / 4] >> (away % 4 << 1) & 0x3);
				// Each home team owns 8 bytes of the table and each byte covers four away teams,
				// so home 5 and away 13 read byte 43 shifted by 2; bit 0 then adds 32 to the away
				// id in lastPair and bit 1 adds 32 to the home id.
				Settings.lastPair[0] = home;
				Settings.lastPair[1] = away;
				if ((kit & 0x1) > 0)
					Settings.lastPair[1] += 32;
				if ((kit & 0x2) > 0)
					Settings.lastPair[0] += 32;
				String[] names = App.loadLines("/spais.txt", null, 0, null);
				Match.homeName = names[Settings.pairBuf[0]];
				Match.awayName = names[Settings.pairBuf[1]];
				byte[] system = GameLoop.instance.readResource("/system.sys");
				byte[] tactics = GameLoop.instance.readResource("/estra.sys");
				byte[][] stats1 = new byte[11][2];
				byte[][] stats2 = new byte[11][2];
				// Each team's byte in /estra.sys picks a 20-byte block of /system.sys: bytes
				// 10..19 fill column 0 and bytes 0..9 column 1 for rows 1..10, while row 0 stays
				// zero.
				int homeBase = tactics[Settings.pairBuf[0]] * 20;
				int awayBase = tactics[Settings.pairBuf[1]] * 20;
				for (int i = 0; i < 10; i++) {
					stats1[i + 1][0] = system[homeBase + i + 10];
					stats1[i + 1][1] = system[homeBase + i];
					stats2[i + 1][0] = system[awayBase + i + 10];
					stats2[i + 1][1] = system[awayBase + i];
				}
				layoutFormation(stats1, 1, Match.homeFormation);
				layoutFormation(stats2, 2, Match.awayFormation);
				// Match length comes from the setup choice, 2, 5, 10 or 15.
				Match.duration = Settings.rounds;
				for (int i = 0; i < names.length; i++) {
					names[i] = null;
				}
				GameLoop.instance.keyState = 0;
				System.gc();
				Match.finished = false;
				App.setScene((byte) 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 11: {
			App.playMusic("menu", -1);
			App.frame.setMessage(texts[38]);
			App.frame.flags = (byte) 1;
			if (Settings.mode == 0 && Settings.roundIndex < 3) {
				for (int i = 0; i < 8; i++) {
					selectGroup(i);
					// Every match of the round, the player's included, first gets a random score.
					// In the group stage all eight groups are simulated by switching the active
					// table with selectGroup, then switching back.
					simulateScores();
				}
				selectGroup(Settings.group);
			} else {
				simulateScores();
			}
			// lastDone is the player's match index in this round.
			byte lastDone = findLastIndex();
			// Only the goal bytes are cleared, so both team bytes stay. The simulated score that
			// simulateScores gave the player's match is replaced by the real one.
			Settings.outcomes[Settings.roundIndex][lastDone] &= 0xFFFF0000;
			Settings.outcomes[Settings.roundIndex][lastDone] |= (Match.homeGoals & 0xFF) << 8;
			Settings.outcomes[Settings.roundIndex][lastDone] |= Match.awayGoals & 0xFF;

			Settings.matchWon = true;
			Settings.roundDone = false;
			// Each match owns bits 2i and 2i+1 of its word, so match 3 clears with ~(3 << 6); in
			// two-leg play the word is per tie, at roundIndex >> 1.
			int shift = lastDone << 1;
			int mask = ~(3 << shift);
			// The simulated score's penalty winner goes too; a real shoot-out sets it below.
			if (Settings.bonusBits != null)
				Settings.bonusBits[Settings.layout == 2 ? Settings.roundIndex >> 1 : Settings.roundIndex] &= mask;
			// A single match ends the competition here.
			if (Settings.mode == 1) {
				Settings.roundDone = true;
				Settings.competitionUnderWay = false;
				break;
			}
			// Matches that settle a tie: mode 2 single legs or return legs, and mode 0 from round
			// 3 on. A first leg passes both blocks, leaving matchWon true and roundDone false, so
			// play goes on to the return leg.
			if (Settings.mode == 2 && (Settings.layout == 1
					|| (Settings.roundIndex & 0x1) != 0)
					|| Settings.mode == 0 && Settings.roundIndex > 2) {
				// A shoot-out took place if either penalty count is non-zero; 1 records the home
				// side as winner and 2 the away side, and in two-leg play only the return leg
				// stores it.
				if (Match.homePenalties != 0 || Match.awayPenalties != 0) {
					if (Settings.layout == 2) {
						if ((Settings.roundIndex & 0x1) != 0) {
							Settings.bonusBits[Settings.roundIndex >> 1] &= mask;
							Settings.bonusBits[Settings.roundIndex >> 1] |= Match.homePenalties > Match.awayPenalties ? 1 << shift
									: 2 << shift;
						}
					} else {
						Settings.bonusBits[Settings.roundIndex] &= mask;
						Settings.bonusBits[Settings.roundIndex] |= Match.homePenalties > Match.awayPenalties ? 1 << shift
								: 2 << shift;
					}
				}
				Settings.matchWon = false;
				// 0 is the home side and 1 the away side; a level tie goes to penalties.
				byte winner = (byte) (Match.lead() > 0 ? 0
						: Match.lead() < 0 ? 1
								: Match.homePenalties > Match.awayPenalties ? 0 : 1);
				// The player won as home team (top byte) when side 0 won, or as away team (second
				// byte) when side 1 won.
				if (Settings.outcomes[Settings.roundIndex][lastDone] >> 24 == Settings.myTeam
						&& winner == 0
						|| (Settings.outcomes[Settings.roundIndex][lastDone] >> 16 & 0xff) == Settings.myTeam
						&& winner == 1)
					Settings.matchWon = true;
				// A loss ends the run, and so does a win in the last round.
				if (!Settings.matchWon
						|| Settings.roundIndex == Settings.roundCount - 1)
					Settings.roundDone = true;
				break;
			}
			// After the last group round or the last league round the table decides: the league
			// leader, or in mode 0 either of the top two, counts as a win; the league always ends
			// here, the group stage only on a loss.
			if (Settings.mode == 0 && Settings.roundIndex == 2
					|| Settings.mode == 3
					&& Settings.roundIndex == Settings.roundCount - 1) {
				Settings.matchWon = false;
				tallyStandings(Settings.roundIndex);
				byte[] indices = standingsOrder(Settings.points,
						Settings.goalDiff);
				if ((Settings.teams[indices[0]] == Settings.myTeam)
						|| (Settings.teams[indices[1]] == Settings.myTeam && Settings.mode == 0))
					Settings.matchWon = true;
				if (Settings.mode == 3 || !Settings.matchWon)
					Settings.roundDone = true;
			}
			break;
		}
		case 12:
			cursorIndex = 0;
			buildMenu(4, phase);
			App.frame.requestAction((byte) 2);
			// Settings.phase is recorded as 16, not 12.
			phase = 16;
			break;
		case 13:
			Settings.competitionUnderWay = false;
			// stop sets texts to null, so it is read again before texts[44] is used.
			if (texts == null) {
				texts = App.loadLines("/competition.txt", null, 0, null);
			}
			System.gc();
			App.frame.clear();
			App.frame.setMessage(texts[44]);
			App.setScene((byte) 3);
			App.frame.flags = (byte) 1;
			App.frame.visible = true;
			break;
		// Shown when the competition ended without a win: texts[41] is wrapped to the screen width
		// minus 16 and stored as the only menu item, which drawScreen prints line by line.
		case 14:
			Settings.competitionUnderWay = false;
			clearMenuTexts();
			menuOptions = new String[1][];
			menuOptions[0] = App.loadLines(null, fontDefault, screenWidth - 16, texts[41]);
			break;
		case 15:
			App.frame.setMessage(texts[45]);
			App.frame.flags = (byte) 9;
			extraScreen = new MenuScreen();
			extraScreen.load();
			break;
		case 16:
			App.stopMusic();
			System.gc();
			App.frame.requestAction((byte) 3);
			break;
		default:
			break;
		}
		Settings.phase = phase;
	}

	/**
	 * selectorX is computed here as well as in start because it needs both screenWidth, read here,
	 * and cellWidth, read in start.
	 */
	public final boolean enter() {
		screenWidth = Display.getWidth();
		screenHeight = Display.getHeight();
		disabledMask = 0;
		selectorX = (short) ((screenWidth >> 1) - (cellWidth << 2) + 1);
		return true;
	}

	public final void pause() {
	}

	public final void update() {
	}

	/**
	 * Allocates the mode 0 tables: 0..7 hold each group's three rounds of two matches, and 8 holds
	 * the knockout with rows 3..6 of 8, 4, 2 and 1 matches, so a knockout row's index equals its
	 * round number and rows 0..2 stay null. Fresh int arrays are all zero, which the |= packing in
	 * fillPairings and simulateScores needs.
	 */
	private static void buildPairTables() {
		Settings.pairTables = new int[9][][];
		for (byte r = 0; r < 8; r = (byte) (r + 1)) {
			Settings.pairTables[r] = new int[3][];
			for (byte s = 0; s < 3; s = (byte) (s + 1))
				Settings.pairTables[r][s] = new int[2];
		}
		Settings.pairTables[8] = new int[7][];
		Settings.pairTables[8][3] = new int[8];
		for (byte r1 = 4; r1 < 7; r1 = (byte) (r1 + 1))
			Settings.pairTables[8][r1] = new int[Settings.pairTables[8][r1 - 1].length >> 1];
	}

	/**
	 * Loads names, texts, fonts, images and the skill table; the cell size below is read from the
	 * select sprite sheet, so that sheet is loaded first.
	 */
	public final void start() {
		super.start();
		countryNames = App.loadLines("/pais.txt", null, 0, null);
		texts = App.loadLines("/competition.txt", null, 0, null);
		fontDefault = App.font;
		try {
			menuSprites = new SpriteSheet().load("/select.s");
		} catch (IOException iOException) {
		}
		// Cell width is frame 1's posY plus one and cell height its width plus one, both cut to
		// byte range.
		cellWidth = (short) (byte) (menuSprites.frames[1].posY + 1);
		cellHeight = (short) (byte) (menuSprites.frames[1].width + 1);
		selectorX = (short) ((screenWidth >> 1) - (cellWidth << 2) + 1);
		// The board's four rows end 6 pixels above headerY.
		selectorY = (short) (App.frame.headerY - 6 - (cellHeight << 2));
		rowHeight = selectorY - 18;
		arrowImage = GameLoop.loadImage("/botones.png");
		arrowHeight = (byte) (arrowImage.getHeight() >> 1);
		arrowWidth = (short) (arrowImage.getWidth() >> 1);
		hability = GameLoop.loadImage("/hab.png");
		Settings.skillTable = GameLoop.instance.readResource("/hability.bin");
	}

	/**
	 * Drops what start and the phases loaded, nulling array entries first; an exception ends the
	 * clearing early, but System.gc still runs.
	 */
	public final void stop() {
		super.stop();
		try {
			if (countryNames != null) {
				for (int i = 0; i < countryNames.length; i++) {
					countryNames[i] = null;
				}
			}
			countryNames = null;
			if (menuSprites != null) {
				menuSprites.unload();
			}
			menuSprites = null;
			clearPortraits();
			selectTips = null;
			fontDefault = null;
			hability = null;
			if (fontYellow != null) {
				fontYellow.release();
			}
			fontYellow = null;
			if (fontWhite != null) {
				fontWhite.release();
			}
			fontWhite = null;
			resultImage = null;
			for (int i = 0; i < texts.length; i++) {
				texts[i] = null;
			}
			texts = null;
			arrowImage = null;
			clearMenuTexts();
		} catch (Exception exception) {
		}
		System.gc();
	}

	private void clearMenuTexts() {
		if (menuOptions != null) {
			for (int i = 0; i < menuOptions.length; i++) {
				if (menuOptions[i] != null)
					for (int j = 0; j < menuOptions[i].length; j++) {
						menuOptions[i][j] = null;
					}
				menuOptions[i] = null;
			}
		}
		if (subMenuOptions != null) {
			for (int i = 0; i < subMenuOptions.length; i++) {
				if (subMenuOptions[i] != null) {
					for (int j = 0; j < subMenuOptions[i].length; j++) {
						subMenuOptions[i][j] = null;
					}
				}
				subMenuOptions[i] = null;
			}
		}
		System.gc();
	}

	/**
	 * Puts team into Settings.teams[slot] and loads its portrait from a player image chosen by
	 * selectTips and a per-team palette. A slot of -1 means the slot being picked, slots at or
	 * past the player count are ignored, and slots above 1 share portrait 1. In mode 1, moving
	 * player one onto player two's team sends player two back to previousTeam, so the two never
	 * show the same team. Any exception is swallowed.
	 */
	private void loadPortrait(int slot, int team) {
		try {
			if (slot >= Settings.playerCount) {
				return;
			}
			if (slot < 0) {
				slot = pickCount;
			}
			if (Settings.mode == 1 && slot == 0 && team == Settings.teams[1]) {
				Settings.teams[1] = previousTeam;
				portraits[1] = App.loader.loadImage("/jug"
						+ selectTips[Settings.teams[1]] + ".dat", "/sel"
						+ Settings.teams[1] + ".pal");
			}
			Settings.teams[slot] = (byte) team;
			int portraitIndex = slot;
			if (slot > 1)
				portraitIndex = 1;
			portraits[portraitIndex] = App.loader.loadImage("/jug"
					+ selectTips[Settings.teams[slot]] + ".dat", "/sel"
					+ Settings.teams[slot] + ".pal");
		} catch (Exception exception) {
		}
	}

	/**
	 * Confirms team for slot pickCount unless its bit in pickedSlots is already set, so no team is
	 * picked twice. When the last slot is filled, or after the first pick in mode 0, it moves on:
	 * mode 1 builds its single match and goes to phase 2, and other modes start the competition in
	 * phase 6.
	 */
	private void pickSlot(int team) {
		if (pickCount < Settings.playerCount) {
			byte bit = (byte) (team > 16 ? team - 16 : team);
			byte word = (byte) (team >> 4);
			if ((pickedSlots[word] & 1 << bit) <= 0) {

				Settings.teams[pickCount++] = (byte) team;
				pickedSlots[word] |= 1 << bit;
				// The next slot starts on the team just picked, so the cursor stays where it was.
				if (Settings.mode != 1)
					loadPortrait(pickCount, Settings.teams[pickCount - 1]);
				if (pickCount >= Settings.playerCount
						|| Settings.mode == 0) {
					if (Settings.mode == 1) {
						Settings.myTeam = Settings.teams[0];
						// The single match: slot 0 at home, slot 1 away, zero goals.
						Settings.outcomes = new int[1][1];
						Settings.outcomes[0][0] = (Settings.teams[0] & 0xff) << 24
								| (Settings.teams[1] & 0xff) << 16;
						clearPortraits();
						setState((byte) 2);
					} else {
						clearPortraits();
						setState((byte) 6);
					}
				}
			}
		}
	}

	private void clearPortraits() {
		if (portraits != null) {
			for (int i = 0; i < portraits.length; i++) {
				portraits[i] = null;
			}
		}
		portraits = null;
	}

	/**
	 * Makes a mode 0 table current: groups 0..7 also copy their four teams from the draw order
	 * into Settings.teams, while 8 selects the knockout table and leaves teams alone. selectedTeam
	 * holds this group number, 8 included.
	 */
	private static void selectGroup(int group) {
		Settings.selectedTeam = (byte) group;
		if (group < 8) {
			for (int i = 0; i < 4; i++) {
				Settings.teams[i] = Settings.order[(group << 2) + i];
			}
		}
		Settings.outcomes = Settings.pairTables[Settings.selectedTeam];
	}

	/**
	 * Draws the portrait standing on y, the name and skill image under it, and two rows of bars
	 * left and right of x. Bar widths are twice a nibble of the team's skillTable bytes 2t and
	 * 2t+1: row one takes the high nibble of the first byte on the left and its low nibble plus 3
	 * on the right; row two takes the low nibble of the second byte on the left and that nibble
	 * plus 2 on the right. A first byte of 0x53 gives 10 and 12 pixels.
	 */
	private void drawTeamEntry(Painter painter, int portrait, int x, int y,
			int team) {
		painter.drawImageAligned(portraits[portrait], x, y - portraits[portrait].getHeight(), 0x11);
		y += 2;
		fontDefault.drawString(painter, countryNames[team], x, y, 0x21);
		painter.drawImageAligned(hability, x, y, 0x11);
		painter.setColor(13927171);
		byte w = (byte) (((Settings.skillTable[team << 1] & 0xf0) >> 4) << 1);
		painter.fillRect(x - w, y + 1, w, 3);
		painter
				.fillRect(
						x + 1,
						y + 1,
						(byte) (((Settings.skillTable[team << 1] & 0xf) + 3) << 1),
						3);
		w = (byte) ((Settings.skillTable[(team << 1) + 1] & 0xf) << 1);
		painter.fillRect(x - w, y + 7, w, 3);
		painter
				.fillRect(
						x + 1,
						y + 7,
						(byte) (((Settings.skillTable[(team << 1) + 1] & 0xf) + 2) << 1),
						3);
	}

	/**
	 * Paints the 32 cells with team t at column t >> 2 and row t & 3, reading pickedSlots with the
	 * same bit layout as pickSlot. Picked teams show frame 36 for slot 0's team and 37 for the
	 * rest, free teams show frame t + 1, and frame 34 marks the cursor at
	 * Settings.teams[pickCount].
	 */
	private void drawBoard(Painter painter) {
		painter.setColor(0);
		painter.fillRect(selectorX - 2, selectorY - 2, (cellWidth << 3) + 4,
				(cellHeight << 2) + 4);
		painter.setColor(16776960);
		painter.drawRect(selectorX - 3, selectorY - 3, (cellWidth << 3) + 4,
				(cellHeight << 2) + 4);
		int x = selectorX;
		int y = selectorY;
		for (byte r = 0; r < 32; r = (byte) (r + 1)) {
			if ((pickedSlots[r >> 4] & 1 << (r > 16 ? r - 16 : r)) > 0) {
				if (r == Settings.teams[0]) {
					menuSprites.draw(painter, 36, x, y, 0);
				} else {
					menuSprites.draw(painter, 37, x, y, 0);
				}
			} else {
				menuSprites.draw(painter, r + 1, x, y, 0);
			}
			y += cellHeight;
			if ((r + 1) % 4 == 0) {
				x += cellWidth;
				y = selectorY;
			}
		}
		menuSprites.draw(painter, 34, selectorX
				+ cellWidth * (Settings.teams[pickCount] >> 2), selectorY
				+ cellHeight * (Settings.teams[pickCount] & 0x3), 0);
	}

	/**
	 * Turns a key into an action through keyMap and acts on it by phase: in menus 0 and 1 move
	 * between items, 2 and 3 change a choice, 4 confirms and 5 backs out. Keys are dropped while a
	 * menu is still sliding in, and any exception is swallowed.
	 */
	public final synchronized void keyPressed(int keyDown) {
		if (disabled) {
			System.out.println("DISABLED");
			return;
		}
		try {
			int action = -1;
			if (keyDown == GameLoop.instance.keyMap[8]
					|| keyDown == GameLoop.instance.keyMap[0])
				action = 0;
			else if (keyDown == GameLoop.instance.keyMap[9]
					|| keyDown == GameLoop.instance.keyMap[1])
				action = 1;
			else if (keyDown == GameLoop.instance.keyMap[11]
					|| keyDown == GameLoop.instance.keyMap[3])
				action = 3;
			else if (keyDown == GameLoop.instance.keyMap[10]
					|| keyDown == GameLoop.instance.keyMap[2])
				action = 2;
			else if (keyDown == GameLoop.instance.keyMap[14])
				action = 5;
			else if (keyDown == GameLoop.instance.keyMap[12]
					|| keyDown == GameLoop.instance.keyMap[13]
					|| keyDown == GameLoop.instance.keyMap[4])
				action = 4;
			switch (Settings.phase) {
			case 1:
				if (action == 5)
					setState((byte) 0);
				else {
					if (action == 4)
						pickSlot(Settings.teams[pickCount]);
					// On the board, actions 0 and 1 step one row and actions 2 and 3 one column.
					int movement = 0;
					if (action == 0)
						movement = -1;
					if (action == 1)
						movement = 1;
					if (action == 3)
						movement = 4;
					if (action == 2)
						movement = -4;
					if (movement != 0) {
						int playerIndex = pickCount;
						int step = movement;
						if (step != 0) {
							previousTeam = Settings.teams[playerIndex];
							// Rows wrap inside a column of four and columns wrap over all 32; from
							// 4 a step of -1 gives 7, from 7 a step of 1 gives 4, and from 2 a
							// step of -4 gives 30.
							if (step == -1 && Settings.teams[playerIndex] % 4 == 0) {
								Settings.teams[playerIndex] += 3;
							} else if (step == 1
									&& (Settings.teams[playerIndex] + 1) % 4 == 0) {
								Settings.teams[playerIndex] -= 3;
							} else {
								Settings.teams[playerIndex] += step;
								if (Settings.teams[playerIndex] < 0)
									Settings.teams[playerIndex] += 32;
								if (Settings.teams[playerIndex] > 31)
									Settings.teams[playerIndex] -= 32;
							}
							// Slot -1 makes loadPortrait update the slot being picked.
							loadPortrait(-1, Settings.teams[playerIndex]);
						}
					}
				}
				break;
			case 0:
			case 2:
			case 3:
			case 8:
			case 9:
			case 12:
				// Moves skip items whose disabledMask bit is set and wrap at both ends, so at
				// least one item must stay enabled for the loop to stop.
				if (action == 0)
					do {
						cursorIndex = (byte) (cursorIndex - 1);
						if (cursorIndex < 0) {
							cursorIndex = (byte) (optionCount - 1);
						}
					} while ((disabledMask & 1 << cursorIndex) != 0);
				else if (action == 1)
					do {
						cursorIndex = (byte) (cursorIndex + 1);
						if (cursorIndex >= optionCount) {
							cursorIndex = 0;
						}
					} while ((disabledMask & 1 << cursorIndex) != 0);
				else if (action == 2)
					moveCursor(cursorIndex, -1);
				else if (action == 3)
					moveCursor(cursorIndex, 1);
				else if (action == 5)
					switch (Settings.phase) {
					case 8:
						setState((byte) 3);
						break;
					case 9:
						GameLoop.instance.setScreen(App.mainMenu);
						break;
					case 12:
						App.stopMusic();
						App.frame.requestAction((byte) 4);
						Settings.phase = 16;
						break;
					default:
						App.setScene((byte) 0);
						return;
					}
				if (action == 4)
					switch (Settings.phase) {
					case 0:
						setState((byte) 1);
						break;
					case 2:
						setState((byte) 16);
						break;
					case 3:
						// Round menu items 2..5 open results, standings and saving, or play; once
						// roundDone, item 5 leads to the win or loss screen by matchWon.
						switch (cursorIndex) {
						case 2:
							setState((byte) 4);
							break;
						case 3:
							setState((byte) 5);
							break;
						case 4:
							setState((byte) 8);
							break;
						case 5:
							if (!Settings.roundDone) {
								setState((byte) 2);
							} else if (Settings.matchWon) {
								setState((byte) 13);
							} else {
								setState((byte) 14);
							}
							break;
						}
						break;
					case 8: {
						// Saves to the slot under the cursor. Record 0 is a header of 48 bytes
						// plus one per team: mode plus one, match length, layout, the two flags,
						// unlocked round, own team, group, standings array sizes or -1, the
						// 32-place draw order, team count and teams. Then comes one record per
						// outcome row as 4-byte ints, and last the bonusBits words if any.
						byte slotIndex = cursorIndex;
						// Mode 0 needs 30 records: the header, 24 group rows (8 groups of 3), the
						// 4 knockout rows and bonusBits; other modes need one per round plus two.
						byte[][] records = new byte[Settings.mode == 0 ? 30
								: Settings.outcomes.length + 2][];
						int dataLength = 32;
						dataLength += 16 + Settings.playerCount;
						records[0] = new byte[dataLength];
						records[0][0] = 0;
						records[0][1] = Settings.selectedTeam;
						records[0][2] = (byte) (Settings.mode + 1);
						records[0][3] = Settings.rounds;
						records[0][4] = Settings.layout;
						if (Settings.roundDone) {
							records[0][5] = 1;
						} else
							records[0][5] = 0;
						if (Settings.matchWon) {
							records[0][6] = 1;
						} else
							records[0][6] = 0;
						records[0][7] = Settings.unlockedRound;
						records[0][8] = Settings.myTeam;
						records[0][9] = Settings.group;
						if (Settings.points != null) {
							records[0][10] = (byte) Settings.points.length;
							records[0][11] = (byte) Settings.wins.length;
							records[0][12] = (byte) Settings.draws.length;
							records[0][13] = (byte) Settings.losses.length;
							records[0][14] = (byte) Settings.goalDiff.length;
						} else {
							records[0][10] = -1;
						}
						for (byte r = 0; r < 32; r = (byte) (r + 1)) {
							if (Settings.order == null)
								records[0][r + 15] = r;
							else {
								records[0][r + 15] = Settings.order[r];
							}
						}
						records[0][47] = Settings.playerCount;
						for (int i = 0; i < Settings.playerCount; i++)
							records[0][i + 48] = Settings.teams[i];
						byte initTable = 0;
						// In mode 0, records 1, 4, ..., 22 switch to the next group's table and
						// record 25 to the knockout table at row 3, the same walk loadSlot makes.
						for (int k = 1; k < records.length - 1; k++) {
							if (Settings.mode == 0) {
								if (k < 24 && (k - 1) % 3 == 0) {
									Settings.outcomes = Settings.pairTables[(k - 1) / 3];
									initTable = 0;
								}
								if (k == 25) {
									Settings.outcomes = Settings.pairTables[8];
									initTable = 3;
								}
							}
							byte len = (byte) Settings.outcomes[initTable].length;
							records[k] = new byte[len << 2];
							for (int j = 0; j < len; j++)
								GameLoop.writeInt(
										Settings.outcomes[initTable][j],
										records[k], j << 2);
							initTable = (byte) (initTable + 1);
						}
						byte ib = (byte) (records.length - 1);
						if (Settings.bonusBits != null) {
							records[ib] = new byte[Settings.bonusBits.length << 2];
							byte len = (byte) Settings.bonusBits.length;
							for (int k = 0; k < len; k++)
								GameLoop.writeInt(Settings.bonusBits[k],
										records[ib], k << 2);
						}
						// The walk left outcomes on the last table it used; this restores the one
						// the menu shows.
						if (Settings.mode == 0)
							selectGroup(Settings.selectedTeam);
						GameLoop.writeRecords("slot" + slotIndex, records);
						slotStatus[slotIndex] = (byte) (Settings.mode + 1);
						setState((byte) 3);
						return;
					}
					case 9:
						// An empty slot ignores the confirm.
						if (slotStatus[cursorIndex] > 0) {
							loadSlot(cursorIndex);
							setState((byte) 3);
							return;
						}
						break;
					case 12:
						switch (cursorIndex) {
						case 0:
							App.stopMusic();
							App.frame.requestAction((byte) 4);
							Settings.phase = 16;
							break;
						case 1:
							setState((byte) 15);
							break;
						case 2:
							App.frame.flags = (byte) 1;
							GameLoop.instance.setScreen(App.mainMenu);
							break;
						case 3:
							App.mainMenu.showMenu();
							GameLoop.instance.setScreen(App.mainMenu);
							break;
						}
						break;
					}
				break;
			case 5:
			case 4:
				if (action == 5)
					setState((byte) 3);
				break;
			case 11:
				// After a match: a single match goes back to scene 0, a finished run returns to
				// the round menu, and otherwise the next round is unlocked and paired.
				if (action == 4) {
					if (Settings.mode == 1)
						App.setScene((byte) 0);
					else if (Settings.roundDone)
						setState((byte) 3);
					else {
						Settings.unlockedRound++;
						setState((byte) 7);
					}
				}
				break;
			case 14:
				if (action == 4)
					GameLoop.instance.setScreen(App.mainMenu);
				break;
			case 15:
				extraScreen.handleKey(action);
				break;
			default:
				break;
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Replaces the menu with items rows for the given phase and resets every choice and slide-in
	 * width to zero; keys stay blocked until drawSlots shows every item. columnSpacing centers the
	 * block on textY, so six items 24 apart start 72 pixels above it.
	 */
	private void buildMenu(int items, byte type) {
		try {
			disabled = true;
			clearMenuTexts();
			optionCount = (byte) items;
			scores = new short[items];
			optionIndex = new byte[items];
			menuOptions = new String[items][];
			menuSpacing = 30;
			switch (type) {
			case 0:
				menuOptions[0] = new String[4];
				for (int i = 3; i >= 0; i--)
					menuOptions[0][i] = texts[i];
				menuOptions[2] = new String[4];
				menuOptions[2][0] = new StringBuffer().append("2 ").append(
						texts[15]).toString();
				menuOptions[2][1] = new StringBuffer().append("5 ").append(
						texts[15]).toString();
				menuOptions[2][2] = new StringBuffer().append("10 ").append(
						texts[15]).toString();
				menuOptions[2][3] = new StringBuffer().append("15 ").append(
						texts[15]).toString();
				menuOptions[3] = new String[2];
				menuOptions[3][0] = texts[13];
				menuOptions[3][1] = texts[14];
				// Count choices per mode: two each for modes 0 and 1, 4, 8 or 16 teams for mode 2,
				// and 4 to 12 teams in steps of 2 for mode 3; item 1 shows the list of the mode
				// chosen.
				subMenuOptions = new String[menuOptions[0].length][];
				subMenuOptions[0] = new String[2];
				subMenuOptions[0][0] = texts[11];
				subMenuOptions[0][1] = texts[12];
				subMenuOptions[1] = new String[2];
				subMenuOptions[1][0] = texts[16];
				subMenuOptions[1][1] = texts[17];
				subMenuOptions[2] = new String[3];
				subMenuOptions[2][0] = new StringBuffer("4 ").append(texts[10])
						.toString();
				subMenuOptions[2][1] = new StringBuffer("8 ").append(texts[10])
						.toString();
				subMenuOptions[2][2] = new StringBuffer("16 ").append(
						texts[10]).toString();
				subMenuOptions[3] = new String[5];
				for (int i = 0; i < subMenuOptions[3].length; i++)
					subMenuOptions[3][i] = new StringBuffer().append(
							4 + 2 * i).append(" ").append(texts[10]).toString();
				menuOptions[1] = subMenuOptions[0];
				break;
			case 3:
				menuOptions = new String[items][];
				menuOptions[0] = new String[Settings.unlockedRound + 1];
				for (int i = 0; i <= Settings.unlockedRound; i++) {
					// Mode 0 rounds from 3 on have their own names from texts[46] on; other rounds
					// read as a word followed by a number counted from 1.
					if (Settings.mode == 0 && i > 2) {
						menuOptions[0][i] = texts[(i + 46) - 3];
					} else {
						menuOptions[0][i] = new StringBuffer().append(
								texts[18]).append(" ").append(i + 1).toString();
					}
				}
				optionIndex[0] = Settings.roundIndex;
				menuOptions[1] = new String[8];
				for (int i = 0; i < 8; i++)
					menuOptions[1][i] = new StringBuffer().append(texts[39])
							.append(" ").append((char) (i + 65)).toString();
				// In the knockout this is 8, past the eight group names, but updateMask has hidden
				// item 1 by then, so it is never drawn.
				optionIndex[1] = Settings.selectedTeam;
				menuOptions[2] = new String[1];
				menuOptions[2][0] = texts[19];
				menuOptions[3] = new String[1];
				menuOptions[3][0] = texts[20];
				menuOptions[4] = new String[1];
				menuOptions[4][0] = texts[31];
				menuOptions[5] = new String[1];
				if (!Settings.roundDone) {
					menuOptions[5][0] = texts[21];
				} else
					menuOptions[5][0] = texts[42];
				menuSpacing = 24;
				break;
			case 8:
			case 9:
				for (byte b = 0; b < 4; b = (byte) (b + 1)) {
					menuOptions[b] = new String[1];
					// A slot shows its saved mode's name, or the empty-slot text, followed by its
					// number from 1.
					if (slotStatus[b] == 0) {
						menuOptions[b][0] = texts[30];
						menuOptions[b][0] = new StringBuffer().append(
								menuOptions[b][0]).append(" ").append(b + 1)
								.toString();
					} else {
						menuOptions[b][0] = texts[slotStatus[b] - 1];
						menuOptions[b][0] = new StringBuffer().append(
								menuOptions[b][0]).append(" ").append(b + 1)
								.toString();
					}
				}
				break;
			case 12:
				for (byte b = 0; b < 4; b = (byte) (b + 1)) {
					menuOptions[b] = new String[1];
					menuOptions[b][0] = texts[b + 33];
				}
				break;
			}
			columnSpacing = (short) (App.frame.textY - (items * menuSpacing >> 1));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Slides each menu item in and then draws it. Keys are unblocked at the start of each call and
	 * blocked again while any item is still narrower than arrowWidth.
	 */
	private void drawSlots(Painter painter) {
		if (!animating) {
			int y = columnSpacing;
			int x = screenWidth >> 1;
			disabled = false;
			for (byte r = 0; r < optionCount; r = (byte) (r + 1)) {
				// A hidden item still widens, so items after it can start, but it takes no space
				// in the column.
				if ((disabledMask & 1 << r) != 0) {
					if (scores[r - 1] > 30) {
						scores[r] = (short) (scores[r] + 10);
					}
				} else {
					if (scores[r] < arrowWidth) {
						// While narrower than arrowWidth the item is drawn twice under two clips,
						// so its outer ends appear at the center and move outward 10 pixels a
						// frame; each item starts once the one above passes 30.
						if (scores[r] > 1) {
							painter.setClip(x - scores[r], y, scores[r],
									arrowHeight);
							drawMenuItem(painter, r, x - scores[r], y,
									cursorIndex == r);
							painter.setClip(x, y, scores[r], arrowHeight);
							drawMenuItem(painter, r, x
									- (arrowWidth << 1) + scores[r], y,
									cursorIndex == r);
						}
						if (r <= 0 || scores[r - 1] > 30) {
							scores[r] = (short) (scores[r] + 10);
						}
						disabled = true;
					} else {
						painter.setClip(x - arrowWidth, y,
								(arrowWidth << 1) + 1, arrowHeight);
						drawMenuItem(painter, r, x - arrowWidth, y,
								cursorIndex == r);
					}
					y += menuSpacing;
				}
			}
		}
	}

	/**
	 * During the opening wipe the screen shows in ten 24-pixel bands from the top, each growing 4
	 * pixels upward per paint; the next band starts once one is 12 tall, and a band is done once
	 * past 24. drawScreen runs once per growing band under that band's clip, and after band 9 the
	 * wipe ends and the screen is drawn whole.
	 */
	public final synchronized void paint(Painter painter) {
		painter.setClip(0, 0, screenWidth, screenHeight);
		if (animating) {
			for (byte k = animStartIndex; k <= animEndIndex; k = (byte) (k + 1)) {
				painter.setClip(0, 24 + k * 24 - animOffsets[k], screenWidth,
						animOffsets[k]);
				animOffsets[k] = (byte) (animOffsets[k] + 4);
				if (animOffsets[k] == 12) {
					animEndIndex++;
					if (animEndIndex == 10) {
						animEndIndex = 9;
					}
				}
				if (animOffsets[k] > 24) {
					animStartIndex = (byte) (animStartIndex + 1);
					if (animStartIndex > 9) {
						animating = false;
						animStartIndex = 9;
					}
				}
				drawScreen(painter);
			}
		} else {
			drawScreen(painter);
		}
	}

	/**
	 * Draws the frame, then the part of the current phase.
	 */
	private void drawScreen(Painter painter) {
		App.frame.paint(painter);
		switch (Settings.phase) {
		case 0:
		case 3:
		case 8:
		case 9:
		case 12:
			drawSlots(painter);
			break;
		case 1:
			drawTeamSelection(painter);
			break;
		case 2:
			// Phase 2 shows the player's coming match without scores.
			drawResultRow(painter, findLastIndex(), screenWidth - 150 >> 1,
					App.frame.textY - 9, false, 0);
			break;
		case 4:
			painter.setClip(0, App.frame.headerHeight - 2, screenWidth,
					App.frame.barY);
			drawResults(painter, columnIndex, Settings.roundIndex,
					Settings.roundIndex < Settings.unlockedRound
							|| Settings.roundDone);
			break;
		case 5:
			if (resultImage != null)
				painter.drawImageAligned(resultImage, screenWidth >> 1,
						screenHeight - resultImage.getHeight() >> 1, 0x11);
			break;
		// After a match the player's result is shown with the penalty marker, which is read only
		// on single legs and return legs.
		case 11: {
			byte br = 0;
			byte lastIndex = findLastIndex();
			if (Settings.bonusBits != null)
				if (Settings.layout == 1) {
					br = penaltyWinner(Settings.roundIndex, lastIndex);
				} else if ((Settings.roundIndex & 0x1) != 0) {
					br = penaltyWinner(Settings.roundIndex >> 1, lastIndex);
				}
			drawResultRow(painter, lastIndex, screenWidth - 150 >> 1,
					App.frame.textY - 9, true, br);
			break;
		}
		case 14: {
			int y = App.frame.textY - (fontDefault.maxAdvance
					* menuOptions[0].length >>> 1);
			for (int i = 0; i < menuOptions[0].length; i++) {
				fontDefault.drawString(painter, menuOptions[0][i],
						screenWidth >> 1, y, 1);
				y += fontDefault.maxAdvance;
			}
			break;
		}
		case 15:
			extraScreen.paint(painter);
			break;
		default:
			break;
		}
	}

	/**
	 * Mode 1 shows both players' teams. Modes 2 and 3 show the first choice centered until one
	 * pick is made, then the current choice on the right and a grid of the slots, four per column
	 * from the board's left edge, with picked slots in their team's frame and open ones in frame
	 * 38. Mode 0 shows the single choice.
	 */
	private void drawTeamSelection(Painter painter) {
		drawBoard(painter);
		switch (Settings.mode) {
		case 1:
			drawTeamEntry(painter, 0, leftColumnX, rowHeight,
					Settings.teams[0]);
			drawTeamEntry(painter, 1, screenWidth - leftColumnX, rowHeight,
					Settings.teams[1]);
			break;
		case 2:
		case 3:
			if (pickCount == 0) {
				drawTeamEntry(painter, 0, screenWidth >> 1, rowHeight,
						Settings.teams[0]);
				break;
			}
			drawTeamEntry(painter, 1, screenWidth - leftColumnX, rowHeight,
					Settings.teams[pickCount]);
			// The grid starts one column left because the first slot moves it one column right.
			int x = selectorX;
			int y = rowHeight - (cellHeight << 2);
			x -= cellWidth;
			for (int i = 0; i < Settings.playerCount; i++) {
				if ((i & 0x3) == 0) {
					y = rowHeight - (cellHeight << 2);
					x += cellWidth;
				}
				if (i >= pickCount) {
					menuSprites.draw(painter, 38, x, y, 0);
				} else {
					menuSprites.draw(painter, Settings.teams[i] + 1, x, y, 0);
				}
				y += cellHeight;
			}
			break;
		case 0:
			drawTeamEntry(painter, 0, leftColumnX, rowHeight,
					Settings.teams[0]);
			break;
		}
	}

	/**
	 * Draws the item image, its current choice centered on it, and < > around the choice when
	 * selected. The image holds two frames stacked, and the selected item is drawn one frame
	 * higher so the clip shows the lower one.
	 */
	private void drawMenuItem(Painter painter, int menuIndex, int x, int y,
			boolean border) {
		painter.drawImageAligned(arrowImage, x, y
				- (border ? (byte) 1 : (byte) 0) * arrowHeight, 0);
		String option = menuOptions[menuIndex][optionIndex[menuIndex]];
		fontDefault
				.drawString(painter, option, x + arrowWidth,
						y
								+ (arrowHeight - fontDefault.maxAdvance >> 1),
						1);
		if (border) {
			int h = (fontDefault.stringWidth(option) >> 1) + 5;
			fontDefault.drawString(painter, "<", x + arrowWidth - h, y
					+ (arrowHeight - fontDefault.maxAdvance >> 1), 2);
			fontDefault.drawString(painter, ">", x + arrowWidth + h, y
					+ (arrowHeight - fontDefault.maxAdvance >> 1), 0);
		}
	}

	/**
	 * Steps the choice of item menuIndex by selectionChange and wraps it, then applies it: in the
	 * round menu it changes the shown round and, in mode 0, the table; in the setup menu a mode
	 * change resets the items that depend on it.
	 */
	private void moveCursor(int menuIndex, int selectionChange) {
		switch (Settings.phase) {
		case 3:
			// In the round menu only round and group change.
			if (menuIndex > 1)
				return;
			break;
		case 0:
			// With mode 0 chosen, the legs item stays fixed.
			if (menuIndex == 3 && optionIndex[0] == 0)
				return;
			break;
		}
		if (selectionChange == 0)
			optionIndex[menuIndex] = 0;
		else
			optionIndex[menuIndex] = (byte) (optionIndex[menuIndex] + selectionChange);
		// Choices wrap: past the last goes to the first, and below 0 goes to the last.
		if (optionIndex[menuIndex] >= menuOptions[menuIndex].length) {
			optionIndex[menuIndex] = 0;
		}
		if (optionIndex[menuIndex] < 0) {
			optionIndex[menuIndex] = (byte) (menuOptions[menuIndex].length - 1);
		}
		switch (Settings.phase) {
		case 3:
			Settings.roundIndex = optionIndex[0];
			if (Settings.mode == 0) {
				// The group stage keeps the chosen group, falling back to the player's if it was
				// 8; the knockout uses table 8 and sets the group choice back to the player's.
				if (Settings.roundIndex < 3) {
					if (Settings.selectedTeam > 7) {
						optionIndex[1] = Settings.group;
					}
					selectGroup(optionIndex[1]);
				} else {
					optionIndex[1] = Settings.group;
					selectGroup(8);
				}
			}
			updateMask();
			break;
		case 0:
			// Changing mode resets count and legs, shows that mode's count choices, and in mode 1
			// hides items 1 and 3 through mask 10.
			if (menuIndex == 0) {
				optionIndex[1] = 0;
				optionIndex[3] = 0;
				menuOptions[1] = subMenuOptions[optionIndex[0]];
				if (optionIndex[0] == 1) {
					disabledMask = 10;
				} else {
					disabledMask = 0;
				}
			}
			break;
		}
	}

	/**
	 * Bit 5 hides play when viewing an earlier round or another group in the group stage; bit 1
	 * hides the group choice outside the mode 0 group stage; bit 3 hides standings in mode 2 and
	 * the mode 0 knockout.
	 */
	private void updateMask() {
		disabledMask = 0;
		if (Settings.roundIndex < Settings.unlockedRound
				|| Settings.mode == 0 && Settings.roundIndex < 3
				&& Settings.selectedTeam != Settings.group)
			disabledMask = 32;
		if (Settings.mode != 0 || Settings.mode == 0 && Settings.roundIndex > 2)
			disabledMask |= 2;
		if (Settings.mode == 2 || Settings.mode == 0 && Settings.roundIndex > 2)
			disabledMask |= 8;
	}

	/**
	 * Restores a slot written by the save in keyPressed, with the same header layout and table
	 * walk. A missing slot is marked empty and returns false; otherwise the competition resumes at
	 * its unlocked round.
	 */
	private boolean loadSlot(int slot) {
		byte[][] records = GameLoop.readRecords("slot" + slot);
		if (records == null) {
			menuOptions[slot][0] = texts[30];
			slotStatus[slot] = 0;
			return false;
		}
		Settings.selectedTeam = records[0][1];
		Settings.mode = (byte) (records[0][2] - 1);
		Settings.rounds = records[0][3];
		Settings.layout = records[0][4];
		if (records[0][5] == 1) {
			Settings.roundDone = true;
		} else {
			Settings.roundDone = false;
		}
		if (records[0][6] == 1) {
			Settings.matchWon = true;
		} else
			Settings.matchWon = false;
		// Both the shown round and the unlocked round resume at the saved value.
		Settings.roundIndex = Settings.unlockedRound = records[0][7];
		Settings.myTeam = records[0][8];
		Settings.group = records[0][9];
		if (records[0][10] != -1) {
			Settings.points = new byte[records[0][10]];
			Settings.wins = new byte[records[0][11]];
			Settings.draws = new byte[records[0][12]];
			Settings.losses = new byte[records[0][13]];
			Settings.goalDiff = new short[records[0][14]];
		}
		Settings.order = new byte[32];
		for (int i = 0; i < 32; i++)
			Settings.order[i] = records[0][i + 15];
		Settings.teams = new byte[Settings.playerCount = records[0][47]];
		for (int i = 0; i < Settings.playerCount; i++)
			Settings.teams[i] = records[0][i + 48];
		// Mode 0 rebuilds its fixed tables, which the walk below fills in.
		if (Settings.mode == 0) {
			buildPairTables();
			Settings.roundCount = 7;
			Settings.splitIndex = 7;
		} else {
			// roundCount is rebuilt from the record count, less one record each for the header and
			// the penalty bits, and splitIndex from roundCount, as the new game sets them.
			Settings.outcomes = new int[Settings.roundCount = (byte) (records.length - 2)][];
			Settings.splitIndex = (byte) (Settings.layout == 1 ? Settings.roundCount : Settings.roundCount >> 1);
		}
		byte initTable = 0;
		for (int i = 1; i < records.length - 1; i++) {
			if (Settings.mode == 0) {
				if (i < 24 && (i - 1) % 3 == 0) {
					Settings.outcomes = Settings.pairTables[(i - 1) / 3];
					initTable = 0;
				}
				if (i == 25) {
					Settings.outcomes = Settings.pairTables[8];
					initTable = 3;
				}
			}
			byte len = (byte) (records[i].length >> 2);
			Settings.outcomes[initTable] = new int[len];
			for (int j = 0; j < len; j++)
				Settings.outcomes[initTable][j] = GameLoop.readInt(records[i],
						j << 2);
			initTable = (byte) (initTable + 1);
		}
		// The last record holds bonusBits only when the save had them.
		if (records[records.length - 1] != null) {
			byte ib = (byte) (records.length - 1);
			Settings.bonusBits = new int[records[ib].length >> 2];
			byte len = (byte) Settings.bonusBits.length;
			for (int i = 0; i < len; i++)
				Settings.bonusBits[i] = GameLoop.readInt(records[ib], i << 2);
		}
		// Leaves outcomes on the table for the resumed round.
		if (Settings.mode == 0)
			if (Settings.roundIndex < 3)
				selectGroup(Settings.group);
			else
				selectGroup(8);
		slotStatus[slot] = records[0][2];
		Settings.competitionUnderWay = true;
		return true;
	}

	/**
	 * Scans the current round from the last match down for one with myTeam on either side,
	 * returning its index with that match left in pairBuf, or -1 if none has it. With four matches
	 * and the player in match 1, it unpacks 3, 2 and 1, stops with lastIndex 0, and returns 1.
	 */
	private static byte findLastIndex() {
		byte lastIndex = (byte) (Settings.outcomes[Settings.roundIndex].length - 1);
		do {
			if (lastIndex < 0)
				return -1;
			unpackOutcome(Settings.pairBuf, Settings.roundIndex, lastIndex);
			lastIndex = (byte) (lastIndex - 1);
		} while (Settings.pairBuf[0] != Settings.myTeam && Settings.pairBuf[1] != Settings.myTeam);
		return (byte) (lastIndex + 1);
	}

	/**
	 * Fills the team bytes of the given round's outcomes and leaves the goals zero; any exception
	 * is swallowed.
	 */
	private void fillPairings(int round) {
		try {
			// Knockout pairing, for every mode but the league and the mode 0 group stage.
			if (Settings.mode != 3 && (Settings.mode != 0 || round >= 3)) {
				if (Settings.mode == 0 && round == 3) {
					// group winners and runners-up meet in the first knockout round
					for (int k = 0; k < 8; k++) {
						selectGroup(k);
						tallyStandings(2);
						byte[] indices = standingsOrder(Settings.points,
								Settings.goalDiff);
						// The winner of group k hosts tie k and the runner-up is the away side of
						// tie 7-k, so group A's winner meets group H's runner-up. The |= relies on
						// these entries still being zero from buildPairTables.
						Settings.pairTables[8][3][k] |= (Settings.teams[indices[0]] & 0xff) << 24;
						Settings.pairTables[8][3][7 - k] |= (Settings.teams[indices[1]] & 0xff) << 16;
					}
					selectGroup(8);
					return;
				}
				// The first knockout round pairs slots in pick order: 0 with 1, 2 with 3, and so
				// on.
				if (round == 0) {
					for (int k = 0; k < Settings.outcomes[0].length; k++) {
						Settings.outcomes[0][k] = Settings.teams[k << 1] << 24
								| Settings.teams[(k << 1) + 1] << 16;
					}
				} else if (Settings.layout == 2) {
					for (int k = 0; k < Settings.outcomes[round].length; k++)
						if ((round & 0x1) == 1) {
							// An odd round is a return leg: the same pair with home and away
							// swapped.
							unpackOutcome(Settings.pairBuf, (byte) (round - 1),
									(byte) k);
							Settings.outcomes[round][k] = Settings.pairBuf[1] << 24
									| Settings.pairBuf[0] << 16;
						} else {
							// An even round pairs the winners of ties 2k and 2k+1 of the previous
							// pair of rounds. unpackTie gives each side's aggregate, pairBuf[2]
							// home and pairBuf[3] away, and a level aggregate goes by that tie's
							// penalty bits, 1 meaning the home side.
							unpackTie((byte) (round - 1), k << 1);
							short a = Settings.pairBuf[3];
							short b1 = Settings.pairBuf[2];
							byte firstTeam = a > b1 ? Settings.pairBuf[1]
									: b1 > a ? Settings.pairBuf[0] : penaltyWinner(
											round - 1 >> 1, k << 1) == 1 ? Settings.pairBuf[0]
											: Settings.pairBuf[1];
							unpackTie((byte) (round - 1), 1 + (k << 1));
							a = Settings.pairBuf[3];
							b1 = Settings.pairBuf[2];
							byte secondTeam = a > b1 ? Settings.pairBuf[1]
									: b1 > a ? Settings.pairBuf[0] : penaltyWinner(
											round - 1 >> 1, (k << 1) + 1) == 1 ? Settings.pairBuf[0]
											: Settings.pairBuf[1];
							Settings.outcomes[round][k] = firstTeam << 24 | secondTeam << 16;
						}
				}

				else {
					// Single-leg rounds pair the winners of matches 2k and 2k+1 of the round
					// before, so the winners of matches 4 and 5 meet in match 2; a draw goes by
					// penalty bits, value 1 sending the home side through and any other value the
					// away side.
					for (int k = 0; k < Settings.outcomes[round].length; k++) {
						unpackOutcome(Settings.pairBuf, (byte) (round - 1),
								(byte) (k << 1));
						short a = Settings.pairBuf[2];
						short b1 = Settings.pairBuf[3];
						byte firstTeam = a > b1 ? Settings.pairBuf[0]
								: b1 > a ? Settings.pairBuf[1] : penaltyWinner(
										round - 1, k << 1) == 1 ? Settings.pairBuf[0]
										: Settings.pairBuf[1];
						unpackOutcome(Settings.pairBuf, (byte) (round - 1),
								(byte) (1 + (k << 1)));
						a = Settings.pairBuf[2];
						b1 = Settings.pairBuf[3];
						byte secondTeam = a > b1 ? Settings.pairBuf[0]
								: b1 > a ? Settings.pairBuf[1] : penaltyWinner(
										round - 1, (k << 1) + 1) == 1 ? Settings.pairBuf[0]
										: Settings.pairBuf[1];
						Settings.outcomes[round][k] = firstTeam << 24 | secondTeam << 16;
					}
				}
			} else {
				// Round robin: buildPairings gives slot indices, which Settings.teams turns into
				// team ids.
				byte[] pairs = buildPairings(round, Settings.playerCount);
				int b = 0;
				for (int i = 0; i < pairs.length >> 1; i++) {
					Settings.outcomes[round][i] = Settings.teams[pairs[b]] << 24
							| Settings.teams[pairs[b + 1]] << 16;
					b += 2;
				}
			}
		} catch (Exception ex) {
		}
	}

	// an outcome packs home team, away team, home goals and away goals
	private static void unpackOutcome(byte[] ranks, byte round, int index) {
		// For example, 0x051C0201 unpacks to home 5, away 28 and a 2-1 score.
		ranks[0] = (byte) (Settings.outcomes[round][index] >> 24);
		ranks[1] = (byte) ((Settings.outcomes[round][index] >> 16) & 0xff);
		ranks[2] = (byte) ((Settings.outcomes[round][index] >> 8) & 0xff);
		ranks[3] = (byte) Settings.outcomes[round][index];
	}

	/**
	 * Unpacks the second leg of a two-leg tie, its goals replaced by each side's total over both
	 * legs with away goals counted double, as simulateScores counts them.
	 */
	private static void unpackTie(byte round, int index) {
		unpackOutcome(Settings.pairBuf, (byte) (round - 1), index);
		// With a first leg of A 2, B 1 and a return of B 1, A 0: home is 1 × 2 = 2 and away is 2,
		// so B totals 1 + 2 = 3 and A totals 0 × 2 + 2 = 2, and B goes through.
		int home = Settings.pairBuf[3] << 1;
		int away = Settings.pairBuf[2];
		unpackOutcome(Settings.pairBuf, round, index);
		Settings.pairBuf[2] += home;
		Settings.pairBuf[3] = (byte) ((Settings.pairBuf[3] << 1) + away);
	}

	/**
	 * Fills a cell w wide and 10 high in color, then draws text alignH to the right of x at mid
	 * height, with alignV as the anchor.
	 */
	private static void drawLabelCell(Painter painter, String text, int color,
			int x, int y, int w, int h, int alignH, int alignV, Glyphs g) {
		painter.setColor(color);
		painter.fillRect(x, y, w, 10);
		g.drawString(painter, text, x + alignH, y + 5, alignV);
	}

	private void drawResultRow(Painter painter, int index, int x, int y,
			boolean ranking, int bonus) {
		unpackOutcome(Settings.pairBuf, Settings.roundIndex, index);
		painter.setColor(0);
		for (byte k = 0; k < 2; k = (byte) (k + 1)) {
			byte team = Settings.pairBuf[k];
			painter.fillRect(x - 1, y - 8, 22, 16);
			menuSprites.draw(painter, team + 1, x, y - 7, 0);
			fontDefault.drawString(painter, countryNames[team], x + 30, y, 16);
			if (ranking) {
				fontDefault.drawString(painter, new StringBuffer().append(
						Settings.pairBuf[k + 2]).toString(), x + 150, y, 18);
				if (bonus == k + 1) {
					fontDefault.drawString(painter, " *", x + 150, y, 16);
				}
			}
			y += 18;
		}
	}

	/**
	 * Draws every match of the current round 41 pixels apart with a divider drawn as two lines,
	 * shifted up by scrollOffset, then advances the scroll. bonus comes from the round's penalty
	 * bits on single legs and return legs and stays 0 otherwise.
	 */
	private void drawResults(Painter painter, int top, byte round, boolean ranking) {
		byte initTable = (byte) Settings.outcomes[Settings.roundIndex].length;
		int y = top - scrollOffset;
		int left = screenWidth - 150 >> 1;
		byte bonus = 0;
		for (byte k = 0; k < initTable; k = (byte) (k + 1)) {
			if (Settings.bonusBits != null) {
				if (Settings.layout == 1) {
					bonus = penaltyWinner(round, k);
				} else {
					if ((round & 0x1) != 0) {
						bonus = penaltyWinner(round >> 1, k);
					}
				}
			}
			drawResultRow(painter, k, left, y, ranking, bonus);
			y += 18;
			if (k < initTable - 1) {
				y += 12;
				painter.drawLine(left, y, left + 150, y);
				y--;
				painter.setColor(16776960);
				painter.drawLine(left, y, left + 150, y);
				y += 12;
			}
		}
		// The scroll bounces: it turns back once it passes scrollLimit going down, and again at
		// -12 or less going up.
		scrollOffset += scrollSpeed;
		if (scrollSpeed > 0 && scrollOffset > scrollLimit || 
				scrollSpeed < 0 && scrollOffset <= -12) {
			scrollSpeed = -scrollSpeed;
		}
	}

	/**
	 * Ranks the teams by points, then goal difference, by picking the best unranked team on each
	 * pass. Points 3, 6, 6, 1 with differences 0, 1, 2, -3 give the order 2, 1, 0, 3.
	 */
	private static byte[] standingsOrder(byte[] points, short[] goalDiff) {
		byte[] indices = new byte[points.length];
		int visited = 0;
		int index = 0;
		for (byte k = 0; k < indices.length; k = (byte) (k + 1)) {
			byte max = -1;
			short bgDiff = -1000;
			for (byte j = 0; j < points.length; j = (byte) (j + 1)) {
				// visited has one bit per team, so at most 32 teams; a full tie keeps the lower
				// index first, since only a strictly better team replaces the current pick.
				if ((visited & 1 << j) == 0 &&
						(points[j] > max || (
								points[j] == max &&  goalDiff[j] > bgDiff))) {
					max = points[j];
					bgDiff = goalDiff[j];
					index = j;
				}
			}
			indices[k] = (byte) index;
			visited |= 1 << index;
		}
		return indices;
	}

	/**
	 * Builds one round of a round robin between slotCount slots, which must be even. Rounds from
	 * splitIndex on repeat the first half with home and away swapped. The result lists slot
	 * indices into Settings.teams, home first.
	 */
	private static byte[] buildPairings(int round, int slotCount) {
		boolean reverse = false;
		if (round >= Settings.splitIndex) {
			reverse = true;
			round -= Settings.splitIndex;
		}
		round++;
		byte[] pairs = new byte[slotCount];
		slotCount--;
		// order[k][i] is the 1-based round in which slot k meets slot k+1+i. Row 0 reads 1, 2,
		// ..., n-1; each later row starts after order[k-1][1] and counts on cyclically, skipping
		// rounds in which slot k already meets an earlier slot, found at order[j][k-1-j].
		byte[][] order = new byte[slotCount][];
		for (int k = 0; k < slotCount; k++) {
			order[k] = new byte[slotCount - k];
			byte initTable;
			if (k == 0)
				initTable = 0;
			else {
				initTable = order[k - 1][1];
			}
			for (int i = 0; i < order[k].length; i++) {
				boolean valid = false;
				while (!valid) {
					valid = true;
					initTable = (byte) (initTable + 1);
					if (initTable > slotCount)
						initTable = 1;
					for (int j = 0; j < k; j++) {
						if (order[j][k - 1 - j] == initTable)
							valid = false;
					}
				}
				order[k][i] = initTable;
			}
		}
		// With 4 slots, order is {1,2,3}, {3,2}, {1}, so round 1 pairs 0-1 and 2-3, round 2 pairs
		// 0-2 and 1-3, and round 3 pairs 0-3 and 1-2.
		int step = 0;
		for (byte k = 0; k < slotCount; k = (byte) (k + 1)) {
			for (int i = 0; i < order[k].length; i++) {
				if (order[k][i] == round) {
					pairs[step++] = k;
					pairs[step++] = (byte) (k + 1 + i);
					// Home and away swap on even rounds of the first half and on odd rounds of the
					// second, so round 2 above plays 2-0 and 3-1, and each pair meets the other
					// way round in the second half.
					if (!reverse && (round & 0x1) == 0 || reverse && (round & 0x1) != 0) {
						byte swap = pairs[step - 2];
						pairs[step - 2] = pairs[step - 1];
						pairs[step - 1] = swap;
					}
				}
			}
		}
		return pairs;
	}

	/**
	 * Rebuilds points, wins, draws, losses and goal difference per slot from rounds 0..round: 3
	 * points for a win and 1 each for a draw.
	 */
	private static void tallyStandings(int round) {
		for (int i = 0; i < Settings.playerCount; i++) {
			Settings.points[i] = 0;
			Settings.wins[i] = 0;
			Settings.draws[i] = 0;
			Settings.losses[i] = 0;
			Settings.goalDiff[i] = 0;
		}
		byte[] tmpPair = new byte[2];
		// Mode 0 standings cover only the three group rounds.
		if (Settings.mode == 0 && round > 2)
			round = 2;
		for (byte k = 0; k <= round; k = (byte) (k + 1))
			for (int i = Settings.outcomes[round].length - 1; i >= 0; i = (i - 1)) {
				unpackOutcome(Settings.pairBuf, k, (byte) i);
				// Team ids become slot indices in Settings.teams, which index the standings
				// arrays.
				for (byte j = (byte) (Settings.teams.length - 1); j >= 0; j = (byte) (j - 1)) {
					if (Settings.teams[j] == Settings.pairBuf[0])
						tmpPair[0] = j;
					if (Settings.teams[j] == Settings.pairBuf[1])
						tmpPair[1] = j;
				}
				Settings.goalDiff[tmpPair[0]] += (short) (Settings.pairBuf[2] - Settings.pairBuf[3]);
				Settings.goalDiff[tmpPair[1]] += (short) (Settings.pairBuf[3] - Settings.pairBuf[2]);
				if (Settings.pairBuf[2] > Settings.pairBuf[3]) {
					Settings.points[tmpPair[0]] += 3;
					Settings.wins[tmpPair[0]] = (byte) (Settings.wins[tmpPair[0]] + 1);
					Settings.losses[tmpPair[1]] = (byte) (Settings.losses[tmpPair[1]] + 1);
				} else if (Settings.pairBuf[3] > Settings.pairBuf[2]) {
					Settings.points[tmpPair[1]] += 3;
					Settings.wins[tmpPair[1]] = (byte) (Settings.wins[tmpPair[1]] + 1);
					Settings.losses[tmpPair[0]] = (byte) (Settings.losses[tmpPair[0]] + 1);
				} else {
					Settings.points[tmpPair[0]] = (byte) (Settings.points[tmpPair[0]] + 1);
					Settings.points[tmpPair[1]] = (byte) (Settings.points[tmpPair[1]] + 1);
					Settings.draws[tmpPair[0]] = (byte) (Settings.draws[tmpPair[0]] + 1);
					Settings.draws[tmpPair[1]] = (byte) (Settings.draws[tmpPair[1]] + 1);
				}
			}
	}

	/**
	 * Gives every match of the current round a random score. Each side's strength is the sum of
	 * the four nibbles of its two skillTable bytes, and its roll is App.random of that, halved.
	 * The lower roll is halved and the higher one divided by the result, or halved if that result
	 * is 0; equal rolls are both halved. Rolls of 9 and 4 become 4 and 2.
	 */
	private static void simulateScores() {
		for (int i = Settings.outcomes[Settings.roundIndex].length - 1; i >= 0; i--) {
			unpackOutcome(Settings.pairBuf, Settings.roundIndex, i);
			byte[] stats = new byte[2];
			byte[] ranks = new byte[2];
			for (byte j = 0; j < 2; j = (byte) (j + 1)) {
				byte s1 = Settings.skillTable[Settings.pairBuf[j] << 1];
				byte s2 = Settings.skillTable[(Settings.pairBuf[j] << 1) + 1];
				stats[j] = (byte) ((s1 & 0xf) + ((s1 & 0xf0) >> 4) + (s2 & 0xf) + ((s2 & 0xf0) >> 4));
				ranks[j] = (byte) (App.random(stats[j]) >> 1);
			}
			if (ranks[0] > ranks[1]) {
				ranks[1] = (byte) (ranks[1] >> 1);
				if (ranks[1] > 0) {
					ranks[0] = (byte) (ranks[0] / ranks[1]);
				} else
					ranks[0] = (byte) (ranks[0] >> 1);
			} else if (ranks[1] > ranks[0]) {
				ranks[0] = (byte) (ranks[0] >> 1);
				if (ranks[0] > 0) {
					ranks[1] = (byte) (ranks[1] / ranks[0]);
				} else
					ranks[1] = (byte) (ranks[1] >> 1);
			} else {
				ranks[0] = (byte) (ranks[0] >> 1);
				ranks[1] = (byte) (ranks[1] >> 1);
			}
			// The |= assumes the goal bytes are still zero, as fillPairings leaves them.
			Settings.outcomes[Settings.roundIndex][i] |= (ranks[0] & 0xff) << 8 | ranks[1] & 0xff;

			byte bonus = (byte) (1 + App.random(1));
			byte group;

			// A level single-leg knockout match gets a random penalty winner, 1 plus
			// App.random(1), at bits 2i of the round's word.
			if (Settings.mode == 0 && Settings.roundIndex > 2
					|| Settings.mode == 2 && Settings.layout == 1) {
				if (ranks[0] == ranks[1]) {
					group = (byte) (i << 1);
					Settings.bonusBits[Settings.roundIndex] |= (bonus & 0x3) << group;
				}
			}
			// A return leg compares aggregates with away goals doubled, as unpackTie does, and a
			// level aggregate gets a penalty winner in the tie's word at roundIndex >> 1.
			if (Settings.mode == 2 && Settings.layout == 2 && (Settings.roundIndex & 0x1) != 0) {
				ranks[1] = (byte) (ranks[1] << 1);
				unpackOutcome(Settings.pairBuf, (byte) (Settings.roundIndex - 1), i);
				ranks[0] = (byte) (ranks[0] + (Settings.pairBuf[3] << 1));
				ranks[1] = (byte) (ranks[1] + Settings.pairBuf[2]);
				if (ranks[0] == ranks[1]) {
					group = (byte) (i << 1);
					Settings.bonusBits[(Settings.roundIndex >> 1)] |= (bonus & 0x3) << group;
				}
			}
		}
	}

	/**
	 * Fills out with four shorts per row of stats: a code from column 1 (1 at 7 or more, 2 from 4
	 * to 6, 4 below 4, and 8 for row 0), x as column 0 × 32, y as 288 − column 1 × 32, and i + 1.
	 * A column 1 value of 5 gives code 2 and y 128. When a pitch exists, the matching Projectile
	 * on that side gets the position shifted left by 8 as its target, with y negated on
	 * Match.topSide().
	 */
	public static void layoutFormation(byte[][] stats, int side, short[] out) {
		byte layout = 1;
		for (byte i = 0; i < 11; i = (byte) (i + 1)) {
			byte pace = stats[i][0];
			byte power = stats[i][1];
			layout = 1;
			if (power < 7) {
				layout = 2;
				if (power < 4)
					layout = 4;
			}
			if (i == 0) {
				layout = 8;
			}
			out[i << 2] = layout;
			out[(i << 2) + 1] = (short) (pace << 5);
			out[(i << 2) + 2] = (short) (288 - (power << 5));
			out[(i << 2) + 3] = (short) (i + 1);
			if (Match.pitch != null) {
				Projectile player = Projectile.find(side, i + 1);
				if (player != null) {
					player.targetX = out[(i << 2) + 1] << 8;
					player.targetY = out[(i << 2) + 2] << 8;
					if (player.side == Match.topSide()) {
						player.targetY = -player.targetY;
					}
				}
			}
		}
	}

	// two bits per match: 1 or 2 names the side that won on penalties
	private static byte penaltyWinner(int index, int initTable) {
		// Returns the two bits of match initTable, so match 2 reads bits 4 and 5, and a stored 2
		// comes back as 2.
		int i = initTable << 1;
		initTable = Settings.bonusBits[index] & 0x3 << i;
		initTable >>= i;
		return (byte) initTable;
	}

	/**
	 * On activation, clears the key state and unpauses the loop.
	 */
	public final void setActive(boolean value) {
		if (value) {
			GameLoop.instance.keyState = 0;
			GameLoop.instance.paused = false;
		}
	}

}
