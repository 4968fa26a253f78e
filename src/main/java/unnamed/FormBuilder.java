/*
 * Builds an LCDUI settings form from a query configuration and writes the user's choices back.
 * initForm loads the query and web configs from the record store or a bundled XML file, depending
 * on dataSource. buildForm then lets the subclass add content through loadContent and walks the
 * numbered sections, appending an item of each section's type plus a spacer. Button-type sections
 * register Commands in the static commandList, and a Command's position there is the index handed
 * to handleItemAction on a new thread. saveSettings copies choice-group selections into both
 * configs and stores them; release removes the commands and drops the form and configs.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public abstract class FormBuilder extends BaseScreen implements ItemStateListener, CommandListener, ItemCommandListener
{
	public String primaryText = null;
	public String secondaryText = null;
	/**
	 * Chooses where readQueryConfig and readWebConfig get their text: 1 reads the record store
	 * under the client id, 2 reads a bundled XML resource, and any other value gives null, so
	 * initForm fails. It is static, so it applies to every FormBuilder.
	 */
	public static int dataSource = 1;
	/**
	 * Shared by all FormBuilder instances: buildForm replaces it and removeCommands nulls it. A
	 * Command's position here is the index that handleItemAction receives.
	 */
	private static Vector commandList;
	private int commandCount = 0;
	
	private Command mainMenuCommand = new Command("Main Menu", Command.BACK, 2);
	public Form form = null;
	public ScrollmizPlayerMidlet midlet = null;
	public Display display = null;
	private ChoiceGroup choiceGroup = null;
	/**
	 * Maps a button label to its item, so a repeated label keeps only the last item. initForm
	 * replaces the table.
	 */
	public Hashtable itemsByLabel = new Hashtable();
	public StringItem stringItem = null;
	private ImageItem imageItem = null;
	private TextField textField = null;
	/**
	 * Holds input and display items in the order they were appended, without spacers;
	 * saveFormValues treats position 0 as section 1, position 1 as section 2, and so on.
	 */
	public Vector items = new Vector();		
	private String title = null;
	public ConfigReader queryConfig = null;
	public ConfigReader webConfig = null;
	
	static
	{
		new Command("Go", Command.ITEM, 1);
		new Command("Press", Command.ITEM, 1);
		new Command("Exit", Command.EXIT, 1);
		// commandList stays null until buildForm assigns a new Vector.
		commandList = null;
	}
	
	public abstract void loadContent();
	public abstract void handleItemAction(int choice);
	public abstract void storeValue(String name,String value);
    
	/**
	 * Returns null when the source has no text or dataSource is neither 1 nor 2; loadConfigs
	 * treats null as failure.
	 */
	public final String readQueryConfig()
	{		
		String query = null;
		
		switch(dataSource)
		{
			case 1 :
				query=RecordStoreUtil.loadRecord("SM_C_QUERY",ScrollmizPlayerMidlet.clientId);				
			break;
			case 2 :						
				query=FileConfigReader.readFile(midlet,"/config/ScrollmizProperties.xml");				
			break;
		}
		return query;
	}
	/**
	 * Uses the same source choice as readQueryConfig, but for the web settings.
	 */
	public final String readWebConfig()
	{		
		String query = null;
		
		switch(dataSource)
		{
			case 1 :				
				query=RecordStoreUtil.loadRecord("SM_C_WEB",ScrollmizPlayerMidlet.clientId);					
			break;
			case 2 :				
				query=FileConfigReader.readFile(midlet,"/config/ScrollmizWebProperties.xml");					
			break;
		}
		return query;
	}
	/**
	 * Both configs must load, query first. At the first null text it returns false, leaving any
	 * config already parsed in place.
	 */
	public final boolean loadConfigs()
	{
		String query = readQueryConfig();
		
		if (query == null)
			return false;
			
		queryConfig = new ConfigReader(query);

		if (queryConfig == null)
			return false;
		
		query = readWebConfig();
		
		if (query == null)
			return false;
			
		webConfig = new ConfigReader(query);

		if (queryConfig == null)
			return false;
			
		return true;
	}
//	-------------------------------- Build Form ------------------------------------	
	public final boolean initForm(ScrollmizPlayerMidlet midlet,Display display,String title)
	{
		// Configs load before buildForm because buildForm and addItem read queryConfig. False from
		// buildForm can leave a partly built form.
		this.midlet = midlet;
		this.display = display;
		this.title = title;
		itemsByLabel = new Hashtable();
		
		if(!loadConfigs())
			return false;
		
		if(!buildForm())
		{					
			return false;
		}
			
		return true;				
	}
	/**
	 * Creates a fresh form on each call. loadContent runs after the listeners are set and before
	 * the sections, so the subclass content appears first.
	 */
	public final boolean buildForm()
	{			
		form = new Form(title);
		items = new Vector();				
		addMainMenuCommand();
		form.setCommandListener(this);
		form.setItemStateListener(this);								
		loadContent();	
		
		String targetName = queryConfig.getValue("H","I","N");
		String targetDesc = queryConfig.getValue("H","I","V");		
		String srcCount = queryConfig.getValue("H","I","C");	
		String cmdCount = queryConfig.getValue("H","I","CC");			
		int sourceCnt = 0;
		int commandCnt = 0;
		
		try
		{
			// A missing or non-numeric CC leaves commandCnt at 0 without failing the build.
			commandCnt = Integer.parseInt(cmdCount);
		}
		catch(Exception e)
		{
			
		}
		
		// A new list is made on each build, so commands from a previous build are no longer
		// dispatched.
		commandList = new Vector();
				
		// The section count H/I/C must parse to at least 1; for example "3" builds sections 1, 2
		// and 3 in order. A failing section stops the loop and leaves the earlier items on the
		// form.
		try
		{		
			sourceCnt = Integer.parseInt(srcCount);		
		}
		catch(Exception e)
		{							
			return false;
		}
		
		if(sourceCnt <= 0)
		{			
			return false;
		}
				
		for(int cnt=1;cnt<=sourceCnt;cnt++)
		{
			if(!addItem(cnt))
			{						
				return false;
			}
		}		
		return true;		
	}	
	/**
	 * Reads section cnt's header keys (H/N label, H/S type, H/C data count, H/ST choice style,
	 * H/SI selected indexes, H/DEF default) and its data values D/1 to D/C, then appends the
	 * matching item. It returns false only when H/C is not a number.
	 */
	private boolean addItem(int cnt)
	{		
		String source = queryConfig.getValue(new StringBuffer().append(cnt).toString(),"H","N");
		String type = queryConfig.getValue(new StringBuffer().append(cnt).toString(),"H","S");
		String sourceType = type.toUpperCase();
		String itemCount = queryConfig.getValue(new StringBuffer().append(cnt).toString(),"H","C");		
		String choiceType = queryConfig.getValue(new StringBuffer().append(cnt).toString(),"H","ST");
		String selectedItems = queryConfig.getValue(new StringBuffer().append(cnt).toString(),"H","SI");
		String defaultItem = queryConfig.getValue(new StringBuffer().append(cnt).toString(),"H","DEF");
		
		int itemCnt = -1;				
		int defValue = -1;
		int[] selectedItemList;
				
		try
		{			
			itemCnt = Integer.parseInt(itemCount);       			           							
		}
		catch(Exception e)
		{							
			return false;
		}
		
		// A missing or bad DEF becomes 0, which selectChoices treats as no default.
		try
		{
			defValue =  Integer.parseInt(defaultItem);
		}
		catch(Exception e)
		{
			defValue = 0;
		}
						
		selectedItemList = parseIndexList(selectedItems);	
		// Element 0 is the section label and elements 1 to C are the data values, so with C=2 the
		// vector is [label, D/1, D/2]. Absent data values become empty strings.
		final Vector vector = new Vector();
		vector.addElement(source);							
						
		for(int i =1;i<= itemCnt;i++)
		{
			String varVal = null;
			varVal = queryConfig.getValue(new StringBuffer().append(cnt).toString(),"D",new StringBuffer().append(i).toString());			
			
			if(varVal == null)
				varVal = "";
						
			vector.addElement(varVal);
		}
					
		// Types are matched after upper-casing, so "cg" and "CG" both give a choice group.
		if(sourceType.equals("CG"))
		{					
			if(!addChoiceGroup(vector,choiceType,selectedItemList,defValue))		
				return false;
		}				
		else if(sourceType.equals("B"))
		{
			if(!addStringItem(vector))
				return false;
		}				
		else if(sourceType.equals("IB"))
		{
			if(!addButtonItem(vector))
				return false;
		}
		else if(sourceType.equals("L"))
		{
			if(!addLabelItem(vector))
				return false;
		}
		else if(sourceType.equals("IL"))
		{
			if(!addPlainImageItem(vector))
				return false;
		}
		else if(sourceType.equals("IMG"))
		{
			if(!addImageItem(vector))
				return false;
		}
		else if(sourceType.equals("TF"))
		{
			// Text fields also read H/TYPE for the input constraint and H/SIZE for the maximum
			// length.
			String txtFieldType = queryConfig.getValue(new StringBuffer().append(cnt).toString(),"H","TYPE");
			String varVal = null;
					
			varVal = queryConfig.getValue(new StringBuffer().append(cnt).toString(),"H","SIZE");
					
			if(!addTextField(vector,txtFieldType,varVal))
				return false;
		}
		
		// Every section ends with a 5x5 spacer on its own line, including sections of an unknown
		// type, which add nothing else.
		Spacer m_spacer = new Spacer(5,5);
		m_spacer.setLayout(Item.LAYOUT_NEWLINE_BEFORE|Item.LAYOUT_NEWLINE_AFTER);
		form.append(m_spacer);
		
		return true;
	}
	/**
	 * Uses data value 1 as both the label and the alt text, so the section is expected to have at
	 * least two data values.
	 */
	private boolean addImageItem(Vector vars)
	{
		String[] list = new String[vars.size()];
		Image image = null;
				
		for(int i=0;i<vars.size();i++)		
			list[i] =(String) vars.elementAt(i);							
				
		try
		{
			// Element 2 is the image resource path. If loading fails, the labelled item is
			// appended without an image.
			image = Image.createImage(list[2]);		
		}
		catch(Exception e)
		{
							
		}
		imageItem = new ImageItem(list[1],image,ImageItem.LAYOUT_NEWLINE_BEFORE|ImageItem.LAYOUT_CENTER,list[1]);				
		form.append(imageItem);
		items.addElement(imageItem);								
		return true;		
	}
	/**
	 * Makes an image button: data value 1 names its Command and its itemsByLabel key, and data
	 * value 2 is the image path. The Command goes on the form menu and is also the item's default,
	 * so either route reaches dispatchCommand.
	 */
	private boolean addButtonItem(Vector vars)
	{
		String[] list = new String[vars.size()];
		Image image = null;
				
		for(int i=0;i<vars.size();i++)		
			list[i] =(String) vars.elementAt(i);							
				
		try
		{
			image = Image.createImage(list[2]);		
		}
		catch(Exception e)
		{
							
		}
		// If the image fails to load, the button is made without one.
		imageItem= new ImageItem("",image,Item.LAYOUT_2|ImageItem.LAYOUT_NEWLINE_BEFORE|ImageItem.LAYOUT_LEFT,"",Item.BUTTON);				
		
		Command itemCommand = new Command(list[1],Command.ITEM,1);				
		commandList.addElement(itemCommand);
		form.addCommand(itemCommand);			
		imageItem.setDefaultCommand(itemCommand);
		commandCount++;
		imageItem.setItemCommandListener(this);
		itemsByLabel.put(list[1],imageItem);
		
		form.append(imageItem);
		items.addElement(imageItem);								
		return true;
		
	}
	/**
	 * Builds a button-style text item: data value 1 is the label and Command name, and data value
	 * 2 is the text. It is registered the same way as addButtonItem.
	 */
	private boolean addStringItem(Vector vars)
	{
		String[] list = new String[vars.size()];
		
		for(int i=0;i<vars.size();i++)		
			list[i] =(String) vars.elementAt(i);							

		stringItem = new StringItem(list[1],list[2],StringItem.BUTTON);
		Command itemCommand = new Command(list[1],Command.ITEM,1);				
		// Button indexes count both button kinds in section order; for example a B section
		// followed by an IB section get indexes 0 and 1.
		commandList.addElement(itemCommand);
		commandCount++;
		stringItem.setDefaultCommand(itemCommand);
		stringItem.setItemCommandListener(this);
		itemsByLabel.put(list[1],stringItem);
		
		form.addCommand(itemCommand);
		form.append(stringItem);
		items.addElement(stringItem);								
		return true;		
	}
	private boolean addTextField(Vector vars,String type,String maxSize)
	{
		String[] list = new String[vars.size()];				
				
		for(int i=0;i<vars.size();i++)		
			list[i] =(String) vars.elementAt(i);							
	
		// Constraint 0 is TextField.ANY; H/TYPE "N" allows digits only, and "NP" also masks the
		// input.
		int m_constraint = 0;
		
		if(type.equalsIgnoreCase("N"))
		{
			m_constraint = TextField.NUMERIC;
		}
		else if(type.equalsIgnoreCase("NP"))
		{
			m_constraint = TextField.NUMERIC|TextField.PASSWORD; 
		}
		
		// A missing or non-numeric SIZE throws NumberFormatException, which is caught neither here
		// nor in buildForm.
		int mSize = Integer.parseInt(maxSize);
		textField = new TextField(list[1],list[2],mSize,m_constraint);
		form.append(textField);
		items.addElement(textField);		
		return true;
	}
	/**
	 * Data value 1 is the label and data value 2 the text, drawn plain and right-aligned.
	 */
	private boolean addLabelItem(Vector vars)
	{
		String[] list = new String[vars.size()];				
				
		for(int i=0;i<vars.size();i++)		
			list[i] =(String) vars.elementAt(i);							

		stringItem = new StringItem(list[1],list[2],StringItem.PLAIN);
		stringItem.setLayout(Item.LAYOUT_RIGHT);
		form.append(stringItem);
		items.addElement(stringItem);		
		return true;
	}
	/**
	 * Only data value 1 is used, as the image path; a load failure leaves an image item with no
	 * image.
	 */
	private boolean addPlainImageItem(Vector vars)
	{
		String[] list = new String[vars.size()];
		Image image = null;
				
		for(int i=0;i<vars.size();i++)		
			list[i] =(String) vars.elementAt(i);							
				
		try
		{
			image = Image.createImage(list[1]);		
		}
		catch(Exception e)
		{
							
		}
		imageItem = new ImageItem("",image,ImageItem.LAYOUT_LEFT,"");				
		form.append(imageItem);
		items.addElement(imageItem);								
		return true;		
	}	
	/**
	 * Element 0 of row is the group title and the rest become the options, so row [Size, S, M, L]
	 * gives three options. ST is compared after upper-casing: M gives a multiple group, P a popup,
	 * and anything else an exclusive group.
	 */
	private boolean addChoiceGroup(Vector row,String arrangeType,int[] selectedItemList,int defValue)
	{				
		String[] list = new String[row.size()-1];
						
		for(int i = 0;i < row.size()-1;i++)
		{
			list[i] = (String)row.elementAt(i+1);
		}
		
		String groupTitle = (String)row.elementAt(0);	
		int style = Choice.EXCLUSIVE;
		
		if(arrangeType.toUpperCase().equals("M"))				
			style = Choice.MULTIPLE;
		else if(arrangeType.toUpperCase().equals("P"))		
			style = Choice.POPUP;
				
		choiceGroup= new ChoiceGroup(groupTitle,style,list,null);		
		// Selection is set before the group is appended, using the option count row.size()-1.
		selectChoices(style,selectedItemList,row.size()-1,defValue);						
		choiceGroup.setFitPolicy(Choice.TEXT_WRAP_ON);		
		form.append(choiceGroup);
		items.addElement(choiceGroup);
		 		
		return true;
	}
	/**
	 * SI indexes are 1-based, so "1,3" sets flags 0 and 2. In a multiple group the default is
	 * unchecked whenever any other index is selected: SI "1,3" with DEF 1 gives
	 * [false,false,true], while SI "1" with DEF 1 keeps option 1. With no SI, every flag stays
	 * false.
	 */
	private void selectChoices(int style,int[] selet,int cnt,int defVal)
	{
		boolean ses = false;
		boolean[] selection = new boolean[cnt];
		
		for(int i = 0;i<cnt ;i++)
			selection[i] = false;
			
		if(selet != null && selet.length > 0)
		{			
			for(int i = 0;i < selet.length;i++)
			{
				selection[selet[i]-1] = true;
							
				if(selet[i] != defVal)				
					ses = true;				
			}
						
			if(style == Choice.MULTIPLE)
			{
				if(ses && defVal > 0)
				{								
					selection[defVal-1] = false;
				}
			}
		}
		choiceGroup.setSelectedFlags(selection);				
	}
	/**
	 * Walks items with a 1-based i and uses i as the section number. This matches only while every
	 * earlier section added exactly one item and loadContent added none. Only ChoiceGroups are
	 * read: their selections become a comma list of 1-based indexes, so flags [true,false,true]
	 * give "1,3", which is stored back as the section's SI.
	 */
	private void saveFormValues()
	{
		int n = items.size();				
		
		if(n <= 0)		{
					
			return;
			
		}
		        
		for(int i = 1; i <= n; i++)
		{			
			Object obj = items.elementAt(i-1);			
			Class cClass = obj.getClass();
			String str = cClass.getName();
			int pos = str.indexOf("ChoiceGroup");			
			
			if(pos > 0)
			{
				choiceGroup = (ChoiceGroup)items.elementAt(i-1);		
				int cgc = choiceGroup.size();				
				boolean[] sel = new boolean[cgc];			
				choiceGroup.getSelectedFlags(sel);
				
				String choices = "";
				
				for(int c1 = 0; c1 < sel.length; c1++)				
				{
					if(sel[c1] == true)				
					{			
						if(choices.length() > 0)
							choices = choices.concat(",");
						
						int t = c1 + 1;
						String rep = new StringBuffer().append(t).toString();
						choices = choices.concat(rep);
					}
				}							

				queryConfig.setValue(new StringBuffer().append(i).toString(),"H","SI",choices);
				String tt = queryConfig.getValue(new StringBuffer().append(i).toString(),"H","ST");
													
				// The same test as addChoiceGroup's, so a lowercase "m" group saves its range too.
				if(tt.toUpperCase().equals("M"))
				{
					// WI holds a "low-high" range of web keys, such as "10-14". If parsing fails,
					// the bound that failed and any bound after it stay 0.
					String rng = queryConfig.getValue(new StringBuffer().append(i).toString(),"H","WI");
					int p = rng.indexOf("-");
				
					String ft = rng.substring(0,p);
					String tw = rng.substring(p+1);										
						
					int sr = 0;
					int sr2 = 0;
						
					try{
						sr = Integer.parseInt(ft);
						sr2 = Integer.parseInt(tw);
					}catch(Exception e){}									
						
					saveRangeValues(choices,sr,sr2);
				}
				else
				{
					saveChoiceValue(i,choices);
				}
				
			}
			
		}

	}	
	/**
	 * WI names a key in web section 1, and the selection string itself is the data key, so
	 * selection "2" picks the section's D/2 text. If that text is "ANY" in any case after
	 * trimming, the web value is cleared. Otherwise the web value is rewritten only when it
	 * differs, ignoring case.
	 */
	private void saveChoiceValue(int index, String selectedItems)
	{
		String dv = queryConfig.getValue(new StringBuffer().append(index).toString(),"H","DEF");
		String sItems = selectedItems.trim();		
		String field = queryConfig.getValue(new StringBuffer().append(index).toString(),"H","WI").trim();	
		String cVal = webConfig.getValue("1","D",field);		
		String sv = queryConfig.getValue(new StringBuffer().append(index).toString(),"D",sItems);
				
		if (sv.trim().toUpperCase().equals("ANY"))
		{			  			
			webConfig.setValue("1","D",field,"");
			return;
		}
		
		if(!cVal.toUpperCase().equals(sv.toUpperCase()))
		{						
			webConfig.setValue("1","D",field,sv);			
		}						
	}	
	/**
	 * Each web key from lowRng to highRng maps to the selection index x-lowRng+1 and is set to Y
	 * or N. For example, range 10-14 with selection "1,3" sets keys 10 and 12 to Y, and 11, 13 and
	 * 14 to N.
	 */
	private void saveRangeValues(String selIndecies,int lowRng,int highRng)
	{		
		int[] selIn = parseIndexList(selIndecies);		
				
		for(int x = lowRng;x <= highRng;x++)
		{
			int i = x - lowRng + 1;//index factor according to user selection
				
			if(contains(selIn,i))			
				webConfig.setValue("1","D",new StringBuffer().append(x).toString(),"Y");				
			else
				webConfig.setValue("1","D",new StringBuffer().append(x).toString(),"N");					
		}
			
		webConfig.serialize();
	}
	private static boolean contains(int[] values, int value)
	{
		boolean found = false;
		// nothing selected leaves no index list
		if(values == null)
			return found;
		for(int i = 0;i < values.length;i++)
		{
			if(values[i] == value)		
				return true;
		}

		return found;
	}
	/**
	 * form is null until buildForm runs and again after release.
	 */
	public final void showForm()
	{
		display.setCurrent(form);		
	}
	
	/**
	 * mainMenuCommand navigates away directly; every other command goes through dispatchCommand.
	 */
	public void commandAction(Command command,Displayable displayable)
	{
		if(command == mainMenuCommand)
		{
			midlet.navigateTo(200);
			return;
		}
			
		dispatchCommand(command);
	}
	/**
	 * Item-level commands, which are the button defaults, take the same path.
	 */
	public void commandAction(Command command,Item item)
	{		
		dispatchCommand(command);		
	}
	/**
	 * Matches by identity against commandList and runs handleItemAction with the matching
	 * position; a command not in the list does nothing.
	 */
	public final void dispatchCommand(Command command)
	{
		if(commandList.size() <= 0)
			return;
			
		for(int p = 0;p < commandList.size();p++)
		{
			Command m = (Command)commandList.elementAt(p);
		
			if(command == m)
			{						
				startItemAction(p);
				return;
			}						
		}
	}
	/**
	 * The anonymous Runnable starts its own Thread in its initializer, so handleItemAction runs
	 * off the calling thread and the caller returns at once.
	 */
	private void startItemAction(final int positionIndex)
	{
		Runnable runnable = new Runnable()
		{
			private final FormBuilder owner = FormBuilder.this;
			public int index = positionIndex;
			
			{
				new Thread(this).start();
			}
			
			public final void run()
			{
				owner.handleItemAction(index);
			}
		};
	}
	
	/**
	 * State changes are not tracked here; saveFormValues reads each ChoiceGroup when saving.
	 */
	public void itemStateChanged(Item item)
	{
		
	}
	
	/**
	 * Shows and then hides the wait screen and returns a StringBuffer holding OK; if either call
	 * throws, it returns null.
	 */
	public final Object processResponse(Object response)
	{
		try
		{
			midlet.showWaitScreen();
			midlet.hideWaitScreen();
			return new StringBuffer("OK");
		}
		catch(Exception e)
		{
		}
		return null;
	}
	
	public final void release()
	{			
		items.removeAllElements();
		items = null;
			
		// Commands are removed before deleteAll, and commandList is cleared afterwards; a form that
		// was never built has nothing to remove. A second call to release fails on the nulled items.
		if (form != null) removeCommands();				
		if (form != null) form.deleteAll();
			
		queryConfig = null;
		webConfig = null;
		form = null;
	}
	
	/**
	 * commandList stays null until the next buildForm.
	 */
	private void removeCommands()
	{
		if(commandList.size() <= 0)
			return;
		
		for(int p = 0;p < commandList.size();p++)
		{
			form.removeCommand((Command)commandList.elementAt(p));			
		}
		
		form.removeCommand(mainMenuCommand);
		commandList.removeAllElements();
		commandList = null;		
	}
	
	private void addMainMenuCommand()
	{		
		form.addCommand(mainMenuCommand);
	}	
	
	/**
	 * saveFormValues runs first, so the current selections are in both configs before either is
	 * serialized. Web key D/9 of section 1 sets ListCanvas.maxRows, falling back to 6 when it is
	 * missing or not a number; the web text is stored last.
	 */
	public final void saveSettings()
	{
		saveFormValues();			
		storeSetting("SM_C_QUERY",queryConfig.serialize());
		String query = webConfig.serialize();
				
		try
		{
			String maxRows = webConfig.getValue("1","D","9");
			ListCanvas.maxRows = Integer.parseInt(maxRows);			
		}
		catch(Exception ex)
		{
			ListCanvas.maxRows = 6;
		}		
				
		storeSetting("SM_C_WEB",query);		
	}
	
	/**
	 * Reflects selections only after saveFormValues or saveSettings has copied them in.
	 */
	public final String getWebText()
	{
		return webConfig.serialize();
	}	
	/**
	 * Records are keyed by the setting name together with the midlet's client id; the result is
	 * saveRecord's result.
	 */
	public static boolean storeSetting(String appName,String settingValue)
	{
		return RecordStoreUtil.saveRecord(appName,ScrollmizPlayerMidlet.clientId,settingValue);
	}	
		
	/**
	 * Returns 1-based indexes for selectChoices and contains; for example "2" gives {2} and ""
	 * gives null.
	 */
	private static int[] parseIndexList(String indecies)
	{
		int[]choices = null;				
		// A comma past position 0 means a list. Otherwise a single number is parsed, and a bad
		// number leaves 0. A section without the value (null) gives no list.
		int pos = (indecies == null) ? -1 : indecies.indexOf(",");
				
		if(pos > 0)
		{
			choices = StringUtil.parseIntList(indecies);					
		}		
		else
		{
			if((indecies != null) && (indecies.length() > 0))
			{
				choices = new int[1];
						
				try
				{
					choices[0] =  Integer.parseInt(indecies);
				}
				catch(Exception e){}										
			}					
		}		
		return choices;
	}
}
