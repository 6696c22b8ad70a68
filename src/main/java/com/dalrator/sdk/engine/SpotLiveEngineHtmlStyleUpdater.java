/*
 * Runnable that, when run, builds an UpdateHtmlStyleTask from the engine's context with fixed
 * arguments, tags it with the stored tag and starts it with executeLast.
 */
package com.dalrator.sdk.engine;

import com.dalrator.sdk.ui.module.task.UpdateHtmlStyleTask;

class SpotLiveEngineHtmlStyleUpdater implements Runnable
{
  final SpotLiveEngine engine;
  private final String taskTag;

  SpotLiveEngineHtmlStyleUpdater(SpotLiveEngine engine, String taskTag)
  {
    this.engine = engine;
    this.taskTag = taskTag;
  }

  @Override
  public void run()
  {
    UpdateHtmlStyleTask task = new UpdateHtmlStyleTask("layout", 0, 2, this.engine.context);
    task.setTag(this.taskTag);
    task.executeLast();
  }
}
