/*
 * Plug-in contract: initialize it with an Env, then obtain its SetterListener.
 */
package com.ellelin.dmp.context;

public interface SetterExtension {

    public void initialize(Env env);

    public SetterListener getListener();
}
