/*
 * Reports whether an optional library jar has been placed in the server's lib/ext folder and
 * whether its class can be loaded, as a table of status values, messages and image paths. The four
 * check methods fix a jar name and a class name and delegate to checkAndProvideDriverStatus, and
 * main runs the same check from the command line.
 */
package com.adventnet.appmanager.util;

import java.io.File;
import java.util.Hashtable;

public class DriverChecker{
        /**
         * Status codes stored as strings under the result key: 3 means the class loads, and 2
         * means the jar exists but its class does not load.
         */
        public static int DRIVERS_PRESENT = 0;
        public static int DRIVERS_NOT_PRESENT = 1;
        public static int DRIVERS_UPLOADED_BUT_NEEDS_RESTART = 2;
        public static int ALL_REQUISITES_MET = 3;
        private static String AM_HOME_DIR = null;
        static{
                try{
                        // Resolves the parent of the working directory to an absolute path with a
                        // trailing separator; jar lookups are built under it as lib/ext/<jar>.
                        AM_HOME_DIR = new File(".." + File.separator).getCanonicalPath()+File.separator;
                }catch(Exception e){
                }
        }
        public static Hashtable checkAndProvideDB2CCDriverStatus(){
                String jarName = "jcc-12.1.3.0.jar";
                String className = "com.ibm.db2.jcc.DB2Driver";
                return checkAndProvideDriverStatus(jarName,className);
        }

        public static Hashtable checkAndProvideSSH2JarOneStatus(){
                String jarName = "sshtools-j2ssh-0.0.4-alpha.jar";
                String className = "com.sshtools.j2ssh.SshServer";
                return checkAndProvideDriverStatus(jarName,className);
        }

        public static Hashtable checkAndProvideSSH2JarTwoStatus(){
                String jarName = "jaxb-rt-1.0-ea.jar";
                String className = "javax.xml.bind.NullValueException";
                return checkAndProvideDriverStatus(jarName,className);
        }

        public static Hashtable checkAndProvideCryptixJarStatus(){
                // The class name comes from the SecurityProvider system property. When that
                // property is unset, Class.forName throws an exception that is caught, so the
                // class counts as absent and className is reported as null.
                String className = System.getProperty("SecurityProvider");
                String jarName = "cryptix-jce-provider.jar";
                return checkAndProvideDriverStatus(jarName,className);
        }

        public static Hashtable checkAndProvideDriverStatus(String jarName,String className){
                boolean jarPresent = new File(AM_HOME_DIR+"lib"+File.separator+"ext"+File.separator+jarName).exists();
                boolean classPresent = false;
                try{
                        // Class.forName loads and initializes the class in the current loader. A
                        // missing class raises ClassNotFoundException or NoClassDefFoundError, and
                        // both are caught, leaving classPresent false.
                        Class.forName(className);
                        classPresent = true;
                }catch(Exception | NoClassDefFoundError e){
                }

                // Example: a present jar with an absent class gives result 2 and the message Jar
                // has been uploaded. Server needs restart. An absent jar with an absent class
                // gives result 1 plus a link entry.
                Hashtable result = new Hashtable();
                result.put("jarName",jarName);
                if(className == null){
                        className = "null";
                }
                result.put("className",className);
                String message = "";
                if(jarPresent){
                        message = "Jar has been uploaded.";
                        result.put("result",""+DRIVERS_PRESENT);
                        result.put("jarStatusImage","/images/prereq_configured.gif");
                        result.put("message", message);
                }else if(!jarPresent){
                        message = "Jar has not been uploaded.";
                        result.put("result",""+DRIVERS_NOT_PRESENT);
                        result.put("jarStatusImage","/images/prereq_notconfigured.gif");
                        result.put("message", message);
                }
                // The class check overrides the jar result. A class that loads means requisites
                // are met even with no jar file; a class that does not load reports that a
                // restart is needed only when the jar is present.
                if(classPresent){
                        result.put("result",""+ALL_REQUISITES_MET);
                        result.put("message", "Settings for "+jarName+" complete");
                        result.put("classStatusImage","/images/prereq_configured.gif");
                }
                else{
                        if(!jarPresent){
                                result.put("link", "HelpLinkToBeAdded");
                        }else{
                                result.put("result",""+DRIVERS_UPLOADED_BUT_NEEDS_RESTART);
                                result.put("message", message+" Server needs restart");
                        }
                        result.put("classStatusImage","/images/prereq_notconfigured.gif");
                }

                return result;

        }

        public static void main(String[] args){
                // Expects exactly a jar name and a class name; otherwise it prints usage and
                // returns without checking.
                if(args.length != 2){
                        System.out.println(" Usage java com.adventnet.appmanager.util.DriverChecker <jarName> <className>");
                        return;
                }
                System.out.println("Driver Status is .... \n "+checkAndProvideDriverStatus(args[0],args[1]));
        }


}
