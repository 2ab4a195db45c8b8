/*
 * Runs the MIDlet lifecycle: each start builds a new GameView and shows it, except the one start
 * right after a pause, which returns at once and keeps the current screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Game extends MIDlet { 
	
	private GameView gameScreen;
	private Display display;
	private static boolean skipStart = false;

    
    protected final void startApp() {
    	if (skipStart){
    		// Cleared here so only one start per pause is skipped.
    		skipStart = false;
    		return;
    	}
    	
    	if (display == null){
        	display = Display.getDisplay(this);
    	}    	    	    		
    	    	
    	gameScreen = new GameView(this);   	
    	display.setCurrent(gameScreen);    	        	
    }
 
    protected final void pauseApp() {
    	skipStart = true;
    }
    
    protected final void destroyApp(boolean unconditional) {
    	notifyDestroyed();
    }
}
