/*
 * Runs the real Relaxer MIDlet inside MicroEmulator's headless host, started once for the whole
 * class, and drives it by calling its commandAction with its own commands and its canvas's
 * keyPressed directly. The tests share one live MIDlet and the static Relaxer.volume, and several
 * change that volume. Each test that leaves the menu goes back to it, so the next test starts from
 * menuList. await polls for the emulator's asynchronous screen and player changes, and shown reads
 * the painted text without a real screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Drives the real Relaxer MIDlet in MicroEmulator's headless host. */
public class RelaxerTest {
    static Relaxer relaxer;
    /**
     * Captured in startHost before any test can change Relaxer.volume, so the default-volume check
     * holds whatever order JUnit runs the tests in.
     */
    static int volumeAtFirstStart;

    @BeforeClass
    public static void startHost() {
        // The casts to Relaxer and the reads of Relaxer.volume in these tests need the running
        // MIDlet's class to be the same class this test sees.
        Headless.main(new String[] {"--usesystemclassloader", "Relaxer"});
        awaitRelaxer();
        volumeAtFirstStart = Relaxer.volume;
    }

    static void awaitRelaxer() {
        // Waits for the menu to be the current screen, not just for a Relaxer instance, so startup
        // has finished; after a restart this also picks up the new instance.
        await(() -> MIDletBridge.getCurrentMIDlet() instanceof Relaxer
                && current() == ((Relaxer) MIDletBridge.getCurrentMIDlet()).menuList);
        relaxer = (Relaxer) MIDletBridge.getCurrentMIDlet();
    }

    static void await(BooleanSupplier condition) {
        // Polls up to 100 times at 50 ms, about five seconds in all; the final assertion makes a
        // timeout fail the test instead of passing silently.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(condition.getAsBoolean());
    }

    static Displayable current() {
        // Looks up the Display of whichever MIDlet is current, so it follows a restarted instance.
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static Vector commands(Displayable d) throws Exception {
        // The MIDP API has no public way to list a screen's commands, so this method is looked up
        // on Displayable itself and made accessible.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        return (Vector) getCommands.invoke(d);
    }

    static void select(int index) {
        // Marks the item selected before firing selectCommand, so the handler finds that item as
        // the List's current selection.
        relaxer.menuList.setSelectedIndex(index, true);
        relaxer.commandAction(relaxer.selectCommand, relaxer.menuList);
    }

    static PlayerCanvas play(int index) {
        select(index);
        // The canvas can be shown before playback has started, so this waits for both.
        await(() -> current() instanceof PlayerCanvas
                && relaxer.playerThread.player.getState() == Player.STARTED);
        return (PlayerCanvas) current();
    }

    static void back() {
        // Sends backCommand with the current screen, normally the player canvas, as the source.
        relaxer.commandAction(relaxer.backCommand, current());
        await(() -> current() == relaxer.menuList);
    }

    /** What the canvas paints as its line of text. */
    static String shown(PlayerCanvas canvas) {
        final StringBuffer text = new StringBuffer();
        // Only drawString records anything; paint is called directly, so no display is needed.
        canvas.paint(new Graphics() {
            public void setColor(int rgb) {}
            public void fillRect(int x, int y, int width, int height) {}
            public void setFont(Font font) {}
            public void drawString(String s, int x, int y, int anchor) { text.append(s); }
        });
        return text.toString();
    }

    @Test
    public void startShowsTheMenuWithTheAmrTypeAndTheDefaultVolume() throws Exception {
        List list = relaxer.menuList;
        assertSame(list, current());
        assertEquals("Relaxer", list.getTitle());
        String[] items = {"Relax #1", "Relax #2", "Relax #3", "Relax #4", "About"};
        assertEquals(items.length, list.size());
        for (int i = 0; i < items.length; i++) assertEquals(items[i], list.getString(i));
        assertTrue(commands(list).contains(relaxer.exitCommand));
        assertEquals("audio/amr", relaxer.mimeType);
        // Uses the value saved at startup, because other tests may already have changed
        // Relaxer.volume.
        assertEquals(50, volumeAtFirstStart);
    }

    @Test
    public void aboutShowsItsFormAndBackReturnsToTheMenu() throws Exception {
        select(4);
        await(() -> current() instanceof Form);
        Form about = (Form) current();
        assertEquals(3, about.size());
        assertEquals("About", ((StringItem) about.get(0)).getLabel());
        assertEquals("# = volume up, * is volume down, 5=pause", ((StringItem) about.get(1)).getText());
        assertEquals("By", ((StringItem) about.get(2)).getLabel());
        assertTrue(commands(about).contains(relaxer.formBackCommand));
        relaxer.commandAction(relaxer.formBackCommand, about);
        await(() -> current() == relaxer.menuList);
    }

    @Test
    public void exitSavesTheVolumeAndTheNextStartReadsItBack() throws Exception {
        exitAndStartAgain(35); // creates record 1
        exitAndStartAgain(60); // overwrites it
    }

    /**
     * Exits, checks that the "vol" store holds exactly one record with the volume as decimal text
     * (35 is stored as "35"), then restarts and checks that the new instance read the value back.
     */
    static void exitAndStartAgain(int volume) throws Exception {
        Relaxer.volume = volume;
        relaxer.commandAction(relaxer.exitCommand, relaxer.menuList);
        // Once Relaxer is no longer current, its exit has finished and the store can be read.
        await(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Relaxer));
        RecordStore store = RecordStore.openRecordStore("vol", false);
        assertEquals(1, store.getNumRecords());
        assertEquals(String.valueOf(volume), new String(store.getRecord(1)));
        store.closeRecordStore();

        // Zeroing the volume first means the assertion after the restart passes only if startup
        // read the store.
        Relaxer.volume = 0;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        awaitRelaxer();
        assertEquals(volume, Relaxer.volume);
    }

    @Test
    public void playShowsTheTrackAndStartsItAtTheVolume() throws Exception {
        PlayerCanvas canvas = play(1);
        assertEquals("Playing Relax #2 at volume " + Relaxer.volume, shown(canvas));
        assertEquals(Relaxer.volume, canvas.thread.volumeControl.getLevel());
        assertTrue(commands(canvas).contains(relaxer.backCommand));
        back();
    }

    @Test
    public void volumeKeysStepByFiveWithinZeroToHundred() {
        // From 95, one # gives 100 and a second # stays at 100; then twenty * presses reach 0 and
        // the twenty-first checks the lower bound.
        Relaxer.volume = 95;
        PlayerCanvas canvas = play(0);
        canvas.keyPressed(Canvas.KEY_POUND);
        assertEquals("Playing Relax #1 at volume 100", shown(canvas));
        canvas.keyPressed(Canvas.KEY_POUND);
        assertEquals(100, canvas.thread.volumeControl.getLevel());
        assertEquals(100, Relaxer.volume);
        for (int i = 0; i < 21; i++) canvas.keyPressed(Canvas.KEY_STAR);
        assertEquals("Playing Relax #1 at volume 0", shown(canvas));
        assertEquals(0, Relaxer.volume);
        back();
    }

    @Test
    public void fivePausesAndResumes() {
        PlayerCanvas canvas = play(2);
        Player player = relaxer.playerThread.player;
        canvas.keyPressed(Canvas.KEY_NUM5);
        assertEquals("Paused Relax #3", shown(canvas));
        // Pausing stops the player, which puts it back in PREFETCHED.
        assertEquals(Player.PREFETCHED, player.getState());
        canvas.keyPressed(Canvas.KEY_NUM5);
        assertEquals(Player.STARTED, player.getState());
        assertEquals("Playing Relax #3 at volume " + Relaxer.volume, shown(canvas));
        back();
    }

    @Test
    public void backClosesThePlayerAndAnotherTrackCanPlay() {
        play(0);
        // The player is kept before back so that the closed player can be checked afterwards;
        // playing track 3 then shows that a new player starts.
        Player player = relaxer.playerThread.player;
        back();
        assertEquals(Player.CLOSED, player.getState());
        assertEquals("Playing Relax #4 at volume " + Relaxer.volume, shown(play(3)));
        back();
    }
}
