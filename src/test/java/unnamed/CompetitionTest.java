/*
 * Drives the running program through the Game helper, which starts it once, taps device keys into
 * the competition screen and reads its private fields and methods by reflection. The menu, board,
 * tournament, cup and save tests play whole competitions from key presses and matches ended with
 * set scores. The pairing, table and knockout tests instead fill Settings by hand and call one
 * private method of the competition screen each. All tests share the static Settings and one
 * running program, so each begins with Game.start or Game.newGame, or sets every Settings field
 * its method reads.
 */
package unnamed;

import app.App;
import java.util.Arrays;
import org.junit.Test;
import static org.junit.Assert.*;

public class CompetitionTest {
    /**
     * Packs a byte each, highest first: outcome(28, 0, 2, 2) is 28<<24 | 2<<8 | 2, 0x1C000202; a
     * value above 255 would spill into the next byte.
     */
    static int outcome(int home, int away, int homeGoals, int awayGoals) {
        return home << 24 | away << 16 | homeGoals << 8 | awayGoals;
    }

    @Test
    public void theNewGameMenuOffersTheModesWithTheirOptionsAndBackLeaves() {
        // The loop is paused while the scene and state are set, so no frame runs halfway through
        // the switch; state 0 is the new-game menu.
        Game.start();
        Game.whileStopped(() -> {
            App.frame.toggleBackground();
            App.setScene((byte) 1);
            App.game.setState((byte) 0);
        });
        assertEquals(0, Settings.phase);
        String[][] options = (String[][]) Game.field(App.game, "menuOptions");
        assertArrayEquals(new String[] { "Tournament", "Friendly", "Cup", "League" }, options[0]);
        assertArrayEquals(new String[] { "2 minutes", "5 minutes", "10 minutes", "15 minutes" }, options[2]);
        // Two rights step the mode from Tournament to Cup, and a third to League, whose team
        // counts gain a fifth entry at index 4.
        Game.tap(Game.RIGHT, Game.RIGHT);
        assertArrayEquals(new String[] { "4 teams", "8 teams", "16 teams" }, options[1]);
        Game.tap(Game.RIGHT);
        assertEquals("12 teams", options[1][4]);
        Game.tap(Game.BACK);
        assertSame(App.mainMenu, Game.screen());
    }

    @Test
    public void theBoardMovesTheCursorAndAFriendlyTakesTwoDifferentSides() {
        // Friendly, no right presses on any option and no picks, so the board of phase 1 is left
        // open with its starting teams 0 and 28.
        Game.newGame(1, 0, 0, 0, 0);
        assertEquals(1, Settings.phase);
        assertEquals("the 2 minutes the menu offers", 2, Settings.rounds);
        assertEquals(0, Settings.teams[0]);
        assertEquals(28, Settings.teams[1]);
        Game.tap(Game.UP);
        assertEquals(3, Settings.teams[0]);
        Game.tap(Game.DOWN, Game.LEFT);
        // Landing on the other side's team hands it the team the cursor left.
        assertEquals(28, Settings.teams[0]);
        assertEquals(0, Settings.teams[1]);
        // Fire takes 28 for the first side; the second side's cursor then moves left onto 28 and
        // Fire is refused, so the phase stays 1.
        Game.tap(Game.FIRE, Game.LEFT, Game.FIRE);
        assertEquals("a team already picked is refused", 1, Settings.phase);
        Game.tap(Game.RIGHT, Game.FIRE);
        assertEquals(2, Settings.phase);
        // Before the match the outcome holds only the pairing, with both goal bytes zero; the
        // match fills them in.
        assertEquals(outcome(28, 0, 0, 0), Settings.outcomes[0][0]);
        Game.tap(Game.FIRE);
        Game.waitFor(() -> Game.screen() == App.match, 5000);
        // Writes the goals straight into Match and jumps to state 11, as the match scene would at
        // full time.
        Game.endMatch(2, 2, 0, 0);
        assertEquals(outcome(28, 0, 2, 2), Settings.outcomes[0][0]);
        Game.tap(Game.FIRE);
        assertSame(App.mainMenu, Game.screen());
    }

    @Test
    public void aTournamentCyclesRoundsAndGroupsAndGoesOnToTheKnockoutRounds() {
        // Tournament with one pick; it opens on the round menu, phase 3, at group 0.
        Game.newGame(0, 0, 0, 0, 1);
        assertEquals(3, Settings.phase);
        assertEquals(0, Settings.group);
        Game.select(1);
        Game.tap(Game.RIGHT);
        assertEquals(1, Settings.selectedTeam);
        assertArrayEquals(new byte[] { 4, 5, 6, 7 }, Settings.teams);
        // Bit 32 of the mask marks an entry the user may not use while another group is shown.
        assertEquals("another group's match is not the player's", 32, (Byte) Game.field(App.game, "disabledMask") & 32);
        Game.tap(Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals(5, Settings.phase);
        assertNotNull(Game.field(App.game, "resultImage"));
        Game.tap(Game.BACK);
        // Back to the user's group before playing its three group rounds, each won 5-0.
        Game.select(1);
        Game.tap(Game.LEFT);
        for (int round = 0; round < 3; round++) {
            Game.win();
            assertTrue(Settings.matchWon);
            Game.tap(Game.FIRE);
        }
        assertEquals(3, Settings.roundIndex);
        String[][] options = (String[][]) Game.field(App.game, "menuOptions");
        assertEquals(Arrays.asList("Round 1", "Round 2", "Round 3", "Last 16"), Arrays.asList(options[0]));
        // Group winners host the runners-up of the group across the draw.
        assertEquals(0, Settings.outcomes[3][0] >> 24);
        for (int[] row : new int[][] { Settings.outcomes[3] }) {
            assertEquals(8, row.length);
        }
        // Left and right step the shown round back and forth by one.
        Game.tap(Game.LEFT);
        assertEquals(2, Settings.roundIndex);
        Game.tap(Game.RIGHT);
        Game.select(2);
        Game.tap(Game.FIRE);
        assertEquals(4, Settings.phase);
        int offset = (Integer) Game.field(App.game, "scrollOffset");
        Game.frames(5);
        // Eight fixtures overflow the list, so the offset moves within five frames.
        assertNotEquals("eight fixtures scroll", offset, Game.field(App.game, "scrollOffset"));
        Game.tap(Game.BACK);
    }

    @Test
    public void aTwoLegCupGoesByTheAggregateToTheCredits() {
        // Cup of 4 with one right press on legs, home and away: the 2 knockout rounds become 4
        // round indices, two legs each.
        Game.newGame(2, 0, 0, 1, 4);
        assertEquals(3, Settings.phase);
        assertEquals(4, Settings.roundCount);
        Game.play(3, 0, 0, 0);
        Game.tap(Game.FIRE);
        // The mask drops both goal bytes, so only the return leg's pairing is compared: team 4 at
        // home, team 0 away.
        assertEquals(outcome(4, 0, 0, 0), Settings.outcomes[1][0] & 0xffff0000);
        // The second leg is lost 1-0, but the 3-0 of the first carries the tie.
        Game.play(1, 0, 0, 0);
        assertTrue(Settings.matchWon);
        // The tie is won, but roundDone stays false until the final's return leg below.
        assertFalse(Settings.roundDone);
        Game.tap(Game.FIRE);
        assertEquals(2, Settings.roundIndex);
        assertEquals(0, Settings.outcomes[2][0] >> 24);
        Game.play(0, 0, 0, 0);
        Game.tap(Game.FIRE);
        // Level on goals over both legs, the away goal decides.
        Game.play(1, 1, 0, 0);
        assertTrue(Settings.matchWon);
        assertTrue(Settings.roundDone);
        Game.tap(Game.FIRE);
        String[][] options = (String[][]) Game.field(App.game, "menuOptions");
        // With the last round played, the next-match entry reads End and leads to the credits.
        assertEquals("End", options[5][0]);
        Game.select(5);
        Game.tap(Game.FIRE);
        assertSame(App.credits, Game.screen());
        assertEquals("Champions!", Game.field(App.frame, "message"));
        // The credits run up to 30 seconds before they set finished.
        Game.waitFor(() -> (Boolean) Game.field(App.credits, "finished"), 30000);
        assertArrayEquals(new String[] { "www.studio.example" }, (String[]) Game.field(App.credits, "lines"));
        Game.press(Game.FIRE);
        assertSame(App.mainMenu, Game.screen());
        assertNotNull("the header stays for the next competition's messages", App.frame.header);
    }

    @Test
    public void aSingleLegCupMarksThePenaltyWinnerAndEndsWithTheLosersText() {
        // Single legs with 4 teams give 2 rounds.
        Game.newGame(2, 0, 0, 0, 4);
        assertEquals(2, Settings.roundCount);
        // The player's own draw, as simulateScores may give it, keeps no penalty mark.
        Settings.bonusBits[0] = 3;
        Game.play(2, 1, 0, 0);
        assertEquals(0, Settings.bonusBits[0] & 3);
        Game.tap(Game.FIRE);
        // Level at 1-1, the away side wins on penalties 3-4: mark 2 in the two bits of match 1,
        // and matchWon false, so the user is on the losing side.
        Game.play(1, 1, 3, 4);
        assertEquals(2, Settings.bonusBits[1] & 3);
        assertFalse(Settings.matchWon);
        Game.tap(Game.FIRE);
        Game.select(5);
        Game.tap(Game.FIRE);
        // Phase 14 shows the losers' text instead of the credits.
        assertEquals(14, Settings.phase);
        String[] lines = ((String[][]) Game.field(App.game, "menuOptions"))[0];
        assertEquals("You are out of the competition. Better luck next time!", String.join(" ", lines));
        Game.tap(Game.FIRE);
        assertSame(App.mainMenu, Game.screen());
    }

    @Test
    public void savedGamesLoadBackInEveryMode() {
        // A tournament, a cup of 8 with two legs and a league of 4 home and away, saved in turn
        // to the same slot.
        int[][] games = { { 0, 0, 0, 0, 1 }, { 2, 1, 0, 1, 8 }, { 3, 0, 0, 1, 4 } };
        for (int[] game : games) {
            Game.newGame(game[0], game[1], game[2], game[3], game[4]);
            // After a match, option 4 of the round menu and two fires save to the one slot and
            // return to phase 3.
            Game.play(2, 0, 0, 0);
            Game.tap(Game.FIRE);
            Game.select(4);
            Game.tap(Game.FIRE, Game.FIRE);
            assertEquals(3, Settings.phase);
            byte mode = Settings.mode;
            byte[] teams = Settings.teams.clone();
            // A tournament keeps its tables in pairTables, the other modes in outcomes; both are
            // compared as strings, by value.
            String outcomes = Arrays.deepToString(Settings.mode == 0 ? Settings.pairTables : Settings.outcomes);
            String bonusBits = Arrays.toString(Settings.bonusBits);
            int roundCount = Settings.roundCount;
            int splitIndex = Settings.splitIndex;
            // A fresh friendly overwrites the in-memory Settings, so what passes below must come
            // from the saved slot.
            Game.start();
            Game.newGame(1, 0, 0, 0, 0);
            Game.whileStopped(() -> {
                // As after a fresh start, no competition is under way.
                Settings.competitionUnderWay = false;
                Settings.splitIndex = 0;
                // State 9 offers the saved competition, labelled with its mode's text and " 1".
                App.game.setState((byte) 9);
            });
            assertEquals(App.game.texts[mode] + " 1", ((String[][]) Game.field(App.game, "menuOptions"))[0][0]);
            Game.tap(Game.FIRE);
            assertEquals(3, Settings.phase);
            assertEquals(mode, Settings.mode);
            assertArrayEquals(teams, Settings.teams);
            // After loading, the unlocked round starts again at 1.
            assertEquals(1, Settings.unlockedRound);
            assertEquals(roundCount, Settings.roundCount);
            assertEquals("where a league's second half starts", splitIndex, Settings.splitIndex);
            assertEquals(outcomes, Arrays.deepToString(Settings.mode == 0 ? Settings.pairTables : Settings.outcomes));
            assertEquals(bonusBits, Arrays.toString(Settings.bonusBits));
            Game.start();
            Game.press(Game.FIRE);
            // Play now lands on entry 7, Continue.
            assertEquals("Play offers Continue", 7, ((Byte) Game.field(App.mainMenu, "selected")).intValue());
        }
    }

    @Test
    public void roundRobinPairingsMeetEveryTeamOnceEachWay() {
        // For every even count from 4 to 12, 2(teams-1) rounds of teams/2 pairs; with 4 teams that
        // is 6 rounds and 12 pairings, one for each of the 4×3 ordered pairs.
        for (int teams = 4; teams <= 12; teams += 2) {
            Settings.splitIndex = (byte) (teams - 1);
            int[][] met = new int[teams][teams];
            for (int round = 0; round < 2 * (teams - 1); round++) {
                // The Integer arguments are unboxed by reflection into the method's parameters.
                byte[] pairs = (byte[]) Game.call("buildPairings", round, teams);
                boolean[] playing = new boolean[teams];
                for (int i = 0; i < teams; i += 2) {
                    // A team that appears twice in one round fails here.
                    assertFalse(playing[pairs[i]] || playing[pairs[i + 1]]);
                    playing[pairs[i]] = playing[pairs[i + 1]] = true;
                    // Counted by direction, so each pair must meet once at home and once away.
                    met[pairs[i]][pairs[i + 1]]++;
                }
            }
            for (int home = 0; home < teams; home++) {
                for (int away = 0; away < teams; away++) {
                    assertEquals(teams + " teams", home == away ? 0 : 1, met[home][away]);
                }
            }
        }
    }

    @Test
    public void theTableCountsPointsOrdersByPointsThenGoalDifferenceAndTakesNoPenalties() {
        // Team 10 wins 2-0, loses 0-1 and wins 2-0 away: 6 points, +3; 11 and 12 both reach 4
        // points, with 12's 0 above 11's -1.
        Settings.mode = 3;
        Settings.playerCount = 4;
        Settings.teams = new byte[] { 10, 11, 12, 13 };
        Settings.points = new byte[4];
        Settings.wins = new byte[4];
        Settings.draws = new byte[4];
        Settings.losses = new byte[4];
        Settings.goalDiff = new short[4];
        Settings.outcomes = new int[][] { { outcome(10, 11, 2, 0), outcome(12, 13, 1, 1) },
                { outcome(10, 12, 0, 1), outcome(11, 13, 3, 3) }, { outcome(13, 10, 0, 2), outcome(11, 12, 1, 0) } };
        Game.call("tallyStandings", 2);
        assertArrayEquals(new byte[] { 6, 4, 4, 2 }, Settings.points);
        assertArrayEquals(new byte[] { 2, 1, 1, 0 }, Settings.wins);
        assertArrayEquals(new byte[] { 0, 1, 1, 2 }, Settings.draws);
        assertArrayEquals(new byte[] { 1, 1, 1, 1 }, Settings.losses);
        assertArrayEquals(new short[] { 3, -1, 0, -2 }, Settings.goalDiff);
        // Indices into teams, best first: 10, 12, 11, 13.
        assertArrayEquals(new byte[] { 0, 2, 1, 3 }, (byte[]) Game.call("standingsOrder", Settings.points, Settings.goalDiff));
        // Home and away, level return rounds (sides of no skill draw 0-0) mark no penalty winner.
        byte[] skills = Settings.skillTable;
        // 64 zero bytes, two for each of 32 teams, give every team zero skill.
        Settings.skillTable = new byte[64];
        Settings.layout = 2;
        Settings.roundIndex = 1;
        Settings.outcomes = new int[][] { { outcome(10, 11, 0, 0), outcome(12, 13, 0, 0) }, { outcome(11, 10, 0, 0), outcome(13, 12, 0, 0) } };
        Settings.bonusBits = new int[6];
        Game.call("simulateScores");
        Settings.skillTable = skills;
        assertArrayEquals(new int[6], Settings.bonusBits);
    }

    @Test
    public void knockoutWinnersGoThroughOnOneLegOrBothLegsWithAwayGoalsAndPenalties() {
        Settings.mode = 2;
        Settings.layout = 1;
        Settings.outcomes = new int[][] { { outcome(0, 1, 2, 1), outcome(2, 3, 0, 1), outcome(4, 5, 1, 1), outcome(6, 7, 2, 2) },
                new int[2] };
        // Two bits per match: 1 at bits 4 and 5 gives match 2 to home team 4, 2 at bits 6 and 7
        // gives match 3 to away team 7.
        Settings.bonusBits = new int[] { 1 << 4 | 2 << 6, 0 };
        Game.call("fillPairings", 1);
        // Winners of neighbouring matches meet, the first one's winner at home: 0 beat 1 2-1 and 3
        // won 1-0 away.
        assertArrayEquals(new int[] { outcome(0, 3, 0, 0), outcome(4, 7, 0, 0) }, Settings.outcomes[1]);
        Settings.layout = 2;
        Settings.outcomes = new int[][] { { outcome(0, 1, 3, 0), outcome(2, 3, 1, 1), outcome(4, 5, 1, 1), outcome(6, 7, 0, 2) },
                { outcome(1, 0, 1, 0), outcome(3, 2, 0, 0), outcome(5, 4, 1, 1), outcome(7, 6, 0, 1) }, new int[2] };
        Settings.bonusBits = new int[] { 1 << 4, 0 };
        Game.call("fillPairings", 2);
        // The penalty mark 1 at bits 4 and 5 sends team 5 through, the home side of that tie's
        // second leg.
        assertArrayEquals(new int[] { outcome(0, 3, 0, 0), outcome(5, 7, 0, 0) }, Settings.outcomes[2]);
    }
}
