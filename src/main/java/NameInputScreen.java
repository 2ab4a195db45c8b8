/*
 * Draws a name-entry screen into an offscreen image that callers fetch with getBuffer. The cursor
 * moves over a 10-by-4 grid of characters in one of two case sets; the bottom row holds two
 * double-width buttons, '~' to switch case and '^' to delete, each followed by a '|' filler cell
 * the cursor does not stay on. handleKey updates the cursor or the static name, up to eight
 * characters, then redraw repaints the whole buffer. Once releaseImages has run the screen can no
 * longer draw.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NameInputScreen implements Config {

    /**
     * Static, so the entered name outlives this screen and is shared by every instance.
     */
    public static String name = "";
    private final char[][] charSets = {
        {
            '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 
            'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 
            'u', 'v', 'w', 'x', 'y', 'z', '~', '|', '^', '|'
        },
        {
            '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 
            'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 
            'U', 'V', 'W', 'X', 'Y', 'Z', '~', '|', '^', '|'
        }
    };
    /**
     * Entries 0 and 1 are the grid images for each case set, picked directly by charSet; 2 to 5
     * hold the corner image, background, header and the glyph strip used for the name.
     */
    private Image[] letterImages;
    private int cursor = 0;
    private Image buffer;
    private Graphics graphics;
    private int[] origin;
    private int charSet;

    public NameInputScreen(GameView game, int width, int height) {
        letterImages = new Image[7];
        charSet = 0;
        buffer = Image.createImage(width, height);
        graphics = buffer.getGraphics();
        try {
        	letterImages[0] = Image.createImage("/images/letter1.png");
            letterImages[1] = Image.createImage("/images/letter2.png");
            letterImages[2] = Image.createImage("/images/cont.png");
            letterImages[3] = Image.createImage("/images/bg1.png");
            letterImages[4] = Image.createImage("/images/input.png");
            letterImages[5] = Image.createImage("/images/letter3.png");
        } catch (Exception _ex) {
        }
        origin = new int[] {LETTER_ORIGIN.x, LETTER_ORIGIN.y};
        redraw();
    }

    private final void redraw() {
        int h = buffer.getHeight();
        int w = buffer.getWidth();
        graphics.drawImage(letterImages[3], 0, 0, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(letterImages[4], (w - letterImages[4].getWidth()) / 2, 0, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(letterImages[charSet], origin[0], 0 + letterImages[4].getHeight(), Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(letterImages[2], w - letterImages[2].getWidth(), h - letterImages[2].getHeight(), Graphics.LEFT | Graphics.TOP);
        int x = 0;
        int y = 0;
        graphics.setColor(0xff0000);
        // A filler cell is never a target: the cursor steps back onto the button to its left and
        // the buffer is redrawn from scratch.
        if (charSets[charSet][cursor] == '|') {
            cursor--;
            redraw();
            return;
        } else if (charSets[charSet][cursor] == '~') {
            graphics.drawRect(origin[0] + 102, 0 + letterImages[4].getHeight() + 45, CELL_SIZE[0] * 2, CELL_SIZE[1]);
        } else if (charSets[charSet][cursor] == '^') {
            graphics.drawRect(origin[0] + 136, 0 + letterImages[4].getHeight() + 45, CELL_SIZE[0] * 2, CELL_SIZE[1]);
        } else {
            // Plain cells sit in rows of ten, so cursor 23 is column 3, row 2 below the header.
            x = cursor % 10 * CELL_SIZE[0] + origin[0];
            y = cursor / 10 * CELL_SIZE[1] + 0 + letterImages[4].getHeight();
            graphics.drawRect(x, y, CELL_SIZE[0], CELL_SIZE[1]);
        }
        char name1[] = name.toCharArray();
        for (int i = 0; i < name1.length; i++) {
            // Each name character is cut from the 13-by-5 glyph strip at its LETTER_CHARS index,
            // one glyph width apart.
            drawLetter(letterImages[5], (w - letterImages[4].getWidth()) / 2 + (i * letterImages[5].getWidth()) / 13 + 25, 100, indexOfChar(name1[i]), 13, letterImages[5].getWidth() / 13, letterImages[5].getHeight() / 5);
        }

    }

    /**
     * An empty name is replaced by "None", and that value stays in the static name.
     */
    public final String getName() {
        if (name.length() == 0) {
            name = "None";
        }
        return name;
    }

    /**
     * Returns -1 when c is not in LETTER_CHARS.
     */
    private final int indexOfChar(char c) {
        for (int i = 0; i < LETTER_CHARS.length; i++) {
            if (c == LETTER_CHARS[i]) {
                return i;
            }
        }

        return -1;
    }

    public final void handleKey(int keyCode) {
        // This key releases the images and returns without redrawing, since redraw needs them;
        // with an empty name it falls through to the switch instead.
        if (keyCode == 1597 && name.length() >= 1) {
            releaseImages();
            return;
        }
        // Cases are Canvas game-action constants, and the sign of keyCode is ignored.
        switch (Math.abs(keyCode)) {
            case Canvas.UP:
                // Only cursors 0 to 9 give a negative value, and they wrap to the bottom row: 3
                // becomes 33.
                if ((cursor - 10) % charSets[charSet].length < 0) {
                    cursor += 30;
                } else {
                    cursor = (cursor - 10) % charSets[charSet].length;
                }
                break;

            case Canvas.DOWN:
                // Wraps the bottom row to the top, so 33 becomes 3; landing on a filler such as 37
                // is corrected by redraw to 36.
                cursor = (cursor + 10) % charSets[charSet].length;
                break;

            case Canvas.LEFT:
                cursor = seekChar(true);
                break;

            case Canvas.RIGHT:
                cursor = seekChar(false);
                break;

            case Canvas.FIRE:
                switch (charSets[charSet][cursor]) {
                    case '~':
                        // Toggles between the lowercase set 0 and the uppercase set 1; the cursor
                        // keeps its index.
                        charSet = (charSet + 1) % 2;
                        break;

                    case '^':
                        if (name.length() > 0) {
                            name = name.substring(0, name.length() - 1);
                        }
                        break;

                    case '=':
                        if (name.length() <= 0) {
                            System.out.println("error: your name is shortly!");
                        } else {
                            System.out.println("!!confirm!!");
                        }
                        break;

                    default:
                        // Names are capped at eight characters; further presses are ignored.
                        if (name.length() < 8) {
                            name = (new StringBuffer()).append(name).append(charSets[charSet][cursor]).toString();
                        }
                        break;
                }
                break;
        }
        redraw();
    }

    public final Image getBuffer() {
        return buffer;
    }

    public final void releaseImages() {
        for (int k = 0; k < letterImages.length; k++) {
        	letterImages[k] = null;
}

    }

    /**
     * Steps one cell back or forward with wrap-around at both ends of the 40-cell set, skipping
     * filler cells: from 36 forward the result is 38, and from 38 forward it is 0.
     */
    private final int seekChar(boolean back) {
        int check = 0;
        if (back) {
            check = cursor - 1 >= 0 ? cursor - 1 : charSets[charSet].length - 1;
            for (; charSets[charSet][check] == '|'; check = check - 1 >= 0 ? check - 1 : charSets[charSet].length - 1);
        } else {
            check = (cursor + 1) % charSets[charSet].length;
            for (; charSets[charSet][check] == '|'; check = (check + 1) % charSets[charSet].length);
        }
        return check;
    }

    /**
     * Draws one cell of a sprite sheet: clips to a width-by-height box at x, y and shifts the
     * whole sheet so the cell at column index % cols, row index / cols lands in it, so index 15
     * with 13 columns is column 2, row 1.
     */
    protected final void drawLetter(Image allLetters, int x, int y, int index, int cols, int width, int height) {
        int column = index % cols;
        int row = index / cols;
        graphics.setClip(x, y, width, height);
        graphics.drawImage(allLetters, x - column * width, y - row * height, Graphics.LEFT | Graphics.TOP);
        // Restores the full-buffer clip so later drawing is not cut to this cell.
        graphics.setClip(0, 0, buffer.getWidth(), buffer.getHeight());
    }
}
