package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

/**
 * Built only from values, with no JSON constructor; serialised through the inherited reflective
 * toJSONObject.
 */
public final class AppEvent extends AbstractResource {
	
	public final int current_context_id;
	public final int action_id;
	public final int next_context_id;
	public final long time;
	@Nullable
	public final Integer extra_int;
	
	public AppEvent(int current_context_id, int action_id, int next_context_id, long time) {
		// extra_int is null, so it is left out of the JSON.
		this(current_context_id, action_id, next_context_id, time, null);
	}
	
	/**
	 * Creates an AppEvent
	 * This object should really contain only final fields
	 * @param current_context_id - id of the current context, or 0 if the current context is unknown
	 * @param action_id - id of the action
	 * @param next_context_id - id of the next context, or 0 if the next context is unknown
	 * @param time - should be in the same format as System.currentTimeMillis()
	 * @param extra_int - optional extra int
	 */
	public AppEvent(int current_context_id, int action_id, int next_context_id, long time, @Nullable Integer extra_int) {
		this.current_context_id = current_context_id;
		this.action_id = action_id;
		this.next_context_id = next_context_id;
		this.time = time;
		// A null extra_int is omitted from the serialised object rather than written as null.
		this.extra_int = extra_int;
	}
}
