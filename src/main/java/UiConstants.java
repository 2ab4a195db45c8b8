/**
 * The layout that TextEntryScreen reads: Config's keyboard under other names.
 */
public interface UiConstants {
	Point KEYBOARD_POS = Config.LETTER_ORIGIN;
	int[] KEY_SIZE = Config.CELL_SIZE;
	char[] FONT_CHARS = Config.LETTER_CHARS;
}
