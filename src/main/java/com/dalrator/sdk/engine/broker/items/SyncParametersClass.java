/*
 * Plain holder of public fields for one sync call's parameters, with no logic of its own; ayforce
 * defaults to false.
 */
package com.dalrator.sdk.engine.broker.items;

public class SyncParametersClass
  {
    public String nextLevelParentId;
    public Long offsetId;
	public String modifyTime;
    public int deepness;
    public int embedTapImg;
    public String useAsMacro;
    public boolean ayforce = false;
    public int operation;
    public boolean dumpAll;
    
  }
