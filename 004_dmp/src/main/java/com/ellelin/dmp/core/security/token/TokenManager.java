/*
 * Keeps a process-wide registry of token I/O handlers configured through init parameters, and
 * routes token creation and reading to them. initialize builds the registry once:
 * TOKEN_IO_HANDLER_LIST names the handlers, and for each name N the parameter TOKEN_IO_HANDLER_N
 * gives the handler class followed by name=value settings, all separated by '|'. Each handler is
 * instantiated by reflection, given its settings map, and stored both in an ordered list used by
 * readTokens and in a map by name used by getTokenHandler and createToken. reset drops both, so
 * the next initialize reads the parameters again.
 */
package com.ellelin.dmp.core.security.token;

import com.ellelin.dmp.core.security.token.io.TokenException;
import com.ellelin.dmp.core.security.token.io.TokenHandler;
import com.ellelin.dmp.core.security.utils.DMPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenManager {

    private static final Logger logger = LoggerFactory.getLogger(TokenManager.class);
    /**
     * Handler config maps in configuration order; readTokens walks this list.
     */
    private static List<Map<String,Object>> tokenHandlers = new ArrayList<>();
    /**
     * Same maps keyed by trimmed handler name; a name listed twice adds two list entries, while
     * this map keeps the later one.
     */
    private static Map<String,Map<String,Object>> tokenHandlerConfigs = new HashMap<>();
    
    /**
     * Set only after setupTokenHandlers returns, so an exception escaping it leaves this false
     * while handlers already added stay registered.
     */
    private static boolean initialized = false;

    private TokenManager(){
        super();
    }
    
    /**
     * Does nothing after the first complete run until reset is called.
     */
    public static synchronized void initialize(){
        
        if(!initialized){
            setupTokenHandlers();
            initialized = true;
            if(logger.isDebugEnabled()){
                logger.debug("Initialized filter(s) TokenManager::{}",initialized);
            }
        }
        
    }
    
    public static synchronized void reset(){
        // New collections replace the old ones, so a caller still iterating the old list is not
        // affected.
        tokenHandlers = new ArrayList<>();
        tokenHandlerConfigs = new HashMap<>();
        initialized = false;
    }
    
    private static void setupTokenHandlers(){
        String tokenHandlerListStr = DMPUtils.getInitParam("TOKEN_IO_HANDLER_LIST");
        if(!StringUtils.isBlank(tokenHandlerListStr)){
            // For example, "A,,B" yields entries A, empty and B; the empty entry is logged and
            // skipped.
            String[] tokenHandlers = tokenHandlerListStr.split(",");
            if(logger.isDebugEnabled()){
                logger.debug("Token Handler List = "+tokenHandlerListStr);
            }
            String handlerConfigStr = null;
            for(int i=0;i<tokenHandlers.length;i++){
                if(logger.isDebugEnabled()){
                    logger.debug("Processing Handler "+tokenHandlers[i]);
                }
                if(!StringUtils.isBlank(tokenHandlers[i])){
                    // The trimmed name is used both for the parameter lookup and as the registry
                    // key.
                    handlerConfigStr = DMPUtils.getInitParam("TOKEN_IO_HANDLER_"+tokenHandlers[i].trim());
                    initializeHandler(tokenHandlers[i].trim(), handlerConfigStr);
                } else {
                    logger.error("Token Handler "+i+" is empty");
                }
            }
        } else {
            logger.error("TOKEN_IO_HANDLER__LIST is empty or not available in environment.");
        }
    }

    private static void initializeHandler(String handlerName, String handlerConfigStr) {
        Map<String,Object> handlerConfigMap = null;
        if(!StringUtils.isBlank(handlerConfigStr)){
            // first entry is the handler class name, the rest are name=value pairs
            String[] handlerConfigs = handlerConfigStr.split("\\|");
            if(handlerConfigs != null && handlerConfigs.length > 0){
                if(logger.isDebugEnabled()){
                    logger.debug(handlerName +":class name = "+handlerConfigs[0]);
                }
                
                if(!StringUtils.isBlank(handlerConfigs[0])){
                    try{
                        if(logger.isDebugEnabled()){
                            logger.debug(handlerName +":Number of configuration parameters are "+handlerConfigs.length);
                        }
                        // Needs a no-argument constructor; a class that is not a TokenHandler
                        // raises ClassCastException, which is not among the exceptions caught
                        // below and so leaves initialize.
                        TokenHandler tHandler = (TokenHandler)Class.forName(handlerConfigs[0]).newInstance();
                        // The two reserved entries go in first, so a setting named
                        // TOKEN_IO_HANDLER_CLASS would replace the handler object, after which
                        // createToken and readTokens find no TokenHandler and skip it.
                        handlerConfigMap = new HashMap<>(handlerConfigs.length+1);
                        handlerConfigMap.put("TOKEN_IO_HANDLER_CLASS", tHandler);
                        handlerConfigMap.put("TOKEN_IO_HANDLER_", handlerName);
                        
                        int equalIdx = -1;
                        String name = null;
                        String value = null;
                        for(int i=1;i<handlerConfigs.length;i++){
                            if(logger.isDebugEnabled()){
                                logger.debug(handlerName +": processing config pair "+handlerConfigs[i]);
                            }
                            if(!StringUtils.isBlank(handlerConfigs[i]) ){
                                // Splits at the first '=': "k=a=b" gives name k and value "a=b";
                                // no '=' or a leading '=' (index 0) skips the entry, as does a
                                // blank name or value.
                                equalIdx = handlerConfigs[i].indexOf("=");
                                if(logger.isDebugEnabled()){
                                    logger.debug(handlerName +": index of equals is "+equalIdx);
                                }
                                if(equalIdx > 0){
                                    name = handlerConfigs[i].substring(0, equalIdx);
                                    value = handlerConfigs[i].substring(equalIdx+1);
                                    
                                    if(logger.isDebugEnabled()){
                                        logger.debug(handlerName +": name = "+name+" value = "+value );
                                    }
                                    if(!StringUtils.isBlank(name) && !StringUtils.isBlank(value)){
                                        handlerConfigMap.put(name, value);
                                    } else {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                            } else {
                                continue;
                            }

                        }
                        if(logger.isDebugEnabled()){
                            logger.debug("Handler configuration Map = "+handlerConfigMap);
                        }
                        // The handler receives the whole map, reserved entries included; a
                        // TokenException here sets the map to null, so the handler is never
                        // registered.
                        tHandler.initialize(handlerConfigMap);
                    } catch(TokenException | InstantiationException | IllegalAccessException | ClassNotFoundException ex){
                        handlerConfigMap = null;
                        logger.warn(handlerName +":Exception while Instantiating Token Handler "+handlerConfigs[0]+": "+ex.getMessage());
                        if(logger.isDebugEnabled()){
                            logger.debug("",ex);
                        }
                    }
                } else {
                    logger.error(handlerName +" TOKEN_IO_HANDLER class name is empty. This handler will not be used for token handling.");
                }
            } else {
                logger.error(handlerName +" TOKEN_IO_HANDLER configuration not found. This handler will not be used for token handling.");
            }
            
        } 
        // Only an initialized handler is registered; a blank config string also leaves the map
        // null, and no message is logged for it.
        if(handlerConfigMap != null){
            tokenHandlers.add(handlerConfigMap);
            tokenHandlerConfigs.put(handlerName, handlerConfigMap);
        }
    }
    
    /**
     * Returns null for an unknown name, or before initialize has registered anything.
     */
    public static TokenHandler getTokenHandler(String handlerName){
        TokenHandler handler = null;
        if(tokenHandlerConfigs != null){
            Map<String,Object> handlerConfigMap = tokenHandlerConfigs.get(handlerName);
            if(handlerConfigMap != null && !handlerConfigMap.isEmpty()){
                handler = (TokenHandler)handlerConfigMap.get("TOKEN_IO_HANDLER_CLASS");
            }
        }
        return handler;
    }
    
    /**
     * Returns null when the name is blank or unregistered, when the entry holds no TokenHandler,
     * or when the handler returns null or throws TokenException; that exception is logged only at
     * debug level.
     */
    public static DMPToken createToken(String handlerName, Map<String,Object> tokenStoreInfo){
        DMPToken token = null;
        
        if(logger.isDebugEnabled()){
            logger.debug("Creating token from Handler = "+handlerName);
        }
        
        if(!StringUtils.isBlank(handlerName)){
            Map<String,Object> tHandlerConfigMap = tokenHandlerConfigs.get(handlerName);
            if(tHandlerConfigMap != null){
                Object tHandlerObj = tHandlerConfigMap.get("TOKEN_IO_HANDLER_CLASS");
                String tHandlerName = (String)tHandlerConfigMap.get("TOKEN_IO_HANDLER_");
                if((tHandlerObj != null) && (tHandlerObj instanceof TokenHandler)){
                    TokenHandler tHandler = (TokenHandler)tHandlerObj;
                    try{
                        if(logger.isDebugEnabled()){
                            logger.debug("Creating token from "+handlerName+". The class name is "+tHandler.getClass().getName());
                        }
                        token = tHandler.createToken(tokenStoreInfo);
                        if(token == null){
                            logger.warn("Could not create the Token using handler "+handlerName);
                        }
                    } catch(TokenException e){
                        if(logger.isDebugEnabled()){
                            logger.debug("Error in reading the Token from "+tHandlerName);
                            logger.debug("",e);
                        }
                    }
                } else {
                    logger.error("TokenHandler class is either not present or not instance of TokenManager for handler = "+handlerName);
                }
            } else {
                logger.error("Cannot locate Token Handler = "+handlerName);
            }
        }
        return token;
    }
    
    /**
     * Asks each registered handler in configuration order and keeps each non-null token, so the
     * array may hold several tokens or none; a handler that throws TokenException is skipped and
     * the rest are still tried.
     */
    public final static DMPToken[] readTokens(Map<String,Object> tokenStoreInfo){
        ArrayList<DMPToken> tokenList = new ArrayList<>();
        
        DMPToken  token = null;
        TokenHandler tHandler = null;
        for(Map<String,Object> tHandlerConfigMap : tokenHandlers){
            
            Object tHandlerObj = tHandlerConfigMap.get("TOKEN_IO_HANDLER_CLASS");
            String tHandlerName = (String)tHandlerConfigMap.get("TOKEN_IO_HANDLER_");
            if((tHandlerObj == null) || !(tHandlerObj instanceof TokenHandler)){
                logger.error("TokenHandler class is either not present or not instance of TokenManager for handler = "+tHandlerName);
                continue; 
            }
            
            tHandler = (TokenHandler)tHandlerObj;
            
            try{
                token = tHandler.readToken(tokenStoreInfo);
                if(token != null ){
                    tokenList.add(token);
                }
            } catch(TokenException e){
                if(logger.isDebugEnabled()){
                    logger.debug("Error in reading the Token from "+tHandlerName);
                    logger.debug("",e);
                }
            }
        }
        
        return tokenList.toArray(new DMPToken[tokenList.size()]);
    }
}
