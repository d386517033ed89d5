package com.umeng.socialize.controller.a;

/**
 * Stand-in for the share SDK's task: before the work, the work, then its result.
 */
public abstract class ag {
	protected void a() {
	}

	protected abstract Object c();

	protected void a(Object result) {
	}

	public void execute() {
		a();
		a(c());
	}
}
