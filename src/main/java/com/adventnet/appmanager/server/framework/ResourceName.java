/*
 * Parses a name of the form <host>_<servicetype>_<port>, after dropping a leading IF-, into host,
 * service type and port fields that the setters can later overwrite; main parses its first
 * argument and prints the result.
 */
package com.adventnet.appmanager.server.framework;

public class ResourceName{
    
    private int port;
    private String serviceType;
    private String hostName;
    
    public ResourceName(String name){
        
        if(name == null){
            throw new IllegalArgumentException("Name cannot be null");
        }
        // Names without the "IF-" prefix are used as they are.
        String nameWithoutIF=name;
        if(name.startsWith("IF-")){
            nameWithoutIF = name.substring(3);
        }
        // Should be <IP>_<SERVICETYPE>_<PORT>
        
        String tmpStr = nameWithoutIF.substring(nameWithoutIF.lastIndexOf('_') + 1,nameWithoutIF.length());
        port = Integer.parseInt(tmpStr);

        tmpStr = nameWithoutIF.substring(0,nameWithoutIF.lastIndexOf('_') );

        serviceType = tmpStr.substring(tmpStr.lastIndexOf('_') + 1);

        // A name with fewer than two underscores throws StringIndexOutOfBoundsException here or at
        // the earlier cut, and a non-numeric port throws NumberFormatException first.
        tmpStr = tmpStr.substring(0,tmpStr.lastIndexOf('_') );

        hostName = tmpStr;
    }
   
    public String getHostName(){
       return hostName;
    }
    
    public void setHostName(String hostName){
        this.hostName = hostName;
    }
    
    public int getPort(){
        return port;
    }
    public void setPort(int port){
        this.port = port;
    }
    
    public String getServiceType(){
        return serviceType;
    }
    
    public void setServiceType(String serviceType){
        this.serviceType = serviceType;
    }
    
    @Override
    public String toString(){
    
        return "HostName : "+hostName+" Port : "+port+" ServiceType : "+serviceType;
    }
    
    public static void main(String[] s){
        
        ResourceName rn = new ResourceName(s[0]);
        System.out.println(rn);
    }
    
}
