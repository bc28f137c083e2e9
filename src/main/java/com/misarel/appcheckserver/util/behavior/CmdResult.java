/*
 * Outcome of running a command, created only through success or fail since the constructor is
 * private. The fields are public and can still be changed by any holder afterwards.
 */
package com.misarel.appcheckserver.util.behavior;

/**
 * 命令执行结果：status为是否成功，msg为成功时的输出或失败原因
 */
public class CmdResult {
	public boolean status;
	public String msg;

	private CmdResult(boolean status, String msg) {
		this.status = status;
		this.msg = msg;
	}

	public static CmdResult success(String msg) {
		return new CmdResult(true, msg);
	}

	public static CmdResult fail(String msg) {
		return new CmdResult(false, msg);
	}

	@Override
	public String toString() {
		return "CmdResult [status=" + status + ", msg=" + msg + "]";
	}
}
