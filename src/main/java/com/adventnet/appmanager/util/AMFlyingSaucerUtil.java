package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xhtmlrenderer.extend.UserAgentCallback;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;

/**
 * Renders a saved HTML file to a date-stamped PDF with Flying Saucer's ITextRenderer. The shorter
 * overloads default the folder to WIDGETS_FOLDER and allowedOrigin to null. Resource loading goes
 * through AMPdfSecureUserAgent and images through AMImageReplacedElementFactory. A CJK font is
 * registered before layout. The JVM-wide TransformerFactory property is set for the render and
 * restored afterwards.
 */
public class AMFlyingSaucerUtil {
	public static String createPDFForSavedHTMLFile(String inputFilePath,String opfile) throws Exception {
		return createPDFForSavedHTMLFile(inputFilePath, opfile, AMSecurityUtil.AMFolders.WIDGETS_FOLDER, null);
	}
	
	public static String createPDFForSavedHTMLFile(String inputFilePath,String opfile, AMSecurityUtil.AMFolders folder) throws Exception {
		return createPDFForSavedHTMLFile(inputFilePath, opfile, folder, null);
	}
	
	public static String createPDFForSavedHTMLFile(String inputFilePath,String opfile, String allowedOrigin) throws Exception {
		return createPDFForSavedHTMLFile(inputFilePath, opfile, AMSecurityUtil.AMFolders.WIDGETS_FOLDER, allowedOrigin);
	}
	
    /**
     * Writes opfile + "_" + a dd-MM-yyyy stamp + ".pdf" inside the chosen folder and returns its
     * absolute path, so two calls on the same day with the same name overwrite one file.
     */
    public static String createPDFForSavedHTMLFile(String inputFilePath,String opfile, AMSecurityUtil.AMFolders folder, String allowedOrigin) throws Exception {

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");  
        Date time = new Date(System.currentTimeMillis());
    	String outputFile = opfile+"_"+sdf.format(time)+".pdf";
    	// The path is resolved before the try block, so an error from getSecureFile reaches the
    	// caller without the logging below.
    	File safeFilePath = AMSecurityUtil.getSecureFile(folder, outputFile);
    	outputFile = safeFilePath.getAbsolutePath();
    	
        OutputStream os = null;
        String TransformerFactory = System.getProperty("javax.xml.transform.TransformerFactory");
        try {
            File inputFile = new File(inputFilePath);
            // Opening the stream creates or truncates the target before rendering, so a render
            // failure leaves an empty or partial file.
            os = new FileOutputStream(safeFilePath);
            try{
            	ITextRenderer renderer = new ITextRenderer();
            	UserAgentCallback defaultUserAgent = renderer.getSharedContext().getUserAgentCallback();
            	renderer.getSharedContext().setUserAgentCallback(new AMPdfSecureUserAgent(defaultUserAgent, allowedOrigin));
            	renderer.getSharedContext().setReplacedElementFactory(new AMImageReplacedElementFactory(renderer.getSharedContext().getReplacedElementFactory()));
            	// For CJK font support
            	String cjkFontFileName = "wqy-zenhei.ttc";
            	String fontPath = Constants.FONT_FILE_PATH + File.separator + cjkFontFileName;
            	ITextFontResolver resolver = renderer.getFontResolver();
            	// Embeds the font with Identity-H encoding; a missing font file throws, and the
            	// exception is wrapped and rethrown.
            	resolver.addFont(fontPath, "Identity-H", true);
            	AMLog.debug("AMFlyingSaucerUtil::createPDFForSavedHTMLFile::Font applied");
            	// Keeps any TransformerFactory already configured and otherwise uses the JDK's
            	// built-in XSLTC implementation; the finally block puts back the earlier state.
            	System.setProperty("javax.xml.transform.TransformerFactory", (TransformerFactory != null) ? TransformerFactory : "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
            	renderer.setDocument(inputFile);
            	renderer.layout();
            	renderer.createPDF(os);
            }catch(Exception e){
            	AMLog.debug("AMFlyingSaucerUtil::createPDFForSavedHTMLFile::Something went wrong => "+e.getMessage());
            	e.printStackTrace();
            	// Wrapping means rendering errors, including I/O ones, skip the IOException
            	// handler below and are rethrown by the generic handler.
            	throw new Exception(e);
            }
        }
        catch(IOException e){
        	// Only a failure to open the output stream lands here; it is logged and not rethrown,
        	// so the path is still returned.
        	AMLog.debug("AMFlyingSaucerUtil::createPDFForSavedHTMLFile::Problem in Streams => "+e.getMessage());
        	e.printStackTrace();
        }
        catch(Exception e){
        	AMLog.debug("AMFlyingSaucerUtil::createPDFForSavedHTMLFile::Something went wrong => "+e.getMessage());
        	e.printStackTrace();
        	throw e;
        } finally{
        	try{
        		// restore the original transformer factory setting
        		if(TransformerFactory != null) {
        			System.setProperty("javax.xml.transform.TransformerFactory", TransformerFactory);
        		} else {
        			// Clearing, rather than setting an empty value, keeps the JVM's default lookup
        			// when no factory was configured before.
        			System.clearProperty("javax.xml.transform.TransformerFactory");
        		}
        		if(os!=null) os.close();
        	}catch(Exception e){
        		AMLog.debug("AMFlyingSaucerUtil::createPDFForSavedHTMLFile::Problem in closing stream => "+e.getMessage());
        		e.printStackTrace();
        	}
        }
        // The same path is returned whether or not a file was written.
        return outputFile;
    }
}
