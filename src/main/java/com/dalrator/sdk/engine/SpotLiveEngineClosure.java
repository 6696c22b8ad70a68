package com.dalrator.sdk.engine;

import com.dalrator.sdk.ui.module.task.UpdateHtmlStyleTask;

class SpotLiveEngineClosure implements Runnable
{
  final SpotLiveEngine engine;
  private final String taskTag;

  SpotLiveEngineClosure(SpotLiveEngine paramSpotLiveEngine, String paramString)
  {
    this.engine = paramSpotLiveEngine;
    this.taskTag = paramString;
  }

  @Override
  public void run()
  {
    UpdateHtmlStyleTask localUpdateHtmlStyleTask = new UpdateHtmlStyleTask("layout", 0, 2, this.engine.context);
    localUpdateHtmlStyleTask.setTag(this.taskTag);
    localUpdateHtmlStyleTask.executeLast();
  }
}
