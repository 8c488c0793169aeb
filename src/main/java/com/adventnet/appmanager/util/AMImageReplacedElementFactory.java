/*
 * Wraps another replaced-element factory used by the XHTML-to-PDF renderer and intercepts only img
 * elements whose src points at a chart image under /webclient/temp. For those elements it opens
 * the file from the temp folder through AMSecurityUtil, builds an iText image, scales it and
 * returns it as the replaced element. Every other element, and any chart image whose loading
 * throws, goes to the wrapped factory. reset, remove and the form listener setter only forward to
 * that wrapped factory.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.lowagie.text.Image;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Element;
import org.xhtmlrenderer.extend.FSImage;
import org.xhtmlrenderer.extend.ReplacedElement;
import org.xhtmlrenderer.extend.ReplacedElementFactory;
import org.xhtmlrenderer.extend.UserAgentCallback;
import org.xhtmlrenderer.layout.LayoutContext;
import org.xhtmlrenderer.pdf.ITextFSImage;
import org.xhtmlrenderer.pdf.ITextImageElement;
import org.xhtmlrenderer.render.BlockBox;
import org.xhtmlrenderer.simple.extend.FormSubmissionListener;

public class AMImageReplacedElementFactory implements ReplacedElementFactory {

    private final ReplacedElementFactory superFactory;

    public AMImageReplacedElementFactory(ReplacedElementFactory superFactory) {
        this.superFactory = superFactory;
    }

    /**
     * Resolves fileName inside the given folder with AMSecurityUtil.getSecureFile and opens it,
     * and the caller must close the returned stream. Any exception caught here is logged and turns
     * into a null return instead of propagating, including a file over the size cap or a missing
     * file.
     */
    private static InputStream convertImageToInputStream(String fileName, AMSecurityUtil.AMFolders folder) throws IOException {
        InputStream inputStream = null;
        try {
            File imageFile = AMSecurityUtil.getSecureFile(folder, fileName);
   
            // 50 * 1024 * 1024 = 52,428,800 bytes, so a file even one byte larger is refused.
            final long MAX_FILE_SIZE = 50 * 1024 * 1024; // 50MB
            long fileSize = imageFile.length();
            if (fileSize > MAX_FILE_SIZE) {
                throw new Exception("File size exceeds maximum allowed limit of 50MB: " + fileSize + " bytes");
            }

            if(!imageFile.exists()) {
                throw new IOException("Image file not found: " + fileName);
            }

            inputStream = new FileInputStream(imageFile);

        } catch (Exception ex) {
            AMLog.debug("AMImageReplacedElementFactory :: convertImageToInputStream :: error occured :: " + ex.getMessage());
            ex.printStackTrace();
        }
        return inputStream;
    }

    @Override
    public ReplacedElement createReplacedElement(LayoutContext layoutContext, BlockBox blockBox, UserAgentCallback userAgentCallback, int cssWidth, int cssHeight) {
       Element element = blockBox.getElement();
        if (element == null) {
            return null;
        }
        String nodeName = element.getNodeName();
        String path = element.getAttribute("src");
        // Keeps everything from the first /webclient onward, so a src with a prefix still matches
        // the anchored pattern. For example "ctx/webclient/temp/jfreechart-42.png" becomes
        // "/webclient/temp/jfreechart-42.png". A src without /webclient is left unchanged and
        // cannot match.
        path = (path.contains("/webclient")) ? path.substring(path.indexOf("/webclient")) : path;
        //For chart images
        if ("img".equals(nodeName) && path.matches("/webclient/temp/jfreechart-[0-9]{0,35}\\.(jpg|png)")) {
            InputStream input = null;
            try {
                // lastIndexOf keeps the separator, so the name passed on is "/jfreechart-42.png",
                // leading slash included.
                String fileName = path.substring(path.lastIndexOf("/"));

                input = convertImageToInputStream(fileName, AMSecurityUtil.AMFolders.TEMP_SS_FOLDER);
                byte[] bytes = new byte[0];
                // The stream is not checked for null here. Any exception from reading it,
                // including the RuntimeException wrapper, reaches the outer catch, and the element
                // then goes to the wrapped factory.
                try {
                    bytes = IOUtils.toByteArray(input);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                Image image = Image.getInstance(bytes);
                ITextFSImage fsImage = new ITextFSImage(image);
                // Both values are -1 only when CSS gives neither dimension, and then the image's
                // own size is multiplied by 20, so a 400 x 300 chart is scaled to 8000 x 6000.
                // Otherwise the CSS values go to scale as given.
                if ((cssWidth == -1) && (cssHeight == -1)) {
                    int height = ((int) image.getHeight()) * 20;
                    int width = ((int) image.getWidth()) * 20;
                    ((FSImage) fsImage).scale(width, height);
                } else {
                    ((FSImage) fsImage).scale(cssWidth, cssHeight);
                }

                return new ITextImageElement((FSImage) fsImage);
            } catch (Exception e) {
                AMLog.debug("AMImageReplacedElementFactory :: createReplacedElement :: error occured :: " + e.getMessage());
                e.printStackTrace();
            } finally {
                // Runs on both the success path and the fallback path, and closeQuietly tolerates
                // the null stream left when opening failed.
                IOUtils.closeQuietly(input);
            }
        }
        // Reached for every non-chart element and after any failure in the chart branch.
        return superFactory.createReplacedElement(layoutContext, blockBox, userAgentCallback, cssWidth, cssHeight);
    }

    @Override
    public void reset() {
        superFactory.reset();
    }

    @Override
    public void remove(Element e) {
        superFactory.remove(e);
    }

    @Override
    public void setFormSubmissionListener(FormSubmissionListener formSubmissionListener) {
        superFactory.setFormSubmissionListener(formSubmissionListener);
    }
}
