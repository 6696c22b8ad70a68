package com.dalrator.sdk.engine;

import com.dalrator.sdk.ui.module.task.UpdateHtmlStyleTask;

class SpotLiveEngineHtmlStyleUpdater implements Runnable
{
  final SpotLiveEngine engine;
  private final String taskTag;

  SpotLiveEngineHtmlStyleUpdater(SpotLiveEngine paramSpotLiveEngine, String paramString)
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
