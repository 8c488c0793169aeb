package com.adventnet.nms.util;

public class CommonUtilCarrier{

    private static NmsCommonUtil commonUtil=null;
    public static void setInstance(NmsCommonUtil pool){
        commonUtil=pool;
    }
    /** The one that was set; in the server, where none is set, the server's own. */
    public static NmsCommonUtil getInstance(){
        // Falls back to a ServerCommonUtil once; a later setInstance replaces it.
        if(commonUtil == null)
            commonUtil = new ServerCommonUtil();
        return commonUtil;
   }

}
