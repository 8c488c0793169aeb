package com.adventnet.adaptors.html;

public class ApacheServerImpl implements HttpServerInterface{
  
  private boolean authentication = true;
  private int port = 8030;
  private boolean isStarted = false;
  
  /**
   * Leaves the field defaults in place, so authentication stays on and the port stays 8030 until
   * changed.
   */
  public ApacheServerImpl(){
  }
  
  /**
   * The caller's port and authentication flag replace the defaults, and isStarted still starts out
   * false.
   */
  public ApacheServerImpl(int port, boolean authentication){
    this.port = port;
    this.authentication = authentication;
  }
  
  // FIXME setConfigFileName implementation
  public void setConfigFileName(String cf){
    
  }
  //FIXME getConfigFileName implementation
  public String getConfigFileName(){
    return null;
  }
  
  /**
   * Returns a fixed placeholder port; the configured port is not used yet.
   */
  public Integer getPort(){
    //FIXME: return port
      return new Integer(9090);
  }
  
  public void setPort(Integer webServerPort) throws Exception{
  }
  
  public void setPort(int webServerPort){
    //FIXME: set port
  }
  
  /**
   * Replaces the flag that the constructors set, with no check on whether the server has started.
   */
  public void setAuthentication(boolean val){
      authentication = val;
  }
  
  public boolean isAuthentication(){
      return authentication;
  }
  
  //FIXME addUserImplementation
  public void addUser(String userName, String password){
  }
  
  //FIXME startHttpServerImplementation
  public void startHttpServer() throws Exception{
      
  }
  
  //FIXME stopHttpServerImplementation
  public void stopHttpServer() throws Exception{
  }
  
  //FIXME restartHttpServerImplementation
  public void restartHttpServer() throws Exception{}
  
  
}
