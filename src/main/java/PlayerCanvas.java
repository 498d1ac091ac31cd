/*
 * Draws the playback status screen for an AudioThread and maps keypad keys to its controls. paint
 * reads the thread's title and volume control. keyPressed changes the shared static Relaxer.volume
 * in steps of 5, or stops and starts the thread's player, then repaints.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PlayerCanvas extends Canvas implements CommandListener,Runnable{
    
    /**
     * Set once by the constructor; supplies the player, volume control and title this canvas shows
     * and drives.
     */
    public AudioThread thread = null;
    /**
     * Records whether key 5 last stopped the player; paint uses it to choose the status line.
     */
    public boolean paused = false;
    
    public String message = null;
    
    public PlayerCanvas(AudioThread thread) {
        this.thread = thread;
        repaint();
    }
    
    public final void paint(Graphics g) {
        
        //	Clear the screen.
        g.setColor(187,187,255);
        g.fillRect(0,0,this.getWidth(), this.getHeight());
        
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0,0,0);
        
        // A message, set by AudioThread from an exception, replaces all status text.
        if(message != null)
        {
            g.drawString(message, 2, 2, Graphics.TOP| Graphics.LEFT);
            return;
        }
        if(!paused)
        {
            // volumeControl stays null when the player exposes no VolumeControl, so the level is
            // shown only when one exists.
            if(thread.volumeControl != null)
            {
                g.drawString("Playing "+thread.title+" at volume "
                        +thread.volumeControl.getLevel(), 2, 2,
                        Graphics.TOP| Graphics.LEFT);
            }
            else
            {
                g.drawString("Playing "+thread.title,
                        2, 2, Graphics.TOP| Graphics.LEFT);
            }
        }
        else
        {
            g.drawString("Paused "+thread.title, 2, 2,
                    Graphics.TOP| Graphics.LEFT);
            
        }
    }
    
    public final void keyPressed(int keyCode) {
        //	Determine the action.
    	// 35=#, 42=* 48=0, 53=5
        if (keyCode == Canvas.KEY_POUND)
        {
        	try {
				// From the default 50, ten presses of # reach 100 and the test stops further
				// steps. Because volume is static, the new level is also what destroyApp saves.
				if(Relaxer.volume!=100){
					Relaxer.volume+=5;
					this.thread.volumeControl.setLevel(Relaxer.volume);
				}
				repaint();
			} catch (Exception e) {e.printStackTrace();}
        }
        else if(keyCode==Canvas.KEY_STAR){
        	try {
				if(Relaxer.volume!=0){
					Relaxer.volume-=5;
					this.thread.volumeControl.setLevel(Relaxer.volume);
				}
				repaint();
			} catch (Exception e) {e.printStackTrace();}
        }
        else if(keyCode==Canvas.KEY_NUM5){
        	try {
				// Key 5 toggles playback; stop keeps the media position, so the next start resumes
				// from there.
				if(paused)
				{
				    thread.player.start();
				    paused = false;
				}
				else
				{
				    thread.player.stop();
				    paused = true;
				}
				repaint();
			} catch (Exception e) {e.printStackTrace();}
        }
    }
    public final void commandAction(Command c, Displayable d) {
    }
    public final void run() {
    }
}
