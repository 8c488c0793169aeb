package com.adventnet.appmanager.server.framework.statuspoll;

import com.adventnet.nms.appln.webserver.statuspoll.server.URLUtil;
import com.adventnet.nms.appln.webserver.statuspoll.server.WebResource;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.statuspoll.server.TestData;
import com.adventnet.nms.applnfw.statuspoll.server.TestResult;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.extranet.utils.server.Parse;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <PRE>
 * This class can be used to find out the connection times, transfer rates for web resources.
 * The overall connection rates and transfer rates for the session can also be
 * monitored.
 *
 * The resource navigated first time gets into the cache and it may respond faster for
 * succeeding requests for the same resource. However if the objective is performance
 * testing, this might mislead.
 *
 * This class by default will start navigating from the specified URI.  If there are
 * links in the page , it will navigate randomly to one of the link until the required
 * depth is reached.
 *
 * If the requested page contains a form then this class will create a URI request with the
 * first element filled in, with name=value format of the form and attaches it to the url
 * resource name and it will navigate to that page.
 *
 * This class can navigate through http port(by default) or https port and it will
 * redirect (3xx) the pages to the corresponding location.
  *
 * The URLs thus navigated will be cached in a vector for further processing.
 */

public class  URLTest extends TestData
{

    // These attributes will be initialized by Run Time Thread.
    private Log log = LogFactory.getLog("DataCollection.WebServer");
    private int errorSeverityInt = -1;// Only the first error gets sent
    private String errorMessage = "";

    private HttpURLConnection httpConnection;
    private boolean useSSL;
    private String searchStr = null;

    // These attributes should be initialized by Fetching from UI.
    private String uri = "";
    private int depth = 0;
    private int portNo = 80;
    private boolean loadGifs = false;
    private boolean outOfDomain = false;
    private String userName = null;
    private String password = null;
    private String currentURL = null;
    private int redirectionLevel = 1; // Redirection is allowed only for one level.
    private transient int redirectionCount = 0;

    private String relURL;//url and base href will be  made and formed and kept in this
    private transient Vector dataVector;
    private transient Vector connectRate = null;//to calculate average,max,min etc
    private boolean someException = false;
    private long responseTime = -1;
   /*
    * Tag types searched for by searchForTag: frame src, base href,
    * (a) href and img src.
    */
    private final int FRAME_TAG = 1;
    private final int BASE_HREF_TAG = 2;
    private final int LINKS_TAG = 3;
    private final int IMG_TAG = 4;
    boolean testFailed = false;
    /**
     *  Runs the URL navigation in a separate thread and waits for it within the timeout.
     */
     @Override
    public TestResult test()
    {
        TestResult rttObj = new TestResult();
        URLThread thread = new URLThread();


        thread.setName("URL-"+getTargetAddress()+"-Time-"+System.currentTimeMillis());
        testFailed = false;
        thread.start();

        long time = System.currentTimeMillis();
        while(true)
        {
            try
            {
                // Waits at most timeout seconds; the extra nanosecond is passed to join as well.
                // An interrupt while waiting just restarts the wait, along with a fresh timeout.
                thread.join(getTimeout()*1000, 1);
            }
            catch (Exception e)
            {
                continue;
            }
            // Either the worker is still running or the wall-clock budget has passed. Both count
            // as a timeout, even when the worker has just finished.
            if(thread.isAlive() || (System.currentTimeMillis() - time) > (getTimeout()*1000))
            {
                testFailed=true;
                // A timeout message is set only if no connection exception was recorded. Even so,
                // setErrorAttribs keeps whichever message came first.
                if(!someException)
                {
                    int localSeverityValue = -1;
                    //Differentiates base url and non base url
                    if (formAbsoluteURL(false).equalsIgnoreCase(currentURL))
                    {
                        ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Timeout while loading BaseURL ") + currentURL, null);
                        localSeverityValue = 1;
                    }
                    else
                    {
                        ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Timeout while loading NONBaseURL ") + currentURL, null);
                        localSeverityValue = 2;

                    }
                    setErrorAttribs("Timed out while loading " + currentURL + ".", localSeverityValue,false);
                }
                try
                {
                    if (thread.isAlive())
                    {
                        thread.interrupt();
                    }

                }
                catch (Exception e)
                {
                     ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("URLException in thread closing"), e);
                }
            }
            // Blocks until the interrupted worker has really exited, so the collected data and the
            // message below are not read while the worker still writes them.
            while(thread.isAlive())
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (Exception e)
                {
                }
            }
            thread=null;
            float rtt = getSessionData().avgConnTime;
            float avgTransRate = getSessionData().avgTransferRate;
            // A negative average connection time means no timing data was collected. That, or any
            // recorded failure, reports the test as unsuccessful.
            if(rtt >= 0 && !testFailed)
            {
                rttObj.addUserProperty("TransferRate",new Float(avgTransRate).toString());
                rttObj.addUserProperty("Avg.ConnectionTime",new Float(rtt).toString());

                errorMessage = errorMessage + " Avg. Connection Time: " + rtt+" "+"ms"+". Transfer Rate: " + avgTransRate + " Bytes/sec.";
                // A measured time that is zero or not below the timeout is replaced by the full
                // timeout in milliseconds; a 5 s timeout gives 5000.
                if(responseTime > 0 && responseTime < (getTimeout()*1000))
                {
                    errorMessage = "Response Time: "+responseTime+" "+"ms." + errorMessage;
                }
                else
                {
                    responseTime = getTimeout()*1000;
                }
                rttObj.setTestSucceded(true); //Result of test.

            }
            else
            {
                rttObj.setTestSucceded(false); //Result of test.
            }
            rttObj.setTestSeverity(errorSeverityInt);

            // The reported response time is capped at the timeout, so the int cast stays within
            // the configured budget.
            if (responseTime > getTimeout() * 1000)
            {
                responseTime = getTimeout() * 1000;
            }
            rttObj.setResponseTime((int) responseTime);
            rttObj.setMessageToMgr(errorMessage);
            return rttObj;
        }
    }



    class URLThread extends Thread
    {

        @Override
        public void run()
        {
            // These fields are shared with the enclosing test, so they are reset on every run
            // before any page is fetched.
            errorSeverityInt = -1;
            errorMessage = ""; // For each run error message will be different
            redirectionCount = 0;

            connectRate = new Vector();
            dataVector = new Vector();
            resetKeepAliveParam();
            String url = formAbsoluteURL(false);
            String initialURI = url;
            currentURL = url;
            Vector links = new Vector();
            Vector throughput = new Vector();
            int totConnections = 0;
            boolean connectionsuccess = false;
            long startingTime = System.currentTimeMillis();

            // The loop runs depth+1 times: depth 0 fetches only the start page, and depth 2
            // fetches the start page and then two random links.
            for (int tempDepth = 0; tempDepth <= getDepth(); tempDepth++)
            {
                connectionsuccess = false;
                throughput.removeAllElements();
                connectRate.removeAllElements();
                // Each pick removes the link from the list. An empty list after the first level
                // ends the run with severity 4 and skips the response-time measurement.
                if (links.size() > 0)
                {
                    int linkNo = URLUtil.getRandom(links.size()); //we take a random link from the links-vector.
                    url = (String) links.elementAt(linkNo);
                    currentURL = url;
                    links.removeElementAt(linkNo);
                }
                else
                {
                    if(tempDepth != 0)
                    {
                        setErrorAttribs("No link in page" + url + " at depth =" + (tempDepth - 1) + ". Can't proceed further.",  4,false);
                        return;
                    }
                }
                setRelURL(url);
                connectionsuccess = openConnectionToURL(url, throughput, links);
                if (connectionsuccess)
                {
                    totConnections++;
                }
                else
                {
                    // A failed link is skipped without storing a result. A failure on a URL ending
                    // in the configured uri is still stored, with zero connections counted for it.
                    if (!url.endsWith(getUri()))
                    {
                        log.debug("Failed Connection to link :" + url);
                        setErrorAttribs("Failed Connection to link :" + url,  4,false);
                        continue;
                    }
                    else
                    {
                        log.debug("ended with geturi at depth =" + tempDepth + ". URL is " + currentURL);
                    }
                }
                storeResult(url, throughput, totConnections);
            }
            responseTime = System.currentTimeMillis() - startingTime;
            close();//to close the http connection
        }

        public void close()
        {
            if (httpConnection != null)
            {
                httpConnection.disconnect();
            }
        }
    }//end of class

    /**
     *  Open connection to the specified URL
     */
    private boolean openConnectionToURL(String url, Vector throughput, Vector links)
    {
        String urlContents = "";
        StringBuffer tempContents = new StringBuffer();
        int availableBytes = -1;
        long diffTime = 0;
        BufferedReader streamToRead = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader  = null;
        String temp = "";

        try
        {
            diffTime = System.currentTimeMillis();
            inputStream = getInputStream(new URL(url));
            if (inputStream == null)
            {
                return false;
            }
            diffTime = System.currentTimeMillis() - diffTime;
            // This measures only the time to open the connection and receive the headers; the body
            // read below is not included.
            connectRate.addElement(new Integer((int)diffTime));
            inputStreamReader = new InputStreamReader(inputStream);
            streamToRead = new BufferedReader(inputStreamReader);
            // readLine drops line terminators, so the length used for throughput counts characters
            // without newlines.
            while((temp=streamToRead.readLine())!= null)
            {
                tempContents.append(temp);
            }
            urlContents = tempContents.toString();
            if(searchStr != null )
            {
               if(urlContents.indexOf(searchStr)== -1)
                {
                    setErrorAttribs("Search String `"+searchStr+"` not present in page "+url,2,false);
                }
            }
            int tempThroughput = -1;
            availableBytes = urlContents.length();
            if ((diffTime != 0) && (availableBytes != -1))
            {
                // Gives bytes per second: 5000 characters in 250 ms gives 20000. A zero ms connect
                // leaves -1 in the throughput list.
                tempThroughput = (availableBytes * 1000) / (int) diffTime;
            }
            throughput.addElement(new Integer(tempThroughput));

            urlContents = URLUtil.skipSpaces(urlContents);
            Vector frameSRCNames=new Vector();
            String baseHref=null;

            /*
             * for frames tag
             */
            // links is cleared and refilled for this page. Recursive frame calls clear it too,
            // which is why their links are copied into tempLinks first.
            links.removeAllElements();
            if(URLUtil.indexOfIgnoreCase(urlContents,"<frame ")!= -1) //No I18N
            {
                searchForTag(urlContents, FRAME_TAG,frameSRCNames);
                Vector tempLinks = new Vector();
                for(int i=0;i<frameSRCNames.size();i++)
                {
                    String url1=(String)frameSRCNames.elementAt(i);
                    boolean succeeded=false;
                    // A frame pointing back at its own page is skipped so recursion does not loop
                    // on itself.
                    if(!url1.equals(url))
                    {
                        Thread.sleep(5);
                        succeeded = openConnectionToURL(url1,throughput,links);
                        for(int j=0;j<links.size();j++)
                        {
                            tempLinks.addElement(links.elementAt(j));
                        }
                        if(succeeded)
                        {
                            // Appends this page's own contents to itself, not the frame's
                            // contents; the frame's body is not kept.
                            urlContents = urlContents + URLUtil.skipSpaces(urlContents);
                        }
                    }
                }
                for(int j=0;j<tempLinks.size();j++)
                {
                    if(!links.contains(tempLinks.elementAt(j)))
                    {
                        links.addElement(tempLinks.elementAt(j));
                    }
                }
            }
            /*
             * for base href tag
             */
            baseHref = searchForTag(urlContents,BASE_HREF_TAG,null);
            /*
             * for evaluating and storing the links
             */
            searchForTag(urlContents,LINKS_TAG,links);

            /*
             * for gif links
             */
            if(getLoadGifs())
            {
                Vector gifVector=new Vector();
                searchForTag(urlContents,IMG_TAG, gifVector);
                for(int i=0; i < gifVector.size(); i++)
                {
                    String gifToCheck = (String)gifVector.elementAt(i);
                    currentURL = gifToCheck;
                    Vector dummy=new Vector();//for gif, we dont consider link inside
                    Thread.sleep(5);
                    openConnectionToURL(gifToCheck,throughput,dummy);
                }
            }

            /*
             * for forming urls after processing form tags. Note it accesses relURL.So it should always
             * be at the end. This is just to make a new URL. It doesn't do anything with the urlcontents as such
             */
            makeURIWithFormData(urlContents,links,baseHref);
        }//end of try
        catch(IOException ex)
        {
            setErrorAttribs("IOError While Reading From " +url+"  " +ex,2,false);
            // Only I/O errors add a -1 connection time. Other exceptions leave connectRate
            // unchanged.
            connectRate.addElement(new Integer(-1));
            return false;
        }
        catch (Exception e)
        {
            setErrorAttribs("Error While Reading From "+url+"  " +e,2,false);
            return false;
        }
        finally
        {
            if(streamToRead!=null)
            {
                try
                {
                    streamToRead.close();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            if(inputStreamReader  != null)
            {
                try
                {
                    inputStreamReader.close();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     *  To extract various hrefs as specified from the html code.
     */
    private String searchForTag(String urlContents, int tag, Vector tempVector)
    {
        Vector elements = new Vector();
        String baseHref=null;

        // The page is split on '>' and '>' is added back to each piece, so a tag is matched only
        // when it starts a piece, and a '>' inside an attribute value cuts the tag short.
        StringTokenizer strToken = new StringTokenizer(urlContents,">");
        String tagName = "";
        String attribute = "";

        switch(tag)
        {
            case FRAME_TAG:
                tagName = "<frame ";
                attribute = " src";
                break;
            case BASE_HREF_TAG:
                tagName = "<base ";//No I18N
                attribute = " href";
                break;
            case LINKS_TAG:
                tagName = "<a ";//No I18N
                attribute = " href";
                break;
            case IMG_TAG:
                tagName = "<img ";//No I18N
                attribute = " src";
            break;
            default:

        }

        while(strToken.hasMoreTokens())
        {
            String temp = strToken.nextToken();
            temp = temp +">";
            if(URLUtil.startsWithIgnoreCase(temp,tagName))// token starts with the searched tag
            {
                int attribStartIndex = URLUtil.indexOfIgnoreCase(temp,attribute);
                if (attribStartIndex != -1)
                {
                    temp = URLUtil.findAttributes(temp,attribute);
                    temp = URLUtil.makeAbsURL(temp,relURL,baseHref);
                    if(temp == null)
                    {
                        continue;
                    }
                    if (tag == BASE_HREF_TAG)
                    {
                        baseHref = temp;
                    }
                    else
                    {
                        if (tempVector.contains(temp))
                        {
                            continue;
                        }
                        // The BASE_HREF_TAG branch above returns the last base href found;
                        // tempVector is not used for it and may be null.
                        if ((outOfDomain == true) || (temp.indexOf(formAbsoluteURL(true)) != -1))
                        {
                            tempVector.addElement(temp);
                        }
                    }
                }
            }
        }
        return baseHref;
    }

    /**
    *  To form the absolute url from the target address, port and uri
    *@param domainCheck If true, only the protocol, host and port part is formed
    *@return     Returns the absolute url.
    */
    private String formAbsoluteURL(boolean domainCheck)
    {
        String url=getUri();
        if(useSSL) /*For https protocol */
        {
                // An https run sets a default trust store path only when none is configured.
                // System.setProperty affects the whole JVM.
                String trustStore = System.getProperty("javax.net.ssl.trustStore");
                if (trustStore == null)
                {
                    String certFile = "conf/jssecacerts";
                    System.setProperty("javax.net.ssl.trustStore", certFile);//No I18N
                }
                // A uri that already holds the scheme is used as given, with only a trailing slash
                // added. In that case domainCheck has no effect, and the configured port and
                // target address are ignored.
                if(URLUtil.indexOfIgnoreCase(url,"https://")== -1)
                {
                    StringBuffer sb = new StringBuffer(32);
                    sb.append("https://");
                    sb.append(getTargetAddress());
                    sb.append(":");
                    sb.append(portNo);
                    sb.append("/");
                    if(!domainCheck)
                    {
                        sb.append(getUri());
                    }
                    url = sb.toString();
                }
                else if(!url.endsWith("/"))
                {
                    url = url + "/";
                }
        }
        else /*For http protocol*/
        {
                if((URLUtil.indexOfIgnoreCase(url,"http://"))== -1)
                {
                    StringBuffer sb = new StringBuffer(32);
                    sb.append("http://");
                    sb.append(getTargetAddress());
                    sb.append(":");
                    sb.append(portNo);
                    sb.append("/");
                    if(!domainCheck)
                    {
                        sb.append(getUri());
                    }
                    url = sb.toString();
                }
                else if(!url.endsWith("/"))
                {
                    url = url + "/";
                }
        }

        return url;
    }

    /**
    *  To form the url of the form <formaction>?<formelement1name>=<formelement1value>
    */
    private void makeURIWithFormData(String urlContents,Vector links,String baseHref)
    {
        String formStart = "<form ";
        String formEnd = "</form>";
        String output;
        String temp = null;

        while(true)
        {
            // Each pass takes the first "<form " and the first "</form>" after the previous cut. A
            // close tag that comes before the open tag ends the scan.
            int startIndex = URLUtil.indexOfIgnoreCase(urlContents,formStart);
            if (startIndex == -1)
            {
                break;
            }
            int finishIndex = URLUtil.indexOfIgnoreCase(urlContents,formEnd);
            if (finishIndex == -1)
            {
                break;
            }
            if(finishIndex <= startIndex)
            {
                break;
            }
            output = urlContents.substring(startIndex,finishIndex+formEnd.length());
            temp = URLUtil.parseForm(output,relURL,baseHref);//Forming a new uri;
            links.addElement(temp);
            // Continues after this form's close tag, so each form adds exactly one generated URL
            // to links.
            urlContents = urlContents.substring(finishIndex+formEnd.length());
        }

    }

    /*
    Opens the connection to the page. When a user name is set and the page is on
    the monitored host (same protocol, host and port), the connection is opened
    again with a basic Authorization header. Redirects (3xx) are followed
    through redirect().
    */
    private InputStream getInputStream(URL page)
    {
        try{
            someException = false;
            httpConnection = (HttpURLConnection)page.openConnection();
            httpConnection.setConnectTimeout(getTimeout() * 1000);
            httpConnection.setReadTimeout(getTimeout() * 1000);
            httpConnection.setUseCaches(false);
            // This is a static setting and affects every HttpURLConnection in the JVM. It is
            // turned off here so a 3xx reaches the code below and is counted against
            // redirectionLevel.
            HttpURLConnection.setFollowRedirects(false);
            httpConnection.connect();
            httpConnection.getHeaderField("WWW-Authenticate");//No I18N
            // The first connection is opened without credentials. Credentials are sent on a fresh
            // connection only for the configured protocol, host and port, so a link or redirect to
            // another host never receives the Authorization header.
            if(getUserName() !=null && isTargetHost(page))
            {
                if(getPassword() ==null)
                {
                    setPassword("");
                }
                // Basic authentication sends "user:password" Base64-encoded, using the platform
                // default charset for the bytes. A null password is replaced with "" first so the
                // pair becomes "user:" and never "user:null".
                String encoding = Base64.getEncoder().encodeToString((getUserName()+":"+getPassword()).getBytes());//No I18N
                httpConnection = (HttpURLConnection)page.openConnection();
                httpConnection.setConnectTimeout(getTimeout() * 1000);
                httpConnection.setReadTimeout(getTimeout() * 1000);
                httpConnection.setRequestProperty("Authorization", "Basic " + encoding);//No I18N
            }
//For getting the responsecode
            String resp= httpConnection.getHeaderField(0);
            int res=-1;
            try{
                int ind;
                if (resp!=null)
                {
                    // Skips the spaces after the first space of the status line so the next three
                    // characters are the numeric code; "HTTP/1.1 404 Not Found" yields 404. Any
                    // parse failure leaves res at -1, which is reported as page not found.
                    for(ind=resp.indexOf(' ');resp.charAt(ind)==' ';ind++);
                    res=Integer.parseInt(resp.substring(ind,ind+3));
                }
               }catch(Exception e){}
               // Integer division gives the status class, so 301 gives 3 and 204 gives 2; the -1
               // from a failed parse gives 0.
               int response = res/100;
               // A 401 only records the error and marks the test failed; it does not return, so
               // the content-type check still runs and may still hand back the error page's
               // stream.
               if((res == 401))
               {
                    setErrorAttribs(ApplnMonitorUtil.getString("Authentication Required for connecting to ")+page+".", 4,false);
                    testFailed=true;

               }
               else
               {
                    if(res == -1)
                    {
                         setErrorAttribs(ApplnMonitorUtil.getString("Page :")+page+ApplnMonitorUtil.getString(" not found."),4,false);
                         return null;
                    }
                    if(response ==3)
                    {
                         // The counter is reset only at the start of each run, not per page, so
                         // with redirectionLevel 1 the second redirect anywhere in a run stops
                         // that page.
                         redirectionCount++;
                         log.debug(ApplnMonitorUtil.getString("The current URL ") + currentURL+ApplnMonitorUtil.getString(" Redirected to ")+httpConnection.getHeaderField("Location"));
                         if(redirectionCount > redirectionLevel)
                         {
                             setErrorAttribs("Redirection is allowed only till "+redirectionLevel+" Levels ",4,false);
                             return null;
                         }
                         return (redirect(httpConnection));
                    }
                    else if(response != 2 )
                    {
                         setErrorAttribs("Page : "+page+" "+httpConnection.getResponseMessage()+". ",4,false);
                         return null;
                    }
               }
               String conType=httpConnection.getContentType();
               if(conType != null)
               {
                    // Keeps only the major type, so "text/html; charset=UTF-8" becomes "text". A
                    // Content-Type without '/' makes indexOf return -1 and substring throw, which
                    // ends in the generic exception handler below.
                    conType = conType.substring(0,conType.indexOf("/"));//No I18N
               }
               // Only text and image bodies are read; any other type, or a missing Content-Type,
               // fails the page with severity 4.
               if((conType==null) || (!conType.equalsIgnoreCase("text")  && !conType.equalsIgnoreCase("image")))//No I18N
               {
                    setErrorAttribs("Content-type of "+page+" = "+conType,4,false);
                    return null;
               }
               return (httpConnection.getInputStream());//returns the input stream when asked

        }catch(NoRouteToHostException exp){
            someException = true;
            int severityToPut = -1;
            // Severity depends on which page failed. The base page failing gives 1; a linked page
            // gives 3 here and 4 for FileNotFound and generic errors.
            if (formAbsoluteURL(false).equalsIgnoreCase(currentURL))//If currentURL is the base url
            {
                severityToPut = 1;

            }
            else
            {
                severityToPut = 3;

            }
            setErrorAttribs("No route to Host: "+page+". It might be down by: " +new Date()+ ".", severityToPut,false);
            return null;
        }catch(UnknownHostException exp){
            someException = true;
             int severityToPut = -1;
            if (formAbsoluteURL(false).equalsIgnoreCase(currentURL))//If currentURL is the base url
            {
                severityToPut = 1;

            }
            else
            {
                severityToPut = 3;

            }
            setErrorAttribs("UnknownHost : "+page+". It might be down by: " +new Date()+ ".", severityToPut,false);
            return null;
        }catch(FileNotFoundException exp){
            someException = true;
            int severityToPut =-1;
            if (formAbsoluteURL(false).equalsIgnoreCase(currentURL))//If currentURL is the base url
            {
                severityToPut = 1;

            }
            else
            {
                severityToPut = 4;

            }
            setErrorAttribs("FileNotFound : "+page+".", severityToPut,false);
            return null;
        }catch(InterruptedIOException intIO)
        {
            return null;
        }
        catch(Exception exp){
            someException = true;
            int severityToPut =-1;
            if (formAbsoluteURL(false).equalsIgnoreCase(currentURL))//If currentURL is the base url
            {
                severityToPut = 1;

            }
            else
            {
                severityToPut = 4;

            }

            setErrorAttribs("Unable to connect to Host."+exp, severityToPut,false);
            return null;
        }

    }

    /**
     * Follows a redirection (3xx) to the given Location.
     * @param  httpConnection The URLConnection which is needed for redirection.
     * @return Redirected InputStream.
     */
    private InputStream redirect(HttpURLConnection httpConnection)
    {
        String loc = httpConnection.getHeaderField("Location");
        URL page = null;

        try
        {
            // Only a Location starting with "http:" is taken as absolute; an "https:" value falls
            // to the relative-URL branch, which still resolves it as absolute against the current
            // URL.
            if (URLUtil.startsWithIgnoreCase(loc, "http:"))
            {
                page = new URL(loc);
            }
            else if (loc.startsWith("/"))
            {
                // A root-relative Location is rebuilt with the configured protocol and port, and
                // it also replaces uri. formAbsoluteURL(false) therefore points at the new path
                // from now on.
                page = new URL((useSSL ? "https://" : "http://") + getTargetAddress() + ":" + getPortNo() + loc);
                setUri(loc.substring(1));
            }
            else
            {
                page = new URL(httpConnection.getURL(), loc);
            }
        }
        catch (MalformedURLException exp)
        {
            setErrorAttribs("Malformed URL :"+loc,1,false);
            return null;
        }

        // The trailing slash is dropped so the "/" that starts the kept segment of relURL is not
        // doubled.
        if(loc.endsWith("/"))
        {
            loc = loc.substring(0,(loc.length() -1));
        }

        relURL = loc + relURL.substring(relURL.lastIndexOf("/"));
        return getInputStream(page);
    }

    private boolean isTargetHost(URL page)
    {
        try
        {
            URL base = new URL(formAbsoluteURL(true));
            int pagePort = page.getPort() == -1 ? page.getDefaultPort() : page.getPort();
            int basePort = base.getPort() == -1 ? base.getDefaultPort() : base.getPort();
            return page.getProtocol().equalsIgnoreCase(base.getProtocol())
                && page.getHost().equalsIgnoreCase(base.getHost())
                && pagePort == basePort;
        }
        catch (MalformedURLException e)
        {
            return false;
        }
    }

    private void addWebResource(WebResource resource)
    {
        dataVector.addElement(resource);
    }


    private void storeResult(String initialURI,Vector throughput,int totConnections)
    {
        WebResource resource = new WebResource();
        resource.name = initialURI;
        resource.totConnections = totConnections;
        int result[] = URLUtil.sort(URLUtil.convertVecToArray(throughput));

        if (result.length > 0)
        {
            resource.minTransferRate = result[0];
            resource.maxTransferRate = result[(result.length-1)];
            resource.avgTransferRate = URLUtil.avg(result);
        }

        result = URLUtil.sort(URLUtil.convertVecToArray(connectRate));
        if(result.length > 0)
        {
            resource.minConnTime = result[0];
            resource.maxConnTime = result[(result.length-1)];
            resource.avgConnTime = URLUtil.avg(result);
        }
        addWebResource(resource);
    }

    public WebResource getSessionData()
    {
        WebResource sessionData = new WebResource();
        sessionData.name = getUri();
        sessionData.totConnections= URLUtil.getTotConnections(dataVector);
        sessionData.minConnTime= URLUtil.getMinimumVal(true, dataVector);
        sessionData.maxConnTime= URLUtil.getMaximumVal(true, dataVector);
        sessionData.avgConnTime= URLUtil.getAverageVal(true,  dataVector);
        sessionData.minTransferRate= URLUtil.getMinimumVal(false, dataVector);
        sessionData.maxTransferRate= URLUtil.getMaximumVal(false, dataVector);
        sessionData.avgTransferRate= URLUtil.getAverageVal(false, dataVector);
        return sessionData;
    }

    public Vector getResultData()
    {
        return dataVector;
    }

    private void setErrorAttribs(String msg, int severityInt,boolean override)
    {
        // Only the first message and severity of a run are kept unless override is set. Reference
        // comparison with "" works here only because of the literal assigned at the start of a
        // run.
        if(override || errorMessage == null || errorMessage == "")
        {
            errorMessage = msg;
            errorSeverityInt = severityInt;
        }
    }

    // The following methods override the methods of the
    // class TestData.

    /* Returns the user specified values given to the settable attributes in the form of Properties.
    * Note that the value is String
    */
     @Override
    public Properties getProperties()
    {
        //No..I18N
        Properties prop = super.getProperties();
        if(uri!=null)
        prop.put("uri", uri);
        prop.put("portNo", String.valueOf(portNo));
        prop.put("depth", String.valueOf(depth));
        prop.put("loadGifs", String.valueOf(loadGifs));
        prop.put("outOfDomain", String.valueOf(outOfDomain));
        prop.put("useSSL", String.valueOf(useSSL));
        if(searchStr!=null)
        prop.put("searchString", searchStr);
        if(userName!=null)
        prop.put("userName", userName);
        if(password!=null)
        prop.put("password", password);
        return prop;
    }

    /* Sets the user specified values given to the settable attributes depending up
    * on the String values in prop properties.
    */
     @Override
    public void setProperties(Properties prop)
    {
      //Each property handled here is removed from prop before the remaining
      //properties are passed on to the superclass.
      //No I18N
        String str=null;
        // Each known key is removed so the superclass sees only the rest. Blank values are
        // ignored, and the field keeps its previous value.
        if( (str = (String) prop.remove("userName"))!=null && !str.trim().equals("")) //No I18N
        {
            userName = str.trim();
        }
        if( (str = (String) prop.remove("password"))!=null && !str.trim().equals("")) //No I18N
        {
            password = str.trim();
        }
        if( (str = (String) prop.remove("uri"))!=null && !str.trim().equals("")) //No I18N
        {
            uri = str.trim();
        }
        if( (str = (String) prop.remove("loadGifs"))!=null && !str.trim().equals("")) //No I18N
        {
            loadGifs = new Boolean(str.trim()).booleanValue();
        }
        if( (str = (String) prop.remove("useSSL"))!=null && !str.trim().equals("")) //No I18N
        {
            useSSL = new Boolean(str.trim()).booleanValue();
        }
        if( (str = (String) prop.remove("outOfDomain"))!=null && !str.trim().equals("")) //No I18N
        {
            setOutOfDomain(new Boolean(str.trim()).booleanValue());
        }
        if( (str = (String) prop.remove("portNo"))!=null && !str.trim().equals("")) //No I18N
        {
            // A port or depth that is not a number throws NumberFormatException from here before
            // the superclass is configured.
            portNo = Integer.parseInt(str.trim());
        }
        if( (str = (String) prop.remove("depth"))!=null && !str.trim().equals("")) //No I18N
        {
            depth = Integer.parseInt(str.trim());
        }
        if( (str = (String) prop.remove("searchString"))!=null && !str.trim().equals("")) //No I18N
        {
            searchStr = str.trim();
        }
        super.setProperties(prop);
    }

    private void resetKeepAliveParam()
    {
        Properties prop = System.getProperties();
        //No..I18N
        if(prop.get("java.version").equals("1.1.6") )
        {
            prop.put("http.keepAlive", "false");
            System.setProperties(prop);
        }
    }

    public void setUseSSL(boolean flag)
    {
        useSSL = flag;
    }

    private void setRelURL(String url)
    {
        if(URLUtil.countSlash(url) > 2)
        {
            relURL = url.substring(0,url.lastIndexOf("/")+1);//No i18N
        }
        else
        {
            relURL= url + "/";
        }
    }

    public void setUri(String str)
    {
        uri = str;
    }

    public String getUri()
    {
        return uri;
    }

    public void setDepth(int d)
    {
        depth = d;
    }

    public int getDepth()
    {
        return depth;
    }

    public void setPortNo(int port)
    {
        portNo = port;
    }

    public int getPortNo()
    {
        return portNo;
    }

    public void setLoadGifs(boolean bool)
    {
        loadGifs = bool;
    }

    public boolean getLoadGifs()
    {
        return loadGifs;
    }

    public void setOutOfDomain(boolean bool)
    {
        outOfDomain = bool;
    }

    public boolean getOutOfDomain()
    {
        return outOfDomain;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String name)
    {
        userName = name;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String str)
    {
        password = str;
    }

    public static void main(String args[])throws Exception
    {
        String message=   //No I18N
        "Usage: java  class -uri <uri> -targetAddress Address of Target [-options]\n"//No I18N
        +"\nwhere options include:\n"//No I18N
        +"\t-targetAddress   <Address of the Target>\n"//No I18N
        +"\t-timeout         <timeout in sec >\n"//No I18N
        +"\t-depth           <depth of navigation>\n"//No I18N
        +"\t-loadGifs        <true/false>\n"//No I18N
        +"\t-outOfDomain     <true/false>\n"//No I18N
        +"\t-searchString    <string to search>\n"//No I18N
        +"\t-verbose         <enable verbose output>\n"//No I18N
        +"\t-? -help         <print this help message>";//No I18N

        Parse parser =new Parse();
        parser.setMessage(message);
        Properties getProp=parser.parseCmdLineArgs(args);
        if (getProp == null)
        {
            return;
        }
        URLTest tester = new URLTest();

        // Without a timeout option the default is set to 5 seconds; setProperties below still
        // overrides it if a value is parsed.
        if(getProp.getProperty("timeout")==null)//No I18N
        {
            System.out.println("Default TimeOut taken as 5 seconds.");//No I18N
            tester.setTimeout(5);//Setting default timeout
        }
        if(getProp.getProperty("targetAddress")==null)//No I18N
        {
            System.err.println(" targetAddress - mandatory parameter ");//No I18N
            System.err.println("Type java URLTest -? -help for help ");//No I18N
            return;
        }
        if(getProp.getProperty("depth")==null)//No I18N
        {
            tester.setDepth(0);
        }
        tester.setProperties(getProp);
        TestResult result1=null;
        try{
            result1=tester.test();
        }
        catch(Exception e)
        {System.out.println("EXCEPTION"+e);}
        // Waits a second after test() returns before printing the collected results.
        try{
            Thread.sleep(1000);
        }catch(Exception e){}

        Vector result = tester.getResultData();
        for(int i=0;i<result.size();i++)
        {
            WebResource resource = (WebResource)result.elementAt(i);
            System.out.println("*********URL*******"+resource.name);//No I18N
            System.out.print("Connection Time: " + resource.avgConnTime + " ms. ");//No I18N
            System.out.println("Transfer Rate: " + resource.avgTransferRate + " Bytes/sec");//No I18N
        }
        WebResource resource = tester.getSessionData();
        System.out.println("\n*******************Session*******************"+resource.name);//No I18N
        System.out.println("Total number of connections : "+resource.totConnections);//No I18N

        System.out.println("\n*********Connection Times**************"); //No I18N
        System.out.println("---------------------------------------");//No I18N
        System.out.print("Min: = "+resource.minConnTime+"ms. ");//No I18N
        System.out.print("Max: = "+resource.maxConnTime+"ms. ");//No I18N
        System.out.println("Avg: = "+resource.avgConnTime+"ms.\n");//No I18N


        System.out.println("                 Transfer Rates");//No I18N
        System.out.print("Min: = "+resource.minTransferRate+" Bytes/sec. ");//No I18N
        System.out.print("Max: = "+resource.maxTransferRate+" Bytes/sec. ");//No I18N
        System.out.println("Avg: = "+resource.avgTransferRate+" Bytes/sec.\n");//No I18N
        System.out.println("$$$$$$$$$$$$$$$$$RESULT OF TEST$$$$$$$$$$$$$$$$$$");//No I18N
        System.out.println("Result ="+result1.getTestSucceded());
        System.out.println("ResponseTime ="+result1.getResponseTime());
        System.out.println("ErrorMessage ="+result1.getMessageToMgr());
        System.out.println("ErrorSeverity ="+result1.getTestSeverity());


    }

    @Override
    public String toString()
    {
        return "$Id$";//No I18N
    }

}//end of class
