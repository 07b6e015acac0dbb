/*
 * Runs a native engine inside a full-screen activity and turns its requests into Android UI,
 * audio, network and intent actions. onCreate loads device, storage and display details into the
 * engine, shows a drawing view with an overlay on top, and starts two timers. The 100 ms timer
 * polls the engine for packed message words and posts each one to a Handler bound to the main
 * thread. That Handler dispatches on the message id and sends results back through native setters
 * keyed by a code string or request handle. Helper methods turn tab-separated rows from native
 * list storage into parallel name/id arrays and spinner adapters.
 */
package com.melratec.geoidmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * The activity owns every bridge object: the handler, the timers, the media player, the progress
 * dialog and the dialog state. Native callbacks and timer threads reach the UI only through
 * MHandler.
 */
public class Main extends Activity {

	public static final int SPLASH = 1500;
	
	/**
	 * Ids for the managed dialogs shown with showDialog. onCreateDialog and onPrepareDialog switch
	 * on these same values, so each must stay distinct from DIALOG_TEXT_ENTRY.
	 */
	public final static int    DIALOG_MESSAGEBOX = 2000;
	public final static int    DIALOG_LICENSEBOX = 2001;
	public final static int    DIALOG_QUESTION1BOX = 2002;
	public final static int    DIALOG_YESNO = 2003;
	
	public GFXView mGFXView;
	/**
	 * Code string sent back with the outcome of activity request 1 in onActivityResult ("1" on
	 * RESULT_OK, otherwise "0").
	 */
	public String ReturnCode = "";
	
	/**
	 * Set to this in onCreate. The message box paths call removeDialog/showDialog through it.
	 */
	public Activity CurrentActivity = null;
	public View CurrentView_ = null;
	/**
	 * Created last in onCreate, so polling starts only after MHandler, the views and the media
	 * player exist.
	 */
	NativeSupportTimer mNSTimer;
	/**
	 * Invisible anchor view laid over the drawing view. Message 241 moves it to the requested
	 * coordinates and uses it as the default popup anchor.
	 */
	public View overlayView;
	public View SplashView;
	public boolean SplashFired;
	/**
	 * Popup most recently shown by message 241. It is replaced each time a new popup is built.
	 */
	public PopupMenu LastPopup;
	
	/**
	 * Message id whose string payload is shown as a long toast.
	 */
	private final        static	int   SHOW_TOAST_MSG         = 255;
	/**
	 * Becomes true after message 229 has tried to load a file, even if loading threw. Message 230
	 * toggles pause/resume only while it is true.
	 */
	public boolean Playing;
	
	/**
	 * Dialogs looked up by index in message 241 to find a named anchor view. A bad index raises an
	 * exception that the surrounding catch swallows, so the overlay stays the anchor.
	 */
	ArrayList<AppDlg> Dialogs;
	
	
	/**
	 * The order of steps matters here. Window features are requested before any content view is
	 * set, the native side is initialized before the view is created, and the handler exists
	 * before the timer that posts to it starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Type 0 selects sensor-driven orientation. Native messages 5–7 can change it later.
        SetOrientation(0);
		
		CurrentActivity = this;
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		SplashFired = false;
		
		// requestWindowFeature must run before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		CreateNo++;
		
		// Display resolution
		GetResolution();
		
		// A null value makes the first progress message (242) build a new ProgressDialog.
		mProgressDialog = null;
		
		// Constructed on the main thread with the no-argument constructor, so the handler binds to
		// the main Looper and its handleMessage runs on the UI thread.
		MHandler = new MainHandler();
		
		sound = new Sound(this);
		
		// Looks up this package's own ApplicationInfo to get sourceDir, the installed APK path
		// passed to the native side. If the lookup fails, creation aborts with a RuntimeException.
		PackageManager packMgmr = getPackageManager();
        ApplicationInfo appInfo;
		try {
			appInfo = packMgmr.getApplicationInfo("com.melratec.geoidmanager", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Assets not found. Abort.");
		}
		String apkFilePath = appInfo.sourceDir;
		
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
		String vID1 = telephonyManager.getDeviceId();
		String androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
		
		String serialnum = null;

        // Reads the ro.serialno system property through reflection on
        // android.os.SystemProperties.get(key, default), which yields "unknown" when the property
        // is absent. Any reflective failure leaves serialnum null.
        try {
        	Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class );
        	serialnum = (String) ( get.invoke(c, "ro.serialno", "unknown" ) );
        }
        catch (Exception e)
        {
        	;
        }
        // Turns these three identifiers from null into "", so the native side receives a string
        // for each. simSerial and macAddress are passed exactly as the system returned them.
        if (serialnum == null) serialnum = "";
		if (vID1 == null) vID1 = "";
		if (androidId == null) androidId = "";
		Locale defaultLocale = Locale.getDefault();
		// Yields "TABLET" or "PHONE" from the screen size class, as worked out in getDeviceType.
		String devt = getDeviceType(this);
		
		TelephonyManager tMgr =(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		String simSerial = tMgr.getSimSerialNumber();
		
	    WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wInfo = wifiManager.getConnectionInfo();
	    String macAddress = wInfo.getMacAddress();
		String extraId = "";
		String btMac = "";
		
		// A tab-joined list of candidate storage roots, for example
		// "/storage/emulated/0\t/storage/sdcard1\t".
		String sdcpath = GetSDCardLocation();
		// Arguments are positional. DeviceID0..DeviceID14 receive, in order: the telephony device
		// id, ANDROID_ID, the ro.serialno value, Build.SERIAL, HARDWARE, BRAND, MODEL, PRODUCT,
		// MANUFACTURER, the locale string, the device type, the SIM serial, the Wi-Fi MAC, extraId
		// and btMac. Reordering these silently changes what the engine receives.
		InitializeNative(getFilesDir().toString(), Environment.getExternalStorageDirectory().toString(), sdcpath, apkFilePath,
				Build.VERSION.SDK_INT, Build.VERSION.RELEASE, Build.VERSION.CODENAME, Build.VERSION.INCREMENTAL,
				vID1, androidId,
				serialnum, Build.SERIAL, Build.HARDWARE, Build.BRAND, Build.MODEL, Build.PRODUCT, Build.MANUFACTURER,
				defaultLocale.toString(), devt, simSerial, macAddress, extraId, btMac);
		
		// The drawing view fills the window. The overlay is then added on top with wrap_content
		// size, so it covers only its own small area.
		mGFXView = new GFXView(this);
		setContentView(mGFXView);
		overlayView = LayoutInflater.from(this).inflate(R.layout.popup_menu_1, null);
		addContentView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Asks the view for its first frame right away. Later frames come from message 251.
		mGFXView.requestRender();
	
		CurrentView_ = overlayView;
		
		// When playback of the file started by message 229 finishes, the completion callback
		// reports "PLAY" with the stored file name audioFN to the native side.
		audioPlayer=new MediaPlayer();         
        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer arg0) {
				OnCompleteProc("PLAY", audioFN);				
			}
		});
        
        Playing = false;
        
        Dialogs = new ArrayList<AppDlg>();
        
        // Stores this activity in the static field staticContext so code without its own Context
        // can reach it.
        staticContext = this;
        CU.AppContext = this;
        
        // Starts the two polling loops. From this point native messages can reach MHandler.
        mNSTimer = new NativeSupportTimer();		
	}
	
	/**
	 * Masks the screenLayout size bits and compares them with SCREENLAYOUT_SIZE_LARGE. Size
	 * classes are ordered small(1) < normal(2) < large(3) < xlarge(4), so an xlarge screen (4 >=
	 * 3) gives "TABLET" and a normal one (2) gives "PHONE".
	 */
	public static String getDeviceType(Context context) {  
		String devtype = "PHONE";   
	    if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)   
	    	devtype =  "TABLET";   
	    else  
	    	devtype =  "PHONE";   
	     return devtype;  
	}  
	
	/**
	 * Forwards the pause to the drawing view so it can suspend rendering while the activity is
	 * hidden.
	 */
	@Override
	protected void onPause() {
    	super.onPause();
    	mGFXView.onPause();
    }

    /**
     * Forwards the resume to the drawing view so rendering restarts together with the activity.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	mGFXView.onResume();
    }
    
    /**
     * Passes MHandler to the downloader so it can post its progress and results back to the main
     * thread.
     */
    public void DownloadFile(String url, String fn) {
        Downloader objDownloader = new Downloader(this, MHandler);
        objDownloader.Download(url, fn);
    }
    
    /**
     * Hands the string command "StartMenu" to the native side.
     */
    public void ShowMainMenu() {
    	SendMessageEx("StartMenu");
    }
    
    private void FillListView(ListView lv, TArrayResult ar) {
	}
    
    /**
     * Shows only the display names (ar.List) using the listrow layout. Ids stay in ar.ListID for
     * the caller.
     */
    public void FillListView1(ListView lv, TArrayResult ar) {
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
                R.layout.listrow, ar.List);
		lv.setAdapter(adapter);
	}
    
    /**
     * A threshold of 1 makes suggestions appear after the first typed character. def becomes the
     * initial text, not a selected list entry.
     */
    public void FillComboBoxView(AutoCompleteTextView cb, TArrayResult ar, String def) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item, ar.List);
         
        cb.setThreshold(1);
        cb.setAdapter(adapter);
        cb.setText(def);
	}
    
    /**
     * Binds the given names to the spinner with the platform's standard item and drop-down
     * layouts. No selection is set here.
     */
    public void FillComboBoxView(Spinner cb, TArrayResult ar, String def) {
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ar.List);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cb.setAdapter(adapter2);
	}
    
    /**
     * Rebuilds ar from native storage id, one row per index, in the form "name\tid". For example,
     * "Metres\t3" adds "Metres" to List and "3" to ListID, and a row without a tab gets an id of
     * "". The two arrays stay the same length, so a spinner position can index ListID.
     */
    public void FillComboBoxView(Spinner cb, int id, TArrayResult ar) {
        ar.Clear();
        
        int cnt = GetNativeStorageListItemsCount(id);
        
        ArrayList<String> array = new ArrayList<String>();
        ArrayList<String> array2 = new ArrayList<String>();
        
        for (int i=0;i<cnt;i++) {
        	String dt = GetNativeStorageListItemData(id, i);
        	
        	// The Java literal is a backslash followed by a tab character. In a regex an escaped
        	// tab matches a literal tab, so this splits exactly like "\t".
        	String[] flist = dt.split("\\\t");
        	
        	array.add(flist[0]);
        	if (flist.length > 1)
        		array2.add(flist[1]);
        	else
        		array2.add("");
        }
        
        ar.List = array.toArray(new String[array.size()]);
        ar.ListID = array2.toArray(new String[array2.size()]);
        
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ar.List);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cb.setAdapter(adapter2);
	}
    
    /**
     * Works like the single-key version, but rows are addressed by two keys (id, id2). The
     * selection index comes from the count the native side returns for key id2 + 1000, used
     * directly as the position.
     */
    public void FillComboBoxViewExt(Spinner cb, int id, int id2, TArrayResult ar) {
        ar.Clear();
        
        int cnt = GetNativeStorageListItemsCountExt(id, id2);
        
        ArrayList<String> array = new ArrayList<String>();
        ArrayList<String> array2 = new ArrayList<String>();
        
        for (int i=0;i<cnt;i++) {
        	String dt = GetNativeStorageListItemDataExt(id, id2, i);
        	
        	String[] flist = dt.split("\\\t");
        	
        	array.add(flist[0]);
        	if (flist.length > 1)
        		array2.add(flist[1]);
        	else
        		array2.add("");
        }
        
        ar.List = array.toArray(new String[array.size()]);
        ar.ListID = array2.toArray(new String[array2.size()]);
        
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ar.List);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cb.setAdapter(adapter2);
        // the selected index is stored under id2 + 1000
        cb.setSelection(GetNativeStorageListItemsCountExt(id, id2 + 1000));
	}
    
    /**
     * Parses the same "name\tid" rows as the spinner fillers but only returns the parallel arrays.
     * No adapter is touched, so this can run before a view exists.
     */
    public TArrayResult CreateList(int dlgMsgID, int idx) { 
        TArrayResult res = new TArrayResult();
        	
		int cnt = GetNativeStorageListItemsCountExt(dlgMsgID, idx);
		
        ArrayList<String> array = new ArrayList<String>();
        ArrayList<String> array2 = new ArrayList<String>();
        
        for (int i=0;i<cnt;i++) {
        	String dt = GetNativeStorageListItemDataExt(dlgMsgID, idx, i);
        	
        	String[] flist = dt.split("\\\t");
        	
        	array.add(flist[0]);
        	String c2 = "";
        	
        	if (flist.length > 1)
        		c2 = flist[1];
        	array2.add(c2);
        }
        
        res.List = array.toArray(new String[array.size()]);
        res.ListID = array2.toArray(new String[array2.size()]);
        
        return res;
    }
    
    /**
     * Reads one string that packs every pair into tab-separated fields. Each field must end with a
     * tab: "A\t1\tB\t2\t" plus "-" splits into A,1,B,2,- giving 4 leading fields and pairs
     * (A,1),(B,2). Without the final tab, "A\t1\tB\t2-" gives 3 leading fields, which is odd, so
     * the result is empty.
     */
    public TArrayResult CreateSolidList(int dlgMsgID, int idx) { 
        String str = GetNativeStorageListItemDataExt(dlgMsgID, idx, 0);
        // The appended "-" keeps a trailing empty field from being dropped by split and always
        // adds one extra last element, which l_cnt excludes. An empty source gives ["-"], so l_cnt
        // is 0 and no pairs are built.
        str = str + "-";
        
        TArrayResult res = new TArrayResult();
		
        ArrayList<String> array = new ArrayList<String>();
        ArrayList<String> array2 = new ArrayList<String>();
        
        // tab separated name/id pairs in a single string
        String[] list = str.split("\\\t");
		int l_cnt = list.length-1;
		int cnt = l_cnt/2;
		int it = 0;
		
		if (l_cnt%2 == 0) {
			for (int i=0;i<cnt;i++) {
				array.add(list[it++]);
				array2.add(list[it++]);
	        }
		}
        
        res.List = array.toArray(new String[array.size()]);
        res.ListID = array2.toArray(new String[array2.size()]);
        
        return res;
    }
    
    /**
     * idx is the position as text. "2" selects the third entry, and a null or non-numeric value
     * falls back to position 0.
     */
    public void FillComboBoxList(Spinner cb, TArrayResult list, String idx) { 
		int pos = 0;
		try {
			pos = Integer.parseInt(idx);
		} catch (Exception e) {
			pos = 0;
		}
		
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list.List);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cb.setAdapter(adapter2);
        cb.setSelection(pos);
    }
    
    /**
     * Always starts on the first entry.
     */
    public void FillComboBoxList(Spinner cb, TArrayResult list) { 
    	ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list.List);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cb.setAdapter(adapter2);
        cb.setSelection(0);
    }
    
    /**
     * Fetches all rows in one native call instead of one call per row: entry 0 holds rows joined
     * by '\r'. The native count caps how many are used, and fewer rows than the count shrinks it.
     * For example, a count of 5 with "a\t1\rb\t2" yields two entries (a/1, b/2).
     */
    public void FillComboBoxViewExtFast(Spinner cb, int id, int id2, TArrayResult ar) {
        ar.Clear();
        
        int cnt = GetNativeStorageListItemsCountExt(id, id2);
        
        String all_lines = GetNativeStorageListItemDataExt(id, id2, 0);
        
        ArrayList<String> array = new ArrayList<String>();
        ArrayList<String> array2 = new ArrayList<String>();
        
        String[] fitems = all_lines.split("\\\r");
        
        if (fitems.length < cnt) {
        	cnt = fitems.length;
        }
        
        for (int i=0;i<cnt;i++) {
        	String[] flist = fitems[i].split("\\\t");
        	
        	array.add(flist[0]);
        	if (flist.length > 1)
        		array2.add(flist[1]);
        	else
        		array2.add("");
        }
        
        ar.List = array.toArray(new String[array.size()]);
        ar.ListID = array2.toArray(new String[array2.size()]);
        
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ar.List);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cb.setAdapter(adapter2);
        cb.setSelection(GetNativeStorageListItemsCountExt(id, id2 + 1000));
	}
    
    /**
     * Selects the first position whose id equals selid by linear search. If no id matches, the
     * spinner keeps its current selection. ListID must be at least as long as List.
     */
    public void SetComboBoxViewIndex(Spinner cb, TArrayResult ar, String selid) {
    	for (int i=0;i<ar.List.length;i++) {
    		if (ar.ListID[i].equals(selid)) {
    			cb.setSelection(i);
    			break;
    		}
    	}
    }
    
    /**
     * getSelectedItemPosition returns -1 when nothing is selected, which gives "". Otherwise the
     * id at the same index in the parallel ListID array is returned.
     */
    public String GetComboBoxValue(Spinner cb, TArrayResult arr) {
    	String res = "";
    	int pos = cb.getSelectedItemPosition();
    	if (pos >= 0) {
    		res = arr.ListID[pos];
    	}
    	
    	return res;
    }
    
    /**
     * Same result as GetComboBoxValue: the id of the selected row, not its caption.
     */
    public String GetSelectedComboBoxListItem(Spinner cb, TArrayResult arr) {
    	return GetComboBoxValue(cb, arr);
    }
    
    public void SetColumnCombo(Spinner cb, int value) {
    	cb.setSelection(value);
    }
  
    /**
     * code_ must be a decimal integer, otherwise parseInt throws NumberFormatException. Each row
     * holds up to five tab-separated fields, missing ones become "". ListID repeats the name
     * (field 0) rather than field 1, and the full record goes into ListS1.
     */
    public TArrayResult CreateListFromActionArray(String code_, int code2) {
		TArrayResult res = new TArrayResult();
		int code = Integer.parseInt(code_);
        int cnt = GetNativeActionArrayListItemsCount(code, code2);
        
        ArrayList<String> array = new ArrayList<String>();
        ArrayList<String> array2 = new ArrayList<String>();
        List<StorageClass1> list = new ArrayList<StorageClass1>();
        
        for (int i=0;i<cnt;i++) {
        	String dt = GetNativeActionArrayListItemsData(code, code2, i);
        	
        	String[] flist = dt.split("\\\t");
        	
        	array.add(flist[0]);
        	String c2 = "";
        	String c3 = "";
        	String c4 = "";
        	String c5 = "";
        	
        	if (flist.length > 1)
        		c2 = flist[1];
        	array2.add(flist[0]);
        	
        	if (flist.length > 2)
        		c3 = flist[2];
        	if (flist.length > 3)
        		c4 = flist[3];
        	if (flist.length > 4)
        		c5 = flist[4];
        	list.add(new StorageClass1(flist[0], c2, c3, c4, c5));
        }
        
        res.List = array.toArray(new String[array.size()]);
        res.ListID = array2.toArray(new String[array.size()]);
        res.ListS1 = list;
        
        return res;
    }
    
    /**
     * Like CreateListFromActionArray but with up to seven fields. Fields 6 and 7 are converted to
     * ints, an absent or empty field becomes 0 and non-numeric text throws. ListID again repeats
     * the name.
     */
    public TArrayResult CreateListExt(int code, int code2) {
        TArrayResult res = new TArrayResult();
        	
		int cnt = GetNativeStorageListItemsCountExt(code, code2);
		
        ArrayList<String> array = new ArrayList<String>();
        ArrayList<String> array2 = new ArrayList<String>();
        List<StorageClass1> list = new ArrayList<StorageClass1>();
        
        for (int i=0;i<cnt;i++) {
        	String dt = GetNativeStorageListItemDataExt(code, code2, i);
        	
        	String[] flist = dt.split("\\\t");
        	
        	array.add(flist[0]);
        	String c2 = "";
        	String c3 = "";
        	String c4 = "";
        	String c5 = "";
        	String c6 = "";
        	String c7 = "";
        	
        	if (flist.length > 1)
        		c2 = flist[1];
        	array2.add(flist[0]);
        	
        	if (flist.length > 2)
        		c3 = flist[2];
        	if (flist.length > 3)
        		c4 = flist[3];
        	if (flist.length > 4)
        		c5 = flist[4];
        	if (flist.length > 5)
        		c6 = flist[5];
           	if (flist.length > 6)
        		c7 = flist[6];
           	
        	int intC6 = 0;
        	int intC7 = 0;
           	
           	if (!c6.isEmpty()) {
           		intC6 = Integer.parseInt(c6);
           	}
           	if (!c7.isEmpty()) {
           		intC7 = Integer.parseInt(c7);
           	}
           	
        	list.add(new StorageClass1(flist[0], c2, c3, c4, c5, intC6, intC7));
        }
        
        res.List = array.toArray(new String[array.size()]);
        res.ListID = array2.toArray(new String[array.size()]);
        res.ListS1 = list;
        
        return res;
    }
    
    public void SetSpinnerItems(Spinner spin, ArrayList<String> array) {
    	ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, array);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adapter2);
    }
    
    /**
     * Appends to the caller's lists without clearing them. Every row must contain a tab: a row
     * without one makes flist[1] throw ArrayIndexOutOfBoundsException.
     */
    public void CreateList(ArrayList<String> array, ArrayList<String> arrayv, int code) {
    	int cnt = GetNativeStorageListItemsCount(code);
        
        for (int i=0;i<cnt;i++) {
        	String dt = GetNativeStorageListItemData(code, i);
        	
        	String[] flist = dt.split("\t");
        	
        	array.add(flist[0]);
        	arrayv.add(flist[1]);
        }
    }
    
    /**
     * Single-call variant of CreateList: rows are joined by '\r', capped at the native count, and
     * each row still needs a tab.
     */
    public void CreateListFast(ArrayList<String> array, ArrayList<String> arrayv, int code) {
    	int cnt = GetNativeStorageListItemsCount(code);
        
    	String all_lines = GetNativeStorageListItemDataFast(code);
    	
    	String[] fitems = all_lines.split("\\\r");
        
        if (fitems.length < cnt) {
        	cnt = fitems.length;
        }
        
        for (int i=0;i<cnt;i++) {
        	String dt = fitems[i];        	
        	String[] flist = dt.split("\t");
        	
        	array.add(flist[0]);
        	arrayv.add(flist[1]);
        }
    }
    
    /**
     * Same parsing as CreateList but into fresh arrays, so a row missing its tab throws here as
     * well.
     */
    public TArrayResult CreateList1(int code) {
        TArrayResult res = new TArrayResult();
        	
		int cnt = GetNativeStorageListItemsCount(code);
		
        ArrayList<String> array = new ArrayList<String>();
        ArrayList<String> arrayv = new ArrayList<String>();
        
        for (int i=0;i<cnt;i++) {
        	String dt = GetNativeStorageListItemData(code, i);
        	
        	String[] flist = dt.split("\t");
        	
        	array.add(flist[0]);
        	arrayv.add(flist[1]);
        }
        
        res.List = array.toArray(new String[array.size()]);
        res.ListID = arrayv.toArray(new String[arrayv.size()]);
        
        return res;
    }
    
    private String mFileList[];
	private String mChosenFile;
	private String mChosenItem;
	private static final String TAG = "Error";
	    
	public ProgressDialog mProgressDialog;

	public Sound sound;
	/**
	 * Result code of the dialog shown most recently. onPrepareDialog and onCreateDialog overwrite
	 * it and the button handlers read it, so only the newest dialog's code is reported.
	 */
	public String RetCode = "";
	public String RetCodeX = "";
	/**
	 * Integer message code and index for the three-button question dialog, parsed from its Bundle.
	 */
	public int RetCode1 = 0;
	public int RetCode2 = 0;
	 
	/**
	 * Id of the text-entry dialog. Message 8 opens it and onCreateDialog/onPrepareDialog recognize
	 * it.
	 */
	private static final int DIALOG_TEXT_ENTRY = 1;
	
	private static final int DIALOG_LOAD_FILE = 1000;
	private static final int DIALOG_EXPORT_FILE = 1001;
	
	private MainHandler MHandler;
	
	/**
	 * Each msg.what is the id unpacked from a native message word. When the native type was 2,
	 * msg.obj is a string, usually tab-separated fields. A case that splits fields throws
	 * ArrayIndexOutOfBoundsException when required fields are missing.
	 */
	private class MainHandler extends Handler 
    { 
        public MainHandler () 
        { 
        } 
         
        @Override
		public void handleMessage(Message msg) 
        { 
        	// process incoming messages here
			String vt = "";
			
        	switch (msg.what) 
        	{
        		// Closes the app after a delay in milliseconds taken from the payload. A null or
        		// empty payload means 300 ms and "1000" means one second. Non-numeric text throws
        		// NumberFormatException.
        		case 1:
        		{
        			vt = (String)msg.obj;
        			Handler handler = new Handler();
        		    Runnable r = new Runnable() {
        		         public void run() {
        		              CloseApp();
        		         }
        		      };
        	          int dl = 300;
        	          if (vt != null) {
        	        	  if (!vt.isEmpty()) {
        	        		  dl = Integer.parseInt(vt);
        	        	  }
        	          }
        		      handler.postDelayed(r, dl);         		
        		}
        		break;
				// Ids 5, 6 and 7 map to orientation types 0, 1 and 2 (sensor, landscape, portrait)
				// by subtracting 5.
				case 5:
				case 6:
				case 7:
         			SetOrientation(msg.what - 5);
				break;
				// Payload: code, title, field label, then an optional initial text and an optional
				// input type.
				case 8:
				{
					vt = (String)msg.obj;
					String[] flist = vt.split("\\\t");
					Bundle list = new Bundle();
					list.putString("Code", flist[0]);
					list.putString("Title", flist[1]);
					list.putString("Field", flist[2]);
					
					if (flist.length > 3)
						list.putString("Text", flist[3]);
					else
						list.putString("Text", "");
					
					if (flist.length > 4)
						list.putString("Type", flist[4]);
					else
						list.putString("Type", "");
					
					// Dropping the cached managed dialog forces onCreateDialog to run again with
					// this Bundle. Without it, Android would reuse the old dialog and only
					// onPrepareDialog would see the new values, leaving the old label, text and
					// input type.
					removeDialog(DIALOG_TEXT_ENTRY);
	        		showDialog(DIALOG_TEXT_ENTRY, list);
				}
				break;
				case 80:
				{
					vt = (String)msg.obj;
					String[] flist = vt.split("\t");
					// permitAll lifts the main-thread network check, because this request runs on
					// the UI thread and would otherwise fail with NetworkOnMainThreadException.
					StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
					// Performs a GET on field 1 and hands the body text to the native side under
					// key field 0. Any exception is swallowed, so on failure nothing is delivered.
					try {
						HttpClient client = new DefaultHttpClient();
						HttpGet get = new HttpGet(flist[1]);
						HttpEntity entity = client.execute(get).getEntity();
						if (entity != null) {
							String text = EntityUtils.toString(entity);
							SetNativeDataStringExt(flist[0], text);
						}
					} catch (Exception e) {
					}
				}
				break;
				case 82:
				{
					// The payload is a numeric request handle. The native side supplies the URL
					// (view 1) and the form body (view 2) for that handle.
					long ID = Integer.parseInt((String) msg.obj);
					StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
					SchemeRegistry schemeRegistry = new SchemeRegistry();
					schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
					schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
					HttpParams params = new BasicHttpParams();
					params.setParameter("http.conn-manager.max-total", 30);
					params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
					params.setParameter("http.protocol.expect-continue", false);
					HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
					new ThreadSafeClientConnManager(params, schemeRegistry);
					try {
						// The request goes through the client from getCustomHttpClient. Response
						// text returns through the handle, and an exception's localized message is
						// reported through the error setter for the same handle.
						HttpClient client = getCustomHttpClient();
						String address = GetNativeStringParametersForH52(ID, 1L);
						String args = GetNativeStringParametersForH52(ID, 2L);
						HttpPost post = new HttpPost(address);
						post.setEntity(new StringEntity(args, "UTF-8"));
						post.setHeader("Content-Type", "application/x-www-form-urlencoded");
						post.setHeader("User-Agent", "PowerGeoidyFree_v1/Android_" + Build.VERSION.RELEASE);
						HttpEntity entity = client.execute(post).getEntity();
						if (entity != null) {
							String text = EntityUtils.toString(entity);
							SetNativeDataStringForH52(ID, text);
						}
					} catch (Exception e) {
						String errmsg = e.getLocalizedMessage();
						SetNativeDataErrorForH52(ID, errmsg);
					}
				}
				break;
				case 83:
				{
					// Payload is "target file\turl". The fields are swapped into DownloadFile's
					// (url, fn) order.
					vt = (String)msg.obj;
					String[] flist = vt.split("\t");
					DownloadFile(flist[1], flist[0]);
				}
				break;
				case 84:
				{
					// Same POST flow as message 82, but the response is read as raw bytes. The
					// bytes are shown as a short toast decoded with the default charset and passed
					// whole to the native side, keyed by the handle's text.
					String vtID = (String) msg.obj;
					long ID = Integer.parseInt(vtID);
					StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
					SchemeRegistry schemeRegistry = new SchemeRegistry();
					schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
					schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
					HttpParams params = new BasicHttpParams();
					params.setParameter("http.conn-manager.max-total", 30);
					params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
					params.setParameter("http.protocol.expect-continue", false);
					HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
					new ThreadSafeClientConnManager(params, schemeRegistry);
					try {
						HttpClient client = getCustomHttpClient();
						String address = GetNativeStringParametersForH52(ID, 1L);
						String args = GetNativeStringParametersForH52(ID, 2L);
						HttpPost post = new HttpPost(address);
						post.setEntity(new StringEntity(args, "UTF-8"));
						post.setHeader("Content-Type", "application/x-www-form-urlencoded");
						post.setHeader("User-Agent", "PowerGeoidyFree_v1/Android_" + Build.VERSION.RELEASE);
						HttpEntity entity = client.execute(post).getEntity();
						if (entity != null) {
							byte[] buf = EntityUtils.toByteArray(entity);
							Toast.makeText(getApplicationContext(), new String(buf), Toast.LENGTH_SHORT).show();
							SetNativeDataArray(vtID, buf, buf.length);
						}
					} catch (Exception e) {
						String errmsg = e.getLocalizedMessage();
						SetNativeDataErrorForH52(ID, errmsg);
					}
				}
				break;
				case 160:
				{
					// Payload: the days text, then the title of the license box.
					vt = (String)msg.obj;
					String[] flist = vt.split("\t");
					Bundle list = new Bundle();
					list.putString("Days", flist[0]);
					list.putString("Title", flist[1]);
					
					removeDialog(DIALOG_LICENSEBOX);
					showDialog(DIALOG_LICENSEBOX, list);
				}
				break;
	        	case 170:
	        	{
        			// Payload: directory, file name, MIME type, passed in that order to OpenFile.
        			vt = (String)msg.obj;
        			String[] flist = vt.split("\t");
        			String t1 = flist[0];
        			String t2 = flist[1];
        			String t3 = flist[2];
	            	OpenFile(t1, t2, t3);
	        	}
        		break;
	        	// Needs all eight fields: code, title, caption, text, the three button labels, and
	        	// an index. Code and index must be integers because onCreateDialog parses them.
	        	case 176:
				{
					vt = (String)msg.obj;
					String[] flist = vt.split("\t");
					Bundle list = new Bundle();
					list.putString("Code", flist[0]);
					list.putString("Title", flist[1]);					
					list.putString("Caption", flist[2]);					
					list.putString("Text", flist[3]);					
					list.putString("Yes", flist[4]);					
					list.putString("No", flist[5]);					
					list.putString("Cancel", flist[6]);					
					list.putString("Idx", flist[7]);					
					
					removeDialog(DIALOG_QUESTION1BOX);
					showDialog(DIALOG_QUESTION1BOX, list);					
				}
	        	break;
	        	// Needs seven fields. Code2 must be an integer, and it is passed back with the
	        	// answer.
	        	case 180:
				{
					vt = (String)msg.obj;
					String[] flist = vt.split("\t");
					Bundle list = new Bundle();
					list.putString("Code", flist[0]);
					list.putString("Code2", flist[1]);	
					list.putString("Title", flist[2]);					
					list.putString("Caption", flist[3]);					
					list.putString("Text", flist[4]);					
					list.putString("Yes", flist[5]);					
					list.putString("No", flist[6]);					
					
					removeDialog(DIALOG_YESNO);
					showDialog(DIALOG_YESNO, list);					
				}
				break;
         		case 229:
         		{
        			// Only field 0, the file path, is used.
        			vt = (String)msg.obj;
        			String[] dlist = vt.split("\t");
        			
        			String file = dlist[0];
        			try 
   					{
   						// stop and reset return the player to the Idle state, the only state where
   						// setDataSource is allowed. prepare is synchronous, so start runs on a
   						// ready player. audioFN is saved for the completion callback.
   						audioPlayer.stop();
   						audioPlayer.reset();
   						audioFN = file;
   						
   						audioPlayer.setDataSource(file);
   						audioPlayer.prepare();
   						audioPlayer.start();
   					} catch (IllegalStateException e) {
   						e.printStackTrace();
   					} catch (IOException e) {
   						e.printStackTrace();
   					}
        			
        			// Set even when loading failed, in which case message 230 would act on an
        			// unprepared player.
        			Playing = true;
         		}
        		break;
    			// Toggles between pause and resume, and only after a file has been loaded by
    			// message 229.
    			case 230:
        			if (Playing) {
        				if (!audioPlayer.isPlaying())
        					audioPlayer.start();
        				else
        					audioPlayer.pause();
        			}
        		break;
    			case 233:
    			{
    				vt = (String)msg.obj;
    				String[] flist = vt.split("\t");
    				sound.Play(flist[0]);
    			}
    			break;
	        	// Payload: code, title and an optional text. Shown through CurrentActivity, same
	        	// as ShowMessage.
	        	case 240:
				{
					vt = (String)msg.obj;
					String[] flist = vt.split("\t");
					Bundle list = new Bundle();
					list.putString("Code", flist[0]);
					list.putString("Title", flist[1]);
					if (flist.length > 2)
						list.putString("Text", flist[2]);
					else
						list.putString("Text", "");
					
					CurrentActivity.removeDialog(DIALOG_MESSAGEBOX);
					CurrentActivity.showDialog(DIALOG_MESSAGEBOX, list);
				}
				break;
	        	case 241:
	        	{
	        		// Payload fields: x, y, anchor trigger, result code and items. For example
	        		// "10\t20\t\tM7\tOpen;1|Close;2" places the overlay at (10,20), and choosing
	        		// "Close" sends "2" under code "M7". An item without ';' throws
	        		// ArrayIndexOutOfBoundsException.
	        		vt = (String)msg.obj;
	        		String[] flist = vt.split("\t");
	        		int posX = Integer.parseInt(flist[0]);
	        		int posY = Integer.parseInt(flist[1]);
	        		final String mID = flist[3];
	        		String trigger = flist[2];
	        		final ArrayList<String> list_ = new ArrayList<String>();
	        		final ArrayList<MenuItem> list_mi = new ArrayList<MenuItem>();
	        		// menu items are "caption;value" separated by '|'
	        		String[] arglist = flist[4].split("\\|");
	        		overlayView.setX(posX);
	        		overlayView.setY(posY);
	        		View ovView = overlayView;
	        		// anchor to a named view of an open dialog when given as "dialogIndex,viewName"
	        		if (!trigger.isEmpty()) {
	        			String[] trigs = trigger.split("\\,");
	        			try {
	        				int dialog_idx = Integer.parseInt(trigs[0]);
	        				String object_name = trigs[1];
	        				AppDlg dlg = Dialogs.get(dialog_idx);
	        				if (dlg != null) {
	        					View vw = dlg.GetViewByName(object_name);
	        					if (vw != null) {
	        						ovView = vw;
	        					}
	        				}
	        			} catch (Exception e) {
	        			}
	        		}
	        		PopupMenu popup = new PopupMenu(Main.this, ovView);
	        		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	        			@Override
	        			public boolean onMenuItemClick(MenuItem item) {
	        				// list_mi and list_ are filled in the same order, so the index of the
	        				// clicked MenuItem picks its value.
	        				int idx = list_mi.indexOf(item);
	        				SetNativeDataString(mID, list_.get(idx));
	        				return true;
	        			}
	        		});
	        		Menu menu = popup.getMenu();
	        		menu.clear();
	        		for (int i = 0; i < arglist.length; i++) {
	        			String[] itemlist = arglist[i].split("\\;");
	        			list_.add(itemlist[1]);
	        			list_mi.add(menu.add(itemlist[0]));
	        		}
	        		LastPopup = popup;
	        		popup.show();
	        	}
	        	break;
	        	case 242:
	        	{
	        		// Payload: percent, two message lines and a title. Below 100 the dialog is
	        		// created or updated; 100 or more dismisses it.
	        		vt = (String)msg.obj;
	        		String[] flist = vt.split("\t");
	        		int progress = Integer.parseInt(flist[0]);
	        		String t1 = flist[1];
	        		String t2 = flist[2];
	        		String title = flist[3];
	        		if (progress < 100) {
	        			if (mProgressDialog == null) {
	        				mProgressDialog = new ProgressDialog(Main.this);
	        				mProgressDialog.setMessage(t1 + "\r\n" + t2);
	        				mProgressDialog.setIndeterminate(false);
	        				mProgressDialog.setProgress(progress);
	        				mProgressDialog.setTitle(title);
	        				mProgressDialog.setMax(100);
	        				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        				mProgressDialog.show();
	        			} else {
	        				mProgressDialog.setMessage(t1 + "\r\n" + t2);
	        			}
	        			mProgressDialog.setProgress(progress);
	        			mProgressDialog.setTitle(title);
	        			if (!mProgressDialog.isShowing()) {
	        				mProgressDialog.show();
	        			}
	        		} else if (mProgressDialog != null) {
	        			mProgressDialog.dismiss();
	        			// Clearing the reference makes the next progress message below 100 build a
	        			// fresh dialog instead of reusing the dismissed one.
	        			mProgressDialog = null;
	        		}
	        	}
	        	break;
        		// Asks the drawing view for another frame whenever the native side has new
        		// content.
        		case 251:
        			mGFXView.requestRender();
        		break;
        		case SHOW_TOAST_MSG: 
        		{
        			vt = (String)msg.obj;

        			Toast.makeText(getApplicationContext(), vt,
       	                     Toast.LENGTH_LONG).show();                                           
        		}
        		break;    	
        		// Field 0 is handed to OpenBrowserLink as a URL.
        		case 1542:
        		{
        			vt = (String)msg.obj;
        			String[] flist = vt.split("\t");
        			OpenBrowserLink(flist[0]);
        		}
        		break;
        		// Unknown ids fall through to Handler's default handling, which does nothing with
        		// them.
        		default:
        			super.handleMessage(msg);
        		break;
        	}
        } 
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Releases the native surface before the activity finishes. CloseApp depends on this because
	 * it kills the process right after calling finish.
	 */
	@Override
	public void finish(){
		FreeSurface();
	
		super.finish();
	}
	
	public void OpenFile(String path, String filename, String type) {       
        File file = new File(path, filename);
        Uri path_ = Uri.fromFile(file);
         
        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        
        openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
         
        openIntent.setDataAndType(path_, type);
        try {
             startActivity(openIntent);
        }
        catch (ActivityNotFoundException e) {

        }
    }
	
	/**
	 * Uses code "0", and the OK button reports "" under that code.
	 */
	public void ShowMessage(String message, String title) {
		Bundle list = new Bundle();
		list.putString("Code", "0");
		list.putString("Title", title);
		list.putString("Text", message);
		
		CurrentActivity.removeDialog(DIALOG_MESSAGEBOX);
		CurrentActivity.showDialog(DIALOG_MESSAGEBOX, list);
	}
	
	/**
	 * Parallel name/id arrays rebuilt by the FillList variants. Both are set to null first, so
	 * they are null if the native calls throw.
	 */
	private String[] mListID;
	private String[] mList;
	    
	private String mExtension = "";
	  
	/**
	 * Used to split a path into its folder names to read the final segment.
	 */
	private static final Pattern DIR_SEP = Pattern.compile("/");
	
	AlertDialog splashScreen = null;
	/**
	 * Holds whichever question, yes/no or license dialog was created last. Their buttons dismiss
	 * through this field.
	 */
	AlertDialog dlgLic = null;
	public int CreateNo = 0;
	
	/**
	 * Collects candidate storage roots from the EXTERNAL_STORAGE, SECONDARY_STORAGE and
	 * EMULATED_STORAGE_TARGET environment variables into a HashSet, so duplicates collapse but the
	 * order is not fixed. Each root is followed by a tab, for example "/storage/emulated/0\t".
	 */
	private String GetSDCardLocation() {
		Set<String> rv = new HashSet<String>();
		
		String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
		
		String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
		
		final String rawEmulatedStorageTarget = System
				.getenv("EMULATED_STORAGE_TARGET");
		
		if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
			if (TextUtils.isEmpty(rawExternalStorage)) {
				// Used when neither an emulated target nor EXTERNAL_STORAGE is set.
				rv.add("/storage/sdcard0");
			} else {
				rv.add(rawExternalStorage);
			}
		} else {
			String rawUserId;
			// On API 17 and later, a numeric last folder of the primary storage path (for example
			// "0" in /storage/emulated/0) is the user id, appended as target + "/0".
			if (Build.VERSION.SDK_INT < 17) {
				rawUserId = "";
			} else {
				final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
				final String[] folders = DIR_SEP.split(path);
				final String lastFolder = folders[folders.length - 1];
				boolean isDigit = false;
				try {
					Integer.valueOf(lastFolder);
					isDigit = true;
				} catch (NumberFormatException ignored) {
				}
				rawUserId = isDigit ? lastFolder : "";
			}
			if (TextUtils.isEmpty(rawUserId)) {
				rv.add(rawEmulatedStorageTarget);
			} else {
				rv.add(rawEmulatedStorageTarget + File.separator + rawUserId);
			}
		}
		// SECONDARY_STORAGE holds several paths joined by File.pathSeparator (':'). Each path is
		// added separately.
		if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
			final String[] rawSecondaryStorages = rawSecondaryStoragesStr
					.split(File.pathSeparator);
			Collections.addAll(rv, rawSecondaryStorages);
		}
		
		String retv[] = rv.toArray(new String[rv.size()]);
		String ret_path = "";
		
		for (int i=0;i<rv.size();i++) {
			ret_path += retv[i] + "\t"; 
		}
		
		return ret_path;
	}
	
	private void FillList(int code) {
    	mList = null;
		mListID = null;
    	
		int cnt = GetNativeStorageListItemsCount(code);
		
        ArrayList<String> array = new ArrayList<String>();
        ArrayList<String> array2 = new ArrayList<String>();
        
        for (int i=0;i<cnt;i++) {
        	String dt = GetNativeStorageListItemData(code, i);
        	
        	String[] flist = dt.split("\\\t");
        	
        	array.add(flist[0]);
        	if (flist.length > 1)
        		array2.add(flist[1]);
        	else
        		array2.add("");
        }
        
        mList = array.toArray(new String[array.size()]);
        mListID = array2.toArray(new String[array.size()]);
    }
	
	/**
	 * sel must not be null. The row whose id equals sel gets a "-> " prefix, so with sel "3" the
	 * row "Metres\t3" shows as "-> Metres".
	 */
	private void FillList(int code, String sel) {
    	mList = null;
		mListID = null;
    	
		int cnt = GetNativeStorageListItemsCount(code);
		
        ArrayList<String> array = new ArrayList<String>();
        ArrayList<String> array2 = new ArrayList<String>();
        
        for (int i=0;i<cnt;i++) {
        	String dt = GetNativeStorageListItemData(code, i);
        	
        	String[] flist = dt.split("\\\t");
        	
        	String name = flist[0];
        	String id = "";
        	
        	if (flist.length > 1)
        		id = flist[1];
        	
        	if (sel.equals(id)) {
        		name = "-> " + name;
        	}
        	
        	array.add(name);
        	array2.add(id);
        }
        
        mList = array.toArray(new String[array.size()]);
        mListID = array2.toArray(new String[array.size()]);
    }
	
	/**
	 * sel must not be null. The entries parsed here keep the "-> " marking of FillList.
	 */
	private void FillListFast(int code, String sel) {
    	mList = null;
		mListID = null;
        
		// index -1 returns all items at once, separated by '\b'
		String data_ = GetNativeStorageListItemData(code, -1);
		
        ArrayList<String> array = new ArrayList<String>();
        ArrayList<String> array2 = new ArrayList<String>();
        
        // The literal is a backslash followed by a backspace character. In the regex this escaped
        // control character matches a literal backspace, not the \b word boundary, which would be
        // backslash plus the letter b.
        String[] ftlist = data_.split("\\\b");
        
        int cnt = ftlist.length;
        
        for (int i=0;i<cnt;i++) {
        	String[] flist = ftlist[i].split("\\\t");
        	
        	String name = flist[0];
        	String id = "";
        	
        	if (flist.length > 1)
        		id = flist[1];
        	
        	if (sel.equals(id)) {
        		name = "-> " + name;
        	}
        	
        	array.add(name);
        	array2.add(id);
        }
        
        mList = array.toArray(new String[array.size()]);
        mListID = array2.toArray(new String[array.size()]);
    }
	
    /**
     * Player for message 229. audioFN keeps the path last loaded so the completion callback can
     * report it.
     */
    MediaPlayer audioPlayer;
    String audioFN;
  	    
  	public native String  GetMessageExtString(int code, int code2);
  	public native void  SetNativeDataArray(String code, byte[] data, int dataLength);
  	public native void  SetNativeDataString(String code, String data);
  	public native void  SendMessageEx(String msg);
  	public native void  SendMessageExtString(int code, int code2, String data);
	public native int GetNativeStorageListItemsCountExt(int code, int code2);
	
    /**
     * Runs two java.util.Timer threads, separate from the UI thread: one polls native messages
     * every 100 ms and one reports the battery state every 5 s, both starting immediately.
     */
    public class NativeSupportTimer {
	    Timer timer;
	    Timer timer2;

	    public NativeSupportTimer() {
	        timer = new Timer();
	        timer.schedule(new NativeSupportLoop(), 0, 100);
	       
	        timer2 = new Timer();
	        timer2.schedule(new LazySupportLoop(), 0, 5000);
	    }

	    class LazySupportLoop extends TimerTask {
	        @Override
	        public void run() {
		        Context context = getApplicationContext();
		        
		        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast
		        // returns the latest battery intent without subscribing to future updates.
		        Intent batteryStatus = context.registerReceiver(null, ifilter);

		        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		        
		        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
		                             status == BatteryManager.BATTERY_STATUS_FULL;
		        		
		        // Level relative to scale, as a percentage. For example level 45 with scale 50
		        // gives 90.0. Mode 1 means charging or full, 0 means otherwise.
		        float batteryPct = level * 100.0f / scale;
		        
		        int mode = 0;
		        
		        if (isCharging) {
		        	mode = 1;
		        }
		        
		        SetNativeBatteryLevel(batteryPct, mode);
	        }
	        
	    }
	    
	    class NativeSupportLoop extends TimerTask {
	        @Override
	        public void run() {
	            String data;
	            // A value of 0 means no message is waiting.
	            long msg = GetNativeMsg();
	            if (msg != 0) {
	            // bits 28+ message type, bits 12-27 message id, bits 0-11 data length
	            long msgType = (msg & ~0xfffffffL) >> 28;
	            long msgID   = (msg & 0xffff000L) >> 12;
	            long datalen = (msg & 0xfffL);
	            
		        // For type 2, the string payload is fetched with the full message word. Other
		        // types post the id with no payload. Posting hands the work to the main thread
		        // because this timer thread must not touch views.
		        if (msgType == 2) {
		                        data = GetNativeDataString(msg);
		                        MHandler.sendMessage(Message.obtain(MHandler, (int) msgID, data));
		        } else {
		                        MHandler.sendMessage(Message.obtain(MHandler, (int) msgID));                    
		        }
	            }
	        }
	    }
	}
    
    private native void SetNativeBatteryLevel(float level, int mode);

    /**
     * Set to this activity in onCreate.
     */
    public static Context staticContext;

    /**
     * Looks up one string for a request handle. Message handlers use view 1 for the URL and view 2
     * for the POST body.
     */
    private native String GetNativeStringParametersForH52(long reqHandle, long viewID);
    private native void SetNativeDataStringForH52(long reqHandle, String data);
    private native void SetNativeDataErrorForH52(long reqHandle, String errMsg);
    private native void SetNativeDataStringMod(String code, String data, int code2);
    private native void SetNativeDataStringExt(String code, String data);
    private native void SetNativeDataStringForHA0(long reqHandle, String data);
    private native String NativeGetVersionNumber(); 
    
    static {
        System.loadLibrary("geoidmanager");
    }       

    private native void SetResolution(int w, int h, double widthMm, double heightMm);
    /**
     * Sends the pixel size and physical size to the native side. For example, 1080 px across at
     * 420 dpi gives 1080 × 25.4 / 420 ≈ 65.3 mm.
     */
    public void GetResolution() {
    	DisplayMetrics m = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(m);
    	
    	// physical screen size in millimetres
    	double fSX = m.widthPixels * 25.4 / m.xdpi;
    	double fSY = m.heightPixels * 25.4 / m.ydpi;
    
    	SetResolution(m.widthPixels, m.heightPixels, fSX, fSY);
	}
    
    private native String GetNativeStorageListItemData(int storageID, int idx);
    private native String GetNativeStorageListItemDataFast(int storageID);
    private native String GetNativeActionArrayListItemsData(int storageID, int actionID, int idx);
    private native int GetNativeStorageListItemsCount(int storageID);
    private native int GetNativeActionArrayListItemsCount(int storageID, int actionID);
    private native long GetNativeMsg();
    private native String GetNativeDataString(long msg);
    private native String ShowSplash();
    private native boolean PassNativeKeyDown(int ch);
    private native boolean NativeCanClose();
    private native void OnCompleteProc(String sfg, String data_);
    
    private native static void InitializeNative(String filesDirectory, String extDirectory, String SDCARD_location, String apkfile,
    		int sdkVersion, String OS, String OS1, String OS3,
    		String DeviceID0, String DeviceID1, String DeviceID2, String DeviceID3, String DeviceID4, String DeviceID5,
    		String DeviceID6, String DeviceID7, String DeviceID8, String DeviceID9, String DeviceID10,
    		String DeviceID11, String DeviceID12, String DeviceID13, String DeviceID14);
    private native static void InitializeNativeEnd();
    private native String GetNativeStorageListItemDataExt(int storageID, int idx, int idx1);
    private native static void FreeSurface();
    
    /**
     * Any URI the system can view works here. With no handler installed, startActivity throws
     * ActivityNotFoundException, which this method does not catch.
     */
    public void OpenBrowserLink(String url) {
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	startActivity(browserIntent);
    }
    
    public void OpenBrowserLinkExt(String url, String mime) {
    	File f = new File(url);
    	
    	StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	browserIntent.setDataAndType(Uri.fromFile(f), mime);
    	
    	startActivity(browserIntent);
    }
    
    /**
     * Type 0 means sensor, 1 landscape and 2 portrait. Any other value leaves the orientation
     * unchanged.
     */
    public void SetOrientation(int type) {
        switch (type) {
        case 0:
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
        case 1:
        	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		break;
        case 2:
        	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		break;
        }
        
    }
    
    /**
     * finish runs the overridden finish (freeing the native surface) before the process is killed,
     * so the process does not outlive a closed UI.
     */
    public void CloseApp() {
    	finish();
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
 
    /**
     * Shows a short toast and returns its text unchanged.
     */
    public String messageMe(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        return text;
    }
    
    /**
     * Builds a client with HTTP/1.1, UTF-8 content charset, a thread-safe connection manager and
     * http/https on ports 80/443 with the browser-compatible hostname verifier. If setup throws, a
     * default client is returned instead.
     */
    public HttpClient getCustomHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }
	
	/**
	 * Runs on every showDialog, after onCreateDialog. For text entry and the message box it
	 * refreshes RetCode and replaces the fixed builder title with the one in args. Other dialogs
	 * rely on being rebuilt after removeDialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		if (id == DIALOG_TEXT_ENTRY) {
			AlertDialog adlg = (AlertDialog) dialog;
			RetCode = args.getString("Code");
			adlg.setTitle(args.getString("Title"));
		} else if (id == DIALOG_MESSAGEBOX) {
			AlertDialog adlg = (AlertDialog) dialog;
			RetCode = args.getString("Code");
			adlg.setTitle(args.getString("Title"));
		} else {
			super.onPrepareDialog(id, dialog, args);
		}
	}
	
	/**
	 * Builds each dialog from the args Bundle of the showDialog call. The text-entry and
	 * message-box cases break to the shared return, while the question, yes/no and license cases
	 * return dlgLic directly.
	 */
	@Override
    protected Dialog onCreateDialog(int id, Bundle args)
    {
         Dialog dialog_1 = null;
         LayoutInflater inflater;
         View textEntryView;
         
         switch(id) {
         
         case DIALOG_TEXT_ENTRY:
         {
                 inflater = LayoutInflater.from(this);
                 textEntryView = inflater.inflate(R.layout.alert_dialog_text_entry,
                                 null);
                 
                	 TextView field = ((TextView) textEntryView.findViewById(R.id.TextEntryField));
                	 field.setText(args.getString("Field"));
                                                 
                 final EditText et = (EditText) textEntryView.findViewById(R.id.TextEntryValue);
                 String type = args.getString("Type");
                                         
                 // A type ending in "double" allows decimal numbers and one ending in "int" only
                 // integers, for example "field_int". Anything else is plain text. A null type
                 // throws here, but message 8 always supplies at least "".
                 if (type.endsWith("double")) {
                	 et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                 }
                 else if (type.endsWith("int")) {
                		 et.setInputType(InputType.TYPE_CLASS_NUMBER);
                 }
                 else {
                	 et.setInputType(InputType.TYPE_CLASS_TEXT);
                 }
                 et.setText(args.getString("Text"));
                
                  InputMethodManager inputMethodManager;
                                
                  inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                  if (inputMethodManager != null)
                  {
                          // Forces the soft keyboard open when the dialog is built. Both buttons
                          // toggle it again when they close.
                          inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                  }
                  
                  dialog_1 = new AlertDialog.Builder(this)
                          .setIcon(R.drawable.alert_dialog_icon)
                          .setView(textEntryView)
                          .setTitle("Tekst")
                          .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                  public void onClick(DialogInterface dialog, int whichButton) {
                                                                                                  
                                          String value_ = et.getText().toString();
                                                                                                                                                          
                                          // The entered text is reported under RetCode, the code
                                          // stored by onPrepareDialog for this dialog.
                                          SetNativeDataString(RetCode, value_);

                                          InputMethodManager inputMethodManager;
                                                                                                  
                                          inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                          if (inputMethodManager != null) {
                                                  inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                                          }
                                          dialog.dismiss();
                                  }
                          })
                          .setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
                                  public void onClick(DialogInterface dialog, int whichButton) {
                                          
                                          // to do at 'Cancel'
                
                                          SetNativeDataString3(RetCode, "");
                                          
                                          InputMethodManager inputMethodManager;
                                          inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                          if (inputMethodManager != null) {
                                                  inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                                          }
                                          dialog.dismiss();
                                  }
                          })
                          .create();      
         }
                  break;
                  case DIALOG_MESSAGEBOX:
                  {
                	  inflater = LayoutInflater.from(this);
                      textEntryView = inflater.inflate(R.layout.messagebox,
                            null);
              
                      TextView field = ((TextView) textEntryView.findViewById(R.id.MsgBoxText));
                	  field.setText(args.getString("Text"));
                  
                      dialog_1 = new AlertDialog.Builder(this)
                       .setIcon(R.drawable.alert_dialog_icon)
                       .setView(textEntryView)
                       .setTitle("Zapisz")
                       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int whichButton) {
                    	   // OK reports an empty string under the box's code.
                    	   SetNativeDataString(RetCode, "");
                    	   dialog.dismiss();
                       }
                  })
                  .create();  
                  }
                  break;
         case DIALOG_QUESTION1BOX : {
        	  inflater = LayoutInflater.from(this);
              textEntryView = inflater.inflate(R.layout.question1box,
                    null);
          
              TextView field = ((TextView) textEntryView.findViewById(R.id.Q1Title));
          	  field.setText(args.getString("Caption"));
          	  
              field = ((TextView) textEntryView.findViewById(R.id.Q1Text));
          	  field.setText(args.getString("Text"));
          	  
              field = ((TextView) textEntryView.findViewById(R.id.Q1Save));
          	  field.setText(args.getString("Yes"));
          	  
              field = ((TextView) textEntryView.findViewById(R.id.Q1DontSave));
          	  field.setText(args.getString("No"));
          	  
              field = ((TextView) textEntryView.findViewById(R.id.Q1Cancel));
          	  field.setText(args.getString("Cancel"));
      	  
              // Code and Idx must be decimal integers, or parseInt throws NumberFormatException
              // while the dialog is being created.
              RetCode = args.getString("Code");
              
              RetCode1 = Integer.parseInt(RetCode);              
              RetCode2 = Integer.parseInt(args.getString("Idx"));
              
              ((Button) textEntryView.findViewById(R.id.Q1Save)).setOnClickListener(new View.OnClickListener() {
             public void onClick(View arg0) {
            	 // Save, Don't Save and Cancel report "2", "1" and "0" with the parsed code and
            	 // index.
            	 SendMessageExtString(RetCode1, RetCode2, "2");
            	 dlgLic.dismiss();
             }
              });
              
              ((Button) textEntryView.findViewById(R.id.Q1DontSave)).setOnClickListener(new View.OnClickListener() {
               public void onClick(View arg0) {
              	 SendMessageExtString(RetCode1, RetCode2, "1");
              	 dlgLic.dismiss();
               }
               });
              
              ((Button) textEntryView.findViewById(R.id.Q1Cancel)).setOnClickListener(new View.OnClickListener() {
                  public void onClick(View arg0) {
                 	 SendMessageExtString(RetCode1, RetCode2, "0");
                 	 dlgLic.dismiss();
                  }
                  });
          
              dlgLic = new AlertDialog.Builder(this).create();
              // Not cancelable, so back and outside touches cannot close it. Only the three
              // buttons answer it.
              dlgLic.setCancelable(false);
              dlgLic.setIcon(R.drawable.alert_dialog_icon);
              dlgLic.setView(textEntryView);
              dlgLic.setTitle(args.getString("Title"));
                                                      
          return dlgLic;
          }
         case DIALOG_YESNO :
         {
      	  inflater = LayoutInflater.from(this);
            textEntryView = inflater.inflate(R.layout.yesnodlg,
                  null);
        
            TextView field = ((TextView) textEntryView.findViewById(R.id.YNTitle));
        	  field.setText(args.getString("Caption"));
        	  
            field = ((TextView) textEntryView.findViewById(R.id.YNText));
        	  field.setText(args.getString("Text"));
        	  
            field = ((TextView) textEntryView.findViewById(R.id.YNYes));
        	  field.setText(args.getString("Yes"));
        	  
            field = ((TextView) textEntryView.findViewById(R.id.YNNo));
        	  field.setText(args.getString("No"));
        	                                                 	  
            RetCode = args.getString("Code");                                  
            RetCode2 = Integer.parseInt(args.getString("Code2"));
            
            ((Button) textEntryView.findViewById(R.id.YNYes)).setOnClickListener(new View.OnClickListener() {
           public void onClick(View arg0) {
        	   // Yes reports "1" and No reports "0" under RetCode, together with Code2.
        	   SetNativeDataStringMod(RetCode, "1", RetCode2);
        	 	dlgLic.dismiss();
             }
            });
            
            ((Button) textEntryView.findViewById(R.id.YNNo)).setOnClickListener(new View.OnClickListener() {
             public void onClick(View arg0) {
            	 SetNativeDataStringMod(RetCode, "0", RetCode2);
            	 dlgLic.dismiss();
            	 
             }
                });        
              	
            dlgLic = new AlertDialog.Builder(this).create();
            dlgLic.setCancelable(false);
            dlgLic.setIcon(R.drawable.alert_dialog_icon);
            dlgLic.setView(textEntryView);
            dlgLic.setTitle(args.getString("Title"));
                                                 
        return dlgLic;
        }
         case DIALOG_LICENSEBOX :
         {
            inflater = LayoutInflater.from(this);
            textEntryView = inflater.inflate(R.layout.licensebox,
                  null);
        
            TextView field = ((TextView) textEntryView.findViewById(R.id.FormatCaption));
        	  field.setText(args.getString("Title"));
        	  
            field = ((TextView) textEntryView.findViewById(R.id.FormatCaptionDays));
        	  field.setText(args.getString("Days"));
            
            ((Button) textEntryView.findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {
           public void onClick(View arg0) {
        	   // This button only closes the box and reports nothing to the native side.
        	   dlgLic.dismiss();
             }
            });
              	
            dlgLic = new AlertDialog.Builder(this).create();
            dlgLic.setIcon(R.drawable.alert_dialog_icon);
            dlgLic.setView(textEntryView);
                                                 
        return dlgLic;
        }
        default :
           // Unknown ids go to the one-argument base onCreateDialog.
           dialog_1 = super.onCreateDialog(id);                  
     }
        
     return dialog_1; 
    }
	
	/**
	 * Returns entry 0 stored under (msgid, idx).
	 */
	public String GetAttributeFromFunction(int msgid, int idx) {
		return GetNativeStorageListItemDataExt(msgid, idx, 0);
	}
	
	/**
	 * Sends st to the native side under (msgid, idx).
	 */
	public void SetAttributeForFunction(int msgid, int idx, String st) {
		SendMessageExtString(msgid, idx, st);
	}
	
	/**
	 * Empty so the default finish never happens. Back is routed to the native side in onKeyDown.
	 */
	@Override
	public void onBackPressed() {
		return;
	}
	
	/**
	 * Every key-up event goes to the native side by key code, and its boolean result decides
	 * whether the event counts as consumed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		 return PassNativeKeyDown(keyCode);
	}
	 
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
       if(keyCode==KeyEvent.KEYCODE_BACK)
       {
    	 // let the native side decide whether to close; the key is always consumed
    	 NativeCanClose();
    	 return true;
       }else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
    		   keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
           // consume volume keys
           return true;
       }  else{
         // do not interrupt
         return false;
       }

     }
     
     
     /**
      * Resolves a content URI to a file path through the MediaStore DATA column of the first row.
      * managedQuery ties the cursor's lifetime to this activity.
      */
     public String getPath(Uri uri) {
         String[] projection = { MediaStore.Images.Media.DATA };
         Cursor cursor = managedQuery(uri, projection, null, null, null);
         int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
         cursor.moveToFirst();
         return cursor.getString(column_index);
      }
     
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Check which request we're responding to
         if (requestCode == 1) {
             // Make sure the request was successful
             if (resultCode == RESULT_OK) {
                 SetNativeDataString2(ReturnCode, "1");
             } else {
                 SetNativeDataString2(ReturnCode, "0");
             }
         }
         
         // For request 2 the chosen image's path is only shown as a toast, and a failed result
         // shows "bad".
         if (requestCode == 2) {
				if (resultCode == RESULT_OK) {
					Uri selectedImageUri = data.getData();
	                String selectedImagePath = getPath(selectedImageUri);
	                
	                Toast.makeText(getApplicationContext(), selectedImagePath, Toast.LENGTH_SHORT).show();  
				} else {
					Toast.makeText(getApplicationContext(), "bad", Toast.LENGTH_SHORT).show();  
				}
			}
         
         super.onActivityResult(requestCode, resultCode, data);
     }
     
     /**
      * Native setters used only by onActivityResult and the text-entry Cancel button.
      */
     private native void SetNativeDataString2(String code, String value);
     private native void SetNativeDataString3(String code, String value);     
}
