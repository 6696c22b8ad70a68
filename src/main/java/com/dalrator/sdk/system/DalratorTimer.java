/*
 * Timer subclass that records each task scheduled through aySchedule in a static list of
 * AyTimerHandler timer-and-task pairs. cancelAllTimer walks that list and stops every recorded
 * pair at once, while cancelTimer stops one given timer and task.
 */
package com.dalrator.sdk.system;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DalratorTimer extends Timer {
	
	/**
	 * Shared by all DalratorTimer instances; its records are cleared in place but are not removed
	 * from the list.
	 */
	private static List timerTaskList = new ArrayList();
	
	
	/**
	 * 启动定时任务并登记，以便统一取消
	 * delay 首次执行前的延迟，time 每次执行的间隔，单位毫秒
	 */
	public void aySchedule(TimerTask task,int delay,int time){
		// Runs the task after delay ms and then again every time ms, each run measured from the
		// start of the previous one.
		super.schedule(task, delay, time);
		AyTimerHandler handler = new AyTimerHandler(task, this);
		timerTaskList.add(handler);
	}
	
	/**
	 * 关闭定时器！
	 */
	public static void cancelTimer(Timer timer, TimerTask timerTask){
		if (timer!=null) {
			// Nothing is cancelled unless both the timer and the task are given.
			if (timerTask!=null) {
				timer.cancel();
				timerTask.cancel();
				timerTask = null;
				timer = null;
			}
			Iterator iterator = timerTaskList.iterator();
			while(iterator.hasNext()){
				AyTimerHandler handler = (AyTimerHandler)iterator.next();
				if (timer==handler.timer||timerTask==handler.timertask) {
					handler.timer = null;
					handler.timertask = null;
					break;
					
				}
			}
			
		}
	}
	
	public static void cancelAllTimer() {
		Iterator iterator = timerTaskList.iterator();
		while(iterator.hasNext()){
			AyTimerHandler handler = (AyTimerHandler)iterator.next();
			// Records whose timer or task is null are skipped, and cancelled records are nulled
			// here, so a second call skips them.
			if(handler.timer!=null && handler.timertask!=null){
				handler.timer.cancel();
				handler.timertask.cancel();
				handler.timer = null;
				handler.timertask = null;
			}
		}
	}
	
	class AyTimerHandler{
		Timer timer;
		TimerTask timertask;
		
		public AyTimerHandler(TimerTask task,Timer timer) {
			this.timertask = task;
			this.timer = timer;
		}
	}
	
	
}
