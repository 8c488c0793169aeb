/*
 * Prepares a server tree for Java Web Start. It adds a JNLP mime type line to
 * apache/conf/mime.types when absent, and appends ../classes/jnlp.jar to the ARCHIVE attribute of
 * PARAMETERS elements in conf/clientparameters.conf. For mime.types, findJNLPEntry reads every
 * line into the entries field; only when no JNLP line was found does updateMIMETypesFile write
 * those lines back with the new entry and clear the field. The conf step parses the file into a
 * DOM, edits it with a recursive walk and writes it over the original. updateChanges always
 * returns true, and failures are printed or ignored.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebStartConfChanges implements ConfChanges {

    /**
     * Lines of mime.types as read by findJNLPEntry; null outside a mime update.
     */
    private Vector entries = null;

    public boolean updateChanges( XMLNode node,String directory, File installDirectory)
    {
        System.out
        .println(" ***************Configuration changes for Web Start Starts here****************");
        startTheUpdate(directory);
        System.out
        .println(" ***************Configuration changes for Web Start Ends here****************");
        return true;
    }


    public void startTheUpdate( String directory )
    {
        // First Update the apache/conf/mime.types file 
        startUpdatingTheMIMEFile(directory +File.separator +"apache"+
                File.separator + "conf" + File.separator + "mime.types");
        // Update the conf/clientparameters.conf file
        startUpdatingClientParametersConfFile(directory +File.separator +
                "conf" +File.separator + "clientparameters.conf");
    }

    public void startUpdatingClientParametersConfFile( String filePath )
    {
        /* Parse the client parameters file and add jnlp.jar to its archive list */
        String file =  filePath;
        parseTheFile( file );
    }

    /**
     * A plain substring test, so any ARCHIVE value that contains the path, for example one listing
     * it among other jars, counts as present.
     */
    private boolean checkEntry( String content, String matchString){
        boolean foundit = false;
        if ( content.indexOf(matchString) > -1 )
            foundit = true;
        return foundit;
    }

    private void parseTheFile( String confFile){
        Element rootElement ;
        File file = new File( confFile);
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // If parsing fails, getRootElement returns null, setArchiveTag then throws, and the
            // catch below leaves the file unchanged.
            rootElement = getRootElement(new org.xml.sax.InputSource(is));
            setArchiveTag( rootElement );
            // Overwrites the source file in place; any exception here is dropped without a
            // message.
            writeFile( rootElement, confFile );
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
        }
    }

    /**
     * This Method writes the DOM Element to the file
     * @param element
     * @param xmlFile
     * @throws Exception
     */
    private void writeFile( Node element, String xmlFile )throws Exception{
        // Use a Transformer for output
        Writer     fileoutput = null;
        // The same ISO-8859-1 value is used for the writer and for the declared output encoding,
        // so the two agree.
        String     encoding   = "ISO-8859-1";
        String     fileEncoding = encoding;

        fileoutput = new OutputStreamWriter(new FileOutputStream(xmlFile),fileEncoding);

        TransformerFactory transformFactory = TransformerFactory.newInstance();
        Transformer transformer = transformFactory.newTransformer();

        // indent is the standard OutputKeys.INDENT key, so the whitespace layout of the rewritten
        // file can differ from the original.
        transformer.setOutputProperty( "indent", "yes" );
        transformer.setOutputProperty( OutputKeys.ENCODING, fileEncoding);

        // DOMSource takes a DOM element
        transformer.transform ( new DOMSource(element) ,
                new StreamResult( fileoutput ) );

        try{
            if ( fileoutput != null ){
                fileoutput.flush();
                fileoutput.close();
            }
        } catch( IOException ex ){
            System.err.println( "Exception while writing file "+ ex );
            ex.printStackTrace();
        }

    }

    /**
     * Walks child elements depth first and stops descending at a PARAMETERS element, so a
     * PARAMETERS element nested inside another is not visited.
     */
    private void setArchiveTag( Node element ) {
        if( checkValidNode( element ) ){
            if( element.getNodeName().equals( "PARAMETERS" ) ){
                Element elem = (Element) element;
                String archiveValue = elem.getAttribute( "ARCHIVE" );
                if( ! checkEntry( archiveValue, "../classes/jnlp.jar" ) ){
                    System.out.println(" jnlp.jar is not found in clientparamers.conf file");
                    /* No Tag found, Insert the new Tag */
                    System.out.println(" Adding jnlp.jar in clientparameters.conf file");
                    // For example ARCHIVE a.jar becomes a.jar,../classes/jnlp.jar; an element
                    // without ARCHIVE gets the empty string from getAttribute, which gives
                    // ,../classes/jnlp.jar.
                    elem.setAttribute("ARCHIVE",(archiveValue+",../classes/jnlp.jar"));
                }
                else
                    System.out
                    .println(" Valid JNLP entry is already found in clientparameter.conf file");
            }
            else{
                Vector childNodes = getValidChildNodes( element );
                int chCount = childNodes.size();
                for( int i=0; i < chCount; i++ ){
                    Node node = (Node) childNodes.elementAt( i );
                    setArchiveTag( node );
                }
            }
        }
    }

    /**
     * Only comment and text nodes are excluded; CDATA sections, processing instructions and other
     * node types pass.
     */
    private boolean checkValidNode( Node node ){
        short type = node.getNodeType();
        if( type == Node.COMMENT_NODE || type == Node.TEXT_NODE )
            return false;

        return true;
    }

    /**
     * Returns the filtered children in document order; a null element gives null rather than an
     * empty vector.
     */
    private Vector getValidChildNodes( Node element ){
        if( element == null )
            return null;

        Node node = null;
        Vector vec = new Vector();
        NodeList nodeList =  element.getChildNodes();
        int nodeCount = nodeList.getLength();

        for( int i = 0; i < nodeCount ; i++ ){
            node = nodeList.item( i );
            if( checkValidNode( node ) )
                vec.add( node );
        }
        return vec;
    }


    private Element getRootElement( org.xml.sax.InputSource is )  {
        Element root =  null;
        DocumentBuilderFactory documentBuilderFactory = null;
        DocumentBuilder documentBuilder = null;
        Document document = null;
        try{
            documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // These feature names depend on the parser; if the default factory rejects one,
            // setFeature throws and the method returns null without parsing.
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            documentBuilderFactory.setExpandEntityReferences(false);
            documentBuilder       = documentBuilderFactory.newDocumentBuilder();
            // Parse errors are printed and yield a null root, which the caller has to handle.
            document = documentBuilder.parse(is);
            root     = document.getDocumentElement();
        }catch( Exception e ){
            System.out.println(" Exception occured while parsing the conf file");
            e.printStackTrace();
        }
        return root;
    }

    private void startUpdatingTheMIMEFile( String mimeFile) {
        /*Parsing the MIME Types file and add the entry for JNLP file using BufferedReader */
        String file =  mimeFile;
        File mimeTypesFile = new File( file );
        BufferedReader reader= null;

        boolean foundJNLP = false;
        try {
            InputStreamReader inputReader = new FileReader(mimeTypesFile);
            reader = new BufferedReader(inputReader);
            // findJNLPEntry reads to the end of the file and fills entries, which
            // updateMIMETypesFile then writes out; the file is rewritten only when no entry was
            // found.
            foundJNLP = findJNLPEntry( reader ) ;
            if( ! foundJNLP ){
                System.out.println(" JNLP entry is not found in apache/conf/mime.types.");
                // Add JNLP Entries to the mime.types file
                System.out.println(" Adding JNLP entry in apache/conf/mime.types");
                updateMIMETypesFile( reader, file );
            }
            else{
                System.out.println(" Valid JNLP entry is already found in apache/conf/mime.types");
            }
            // Closing the Reader and the Streams
            reader.close();
            inputReader.close();
        } catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void updateMIMETypesFile( BufferedReader reader, String fileName ){

        // Lines are written with a bare newline, whatever the platform's line separator.
        String newLine = "\n";
        boolean jnlpWritten = false;

        try {
            File mimeTypesFile = new File( fileName );
            // FileWriter truncates the file, so every line must come from entries; null lines are
            // skipped.
            FileWriter writer = new FileWriter(mimeTypesFile);

            int lineCount = entries.size() ;
            for( int i = 0; i < lineCount ; i++){
                String lineToWrite = (String) entries.elementAt( i );
                if( lineToWrite == null )
                    continue;

                // The new entry goes just before the first line that contains application
                // anywhere, even a comment line; if no line contains it, nothing is added.
                if( lineToWrite.indexOf("application") != -1 && !jnlpWritten ){
                    /* this is to write the entry for JNLP */
                    writer.write("application/x-java-jnlp-file JNLP\n");
                    jnlpWritten = true;
                }
                writer.write( lineToWrite + newLine );
            }
            writer.close();
            // Cleared so that a later update has to call findJNLPEntry first.
            entries = null;
        } catch( IOException e ){
            e.printStackTrace();
        }
    }

    private boolean findJNLPEntry( BufferedReader reader ){
        /* process all the entries of the MIME Types file */
        entries = new Vector();
        boolean foundIt = false;

        try{
            String line = reader.readLine();
            while ( line != null) {
                // Worked case: for application/x-java-jnlp-file JNLP the index is 0, the prefix is
                // empty, and the text after the 28-character type trims to JNLP, so it matches.
                // The test is case-sensitive, and the type must be followed by a space.
                int jnlpTypeIndex = line.indexOf("application/x-java-jnlp-file ");
                int lineLength = "application/x-java-jnlp-file".length();
                if ( jnlpTypeIndex != -1 ){
                    String jnlpType = line.substring( 0, jnlpTypeIndex) ;
                    String jnlpExtension = line.substring( lineLength, line.length()) ;
                    String tmp1 = jnlpType.trim();
                    String tmp2 = jnlpExtension.trim() ;
                    if( tmp1.equals("") && tmp2.equals("JNLP"))
                        foundIt = true;
                }
                // Every line is kept, whether it matched or not, so the file can be rewritten
                // intact.
                entries.add( line );
                line = reader.readLine();
            }
        } catch (IOException e){
            e.printStackTrace();
        }
        return foundIt;
    }


    /**
     * Runs only the clientparameters step, on a fixed absolute path.
     */
    public static void main( String[] args )
    {
        WebStartConfChanges startConfChanges = new WebStartConfChanges();
        String file = "G:/WebNMS2.3/Examplesoft/WebNMS/conf/clientparameters.conf" ;
        startConfChanges.startUpdatingClientParametersConfFile( file );
    }

}
