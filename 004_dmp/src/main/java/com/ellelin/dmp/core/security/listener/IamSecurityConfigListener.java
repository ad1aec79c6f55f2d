package com.ellelin.dmp.core.security.listener;

import com.ellelin.dmp.core.security.startup.IamSecurityLayer;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet context listener that initializes the IAM security layer when the
 * web application starts.
 */
public class IamSecurityConfigListener implements ServletContextListener {

  /** The Constant logger. */
  private static final Logger logger = LoggerFactory
      .getLogger(IamSecurityConfigListener.class);

  /*
   * (non-Javadoc)
   * @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet. ServletContextEvent)
   */
  public void contextInitialized(ServletContextEvent sce) {
    // The security layer is keyed by the context path, so each deployed web application gets its
    // own configuration.
    String contextName = sce.getServletContext().getContextPath();

    IamSecurityLayer iamSecurityLayer = new IamSecurityLayer(contextName);

    // The servlets run this same check in their init methods, so whichever component starts first
    // initializes the layer and the others skip it.
    if (!iamSecurityLayer.isInitialized()) {
      iamSecurityLayer.initialize();
    }
    logger.info("Initialized the Iam Security Configuration from::"
        + getClass().getName());
  }


  /*
   * (non-Javadoc)
   * @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet. ServletContextEvent)
   */
  public void contextDestroyed(ServletContextEvent sce) {
    logger.info("Destroying::" + getClass().getName());
  }

}
