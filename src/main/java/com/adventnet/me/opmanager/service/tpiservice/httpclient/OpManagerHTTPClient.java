/*
 * Wraps a single Apache CloseableHttpClient, created in the constructor in one of four variants.
 * The plain variant uses library defaults. The proxy variants route requests through an
 * authenticating proxy. The OAuth variants turn off redirect following and automatic retries. A
 * failure during construction is logged to the configured error logger instead of thrown, which
 * leaves the client null. Callers take the client from getHttpClient and release it with
 * closeClient.
 */
package com.adventnet.me.opmanager.service.tpiservice.httpclient;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.model.ProxyProps;

import java.util.logging.Logger;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;

public class OpManagerHTTPClient{
    
    private CloseableHttpClient httpClient ;
    
    public OpManagerHTTPClient() {
        try{
            if(this.httpClient != null){
              this.httpClient.close();
              this.httpClient = null;
            }
            this.httpClient = HttpClients.createDefault();
        }catch(Exception ex){
           Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ex.getMessage());
        }
    }

    /**
     * Proxy credentials are scoped to the proxy's own host and port, so they are offered only to
     * the proxy, and ProxyAuthenticationStrategy answers its authentication challenges. A null
     * proxyProps throws inside the try, so the client is left null.
     */
    public OpManagerHTTPClient(ProxyProps proxyProps) {
        try{
             if(this.httpClient != null){
              this.httpClient.close();
              this.httpClient = null;
            }
            HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
            HttpHost proxyHost = new HttpHost(proxyProps.getProxyHost(), proxyProps.getProxyPort());
            CredentialsProvider credsProvider = new BasicCredentialsProvider(); 
            credsProvider.setCredentials(new AuthScope(proxyProps.getProxyHost(), proxyProps.getProxyPort()), new UsernamePasswordCredentials(proxyProps.getProxyUser(), proxyProps.getProxyPassword())); 
            httpClientBuilder.setProxy(proxyHost).setProxyAuthenticationStrategy(new ProxyAuthenticationStrategy()).setDefaultCredentialsProvider(credsProvider);
            this.httpClient = httpClientBuilder.build();
        }catch(Exception ex){
           Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ex.getMessage());
        }
    }
    
    /**
     * As the proxy constructor, with an extra flag; a null isOauth fails on unboxing before build,
     * which leaves the client null.
     */
    public OpManagerHTTPClient(ProxyProps proxyProps,Boolean isOauth) {
        try{
            if(this.httpClient != null){
              this.httpClient.close();
              this.httpClient = null;
            }
            HttpClientBuilder httpClientBuilder = HttpClients.custom();
            HttpHost proxyHost = new HttpHost(proxyProps.getProxyHost(), proxyProps.getProxyPort());
            CredentialsProvider credsProvider = new BasicCredentialsProvider(); 
            credsProvider.setCredentials(new AuthScope(proxyProps.getProxyHost(), proxyProps.getProxyPort()), new UsernamePasswordCredentials(proxyProps.getProxyUser(), proxyProps.getProxyPassword())); 
            httpClientBuilder.setProxy(proxyHost).setProxyAuthenticationStrategy(new ProxyAuthenticationStrategy()).setDefaultCredentialsProvider(credsProvider);
            if(isOauth){
                // With redirects disabled, 3xx responses come back to the caller unchanged; with
                // automatic retries disabled, a request is not re-sent after an I/O failure.
                httpClientBuilder.disableRedirectHandling().disableAutomaticRetries();
            }
            this.httpClient = httpClientBuilder.build();
        }catch(Exception ex){
           Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ex.getMessage());
        }
    }
    
    /**
     * Without a proxy; passing false yields a client with the builder's default settings.
     */
    public OpManagerHTTPClient(Boolean isOauth) {
        try{
          if(this.httpClient != null){
              this.httpClient.close();
              this.httpClient = null;
            }
          HttpClientBuilder httpClientBuilder = HttpClients.custom();
          if(isOauth){
               httpClientBuilder.disableRedirectHandling().disableAutomaticRetries();
          }
          this.httpClient = httpClientBuilder.build();
        }catch(Exception ex){
           Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ex.getMessage());
        }
    }
    
    /**
     * Clearing the field makes repeated calls do nothing, and getHttpClient returns null
     * afterwards.
     */
    public void closeClient(){
        try{
             if(this.httpClient != null){
              this.httpClient.close();
              this.httpClient = null;
            }
        }catch(Exception ex){
           Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ex.getMessage());
        }
    }
    
    /**
     * May be null if construction failed or closeClient has run.
     */
    public CloseableHttpClient getHttpClient(){
        return this.httpClient;
    }
    
    
}
