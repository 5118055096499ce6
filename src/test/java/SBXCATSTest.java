/*
 * Runs the SBXCATS sketch without a window, with setup() once per test and loop() once per frame,
 * while a subclass records the strings and images each frame draws. Helpers act as the host's
 * input by setting the mouse and key fields around frames. Tests then read the sketch's state
 * fields between frames. The first group plays whole jobs through the title, race and result
 * screens. The second pins down the course, vector, scoring, timing, ranking and particle rules
 * those jobs depend on.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the sketch as its host does: setup() once, then loop() a frame at a time. */
class SBXCATSTest {

    /** The sketch itself, noting the texts and images that a frame draws. */
    static class Recording extends SBXCATS {
        final List<String> texts = new ArrayList<>();
        final List<BImage> images = new ArrayList<>();

        @Override
        public void text(String s, float x, float y) {
            texts.add(s);
            // Passing on to the base keeps the real drawing running, so a recorded frame behaves
            // as an unrecorded one would.
            super.text(s, x, y);
        }

        @Override
        public void image(BImage img, float x, float y) {
            images.add(img);
            super.image(img, x, y);
        }
    }

    Recording game;

    @BeforeEach
    void start() {
        // A new sketch per test, so no state, score or highscore carries over between tests.
        game = new Recording();
        game.setup();
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Cleared before every loop, so assertions after frames(n) see only what the last
            // frame drew.
            game.texts.clear();
            game.images.clear();
            game.loop();
        }
    }

    void click(int x, int y) {
        game.mouseX = x;
        game.mouseY = y;
        game.mousePressed = true;
        frames(1);
        // The press lasts exactly one frame, and the pointer goes back to 0, 0 so later frames
        // neither see a press nor sit over a button.
        game.mousePressed = false;
        game.mouseX = 0;
        game.mouseY = 0;
    }

    void hold(char key, int n) {
        game.key = key;
        game.keyPressed = true;
        frames(n);
        // Only keyPressed goes false; key keeps its last value, so the sketch sees the key held
        // for exactly n frames.
        game.keyPressed = false;
    }

    // ---- the jobs ----

    @Test
    void playClickStartsARaceThatWaitsForZOrX() {
        frames(1);
        assertTrue(game.texts.containsAll(List.of("- X SNOW CATS -", "PLAY", "AUTO PLAY")));
        // (200, 150) falls on PLAY: the race is set up with the player steering, but it is not yet
        // started.
        click(200, 150);
        frames(1);
        assertEquals(1, game.state);
        assertInstanceOf(SBXCATS.PlayerControllStrategy.class, game.self.strategy);
        assertTrue(game.texts.contains("Z or X START!"));

        // A key other than Z or X, even when held, leaves the race waiting and the clock at 0.
        hold('a', 5);
        frames(5);
        assertEquals(0, game.game_state);
        assertEquals(0, game.time);

        // Upper-case Z starts the race too; a few frames later the clock is running and the time
        // line is drawn.
        hold('Z', 1);
        frames(3);
        assertEquals(1, game.game_state);
        assertTrue(game.time > 0);
        assertTrue(game.texts.contains("TIME 0:0:" + game.time / 100));
    }

    @Test
    void zAndXSteerThePlayersCat() {
        click(200, 150);
        hold('x', 2); // the first frame starts the race, the second steers
        // One frame of z is enough to flip atta_rot from 0.025 to -0.025.
        assertEquals(0.025F, game.self.atta_rot);
        hold('z', 1);
        assertEquals(-0.025F, game.self.atta_rot);
    }

    @Test
    void autoPlayRacesByItselfToTheResult() {
        // (200, 180) is AUTO PLAY: the race starts at once without waiting for Z or X, and
        // RotateStrategy drives the cat.
        click(200, 180);
        assertEquals(1, game.game_state);
        assertInstanceOf(SBXCATS.RotateStrategy.class, game.self.strategy);

        boolean banner = false;
        // The goal banner shows only on some frames, so it is collected while the race runs, for
        // at most 6000 frames.
        for (int i = 0; i < 6000 && game.game_state != 2; i++) {
            frames(1);
            banner |= game.texts.stream().anyMatch(s -> s.startsWith("REACHED THE GOAL LINE: "));
        }
        assertEquals(2, game.game_state);
        assertTrue(banner);
        for (SBXCATS.Cat cat : game.cats) assertTrue(cat.finished);
        assertTrue(game.final_rank >= 1 && game.final_rank <= 8);
        // In a fresh game, the first finished race leaves highscore as the string of the player's
        // timescore plus score.
        assertEquals("" + (game.self.timescore + game.self.score), game.highscore);

        // The result lines appear on the frame after game_state turns 2.
        frames(1);
        assertTrue(game.texts.stream().anyMatch(s -> s.startsWith("RESULT: ")));
        assertTrue(game.texts.contains("TOTAL SCORE: " + (game.self.score + game.self.timescore)));
    }

    @Test
    void rRestartsAndTOrReturnGoBackToTheTitle() {
        click(200, 180);
        // Marking every cat finished ends the race on the next frame without running it.
        for (SBXCATS.Cat cat : game.cats) cat.finished = true;
        frames(1);
        assertEquals(2, game.game_state);

        // r restarts with the player steering, even after an auto play, and the new race waits for
        // Z or X.
        hold('r', 1);
        assertEquals(1, game.state);
        assertEquals(0, game.game_state);
        assertInstanceOf(SBXCATS.PlayerControllStrategy.class, game.self.strategy);

        hold('t', 1);
        assertEquals(0, game.state);

        // During a race, (330, 290) also takes the game back to the title.
        click(200, 150);
        assertEquals(1, game.state);
        click(330, 290);
        assertEquals(0, game.state);
    }

    // ---- the rules the jobs rest on ----

    @Test
    void theCourseHasItsGoalAndHeightsAndAFlatOutside() {
        game.init_game(false);
        SBXCATS.Ground ground = game.ground;
        // The goal is the index of the first 0x7fff entry in ground_data.
        int marker = 0;
        while (game.ground_data[marker] != 0x7fff) marker++;
        assertEquals(marker, ground.goalPos());
        // The marker's height stays within 1 of the sample before it, so the goal puts no step in
        // the course.
        assertTrue(Math.abs(ground.heights[marker] - ground.heights[marker - 1]) < 1);

        // Heights are linear between samples: at 10.25, heights[10] weighs 0.75 and heights[11]
        // weighs 0.25.
        float expected = ground.heights[10] * 0.75F + ground.heights[11] * 0.25F;
        assertEquals(expected, ground.height(10.25F), 1e-4F);
        // On both sides outside the samples, the height is 0 and the plane is level, with normal
        // (0, -1) and d 0.
        assertEquals(0, ground.height(-1));
        assertEquals(0, ground.height(ground.heights.length));

        SBXCATS.Plane outside = ground.at(-5);
        assertEquals(0, outside.normal.x);
        assertEquals(-1, outside.normal.y);
        assertEquals(0, outside.d);
    }

    @Test
    void adjustMovesPointsApartToTheDistanceButLeavesCoincidentOnes() {
        SBXCATS.Vec a = game.new Vec(0, 0);
        SBXCATS.Vec b = game.new Vec(2, 0);
        // a and b lie 2 apart, so each moves half of the missing 1 away from the other. They end
        // at -0.5 and 2.5, 3 apart, around the same midpoint of 1.
        a.adjust(b, 3);
        assertEquals(-0.5F, a.x, 1e-6F);
        assertEquals(2.5F, b.x, 1e-6F);

        SBXCATS.Vec c = game.new Vec(1, 1);
        SBXCATS.Vec d = game.new Vec(1, 1);
        // Coincident points give no direction to push along, so both stay put and nothing becomes
        // NaN.
        c.adjust(d, 3);
        assertEquals(1, c.x);
        assertEquals(1, d.x);
        assertFalse(Float.isNaN(c.y));
    }

    /** Spins the cat in the air by the given angle, then sets it down on the course. */
    void spinAndLand(SBXCATS.Cat cat, float angle) {
        // The first move and update leave the cat 30 off the course, so the spin counts as
        // airborne. Moving it back and updating again makes the landing.
        cat.trans(game.new Vec(0, -30));
        cat.angle = angle;
        cat.update();
        cat.trans(game.new Vec(0, 30));
        cat.update();
    }

    void buryHeadFirst(SBXCATS.Cat cat) {
        // Sets the cat's y to 2.5 past the course height under it, which the next update scores as
        // a miss.
        cat.trans(game.new Vec(0, game.ground.height(cat.pos().x) + 2.5F - cat.pos().y));
    }

    /** The cat shows the label over its head, then banks its pending score for a total of score. */
    void showsThenBanks(SBXCATS.Cat cat, String label, float score) {
        game.texts.clear();
        cat.draw();
        assertTrue(game.texts.contains(label));
        // The label is checked first, while it still shows; 25 updates are enough for the pending
        // viewscore to be added into score.
        for (int i = 0; i < 25; i++) cat.update();
        assertEquals(score, cat.score);
    }

    @Test
    void landingAfterSpinsBanksTheTrickAndAMissNeverTakesTheTotalBelowZero() {
        game.init_game(false);
        SBXCATS.Cat cat = game.self;
        spinAndLand(cat, 6.0F); // 6 rad counts as two half turns
        assertEquals(2, cat.last_rot);
        assertEquals(0, cat.rot);
        // last_rot 2 picks score_table[2], which brings score to 2.5 once it is banked.
        assertEquals(game.score_table[2], cat.viewscore);
        showsThenBanks(cat, "three-sixty", 2.5F);

        buryHeadFirst(cat);
        cat.update();
        // A miss is worth -2.0, so the total goes from 2.5 to 0.5.
        assertEquals(-2.0F, cat.viewscore);
        showsThenBanks(cat, "miss", 0.5F);

        buryHeadFirst(cat);
        cat.update();
        // A second miss would take 0.5 to -1.5, so the total is held at 0.
        showsThenBanks(cat, "miss", 0);
    }

    @Test
    void crossingTheGoalBanksTheSpeedScoreCutToTwoDecimals() {
        game.init_game(false);
        // Pairs of time and expected timescore: a time of 1 gives 179.99 and a time of 95000 gives
        // exactly 0.
        float[][] cases = {{1, 179.99F}, {95000, 0}};
        for (int i = 0; i < cases.length; i++) {
            // Uses cats[1] and cats[2], so each case starts with a cat that has not finished.
            SBXCATS.Cat cat = game.cats[i + 1];
            float x = game.ground.goalPos() + 0.5F;
            // Puts the cat half a sample past the goal, at the course height there, so a single
            // update sees it cross.
            cat.trans(game.new Vec(x - cat.pos().x, game.ground.height(x) - cat.pos().y));
            game.time = (int) cases[i][0];
            cat.update();
            assertTrue(cat.finished);
            assertEquals(cases[i][1], cat.timescore);
        }
    }

    @Test
    void stragglersAreClosedTwentySecondsAfterThePlayerFinishes() {
        click(200, 150);
        hold('z', 1);
        // A highscore that the player's total stays below, to show that it is kept.
        game.highscore = "1000.0";
        game.self.finished = true;
        // One frame's length, 1000/30, short of 20000. The first frame leaves the others racing,
        // and the second closes them with timescore 0.
        game.end_time = 20000 - 1000 / 30;
        frames(1);
        assertFalse(game.cats[1].finished);
        frames(1);
        for (SBXCATS.Cat cat : game.cats) {
            assertTrue(cat.finished);
            if (cat != game.self) assertEquals(0, cat.timescore);
        }
        frames(1);
        assertEquals(2, game.game_state);
        assertEquals("1000.0", game.highscore);
    }

    void showResult(float... totals) {
        // Each total becomes the score of the cat at the same index, and one frame at game_state 2
        // draws the result screen.
        game.init_game(true);
        for (int a = 0; a < game.cats.length; a++) {
            game.cats[a].finished = true;
            game.cats[a].score = totals[a];
        }
        game.game_state = 2;
        frames(1);
    }

    @Test
    void resultRankSharesTiedPlacesAndShowsThePlaceAhead() {
        // cats[0] has 5 and three totals (9, 7, 7) beat it, so it is 4th. The 3rd place's 7.0 is
        // shown as the score ahead, and no medal image is drawn.
        showResult(5, 9, 7, 7, 5, 3, 1, 0);
        assertTrue(game.texts.contains("RESULT: 4th / 8"));
        assertTrue(game.texts.contains("SCORE OF 3rd: 7.0"));
        assertTrue(game.images.isEmpty());

        // Tied at 9 for the top, cats[0] shares 1st, gets the first medal image, and has no place
        // ahead to show.
        showResult(9, 9, 7, 7, 5, 3, 1, 0);
        assertTrue(game.texts.contains("RESULT: 1st / 8"));
        assertEquals(List.of(game.medal_images[0]), game.images);
        assertFalse(game.texts.stream().anyMatch(s -> s.startsWith("SCORE OF")));
    }

    @Test
    void particlePoolStopsAt256AndKeepsTheLiveOnesAtTheFront() {
        game.init_game(false);
        SBXCATS.Bullets pool = game.snow_par;
        // Asking for 300 particles stops at the pool's 256 units.
        pool.put3(game.new Vec(100, 10), game.new Vec(0, 0), 300);
        assertEquals(256, pool.used);

        // With every other unit dead, draw drops those 128 and packs the live ones into the front
        // of units.
        for (int a = 0; a < 256; a += 2) pool.units[a].life = -1;
        pool.draw();
        assertEquals(128, pool.used);
        for (int a = 0; a < pool.used; a++) assertEquals(9, pool.units[a].life);
    }
}
