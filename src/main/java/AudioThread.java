import javax.microedition.lcdui.Display;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Loads and plays one track on its own thread, then shows a PlayerCanvas that reads this object's
 * player, volumeControl and title.
 */
public final class AudioThread extends Thread{
    public String fileName = null;
    public Relaxer relaxer = null;
    public Player player = null;
    public VolumeControl volumeControl = null;
    public PlayerCanvas canvas = null;
    public String title = null;

    public AudioThread(String fileName,String title,Relaxer relaxer) {
        this.fileName = fileName;
        this.title = title;
        this.relaxer = relaxer;
    }

    public final void run()
    {
        try{

            // A stream is constructed for the file that contains the
            // audio data.  In the current implementation, the file
            // is packed in the application jar.
            // The Player object is created from the stream.  The
            // second argument is the MIME type.  The MIME type
            // determines which decoder is used by the Player to
            // decode the audio stream.
            player = Manager.createPlayer(this.getClass().getResourceAsStream(fileName),relaxer.mimeType);

            // The Player is realized.  This action acquires the
            // necessary resources.
            player.realize();

            // MMAPI allows getControls only once the player is realized, so this call must stay
            // after realize().
            this.setVolume(player);

            // A GUI Canvas object is created to display information
            // to the user.
            canvas = new PlayerCanvas( this);

            // The object is started as a thread.
            new Thread(canvas).start();
            
            // The back command is added to the Canvas GUI.
            canvas.addCommand(relaxer.backCommand);

            // The MIDlet handles the commands of the Canvas.
            canvas.setCommandListener(relaxer);

            // The GUI is displayed.
            Display.getDisplay(relaxer).setCurrent(canvas);
            // Playback starts last, after the canvas is current. If start() fails, the canvas
            // already exists and can show the error.
            player.start();
        }
        catch(Exception e)
        {
            // If any exception is caught, it is shown
            // on the Canvas GUI, if it exists yet.
            if(canvas != null)
            {
                // getMessage() may be null. Paint then shows the normal status line instead of an
                // error.
                canvas.message = e.getMessage();
                canvas.repaint();
            }
            e.printStackTrace();
        }
    }

    /**
     * Sets the volume level.
     * If the player has an attached VolumeControl, the preferred volume
     * is set.
     *
     * @param player A player to set the volume of.
     */
    private void setVolume(Player player)
    {
        try
        {
            Control[] controls = player.getControls();
            for (int i = 0; i < controls.length; i++)
            {
               if (controls[i] instanceof VolumeControl)
                    {
                      // If no VolumeControl is found, this stays null and the canvas shows the
                      // title without a level. If several are found, the last one is kept.
                      volumeControl= (VolumeControl) controls[i];
                      volumeControl.setLevel(Relaxer.volume);
                    }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
