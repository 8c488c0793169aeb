/*
 * Gets a topology session by looking up its EJB home in the naming context from the base class,
 * creating a remote bean, and wrapping it in an InterTopoSessionBean so callers receive a local
 * TopoSessionBean. Any failure prints a stack trace and returns null.
 */
package com.adventnet.nms.fe.topo.ejb;

import com.adventnet.nms.fe.common.ejb.CustomSessionRemote;
import com.adventnet.nms.fe.common.ejb.EJBCommonSessionNarrower;

import javax.naming.Context;

public class EJBTopoSessionNarrower extends EJBCommonSessionNarrower {

    public Object getInstance() {
       
        try {
            
            Context ctx =  super.initialize(); 
                                                        
            Object serverObj =    ctx.lookup("TopoSessionBean"); 

                           
            TopoSessionHome home = (TopoSessionHome)serverObj;                   
    
            TopoSessionRemote ejbobject = home.create();
            
            // Calls getData once with null criteria before wrapping; any exception is swallowed,
            // so creation continues either way.
            try{
                ((CustomSessionRemote)ejbobject).getData(null);
            }catch(Exception e){
                
            }
            
            return new InterTopoSessionBean(ejbobject);   
            
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
