package com.adventnet.nms.util;

public class CommonUtilCarrier{

    private static NmsCommonUtil commonUtil=null;
    public static void setInstance(NmsCommonUtil pool){
        commonUtil=pool;
    }
    public static NmsCommonUtil getInstance(){
        return commonUtil;
   }

}
