/*
 * Runs an on-screen keyboard for typing a short name. handleKey moves a cursor over a 10-column
 * grid of keys or acts on the selected key, then calls redraw. redraw paints the background,
 * keyboard, a red highlight and the typed text into an off-screen buffer that getImage returns.
 * The text is kept in the static enteredName, so every instance shares it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextEntryScreen implements UiConstants {

	/** Entered text */
	public static String enteredName = "";

	/** Key characters */
	private final char[][] keyChars = {
		{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'a', 'b', 'c', 'd',
			'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r',
			's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '~', '|', '^', '|',},
		{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'A', 'B', 'C', 'D',
			'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
			'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '~', '|', '^', '|',}
	};

	/** Selected key index */
	private int cursor = 0;

	/** Keyboard origin */
	private int[] keyOrigin;

	/**
	 * Only the x value is read, as the left edge of the first typed glyph.
	 */
	private int[] textOrigin = {72, 115};

	private Image buffer;
	/**
	 * Slots 0 and 1 are the keyboard sheets picked by keySet, 2 sits bottom-right, 3 is the
	 * background, 4 the input field, and 5 a glyph sheet of 13 columns by 5 rows.
	 */
	private Image[] images = new Image[7];
	private Graphics graphics;

	/**
	 * 0 or 1; selects both the row of keyChars and the keyboard image.
	 */
	private int keySet;


	public TextEntryScreen(Display d, int width, int height){
		// initialize
		this.keySet = 0;

		// Generate buffer image
		buffer = Image.createImage(width, height);
		graphics = buffer.getGraphics();

		try{
			images[0] = Image.createImage("/images/letter1.png");
			images[1] = Image.createImage("/images/letter2.png");
			images[2] = Image.createImage("/images/cont.png");
			images[3] = Image.createImage("/images/bg1.png");
			images[4] = Image.createImage("/images/input.png");
			images[5] = Image.createImage("/images/letter3.png");
		}
		catch(Exception e){}

		// Must be set before redraw, which positions the keyboard from it.
		keyOrigin = new int[]{KEYBOARD_POS.x, KEYBOARD_POS.y};
		redraw();
	}	
	/** Draw screen */
	private final void redraw(){
		int	h = buffer.getHeight();
		int	w = buffer.getWidth();
		graphics.drawImage(images[3],0,0,(Graphics.TOP | Graphics.LEFT));
		// Input field and keyboard are centred vertically as one block, and the keyboard is drawn
		// directly below the field.
		graphics.drawImage(images[4],40,(h-images[4].getHeight()-images[0].getHeight())/2, (Graphics.TOP | Graphics.LEFT));

		graphics.drawImage(images[keySet],keyOrigin[0], (h-images[4].getHeight()-images[0].getHeight())/2+images[4].getHeight(), (Graphics.TOP | Graphics.LEFT));


		graphics.drawImage(images[2], w-(images[2].getWidth()), (h - images[2].getHeight()), (Graphics.TOP | Graphics.LEFT));

		int col = 0;		// column
		int row = 0;		// row

		graphics.setColor(0xff0000);
		// A '|' cell is the right half of a two-cell key, so stepping back and redrawing keeps the
		// cursor on a real key: DOWN from 27 reaches 37, which becomes 36.
		if(keyChars[keySet][cursor] == '|'){
			cursor--;
			redraw();
			return;
		}
		else if(keyChars[keySet][cursor] == '~'){

			// The two-cell keys '~' (36) and '^' (38) get boxes two keys wide on the fourth
			// keyboard row.
			graphics.drawRect(keyOrigin[0]+102, (h-images[4].getHeight()-images[0].getHeight())/2+ images[4].getHeight()+45, 2*KEY_SIZE[0], KEY_SIZE[1]);

		}
		else if(keyChars[keySet][cursor] == '^'){

			graphics.drawRect(keyOrigin[0]+136, (h-images[4].getHeight()-images[0].getHeight())/2+ images[4].getHeight()+45, 2*KEY_SIZE[0], KEY_SIZE[1]);

		}
		else{
			// Cursor 23 gives column 3, row 2.
			col = (cursor % 10); row = (cursor / 10);
			graphics.drawRect(keyOrigin[0]+col*KEY_SIZE[0], (h-images[4].getHeight()-images[0].getHeight())/2+ images[4].getHeight() + row*KEY_SIZE[1] , KEY_SIZE[0], KEY_SIZE[1]);
		}

		char[] text = enteredName.toCharArray();
		int i;
		for(i = 0; i < text.length; i++){
			// Each character is drawn from the glyph sheet at its FONT_CHARS position, one glyph
			// width (sheet width / 13) further right.
			drawTile(images[5], textOrigin[0]+i*images[5].getWidth()/13,(h-images[4].getHeight()-images[0].getHeight())/2+110, findCharIndex(text[i]), 13,images[5].getWidth()/13, images[5].getHeight()/5);
		}

	}

	public final String getName(){
		// The "None" value is stored back, so later calls also return it.
		if("".equals(enteredName))
			enteredName = "None";
		return enteredName;
	}

	/** Find index of the specified character */
	private final int findCharIndex(char c){
		int i;
		// Returns the character's position in FONT_CHARS, or -1 if it is absent.
		for(i = 0; i < FONT_CHARS.length; i++){
			if(c == FONT_CHARS[i])
				return i;
		}
		return -1;
	}

	/** Handle key event */
	public final void handleKey(int key){

		// special key code: release images
		if(key == 1597 && enteredName.length() >= 1){
			// Code 1597 with a non-empty name only drops the images, with no redraw.
			releaseImages();
			return;
		}

		// Abs lets negative key values match the game-action constants.
		switch(Math.abs(key)){
			case Canvas.RIGHT: cursor = nextSelectable(false); break;
			case Canvas.LEFT: cursor = nextSelectable(true); break;
			case Canvas.UP:

				// From the top row UP jumps to the same column on the bottom row: 3 becomes 33.
				if((cursor - 10)%(keyChars[keySet].length)<0)
				cursor += 30;
				else
				cursor = (cursor - 10)%(keyChars[keySet].length);


				break;
			case Canvas.DOWN:
				// Wraps the bottom row to the top: 36 becomes 6.
				cursor = (cursor + 10)%(keyChars[keySet].length);

				break;

			case Canvas.FIRE:
				switch(keyChars[keySet][cursor]){
					case '~': // charset switch
						// The cursor index is kept, so the same key position is selected in the
						// other set.
						keySet = (keySet + 1) % 2; redraw(); return;
					case '^': // delete
						if(enteredName.length()>0){
						enteredName = enteredName.substring(0,(enteredName.length()-1));
					}
						redraw(); return;
					case '=': // confirm
						if( enteredName.length()<=0){

							System.out.println("error: your name is shortly!");

					}
						else{

							System.out.println("!!confirm!!");
					}

						redraw(); return;
					default: // otherwise
						// Caps the name at 8 characters; further presses only redraw.
						if( enteredName.length() < 8)
							enteredName += keyChars[keySet][cursor];
						 redraw();
						return;
				}
		}

		redraw();
	}

	/** Get image */
	public final Image getImage(){
		// The buffer itself is returned, so the caller sees later redraws.
		return buffer;
	}

	public final void releaseImages(){
		int i;
		for(i = 0; i < images.length; i++)
			images[i] = null;
	}

	/** Go to next selectable character */
	private final int nextSelectable(boolean backward){
		int tmp = 0;

		if(backward){
			// Wraps left past 0 and skips '|': from 0 it passes 39 and stops at 38.
			tmp = (cursor-1  < 0) ? keyChars[keySet].length-1 : cursor-1;
			for(; keyChars[keySet][tmp] == '|'; tmp = (tmp-1 < 0) ? keyChars[keySet].length-1 : tmp-1);
		}
		else{
			tmp = (cursor+1) % keyChars[keySet].length;
			for(; keyChars[keySet][tmp] == '|'; tmp = (tmp+1) % keyChars[keySet].length);
		}

		return tmp;
	}

	protected final void drawTile(Image image, int x, int y, int tile, int columns, int TILE_WIDTH, int TILE_HEIGHT) {

		// Tile 15 with 13 columns is column 2, row 1.
		int tile_col = tile % columns;
		int tile_row = tile / columns;
		// Clipping to one cell and shifting the whole sheet shows only the chosen tile at x,y. The
		// clip is reset afterwards so later drawing is not cut off.
		graphics.setClip(x, y, TILE_WIDTH, TILE_HEIGHT);
		graphics.drawImage(image, x-(tile_col*TILE_WIDTH), y-(tile_row*TILE_HEIGHT), Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, buffer.getWidth(), buffer.getHeight());
	} 


} // end of class
