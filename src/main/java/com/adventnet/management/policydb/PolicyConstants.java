package com.adventnet.management.policydb;

/**
 * A Constants file for all the Policy related stuff
 *
 */

interface PolicyConstants {


	/**
	 * Identifier string for the policy client.
	 */
	public static final String POLICYID                    = "POLICY_CLIENT";



	/**
	 * Status codes kept apart from the message codes below.
	 */
	public static final int READY                                   = 100;
	public static final int ERROR                                   = 89;
	public static final int INFO                                   = 90;






	//generic
	public static final int POLICY_LIST_ALL                        = 15; //All Policies Datas to be sent from Server
	public static final int SEND_POLICY_PROPERTIES                 = 16; //Properties of each Policy to be sent from server
	public static final int EXECUTE_QUERY                          = 17; //Query Execution by Client
	public static final int QUERY_RESULTS                          = 18; //Query Executed Results to be sent from Server
	public static final int MODIFY_POLICY_PROPERTIES               = 19; //Properties of each Policy to be modified from client
	public static final int EXECUTE_POLICY_ON_TARGETS              = 20; //Execute the macro or object
	public static final int ADD_NEW_POLICY                         = 21; //Adding New Policy from client
	public static final int FILL_ADD_POLICY_COMBO                  = 22;
	public static final int SEND_ADDED_OBJECT_PROPERTIES           = 23;
	public static final int LIST_ALL_GROUP                         = 24; //policy groups to be used
	public static final int COLOR_ATTRIBUTES                       = 25; //Color attributes to be sent from Server
	public static final int SEND_STOP_REQUEST                      = 26; //Stopping the Policy
	public static final int SEND_DELETE_REQUEST                    = 27; //Deleting the Policy
	public static final int FOR_ADDING_POLICY                      = 28; //Done for identifying whther the objs to be sent is for adding policy or not
    public static final int TABLE_UPDATION                         = 29; //Tabel updations to be sent from Server
    public static final int GET_TIMEVECTOR_POLICYOBJECT            = 30; //get the timevector/PolicyObject for adding policy from server.
    public static final int STORE_TIMEVECTOR_POLICYOBJECT          = 31; //store the timevector/PolicyObject on the client side.
    public static final int COLOR_UPDATION                         = 36; //Sending the updated color properties from Server

    //For handling Policy status
    public static final int POLICY_SCHEDULED                       = 32; //For scheduling the policy
    public static final int POLICY_DISABLED                        = 33; //For disabling the policy
    public static final int POLICY_ENABLED                         = 34; //For enable the policy



}
