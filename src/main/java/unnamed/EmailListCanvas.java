/*
 * Shows the email messages of one mailbox folder as a scrolling list on a MIDP canvas, and carries
 * out list actions on them: open, select, archive, delete and trimming the oldest message.
 * openMailbox, reloadMailbox or initMailbox choose the folder's store name and file suffix.
 * loadMessages then reads each stored record through loadMessage into the parallel vectors
 * messages and messageKeys, and initLayout derives line height and page size and sets the visible
 * window. paint hands off to drawList and drawRow, which draw rows firstVisible through
 * lastVisible plus one extra slot that becomes a BACK row past the last message. Key and pointer
 * handlers move the 1-based selectedIndex and the window through selectNext and selectPrevious,
 * openMessage passes the chosen record's file name to the midlet, and buildMessageText turns the
 * selected record into text, then marks it read and saves it on a separate thread.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Rows are addressed 1-based throughout: selectedIndex 1 is messages.elementAt(0), and index
 * messageCount + 1 is the BACK row drawn after the last message, so any method that reads messages
 * at selectedIndex - 1 needs selectedIndex to point at a real message row.
 */
public final class EmailListCanvas extends CommandCanvas {
    public String messageKey = null;   // set when the email is marked as read
    /**
     * Holds the parser XML taken after P_R is set to Y; the save thread started in
     * buildMessageText reads this field and messageKey when it runs and passes both to saveEmail.
     */
    public String messageToken = null; // set when the email is marked as read

    /* state */
    private int listStatus = 0;  // 0=EMPTY, 1=OK
    /**
     * Changed by keys 7, 8 and 9, after which initLayout recomputes lineHeight from it; only the
     * highlighted row is drawn at this size, while the other rows always use the small font.
     */
    private int fontSize = Font.SIZE_SMALL;    // 0=MEDIUM, 8=SMALL, 16=LARGE
    /**
     * Each message row takes three text lines (sender, date, subject), so pageSize is maxRows
     * divided by this and row heights are rowLines * (lineHeight + 1).
     */
    private int rowLines = 3;

    /**
     * drawList flips rows between styleNormal and styleAlt; styleBack marks the slot past the last
     * message, which drawRow draws as the BACK entry.
     */
    private int styleNormal = 1;
    private int styleAlt    = 2;
    private int styleBack   = 3;

    /**
     * drawList never resets this before its loop, so the style of the first row in a paint depends
     * on how the previous paint ended.
     */
    private int rowStyle = styleNormal;

    /* layout metrics */
    private int width  = getWidth();
    private int height = getHeight();
    /**
     * The list area sits inside a 3-pixel frame on every side: for a 240 by 320 screen the inner
     * area starts at (3, 3) and is 234 by 314. Field initializers run once at construction, so
     * these sizes are not updated if the canvas size changes later.
     */
    private int innerWidth  = width - 6;
    private int innerHeight = height - 6;

    /* selection / paging */
    public int selectedIndex = 0;

    // Parse email messages
    public EmailXmlRequest emailParser = null;

    /**
     * Set in initLayout from the monospace font height at fontSize; every row and hit-region y
     * offset is a multiple of lineHeight + 1.
     */
    private int lineHeight = 0;
    /**
     * innerHeight / (lineHeight + 1): with innerHeight 314 and lineHeight 15 this is 314 / 16 = 19
     * text lines.
     */
    private int maxRows    = 0;
    /**
     * maxRows / rowLines, so 19 lines give 6 message rows per page; it starts at 1, which is why
     * lastVisible also starts at 1 before initLayout runs.
     */
    private int pageSize   = 1;

    /**
     * Number of rows actually loaded into messages; selection may go one past it, to the BACK row.
     */
    private int messageCount = 0;

    /**
     * Reassigned by drawIcon for each row drawn, so its width, used for text offsets and hit
     * regions, is that of the last icon loaded.
     */
    private Image iconImage  = null;
    private String iconPath = "/images/icon_mail.png";
    /**
     * Loaded by initLayout; its width sets the left offset of the date line in every row, so rows
     * cannot be drawn before initLayout has succeeded.
     */
    private Image attachIcon = null;
    /**
     * Loaded again each time a selected row is drawn.
     */
    private Image markIcon   = null;

    /**
     * Inclusive 1-based window of message indexes on screen; selectNext and selectPrevious keep 1
     * <= firstVisible and lastVisible <= messageCount.
     */
    private int firstVisible = 1;
    private int lastVisible  = pageSize;

    /**
     * Folder code from the callers: 2 inbox, 7 sent, 8 draft, 9 archive; any other value leaves
     * fileSuffix and storeName as they were and makes openMessage and drawIcon do nothing
     * folder-specific.
     */
    private int folderType = 0;
    private String fileSuffix = null;
    /**
     * Store read and written for the current folder; for the inbox the list itself is read from
     * SME_IN_HDR while message bodies come from SME_IN_MSG.
     */
    private String storeName  = "SME_IN_MSG";

    /**
     * Names, not positions, of checked rows; archiveSelected and deleteSelected act on these when
     * non-empty and on the highlighted row otherwise, then set it back to null.
     */
    private Vector selectedItems = null;

    /* in-memory rows */
    private Vector  messages    = null;
    /**
     * Kept parallel to messages, one ElapsedTime per row built from its timestamp; sortMessages
     * lets it reorder messages through sortParallel.
     */
    private SortedVector messageKeys = null;

    /**
     * Copied from the opened row's index and count fields by buildMessageText.
     */
    public int attachmentCount = 0;
    public int imageCount      = 0;

    /**
     * Filled with the user's address, recipients and body only when buildMessageText runs with
     * type REP or FWD; getEmailText passes EMAIL, so that path leaves it untouched.
     */
    private TagExtractor replyBuffer;

    /**
     * Y of the previous drag event; pointerDragged compares each new y with it to choose the
     * scroll direction.
     */
    private int lastPointerY;
    /**
     * One HitRegion per visible slot, built only in touch mode by buildHitRegions.
     */
    private Vector hitRegions;

    /**
     * Folder fields keep their inbox store default and no suffix until openMailbox, reloadMailbox
     * or initMailbox sets them.
     */
    public EmailListCanvas() {
        super();
        new EmptyHolder();
        replyBuffer = null;
        lastPointerY = 0;
        hitRegions = null;
    }

    /**
     * Only repaints; the pointer handlers call it after they change the selection.
     */
    public final void onBackPressed() {
        repaint();
    }

    /**
     * Loads the folder, lays it out, records the screen, builds touch regions and repaints,
     * returning true; any exception stops the loading indicator, shows an error and returns false.
     * reloadMailbox does the same work without the ScreenStack push and without the hit regions.
     */
    public final boolean openMailbox(ScrollmizPlayerMidlet midlet, ConfigScreen cfg, String displayName, String folderPath, boolean loadListFlag, int folderType) {
        try {
            MathUtil.sleep(50L);
            player = midlet;

            this.folderType = folderType;

            // Each folder code picks a file suffix used by openMessage and the store that
            // loadMessages, delete and archive operate on.
            if (folderType == 2) { //inbox
                this.fileSuffix = ".pem";
                this.storeName  = "SME_IN_MSG";
            } else if (folderType == 7) { // sent
                this.fileSuffix = ".sem";
                this.storeName  = "SME_SENT_MSG";
            } else if (folderType == 8) { // draft
                this.fileSuffix = ".dem";
                this.storeName  = "SME_DRAFT_MSG";
            } else if (folderType == 9) { // archive
                this.fileSuffix = ".aem";
                this.storeName  = "SME_ARCHIVE_MSG";
            }

            // Load folder messages
            listStatus = 0;
            // The limit flag that loadMessages returns is not acted on here; deleteOldest is the
            // caller that trims the folder.
            loadMessages();

            // initLayout returns true only when at least one row was loaded, so status 1 means
            // drawList shows rows instead of the empty-folder text.
            if (initLayout()) {
                listStatus = 1; // LOADED = OK
            } else {
                listStatus = 0; // EMPTY
            }

            // Only openMailbox pushes this entry; reloadMailbox refreshes the same screen without
            // pushing.
            ScreenStack.push(4, 3);

            // Touch screens: build pointer hit regions
            if (ScrollmizPlayerMidlet.touchMode.equalsIgnoreCase("1")) {
                // Must follow initLayout, because the regions are sized from iconImage and
                // lineHeight and counted from lastVisible, all of which initLayout sets.
                buildHitRegions();
            }

            repaint();

            return true;

        } catch (Exception e) {
            midlet.stopLoading();
            midlet.showError("Process feed from the internet exception: " + e.toString());
        }
        return false;
    }

    /**
     * Builds a region for slots 0 through lastVisible, so lastVisible + 1 regions, the extra one
     * covering the BACK slot. Each covers only the mail icon at x = 3; the region code is the slot
     * number, which pointerReleased adds to firstVisible. Example: with lineHeight 15, slot 2
     * starts at y = 3 + 2 * 3 * 16 = 99. Regions are laid out once, so scrolling changes which
     * message a slot means, not where the slot is.
     */
    private void buildHitRegions() {
        final int row0Y = 3;
        final int pad = 3;
        int row, rowY, iconW, iconH;

        hitRegions = new Vector();

        for (row = 0; row <= lastVisible; ++row) {
            // Same row origin formula as drawRow, so each region lines up with the icon drawn for
            // that slot.
            rowY = row0Y + (row * rowLines) * (lineHeight + 1);

            iconW = iconImage.getWidth();
            iconH = iconImage.getHeight();

            hitRegions.addElement(new HitRegion(pad, rowY, iconW, iconH, row));
        }
    }

    /**
     * Refreshes the folder's rows and layout in place after the store has changed, without pushing
     * a screen or rebuilding the touch regions.
     */
    public final boolean reloadMailbox(ScrollmizPlayerMidlet midlet, ConfigScreen cfg, String displayName, String folderPath, boolean loadListFlag, int folderType) {
        try {
            MathUtil.sleep(50L);
            player = midlet;

            this.folderType = folderType;

            if (folderType == 2) { //inbox
                this.fileSuffix = ".pem";
                this.storeName  = "SME_IN_MSG";
            } else if (folderType == 7) { // sent
                this.fileSuffix = ".sem";
                this.storeName  = "SME_SENT_MSG";
            } else if (folderType == 8) { // draft
                this.fileSuffix = ".dem";
                this.storeName  = "SME_DRAFT_MSG";
            } else if (folderType == 9) { // archive
                this.fileSuffix = ".aem";
                this.storeName  = "SME_ARCHIVE_MSG";
            }

            // Load folder messages
            listStatus = 0;
            loadMessages();

            if (initLayout()) {
                listStatus = 1; // LOADED = OK
            } else {
                listStatus = 0; // EMPTY
            }
            repaint();

            return true;

        } catch (Exception e) {
            midlet.stopLoading();
            midlet.showError("Process feed from the internet exception: " + e.toString());
        }
        return false;
    }

    /**
     * Loads inbox rows only, whatever folderPath holds, without laying out, setting listStatus or
     * repainting.
     */
    public final void initMailbox(ScrollmizPlayerMidlet midlet, ConfigScreen cfg, String folderPath) {
        player = midlet;
        fileSuffix = ".pem";
        storeName  = "SME_IN_MSG";
        loadMessages();
    }

    /**
     * Returns null when trimming succeeds, or the exception text for the caller to show.
     */
    public final String notifyNewEmail() {
        try {
            deleteOldest(); // Delete oldest message after fetching new ones
        } catch (Exception e) {
            return "Notify new email exception: " + e.toString();
        }

        return null; // OK
    }

    /**
     * Reloads from the store, returns the window to the first page, highlights the first row and
     * sorts; the window depends only on counts, so sorting after it does not move it.
     */
    public final synchronized void reload() {
        loadMessages();
        computeVisibleRange();
        selectedIndex = 1;
        sortMessages();
        repaint();
    }

    public final synchronized void redraw() {
        repaint();
    }

    // Delete oldest message after fetching new ones
    private synchronized void deleteOldest() {
        boolean limitReached = false;
        String messageName = null;
        int messageCount = 0;
        RecordData rd1 = null;
        RecordData rd2 = null;

        // Marks the list as having rows before loading, so drawList shows rows and not the empty
        // text.
        listStatus = 1;

        // True only when the user's maximum is above zero and below the number of stored records,
        // for example a maximum of 20 with 23 records.
        limitReached = loadMessages();

        computeVisibleRange();

        selectedIndex = 1;

        sortMessages();

        if (limitReached) {
            messageCount = messages.size();
            if (messageCount > 0) {
                // Get first and last messages
                rd1 = (RecordData)messages.elementAt(0);
                rd2 = (RecordData)messages.elementAt(messageCount-1);

                // Delete the one with the older timestamp
                if (rd1.timestamp > rd2.timestamp) {
                    messageName = rd2.name;
                } else {
                    messageName = rd1.name;
                }
                deleteMessage(messageName);
            }
            System.out.println("Oldest Email Message deleted!");
        }

        repaint();
    }

    /**
     * Deletes the message's images first, then removes the message. Inbox messages are removed from
     * both the message store and the header store, and their attachments are deleted too. Other
     * folders use only their own store. Failures in the image, message-store and attachment steps
     * are swallowed, so the result reflects only the header-store step or the folder-store step.
     */
    private boolean deleteMessage(String recordName) {
        String ret = null;

        try {
            deleteImages(storeName, recordName);
        } catch (Exception e) {
        }

        // The inbox keeps a message in two stores plus attachment records, so all three are
        // cleared; other folders keep one record per message.
        if (storeName.equals("SME_IN_MSG")) {
            try {
                // Remove from the inbox message store
                ret = removeFromStore("SME_IN_MSG", recordName);
            } catch (Exception e) {
            }

            try {
                // Delete attachments
                deleteAttachments(recordName);
            } catch (Exception e) {
            }

            try {
                // Remove from the inbox header store
                ret = removeFromStore("SME_IN_HDR", recordName);
                // removeFromStore returns the name when its removal finishes without an exception;
                // the rows are then reloaded and re-sorted so the list drops the deleted entry.
                if (ret != null) {
                    // reload inbox messages
                    loadMessages();

                    // sort loaded messages.
                    sortMessages();
                    return true;
                }

            } catch (Exception e) {
                return false;
            }
        } else {
            try {
                // Remove from the folder store
                ret = removeFromStore(storeName, recordName);
                if (ret == null) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the selected flag on every row and rebuilds selectedItems with every name in row order;
     * with no rows it does nothing, leaving any earlier selectedItems in place.
     */
    public final void selectAll() {
        RecordData rd = null;
        int size = 0;
        if (messages != null && messages.size() > 0) {
            size = messages.size();
            String name = null;
            rd = null;
            selectedItems = new Vector();
            for (int i = 0; i < size; i++) {
                rd = (RecordData)messages.elementAt(i);
                name = rd.name;

                if (rd.selected) {
                    selectedItems.addElement(name);
                } else {
                    // Update selected flag
                    rd.selected = true;
                    selectedItems.addElement(name);

                    messages.setElementAt(rd, i);
                }
            }
        }
    }

    /**
     * Clears every row's flag and drops selectedItems; with no rows both are left as they were.
     */
    public final void deselectAll() {
        RecordData rd = null;
        int size = 0;
        if (messages != null && messages.size() > 0) {
            size = messages.size();
            rd = null;
            for (int i = 0; i < size; i++) {
                rd = (RecordData)messages.elementAt(i);
                if (rd.selected) {
                    // Clear selected flag
                    rd.selected = false;
                    messages.setElementAt(rd, i);
                }
            }
            selectedItems = null;
        }
    }

    /**
     * Flips the highlighted row between checked and unchecked and keeps selectedItems in step;
     * selectedIndex must point at a message row, since the BACK row has no element in messages.
     */
    public final void toggleSelection() {
        RecordData rd = (RecordData)messages.elementAt(selectedIndex - 1);
        String name = rd.name;

        if (selectedItems == null) {
            selectedItems = new Vector();
        }
        if (rd.selected) {
            // Clear selected flag
            rd.selected = false;
            selectedItems.removeElement(name);
        } else {
            // Set selected flag
            rd.selected = true;
            selectedItems.addElement(name);
        }

        messages.setElementAt(rd, selectedIndex - 1);
    }

    /**
     * Archives the checked messages by name when any are checked, otherwise the highlighted one.
     * Neither path reloads the rows, so archived entries stay in the in-memory list until reload
     * or reloadMailbox runs.
     */
    public final void archiveSelected() {
        String name = null;
        int size = 0;
        int i = 0;

        // Check individual email selections
        if (selectedItems != null && selectedItems.size() > 0) {
            if (selectedItems != null || selectedItems.size() > 0) {
                size = selectedItems.size();
                for (i = 0; i < size; i++) {
                    archiveMessage((String)selectedItems.elementAt(i));
                }
                selectedItems = null;
            }
        } else {
            // Perform normal archive action
            name = currentMessageName();
            if (name == null) {
                return;
            }

            /* Archive the email message */
            archiveMessage(name);
        }
    }

    /**
     * Copies the named message from the current folder store into SME_ARCHIVE_MSG, adding it or
     * updating an existing copy of the same name, then removes it from its folder with
     * deleteStoredMessage. An unknown name returns without changes; an exception is printed and
     * skips the remaining steps, so the folder copy is removed only after the archive step has
     * run.
     */
    private void archiveMessage(String name) {
        String mailMsg = null;
        DocumentStore ds;
        MailMessage mm = null;
        String errMessage = null;
        try {
            ds = null;

            // Open the current folder store
            ds = new DocumentStore(storeName);
            ds.openStore();

            // Find the record id
            int index = ds.findRecordId(name);
            // A negative id means no record has this name.
            if (index < 0) {
                return;
            }
            mailMsg = ds.readTextById(index);

            ds.isOpen();

            // Create new this message object
            mm = new MailMessage();
            mm.parse(mailMsg);

            // Save the message to the archive store
            ds = new DocumentStore("SME_ARCHIVE_MSG");
            ds.openStore();

            // Check if name exists
            if (!ds.hasDocument(name)) {
                // Save new document
                if (ds.addDocument(mm) <= 0) {
                    // If unsuccessful, report the store error
                    errMessage = ds.error;
                    ScrollmizPlayerMidlet.errorLog.send(errMessage);
                }
            } else {
                // Update existing this document
                if (ds.updateDocument(mm) <= 0) {
                    // If unsuccessful, report the store error
                    errMessage = ds.error;
                    ScrollmizPlayerMidlet.errorLog.send(errMessage);
                }
            }

            ds.isOpen();

            // Remove this email message from its folder
            deleteStoredMessage(name);

        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Removes the named record from the folder's stores, from both SME_IN_MSG and SME_IN_HDR for
     * the inbox. Unlike removeMessage, it leaves image and attachment records in place, swallows
     * every failure and does not reload the rows.
     */
    private void deleteStoredMessage(String recordName) {
        String ret = null;

        if (storeName.equals("SME_IN_MSG")) {
            try {
                // Remove from the inbox message store
                ret = removeFromStore(storeName, recordName);
            } catch (Exception e) {
            }

            try {
                // Remove from the inbox header store
                ret = removeFromStore("SME_IN_HDR", recordName);

            } catch (Exception e) {
            }
        } else {
            try {
                // Remove from the folder store
                ret = removeFromStore(storeName, recordName);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same steps as deleteMessage: images first, then the inbox message store, attachments and
     * header store, or the single folder store; only the header-store or folder-store step decides
     * a false result, and an inbox success reloads and re-sorts the rows.
     */
    private boolean removeMessage(String recordName) {
        String ret = null;

        try {
            deleteImages(storeName, recordName);
        } catch (Exception e) {
        }

        if (storeName.equals("SME_IN_MSG")) {
            try {
                // Remove from the inbox message store
                ret = removeFromStore(storeName, recordName);
            } catch (Exception e) {
            }

            try {
                // Delete attachments
                deleteAttachments(recordName);
            } catch (Exception e) {
            }

            try {
                // Remove from the inbox header store
                ret = removeFromStore("SME_IN_HDR", recordName);
                if (ret != null) {
                    // reload inbox messages
                    loadMessages();

                    // sort loaded messages.
                    sortMessages();
                    return true;
                }

            } catch (Exception e) {
                return false;
            }
        } else {
            try {
                // Remove from the folder store
                ret = removeFromStore(storeName, recordName);
                if (ret == null) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes the checked messages by name when any are checked, otherwise the highlighted one.
     * The loop walks names, not row positions, so the reload that removeMessage can run after each
     * inbox delete does not change which records are removed.
     */
    public final void deleteSelected() {
        String name = null;
        int size = 0;
        int i = 0;

        // Check individual email selections
        if (selectedItems != null && selectedItems.size() > 0) {
            if (selectedItems != null || selectedItems.size() > 0) {
                size = selectedItems.size();
                for (i = 0; i < size; i++) {
                    removeMessage((String)selectedItems.elementAt(i));
                }
                selectedItems = null;
            }
        } else {
            // Act on the current message
            name = currentMessageName();
            if (name == null) {
                return;
            }

            removeMessage(name);
        }
    }

    /**
     * Converts the 1-based selectedIndex to a vector position; the highlighted row must be a
     * message row.
     */
    private String currentMessageName() {
        RecordData rd = (RecordData)messages.elementAt(selectedIndex - 1);
        return rd.name;
    }

    // Removes the record from the named store; returns the record name, or null on failure
    private static String removeFromStore(String storeName, String recordName) {
        // Starts as the record name, so a removal that completes without an exception returns it;
        // only an exception turns the result into null.
        String ret = recordName;
        DocumentStore ds = null;
        try {
            ds = new DocumentStore(storeName);
            ds.openStore();
            ds.removeDocument(storeName, recordName);

            ds.isOpen();
        } catch (Exception e) {
            ds.isOpen();
            ret = null;
        }
        return ret;
    }

    /**
     * Finds every record in the SME_ATTC attachment store filed under this message name and
     * deletes each by record id. Returns true once the pass completes, including when nothing
     * matched; an exception shows its text, closes the store and returns false.
     */
    private boolean deleteAttachments(String msgName) {
        NamedStore s = null;
        AttachmentStore rs  = null;
        boolean retValue = false;
        Vector delList = null;
        try {
            // Open attachment store
            s = new NamedStore("SME_ATTC","Scrollmiz Store");

            s.openStore();

            // Get the incoming attachments list
            rs = s.store;

            // Get a list of records to be deleted
            delList = rs.findRecords("SME_ATTC", msgName);
            if (delList.size() > 0) {
                // Delete the matching names from store
                for (int i = 0; i < delList.size(); i++) {
                    // findRecords yields record ids as Integer objects.
                    rs.deleteRecord(((Integer)delList.elementAt(i)).intValue());
                }
            }

            retValue = true;

            s.close();

        } catch (Exception e) {
            String exceptionMessage = e.toString();
            player.showError(exceptionMessage);

            s.close();

            retValue = false;
        }
        return retValue;
    }

    /**
     * Deletes the record store of every image named in the message header (IM_1..IM_n) before the
     * message is removed. A missing or empty record shows an error, jumps to screen 200 and
     * returns false.
     */
    private boolean deleteImages(String storeName, String msgName) {
        RecordImageStore rs = null;
        try {
            // Open messages store
            DocumentStore  ds = new DocumentStore(storeName);
            ds.openStore();

            // Get current message
            String rawMessage = ds.readText(msgName);
            ds.isOpen();

            // Parse attachment objects
            if (rawMessage != null && rawMessage.length() > 0) {

                // Create new MailMessage object
                MailMessage mm = new MailMessage();

                // Parse the raw message string
                mm.parse(rawMessage);

                // DATA=tag content
                String data = mm.getField(StringUtil.quad("SCROLLMIZ",
                    "TEXT","BODY","DATA"));

                // Replace xml/data into object
                emailParser = new EmailXmlRequest();

                emailParser.openWithTemplate(data);

                // Number of images
                String value = emailParser.getField(StringUtil.quad("EMAIL",
                    "HEADER","ENVALOP","IM_C"));

                // default, prevent null attachment handler
                int count = 0;

                // A missing or non-numeric image count is treated as zero, so no images are
                // deleted.
                try {
                    count = Integer.parseInt(value);
                } catch (Exception e) {
                    count = 0;
                }

                if (count > 0) {
                    for (int j = 0; j < count; j++) {
                        // Image names are numbered from 1: an IM_C of 2 reads IM_1 and IM_2. Empty
                        // or missing names are skipped.
                        String imageName = emailParser.getField(StringUtil.quad("EMAIL","HEADER","ENVALOP","IM_"+(j+1)));

                        if (imageName != null && imageName.length() > 0) {
                            // Delete the image's record store
                            ImageLoader.deleteImage(imageName, ScrollmizPlayerMidlet.mediaStore);
                        }
                    }
                }
            } else {
                player.showError("Email message error. Please delete this message");
                player.showScreen(200);
                return false;
            }

        } catch (Exception e) {
            String exceptionMessage = e.toString();
            player.showError(exceptionMessage);

            rs.close();

            return false;
        }
        return true;
    }

    /**
     * Reorders messages through messageKeys with mode 1 when sortOrder is "0" and mode 2
     * otherwise, including when sortOrder is unset, then hands the newest row to the player. The
     * newest is whichever end has the larger timestamp: first 100 and last 900 picks the last row,
     * and equal timestamps pick the first. With no keys it does nothing and the player's latest
     * message is not updated.
     */
    public final void sortMessages() {
        if (messageKeys != null && messageKeys.size() > 0) {
            if (ScrollmizPlayerMidlet.sortOrder != null && ScrollmizPlayerMidlet.sortOrder.equals("0")) {
                messages = messageKeys.sortParallel(1, messages);
                long begin = ((RecordData)messages.elementAt(0)).timestamp;
                long end = ((RecordData)messages.elementAt(messages.size() - 1)).timestamp;

                int i = 0;
                if (end > begin) {
                    i = messages.size() - 1;
                }

                RecordData rd = (RecordData)messages.elementAt(i);
                player.setLatestMessage(rd);
            } else {
                messages = messageKeys.sortParallel(2, messages);
                long begin = ((RecordData)messages.elementAt(0)).timestamp;
                long end = ((RecordData)messages.elementAt(messages.size() - 1)).timestamp;

                int i = 0;
                if (end > begin) {
                    i = messages.size() - 1;
                }

                RecordData rd = (RecordData)messages.elementAt(i);
                player.setLatestMessage(rd);
            }
        }
    }

    /**
     * index is 1-based, like selectedIndex.
     */
    public final String getMessageName(int index) {
        RecordData rd = (RecordData)messages.elementAt(index - 1);
        return rd.name;
    }

    /**
     * Index -1 and any index past the last message, such as the BACK row, go back; -2 shows screen
     * 23200; other indexes become the selection and open the folder's message screen. An empty
     * list returns before any of these, so back and star do nothing there. The file name is the
     * record name plus the folder suffix, for example M12 in the inbox gives M12.pem.
     */
    private void openMessage(int index) {
        if (messageCount == 0) {
            return;
        }

        if (index > messageCount || index == -1) {
            ScrollmizPlayerMidlet.goBack();
            return;
        }

        if (index == -2) {
            player.showScreen(23200);
            return;
        }

        // Set selected index
        selectedIndex = index;

        // File name of the message: record name plus folder suffix
        ScrollmizPlayerMidlet.currentFileName = getMessageName(index) + fileSuffix;

        // A folder code other than 2, 7, 8 or 9 sets the file name but shows no screen.
        if (folderType == 2) {
            player.showScreen(24000);
            return;
        } else if (folderType == 7) {
            player.showScreen(22500);
            return;
        } else if (folderType == 8) {
            player.showScreen(22800);
            return;
        } else if (folderType == 9) {
            player.showScreen(22920);
        }
    }

    /**
     * Display form: with type EMAIL each header and body line carries a format prefix from
     * formatLine.
     */
    public final StringBuffer getEmailText() {
        return buildMessageText("EMAIL");
    }

    /**
     * Builds the text of the highlighted message: sender, date and subject from the row, then TO,
     * CC and BCC from the header envelope and the body parts. Each section has its own try, so a
     * failure ends the call with a pending action naming that section and returns null. It also
     * sets messageKey, attachmentCount, imageCount and the emailParser field as side effects. On
     * success it marks the message read and saves it on a new thread. REP and FWD return plain
     * lines and feed replyBuffer.
     */
    private StringBuffer buildMessageText(String type) {
        String text = null;
        StringBuffer sb = null;
        MailMessage mm = null;
        RecordData rd = null;
        String rawMessage = null;
        String value = null;
        String label = null;
        String data = null;

        int count = 0;

        DocumentStore ds = null;

        try {
            sb = new StringBuffer();
            rd = (RecordData)messages.elementAt(selectedIndex - 1);

            // Update number of attachments/images
            attachmentCount = rd.index;
            imageCount      = rd.count;

            // Remember the opened message name
            messageKey = rd.name;

            // Keep track of latest user selection
            player.setLastSelection(messageKey);

            // Open messages store
            ds = new DocumentStore(storeName);
            ds.openStore();

            // Get current message
            rawMessage = ds.readText(messageKey);

            ds.isOpen();

            if (rawMessage != null && rawMessage.length() > 0) {

                // Create new MailMessage object
                mm = new MailMessage();

                // Parse the raw message string
                mm.parse(rawMessage);

                // DATA=tag content
                data = mm.getField(StringUtil.quad("SCROLLMIZ",
                    "TEXT","BODY","DATA"));

                // Replace xml/data into object
                emailParser = new EmailXmlRequest();

                emailParser.openWithTemplate(data);

                if (type.equalsIgnoreCase("REP") || type.equalsIgnoreCase("FWD")) {
                    value = ScrollmizPlayerMidlet.userAddress;
                    value = StringUtil.encodeAngles(value);
                    replyBuffer.validateTag(value);
                }

                // Sender
                text = StringUtil.decodeAngles(rd.value);

                if (type.equalsIgnoreCase("REP") || type.equalsIgnoreCase("FWD")) {
                    replyBuffer.addPrimary("\r");
                    replyBuffer.addPrimary(text);
                }

                text += "\n";
                sb.append(formatLine("^B^", text, type));

                label = "DATE:"+"\n";

                sb.append(formatLine("^I^", label, type));

                // rd.label is the sent-time text from S_TS, stored as is by loadMessage.
                value = rd.label;
                value += "\n";
                sb.append(formatLine("^B^", value, type));

                label = "SUBJECT:"+"\n";
                sb.append(formatLine("^I^", label, type));

                // rd.tag is the subject that loadMessage has already converted with hexToText.
                text = rd.tag;

                if (type.equalsIgnoreCase("REP")) {
                } else if (type.equalsIgnoreCase("FWD")) {
                }

                text += "\n";
                sb.append(formatLine("^B^", text, type));
            } else {
                player.showError("Email message error. Please delete this message");
                return null;
            }
        } catch (Exception e) {
            PlayerCanvas.setPendingAction("Email message HEADER error. Please delete this message. " + e.toString(), 0);
            ds.isOpen();
            return null;
        }

        try {
            // Number of TO recipients
            label = emailParser.getField(StringUtil.quad("EMAIL",
                "HEADER","ENVALOP","TO_C"));

            // Unlike loadMessage, which treats a bad recipient count as zero, a missing or
            // non-numeric TO_C throws here and the whole call returns null with the TO message.
            count =  Integer.parseInt(label);
            if (count > 0) {
                sb.append(formatLine("^I^", "TO:"+"\n", type));

                for (int i = 1; i <= count; i++) {
                    text = emailParser.getField(StringUtil.quad("EMAIL",
                        "HEADER","ENVALOP","TO_"+i));

                    text = StringUtil.decodeAngles(text);

                    // Each recipient ends with its own newline and is then followed by ", " or,
                    // for the last, another newline; for two recipients a and b in EMAIL mode this
                    // gives "^B^a\n, ^B^b\n\n".
                    sb.append(formatLine("^B^", text + "\n", type));

                    if (type.equalsIgnoreCase("REP") || type.equalsIgnoreCase("FWD")) {
                        replyBuffer.addPrimary(text);
                    }
                    if (i < count) {
                        sb.append(", ");
                    } else {
                        sb.append("\n");
                    }
                }
            }
        } catch (Exception e) {
           PlayerCanvas.setPendingAction("Email message TO error. Please delete this message. " + e.toString(), 0);
           ds.isOpen();
           return null;
        }

        try {
            // Number of CC recipients
            label = emailParser.getField(StringUtil.quad("EMAIL",
                "HEADER","ENVALOP","CC_C"));

            count =  Integer.parseInt(label);
            if (count > 0) {
                sb.append(formatLine("^I^", "CC:"+"\n", type));

                for (int i = 1; i <= count; i++) {
                    text = emailParser.getField(StringUtil.quad("EMAIL",
                        "HEADER","ENVALOP","CC_"+i));

                    text = StringUtil.decodeAngles(text);

                    sb.append(formatLine("^B^", text + "\n", type));

                    if (type.equalsIgnoreCase("REP") || type.equalsIgnoreCase("FWD")) {
                        // CC recipients go to the secondary list of replyBuffer, while BCC
                        // recipients and body parts both go to the tertiary list.
                        replyBuffer.addSecondary(text);
                    }
                    if (i < count) {
                        sb.append(", ");
                    } else {
                        sb.append("\n");
                    }
                }
            }
        } catch (Exception e) {
           PlayerCanvas.setPendingAction("Email message CC error. Please delete this message. " + e.toString(), 0);
           ds.isOpen();
           return null;
        }

        try {
            // Number of BCC recipients
            label = emailParser.getField(StringUtil.quad("EMAIL",
                "HEADER","ENVALOP","BCC_C"));

            count =  Integer.parseInt(label);
            if (count > 0) {
                sb.append(formatLine("^I^", "BCC:"+"\n", type));

                for (int i = 1; i <= count; i++) {
                    text = emailParser.getField(StringUtil.quad("EMAIL",
                        "HEADER","ENVALOP","BCC_"+i));

                    text = StringUtil.decodeAngles(text);

                    sb.append(formatLine("^B^", text + "\n", type));

                    if (type.equalsIgnoreCase("REP") || type.equalsIgnoreCase("FWD")) {
                        replyBuffer.addTertiary(text);
                    }
                    if (i < count) {
                        sb.append(", ");
                    } else {
                        sb.append("\n");
                    }
                }
            }
        } catch (Exception e) {
           PlayerCanvas.setPendingAction("Email message BCC error. Please delete this message. " + e.toString(), 0);
           ds.isOpen();
           return null;
        }

        try {
            // Get HEADER Label
            label = "CONTENT:"+"\n";

            sb.append(formatLine("^I^", label, type));

            // Number of body parts
            String countPage = emailParser.getField(StringUtil.quad("EMAIL",
                "HEADER","ENVALOP","BD_C"));

            // BD_C gives the number of body parts, read from BDG/1/T upward; each part is followed
            // by a blank line.
            int pageCount = Integer.parseInt(countPage);

            for (int i = 1; i <= pageCount; i++) {
                value = emailParser.getField(StringUtil.quad("EMAIL",
                    "BDG",""+i,"T"));

                // If reply/forward
                if (type.equalsIgnoreCase("REP") || type.equalsIgnoreCase("FWD")) {
                    replyBuffer.addTertiary(value);
                }

                // Save email message body
                sb.append(formatLine("^B^", value+"\n", type));

                sb.append("\n");
            }
        } catch (Exception e) {
           PlayerCanvas.setPendingAction("Email message BODY error. Please delete this message. " + e.toString(), 0);
           ds.isOpen();
           return null;
        }

        // The read flag is set both on the row, which drawIcon checks for "Y" to pick the read
        // icon in the inbox, and in the parsed XML that is then saved.
        try {
            // Set read flag
            rd.key = "Y";
            emailParser.setField(StringUtil.quad("EMAIL","HEADER","ENVALOP","P_R"),"Y");

            messageToken = emailParser.getXml();
            // The anonymous Runnable's own start method creates a thread running itself; run saves
            // through saveEmailOf, which always writes to SME_IN_HDR, whatever folder is open. run
            // reads messageKey and messageToken at the time it runs, not at the time start is
            // called.
            new Runnable() {
                private Thread saveEmailThread = null;
                public void start() {
                    // Start the save email thread
                    try {
                        // Create a new save email thread
                        saveEmailThread = new Thread(this);
                        // Start the save email thread
                        saveEmailThread.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                public void run() {
                    // Persist the message with its read flag set
                    saveEmailOf(EmailListCanvas.this, messageKey, messageToken);
                }
            }.start();

            // Return parsed email message text
            return sb;

        } catch (Exception e) {
           PlayerCanvas.setPendingAction("Email message READ FLAG error. Please delete this message. " + e.toString(), 0);
           ds.isOpen();
           return null;
        }
    }

    /**
     * REP and FWD get the text unchanged; other types get the format code prepended, for example
     * ("^I^", "TO:\n", "EMAIL") gives "^I^TO:\n".
     */
    private static String formatLine(String formatCode, String data, String type) {
        String ret = null;
        if (type.equalsIgnoreCase("REP") || type.equalsIgnoreCase("FWD")) {
            ret = data;
        } else {
            ret = formatCode+data;
        }
        return ret;
    }

    /**
     * Wraps the XML in a new record and updates the existing document of that name in SME_IN_HDR.
     * Returns true once updateDocument returns without throwing, since its result is not
     * inspected; an exception shows an error and returns false.
     */
    private boolean saveEmail(String name, String data) {
        boolean retValue = false;
        DocumentStore ds = null;
        MailMessage mm = null;
        try {
            mm = buildEmailRecord(name, data);

            // Save to the inbox header store
            ds = new DocumentStore("SME_IN_HDR");
            ds.openStore();

            // Update the stored document
            ds.updateDocument(mm);

            retValue = true;

        } catch (Exception e) {
            player.showError("Save email message/doc: " + e.toString());

            ds.isOpen();
        }

        ds.isOpen();

        return retValue;
    }

    /**
     * The record carries the name, the current time from Date.toString and the XML as body data.
     */
    private static MailMessage buildEmailRecord(String name, String data) {
        MailMessage mm = new MailMessage();

        // Clear existing name/value pair
        mm.clear();

        // Set headers
        mm.setField("TEXT", "HEADER", "NAME", name);
        mm.setField("TEXT", "HEADER", "DATE", new Date().toString());
        mm.setField("TEXT", "BODY", "DATA", data);

        return mm;
    }

    /**
     * Appends the row and its timestamp key at the same position, which keeps the two vectors
     * parallel for sortParallel; both are created on first use. Returns the new row count.
     */
    private synchronized int addMessage(RecordData rd) {
        if (messages == null) {
            messages = new Vector();
        }
        if (messageKeys == null) {
            messageKeys = new SortedVector();
        }

        messages.addElement(rd);
        messageKeys.addElement(new ElapsedTime(rd.timestamp));
        return messages.size();
    }

    /**
     * If paintPending returns true, the list is not drawn on this pass.
     */
    public final synchronized void paint(Graphics g) {
        if (paintPending(g)) {
            return;
        }

        drawList(g);
    }

    /**
     * Draws the orange frame and pale inner area, then either the empty-folder text or rows
     * firstVisible through lastVisible + 1. The extra slot becomes the BACK row once it passes
     * messageCount: with 10 messages and window 5..10 the loop runs 5..11 and draws 11 as BACK,
     * while with window 1..6 slot 7 is an ordinary message row.
     */
    private void drawList(Graphics g) {
        /* outer frame */
        g.setColor(253,153,51);
        g.fillRect(0, 0, width, height);

        /* inner white area with small margin */
        g.setColor(255,255,204);
        g.fillRect(3, 3, innerWidth, innerHeight);

        // Show message
        if (listStatus == 0) {
            /* empty message */
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
            g.setColor(0,0,255);
            g.drawString("NO EMAIL MESSAGES", 20, 20, Graphics.TOP|Graphics.LEFT);
            return;
        }

        // Show email list
        for (int i = firstVisible; i <= lastVisible + 1; i++) {
            // Because lastVisible never exceeds messageCount, only the final iteration can reach
            // this.
            if (i > messageCount) {
                rowStyle = styleBack;
            }
            drawRow(g, i, i - firstVisible, rowStyle);

            if (rowStyle == styleNormal) {
                rowStyle = styleAlt;
            } else {
                rowStyle = styleNormal;
            }
        }
    }

    /**
     * rowOneBased picks the message and slot the screen position; with lineHeight 15, slot 1
     * starts at y = 3 + 1 * 3 * 16 = 51 and the row is 48 pixels tall. The highlighted row gets a
     * yellow fill with a bold font at fontSize, others a pale fill with a plain small font.
     */
    private void drawRow(Graphics g, int rowOneBased, int slot, int rowStyle) {
        String text  = null;

        // Each row spans three lines: sender, date, subject
        int rowY = 3 + (slot * rowLines) * (lineHeight + 1);

        Font currentFont;
        RecordData rd;

        if (selectedIndex == rowOneBased) {
            /* highlight row */
            g.setColor(255,255,0);
            g.fillRect(3, rowY, innerWidth, rowLines * (lineHeight + 1));
            currentFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, fontSize);
            g.setColor(0,0,255);
        } else {
            if (rowStyle == styleAlt) {
            }
            g.setColor(255,255,204);
            g.fillRect(3, rowY,  innerWidth, rowLines * (lineHeight + 1));
            currentFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setColor(0,0,0);
        }

        if (rowStyle == styleBack) {
            text = "BACK";
            // No font is set on this path, so the text uses the font already on the Graphics
            // object; the x offset uses the width of the last icon loaded.
            g.drawString(text, 3 + iconImage.getWidth() + 3,  rowY,  Graphics.TOP | Graphics.LEFT);
            return;
        }

        rd = (RecordData)messages.elementAt(rowOneBased - 1);

        // Draw icon image
        drawIcon(rd, g, 3,  rowY);

        // Row 1: sender
        g.setFont(currentFont);
        g.drawString(rd.value,  3 + iconImage.getWidth() + 3,  rowY,  Graphics.TOP | Graphics.LEFT);

        int aCount = rd.index;
        int iCount = rd.count;

        // Draw if attachments/images exist
        if (aCount > 0 || iCount > 0) {
            // The attachment icon sits on the second line, offset by lineHeight - 12 from its top:
            // rowY 3 with lineHeight 15 gives y = 3 + 16 + 3 = 22.
            g.drawImage(attachIcon,  3,  rowY + 1 * (lineHeight + 1) + lineHeight - 12,  Graphics.TOP | Graphics.LEFT);
        }

        if (rd.selected) {
            try {
                markIcon = Image.createImage("/images/icon_mark.png");
            } catch (IOException e) {
            }
            // Right-anchored at innerWidth - 2, just inside the inner area's right edge, on the
            // same line as the attachment icon.
            g.drawImage(markIcon,  3 + innerWidth - 5,  rowY + 1 * (lineHeight + 1) + lineHeight - 12,  Graphics.TOP | Graphics.RIGHT);
        }

        // Row 2: date
        g.drawString(rd.label,  3 + attachIcon.getWidth() + 3,  rowY + 1 * (lineHeight + 1),  Graphics.TOP | Graphics.LEFT);

        // Row 3: subject
        g.drawString(rd.tag,  3,  rowY + 2 * (lineHeight + 1),  Graphics.TOP | Graphics.LEFT);

        // Draw separator line
        g.setColor(253,153,51);
        // Drawn on the last pixel line of the row, rowY + rowLines * (lineHeight + 1) - 1, just
        // above where the next row starts.
        g.drawLine(3, rowY + rowLines * (lineHeight + 1) - 1, 3 + innerWidth, rowY + rowLines * (lineHeight + 1) - 1);
    }

    /**
     * Picks the icon by folder, with read or unread in the inbox from the row's key "Y", loads it
     * and draws it offset down by lineHeight - 12. Other folder codes reuse the previous path. The
     * loaded image replaces iconImage, and any exception is printed and the icon is skipped.
     */
    private void drawIcon(RecordData item,  Graphics g,  int x, int y) {
        try {
            if (folderType == 2) {
                if (item.key.equals("Y")) {
                    iconPath = "/images/icon_mail_read.png";
                } else {
                    iconPath = "/images/icon_mail.png";
                }
            } else if (folderType == 7) {
                iconPath = "/images/icon_mail_sent.png";
            } else if (folderType == 8) {
                iconPath = "/images/icon_mail_draft.png";
            } else if (folderType == 9) {
                iconPath = "/images/icon_mail_archive.png";
            }

            iconImage = Image.createImage(iconPath);
            g.drawImage(iconImage, x, y + lineHeight - 12, Graphics.TOP | Graphics.LEFT );
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Shows the first page: with 10 messages and pageSize 6 the window is 1..6, with 4 messages it
     * is 1..4.
     */
    private void computeVisibleRange() {
        if (messageCount > pageSize) {
            lastVisible = pageSize;
        } else {
            lastVisible = messageCount;
        }
        firstVisible = 1;
    }

    /**
     * Lets the selection reach messageCount + 1, the BACK row, and scrolls the window by one when
     * the selection passes lastVisible, never letting lastVisible exceed messageCount. Example
     * with 10 messages and pageSize 6: at 6 with window 1..6, down gives 7 and window 2..7; at 10
     * with window 5..10, down gives 11 and the window stays 5..10, since BACK is drawn in the
     * extra slot.
     */
    private void selectNext() {
        selectedIndex++;
        if (selectedIndex > messageCount + 1) {
            selectedIndex--;
            return;
        }

        if (selectedIndex <= lastVisible) {
            return;
        }

        firstVisible++;
        lastVisible++;

        if (lastVisible > messageCount) {
            firstVisible--;
            lastVisible--;
        }
    }

    /**
     * Stops at 1 and scrolls the window up by one when the selection moves above firstVisible,
     * never letting firstVisible drop below 1.
     */
    private void selectPrevious() {
        selectedIndex--;

        if (selectedIndex < 1) {
            selectedIndex++;
            return;
        }

        if (selectedIndex >= firstVisible) {
            return;
        }

        firstVisible--;
        lastVisible--;

        if (firstVisible < 1) {
            firstVisible++;
            lastVisible++;
        }
    }

    /**
     * Actions run on key release in handleKey, so presses and repeats do nothing.
     */
    public final void keyPressed(int keyCode) {
        /* reserved */
    }

    public final void keyReleased(int keyCode) {
        handleKey(keyCode);
    }

    /**
     * A back key handled by the superclass wins; then 7, 8 and 9 change the font size, star and 0
     * call openMessage with -2 and -1, and last come the game actions. Because the number keys are
     * checked before the game-action switch, a device that maps 8 to DOWN still gets the font
     * change.
     */
    private void handleKey(int keyCode) {
        if (handleBackKey(keyCode) > 0) {
            repaint();
            return;
        }

        /* system font sizing via numeric keys 7/8/9 */
        if (keyCode == Canvas.KEY_NUM7) { // Small
            fontSize = Font.SIZE_SMALL;
            // initLayout also returns the selection to 1 and the window to the first page when
            // rows exist.
            initLayout();
            repaint();
            return;
        }
        if (keyCode == Canvas.KEY_NUM8) { // Medium
            fontSize = Font.SIZE_MEDIUM;
            initLayout();
            repaint();
            return;
        }
        if (keyCode == Canvas.KEY_NUM9) { // Large
            fontSize = Font.SIZE_LARGE;
            initLayout();
            repaint();
            return;
        }

        /* navigation & actions */
        final int action = getGameAction(keyCode);

        if (keyCode == Canvas.KEY_STAR) {
            openMessage(-2);
            return;
        }

        if (keyCode == Canvas.KEY_NUM0) {
            openMessage(-1);
            return;
        }

        switch (action) {
            case Canvas.UP: {
                selectPrevious();
                repaint();
                return;
            }
            case Canvas.DOWN: {
                selectNext();
                repaint();
                return;
            }
            case Canvas.LEFT: {
                return;
            }
            case Canvas.RIGHT: {
                return;
            }
            case Canvas.FIRE: {
                // Opens the highlighted row, which for the BACK row means going back.
                openMessage(selectedIndex);
            }
           default:
                /* nothing */
        }
    }

    public final void keyRepeated(int keyCode) {
        /* ignore */
    }

    /**
     * Each drag event moves the selection one row, down when y grew and up when it shrank.
     * lastPointerY is not reset on press, so the first event of a new drag compares against where
     * the previous drag ended.
     */
    public final void pointerDragged(int x, int y) {
        if (!ScrollmizPlayerMidlet.touchMode.equalsIgnoreCase("1")) {
            return;
        }
        if (y > lastPointerY) { // Move cursor down
            selectNext();
        } else if (y < lastPointerY) { // Move cursor up
            selectPrevious();
        }
        lastPointerY = y;
        onBackPressed();
    }

    public final void pointerPressed(int x, int y) {
    }

    /**
     * The region code is the slot number, so with firstVisible 5 a tap in slot 2 selects and opens
     * message 7; a slot past the last message opens as BACK and goes back.
     */
    public final void pointerReleased(int x, int y) {
        if (!ScrollmizPlayerMidlet.touchMode.equalsIgnoreCase("1")) {
            return;
        }

        int code = HitRegion.findRegionCode(hitRegions, x, y);
        if (code >= 0) {
            selectedIndex = firstVisible + code;
            onBackPressed();
            openMessage(selectedIndex);
        }
    }

    // Saves the email record with its updated read flag
    public static boolean saveEmailOf(EmailListCanvas emailCanvas, String name, String data) {
        // Called from the read-flag thread started in buildMessageText.
        return emailCanvas.saveEmail(name, data);
    }


// Helpers
    public final synchronized String loadMessageBody(String name) {
        DocumentStore ds = null;
        MailMessage mm = null;
        String rawMessage = null;
        String body = null;
        try {
            // Open messages store
            ds = new DocumentStore(storeName);
            ds.openStore();

            // Get raw message from store
            rawMessage = ds.readText(name);

            ds.isOpen();

            // Parse raw message and build up instance object
            mm = new MailMessage();
            mm.parse(rawMessage);

            name = mm.getField(StringUtil.quad("SCROLLMIZ","TEXT","HEADER","NAME"));

            // DATA=tag content
            body = mm.getField(StringUtil.quad("SCROLLMIZ","TEXT","BODY","DATA"));

        } catch (Exception e) {
            player.showError("Load single email from store exception: " + e.toString());
            return null;
        }
        return body;
    }

    /**
     * Derives line height, maxRows and pageSize from fontSize, then loads the row icon and
     * attachment icon. With rows loaded it resets the selection to 1, shows the first page,
     * repaints, sets the active screen and returns true. With no rows it sets messageCount to 0
     * and returns false, and an exception, such as a missing image, also returns false, so callers
     * show the empty state.
     */
    private boolean initLayout() {
        try {
            lineHeight = FontUtil.fontHeight(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, fontSize));
            maxRows    = innerHeight / (lineHeight + 1);
            pageSize   = maxRows / rowLines;

            // Load image icon and attachment icon
            iconImage  = Image.createImage(iconPath);
            attachIcon = Image.createImage("/images/icon_attc.png");

            if (messages != null && messages.size() > 0) {
                // Set the selected index back to 1
                selectedIndex = 1;
                computeVisibleRange();

                repaint();

                ScrollmizPlayerMidlet.setActiveScreen(4);

                return true;
            } else {
                messageCount = 0;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Same 1-based rule as currentMessageName; the BACK row has no record.
     */
    public final RecordData getSelectedMessage() {
        return (RecordData)messages.elementAt(selectedIndex - 1);
    }

    /**
     * Replaces the rows with one per stored record, reading the inbox list from SME_IN_HDR and
     * other folders from their own store. Returns true when a positive maximum from the user
     * setting is below the number of stored records, before failed records are dropped. An empty
     * store clears the rows, clears the player's latest message and returns false. An exception
     * shows an error and returns false, and a failure before the vectors are rebuilt leaves the
     * old rows as they were.
     */
    private synchronized boolean loadMessages() {
        DocumentStore ds = null;
        Vector ids = null;
        RecordData rd = null;

        boolean limitReached = false;
        String value = null;
        int maxCount = 0;

        try {
            if (storeName.equals("SME_IN_MSG")) {
                // Inbox lists are read from the header store
                ds = new DocumentStore("SME_IN_HDR");
            } else {
                ds = new DocumentStore(storeName);
            }

            ds.openStore();

            ids = ds.listRecordIds();

            // Any stored messages
            if (ids != null && ids.size() > 0) {

                // Set messages count
                messageCount = ids.size();

                // Get max number of emails user wants to store in local device
                value = ScrollmizPlayerMidlet.dataStore.getValue("USER","CONTROL", "EMAIL_MAX_NUMBER");
                // A missing setting becomes "15", which mapMaxEmails sends to its default case,
                // giving a maximum of 15.
                if (value==null) value = "15";

                // Map selection to maximum number of emails
                maxCount = mapMaxEmails(value);
                // A maximum of 0 means no limit; a maximum at or above the record count also
                // leaves the flag false.
                if (maxCount == 0) {
                    limitReached = false;
                } else if (maxCount < messageCount) {
                    limitReached = true;
                }

                if (messages != null) {
                    messages.removeAllElements();
                }
                if (messageKeys != null) {
                    messageKeys.removeAllElements();
                }

                messages = new Vector();
                messageKeys = new SortedVector();

                // Parse each email document from store
                for (int i = 0; i < messageCount; i++) {
                    rd = loadMessage(ds, ((Integer)ids.elementAt(i)).intValue());
                    // If loadMessage fails it returns null, after its alert; that record is left
                    // out, and messageCount counts the rows loaded.
                    if (rd != null)
                        addMessage(rd);
                }
                messageCount = messages.size();

                ds.isOpen();

            } else {
                // No messages: the rows of an earlier load go too
                messageCount = 0;
                messages = null;
                messageKeys = null;

                ds.isOpen();

                player.setLatestMessage((RecordData) null);

                return false;
            }
        } catch (Exception e) {
            String exceptionMessage = "Load email from store exception: " + e.toString();
            player.showError(exceptionMessage);

            ds.isOpen();
        }
        return limitReached;
    }

    /**
     * The setting is a choice code, not a count: 1 gives 15, 2 gives 20, 3 gives 25, 4 gives 30, 5
     * gives 0 (no limit), and any other number gives 15. A non-numeric value throws
     * NumberFormatException to the caller.
     */
    private static int mapMaxEmails(String select) {
        int max = 0;

        // Maps the selection to maximum number of emails user wants
        switch (Integer.parseInt(select)) {
            case 1: {
                max = 15;
            }
            break;
            case 2: {
                max = 20;
            }
            break;
            case 3: {
                max = 25;
            }
            break;
            case 4: {
                max = 30;
            }
            break;
            case 5: {
                max = 0;
            }
            break;
            default: {
                max = 15;
            }
        }
        return max;
    }

    /**
     * Reads one record by id, parses the outer message, then parses its DATA as XML with a local
     * parser, which leaves the emailParser field unchanged. It fills the row's name, sender,
     * subject, sent text, received timestamp, attachment and image counts and read flag. Missing
     * TO, CC and BCC counts become zero, but a missing or non-numeric BD_C, AT_C or IM_C throws,
     * and any exception shows an error and returns null, so loadMessages skips the record.
     */
    private synchronized RecordData loadMessage(DocumentStore store, int id) {
        String rawMessage = null;
        String data = null;
        String name = null;
        String value = null;

        RecordData rd = null;
        MailMessage mm = null;
        EmailXmlRequest emailParser = null;

        String[] to  = null;
        String[] cc = null;
        String[] bcc = null;

        int toNumber = 0;
        int ccNumber = 0;
        int bcNumber = 0;

        try {
            // Get raw message from store
            rawMessage = store.readTextById(id);

            // Parse raw message and build up instance object
            mm = new MailMessage();
            mm.parse(rawMessage);

            name = mm.getField(StringUtil.quad("SCROLLMIZ",
                "TEXT","HEADER","NAME"));

            // DATA=tag content
            data = mm.getField(StringUtil.quad("SCROLLMIZ",
                "TEXT","BODY","DATA"));

            emailParser = new EmailXmlRequest();

            emailParser.openWithTemplate(data);

            rd = new RecordData();

            // Set name
            rd.name = name;

            // Read email value (FROM)
            value = emailParser.getField(StringUtil.quad("EMAIL",
                "HEADER","ENVALOP","FR"));

            rd.value = StringUtil.decodeAngles(value);

            // Read email TO
            value = emailParser.getField(StringUtil.quad("EMAIL",
                    "HEADER","ENVALOP","TO_C"));

            // default, prevent null to handler
            toNumber = 0;
            try {
                toNumber = Integer.valueOf(value);
            } catch (Exception e) {
                toNumber = 0;
            }

            if (toNumber > 0) {
                to = new String[toNumber];

                for (int i = 0; i < toNumber; i++) {
                    to[i] = emailParser.getField(StringUtil.quad("EMAIL","HEADER","ENVALOP","TO_"+(i+1)));
                    to[i] = StringUtil.decodeAngles(to[i]);
                }
            }

            // Read email CC
            value = emailParser.getField(StringUtil.quad("EMAIL",
                    "HEADER","ENVALOP","CC_C"));

            // default, prevent null cc handler
            ccNumber = 0;
            try {
                ccNumber = Integer.valueOf(value);
            } catch (Exception e) {
                ccNumber = 0;
            }

            if (ccNumber > 0) {
                cc = new String[ccNumber];

                for (int i = 0; i < ccNumber; i++) {
                    cc[i] = emailParser.getField(StringUtil.quad("EMAIL","HEADER","ENVALOP","CC_"+(i+1)));
                    cc[i] = StringUtil.decodeAngles(cc[i]);
                }
            }

            // Read email BCC
            value = emailParser.getField(StringUtil.quad("EMAIL",
                    "HEADER","ENVALOP","BCC_C"));

            // default, prevent null bcc handler
            bcNumber = 0;
            try {
                bcNumber = Integer.valueOf(value);
            } catch (Exception e) {
                bcNumber = 0;
            }

            if (bcNumber > 0) {
                bcc = new String[bcNumber];
                for (int i = 0; i < bcNumber; i++) {
                    bcc[i] = emailParser.getField(StringUtil.quad("EMAIL","HEADER","ENVALOP","BCC_"+(i+1)));
                    bcc[i] = StringUtil.decodeAngles(bcc[i]);
                }
            }

            // Read email subject
            value = emailParser.getField(StringUtil.quad("EMAIL",
                "HEADER","ENVALOP","SUB"));

            // The SUB field is converted with hexToText before it is stored as the subject.
            rd.tag = StringUtil.hexToText(value);

            // Read email sent date timestamp
            value = emailParser.getField(StringUtil.quad("EMAIL",
                "HEADER","ENVALOP","S_TS"));

            // Without S_TS the row's label is left unset.
            if (value != null)
               rd.label = value;

            // Read email received long timestamp
            value = emailParser.getField(StringUtil.quad("EMAIL",
                "HEADER","ENVALOP","R_LTS"));

            long ts = 0;
            if (value != null) {
               try {
                   // R_LTS drives sorting and oldest-message trimming; a missing or non-numeric
                   // value counts as 0, which sorts as the oldest.
                   ts = Long.parseLong(value);
               } catch (Exception e) { ts = 0; }
            }

            rd.timestamp = ts;

            // Read number of email body messages
            value = emailParser.getField(StringUtil.quad("EMAIL",
                "HEADER","ENVALOP","BD_C"));

            // The value is not kept, but a missing or non-numeric BD_C throws here, so the record
            // is skipped.
            Integer.parseInt(value);

            // Number of attachments
            value = emailParser.getField(StringUtil.quad("EMAIL",
                "HEADER","ENVALOP","AT_C"));

            rd.index = Integer.parseInt(value);

            // Number of images
            value = emailParser.getField(StringUtil.quad("EMAIL",
                "HEADER","ENVALOP","IM_C"));

            // rd.count holds the image count, which drawRow uses with rd.index to decide whether
            // to show the attachment icon.
            rd.count = Integer.parseInt(value);

            // Read email read flag
            value = emailParser.getField(StringUtil.quad("EMAIL",
                "HEADER","ENVALOP","P_R"));

            // Set email read flag
            rd.key = value;

            // Clear memory consumption
            mm.release();

            emailParser.close();

        } catch (Exception e) {
            String exceptionMessage = "Load one email from store exception: " + e.toString();
            player.showError(exceptionMessage);
            return null;
        }
        return rd;
    }
}
