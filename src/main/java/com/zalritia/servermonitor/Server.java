/*
 * Models one monitored server and probes it over the network. getResponseCode picks a probe by
 * defaultResponse. The HTTP probe fetches url and stores httpResponseCode and httpResponseTime; on
 * an IOException it also stores exceptionMsg. getHTTPStatus later turns those fields into a
 * one-line status, so a probe must run first, since the fields stay at 0 until then. The FTP and
 * SSH probes only test a TCP connect to port 21 or 22 on the URL's host.
 */
package com.zalritia.servermonitor;

import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;

public class Server implements Serializable {
	
	public int id	 	=	0;
	public String name;
	public String custom_url;

	private String status;
	public String url;
	
	/**
	 * Per-protocol switches that the FTP and SSH probes read under the "ftp" and "ssh" keys. The
	 * three-argument constructor fills only "http", and the no-argument constructor leaves the map
	 * null.
	 */
	private HashMap<String,Integer> settings;


	private static final long serialVersionUID = 1L;
    
	private final static int HTTP_RESPONSE = 1;
	private final static int FTP_RESPONSE = 2;
	private final static int SSH_RESPONSE = 3;
	/**
	 * Nothing in this class reassigns it, so getResponseCode takes its HTTP branch.
	 */
	private int defaultResponse = HTTP_RESPONSE;
	
	/**
	 * 0 means no probe has run yet, and -1 means the last HTTP probe failed with an IOException.
	 * getHTTPStatus relies on both values.
	 */
	public int httpResponseCode = 0;
	public long httpResponseTime = 0;
	public String exceptionMsg;
	

	public Server(){
	}
	
	public Server(int _id, String _name, String _url){
		id = _id;
        url = _url;
        settings = new HashMap<String,Integer>();
        settings.put("http", HTTP_RESPONSE);
        name = _name;
	}
	public Server(int _id, String _name, String _url, HashMap<String,Integer> _settings, String _curl){
        	id = _id;
            url = _url;
            settings = _settings;
            custom_url = _curl;
            name = _name;
	}

	public String getServerName() {
        return name;
    }

    public void setServerName(String serverName) {
        this.name = serverName;
    }
    
    public String getServerStatus() {
        return status ;
    }    
    
    public String getHTTPStatus() {
    	HashMap<Integer, String> httpCodes = new HashMap<Integer, String>();
    	httpCodes.put(0,"HTTP check not performed");
    	httpCodes.put(-1,"Connection error");
    	httpCodes.put(200,"ok");
    	httpCodes.put(301,"moved permanently");
    	httpCodes.put(307,"temporary redirect");
    	httpCodes.put(400, "bad request");
    	httpCodes.put(401, "unauthorized");
    	httpCodes.put(403, "forbidden");
    	httpCodes.put(404, "not found");
    	httpCodes.put(405, "method not allowed");
    	httpCodes.put(406, "not acceptable");
    	httpCodes.put(408, "request timeout");
    	httpCodes.put(410, "gone");
    	httpCodes.put(500, "internal server error");
    	httpCodes.put(501, "not implemented");
    	httpCodes.put(502, "bad gateway");
    	httpCodes.put(503, "service unavailable");
    	httpCodes.put(504, "gateway timeout");
    	// Three outcomes. A code other than -1 gives e.g. "200 (ok) in 85ms". A -1 with a stored
    	// message gives "Error: " plus that message, and a -1 with none gives "Unknown error". A
    	// code missing from the table, such as 302, concatenates to "302 (null) in ...ms".
    	return (httpResponseCode != -1) ? httpResponseCode +" (" + httpCodes.get(httpResponseCode) +") in "+httpResponseTime+"ms" : (exceptionMsg == null) ? "Unknown error" : "Error: "+exceptionMsg;
    }
    public void setServerStatus(String serverStatus) {
        this.status = serverStatus;
    }
    
    public void setWebURL(String url){
    	this.url = url;
    }
    
    public String getWebURL(){
    	return url;
    }
    public boolean isReachable(){
    	boolean reachable = false;
    	 try{
         	URL u = new URL(url);
         	InetAddress addr = InetAddress.getByName(u.getHost()); 
			// Both URL parse failures and lookup failures land in the empty catch, so any error
			// reads as unreachable. isReachable waits at most 30 ms.
			reachable = addr.isReachable(30);            

        }catch(Exception e){  }
    	 return reachable;
    }
    public int getResponseCode(){
    	int rc = 0;
    	switch(defaultResponse){
    	case HTTP_RESPONSE:
    		rc = getHTTPResponseCode();
    		break;
    	case FTP_RESPONSE:
    		rc = getFTPResponseCode();
    		break;
    	case SSH_RESPONSE:
    		rc = getSSHResponseCode();
    		break;
    	default:
    		rc = getHTTPResponseCode();
    		break;
    	} 
    	return rc;
    }
    public int getHTTPResponseCode(){
		int http_response_code = -1;
		int iRetry = 0;
		long startTime = 0;
		// Try up to twice; stop as soon as a 200 is received
		while( iRetry < 2 ){
	        iRetry++;
	        try{
	        	// startTime is reset on each attempt, so the stored time covers only the last
	        	// attempt. A failed first try of 1.5 s followed by a 200 in 90 ms records 90 ms.
	        	startTime = System.currentTimeMillis();
	        	URL u = new URL(url);
	            HttpURLConnection conn = (HttpURLConnection)u.openConnection();
	            // Connect and read timeouts are 1.5 s each per attempt, so a server that never
	            // accepts, or accepts and never answers, fails both attempts in about 3 s.
	            conn.setConnectTimeout(1500);
	            conn.setReadTimeout(1500);
	            conn.setDoInput(true);
	            conn.connect(); 
	            http_response_code = conn.getResponseCode();
	            conn.disconnect();
	            
	
	        }catch(IOException e){
	              http_response_code = -1;
	              Log.d("EXCEPTION","Error making connection: "+e.getMessage());
	              exceptionMsg = e.getMessage();
	        }
	        if( http_response_code == HttpURLConnection.HTTP_OK ){
	              // Pushing the counter past 2 ends the loop after a 200. Any other code,
	              // including a redirect or a 404, gets the second attempt.
	              iRetry=10;
	        }
	        
	    } 
		httpResponseTime = System.currentTimeMillis() - startTime;
		// exceptionMsg is not cleared on success, so it can still hold an earlier failure's
		// message. getHTTPStatus reads it only when the code is -1.
		httpResponseCode = http_response_code;
		return http_response_code;
    }
    public int getFTPResponseCode(){
    	int rc =0;
    	// Returns 1 only when the "ftp" setting equals 1 and a TCP connect to port 21 succeeds,
    	// otherwise 0. The comparison unboxes the map value, so a missing key or a null map
    	// throws.
    	if(settings.get("ftp") == HTTP_RESPONSE){
    		if(connectToPort(21)){
    			rc=1;
    		}
    	}
    	return rc;
    }
    public int getSSHResponseCode(){
    	int rc =0;
    	// Same rule as the FTP probe, using the "ssh" key and port 22.
    	if(settings.get("ssh") == HTTP_RESPONSE){
    		if(connectToPort(22)){
    			rc=1;
    		}
    	}
    	return rc;
    }
    public boolean connectToPort(int port){
    	boolean connected = false;
    	Socket sock = new Socket();
    	URL u = null;
    	 try{
         	u = new URL(url);
             
         	Log.i("INFO", "Connecting ("+u.getHost()+":"+port+")");
         	InetSocketAddress sa = new InetSocketAddress(u.getHost(), port);
         	// Allows only 30 ms for the TCP handshake. A refusal, timeout, bad URL or unknown host
         	// all fall into the catch and leave connected false.
         	sock.connect(sa, 30);
         	Log.i("INFO", "Socket connected");
         	sock.close();
         	connected=true;

         }catch(Exception e){  
        	 // Logs the parsed host when the URL parsed, else the raw url string.
        	 Log.d("EXCEPTION","Error making connection ("+(u != null ? u.getHost() : url)+":"+port+")\n"+e.getMessage());
        	 exceptionMsg = e.getMessage();
         }

    	
    	return connected;
    }

}
