/*
 * Builds an OAuth 2.0 client whose Credential signs outgoing requests. The nested Builder collects
 * the client id and secret, the token and authorization URLs and an identifier. Its build() first
 * prepares a Jackson JSON factory, an Apache-backed transport and a DataStoreFactory loaded by
 * class name from configuration. It then either exchanges a grant token for a TokenResponse or
 * takes one supplied by the caller. Finally it creates and stores a credential under the
 * identifier through an AuthorizationCodeFlow and copies the results into an OauthClient, which
 * callers read through getters.
 */
package com.adventnet.me.opmanager.service.tpiservice.httpclient;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.google.api.client.auth.oauth2.AuthorizationCodeFlow;
import com.google.api.client.auth.oauth2.AuthorizationCodeTokenRequest;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.apache.v2.ApacheHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.store.DataStoreFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

public class OauthClient{
    private HttpClient httpClient;
    private Credential credential;
    private  HttpTransport httpTransport;
    private AuthorizationCodeFlow authorizationCodeFlow;
    private JsonFactory jsonFactory;
    private String oauthIdentifier;
    private  DataStoreFactory dataStoreFactory;
    /**
     * Either the response fetched by exchanging the grant token or the one handed to the builder;
     * it is the token the stored credential was created from.
     */
    private TokenResponse tokenResponse;
    /**
     * Stays null unless both transport and credential were set when setDefaultTransport ran.
     */
    private HttpRequestFactory requestFactory;

    
    private void initializeHTTPClient(){
            this.httpClient = HttpClients.createDefault();
    }
    private void initializeHTTPClient(HttpClient httpClient){
            this.httpClient = httpClient;
    }
    private void setDefaultTransport(HttpTransport httpTransport){
        this.httpTransport = httpTransport;
        // The factory is built only when both parts exist, so build() must set the credential
        // before the transport; swapping those calls would leave requestFactory null.
        if(this.httpTransport != null && this.credential != null){
            // The credential is captured in a final local, so every request from this factory uses
            // the credential present now, even if setCredential later replaces the field.
            final Credential credentialTemp = this.credential;
            this.requestFactory = this.httpTransport.createRequestFactory(new HttpRequestInitializer() {
                @Override
		public void initialize(HttpRequest httpRequest) throws IOException {
		    credentialTemp.initialize(httpRequest);
		    // Both timeouts are 50000 ms (50 seconds), and a failed request may be retried up to
		    // 10 times.
		    httpRequest.setConnectTimeout(50000);
		    httpRequest.setReadTimeout(50000);
		    httpRequest.setNumberOfRetries(10);
		    // Non-success status codes raise an exception from execute() instead of being returned
		    // as a response.
		    httpRequest.setThrowExceptionOnExecuteError(true);
		}
	    });
        }
    }
    private void setDefaultJSONFactory(JsonFactory jsonFactory){
        this.jsonFactory = jsonFactory;
    }
    private void setOauthIdentifier(String oauthIdentifier){
        this.oauthIdentifier = oauthIdentifier;
    }
    private void setDataStoreFactory(DataStoreFactory dataStoreFactory){
        this.dataStoreFactory = dataStoreFactory;
    }
    private void setTokenResponse(TokenResponse tokenResponse){
        this.tokenResponse = tokenResponse;
    }

    public TokenResponse getTokenResponse(){
        return this.tokenResponse;
    }
    
    /**
     * Replaces only the field; the request factory keeps the credential it captured during build.
     */
    public void setCredential(Credential credential){
        this.credential = credential;
    }
    
    public Credential getCredential(){
        return this.credential;
    }
    
    public String getOauthIdentifier(){
        return this.oauthIdentifier;
    }
    
    public HttpClient getHttpClient(){
        return this.httpClient;
    }
    
    public HttpTransport getHttpTransport(){
        return this.httpTransport;
    }
    
    public AuthorizationCodeFlow getAuthorizationCodeFlow(){
        return this.authorizationCodeFlow;
    }
    
    public JsonFactory getJsonFactory(){
        return this.jsonFactory;
    }
    
    public DataStoreFactory getDataStoreFactory(){
        return this.dataStoreFactory;
    }
    
    /**
     * Requests from this factory carry the credential's bearer header and the timeout and retry
     * settings above.
     */
    public HttpRequestFactory getRequestFactory(){
        return this.requestFactory;
    }
    
    public static class Builder{
        private String clientID;
        private String clientSecret;
        private URL oauthServerTokenURL;
        private URL oauthServerAuthURL;
        private URL redirectURI;
        private String scopes;
        private String oauthIdentifier;
        private DataStoreFactory dataStoreFactory;
        private TokenResponse tokenResponse;
        private HttpTransport httpTransport;
        private JsonFactory jsonFactory;
        private String grantToken;
        /**
         * Default grant type for the token exchange; setGrantType overrides it.
         */
        private String grantType = "authorization_code";
        private Credential credential;
        private HttpClient httpClient;
       
        
        /**
         * Both URLs are parsed here, so a malformed string fails at construction with
         * MalformedURLException rather than at build.
         */
        public Builder(String clientID,String clientSecret,String oauthServerTokenURL,String oauthServerAuthURL,String oauthIdentifier) throws MalformedURLException{
            this.clientID = clientID;
            this.clientSecret = clientSecret;
            this.oauthServerTokenURL = new URL(oauthServerTokenURL);
            this.oauthServerAuthURL = new URL(oauthServerAuthURL);
            this.oauthIdentifier = oauthIdentifier;
        }
        
        /**
         * Optional; when unset, the token request is sent with a null redirect URI.
         */
        public Builder setRedirectURI(String redirectURI) throws MalformedURLException{
            this.redirectURI = new URL(redirectURI);
            return this;
        }
        
        public Builder setHTTPClient(HttpClient httpClient){
            this.httpClient = httpClient;
            return this;
        }
        
        /**
         * The string is wrapped as a one-element list when requests are made, so several scopes
         * must already be joined in this one value.
         */
        public Builder setScopes(String scopes){
            this.scopes = scopes;
            return this;
        }
        
        public Builder setGrantToken(String token){
            this.grantToken = token;
            return this;
        }
                
        public Builder setGrantType(String grantType){
            this.grantType = grantType;
            return this;
        }
        
        /**
         * Used only when no grant token is set; a grant token causes this response to be replaced
         * by a freshly fetched one.
         */
        public Builder setTokenRepsonse(TokenResponse tokenRepsonse){
            this.tokenResponse = tokenRepsonse;
            return this;
        }
        
        /**
         * A fresh JacksonFactory is always made, and a default HttpClient is created when none was
         * given. The DataStoreFactory class named in the common configuration is instantiated by
         * reflection, so a bad class name surfaces from build() as a reflection exception.
         */
        private void initialize() throws ClassNotFoundException, InstantiationException, IllegalAccessException{
            this.jsonFactory = new JacksonFactory();
            if(this.httpClient == null ){
                this.httpClient = HttpClients.createDefault();
            }
            this.httpTransport = new ApacheHttpTransport(this.httpClient);
            this.dataStoreFactory = (DataStoreFactory) Class.forName(TPIConstants.getCommonConfHandler().getOauthDatastoreFactoy()).newInstance();
        }
        
        /**
         * Exchanges the grant token at the token URL, sending the client id and secret as request
         * parameters, and keeps the response; a failed exchange propagates as an IOException.
         */
        private void initiateAuth() throws IOException{
            this.tokenResponse  = new AuthorizationCodeTokenRequest(this.httpTransport, this.jsonFactory,new GenericUrl(this.oauthServerTokenURL),this.grantToken)
                     .setRedirectUri(this.redirectURI == null ? null : this.redirectURI.toString())
                     .setClientAuthentication(new ClientParametersAuthentication(this.clientID, this.clientSecret))
                     .setGrantType(grantType)
                     .setScopes(Arrays.asList(this.scopes))
                     .execute();
        }
                
        /**
         * Builds a flow that sends the access token in the Authorization header and persists
         * credentials through the data store factory. It needs a non-null tokenResponse, which
         * build() guarantees by exchanging the grant token or rejecting a missing response.
         */
        private void initiateFlow() throws IOException{
            AuthorizationCodeFlow flow = new AuthorizationCodeFlow.Builder(BearerToken.authorizationHeaderAccessMethod(),this.httpTransport, this.jsonFactory, new GenericUrl(this.oauthServerTokenURL),
              new ClientParametersAuthentication(this.clientID, this.clientSecret),this.clientID, this.oauthServerAuthURL.toString())
              .setScopes(Arrays.asList(this.scopes))
              .setDataStoreFactory(this.dataStoreFactory).build();
            // Stores the token under oauthIdentifier and returns the Credential bound to it.
            this.credential = flow.createAndStoreCredential(this.tokenResponse, this.oauthIdentifier);
        }
        
        public OauthClient build() throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, TPIException {
            return build(this);
        }
        
        /**
         * Order matters: transport first, then the token, then the flow that consumes it. If both
         * a grant token and a token response are set, the grant token wins. If neither is set, a
         * TPIException is thrown after initialize but before any network call.
         */
        private static OauthClient build(Builder builder) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, TPIException {
            builder.initialize();
            if(builder.grantToken != null){
                builder.initiateAuth();
            }else if(builder.tokenResponse == null){
                throw new TPIException("Set grantToken or tokenResponse to initialize OauthClient",TPIConstants.TPI_COMMON_ERROR_CODE);
            }
            builder.initiateFlow();
            OauthClient oauthClient = new OauthClient();
            // After initialize, builder.httpClient holds the client the transport wraps, so the
            // OauthClient exposes that same instance.
            if(builder.httpClient != null){
                oauthClient.initializeHTTPClient(builder.httpClient);
            }else{
                oauthClient.initializeHTTPClient();
            }
            oauthClient.setOauthIdentifier(builder.oauthIdentifier);
            if(builder.dataStoreFactory != null){
                oauthClient.setDataStoreFactory(builder.dataStoreFactory);
            }
            oauthClient.setCredential(builder.credential);
            oauthClient.setTokenResponse(builder.tokenResponse);
            oauthClient.setDefaultTransport(builder.httpTransport);
            oauthClient.setDefaultJSONFactory(builder.jsonFactory);
            
            return oauthClient;
        }
    }
}
