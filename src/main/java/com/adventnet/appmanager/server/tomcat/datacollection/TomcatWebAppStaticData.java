/*
 * Identifies a static web resource by resource ID, context and URI, and converts these three
 * values to and from a Properties map whose context key is spelled "Context".
 */
package com.adventnet.appmanager.server.tomcat.datacollection;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.Properties;

public class TomcatWebAppStaticData extends ApplnData {

        private int resourceID;
        private String  context;
        private String  URI;

    public  void setresourceID(int id){
        this.resourceID=id;
    }
    public  int getresourceID(){
        return resourceID;
    }
    public  void setcontext(String  con){
        this.context=con;
    }
    public  String getcontext(){
        return context;
    }
    public  void setURI(String  con){
        this.URI=con;
    }
    public  String getURI(){
        return URI;
    }
    public  String getKeyName() {
        // Tab-joins ID, context and URI, as in "7\t/shop\t/index.jsp"; a null part appears as
        // "null".
        return  getresourceID()+"\t"+getcontext()+"\t"+getURI();
    }

    public  String getKey() {
        return  getresourceID()+"\t"+getcontext()+"\t"+getURI();
    }
    

    public void setProperties(Properties p) {
        String s=null;
        if((s=(String) p.remove("resourceID"))!=null){this.resourceID=Integer.parseInt(s);}
        if((s=(String) p.remove("Context"))!=null){this.context=s;}
         if((s=(String) p.remove("URI"))!=null){this.URI=s;}
    }

    public Properties getProperties() {
        Properties p=super.getProperties();
        p.setProperty("resourceID",String.valueOf(resourceID));
    
    // context and URI must be non-null here, since Properties.setProperty throws
    // NullPointerException for a null value.
    p.setProperty("Context",context);
     p.setProperty("URI",URI);
    
        return p;
    }



}
