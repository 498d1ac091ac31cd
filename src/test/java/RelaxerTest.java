import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Drives the real Relaxer MIDlet in MicroEmulator's headless host. */
public class RelaxerTest {
    static Relaxer relaxer;
    static int volumeAtFirstStart;

    @BeforeClass
    public static void startHost() {
        Headless.main(new String[] {"--usesystemclassloader", "Relaxer"});
        awaitRelaxer();
        volumeAtFirstStart = Relaxer.volume;
    }

    static void awaitRelaxer() {
        await(() -> MIDletBridge.getCurrentMIDlet() instanceof Relaxer
                && current() == ((Relaxer) MIDletBridge.getCurrentMIDlet()).menuList);
        relaxer = (Relaxer) MIDletBridge.getCurrentMIDlet();
    }

    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(condition.getAsBoolean());
    }

    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static Vector commands(Displayable d) throws Exception {
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        return (Vector) getCommands.invoke(d);
    }

    static void select(int index) {
        relaxer.menuList.setSelectedIndex(index, true);
        relaxer.commandAction(relaxer.selectCommand, relaxer.menuList);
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
        Relaxer.volume = 35;
        relaxer.commandAction(relaxer.exitCommand, relaxer.menuList);
        await(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Relaxer));
        RecordStore store = RecordStore.openRecordStore("vol", false);
        assertEquals("35", new String(store.getRecord(1)));
        store.closeRecordStore();

        Relaxer.volume = 0;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        awaitRelaxer();
        assertEquals(35, Relaxer.volume);
    }
}
