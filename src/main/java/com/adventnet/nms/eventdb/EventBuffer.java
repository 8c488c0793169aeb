package com.adventnet.nms.eventdb;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Buffers events in a vector. When the buffer is full and nobody is
 * reading it, the vector is serialized to a file under the root
 * directory; readers take the buffer from memory or from that file.
 */
public class EventBuffer {

    private Vector tl1Vector;
    private static Vector fileHandle = new Vector();
    private static Hashtable bufferHandle = new Hashtable(10,10);
    /**
     * Capacity of one buffer; the 2001st store is refused and triggers serialization.
     */
    private int size = 2000;
    private String name;
    private boolean stillWriting = false;
    private boolean beingRead = false;
    private int readCount = 0;
     
    /**
     * Not read by these classes; waiting loops check EventStore.shutDownFlag instead.
     */
    static boolean shutDownFlag=false;


    /**
     * Each new buffer is queued by name in creation order and registered in the in-memory table so
     * readers can find it before it reaches disk.
     */
    public EventBuffer(String fileName) {

	this.tl1Vector = new Vector(this.size);
	this.stillWriting = true;
        this.name = fileName;
	fileHandle.addElement(fileName);
	bufferHandle.put(fileName,this);
    }

    public EventBuffer() {
    }
    public boolean storeEvent(Event item) {

	// Once full, writing ends and false is returned; the refused event is not stored here.
	if(this.tl1Vector.size() >= this.size) {
	    this.stillWriting=false;
	    this.endWriting();
	    return false;   
	}
	saveEvent(item);
        return true;
    }   
    /**
     * Appends the event to the in-memory buffer.
     */
    private void saveEvent(Event item) {
        this.tl1Vector.addElement(item);
    }

    private void endWriting(){
	// A buffer already being read stays in memory and is not written to disk.
	if(!this.beingRead) {
            serializeBuffer();
        }
    }
    
    private void  serializeBuffer(){
	    ObjectOutputStream os = null;
	    FileOutputStream fos=null;
	    boolean written = false;

	    try{
		File fd =new File(PureUtils.rootDir +this.name); 
		fos = new FileOutputStream(fd);

		os = new ObjectOutputStream(fos);
		os.writeObject(tl1Vector);
		os.flush();
		written = true;

            }catch(Exception e){
		e.printStackTrace();

	    }finally{
		try{	
		    if(fos != null){
			fos.close();	
		    }

		    if(os != null){
			os.close();	
		    }	
		}catch(Exception ex){
		    ex.printStackTrace();
		}
	    }

	    // After successful serialization the buffer leaves the in-memory table, so readers load it
	    // from the file.
	    if(written) {
		bufferHandle.remove(this.name); 	
	    }
	    os = null;
	    fos = null;
    }


    public void printProperties() {

	System.out.println(" TIME ==" + System.currentTimeMillis() 
	       + " name ==" + this.name + "  stillWriting ==" 
	       + this.stillWriting + " VectorHandle ==" 
	       + fileHandle + "  hashtable ==" + bufferHandle
	       + " beingRead ===" + this.beingRead 
	       + " readCount =" + this.readCount); 
    }
    
    public static EventBuffer  getBuffer(String eventFileDir){
	
	EventBuffer q =null;
	ObjectInputStream is=null; 
	FileInputStream fis =null;


	// The oldest queued name takes precedence over the argument, so buffers are read in creation
	// order.
	if(fileHandle.size() > 0) {
	    eventFileDir = (String)fileHandle.remove(0);
	    q = (EventBuffer)bufferHandle.get(eventFileDir);
        }

	try {
	    // If the buffer is no longer in memory it is loaded from its file; a missing file gives
	    // null.
	    if(q == null) {
		File fd =new File(PureUtils.rootDir + eventFileDir);
		if(!fd.exists()) {
		    q=null;
                    fd=null;
		    return q;
		}
		q = new EventBuffer();
		
		fis=new FileInputStream(fd);

		is = new ObjectInputStream(fis);
		q.tl1Vector = (Vector)is.readObject();
		q.name =  eventFileDir;
		q.beingRead = true;
            }else{
		q.beingRead = true;
	    }
        }catch(Exception ex){
            ex.printStackTrace();
	}finally{
	    try{
		if(fis != null){
		    fis.close();	
	        }

		if(is != null){
		    is.close();	
		}	
	    }catch(Exception ex){
		ex.printStackTrace();
	    }

	    is=null;
	    fis=null;
	}

	return q;
    }	

    /**
     * Gets the next event from this buffer, waiting while the
     * buffer is still being written.
     *
     * @return Event The next Event object, or null when the buffer
     *               is exhausted or the store is shutting down.
     */
    public Event retrieveEvent() {

	if(tl1Vector == null) {
	    return null;
        }

	// While the writer may still add events, the reader polls every 100 ms at the end of the
	// vector instead of finishing.
	while((this.readCount == this.tl1Vector.size()) && (this.stillWriting)) {
	    try {
        	if(!EventStore.shutDownFlag) {
                    Thread.sleep(100);
		} else {
	            return null;
		}
	     }catch(Exception e) {

	     }
        }

        // Reaching the end after writing stops means the buffer is exhausted: its file is deleted
        // and it leaves the table.
        if(this.readCount == this.tl1Vector.size()) {
	    this.beingRead = false;
            endReading();
            bufferHandle.remove(this.name);
            return null;
        }

        return returnEvent();
    }

    void endReading() {

        try {

            File fd = new File(PureUtils.rootDir + this.name);
            if(!fd.exists()) {
                 fd = null;
                 return;
            }

            fd.delete();
            fd=null;

        } catch(Exception ex1) {
            System.err.println(NmsUtil.GetString("Delete failed: ") + ex1);
            ex1.printStackTrace();
        }
    }

    private Event returnEvent() {
        // Advances the read position after fetching, so each event is returned once.
        return (Event)this.tl1Vector.elementAt(this.readCount++);
    }
}
