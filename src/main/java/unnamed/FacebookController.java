/*
 * Runs the app's FB screens: profile with a friend picker, notification counts, an album photo,
 * events, a message to friends and photo uploads, all through one portal service. Each action
 * builds an RQ_SMFB request with ConfigRequests from parallel field-name and value arrays:
 * credentials, an FBC operation code, and the view width and height. The request goes in part 0 of
 * a PortalMessage (command FBC, status ALPHA) sent to serviceId plus "_AOMC". The reply status is
 * then checked before any part is read. loadProfile must run first, because it builds the friend
 * checkboxes and saves the ConfigScreen that commandAction later uses to send notifications and
 * tagged uploads.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class FacebookController  implements CommandListener 
{
  /**
   * Assigned in loadProfile, so the last profile reply is shared across all
   * instances.
   */
  public static PortalMessage profileReply;
  /**
   * Also assigned in loadProfile and shared across instances; its part 0 holds the friend count FC
   * and the names F0 to F(FC-1).
   */
  public static PortalMessage friendsReply;
  /**
   * ConfigScreen saved by loadProfile; commandAction uses it to build send requests and to reload
   * the profile.
   */
  private ConfigScreen s;
  /**
   * Form shown to the user; loadProfile and showEvents each replace it, and alerts from sending
   * and tagged uploads return to it.
   */
  private Form f;
  /**
   * Replaced on each call to showNotifications, showAlbum and fetchPhoto, so it always holds the
   * screen of the latest such call.
   */
  private WelcomeScreen welcomeScreen;
  public ScrollmizPlayerMidlet midlet;
  /**
   * Set from the profile reply in loadProfile and reused as the greeting in showNotifications; it
   * stays "" if the profile never loaded.
   */
  public String name;
  /**
   * Profile picture decoded in loadProfile and reused as the logo in showNotifications; null until
   * then.
   */
  public Image img;
  private Command back;
  /**
   * Created only in showMessageBox, so it is null until the message box has been shown once.
   */
  private Command send;
  private Command connect2Scrollmiz;
  private Command notification;
  private Command upload;
  /**
   * Friend checkboxes built by loadProfile; commandAction treats null as "profile not loaded yet".
   */
  private ChoiceGroup cg;
  /**
   * Sized to the friend count so that ChoiceGroup.getSelectedFlags, which needs an array at least
   * as long as the group, can fill it.
   */
  private boolean[] friends;
  /**
   * Names of the checked friends, rebuilt on each Notification or Upload command and read when the
   * request is built.
   */
  private Vector tomail;
  /**
   * Message text box from showMessageBox; its text is read when Send is pressed.
   */
  private TextBox tb;
  
  public FacebookController(ScrollmizPlayerMidlet midlet)
  {
    this.midlet=midlet;
    name="";
    img=null;
    // Send is not created here; showMessageBox creates a new Send command each time it runs.
    back = new Command("Back", Command.BACK,0);
    connect2Scrollmiz=new Command("Scrolling", Command.SCREEN,1);
    notification=new Command("Send Notification", Command.SCREEN,2);
    upload=new Command("Upload", Command.SCREEN,3);
  }
  
  
  /**
   * Builds the "My Profile" form with two round trips: an UP request for the name and picture,
   * then a GF request for the friend list that fills the checkbox group. It shows the form only
   * when both succeed.
   */
  public final void loadProfile (ConfigScreen s) 
  {
    byte[] pp = null;
    this.s = s;
    try
    {
      f = new Form("My Profile");
      // The commands are attached before any request, so the alert shown on failure returns to a
      // form that still offers Back.
      f.addCommand(this.back);
      f.addCommand(this.notification);
      f.addCommand(this.upload);
      f.setCommandListener(this);
      midlet.showWaitScreen(); 
      String[] fields1 = 
      {
        "UID", 
        "UPN", 
        "PWD", 
        "FBC",
        "W",
        "H"
      };
      // The six values pair with fields1 by position, so "UP" goes under FBC as the operation code
      // and the view size goes under W and H.
      String str1 = ConfigRequests.buildRequest(s, "RQ_SMFB", fields1, new String[] { ScrollmizPlayerMidlet.userId, ScrollmizPlayerMidlet.userName, ScrollmizPlayerMidlet.password, "UP",FeedListScreen.viewWidth+"",FeedListScreen.viewHeight+"" });
      
      ServerRequest request = new ServerRequest(); 
      PortalMessage m = new PortalMessage();
      m.command = "FBC";
      m.setPart(0, str1.getBytes());
      m.status = "ALPHA";
      m.userName = ScrollmizPlayerMidlet.userName;
      // The reply replaces m, so the later getPart calls read the server's answer, not the
      // request.
      String status = (m = request.sendRequestTo(ScrollmizPlayerMidlet.serviceId + "_AOMC", m)).status;
      // A null status or the text "NULL" gets a generic alert; the progress indicator is stopped
      // first so the alert is not hidden behind it.
      if ((status == null) || (status.equals("NULL")))
      { 
        midlet.stopProgress();
        ScrollmizPlayerMidlet.showAlert("Info", "Unknown FB error", f);
        return;
      }
      // The check ignores case, so "err" also counts; the server's explanation is read from the
      // DATA field of the BODY section.
      if (status.toUpperCase().equals("ERR"))
      {
        midlet.stopProgress();
        MessageBuilder b = new MessageBuilder(new String(m.getPart(0)));
        ScrollmizPlayerMidlet.showAlert("Info", b.getField("BODY", "DATA"), f);
        return;
      }
      // Stored in the shared static field before parsing, so it is set even if a later step
      // throws.
      profileReply = m;
      MessageBuilder b = new MessageBuilder(new String(profileReply.getPart(0)));
      this.name = b.getField("BODY", "NAME");
      // Part 1 of the reply holds the picture bytes, which are decoded through an image store
      // under the key "fbprofile".
      pp=m.getPart(1);
      RecordImageStore store = new RecordImageStore("fbprofile", ScrollmizPlayerMidlet.imageCache);  
      this.img = store.decodeImage(pp);
      ImageItem imgItem = new ImageItem("Welcome:", img, ImageItem.LAYOUT_LEFT | ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_NEWLINE_AFTER, "no image");
      f.append(imgItem);
      f.append(name);
      // Same fields and credentials as the first request; only the operation code changes to "GF".
      String str2 = ConfigRequests.buildRequest(s, "RQ_SMFB", fields1, new String[] { ScrollmizPlayerMidlet.userId, ScrollmizPlayerMidlet.userName, ScrollmizPlayerMidlet.password, "GF",FeedListScreen.viewWidth+"",FeedListScreen.viewHeight+"" });

      PortalMessage friendsRequest = new PortalMessage();
      ServerRequest request2 = new ServerRequest();
      friendsRequest.command = "FBC";
      friendsRequest.setPart(0, str2.getBytes());
      friendsRequest.status = "ALPHA";
      friendsRequest.userName = ScrollmizPlayerMidlet.userName;
      // The status of this reply is not checked; a missing part or field surfaces as an exception
      // and ends in the catch below.
      friendsReply = request2.sendRequestTo(ScrollmizPlayerMidlet.serviceId + "_AOMC", friendsRequest);
      MessageBuilder b2 = new MessageBuilder(new String(friendsReply.getPart(0)));
      
      // FC gives the number of friends; a missing or non-numeric value throws
      // NumberFormatException. Zero gives an empty checkbox group.
      int count = Integer.parseInt(b2.getField("BODY", "FC"));
      String friendList[] = new String[count];
      for(int i=0;i< count;i++)
        friendList[i] = b2.getField("BODY", "F" + i);
      // Friend names are read in order, F0 to F(FC-1), so checkbox index i matches F(i), and
      // commandAction depends on that.
      cg = new ChoiceGroup("Choose Friend:", ChoiceGroup.MULTIPLE, friendList, null); 
      f.append(this.cg);
      // A new flag array for every load keeps its length equal to the new group's size.
      this.friends = new boolean[count];
      this.midlet.getDisplay().setCurrent(this.f); 
      return;
    }
    catch (Exception e)
    {
      this.midlet.stopProgress();
      ScrollmizPlayerMidlet.showAlert("Info", "FB EXCEPTION: " + e.toString(), this.f);
      e.printStackTrace();
    }
  }
  
  
  /**
   * Asks the server for notification counts ("CN") and shows them on a new WelcomeScreen, with the
   * profile name and picture saved by loadProfile.
   */
  public final void showNotifications(ConfigScreen s)
  {
    try
    {
      welcomeScreen = new WelcomeScreen();
      midlet.showWaitScreen(); 
      midlet.startProgress();
      String[] fields1 = 
      {
        "UID", 
        "UPN", 
        "PWD", 
        "FBC",
        "W",
        "H"
          
      };
      String str1 = ConfigRequests.buildRequest(s, "RQ_SMFB", fields1, new String[] { ScrollmizPlayerMidlet.userId, ScrollmizPlayerMidlet.userName, ScrollmizPlayerMidlet.password, "CN",FeedListScreen.viewWidth+"",FeedListScreen.viewHeight+"" });
      
      ServerRequest request = new ServerRequest(); 
      PortalMessage m = new PortalMessage();
      m.command = "FBC";
      m.setPart(0, str1.getBytes());
      m.status = "ALPHA";
      m.userName = ScrollmizPlayerMidlet.userName;
      m.setPart(0, str1.getBytes());
      System.out.println(ScrollmizPlayerMidlet.serviceId); 
      String status = (m = request.sendRequestTo(ScrollmizPlayerMidlet.serviceId + "_AOMC", m)).status;
      if ((status == null) || (status.equals("NULL")))
      {
        ScrollmizPlayerMidlet.showAlert("Info", "Unknown FB error", welcomeScreen);
        return;
      }
      if (status.toUpperCase().equals("ERR"))
      {
        MessageBuilder b = new MessageBuilder(new String(m.getPart(0)));
        ScrollmizPlayerMidlet.showAlert("Info", b.getField("BODY", "DATA"), welcomeScreen);
        return;
      }
      
      MessageBuilder b = new MessageBuilder(new String(m.getPart(0)));
      // Each count goes into a fixed sentence ending in "|". For example, N0=3 gives "You have 3
      // Messages|", and the four sentences are joined in the order messages, pokes, shares, friend
      // requests.
      String n1="You have "+b.getField("BODY", "N0")+" Messages|";
      String n2="You have "+b.getField("BODY", "N1")+" Poke|";
      String n3="You have "+b.getField("BODY", "N2")+" Share|";
      String n4="You have "+b.getField("BODY", "F_REQ")+" Friend Request";

      // Takes name and img from the last loadProfile; without one these are "" and null.
      welcomeScreen.message=name;
      welcomeScreen.logoImage = img;
      welcomeScreen.menuText=n1+n2+n3+n4;
      this.midlet.getDisplay().setCurrent(this.welcomeScreen);
      return;
    }
    catch (Exception e)
    {
      ScrollmizPlayerMidlet.showAlert("Info", "FB EXCEPTION: " + e.toString(), this.welcomeScreen);
    }
  }
  
  /**
   * Sends a "GP" request and returns the raw reply without checking its status, so the caller must
   * check it; exceptions go to the caller's catch.
   */
  private PortalMessage fetchPhoto(ConfigScreen s) throws Exception{
    // Replaces the WelcomeScreen the caller may have just created, so showAlbum ends up showing
    // this one.
    welcomeScreen = new WelcomeScreen();
    midlet.showWaitScreen(); 
    midlet.startProgress();
    String[] fields3 = 
      {
        "UID", 
        "UPN", 
        "PWD", 
        "FBC",
        "GP",
        "W",
        "H"
      };
    // Seven names pair with seven values by position: the op code "GP" goes under FBC, and the
    // literal string goes under the field also named "GP".
    String str2 = ConfigRequests.buildRequest(s, "RQ_SMFB", fields3, new String[] { ScrollmizPlayerMidlet.userId, ScrollmizPlayerMidlet.userName, ScrollmizPlayerMidlet.password, "GP","Melbourne",FeedListScreen.viewWidth+"",FeedListScreen.viewHeight+"" });         
    ServerRequest request = new ServerRequest();                
    PortalMessage m2 = new PortalMessage();
    m2.command = "FBC";
    m2.setPart(0, str2.getBytes());
    m2.status = "ALPHA";
    m2.userName = ScrollmizPlayerMidlet.userName;
    m2.setPart(0, str2.getBytes());
    System.out.println(ScrollmizPlayerMidlet.serviceId); 
    m2 = request.sendRequestTo(ScrollmizPlayerMidlet.serviceId + "_AOMC", m2);
    return m2;
  }
  
  
  /**
   * Makes two requests: "GA" to read album text, then fetchPhoto for an image. It shows the album
   * text with the photo on a WelcomeScreen.
   */
  public final void showAlbum(ConfigScreen s)
  {
    try
    { 
      welcomeScreen = new WelcomeScreen();
      midlet.showWaitScreen(); 
      midlet.startProgress();
      String[] fields = 
        {
          "UID", 
          "UPN", 
          "PWD", 
          "FBC",
          "W",
          "H"
          
        };
      String str = ConfigRequests.buildRequest(s, "RQ_SMFB", fields, new String[] { ScrollmizPlayerMidlet.userId, ScrollmizPlayerMidlet.userName, ScrollmizPlayerMidlet.password, "GA" ,FeedListScreen.viewWidth+"",FeedListScreen.viewHeight+""});
      ServerRequest request = new ServerRequest(); 
      PortalMessage m = new PortalMessage();
      m.command = "FBC";
      m.setPart(0, str.getBytes());
      m.status = "ALPHA";
      m.userName = ScrollmizPlayerMidlet.userName;
      m.setPart(0, str.getBytes());
      System.out.println(ScrollmizPlayerMidlet.serviceId); 
      String status = (m = request.sendRequestTo(ScrollmizPlayerMidlet.serviceId + "_AOMC", m)).status;
      if ((status == null) || (status.equals("NULL")))
      {
        ScrollmizPlayerMidlet.showAlert("Info", "Unknown FB error", welcomeScreen);
        return;
      }
      if (status.toUpperCase().equals("ERR"))
      {
        MessageBuilder b = new MessageBuilder(new String(m.getPart(0)));
        ScrollmizPlayerMidlet.showAlert("Info", b.getField("BODY", "DATA"), welcomeScreen);
        return;
      }

      //extract the photo and message from portal
      MessageBuilder b = new MessageBuilder(new String(m.getPart(0)));
      // Only the first album entry, A0, is read.
      String album=b.getField("BODY", "A0");

      // The photo reply's status is not checked here; a missing part 1 throws and is caught below.
      PortalMessage m2= fetchPhoto(s);
      new String(m2.getPart(0));
      String photo=b.getField("BODY", "Photo");
      System.out.println(photo);
      // Part 1 of the photo reply holds the image bytes, decoded through the image store under the
      // key "fbalbum".
      byte[] img2= m2.getPart(1);
      System.out.print(img2.length);
      RecordImageStore store = new RecordImageStore("fbalbum", ScrollmizPlayerMidlet.imageCache);
      Image pp2=store.decodeImage(img2);

      // welcomeScreen now refers to the screen created inside fetchPhoto, so the message and logo
      // are set on the screen that is displayed.
      welcomeScreen.message = album;
      welcomeScreen.logoImage = pp2;
      this.midlet.getDisplay().setCurrent(this.welcomeScreen);
      return;
    }
    catch (Exception e)
    {
      ScrollmizPlayerMidlet.showAlert("Info", "FB EXCEPTION: " + e.toString(), this.welcomeScreen);
    }
  }
  

  /**
   * Opens a text box for a message of up to 255 characters with no input limit on which characters
   * can be typed; its Send and Back commands come back to commandAction.
   */
  private void showMessageBox() 
  {
    this.tb = new TextBox("message", "", 255,TextField.ANY);
    this.send = new Command("Send", Command.SCREEN, 0);
    tb.addCommand(this.back);
    tb.addCommand(this.send);
    tb.setCommandListener(this);
    midlet.getDisplay().setCurrent(this.tb);
  }
  
  
  /**
   * Fetches events ("GE") and, for each event, adds its image, name, start and end times, type,
   * location and host to a "My Events" form. It alerts when the count is zero.
   */
  public final void showEvents(ConfigScreen s)
  {
    try
    {
      f = new Form("My Events");
      f.addCommand(this.back);
      f.addCommand(this.connect2Scrollmiz);
      f.setCommandListener(this);
      midlet.showWaitScreen(); 
      midlet.startProgress();
      String[] fields = 
      {
        "UID", 
        "UPN", 
        "PWD", 
        "FBC",
        "W",
        "H"
      };
      String str = ConfigRequests.buildRequest(s, "RQ_SMFB", fields, new String[] { ScrollmizPlayerMidlet.userId, ScrollmizPlayerMidlet.userName, ScrollmizPlayerMidlet.password, "GE" ,FeedListScreen.viewWidth+"",FeedListScreen.viewHeight+"" });
      ServerRequest request = new ServerRequest(); 
      PortalMessage m = new PortalMessage();
      m.command = "FBC";
      m.setPart(0, str.getBytes());
      m.status = "ALPHA";
      m.userName = ScrollmizPlayerMidlet.userName;
      m.setPart(0, str.getBytes());
      System.out.println(ScrollmizPlayerMidlet.serviceId); 
      String status = (m = request.sendRequestTo(ScrollmizPlayerMidlet.serviceId + "_AOMC", m)).status;
      System.out.println("status"+status);
      if ((status == null) || (status.equals("NULL")))
      {
        ScrollmizPlayerMidlet.showAlert("Info", "Unknown FB error", f);
        return;
      }
      if (status.toUpperCase().equals("ERR"))
      {
        MessageBuilder b = new MessageBuilder(new String(m.getPart(0)));
        ScrollmizPlayerMidlet.showAlert("Info", b.getField("BODY", "DATA"), welcomeScreen);
        return;
      }
      MessageBuilder b = new MessageBuilder(new String(m.getPart(0)));
      // EC gives the number of events; it must parse as an integer or the catch below runs.
      int count = Integer.parseInt(b.getField("BODY", "EC"));
      if(count>0){
        // Eight columns per event, filled in a fixed order: name, type, subtype, location, host,
        // start, end, time.
        String eventList[][] = new String[count][8];
        for (int i = 0; i < count; i++){
          eventList[i][0] = b.getField("BODY", "E_Name"+ i);
          eventList[i][1] = b.getField("BODY", "E_Type"+ i);
          eventList[i][2] = b.getField("BODY", "E_SubType"+ i);
          eventList[i][3] = b.getField("BODY", "E_Loc"+ i);
          eventList[i][4] = b.getField("BODY", "E_Host"+ i);
          eventList[i][5] = b.getField("BODY", "E_Start"+ i);
          eventList[i][6] = b.getField("BODY", "E_End"+ i);
          eventList[i][7] = b.getField("BODY", "E_Time"+ i);
          System.out.println(eventList[i][5]);
          System.out.println(eventList[i][6]);
          System.out.println(eventList[i][7]);
          // Reply parts line up with events: part 0 is the text, and event i's image is in part
          // i+1.
          byte[] img=m.getPart(i+1);
          // Each event gets its own store key, such as "fbevent0" or "fbevent1", so images of
          // different events are kept apart.
          RecordImageStore store = new RecordImageStore("fbevent"+i, ScrollmizPlayerMidlet.imageCache);
          Image pp2=store.decodeImage(img);
          ImageItem ii = new ImageItem("Events:", pp2, ImageItem.LAYOUT_LEFT | ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_NEWLINE_AFTER, "no image");
          f.append(ii); 
          f.append("Name: "+eventList[i][0]+".");
          // start and end times arrive in seconds
          f.append("Start: "+formatDate(Long.parseLong(eventList[i][5])*1000));
          f.append("End:   "+formatDate(Long.parseLong(eventList[i][6])*1000));
          f.append("Type: "+eventList[i][1]+"--"+eventList[i][2]+".");
          f.append("Location: "+eventList[i][3]+".");
          f.append("Hosted by: "+eventList[i][4]+".");
        }
      }
      else {
        // With no events, the alert returns to the still-empty form, and the setCurrent below
        // shows it as well.
        ScrollmizPlayerMidlet.showAlert("Info", "No events", f);
      }
      this.midlet.getDisplay().setCurrent(this.f);
      return;
    }
    catch (Exception e)
    {
      ScrollmizPlayerMidlet.showAlert("Info", "FB EXCEPTION: " + e.toString(), this.f);
      
    } 
  }
  
  /**
   * Formats a millisecond time as "Day d.m.yyyy at H:00" in the Calendar's default zone, after the
   * shift below. Minutes are never shown, and the hour has no leading zero.
   */
  private static StringBuffer formatDate(long time)
  { 
    Calendar provider = Calendar.getInstance(); 
    // fixed 8-hour shift of the time, so one before 08:00 falls on the day before
    provider.setTime(new Date(time - 8 * 60 * 60 * 1000L));
    StringBuffer buffer = new StringBuffer(); 
    // DAY_OF_WEEK maps to a three-letter name; if no case matches, nothing is added and the text
    // starts with the space.
    switch(provider.get(Calendar.DAY_OF_WEEK)) {
    case Calendar.SUNDAY:
      buffer.append("Sun"); 
      break; 
    case Calendar.MONDAY:
      buffer.append("Mon"); 
      break; 
    case Calendar.TUESDAY:
      buffer.append("Tue"); 
      break; 
    case Calendar.WEDNESDAY:
      buffer.append("Wed"); 
      break; 
    case Calendar.THURSDAY:
      buffer.append("Thu"); 
      break; 
    case Calendar.FRIDAY:
      buffer.append("Fri"); 
      break; 
    case Calendar.SATURDAY:
      buffer.append("Sat"); 
    } 
    buffer.append(' ');
    buffer.append(provider.get(Calendar.DAY_OF_MONTH)); 
    buffer.append('.');
    // Calendar.MONTH counts from 0, so 1 is added: a value of 0 prints as 1.
    buffer.append(1 + provider.get(Calendar.MONTH)); 
    buffer.append('.');
    buffer.append(provider.get(Calendar.YEAR)); 
    buffer.append(" at "); 
    // HOUR_OF_DAY runs from 0 to 23; an event at 9:45 prints as "9:00".
    buffer.append(provider.get(Calendar.HOUR_OF_DAY)); 
    buffer.append(":00");
    return buffer; 
  }
  
  /**
   * Sends the selected photos together with the names of the checked friends as a "TP" request.
   * With no photos selected it alerts; if the first check fails but photos exist, it uploads them
   * untagged through uploadPhotos.
   */
  private void uploadTaggedPhotos(ConfigScreen s)
  {
    if(!tomail.equals(null)&& PhotoListView.selectedPhotos!=null && PhotoListView.selectedPhotos.size()>0){
      try
      {
        midlet.showWaitScreen(); 
        midlet.startProgress();
        // The layout is five fixed entries, one GF entry per friend, then FC, W and H, which makes
        // 8 plus n. With two friends, GF0 and GF1 are at 5 and 6, FC at 7, W at 8 and H at 9.
        String[] fields = new String[8+tomail.size()];
        String[] values = new String[8+tomail.size()];
        fields[0]="UID";
        values[0]= ScrollmizPlayerMidlet.userId;
        fields[1]="UPN";
        values[1]= ScrollmizPlayerMidlet.userName;
        fields[2]="PWD";
        values[2]= ScrollmizPlayerMidlet.password;
        fields[3]="FBC";
        values[3]= "TP";
        fields[4]="ULP";
        // The ULP value is the number of photo parts attached below.
        values[4]=PhotoListView.selectedPhotos.size()+"";
        for(int i=0;i<tomail.size();i++){
          fields[i+5]="GF"+i;
          values[i+5]=tomail.elementAt(i).toString();
        }
        fields[5+tomail.size()]="FC";
        values[5+tomail.size()]=String.valueOf(tomail.size());
        fields[5+tomail.size()+1]="W";
        values[5+tomail.size()+1]=FeedListScreen.viewWidth+"";
        fields[5+tomail.size()+2]="H";
        values[5+tomail.size()+2]=FeedListScreen.viewHeight+"";
        String str = ConfigRequests.buildRequest(s, "RQ_SMFB", fields, values);
        ServerRequest request = new ServerRequest(); 
        PortalMessage m = new PortalMessage();
        m.command = "FBC";
        m.setPart(0, str.getBytes());
        m.status = "ALPHA";
        m.userName = ScrollmizPlayerMidlet.userName;
        byte[] img=null;
        // Photo i goes into part i+1, because part 0 already holds the request text. Each photo is
        // loaded from the cache at the current view size.
        for(int i=0;i<PhotoListView.selectedPhotos.size();i++){
          String name =(String) PhotoListView.selectedPhotos.elementAt(i);
          System.out.println(name);
          img=ImageLoader.loadCachedBytes(FeedListScreen.viewWidth, FeedListScreen.viewHeight, name, ScrollmizPlayerMidlet.imageCache);
          m.setPart(i + 1,img);
        }
        String status = (m = request.sendRequestTo(ScrollmizPlayerMidlet.serviceId + "_AOMC", m)).status;
        if ((status == null) || (status.equals("NULL")))
        {
          ScrollmizPlayerMidlet.showAlert("Info", "Unknown FB error", f);
          return;
        }
        if (status.toUpperCase().equals("ERR"))
        {
          MessageBuilder b = new MessageBuilder(new String(m.getPart(0)));
          ScrollmizPlayerMidlet.showAlert("Info", b.getField("BODY", "DATA"), f);
          return;
        }

        String reply = new String(m.getPart(0));
        System.out.println(reply);
        // Success is reported without reading the reply text, which is only printed.
        ScrollmizPlayerMidlet.showAlert("Info", "Photo Uploaded and Tagged!", f);
        return;

      }  catch (Exception e) {
        ScrollmizPlayerMidlet.showAlert("Info", "FB EXCEPTION: " + e.toString(), this.f);
      }
    }
    else {
      if(PhotoListView.selectedPhotos==null || PhotoListView.selectedPhotos.size()==0){
        ScrollmizPlayerMidlet.showAlert("Info", "No photo selected", this.f);
      }
      else
        this.uploadPhotos(this.s);
    }
  }
  
  
  /**
   * Uploads the selected photos ("ULP") without tagging anyone. Alerts return to whatever screen
   * is current, since this can run without a profile form.
   */
  public final void uploadPhotos(ConfigScreen s)
  {
    try
    {
      if(PhotoListView.selectedPhotos.size()>0){
        midlet.showWaitScreen(); 
        midlet.startProgress();
        // Exactly seven name and value pairs; the photo count appears under ULP, and ULP is also
        // the op code.
        String[] fields = new String[7];
        String[] values = new String[7];
        fields[0]="UID";
        values[0]= ScrollmizPlayerMidlet.userId;
        fields[1]="UPN";
        values[1]= ScrollmizPlayerMidlet.userName;
        fields[2]="PWD";
        values[2]= ScrollmizPlayerMidlet.password;
        fields[3]="FBC";
        values[3]= "ULP";
        fields[4]="ULP";
        values[4]=PhotoListView.selectedPhotos.size()+"";
       
        fields[5]="W";
        values[5]=FeedListScreen.viewWidth+"";
        fields[6]="H";
        values[6]=FeedListScreen.viewHeight+"";
        String str = ConfigRequests.buildRequest(s, "RQ_SMFB", fields, values);

        ServerRequest request = new ServerRequest(); 
        PortalMessage m = new PortalMessage();
        m.command = "FBC";
        m.setPart(0, str.getBytes());
        m.status = "ALPHA";
        m.userName = ScrollmizPlayerMidlet.userName;
        byte[] img=null;
        // Same part layout as the tagged upload: text in part 0, photos in parts 1 to n.
        for(int i=0;i<PhotoListView.selectedPhotos.size();i++){
          String name =(String) PhotoListView.selectedPhotos.elementAt(i);
          System.out.println(name);
          img=ImageLoader.loadCachedBytes(FeedListScreen.viewWidth, FeedListScreen.viewHeight, name, ScrollmizPlayerMidlet.imageCache);
          m.setPart(i + 1,img);
        }
        String status = (m = request.sendRequestTo(ScrollmizPlayerMidlet.serviceId + "_AOMC", m)).status;
        if ((status == null) || (status.equals("NULL")))
        {
          // Alerts return to the screen shown at that moment; during the request that may be the
          // wait screen.
          ScrollmizPlayerMidlet.showAlert("Info", "Unknown FB error", midlet.getDisplay().getCurrent());
          return;
        }
        if (status.toUpperCase().equals("ERR"))
        {
          MessageBuilder b = new MessageBuilder(new String(m.getPart(0)));
          ScrollmizPlayerMidlet.showAlert("Info", b.getField("BODY", "DATA"), midlet.getDisplay().getCurrent());
          return;
        }

        String reply = new String(m.getPart(0));
        System.out.println(reply);
        ScrollmizPlayerMidlet.showAlert("Info", "Photo Uploaded !", midlet.getDisplay().getCurrent());
        return;
      }
      else{
        ScrollmizPlayerMidlet.showAlert("Info", "No photo selected", midlet.getDisplay().getCurrent());
      } 
    } 
    catch(NullPointerException e)
    {
      ScrollmizPlayerMidlet.showAlert("Info", "No Photo Selected", midlet.getDisplay().getCurrent());
    }
    catch (Exception e) {
      ScrollmizPlayerMidlet.showAlert("Info", "FB EXCEPTION: " + e.toString(), midlet.getDisplay().getCurrent());
    }
  }
  
  
  /**
   * Notification and Upload both read the current checkbox state into tomail before going on. Both
   * need loadProfile to have built cg and friends first; before that (the profile did not load),
   * they load the profile again.
   */
  public final void commandAction(Command c, Displayable s)
  {
    // Back is checked first, so it works even before the profile has loaded.
    if (c == back){
      ScrollmizPlayerMidlet.goBack();
    }
    else if((c == notification || c == upload) && cg == null){
      this.loadProfile(this.s);
    }
    else if(c== notification){
      // Copies the checked state into friends, then collects the checked names in index order. For
      // example, flags {true, false, true} give the names at positions 0 and 2.
      cg.getSelectedFlags(this.friends);
      tomail=new Vector();
      for(int i=0;i<this.friends.length;i++)
        if(friends[i]){
          tomail.addElement(cg.getString(i));
        }
      showMessageBox(); 
    }
    else if(c== send){
      // Send builds the request from the friend names collected when Notification was chosen and
      // from the text box.
      if(!tomail.equals(null)){
        try
        {
          midlet.showWaitScreen(); 
          midlet.startProgress();
          // Same layout as the tagged upload: five fixed entries, then GF0 to GF(n-1), then FC, W
          // and H. The message text goes under the SN field, and SN is also the op code.
          String[] fields = new String[8+tomail.size()];
          String[] values = new String[8+tomail.size()];
          fields[0]="UID";
          values[0]= ScrollmizPlayerMidlet.userId;
          fields[1]="UPN";
          values[1]= ScrollmizPlayerMidlet.userName;
          fields[2]="PWD";
          values[2]= ScrollmizPlayerMidlet.password;
          fields[3]="FBC";
          values[3]= "SN";
          fields[4]="SN";
          values[4]=tb.getString();
          for(int i=0;i<tomail.size();i++){
            fields[i+5]="GF"+i;
            values[i+5]=tomail.elementAt(i).toString();
          }
          fields[5+tomail.size()]="FC";
          values[5+tomail.size()]=String.valueOf(tomail.size());
          fields[5+tomail.size()+1]="W";
          values[5+tomail.size()+1]=FeedListScreen.viewWidth+"";
          fields[5+tomail.size()+2]="H";
          values[5+tomail.size()+2]=FeedListScreen.viewHeight+"";
          // Uses the ConfigScreen saved by loadProfile, not the Displayable passed in.
          String str = ConfigRequests.buildRequest(this.s, "RQ_SMFB", fields, values);
          ServerRequest request = new ServerRequest(); 
          PortalMessage m = new PortalMessage();
          m.command = "FBC";
          m.setPart(0, str.getBytes());
          m.status = "ALPHA";
          m.userName = ScrollmizPlayerMidlet.userName;
          String status = (m = request.sendRequestTo(ScrollmizPlayerMidlet.serviceId + "_AOMC", m)).status;
          if ((status == null) || (status.equals("NULL")))
          {
            ScrollmizPlayerMidlet.showAlert("Info", "Unknown FB error", f);
            return;
          }
          if (status.toUpperCase().equals("ERR"))
          {
            MessageBuilder b = new MessageBuilder(new String(m.getPart(0)));
            ScrollmizPlayerMidlet.showAlert("Info", b.getField("BODY", "DATA"), f);
            return;
          }

          String reply = new String(m.getPart(0));
          System.out.println(reply);
          ScrollmizPlayerMidlet.showAlert("Info", "Notification sent!", f);
          return;

        }  catch (Exception e) {
          ScrollmizPlayerMidlet.showAlert("Info", "FB EXCEPTION: " + e.toString(), this.f);
        }
      }
      else
        this.loadProfile(this.s);
    } 
    else if(c == upload){
      // Collects checked friends the same way as Notification, but goes straight to the tagged
      // upload without showing a message box.
      cg.getSelectedFlags(this.friends);
      tomail=new Vector();
      for(int i=0;i<this.friends.length;i++)
        if(friends[i]){
          tomail.addElement(cg.getString(i));
        }
      uploadTaggedPhotos(this.s);
    }
  }
}
