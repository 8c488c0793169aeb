/*
 * Loads every row of the TPIServiceMapping table and wraps each one in a TPIServiceMap built from
 * its ID, PRODUCTNAME, HANDLERCLASS and SERVICECLASS columns. The rows are read through the DB
 * handler of the service passed in, and the class is reached through a single lazily created
 * instance.
 */
package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceMap;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* This class is used to interact with the DataBase to get the classes name required to perform other functioning 
* */

public class TPIServiceDao {

	private static TPIServiceDao handle = null;

	public static TPIServiceDao getInstance() {

		if (handle == null) {

			synchronized (TPIServiceDao.class) {

				handle = new TPIServiceDao();
			}
		}

		return handle;
	}

	/**
	 * Never throws. On any failure it logs at INFO and returns the rows converted so far; a null
	 * query result throws at the loop and yields an empty list.
	 */
	public List<TPIServiceMap> getAllTPIServiceMapping(TPIService tpiServiceObj){
	    
	    List<TPIServiceMap> listOfTPIServices = new ArrayList<>();
	    try{
	        
		   List<Map<String,Object>> tpiServicesObjectList = tpiServiceObj.getDBHandler().queryRecord("TPIServiceMapping", tpiServiceObj);
		   TPIServiceMap eachTPIServiceMap = null;
		   for(Map<String,Object> eachTPIServiceObject : tpiServicesObjectList){
		       // ID must come back as a Long; any other type fails the cast and ends the loop
		       // through the catch.
		       eachTPIServiceMap = new TPIServiceMap((Long)eachTPIServiceObject.get("ID") , (String)eachTPIServiceObject.get("PRODUCTNAME") , (String)eachTPIServiceObject.get("HANDLERCLASS") , (String)eachTPIServiceObject.get("SERVICECLASS"));
		       listOfTPIServices.add(eachTPIServiceMap);
		   }
		   
		} catch(Exception exp) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).log(Level.INFO, "Error while performinggetAllTPIServiceMapping - TPIServiceDao");
		}
		return listOfTPIServices;
	}

}
