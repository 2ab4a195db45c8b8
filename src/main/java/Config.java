/**
 * Layout, sizes and resource names of the game, for MicroEmulator's default 176 x 220 screen.
 */
public interface Config {
	// tracks under /audio, indexed by the style that MusicPlayer.playTrack gets
	String[] AUDIO_FILES = { "splash", "long", "levelup", "gameover" };

	// name-entry keyboard: its left edge, and the size of one key (the wide keys are two)
	Point LETTER_ORIGIN = new Point(3, 30);
	int[] CELL_SIZE = { 17, 15 };
	// the 13 x 5 cells of the font sheets letter3 and letter4
	char[] LETTER_CHARS = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
		'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
		'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', 'A', 'B', 'C',
		'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
		'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '-', '.', '_'
	};

	// the two 160 x 72 pictures: the upper one and the lower one, where the cursor starts
	Point gridSize = new Point(5, 5);
	Point puzzleLeft = new Point(8, 20);
	Point puzzleRight = new Point(8, 94);
	// spot sizes of the lives and of the timed mode
	Point slotSize = new Point(16, 18);
	Point bonusSlotSize = new Point(16, 12);

	Point helpPos = new Point(8, 0);
	Point backgroundPos = new Point(0, 0);
	Point arrowOffset = new Point(0, 0);
	Point difficultyItemPos = new Point(70, 18);
	Point soundItemPos = new Point(70, 36);
	Point overPos = new Point(28, 70);
	Point againPos = new Point(28, 80);
	Point[] sliderPos = { new Point(40, 115), new Point(104, 115) };
	Point sliderSize = new Point(32, 16);

	// heads-up display
	Point scorePos = new Point(10, 0);
	Point levelPos = new Point(40, 4);
	Point timerPos = new Point(150, 4);
	Point livesPos = new Point(110, 0);
	Point clockPos = new Point(150, 0);

	// high-score table
	Point rankPos = new Point(8, 0);
	Point[] rankArrowPos = { new Point(10, 10), new Point(146, 10) };
	Point rankButtonPos = new Point(54, 0);
	Point[] scoreRowPos = { new Point(20, 35) };

	// one glyph of each digit sheet (no1, no2, no3, no4)
	Point digitSize1 = new Point(8, 10);
	Point digitSize2 = new Point(8, 12);
	Point smallDigitSize = new Point(6, 8);
	Point digitSize4 = new Point(8, 10);
}
