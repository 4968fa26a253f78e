/*
 * Keeps text documents as records in one AttachmentStore. Each record is built by RecordFormat
 * from the fixed pair "SCROLLMIZ"/"TEXT", the document name and its serialized XML, and is read
 * back by taking out the payload. Name lookups go through findRecord or enumerateRecords, while
 * listing and clearing walk every record. Failures come back as null, -1 or false with a message
 * in the public error field, which no method here resets on success. clearStore opens and closes
 * the store itself; openStore returns the record count or -1.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;

public final class
DocumentStore implements ResultCallback {
    private AttachmentStore		store = null;
    public	String				error = null;
	
    public
    DocumentStore( String suffix ) {
		super();
		// Only a suffix that begins with "SME_", in any case, is made per user: with user id "u1",
		// "sme_notes" becomes "u1_sme_notes". Other suffixes pass through unchanged, and a null
		// suffix throws here.
		if ( suffix.toUpperCase().startsWith( "SME_" ) ) {
	    	String prefix = ScrollmizPlayerMidlet.e_userId.concat( "_" );
	    	suffix = prefix.concat( suffix );
		}
		this.store = new AttachmentStore( this, suffix );
    }
	
    public final String
    readText( String name ) {
		String		doc = null;
		int			recId;

		try {
	    	recId = this.store.findRecord(
				"SCROLLMIZ",
				"TEXT",
				name );
	    	// Only a positive id counts as found; otherwise the store's own message is copied into
	    	// error and null is returned.
	    	if ( recId > 0 ) {
				doc = this.store.readRecord( recId );
				doc = RecordFormat.getPayloadFromString( doc );
	    	} else	this.error = this.store.error;

		}
		catch ( Exception exc ) {
	    	this.error = exc.toString();
		}
		return doc;
    }
		
    public final String
    readTextById( int id ) {
		String		doc = null;
		
		try {
	    	// An id of zero or below is not read; null comes back with the store's last message as
	    	// error.
	    	if ( id > 0 ) {
				doc = this.store.readRecord( id );
				doc = RecordFormat.getPayloadFromString( doc );
	    	} else this.error = this.store.error;
	    	
		}
		catch ( Exception exc ) {
			this.error = exc.toString();
		}
		return doc;
    }
    
    public final int
    addDocument( MailMessage doc ) {
		String		xml, name;
		byte[]		rec;
		int			recId = -1;

		try {
	    	name = doc.getField( "TEXT", "HEADER", "NAME" );
	    	// A document without a header name is refused before the store is touched.
	    	if ( name == null ) {
	    	    this.error = "Add record to store error: null doc name";
				return -1;
			}
	    	xml = doc.document.serialize();
			if ( xml == null ) {
		    	this.error = "Add record error: null xml string";
		    	return -1;
	    	}
			rec = RecordFormat.buildRecord(
				"SCROLLMIZ",
				"TEXT",
				name,
				xml );
			recId = this.store.addRecord( rec );
			// A non-positive id means the add failed: the store's message is kept, and both the
			// name and the full XML are sent to the error log.
			if ( recId <= 0 ) {
		    	this.error = this.store.error;
		    	ScrollmizPlayerMidlet.errorLog.send( name );
		    	ScrollmizPlayerMidlet.errorLog.send( xml );
			}
		}
		catch ( Exception exc ) {
	    	this.error = exc.toString();
		}
		return recId;
    }
	
    public final int
    updateDocument( MailMessage doc ) {
		byte[]	rec;
		int		recId = -1;
		
		try {
	    	// The record is looked up by name and then replaced in full; the id that setRecord
	    	// returns is passed back.
	    	recId = this.store.findRecord(
				"SCROLLMIZ",
				"TEXT",
				doc.getField( "TEXT", "HEADER", "NAME" ) );
	    	rec = RecordFormat.buildRecord(
				"SCROLLMIZ",
				"TEXT",
				doc.getField( "TEXT", "HEADER", "NAME" ),
				doc.document.serialize() );
	    	recId = this.store.setRecord( recId, rec );
	    	if ( recId <= 0 ) this.error = this.store.error;
		}
		catch ( Exception exc ) {
	    	this.error = exc.toString();
		}
		return recId;
    }
    
    public final boolean
    removeDocument( String category, String name ) {
		boolean		removed = false;
		int			recId;
	
		try {
			// findRecordId yields -1 when no record matches, and the result of deleteRecord alone
			// decides the return value.
			recId = findRecordId( name );
			removed = this.store.deleteRecord( recId );
	    	if ( removed == false ) this.error = this.store.error;
		}
		catch ( Exception exc ) {
	    	this.error = exc.toString();
		}
		return removed;
    }
	
    public final int
    findRecordId( String name ) {
		RecordEnumeration	elements = null;
		int					id = -1;
		
		try {
			elements = this.store.enumerateRecords( "SCROLLMIZ", "TEXT", name );
			// When several records share a name, only the first id the enumeration yields is
			// returned.
			if ( elements != null && elements.hasNextElement() ) {				// elements matching name
		    	id = elements.nextRecordId();
			}
		}
		catch ( Exception exc ) {
	    	this.error = exc.toString();
		}
		return id;
    }	
    
    private Vector
    readAllNames() {
		RecordEnumeration	elements = null;
		Vector				values = new Vector();
		int					cnt;

		try {
		    elements = this.store.enumerateRecords();
		    cnt = elements.numRecords();
					// An empty store gives an empty vector, while an exception gives null, which
					// hasDocument treats as not found.
					if ( cnt <= 0 ) return values;
		    while ( elements.hasNextElement() ) {     
				byte[] rec = elements.nextRecord();
				if ( rec.length > 0 ) {
		    		values.addElement(
						RecordFormat.getDescription( rec ) );
				}
	    	}
		}
		catch ( Exception exc ) {
	    	this.error = exc.toString();
	    	return null;
		}
		return values;
    }

    public final Vector
    listRecordIds() {
		RecordEnumeration	elements;
		Vector				values = new Vector();
		int					recId, cnt;

		try {
		    elements = this.store.enumerateRecords();
		    cnt = elements.numRecords();
			if ( cnt <= 0 ) return values;
		    while ( elements.hasNextElement() ) {     
				recId = elements.nextRecordId();
				if ( recId > 0 ) values.addElement( new Integer( recId ) );
				}
		}
		catch ( Exception exc ) {
	    	this.error = exc.toString();
	    	return null;
		}
		return values;
    }
    
    public final boolean
    hasDocument( String name ) {
		Vector		values = this.readAllNames();
		String		value;
		boolean		found = false;
		
		if ( values == null ) return false;
		if ( values.size() > 0 )	{
			for ( int i = 0; i < values.size(); i++ ) {
				value = (String)values.elementAt( i );
				// Names compare without regard to case, so "Notes" matches a stored "NOTES"; a
				// null name throws.
				if ( name.toLowerCase().equals( value.toLowerCase() ) ) {
					found = true;
					break;
				}
			}
		}
		return found;
    }

    public final int
    openStore() {
		int		cnt;
		
		if ( this.store.open( true ) == false ) {
			// -1 marks a failed open, so a result of 0 means the store opened but is empty.
			cnt = -1;
		}
		else {
			cnt = this.store.getRecordCount();
		}
		return cnt;
    }

    public final boolean
    isOpen() {
    	return this.store.close();
    }
    
    public final boolean
    clearStore() {
		int				counter;
		int				cnt;
		int				recordId;
		Vector			recList;

		counter = 0;
		try {
			cnt = this.openStore();
			// A count of zero or below, including an empty store, closes the store and returns
			// false.
			if ( cnt <= 0 ) {
				this.isOpen();
				return false;
			}
			recList = this.listRecordIds();
			if ( recList.size() > 0 ) {
	    		for ( int i = 0; i < recList.size(); i++ ) {
		    	    recordId = ((Integer)recList.elementAt(i)).intValue();
		    	    // The result of each delete is not checked, so one failed delete does not stop
		    	    // the loop.
		    	    this.store.deleteRecord( recordId );
				}
			}
			this.isOpen();
		}
		catch ( Exception exc ) {
	    	this.error = exc.toString();
	    	return false;
		}
		return true;		// done
    }
    
    public final boolean
    closeStore() {
		try {
	    	// true is returned even when close throws; the exception only lands in error.
	    	this.store.close();
		}
		catch ( Exception exc ) {
	    	this.error = exc.toString();
		}
		return true;				// off
    }
}
