package com.ellelin.dmp.core;

public enum Lifecycle
{
  //Can be used for anything generally, but may need external services to develop
  Prototype,
  
  //A component can run here in design time, but the UI nor server have listeners for this event
  BeforeDesign,
  
  //Where the design time configuration could be available
  InDesign,
  
  //Design is done and decide by the plugin whether we can honor this request
  AfterDesign,
  
  //Component is designed, give implementations a chance to execute before compiling into runtime package
  BeforeRuntime,
  
  //Here we expect a special instruction after evaluating the runtime configuration
  ConfigureRuntime,
  
  //Here the server and UI used, it can run, however it wants.
  AfterRuntime
}
