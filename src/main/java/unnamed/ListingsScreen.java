package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListingsScreen extends ListCanvas {

	/*##############
	 * FIELDS 
	 ##############*/
	// All the items (search results) are stored in the items Vector 
	// Each item contains all currently available info
	 
	private Hashtable currentListing;  // The current listing (a Hashtable of listing info, e.g price, address etc.)
	
	/*#####################
	 * GRAPHICS RESOURCES
	 ####################*/
	// Logo to be displayed at the top left hand corner of the screen
	public static Image headerLogo = null; 
	
	// Logo to be displayed in the "show next results" row
	public static Image rowLogo = null;
	
	// Bathroom and bedroom icons to be displayed in each search result row
	private static Image bedroomIcon;
	private static Image bathroomIcon;
	
	
	/*#####################
	* GRAPHICAL ELEMENTS
	#########################*/
	public DownloadSettingsForm owner;
	
	// Width and height of the property thumbnail in each search result row 
	private int thumbWidth;
	private int thumbHeight;
	
	// Width of the bedroom and bathroom icons
	private int bedroomIconWidth;	
	private int bathroomIconWidth;

	
	
	/*###################
	* CLASS CONSTRUCTOR
	#####################*/
	public ListingsScreen(DownloadSettingsForm downloadSettings) {
		
		owner = downloadSettings;
		
	}
	
	/*##########################
	 * EVENT HANDLERS 
	 *########################*/	
		
	/**
	 * Appends the next page of search results to the list
	 */
	public final void appendNextPage() {
		
		// Pages forward by at most maxRows rows. On the final partial page itemCount reaches
		// itemTotal and maxRows becomes 0, which onItemSelected reads as no more pages.
		if ((itemTotal - itemCount) > maxRows)
			itemCount += maxRows;
		else
		{
			itemCount += (itemTotal - itemCount);
			maxRows = (itemTotal - itemCount);
		}
		if ((itemTotal - itemCount) <= maxRows) maxRows = itemTotal - itemCount;
		
		// The last row is always the "show next" link. It is removed here and buildRow appends it
		// again at the new itemCount - 1.
		int j = itemList.size()-1; 
		itemList.removeElementAt(j);
		
		// Starts at the old link's index, so the rows already built are kept and only the new ones
		// are added.
		for (int i = j; i < itemCount; i++) { 
			ItemContainer m = buildRow(i);		
			itemList.addContainer(m);	
		} 

		refresh();		
	}
		
	/**
	* Sets maxRows number of search results to display in each 
	* "page" of results
	*/
	private static void loadMaxRows() {
		// Reads the page size from the stored config record. If the value does not parse, six rows
		// are used.
		String cfgRecord = RecordStoreUtil.loadRecord("SM_C_WEB", ScrollmizPlayerMidlet.clientId);
		ConfigReader configReader = new ConfigReader(cfgRecord);
		try {
			maxRows = Integer.parseInt(configReader.getValue("1", "D", "9"));
		} catch (Exception e) {			
				maxRows = 6;
		}
	}

	
	/**
	* Entry point for the search results list screen
	* 
	* @param	ScrollmizPlayerMidlet midlet - instance of the main midlet
	* @param	Display display - instance of the display
	* @param	Vector _items - Vector of items 
	* @return	Nothing
	*/
	public final void start(ScrollmizPlayerMidlet midlet, Display display, Vector _items) {
		this.midlet = midlet;
		this.display = display;
		items = _items;
		int fontSize = Font.SIZE_SMALL;
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, fontSize);

		itemCount = 0;
		// For example, 20 results give itemIndex 20 and itemTotal 21. The extra slot is the link
		// row.
		itemIndex = items.size();
		itemTotal = items.size() + 1;  // one extra row for the "show next" link
			
		loadMaxRows();			
		
		// When all results fit on one page, every row is built and maxRows becomes 0, so the link
		// row does nothing when selected.
		if (itemIndex <= maxRows) {
			itemCount = itemIndex + 1;			
			maxRows = 0;			
		} 
		else {
			itemCount = maxRows+1;														
			// maxRows is reduced here so the link label shows how many results the next page will
			// really add. For example, with 20 results and 9 rows per page, itemCount is 10 and
			// the label reads 9.
			if ((itemTotal - itemCount) <= maxRows) {
				maxRows = itemTotal - itemCount;
			}
		}
			
		super.initLayout();
		
		// thumbHeight is computed from lineHeight before lineHeight is set from the font on the
		// next lines. It therefore uses whatever value initLayout left in lineHeight.
		thumbWidth = (innerWidth / 4) - 4;
		thumbHeight = (4 * (lineHeight + 1)) - 4;
		lineHeight = FontUtil.fontHeight(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, fontSize));
		
		// Load the bedroom and bathroom icons
		try {
			bedroomIcon = Image.createImage("/images/allhomes/icon_bedroom.jpg");
			bathroomIcon = Image.createImage("/images/allhomes/icon_bathroom.jpg");
			
			bedroomIconWidth = bedroomIcon.getWidth();
			bathroomIconWidth = bathroomIcon.getWidth();
			
		} 
		catch (IOException e) {
				// If an icon fails to load, the icon widths keep their earlier values. Rows are
				// still built with a null cached image.
				e.printStackTrace();
		}
  		
  		buildRows();
  		
  		if (ScrollmizPlayerMidlet.autoLoad.equalsIgnoreCase("1")) {
  			super.loadItems();
  		}
	}

	private void buildRows() {
		
		// With no results, itemList is not rebuilt at all, so no link row is added.
		if (items == null || items.size() <= 0) {
			return;
		}
  	
		int j = 0;
		itemList = new ContainerList();
  	for (j = 0; j < itemCount; j++) {
  		ItemContainer m = buildRow(j);
  		itemList.addContainer(m);		
  	}

  	refresh();
	}	
	
	
	private String getListingId(int index) {  
		// Expects each entry in items to be a Hashtable with a String "id" value.
		Hashtable listing = (Hashtable)items.elementAt(index);
		return (String)listing.get("id");
	}
	
	/**
	* Build a row: a search result, or the "show next" link for the last row
	*
	* @param			int		index - index of the row to build
	* @return			ItemContainer rootContainer  		
	*/	
	private ItemContainer buildRow(int index) {
		ItemContainer rootContainer;
		// The last built row is always the link row. It has the same height and vertical step as a
		// result row, so scrolling stays uniform.
		if (index == itemCount - 1) {
			rootContainer = new ItemContainer();

			rootContainer.scrollX = 0;
			// Rows are stacked below a 20-pixel header. Each row is four text lines tall, and each
			// line is lineHeight + 1.
			rootContainer.scrollY = (20 + index * 4 * (lineHeight + 1));
			rootContainer.left = rootContainer.scrollX;
			rootContainer.top = rootContainer.scrollY;
			rootContainer.width = (innerWidth - 0);
			rootContainer.height = (4 * (lineHeight + 1));  
			rootContainer.owner = canvas;
			int[] textColor = new int[] {10,40,40};
			Font l_font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);

			FontLabel addressItem = new FontLabel(rootContainer);
			addressItem.colorRgb = textColor; 
			addressItem.font = l_font;			
			addressItem.text = new StringBuffer("Show Next ").append(maxRows).append(" Search Results").toString();
			addressItem.x = (int)(2 * capHeight); 
			addressItem.y = 1 * ((lineHeight/2) + 1);
			rootContainer.addItem(addressItem);

			LoaderSprite logoItem = new LoaderSprite(rootContainer);
			logoItem.x = (int)(2 * capHeight); 
			logoItem.y = 4 * ((lineHeight/2) + 1);
			logoItem.width = 2 * capHeight;
			logoItem.height = 4 * ((lineHeight/2) + 1);

			// The scaled row logo is static and loaded once, so later screens reuse the size
			// computed for the first innerWidth.
			if (rowLogo == null) {
  				try {
  					rowLogo = Image.createImage("/images/allhomes/allhomes_logo_small.jpg");
  				} 
  				catch (IOException e) { 
						rowLogo = null;
  				}
  				if (rowLogo != null)
  					rowLogo = ScreenLayout.scaleImage(rowLogo, innerWidth - 8, l_font.getHeight());
  			} 

			logoItem.cachedImage = rowLogo;
			rootContainer.addItem(logoItem);					
		}
		else {
			// The listing Hashtable is expected to hold String values for thumbnail, address,
			// price, bedrooms and bathrooms.
			currentListing = (Hashtable)items.elementAt(index);
			rootContainer = new ItemContainer();
			rootContainer.scrollX = 0;
			rootContainer.scrollY = (20 + index * 4 * (lineHeight + 1));
			rootContainer.left = rootContainer.scrollX;
			rootContainer.top = rootContainer.scrollY;
			rootContainer.width = (innerWidth - 0);
			rootContainer.height = (4 * (lineHeight + 1));  
			rowHeight = rootContainer.height;
			rootContainer.padding = thumbWidth;
			rootContainer.owner = canvas;

			//Drawing properties
			int[] textColor = new int[] {40,40,40};
			Font l_font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

			LoaderSprite imageItem = new LoaderSprite(rootContainer);
			String thumbPath = (String)currentListing.get("thumbnail");

			imageItem.imagePath = thumbPath;
			imageItem.x = 4;
			imageItem.y = 4;
			imageItem.width = thumbWidth;
			imageItem.height = thumbHeight;
			imageItem.buildImage();				
			rootContainer.addItem(imageItem);					

			FontLabel addressItem = new FontLabel(rootContainer);
			addressItem.colorRgb = textColor; 
			addressItem.font = l_font;
			addressItem.text = (String)currentListing.get("address");
			addressItem.x = (int)(thumbWidth + 2 * capHeight); 
			addressItem.y = 1 * (lineHeight + 1);
			rootContainer.addItem(addressItem);

			FontLabel priceItem = new FontLabel(rootContainer);
			priceItem.colorRgb = textColor; 
			priceItem.font = l_font;
			String thePrice = "$" + (String)currentListing.get("price");
			priceItem.text = thePrice;
			priceItem.x = (int)(thumbWidth + 1 * capHeight); 
			priceItem.y = 2 * (lineHeight + 1) + 5;
			rootContainer.addItem(priceItem);

			// Each icon and count is placed from the left, after the price text plus one capHeight
			// gap. The x positions below are therefore running sums of the widths that come before
			// them.
			int priceWidth = FontUtil.stringWidth(l_font, thePrice);
			
			//Bedroom icon:
			imageItem = new LoaderSprite(rootContainer);
			imageItem.imagePath = (String)currentListing.get(bedroomIcon);
			imageItem.x = (int)(thumbWidth + 1 * capHeight + priceWidth + 1 * capHeight); 
			imageItem.y = 2 * (lineHeight + 1) + 7;

			imageItem.cachedImage = bedroomIcon;

			rootContainer.addItem(imageItem);					

			FontLabel noOfBedroomsItem = new FontLabel(rootContainer);
			noOfBedroomsItem.colorRgb = textColor;
			noOfBedroomsItem.font = l_font;
			String noOfBedroom = (String)currentListing.get("bedrooms");
			noOfBedroomsItem.text = noOfBedroom;
			noOfBedroomsItem.x = (int)(thumbWidth + 1 * capHeight + priceWidth + 1 * capHeight + bedroomIconWidth + 1 * capHeight); 
			noOfBedroomsItem.y = 2 * (lineHeight + 1) + 5;
			// stringWidth is called on the bedrooms value, so a listing without a "bedrooms" entry
			// reaches it with null.
			int noBWidth = FontUtil.stringWidth(l_font, noOfBedroom);
			rootContainer.addItem(noOfBedroomsItem);

			//Bathroom icon:					
			imageItem = new LoaderSprite(rootContainer);
			imageItem.imagePath = (String)currentListing.get(bathroomIcon);
			imageItem.x = (int)(thumbWidth + 1 * capHeight + priceWidth + 1 * capHeight + bedroomIconWidth + 1 * capHeight + noBWidth + 1 * capHeight); 
			imageItem.y = 2 * (lineHeight + 1) + 7;

			imageItem.cachedImage = bathroomIcon;

			rootContainer.addItem(imageItem);					

			FontLabel noOfBathsItem = new FontLabel(rootContainer);
			noOfBathsItem.colorRgb = textColor;
			noOfBathsItem.font = l_font;
			noOfBathsItem.text = (String)currentListing.get("bathrooms");
			noOfBathsItem.x = (int)(thumbWidth + 1 * capHeight + priceWidth + 1 * capHeight + bedroomIconWidth + 1 * capHeight + noBWidth + 1 * capHeight + bathroomIconWidth + 1 * capHeight); 
			noOfBathsItem.y = 2 * (lineHeight + 1) + 5;
			rootContainer.addItem(noOfBathsItem);
			
		}
		return rootContainer;
	}
	

	public final void onItemSelected(int index) {		
		
		if (index == (itemCount - 1)) {	
			// "show next" link
			if (maxRows != 0) {
				owner.refreshList();
				super.loadItems();
			}
		} else {	// >> show current item in detail 
		
			currentTitle = getListingId(index);
			// The selected listing's id is passed to the detail screen through currentTitle.
			midlet.openScreen(24236);

		}
	}

	public final void drawContent(Graphics g) {
		// Loaded lazily on the first paint and kept in a static field, so only the first screen's
		// innerWidth decides its scaled size.
		if (headerLogo == null) {
			try {
				headerLogo = Image.createImage("/images/allhomes/allhomes_logo_small.jpg");
				headerLogo = ScreenLayout.scaleImage(headerLogo, innerWidth - 2, 18);
			} catch (IOException e) {
				headerLogo = null;
			}
		}

		if (headerLogo != null)
			g.drawImage(headerLogo, 2, 0, Graphics.TOP|Graphics.LEFT);

	}

	
}
