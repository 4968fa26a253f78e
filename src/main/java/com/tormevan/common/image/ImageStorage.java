package com.tormevan.common.image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * MIDlet that shows the bundled leaf image and can save it to, and reload it from, the "imagefile"
 * record store.
 */
public class ImageStorage
    extends MIDlet
    implements CommandListener
{
    private Command exitCommand;
    private Command showCommand;
    private Command backCommand;
    private Command saveCommand;
    private Display display;
    public Form showForm = null;
    public RecordStore recordStore = null;
    public Image leafImage = null;
    public InputStream resourceStream = null;
    public ImageStorage()
    {
        recordStore = null;
        display = Display.getDisplay(this);
        exitCommand = new Command("Exit", Command.SCREEN, 2);
        showCommand = new Command("Show", Command.SCREEN, 3);
        backCommand = new Command("Back", Command.SCREEN, 3);
        saveCommand = new Command("Save", Command.SCREEN, 3);
        showForm = new Form("Image Show");
    }    

    public void startApp()
    {
        try
        {
        	// If opening fails the exception is only printed and recordStore stays null, so later
        	// save, load and close calls will fail.
        	recordStore = 
            //Open record. Create if doesn't exist:
            RecordStore.openRecordStore("imagefile", true);
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }        
        
        
        try
        {
            // An IOException leaves leafImage null and the form empty; Show and Save then
            // dereference leafImage.
            resourceStream = this.getClass().getResourceAsStream("/leaf.jpg");
            leafImage = Image.createImage(resourceStream);
            showForm.append(leafImage);
        }
        catch (IOException ex)
        {
        }     
        
        showForm.addCommand(exitCommand);
        showForm.addCommand(saveCommand);
        showForm.addCommand(showCommand);        
        showForm.setCommandListener(this);
        display.setCurrent(showForm);
    }

    public void pauseApp()
    {
    }
    
    public final void closeStore ()
    {
        try
        {
            // Called from destroyApp; recordStore is null if opening failed in startApp.
            recordStore.closeRecordStore();
        }
        catch (RecordStoreNotOpenException e)
        {
            e.printStackTrace();
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }    

    public void destroyApp(boolean unconditional)
    {
        closeStore();
    }
    
   /**
     * Loads the Image from the last record in the RecordStore (if any)
     * that was previously stored in a call to
     * {@link #saveImage(Image, int, int, String)}.
     *
     * @return Image from RecordStore, null otherwise.
     */
    public final Image loadImage(int width, int height)
    {
        // Record ids start at 1, so the loop runs from 1 to getNumRecords() inclusive.
        Image sourceImage = null;
        String imageName = null;
        Image loadedImage = null;

        try
        {
            int records = recordStore.getNumRecords();
            for (int i = 1; i < records + 1; i++)
            {
                // Every record is decoded in turn and each overwrites loadedImage, so the last
                // non-null record wins.
                if (recordStore.getRecord(i) != null)
                {
                    //Load into buffer and wrap with ByteArrayInputStream and DataInputStream:
                    byte data[] = recordStore.getRecord(i);
                    ByteArrayInputStream input = new ByteArrayInputStream(data);
                    DataInputStream dataInput = new DataInputStream(input);

                    //Read the first string:
                    imageName = dataInput.readUTF();
                    
                    // First two bytes are for the string:
                    int imageSize = (data.length - imageName.getBytes().length - 2) / 4;
                    
                    int[] colors = new int[imageSize];
                    for (int row = 0; row < colors.length; row++)
                    {
                        colors[row] = dataInput.readInt();
                    }       
                    
                    // width*height must equal the pixel count stored in the record, so the caller
                    // has to pass the saved image's dimensions.
                    loadedImage = Image.createRGBImage(colors, width, height, false);
                    input.reset();
                    dataInput.close();                    
                }
            }
            // Returns null when the store has no readable records.
            return loadedImage;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
        return loadedImage;
    }
    
   /**
     * Save Image to the RecordStore associated with this MIDlet.
     * The record holds the image name followed by one int (ARGB value)
     * per pixel of the source Image.
     *
     * @param image The Image to store.
     * @param width The width of the Image.
     * @param height The height of the Image.
     * @param imageName The name stored with the Image.
     * @return True if Image saved, false otherwise.
     */    
    public final boolean saveImage(Image image, int width, int height, String imageName)
    {
        //Store image name and array of color values in RMS record store:
        if (image == null || width < 0 || height < 0 || imageName == null)
        {
            throw new IllegalArgumentException("Check arguments");
        }        
        
        // width*height sets the buffer size; with zero in either dimension the record holds only
        // the name.
        int[] colors = new int[width * height];
        // Fill pixel array:
        try
        {
            // scanlength equals width, so the pixels are packed row by row with no padding,
            // matching the way loadImage reads them.
            image.getRGB(colors, 0, width, 0, 0, width, height);
        }
        catch (Exception e)
        {
            // Any failure while reading pixels, such as dimensions larger than the image, is
            // reported as false rather than thrown.
            return false;
        }
        
        try
        {
            //Write the length of string, followed by the string's characters:
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(stream);
            dataOut.writeUTF(imageName);
            
            for (int row = 0; row < colors.length; row++)
            {
                dataOut.writeInt(colors[row]);
            }            
            
            //Convert to byte array, and write the record:
            recordStore.addRecord(stream.toByteArray(), 0, stream.toByteArray().length);
        }
        catch (RecordStoreNotFoundException e)
        {
        	return false;
        }
        catch (RecordStoreException e)
        {
        	return false;
        }
        catch (IOException e)
        {
        	return false;
        }
        return true;
    }
       
    public void commandAction(Command c, Displayable d) 
    {
        if (c == exitCommand) // Leave:
        {		  
            destroyApp(true);
            notifyDestroyed();
        } 
        else if (c == showCommand) // Show image:
        {      
            //Get image:
            Form readImageForm = new Form("Image from DB");
            // The saved record is decoded using the current leaf image's size, which only matches
            // records saved from that image.
            Image loadedImage = loadImage(leafImage.getWidth(), leafImage.getHeight());
            
            if (loadedImage != null)
            {
            	// createImage(Image) makes an immutable copy, which Form.append accepts.
            	readImageForm.append(Image.createImage(loadedImage));
            } 
            readImageForm.addCommand(backCommand);
            readImageForm.setCommandListener(this);           
            display.setCurrent(readImageForm);           
        }
        else if (c == backCommand) // Back to main form:
        {        
            display.setCurrent(showForm);
        }
        else if (c == saveCommand) // Store image:
        {        
            Alert saveMessage = new Alert("Image saved");
            try
            {
                boolean saved = saveImage(leafImage, leafImage.getWidth(), leafImage.getHeight(), "leaf");
                if (saved)
                {           
                    saveMessage.setString("Success");
                }
                else
                {
                	saveMessage.setString("Failed");
                }
                // The timeout is set only if saving does not throw; otherwise the alert keeps its
                // default timeout.
                saveMessage.setTimeout(1000);
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            }
            // The alert is shown even when the save threw, with no message text set.
            display.setCurrent(saveMessage);            
        }
    }    
}//end class
