package unnamed;

import app.App;

import javax.graphics.Bitmap;
import javax.graphics.Display;
import javax.graphics.Painter;

// Menu screen. It handles the drawing and logic of the start-up logos, the
// main menu, the text pages and the copyright screen
public final class MainMenu extends Scene {
    // LOCAL CONSTANTS
    // Screen states
    private static final byte INIT_LOGO1 = -1;
    private static final byte SHOW_LOGO1 = 0;
    private static final byte INIT_SCROLL_LOGO = -2;
    private static final byte SCROLL_LOGO = 6;
    private static final byte SHOW_MENU = 1;
    private static final byte SHOW_TEXT = 3;
    private static final byte SHOW_COPYRIGHT = 7;
    private static final byte ARROW_SLOW_STEP = 1;
    private static final byte SCROLL_LOGO_X0 = 13;
    private static final byte SCROLL_LOGO_Y0 = 13;
    private static final byte SCROLL_LOGO_MAX_SPEED = 9;
    private static final int SCROLL_LOGO_BASE_X = 100;
    private static final int SCROLL_LOGO_BASE_Y = 150;
    private static final int SCROLL_LOGO_BALL1_X = 103;
    private static final int SCROLL_LOGO_BALL2_X = 137;
    /**
     * In seconds. The countdown becomes 2 * (1000 / 66) = 2 * 15 = 30 updates, because the
     * division is an integer division.
     */
    private static final int SCROLL_LOGO_DURATION = 2;
    // Screen elements geometry
    private static final int TOP_MARGIN = 33;
    /**
     * Limits the cursor swing to -2..2. It is also the per-update swipe step and the highest arrow
     * frame index.
     */
    private static final int MAX_ARROW_STEP = 2;
    /**
     * Width of one frame of the big ball strip. Frame n is drawn by shifting the image left by 106
     * * n.
     */
    private static final int BALL_FRAME_SIZE = 106;
    /**
     * Also used as the width of an arrow frame, the top of the big ball and the gap above and
     * below the list.
     */
    private static final int BALL_FRAME_OFFSET = 5;
    /**
     * Highest ball frame index, so the strip has four frames, 0 to 3.
     */
    private static final byte BALL_ANIMATION_MAX = 3;
    /**
     * Current state of the menu
     */
    private byte state;
    private Glyphs font;
    private int countdown;
    /**
     * Extra game counters for timing or animating
     */
    private short timer;

    // IMAGES
    private Bitmap currentImage;

    private Bitmap ballImage;

    /**
     * Length of item 1 without its sound suffix, kept so the suffix can be swapped.
     */
    private byte labelLength;

    // MENU PROPERTIES

    /**
     * Index of the selected item in the menu
     */
    private byte selected;

    /**
     * Index of the first elemento of the menu (skip those disabled)
     */
    private byte firstItem;

    /**
     * Index of the last element of the menu
     */
    private byte lastItem;

    /**
     * Contents of the menu
     */
    private String[] menuItems;

    /**
     * Swings between -MAX_ARROW_STEP and MAX_ARROW_STEP in steps of arrowStep, whose sign flips at
     * either end.
     */
    private byte arrowOffset;
    private byte arrowStep;

    /**
     * Vertical center of the menu
     */
    private int listCenter;

    /**
     * Display boundaries for drawing the menu
     */
    private int listTop;
    private int listBottom;

    // MENU ANIMATION AND TRANSITIONS
    public CreditsScreen credits;
    /**
     * Arrow frame index 0..MAX_ARROW_STEP, advanced once per repaint.
     */
    private byte arrowFrame;
    private long startTime;
    private String[] helpLines;
    /**
     * Lowest value allowed for scrollY. scrollY is 0 at the first line and decreases as later
     * lines come into view.
     */
    private int scrollMin;
    private int scrollY;
    /**
     * Pixels per update, kept within -10..10.
     */
    private byte scrollSpeed;
    public MainMenu() {

        // The test in update is timer-- <= 0, so the first logo stays for 21 updates, about 1.4 s
        // at 66 ms per frame.
        timer = 20;
        state = INIT_LOGO1;
        arrowOffset = 0;
        arrowStep = ARROW_SLOW_STEP;

        // The menu starts in the first option
        selected = 0;
        lastItem = 4;

        // Load menu items from file
        menuItems = App.loadLines("/menu.txt", null, 0, null);

        // Remember the length of the label before its suffix is appended
        labelLength = (byte) menuItems[1].length();
        // labelLength is cast to a byte, so the bare label must be shorter than 128 characters for
        // the substring in keyPressed to work.
        menuItems[1] = new StringBuffer().append(menuItems[1])
                .append(App.soundOn ? menuItems[5] : menuItems[6])
                .toString();
        selected = 0;
    }

    // Return to the menu state
    public final void showMenu() {
        state = SHOW_MENU;
    }

    /**
     * Every entry returns to the five main options. Music starts here only if the state is already
     * SHOW_MENU. On the first entry, the SHOW_MENU setup in update starts it.
     */
    public final boolean enter() {

        // Clear pending key pressings
        GameLoop.instance.keyState = 0;
        firstItem = 0;
        lastItem = 4;
        selected = firstItem;
        if (state == SHOW_MENU) {
            App.playMusic("menu", -1);

        }


        return true;

    }

    public final void start() {
        super.start();

        // Load the font and the arrow images
        font = App.font;
        ballImage = GameLoop.loadImage("/balon_t.png");
    }

    public final void stop() {
        super.stop();

        // Free resources
        font = null;
        // Clearing coronaImage makes the SHOW_MENU setup in update run again after the next start.
        currentImage = null;
        coronaImage = null;
        ballBigImage = null;
        System.gc();
    }

    public final void pause() {
    }

    public final void keyPressed(int key) {
        try {
            // Key map entries 12, 13 and 4 all confirm. Confirm acts only in SHOW_MENU and back
            // (entry 14) only in SHOW_TEXT. Other states ignore both.
            if (key == GameLoop.instance.keyMap[12] ||
                    key == GameLoop.instance.keyMap[13] ||
                    key == GameLoop.instance.keyMap[4]) {

                switch (state) {
                    case SHOW_MENU:

                        // Chose one of the options
                        switch (selected) {
                            case 0:
                                // Items 7 to 10 form the game submenu. firstItem becomes 8 when
                                // the first mode is unavailable, so item 7 can neither be selected
                                // nor drawn.
                                firstItem = 7;

                                // The first game option is skipped when it is not available
                                if (!Settings.competitionUnderWay) {
                                    firstItem++;
                                }

                                lastItem = 10;
                                selected = firstItem;
                                break;

                            // Sound
                            case 1:

                                App.soundOn = !App.soundOn;

                                // Replace the suffix of the label with the current setting
                                menuItems[1] = new StringBuffer().append(menuItems[1].substring(0, labelLength)).append(App.soundOn ? menuItems[5] : menuItems[6]).toString();

                                if (App.soundOn) {
                                    App.playMusic("menu", -1);
                                } else {
                                    App.stopMusic();
                                }
                                break;


                            case 2:
                                openTextPage("/help.txt", menuItems[2]);
                                break;


                            case 3:
                                openTextPage("/about.txt", menuItems[3]);
                                break;
                            case 4:
                                showCopyright();
                                break;
                            case 7:
                                App.frame.toggleBackground();
                                App.setScene((byte) 1);

                                // When Settings.phase is 12 that stage starts; any other value
                                // starts stage 3.
                                if (Settings.phase == 12) {
                                    App.game.setState((byte) 12);
                                } else {
                                    App.game.setState((byte) 3);
                                }
                                break;
                            case 8:
                                App.frame.toggleBackground();
                                App.setScene((byte) 1);
                                App.game.setState((byte) 0);
                                break;
                            case 9:
                                App.frame.toggleBackground();
                                App.setScene((byte) 1);
                                App.game.setState((byte) 9);

                                break;
                            case 10:
                                // Back to the main options
                                firstItem = 0;
                                lastItem = 4;
                                selected = firstItem;
                                break;
                        }
                        break;

                }
            }

            if (key == GameLoop.instance.keyMap[14]) {
                switch (state) {
                    case SHOW_TEXT:

                        // Flags value 1 matches what the SHOW_MENU setup sets; openTextPage sets
                        // 2.
                        state = SHOW_MENU;

                        // Clear loaded text and reset the separation between components to the default values
                        App.frame.setMessage(null);
                        App.frame.flags = 1;
                        break;
                }
            }
        } // Errors in this screen are caught here and ignored
        catch (Exception e) {
        }
    }

    /**
     * startTime is taken here and update quits 2000 ms later. If the image cannot load, quit is
     * requested at once, and the loop ends after its current iteration.
     */
    public final void showCopyright() {

        // Stop the music and free resources
        App.stopMusic();
        App.releaseResources();
        // Image for the copyright screen
        currentImage = GameLoop.loadImage("/copy.png");
        startTime = System.currentTimeMillis();

        state = SHOW_COPYRIGHT;


        if (currentImage == null) {
            GameLoop.instance.quit(true);
        }

    }

    // OPTIONS SETTING ROUTINES

    // Load a text file to a new screen mode
    private void openTextPage(String path, String message) {
        // Wrap width is 16 less than the screen width, matching the x of 8 at which paint draws
        // each line.
        helpLines = App.loadLines(path, App.font, Display.getWidth() - 16, null);

        state = SHOW_TEXT;

        scrollSpeed = 0;

        // Lowest scroll position of the text
        scrollMin = Math.min(0, -(((helpLines.length) * App.font.maxAdvance) - App.frame.barY));

        // Prepare the screen for text. Set message and separation between elements
        App.frame.flags = 2;
        App.frame.setMessage(message);
        // Each page opens at its first line.
        scrollY = 0;


    }

    // PROCESO DE ACTUALIZACIÓN

    public final synchronized void update() {

        // Update the properties of the current state
        switch (state) {
            // FIRST SCREEN TO DISPLAY
            case INIT_LOGO1:

                // Load and show an image and do nothing else
                if (currentImage == null) {
                    // Load failures are swallowed here. A null image below ends this state on the
                    // same update.
                    try {
                        currentImage = GameLoop.loadImage("/operador.png");
                    } catch (Exception e) {
                    }

                    // If the image is not loaded, skip the animation screens
                    if (currentImage == null) {
                        timer = 0;
                    }
                }
                // Post-decrement compares the old value, so a timer set to 0 leaves on this
                // update.
                if (timer-- <= 0) {
                    currentImage = null;
                    state = SHOW_LOGO1;

                    // Set the animation delay
                    timer = 20;
                    return;
                }
                break;

            case SHOW_LOGO1:

                // Load the image, if it hasn't been loaded yet
                if (currentImage == null) {
                    currentImage = GameLoop.loadImage("/splash.png");

                    // If it cant be loaded, skip the animation
                    if (currentImage == null) {
                        timer = 0;
                    }
                }
                // Here the test is == 0. A missing image (timer 0) leaves at once, and 20 gives 21
                // updates.
                if (timer-- == 0) {
                    currentImage = null;
                    try {

                        logoImage = Bitmap.load("/m.png");
                        pointerImage = Bitmap.load("/p.png");
                    } catch (Exception e) {
                    }

                    // logoX and logoY are the vertical offsets of the first and second ball, since
                    // paint adds both to originY. They start at -100 and -150, so the balls drop
                    // in at different times.
                    logoX = -SCROLL_LOGO_BASE_X;
                    logoVx = 0;
                    logoY = -SCROLL_LOGO_BASE_Y;
                    logoVy = 0;

                    // Set the logo for 2 seconds
                    countdown = (int) (SCROLL_LOGO_DURATION *
                            (1000 / GameLoop.instance.frameDelay));
                    state = INIT_SCROLL_LOGO;
                    return;
                }
                break;
            case INIT_SCROLL_LOGO: {

                // Two balls falling and bouncing on the logo
                // Update the velocity components
                // Speed grows by 1 per update, up to 9.
                if (++logoVx > SCROLL_LOGO_MAX_SPEED) {
                    logoVx = SCROLL_LOGO_MAX_SPEED;
                }

                // Update the position components
                if ((logoX += logoVx) > SCROLL_LOGO_X0) {
                    logoX = SCROLL_LOGO_X0;
                    // The ball bounces back with three quarters of its speed. Integer division
                    // truncates toward zero, so 9 becomes -6 and 1 becomes 0, which is how a ball
                    // comes to rest.
                    logoVx = -(logoVx * 3) / 4;
                }

                // Update the velocity components
                if (++logoVy > SCROLL_LOGO_MAX_SPEED) {
                    logoVy = SCROLL_LOGO_MAX_SPEED;
                }

                // Update the position components
                if ((logoY += logoVy) > SCROLL_LOGO_Y0) {
                    logoY = SCROLL_LOGO_Y0;
                    logoVy = -(logoVy * 3) / 4;
                }

                // Count down only while both balls rest on the logo
                if (logoX == SCROLL_LOGO_X0 && logoVx == 0 && logoY == SCROLL_LOGO_Y0 && logoVy == 0) {
                    countdown--;
                }

                // Pass to the next state when the countdown has ended or a key is being pressed
                if (countdown == 0 || GameLoop.instance.keyState != 0) {
                    currentImage = null;
                    pointerImage = null;
                    logoImage = null;

                    App.frame.requestAction((byte) 0);

                    // update has no branch for SCROLL_LOGO. In this class only showMenu leaves it,
                    // and paint draws just the panel meanwhile.
                    state = SCROLL_LOGO;

                    return;
                }

                break;
            }

            // MAIN MENU

            case SHOW_MENU:
                // coronaImage acts as a first-time flag: this setup runs on the first SHOW_MENU
                // update after each start.
                if (coronaImage == null) {
                    if (coronaImage == null) {
                        coronaImage = GameLoop.loadImage("/corona_scr.png");
                    }


                    // Calculate the center used for drawing the entire menu
                    centerX = Display.getWidth() >> 1;

                    if (ballBigImage == null) {
                        ballBigImage = GameLoop.loadImage("/bal_grande.png");
                    }

                    // Centers the 106 px ball frame at centerX - 53.
                    ballX = centerX - (BALL_FRAME_SIZE >> 1);

                    // Calculate the vertical limits of the menu
                    // Example: a corona height of 40 gives listTop 33 + 40 + 5 = 78. With headerY
                    // 300, listBottom is 295 and listCenter is (78 + 295) >> 1 = 186.
                    listTop = TOP_MARGIN + coronaImage.getHeight() + BALL_FRAME_OFFSET;

                    listBottom = App.frame.headerY - BALL_FRAME_OFFSET;
                    listCenter = (listTop + listBottom) >> 1;

                    App.playMusic("menu", -1);

                    // Reset the separation between elements and clear the message
                    App.frame.flags = 1;
                    App.frame.setMessage(null);
                }

                // Besides, alternate the menu cursor between opening and closing
                if (arrowOffset == MAX_ARROW_STEP || arrowOffset == -MAX_ARROW_STEP) {
                    arrowStep = (byte) -arrowStep;
                }
                arrowOffset += arrowStep;

                // Arguments are key bit indices. A new swipe starts only when none is under way,
                // so a held key moves one item per completed swipe.
                if (GameLoop.instance.isKeyDown(8) &&
                        swipeOffset == 0) {
                    swipeOffset = MAX_ARROW_STEP;
                }
                if (GameLoop.instance.isKeyDown(9) &&
                        swipeOffset == 0) {
                    swipeOffset = -MAX_ARROW_STEP;
                }

                // Use this offset to move the entire menu vertically. Advance to the previous element
                if (swipeOffset > 0) {
                    // Grows by 2 per update. With an advance of 14 it runs 4, 6, ... 14, which is
                    // six updates.
                    swipeOffset += MAX_ARROW_STEP;

                    // Reached the top
                    if (swipeOffset >= font.maxAdvance) {
                        swipeOffset = 0;
                        selected--;
                        // Item 1 is passed over when sound is unavailable. This test comes before
                        // the wrap, so it only matters among the main options.
                        if (selected == 1 && !App.soundAvailable) {
                            selected--;
                        }

                        // Move to the last element
                        if (selected < firstItem) {
                            selected = lastItem;
                        }
                    }
                }

                // Advance to the next item
                if (swipeOffset < 0) {
                    swipeOffset -= MAX_ARROW_STEP;

                    // Reached the end
                    if (swipeOffset <= -font.maxAdvance) {
                        swipeOffset = 0;
                        selected++;
                        if (selected == 1 && !App.soundAvailable) {
                            selected++;
                        }

                        // Reached the end, go to the first element in the menu
                        if (selected > lastItem) {
                            selected = firstItem;
                            return;
                        }
                    }
                }
                break;

            // TEXT PAGES

            case SHOW_TEXT:
            case 5:

                // Scroll the text using simple keys with direction
                // Scroll to the top
                if (GameLoop.instance.isKeyDown(9) ||
                        GameLoop.instance.isKeyDown(1)) {
                    // Decrement the delta
                    // Set the maximum for the speed
                    if (--scrollSpeed < -10) {
                        scrollSpeed = -10;
                    }
                } // Scroll to the bottom
                else if (GameLoop.instance.isKeyDown(8) ||
                        GameLoop.instance.isKeyDown(0)) {
                    // Increment the delta
                    if (++scrollSpeed > 10) {  // Set the maximum for the speed
                        scrollSpeed = 10;
                    }
                } // No key press - decreae delta
                else if (scrollSpeed > 0) {
                    scrollSpeed--;
                } else if (scrollSpeed < 0) {
                    scrollSpeed++;
                }

                // Update the vertical coordinate with the current text
                scrollY += scrollSpeed;

                // Bordes
                if (scrollY > 0) {
                    scrollY = 0;
                    scrollSpeed = 0;
                }
                if (scrollY < scrollMin) {
                    scrollY = scrollMin;
                    scrollSpeed = 0;
                }
                break;

            case SHOW_COPYRIGHT:

                // Check if timer is over and exit the application
                if (System.currentTimeMillis() - startTime > 2000L) {
                    GameLoop.instance.quit(true);
                    return;
                }

                break;

        }
    }

    public final synchronized void paint(Painter painter) {

        int screenW = Display.getWidth();
        painter.setClip(0, 0, screenW, Display.getHeight());


        // Draw the current state
        try {
            switch (state) {
                // FIRST SCREENS TO BE DISPLAYED - THESE ARE SHOWN UPON STARTING THE APPLICATION
                case INIT_LOGO1:
                case SHOW_LOGO1: {

                    // Clear the screen
                    painter.setColor(0xffffff);
                    int screenW2 = Display.getWidth();
                    painter.fillRect(0, 0, screenW2, Display.getHeight());

                    if (currentImage != null) {
                        drawCentered(currentImage, painter);
                        return;
                    }
                    break;
                }

                case INIT_SCROLL_LOGO: {

                    // Draw the logo with the two bouncing balls

                    int screenW2 = Display.getWidth();

                    int screenH = Display.getHeight();

                    // Center the logo
                    int originX = (screenW2 - logoImage.getWidth()) >>
                            1;
                    int originY = (screenH - logoImage.getHeight()) >>
                            1;

                    // Fill the background
                    painter.setColor(0xff6600);
                    painter.fillRect(0, 0, screenW2, screenH);

                    painter.drawImageAligned(logoImage, originX, originY, 0);

                    // Draw the balls over the logo
                    painter.drawImageAligned(pointerImage, originX + SCROLL_LOGO_BALL1_X,
                            originY + logoX,
                            0);
                    painter.drawImageAligned(pointerImage, originX + SCROLL_LOGO_BALL2_X,
                            originY + logoY,
                            0);
                    return;
                }

                case SCROLL_LOGO:
                    App.frame.paint(painter);
                    return;

                // MAIN MENU

                case SHOW_MENU: {

                    // Draw the menu messages
                    App.frame.paint(painter);

                    // Current option
                    String label = menuItems[selected];

                    // The selected item sits at the list center shifted by the swipe, so the whole
                    // list slides during a swipe.
                    int rowY = listCenter + swipeOffset;
                    int row = selected;
                    int midX = Display.getWidth() >> 1;

                    // Width of the option drawn in the center of the screen
                    int labelWidth = font.stringWidth(label);

                    // Draw the shadow of the menu rectangle
                    painter.setColor(0x000000);
                    int barHeight = listBottom - listTop;
                    painter.drawRect(9, listTop, 160, barHeight);

                    // Draw the menu rectangle
                    painter.setColor(0xffff00);
                    painter.drawRect(8,
                            listTop - 1,
                            160,
                            barHeight);
                    painter.setClip(0,
                            listTop,
                            160,
                            barHeight - 2);

                    // Draw the selected option and the options below it
                    while (rowY < listBottom + 12) {
                        String text = menuItems[row];

                        // Skip the sound option when it is not available
                        if (row != 1 || App.soundAvailable) {
                            font.drawString(painter,
                                    text,
                                    midX,
                                    rowY,
                                    17);
                            rowY += font.maxAdvance;
                        }
                        row++;
                        if (row > lastItem) {
                            row = firstItem;
                        }
                    }

                    // And the options above it
                    rowY = listCenter + swipeOffset;
                    row = selected;
                    // rowY moves before each draw, so the first row drawn is one advance above the
                    // selected one.
                    while (rowY > listTop - 12) {
                        row--;
                        if (row < firstItem) {
                            row = lastItem;
                        }

                        // Draw the item
                        String text = menuItems[row];

                        // Skip the sound option when it is not available
                        if (row == 1 && !App.soundAvailable) {
                            // continue comes before rowY moves, so the skipped row takes no space.
                            continue;
                        }
                        rowY -= font.maxAdvance;
                        font.drawString(painter,
                                text,
                                midX,
                                rowY,
                                17);
                    }

                    // Compute the position of the animated arrows to the sides of the text
                    int arrowX = midX - (labelWidth >> 1) - 10;
                    int arrowY = listCenter - (ballImage.getHeight() >> 1);

                    // Left-side arrow. Animated to indicate navigation through the different options
                    painter.setClip(arrowX + arrowOffset,
                            arrowY,
                            BALL_FRAME_OFFSET,
                            BALL_FRAME_OFFSET);
                    // Shifting left by 5 px per frame index picks frame 0, 1 or 2 of the arrow
                    // strip.
                    painter.drawImageAligned(ballImage,
                            arrowX + arrowOffset -
                                    (BALL_FRAME_OFFSET * arrowFrame),
                            arrowY,
                            0);

                    // Right side arrow. Animated to indicate navigation through the different options
                    int rightX = arrowX + (labelWidth + 15);

                    painter.setClip(rightX - arrowOffset,
                            arrowY,
                            BALL_FRAME_OFFSET,
                            BALL_FRAME_OFFSET);
                    painter.drawImageAligned(ballImage,
                            rightX - arrowOffset -
                                    (BALL_FRAME_OFFSET * arrowFrame),
                            arrowY,
                            0);

                    // Change the animation frame of the arrows
                    arrowFrame++;
                    if (arrowFrame > MAX_ARROW_STEP) {
                        arrowFrame = 0;
                    }

                    // Check if the images were successfully loaded
                    if (ballBigImage == null || coronaImage == null) {
                        break;
                    }

                    // Draw the animated ball
                    painter.setClip(ballX,
                            BALL_FRAME_OFFSET,
                            BALL_FRAME_SIZE,
                            BALL_FRAME_SIZE);
                    // ballFrame 0..3 shifts the strip by 0, 106, 212 or 318 px.
                    painter.drawImageAligned(ballBigImage,
                            ballX -
                                    (BALL_FRAME_SIZE *
                                            ballFrame),
                            BALL_FRAME_OFFSET,
                            0);
                    if (++ballFrame >
                            BALL_ANIMATION_MAX) {
                        ballFrame = 0;
                    }

                    int screenW2 = Display.getWidth();

                    int screenH = Display.getHeight();
                    painter.setClip(0,
                            0,
                            screenW2,
                            screenH);
                    //EL DE LA CORONA
                    painter.drawImageAligned(coronaImage,
                            centerX,
                            TOP_MARGIN,
                            17);
                    return;
                }

                // TEXT PAGES

                case SHOW_TEXT: {

                    // Draw the messages
                    App.frame.paint(painter);

                    // Set the clipping for the text box
                    int top = App.frame.headerHeight - 2;

                    painter.setClip(0, top,
                            Display.getWidth(),
                            App.frame.barY);

                    // Compute the initial vertical coordinate and the first line to be drawn
                    int rowY = App.frame.headerHeight -
                            (-scrollY % font.maxAdvance);
                    int row = ((-scrollY) / App.font.maxAdvance);
                    if (row < 0) {
                        row = 0;
                    }

                    // Draw the text lines
                    while (rowY < App.frame.headerY &&
                            row < helpLines.length) {
                        font.drawString(painter, helpLines[row++], 8, rowY, 0);
                        rowY += App.font.maxAdvance;
                    }
                    break;
                }

                // COPYRIGHT SCREEN

                case SHOW_COPYRIGHT: {

                    // Clear the screen
                    painter.setColor(0x000000);

                    int screenW2 = Display.getWidth();

                    painter.fillRect(0,
                            0,
                            screenW2,
                            Display.getHeight());

                    // Draw the copyright image
                    drawCentered(currentImage, painter);
                    return;
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    // DRAW AN IMAGE CENTERED IN THE SCREEN
    private static void drawCentered(Bitmap bitmap, Painter painter) {
        // Shift binds looser than minus, so this is (width - image width) >> 1. For example, (176
        // - 100) >> 1 = 38.
        int x = Display.getWidth() - bitmap.getWidth() >> 1;
        painter.drawImageAligned(bitmap, x, Display.getHeight() - bitmap.getHeight() >> 1, 0);
    }

    // Activate or pause the updates of the screen
    public final void setActive(boolean value) {

        // Clearing keys stops a key held across a pause from acting on resume. paused = !value
        // stops update calls while inactive.
        GameLoop.instance.keyState = 0;
        GameLoop.instance.paused = !value;
    }

    // Images of the title cinematic
    private Bitmap logoImage;
    private Bitmap pointerImage;
    private int logoX;
    private int logoVx;
    private int logoY;
    private int logoVy;

    // Images of the menu

    private Bitmap coronaImage;
    private Bitmap ballBigImage;
    private int ballX;
    private byte ballFrame;
    private int swipeOffset;
    private int centerX;
}
