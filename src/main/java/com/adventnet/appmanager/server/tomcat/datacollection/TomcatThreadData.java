/*
 * Holds one sample of thread-pool counts (busy, current, maximum spare and maximum threads) for a
 * resource and round-trips it through a Properties map of decimal strings. getProperties writes
 * every field on top of the superclass map, and setProperties removes and parses the same keys.
 * The key joins the resource ID with the inherited collection time.
 */
package com.adventnet.appmanager.server.tomcat.datacollection;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.Properties;

public class TomcatThreadData extends ApplnData {


        private  int resourceID;
        private  long busythreads;
        private  long currentthreads;
        private  long maxsparethreads;
      private  long maxthreads;
        private  long collectionTime;

    public  void setresourceID(int id){
        this.resourceID=id;
    }
    public  int getresourceID(){
        return resourceID;
    }
  
    public  void setbusythreads(long  mem){
        this.busythreads=mem;
    }
    public  long getbusythreads(){
        return busythreads;
    }
   public  void setcurrentthreads(long  mem){
        this.currentthreads=mem;
    }
    public  long getcurrentthreads(){
        return currentthreads;
    }
    public  void setmaxsparethreads(long  mem){
        this.maxsparethreads=mem;
    }
    public  long getmaxsparethreads(){
        return maxsparethreads;
    }
    public  void setmaxthreads(long mem){
        this.maxthreads=mem;
    }
    public  long getmaxthreads(){
        return maxthreads;
    }
  
    
    public  void setcollectionTime(long time){
        this.collectionTime=time;
    }
    public long getcollectionTime(){
        return  collectionTime;
    }
    public  String getKeyName() {
        // Tab-joins the resource ID and getCollectionTime(), so 3 and 500 give "3\t500". The
        // capitalised getCollectionTime() is inherited and is not the getcollectionTime() declared
        // above.
        return  getresourceID()+"\t"+getCollectionTime();
    }

    public  String getKey() {
        return  getresourceID()+"\t"+getCollectionTime();
    }
    

    public void setProperties(Properties p) {
        // Keys are removed from p as they are parsed. An absent key leaves its field unchanged,
        // and a non-numeric value throws NumberFormatException partway through.
        String s=null;
        if((s=(String) p.remove("resourceID"))!=null){this.resourceID=Integer.parseInt(s);}
        if((s=(String) p.remove("busythreads"))!=null){this.busythreads=Long.parseLong(s);}
        if((s=(String) p.remove("maxthreads"))!=null){this.maxthreads=Long.parseLong(s);}
        if((s=(String) p.remove("currentthreads"))!=null){this.currentthreads=Long.parseLong(s);}
        if((s=(String) p.remove("maxsparethreads"))!=null){this.maxsparethreads=Long.parseLong(s);}
        if((s=(String) p.remove("collectionTime"))!=null){this.collectionTime=Long.parseLong(s);}
    }

    public Properties getProperties() {
        // All six fields are primitives, so every key is always written, with 0 for a field that
        // was never set.
        Properties p=super.getProperties();
        p.setProperty("resourceID",String.valueOf(resourceID));
    p.setProperty("busythreads",String.valueOf(busythreads));
    p.setProperty("maxthreads",String.valueOf(maxthreads));
    p.setProperty("currentthreads",String.valueOf(currentthreads));
    p.setProperty("maxsparethreads",String.valueOf(maxsparethreads));
    p.setProperty("collectionTime",String.valueOf(collectionTime));
        return p;
    }



}
