/*
 * Wraps another UserAgentCallback: each of the four resource getters first resolves the URI
 * through the wrapped callback, then asks it to load either the caller's original URI or a fixed
 * placeholder URI, while isVisited, setBaseURL, resolveURI and getBaseURL pass straight through. A
 * resolved URI is accepted only as a file URI whose path AMSecurityUtil.getSecureFile accepts for
 * one of the allowed folders, or as an http(s) URI with the same scheme, host and port as
 * allowedOrigin whose path, mapped under webnms.rootdir, lies in a web-exposed folder. Anything
 * else, including unparsable or scheme-less URIs, is logged and swapped for the placeholder.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil.AMFolders;

import java.io.File;
import java.net.URI;

import org.xhtmlrenderer.extend.UserAgentCallback;
import org.xhtmlrenderer.resource.CSSResource;
import org.xhtmlrenderer.resource.ImageResource;
import org.xhtmlrenderer.resource.XMLResource;

/**
 * UserAgentCallback wrapper that blocks resource fetches outside the allowed local folders during PDF rendering.
 *
 */
public class AMPdfSecureUserAgent implements UserAgentCallback
{
    /**
     * Passed to the delegate in place of any rejected URI; its scheme is neither file nor http(s).
     */
    private static final String BLOCKED_URI = "blocked-by-security-policy://disallowed-resource";
    private static final AMFolders[] ALLOWED_LOCAL_FOLDERS = new AMFolders[]
    {
        AMFolders.IMAGES_FOLDER, AMFolders.IMAGE_TEMP_FOLDER, AMFolders.WIDGETS_FOLDER
    };
    // Folders whose files may also be fetched over http(s) from the allowed origin.
    private static final AMFolders[] WEB_EXPOSED_LOCAL_FOLDERS = new AMFolders[]
    {
        AMFolders.IMAGES_FOLDER, AMFolders.IMAGE_TEMP_FOLDER, AMFolders.WIDGETS_FOLDER
    };
    private final UserAgentCallback delegate;
    /**
     * A null origin makes every http and https resource fail the check.
     */
    private final String allowedOrigin;

    public AMPdfSecureUserAgent(UserAgentCallback delegate, String allowedOrigin)
    {
        this.delegate = delegate;
        this.allowedOrigin = allowedOrigin;
    }

    @Override
    public CSSResource getCSSResource(String uri)
    {
        return delegate.getCSSResource(guard(uri));
    }

    @Override
    public ImageResource getImageResource(String uri)
    {
        return delegate.getImageResource(guard(uri));
    }

    @Override
    public XMLResource getXMLResource(String uri)
    {
        return delegate.getXMLResource(guard(uri));
    }

    @Override
    public byte[] getBinaryResource(String uri)
    {
        return delegate.getBinaryResource(guard(uri));
    }

    @Override
    public boolean isVisited(String uri)
    {
        return delegate.isVisited(uri);
    }

    @Override
    public void setBaseURL(String url)
    {
        delegate.setBaseURL(url);
    }

    @Override
    public String resolveURI(String uri)
    {
        return delegate.resolveURI(uri);
    }

    @Override
    public String getBaseURL()
    {
        return delegate.getBaseURL();
    }

    /**
     * The check runs on the resolved form so that relative URIs are judged after the base URL is
     * applied, but an accepted URI is passed on in its original form, and the delegate resolves it
     * again itself.
     */
    private String guard(String uri)
    {
        String resolvedUri = delegate.resolveURI(uri);
        if (isAllowedResource(resolvedUri))
        {
            return uri;
        }
        AMLog.logClientWidgetErr("AMPdfSecureUserAgent :: Blocked disallowed resource fetch during PDF rendering. " +
                                 "requestedUri=[" + uri + "], resolvedUri=[" + resolvedUri + "]");
        return BLOCKED_URI;
    }

    private boolean isAllowedResource(String resolvedUri)
    {
        if (resolvedUri == null || resolvedUri.trim().length() == 0)
        {
            return false;
        }
        try
        {
            URI uri = new URI(resolvedUri);
            String scheme = uri.getScheme();
            if (scheme == null)
            {
                return false;
            }
            // Lower-cased so that "FILE:" or "HTTPS:" match the same branches.
            scheme = scheme.toLowerCase();
            if ("file".equals(scheme))
            {
                return isAllowedLocalFile(uri);
            }
            if ("http".equals(scheme) || "https".equals(scheme))
            {
                return isAllowedRemoteResource(uri);
            }
            return false;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    private boolean isAllowedLocalFile(URI uri)
    {
        // new File(URI) throws IllegalArgumentException for a file URI with an authority, query or
        // fragment; the catch in isAllowedResource turns that into a rejection.
        File file = new File(uri);
        String path = file.getAbsolutePath();
        // The first folder for which getSecureFile does not throw accepts the file; a throw from
        // every folder means rejection.
        for (AMFolders folder : ALLOWED_LOCAL_FOLDERS)
        {
            try
            {
                AMSecurityUtil.getSecureFile(folder, path, true);
                return true;
            }
            catch (Exception ex)
            {
                // Try next configured allowed folder.
            }
        }
        return false;
    }

    private boolean isAllowedRemoteResource(URI uri)
    {
        if (allowedOrigin == null)
        {
            return false;
        }
        try
        {
            URI origin = new URI(allowedOrigin);
            if (origin.getScheme() == null || !origin.getScheme().equalsIgnoreCase(uri.getScheme())
                    || origin.getHost() == null || !origin.getHost().equalsIgnoreCase(uri.getHost())
                    || normalizePort(origin) != normalizePort(uri))
            {
                return false;
            }
        }
        catch (Exception ex)
        {
            return false;
        }

        String path = uri.getPath();
        if (path == null)
        {
            return false;
        }
        String rootDir = System.getProperty("webnms.rootdir");
        if (rootDir == null)
        {
            return false;
        }
        // The decoded URI path is appended to the root directory, e.g. root /opt/app and path
        // /images/a.png give /opt/app/images/a.png; the query string plays no part.
        String fsPath = rootDir + path.replace('/', File.separatorChar);
        for (AMFolders folder : WEB_EXPOSED_LOCAL_FOLDERS)
        {
            try
            {
                AMSecurityUtil.getSecureFile(folder, fsPath, true);
                return true;
            }
            catch (Exception ex)
            {
                // Try next configured web allowed folder.
            }
        }
        return false;
    }

    /**
     * An explicit port is returned as is; otherwise https gives 443 and any other scheme gives 80.
     */
    private int normalizePort(URI uri)
    {
        int port = uri.getPort();
        if (port != -1)
        {
            return port;
        }
        return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
    }
}
