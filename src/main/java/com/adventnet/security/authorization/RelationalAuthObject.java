package com.adventnet.security.authorization;

import com.adventnet.nms.store.relational.RelationalAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * What the relational security classes share: the RelationalAPI of the security tables, the
 * database they live in, and the writer that copies the tables to the security XML file under
 * the security conf path after every change.
 */
public class RelationalAuthObject {

    /**
     * Name of the database product (for example TIMESTEN), set when the security service starts.
     */
    public static String databaseName = null;

    /**
     * File, under the security conf path, that the tables are written to.
     */
    public static final String SECURITY_DATA_FILE = "conf" + File.separator + "securitydbData.xml";

    protected RelationalAPI relapi = null;

    protected String securityConfPath = ".";

    protected AuthXmlWriter authXmlWriter = new AuthXmlWriter();

    public void init(RelationalAPI relapi) {
        this.relapi = relapi;
    }

    public void setSecurityConfPath(String path) {
        this.securityConfPath = path;
    }

    public String getSecurityConfPath() {
        return securityConfPath;
    }

    /**
     * Writes all the security tables, as SecurityDataFetcher reads them, to the security XML file.
     */
    protected class AuthXmlWriter {

        public void writer() throws Exception {
            // SecurityDataFetcher reads the tables through relapi, which stays null until init is
            // called.
            Node root = new SecurityDataFetcher(relapi).getRootNode();
            if (root == null) {
                throw new AuthorizationException("No security data to write");
            }
            // With the default conf path "." this is ./conf/securitydbData.xml, the same relative
            // path SecurityConfReader reads from its root folder.
            File file = new File(securityConfPath, SECURITY_DATA_FILE);
            if (file.getParentFile() != null) {
                // Creates the conf folder on the first write. The result of mkdirs is not checked,
                // so a failure only shows when the stream below opens.
                file.getParentFile().mkdirs();
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // FileOutputStream truncates the file, so each write replaces the whole copy rather
            // than adding to it.
            try (OutputStream out = new FileOutputStream(file)) {
                transformer.transform(new DOMSource(root), new StreamResult(out));
            }
        }
    }
}
