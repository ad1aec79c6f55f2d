package com.ellelin.dmp.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;

/**{@link HttpResponseExtractor} to read an HTTP response body and transform it
*/
public abstract class HttpResponseExtractor<T> {

 /**
  * Null until setResponse is called. Subclasses can read status and headers through getResponse
  * while extracting the body.
  */
 private HttpResponse response = null;

 public abstract T extract(InputStream body) throws IOException;

 /**
  * Gets {@link HttpResponse}
  * @return the response
  */
 public HttpResponse getResponse() {
     return response;
 }

 /**
  * Sets {@link HttpResponse}
  * @param response the response to set
  */
 public void setResponse(HttpResponse response) {
     this.response = response;
 }

}
