/*
 * Checks that Exit on the main menu ends the MIDlet: its context exists beforehand and is gone
 * afterwards.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Play.toMenu();
        assertNotNull(MIDletBridge.getMIDletContext(Play.game));
        // UP from the first item wraps round to Exit, the last item.
        Play.key(Canvas.UP);
        Play.key(Canvas.FIRE);
        assertNull(MIDletBridge.getMIDletContext(Play.game));
    }
}
