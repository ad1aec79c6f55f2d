package com.ellelin.dmp.core.security.utils;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * SecurityUtils
 * Holds one or more Security related Utility methods used by DMP Java API's
 */
public class SecurityUtils {
	
	/*
	 * logger for this class
	 */
	private static final Logger logger = LoggerFactory.getLogger(SecurityUtils.class);
	/*
	 * Flag to check if BouncyCastle Provider is already enabled
	 */
	private static boolean isBCEnabled=false;
	/*
	 * counter for no. of calls to enableBcProvider method
	 */
	private static int noOfCalls=0;

	/**
	 * Display list of all currently available Security Providers
	 */
	public void displaySecurityProviderList(){
		logger.info("List of available Security Providers ::");
		logger.info("***************************************");
		for(Provider currProvider : Security.getProviders()){
			logger.info(currProvider.getInfo());
		}
		logger.info("***************************************");
	}
	
	/**
	 * Explicitly add BouncyCastle Provider
	 * 
	 * @return whether the BouncyCastle Provider is registered
	 */
	public boolean enableBcProvider(){
		noOfCalls++;
		// The flag is static, so once registered, every instance skips the work.
		if(isBCEnabled){
			return isBCEnabled;
		}

		Provider provider = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
		if (provider == null){
			provider = new BouncyCastleProvider();
		}
		// The position is 1-based. If the provider is already installed, insertProviderAt leaves
		// it where it is.
		Security.insertProviderAt(provider, 3);
		
		Provider bcProviderCheck = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
		// The flag is checked against the registry, so it is true even when the provider was
		// already present.
		isBCEnabled = (bcProviderCheck == null)?false:true;
		
		logger.info("Enabled BouncyCastle Provider ::{}",isBCEnabled);
		return isBCEnabled;
		
	}
	
}
