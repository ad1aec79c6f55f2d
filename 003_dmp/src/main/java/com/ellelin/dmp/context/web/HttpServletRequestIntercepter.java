/*
 * Buffers the whole request body in memory on first access, so it can be read through
 * getInputStream or getReader and also fetched as bytes with getRequestBytes. Whichever of these
 * is called first reads and closes the original stream. After that, getInputStream returns one
 * shared replay stream, while getRequestBytes returns a fresh copy of the full body on each call.
 */
package com.ellelin.dmp.context.web;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class HttpServletRequestIntercepter extends HttpServletRequestWrapper
{
	 private ByteArrayOutputStream payload = null;
	 private ServletInputStream copyInputStream = null;
	 
     public HttpServletRequestIntercepter(HttpServletRequest request)
     {
    	 super(request);       
     }     
     

     
     
     @Override
     public ServletInputStream getInputStream() throws IOException {
         // Repeated calls return the same stream object, so bytes already read through it are not
         // seen by a later caller.
         if (copyInputStream == null) {
             readInputStream();
         }
       
         return copyInputStream;
     }

     
     @Override 
     public BufferedReader getReader() throws IOException { 
       // Each call wraps the shared stream in a new reader, using the wrapped request's encoding
       // or the platform default when it has none.
       String characterEncoding = super.getCharacterEncoding();
       return characterEncoding == null ? new BufferedReader(new InputStreamReader(getInputStream())) : new BufferedReader(new InputStreamReader(getInputStream(), characterEncoding)); 
     }
     
     public byte[] getRequestBytes() throws IOException {
         // Still returns the full body after the stream has been consumed, because it copies from
         // payload rather than from copyInputStream.
         if (payload == null) {
             readInputStream();
         }
         return payload.toByteArray();
     }
     
     private void readInputStream() throws IOException {
         if (payload == null) {
             // Copies the original body byte by byte; try-with-resources closes the container's
             // stream afterwards.
             try (InputStream in = super.getInputStream()) {
                 payload = new ByteArrayOutputStream();
                 int b;
                 while((b = in.read()) != -1) {
                     payload.write(b);
                 }
             }
             // The replay stream reads a snapshot of payload taken at this point.
             final ByteArrayInputStream payloadStream = new ByteArrayInputStream(payload.toByteArray());
             copyInputStream = new ServletInputStream() {
				@Override
				public int read ( ) {
					return payloadStream.read();
				}

				@Override
				public boolean isFinished() {
					return (payloadStream.available() == 0);
				}

				@Override
				public boolean isReady() {
					return true;
				}

				@Override
				public void setReadListener(ReadListener readListener) {
					//Do nothing
				}
			};
         }
     }
}
