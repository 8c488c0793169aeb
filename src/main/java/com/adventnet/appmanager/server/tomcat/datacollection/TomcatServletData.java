/*
 * Holds one sample of per-URI request statistics for a monitored resource and converts it to and
 * from a Properties map of strings. getProperties starts from the superclass map and adds each
 * field as a decimal string. setProperties removes those same keys and parses them back, so a map
 * written by one instance can repopulate another. The key joins the resource ID with the inherited
 * collection time.
 */
package com.adventnet.appmanager.server.tomcat.datacollection;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.Properties;

public class TomcatServletData extends ApplnData {


        private  int resourceID;
        private  String context;
        private  String URI;
       /**
        * The counters are plain longs with no unit conversion here; whatever value is set is
        * written out and parsed back unchanged.
        */
       private  long RequestPerSecond;
       private  long AvgResponseTime;
       private  long TotalBytes;
       private  long AvgBytesPerSecond;
       private  long TotalRequests; 
        private long TotalResponseTime;
       private  long collectionTime;

    public  void setresourceID(int id){
        this.resourceID=id;
    }
    public  int getresourceID(){
        return resourceID;
    }
    public  void setcontext(String con){
        this.context=con;
    }
    public  String getcontext(){
        return context;
    }
  public  void setURI(String con){
        this.URI=con;
    }
    public  String getURI(){
        return URI;
    }
    public  void setRequestPerSecond(long  mem){
        this.RequestPerSecond=mem;
    }
    public  long getRequestPerSecond(){
        return RequestPerSecond;
    }
   public  void setAvgResponseTime(long  mem){
        this.AvgResponseTime=mem;
    }
    public  long getAvgResponseTime(){
        return AvgResponseTime;
    }
    public  void setTotalBytes(long  mem){
        this.TotalBytes=mem;
    }
    public  long getTotalBytes(){
        return TotalBytes;
    }
    public  void setAvgBytesPerSecond(long mem){
        this.AvgBytesPerSecond=mem;
    }
    public  long getAvgBytesPerSecond(){
        return AvgBytesPerSecond;
    }
  public  void setTotalRequests(long  mem){
        this.TotalRequests=mem;
    }
    public  long getTotalRequests(){
        return TotalRequests;
    }
  public  void setTotalResponseTime(long  mem){
        this.TotalResponseTime=mem;
    }
    public  long getTotalResponseTime(){
        return TotalResponseTime;
    }
    
    public  void setcollectionTime(long time){
        this.collectionTime=time;
    }
    public long getcollectionTime(){
        return  collectionTime;
    }
    public  String getKeyName() {
        // Joins the resource ID and getCollectionTime() with a tab, so 7 and 1000 give "7\t1000".
        // getCollectionTime() with a capital C is not declared in this class, so it resolves to an
        // ApplnData method rather than getcollectionTime() above.
        return  getresourceID()+"\t"+getCollectionTime();
    }

    public  String getKey() {
        // Returns the same tab-joined string as getKeyName.
        return  getresourceID()+"\t"+getCollectionTime();
    }
    

    public void setProperties(Properties p) {
        // Each recognised key is removed from p as it is read, so the caller's map is changed and
        // only unrecognised keys are left in it. A missing key leaves that field at its current
        // value.
        String s=null;
        // Values are cast to String, so a non-String value throws ClassCastException. A
        // non-numeric string throws NumberFormatException, and any earlier fields stay assigned.
        if((s=(String) p.remove("resourceID"))!=null){this.resourceID=Integer.parseInt(s);}
        if((s=(String) p.remove("context"))!=null){this.context=s;}
        if((s=(String) p.remove("URI"))!=null){this.URI=s;}
        if((s=(String) p.remove("RequestPerSecond"))!=null){this.RequestPerSecond=Long.parseLong(s);}
        if((s=(String) p.remove("TotalRequests"))!=null){this.TotalRequests=Long.parseLong(s);}
        if((s=(String) p.remove("AvgResponseTime"))!=null){this.AvgResponseTime=Long.parseLong(s);}
        if((s=(String) p.remove("TotalBytes"))!=null){this.TotalBytes=Long.parseLong(s);}
        if((s=(String) p.remove("AvgBytesPerSecond"))!=null){this.AvgBytesPerSecond=Long.parseLong(s);}
        if((s=(String) p.remove("TotalResponseTime"))!=null){this.TotalResponseTime=Long.parseLong(s);}
        if((s=(String) p.remove("collectionTime"))!=null){this.collectionTime=Long.parseLong(s);}
    }

    /**
     * This adds this class's fields on top of the superclass properties, the counters as decimal
     * strings, that setProperties parses back.
     */
    public Properties getProperties() {
        // A null context or URI is skipped because Properties cannot hold null values, so a later
        // setProperties finds no key and keeps whatever context or URI it already had.
        Properties p=super.getProperties();
        p.setProperty("resourceID",String.valueOf(resourceID));
        if(context!=null){p.setProperty("context",context);}
        if(URI!=null){p.setProperty("URI",URI);}
    p.setProperty("RequestPerSecond",String.valueOf(RequestPerSecond));
    p.setProperty("TotalRequests",String.valueOf(TotalRequests));
    p.setProperty("TotalResponseTime",String.valueOf(TotalResponseTime));
    p.setProperty("TotalBytes",String.valueOf(TotalBytes));
    p.setProperty("AvgBytesPerSecond",String.valueOf(AvgBytesPerSecond));
    p.setProperty("AvgResponseTime",String.valueOf(AvgResponseTime));
    p.setProperty("collectionTime",String.valueOf(collectionTime));
        return p;
    }



}
