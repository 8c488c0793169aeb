package com.adventnet.nms.provisioning.messaging;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * StubGenerator looks up a user-defined extensionAPIImpl class and constructs 
 * a stub for that corresponding extensionAPIImpl and compiles it using the 
 * JDK's compiler API (javax.tools) 
 *
 */
public class StubGenerator 
{
    private StringBuffer buffer=new StringBuffer();
    private boolean keepTheFile=false;
    private String classpath=System.getProperty("prov.classpath");
    private String destDir=System.getProperty("user.dir")+"/classes";
    private boolean isJMS=false;

  private void usage()
    {
        System.out.println("Usage: StubGenerator <arguments>");
        System.out.println(" ");
        System.out.println("where arguments include:");
        System.out.println("    -className <extensionAPIImpl>  Specify the fully Qualified extensionAPIImpl className");
        System.out.println("    -extensionName <extensionName> Specify the extensionName for the corresponding extensionAPIImpl\n                                   Specified in the ProvisioningExtensions.xml file");
        System.out.println("    -mode <JMS/Session>            Specify whether to create JMS stub or Session stub");
        System.out.println("    -d <directory>                 Specify where to place generated class files");
        System.out.println("    -keep                          Do not delete intermediate generated source files");  
        System.exit(1);
    }
    
    private void checkArgs(String args[]) {
        if (args.length<6)
        {
            usage();
        }
    }

    public static void main(String args[]) 
    {   
        StubGenerator obj= new StubGenerator();
        obj.checkArgs(args);
        obj.createStub(args);
    }
    
    private void createStub(String args[]) {
        String className=null;
        String extName=null;
        String mode=null;
        try
        {
            try{
                for(int i=0;i<args.length;i++)
                    {
                        if(args[i].equalsIgnoreCase("-className")){
                            i++;
                            className=args[i];
                        }
                        else if (args[i].equalsIgnoreCase("-extensionName")) {
                            i++;
                            extName=args[i];
                        }
                        else if(args[i].equalsIgnoreCase("-mode"))
                        {
                            i++;
                            mode=args[i];
                            if(mode.equalsIgnoreCase("JMS"))
                            {
                                isJMS=true;
                            }
                            else if(mode.equalsIgnoreCase("Session"))
                            {
                                isJMS=false;
                            }
                            else
                            {
                                usage();
                            }
                        }
                        else if(args[i].equalsIgnoreCase("-d")){
                            i++;
                            destDir=args[i];
                            File outDir = null;
                            outDir = new File(destDir);
                            if (!outDir.exists()==true) {
                                System.out.println(destDir+" does not exist");
                                System.exit(1);
                            }
                        }
                        else if(args[i].equalsIgnoreCase("-keep")){
                            keepTheFile=true ;
                        }
                        else usage();
                    }
            }
            catch(Exception e)
            {
                System.err.println(" Input is not sufficient ");
                usage();
            }
            if(className == null || extName == null || mode == null)
                usage();
            Class extensionClass = null;           
            extensionClass = Class.forName (className);
            Class extensionSuperClass=null;
            extensionSuperClass=loadClassOrFail("com.adventnet.nms.provisioning.ext.GenericExtension");
            // The proxy class is only loaded when the first check fails
            if(!(extensionSuperClass.isAssignableFrom (extensionClass)) && !(loadClassOrFail("com.adventnet.nms.fe.provisioning.GenericExtensionProxy").isAssignableFrom(extensionClass)))
            {
                System.err.println(className+ " is not a subClass of "+ "com.adventnet.nms.provisioning.ext.GenericExtension"+" or "+"com.adventnet.nms.fe.provisioning.GenericExtensionProxy");
                System.exit(1);
            }
            Vector intfList=new Vector();
            for(Class c=extensionClass;c!=null && !c.getName().equals("com.adventnet.nms.provisioning.ext.GenericExtension") && !c.getName().equals("com.adventnet.nms.fe.provisioning.GenericExtensionProxy");c=c.getSuperclass())
            {
                Class cIntf[]=c.getInterfaces();
                for(int i=0;i<cIntf.length;i++)
                {
                    if(!intfList.contains(cIntf[i]))
                    {
                        intfList.add(cIntf[i]);
                    }
                }
            }
            Class intf[]=(Class[])intfList.toArray(new Class[0]);
            String packageName=null;
            
            if(extensionClass.getPackage()!=null)
            {
                packageName=extensionClass.getPackage().getName();
            }
            String fullClassName=extensionClass.getName();
            String stubName=fullClassName.substring(fullClassName.lastIndexOf(".")+1)+"_SessionStub";
            if (isJMS)
            {
                stubName=fullClassName.substring(fullClassName.lastIndexOf(".")+1)+"_MessageStub";
            }
            buffer.append("//Stub class, do not edit.");
            buffer.append("\n");
            buffer.append("//Contents subject to change without notice.");
            buffer.append("\n");
            buffer.append("\n");
            if(packageName!=null)
            {
                buffer.append("package "+packageName+";");
            }
            buffer.append("\n");
            if(isJMS)
            {
                buffer.append("public final class  "+stubName+" extends com.adventnet.nms.provisioning.ext.GenericExtension_MessageStub");
                
            }
            else
            {
                buffer.append("public final class  "+stubName+" extends com.adventnet.nms.provisioning.ext.GenericExtension_SessionStub");
            }
            if(intf.length>0)
            {
                buffer.append(" implements  ");
            }
            for(int i=0;i<intf.length;i++)
            {

                if((i+1)==intf.length)
                {
                    buffer.append(intf[i].getName());
                }
                else
                {
                    buffer.append(intf[i].getName()+", ");
                }
            }
            buffer.append("\n\n{\n");
            Method methodlist[] = extensionClass.getDeclaredMethods ();
            Vector mthdlist=new Vector();
            for (int i=0;i<methodlist.length;i++)
            {
                mthdlist.add(methodlist[i]);
            }
            Class tempClass = extensionClass;
            while (true)
            {
                Class superClass = tempClass.getSuperclass();
                if(superClass == null)
                {
                    break;
                }
                String name = superClass.getName() ;

                if (name.equals("com.adventnet.nms.provisioning.ext.GenericExtension") || name.equals("com.adventnet.nms.fe.provisioning.GenericExtensionProxy"))
                {
                    break;
                }
                Method superMethods[] = superClass.getDeclaredMethods ();
                                                                                                                             
                for (int j=0;j<superMethods.length;j++)
                {
                    if(!isOverridden(mthdlist, superMethods[j]))
                    {
                        mthdlist.add(superMethods[j]);
                    }
                }
                tempClass = superClass ;
            }
            Method[] meth = new Method[mthdlist.size()];
            mthdlist.copyInto(meth);
            int methsize=meth.length;
            buffer.append("\t");
            buffer.append("public "+stubName+"()  throws java.rmi.RemoteException\n");
            buffer.append("\t{\n");
            buffer.append("\t}\n");
            buffer.append("\n");
            if(isJMS)
            {
                buffer.append("\t");
                buffer.append("public "+stubName+"(java.util.Hashtable env, java.lang.String userName, java.lang.String password) throws javax.naming.CommunicationException\n");
                buffer.append("\t{\n");
                buffer.append("\t\tsuper(env,userName,password);\n");
                buffer.append("\t\t");
                buffer.append("exAPI=\""+extName+"\";\n");
                buffer.append("\t}");
                buffer.append("\n");
            }
            for(int i=0;i<methsize;i++)
            {
                Vector stubParamTypes = new Vector();
                Method imethod=meth[i];
                if((imethod.getModifiers() & ~(Modifier.FINAL | Modifier.SYNCHRONIZED))==Modifier.PUBLIC) //Public methods, optionally final or synchronized
                {
                    Class methodReturnType=imethod.getReturnType();
                    String methodReturnTypeName=methodReturnType.getName();
                    Class params[]=imethod.getParameterTypes();
                    Class exceptions[]=imethod.getExceptionTypes();
                    boolean throwsRE=false;
                    for(int j=0;j<exceptions.length;j++)
                        {
                            if(exceptions[j].getName().equals("java.rmi.RemoteException") || exceptions[j].getName().equals("java.io.IOException") || exceptions[j].getName().equals("java.lang.Exception"))
                            {
                                throwsRE=true;
                                break;
                            }
                        }
                    if(throwsRE)
                    {
                        String methodName=imethod.getName();
                        buffer.append("\n");
                        buffer.append("\t");
                        if(!methodReturnType.isArray())
                            buffer.append("public "+methodReturnTypeName+" "+methodName+"(");
                        else
                            buffer.append("public "+addMultiDimensionalArrayTypes(methodReturnTypeName)+" "+methodName+"(");
                        if(params.length==0)
                        {
                            buffer.append(")");
                        }
                        int count=1;
                        Vector procparams=new Vector();
                        for(int k=0;k<params.length;k++)
                        {
                            String typeName=params[k].getName();
                            if((k+1)==params.length)
                            {
                                if(params[k].isArray())
                                {
                                    buffer.append(addMultiDimensionalArrayTypes(typeName)+" var_"+count+")");
                                    stubParamTypes.add(addMultiDimensionalArrayTypes(typeName));
                                }
                                else
                                {
                                    buffer.append(typeName+" var_"+count+")");
                                    stubParamTypes.add(typeName);
                                }
 
                            }
                            else
                            {
                                if(params[k].isArray())
                                {
                                    buffer.append(addMultiDimensionalArrayTypes(typeName)+" var_"+count+",");
                                    stubParamTypes.add(addMultiDimensionalArrayTypes(typeName));
                                }
                                else
                                {
                                    buffer.append(" "+typeName+" "+"var_"+count+",");
                                    stubParamTypes.add(typeName);
                                }
                            }
                            count++;
                        }
                        int suffixcount=1;
                        boolean startThrows=true;
                        for(int k=0;k<exceptions.length;k++)
                        {
                            if(startThrows)
                            {
                                startThrows=false;
                                buffer.append(" throws ");
                            }
                            if((k+1)==exceptions.length)
                            {
                                buffer.append(" "+exceptions[k].getName()+"");
                            }
                            else
                            {
                                buffer.append(" "+exceptions[k].getName()+",");
                            }
                        }
                        buffer.append("\n");
                        buffer.append("\t");
                        buffer.append("{");
                        buffer.append("\n");
                        buffer.append("\t");
                        buffer.append("\t");
                        buffer.append("java.util.Vector $param_vec = new java.util.Vector();");
                        buffer.append("\n");
                        buffer.append("\t");
                        for(int v=0;v<stubParamTypes.size();v++)
                        {
                            buffer.append("\t");
                            buffer.append("$param_vec.add(\""+((String)stubParamTypes.get(v))+"\");");
                            buffer.append("\n");
                            buffer.append("\t");
                        }
                        int primitivecount=1;
                        for(int m=0;m<params.length;m++)
                        {
                            if(params[m].isPrimitive())
                            {
                                addPrimitiveTypes(params[m],procparams,"var_"+suffixcount,primitivecount);
                            }
                            else
                            {
                                procparams.add("var_"+suffixcount);
                            }
                            suffixcount++;
                            primitivecount++;
                        }
                        if(methodReturnTypeName.equals("void"))
                        {
                            buffer.append("\tinvokeMethod (\""+extName+"\", \""+methodName+"\",new Object[]{");
                        }
                        else
                        {
                            if(methodReturnType.isPrimitive())
                            {
                                buffer.append("\tObject $returnObj = invokeMethod (\""+extName+"\", \""+methodName+"\",new Object[]{");
                            }
                           else if(methodReturnType.isArray()){
                                 buffer.append("\treturn("+addMultiDimensionalArrayTypes(methodReturnTypeName)+")"+"invokeMethod (\""+extName+"\", \""+methodName+"\",new Object[]{");
                            }
                            else
                            {
                                buffer.append("\treturn ("+methodReturnTypeName+")"+"invokeMethod (\""+extName+"\", \""+methodName+"\",new Object[]{");
                            }
                        }
                        for(int p=0;p<procparams.size();p++)
                        {
                            String lastArgument=(String)procparams.get(p);
                            if((p+1)==procparams.size())
                            {
                                buffer.append(lastArgument);
                            }
                            else
                            {
                                buffer.append(lastArgument+",");
                            } 
                        }
                        buffer.append("}");
                        buffer.append(",");
                        buffer.append("$param_vec");
                        buffer.append(")");
                        buffer.append(";");
                        buffer.append("\n");
                        buffer.append("\t");
                        if(methodReturnType.isAssignableFrom(Long.TYPE))
                        {
                            buffer.append("\treturn ((Long)$returnObj).longValue(); ");
                            buffer.append("\n");
                            buffer.append("\t");
                        }
                        else if(methodReturnType.isAssignableFrom(Integer.TYPE))
                        {
                            buffer.append("\treturn ((Integer)$returnObj).intValue(); ");
                            buffer.append("\n");
                            buffer.append("\t");
                        }
                        else if(methodReturnType.isAssignableFrom(Byte.TYPE))
                        {
                            buffer.append("\treturn ((Byte)$returnObj).byteValue(); ");
                            buffer.append("\n");
                            buffer.append("\t");
                        }
                        else if(methodReturnType.isAssignableFrom(Short.TYPE))
                        {
                            buffer.append("\treturn ((Short)$returnObj).shortValue(); ");
                            buffer.append("\n");
                            buffer.append("\t");
                        }
                        else if(methodReturnType.isAssignableFrom(Float.TYPE))
                        {
                            buffer.append("\treturn ((Float)$returnObj).floatValue(); ");
                            buffer.append("\n");
                            buffer.append("\t");
                        }
                        else if(methodReturnType.isAssignableFrom(Double.TYPE))
                        {
                            buffer.append("\treturn ((Double)$returnObj).doubleValue(); ");
                            buffer.append("\n");
                            buffer.append("\t");
                        }
                        else if(methodReturnType.isAssignableFrom(Character.TYPE))
                        {
                            buffer.append("\treturn ((Character)$returnObj).charValue(); ");
                            buffer.append("\n");
                            buffer.append("\t");
                        }
                        else if(methodReturnType.isAssignableFrom(Boolean.TYPE))
                        {
                            buffer.append("\treturn ((Boolean)$returnObj).booleanValue(); ");
                            buffer.append("\n");
                            buffer.append("\t");
                        }
                        buffer.append("}");
                        buffer.append("\n");
                    }
                }
            }
            buffer.append("\n");
            buffer.append("}");
            writeFile (buffer, packageName, stubName+".java");
        }
        catch(Exception ex)
        {
            System.err.println("Error while writing the Stub");
            ex.printStackTrace();
            System.exit(1);
        }

    }
    
    
    
    
  /**
  * Writes the generated stub content into a file
  */
    private void writeFile (StringBuffer content, String packageName, String fileName)
    {
        StringBuffer path = new StringBuffer ();

        // Normalise the output directory and create the package directories.
        destDir = destDir.replace('\\', '/');
        if (!destDir.endsWith("/"))
        {
            destDir += "/";
        }
        path.append (destDir);
        if (packageName != null)
        {
            StringTokenizer dirs = new StringTokenizer (packageName, ".");
            while (dirs.hasMoreTokens ())
            {
                String token = dirs.nextToken ();
                path.append (token + "/");
                File dir = new File(path.toString ());
                dir.mkdir ();
            }
        }

        FileOutputStream fos = null;

        try
        {
            File file = new File (path.toString (), fileName);
            fos = new FileOutputStream(file);
            fos.write(content.toString ().getBytes ());
        }
        catch (Exception e)
        {
            System.err.println("Error while writing the Stub");
            e.printStackTrace();
            System.exit(1);
        }
        finally
        {
            try
            {
                if (fos != null)
                {
                    fos.close ();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        compileSourceFile(path.toString ()+fileName);
    }
  /**
  *for primitive type args
  *To convert a primitive types to their equivalent objects
  ***/
    private void addPrimitiveTypes(Class argtype,Vector proparam,String pval,int datatype)
    {
        buffer.append("\t");
        String primitiveValue=null;
        if(argtype.isAssignableFrom(Long.TYPE))
        {
            buffer.append("Long $param_var"+datatype+"= new Long(" +pval+ ");");
            buffer.append("\n");
            buffer.append("\t");
            primitiveValue ="$param_var"+datatype;
            proparam.add(primitiveValue);
        }
        else if(argtype.isAssignableFrom(Integer.TYPE))
        {
            buffer.append("Integer $param_var"+datatype+" = new Integer("+pval+ ");");
            buffer.append("\n");
            buffer.append("\t");
            primitiveValue = "$param_var"+datatype;
            proparam.add(primitiveValue);
        }
        else if(argtype.isAssignableFrom(Byte.TYPE))
        {
            buffer.append("Byte $param_var"+datatype+" = new Byte("+pval+ ");");
            buffer.append("\n");
            buffer.append("\t");
            primitiveValue = "$param_var"+datatype;
            proparam.add(primitiveValue);
        }
        else if(argtype.isAssignableFrom(Short.TYPE))
        {
            buffer.append("Short $param_var"+datatype+" = new Short("+pval+ ");");
            buffer.append("\n");
            buffer.append("\t");
            primitiveValue = "$param_var"+datatype;
            proparam.add(primitiveValue);
        }
        else if(argtype.isAssignableFrom(Float.TYPE))
        {
            buffer.append("Float $param_var"+datatype+" = new Float("+pval+ ");");
            buffer.append("\n");
            buffer.append("\t");
            primitiveValue = "$param_var"+datatype;
            proparam.add(primitiveValue);
        }
        else if(argtype.isAssignableFrom(Double.TYPE))
        {
            buffer.append("Double $param_var"+datatype+" = new Double("+pval+ ");");
            buffer.append("\n");
            buffer.append("\t");
            primitiveValue = "$param_var"+datatype;
            proparam.add(primitiveValue);
        }
        else if(argtype.isAssignableFrom(Character.TYPE))
        {
            buffer.append("Character $param_var"+datatype+" = new Character("+pval+ ");");
            buffer.append("\n");
            buffer.append("\t");
            primitiveValue = "$param_var"+datatype;
            proparam.add(primitiveValue);
        }
        else if(argtype.isAssignableFrom(Boolean.TYPE))
        {
            buffer.append("Boolean $param_var"+datatype+" = new Boolean("+pval+ ");");
            buffer.append("\n");
            buffer.append("\t");
            primitiveValue = "$param_var"+datatype;
            proparam.add(primitiveValue);
        }
    }
    private String getPrimitiveArray(String value)
    {
        String type=null;
        if(value.equals("I"))
        {
            type="int";
        }
        else if(value.equals("F"))
        {
            type="float";
        }
        else if(value.equals("B"))
        {
            type="byte";
        }
        else if(value.equals("C"))
        {
            type="char";
        }
        else if(value.equals("S"))
        {
            type="short";
        }
        else if(value.equals("D"))
        {
            type="double";
        }
        else if(value.equals("J"))
        {
            type="long";
        }
        else if(value.equals("Z"))
        {
            type="boolean";
        }
        else
        {
            type=value;
        }
        return type;
    }
    
    private String addMultiDimensionalArrayTypes(String returntype)
    {
        StringBuffer temparray=new StringBuffer();
        StringTokenizer tok=new StringTokenizer(returntype,"[",true);
        String finalArrayToken=null;
        while(tok.hasMoreTokens())
        {
            String thisToken=tok.nextToken();
            if(thisToken.equals("["))
            {
                temparray.append("[]");
            }
            else
            {
                finalArrayToken=thisToken;
            }

        }
        
        String retValue=null;
        if(finalArrayToken.length()==1)
        {
            retValue=getPrimitiveArray(finalArrayToken)+temparray.toString();
           
        }
        else
        {
            retValue=finalArrayToken.substring(1,finalArrayToken.length()-1)+temparray.toString();
        }
        return retValue;
    }
    
    private void compileSourceFile(String sourceFilename)
    {
        try
        {
            Vector vec= new Vector();
            vec.add("-classpath");
            vec.add(classpath);
            vec.add("-d");
            vec.add(destDir);         
            vec.add(sourceFilename);
            String[] params = new String[vec.size()];
            vec.copyInto(params);
            JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
            compiler.run(null, System.out, System.out, params);
            if(!keepTheFile)
            {
                File file = new File(sourceFilename);
                file.delete();
            }
        }
        catch(Exception e)
        {
            System.out.println(" Exception occured while compiling the file ");
            e.printStackTrace();
        }
    }

    private boolean isOverridden(Vector methods, Method m)
    {
        for(int i=0;i<methods.size();i++)
        {
            Method other=(Method)methods.get(i);
            if(other.getName().equals(m.getName()) && Arrays.equals(other.getParameterTypes(), m.getParameterTypes()))
            {
                return true;
            }
        }
        return false;
    }

    static Class loadClassOrFail(String name) {
	try {
	    return Class.forName(name);
	}
	catch(ClassNotFoundException cnfe) {
	    throw new NoClassDefFoundError(cnfe.getMessage());
	}
    }

}
