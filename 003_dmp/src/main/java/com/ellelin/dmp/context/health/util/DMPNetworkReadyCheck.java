/*
 * Decides whether the network is ready by polling one health URL over HTTP until it answers with a
 * 2xx status or the attempts run out. The URL comes from DMP_HEALTH_CHECK_URL, or else is built
 * from the first of three configured service addresses. The number of attempts and the pause
 * between them can be set through environment variables, and invalid values fall back to defaults.
 * isReady is the entry point; it calls the other methods and blocks the calling thread while it
 * retries.
 */
package com.ellelin.dmp.context.health.util;

import com.ellelin.dmp.context.DMPContext;
import com.ellelin.dmp.core.RestResponse;
import com.ellelin.dmp.http.HttpTemplate;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DMPNetworkReadyCheck {

    private static final Logger LOGGER = LoggerFactory.getLogger(DMPNetworkReadyCheck.class);
    /**
     * Sixty attempts one second apart give roughly a minute of waiting before the check gives up.
     */
    private final int DEFAULT_MAX_RETRY = 60;
    private final long DEFAULT_PERIOD_MS = 1000;//ms
    private final String DMP_READY_FILTER_MAX_RETRY_KEY = "DMP_READY_FILTER_MAX_RETRY";
    private final String DMP_READY_FILTER_PERIOD_MS_KEY = "DMP_READY_FILTER_PERIOD_MS";
    /**
     * These three values are read once, when the instance is created; isReady uses them only
     * through getDefaultHealthCheckURL.
     */
    private final String OPEN_AM_OAUTH_URL = DMPContext.getEnv("OPEN_AM_OAUTH_URL");
    private final String DMP_AAM_DNS = DMPContext.getEnv("DMP_AAM_URL");
    private final String DMP_MANAGER_URL = DMPContext.getEnv("DMP_MANAGER_URL");
    private HttpTemplate httpTemplate;
    private String dmpHealthCheckUrl;
    
    public boolean isReady(){
        //Ping the health URL until a 2xx response arrives or the retries run out.
        boolean ready = false;
        int maxRetry = getMaxRetry();
        long periodMs = getPeriodMs();
        dmpHealthCheckUrl = DMPContext.getEnv("DMP_HEALTH_CHECK_URL", getDefaultHealthCheckURL());
        httpTemplate = new HttpTemplate();
        HttpGet request = new HttpGet(dmpHealthCheckUrl);
        // maxRetry is always at least 1 here, so at least one request is sent. A failed last
        // attempt still sleeps once before the loop ends.
        while (maxRetry > 0) {
            maxRetry--;
            int status;
            try {
                RestResponse response = httpTemplate.execute(request);
                status = response.getStatusCode();
                // This accepts only statuses from 200 through 299. For example, 204 passes, while
                // a 301 redirect or a 503 waits and retries.
                if ((status >= HttpStatus.SC_OK) && (status < HttpStatus.SC_MULTIPLE_CHOICES)) {
                    ready = true;
                    LOGGER.info("DMP Network check has completed successfully.");
                    break;
                }
                waitMs(periodMs);
            } catch (IOException e) {
                ready = false;
                //wait periodMs ms for response before next connect
                waitMs(periodMs);
            }
        }
        if(!ready) {
            LOGGER.error("Network health is not successful before reaching max retries");
        }
        return ready;
    }
    
    public String getDefaultHealthCheckURL() {
        String defaultUrl = "";
        if (StringUtils.isNotBlank(OPEN_AM_OAUTH_URL)) {
            defaultUrl = OPEN_AM_OAUTH_URL.replace("oauth2", "isAlive.jsp");
        } else if(StringUtils.isNotBlank(DMP_AAM_DNS)){
            defaultUrl = "https://" + DMP_AAM_DNS + "/openam/isAlive.jsp";
        } else if(StringUtils.isNotBlank(DMP_MANAGER_URL)){
            defaultUrl = DMP_MANAGER_URL + "/health";
        } 
        return defaultUrl;
    }
    
    private void waitMs(long periodMs){
        try{
            // An interrupt only cuts this pause short and the polling loop continues.
            Thread.sleep(periodMs);
        } catch (InterruptedException e) {}
    }

    private long getPeriodMs(){
        long periodMs = DEFAULT_PERIOD_MS; 
        try{ 
            //get the period from environment variable 
            long customPeriodMs = Long.parseLong(DMPContext.getEnv(DMP_READY_FILTER_PERIOD_MS_KEY ));
            // Zero is accepted, which means retries follow each other with no pause. Negative
            // values keep the default.
            if (customPeriodMs >= 0){
                periodMs = customPeriodMs;
            }
        }catch(NumberFormatException e){
            LOGGER.debug("Unable to parse variable: {}. {}", DMP_READY_FILTER_PERIOD_MS_KEY, e.getMessage());
        }
        return periodMs;
    }
    
    private int getMaxRetry(){
        int maxRetry = DEFAULT_MAX_RETRY;
        try{
            int customMaxRetry = Integer.parseInt(DMPContext.getEnv(DMP_READY_FILTER_MAX_RETRY_KEY));
            // Zero or negative values keep the default of 60, so the loop never runs zero times.
            if (customMaxRetry > 0){
                maxRetry = customMaxRetry;
            }
        } catch (NumberFormatException e){
            LOGGER.debug("Unable to parse variable: {}. {}", DMP_READY_FILTER_MAX_RETRY_KEY, e.getMessage());
        }
        return maxRetry;
    }
}
