/*
 * Shows a menu of four tracks plus an About form, and starts an AudioThread for the chosen track.
 * The constructor picks an AMR MIME type the device supports and loads the saved volume from
 * record store "vol". destroyApp writes the static volume back, so a level set on the player
 * canvas lasts across runs.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Relaxer extends MIDlet implements CommandListener {
	/**
	 * The two Back commands are distinct objects, so commandAction can tell leaving the player
	 * from leaving the About form.
	 */
	public Command exitCommand,selectCommand,backCommand,formBackCommand=null;

	public List menuList = null;

	public AudioThread playerThread=null;
	public String mimeType = null;
	/**
	 * Static so PlayerCanvas can change it without a reference to the MIDlet.
	 */
	public static int volume=50;//default
	
	public Relaxer() {		
		exitCommand = new Command("Exit", Command.EXIT, 1);
		selectCommand = new Command("Select", Command.OK, 0);
		backCommand = new Command("Back", Command.BACK, 0);
		formBackCommand = new Command("Back", Command.BACK, 0);
		
		menuList = new List("Relaxer", List.IMPLICIT,new String[] {
				"Relax #1","Relax #2","Relax #3","Relax #4","About",
		},
		null);		
		mimeType = findAmrType();
		System.out.println(mimeType);
		volume = readVolume();
	}

	private static int readVolume() {		
		RecordStore rs=null;
		// Any failure leaves the default 50: the store is absent (false means no create), or the
		// record is missing or not numeric.
		int ret=50;
		try{
			rs= RecordStore.openRecordStore("vol", false);
			String s=new String(rs.getRecord(1));//always index 1
			ret = Integer.parseInt(s);
		}catch(Exception e){e.printStackTrace();}
		try{
		rs.closeRecordStore();
		}catch(Exception e){}
		return ret;		
	}

	private static String findAmrType() {
		Vector vec=new Vector();
		String[] contentTypes=Manager.getSupportedContentTypes("file");
		for(int i=0;i<contentTypes.length;i++){
			String contentType=contentTypes[i];
			// The break keeps at most one entry, the first type containing "amr" in any case.
			// Unless it is exactly "audio/amr-nb" or "audio/amr_nb", the result is "audio/amr".
			if(contentType.toLowerCase().indexOf("amr")!=-1){
				vec.addElement(contentType);
				break;
			}
		}
		if(vec.contains("audio/amr-nb")){
			return "audio/amr-nb";
		}else if(vec.contains("audio/amr_nb")){
			return "audio/amr_nb";
		}else{
			return "audio/amr";
		}
	}

	public void startApp() {
		menuList.setSelectCommand(selectCommand);
		menuList.addCommand(exitCommand);
		menuList.setCommandListener(this);
		Display.getDisplay(this).setCurrent(menuList);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		RecordStore rs=null;
		try{
			// true creates the store on first exit so the volume can be saved.
			rs= RecordStore.openRecordStore("vol", true);
			//save vol
			byte[] data = (volume+"").getBytes();
			// a freshly created store has no record 1 yet
			if(rs.getNumRecords()==0){
				rs.addRecord(data, 0, data.length);
			}else{
				rs.setRecord(1, data, 0, data.length);
			}

		}catch(Exception e){e.printStackTrace();}
		try{
		rs.closeRecordStore();
	}catch(Exception e){}
		
		
	}
	public void commandAction(Command command, Displayable d) {
		if (command == exitCommand) {
			destroyApp(false);
			notifyDestroyed();
		}else if(command == selectCommand){
			// Indexes follow the menuList item order: 0 to 3 play relax1.amr to relax4.amr, titled
			// with the item text, and 4 shows About.
			if(menuList.getSelectedIndex()==0){
				playerThread=new AudioThread("relax1.amr",menuList.getString(menuList.getSelectedIndex()),this);
				playerThread.start();
			}else if(menuList.getSelectedIndex()==1){
				playerThread=new AudioThread("relax2.amr",menuList.getString(menuList.getSelectedIndex()),this);
				playerThread.start();
			}else if(menuList.getSelectedIndex()==2){
				playerThread=new AudioThread("relax3.amr",menuList.getString(menuList.getSelectedIndex()),this);
				playerThread.start();
			}else if(menuList.getSelectedIndex()==3){
				playerThread=new AudioThread("relax4.amr",menuList.getString(menuList.getSelectedIndex()),this);
				playerThread.start();
			}else if(menuList.getSelectedIndex()==4){
				Form f=new Form("Relaxer");
				f.append(new StringItem("About","Relaxer is an application that plays binaural beats, that in the right frequency are supposed to help relax you."));
				f.append(new StringItem("Controls","# = volume up, * is volume down, 5=pause"));
				f.append(new StringItem("By","SampleSoft.example 2007"));
				f.addCommand(formBackCommand);
				f.setCommandListener(this);
				Display.getDisplay(this).setCurrent(f);
			}
		}else if(command == backCommand){
			try{
				playerThread.player.stop();
				playerThread.player.close();
			}catch(Exception e){}
			// Dropping both references lets the closed player and its thread be collected before
			// the menu returns.
			playerThread.player=null;
			playerThread=null;
			System.gc();System.gc();System.gc();
			Display.getDisplay(this).setCurrent(menuList);
		}else if(command==formBackCommand){
		Display.getDisplay(this).setCurrent(menuList);
		}
	}
}
