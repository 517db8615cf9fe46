/*
 * Exception whose message joins an optional text, position and cause, and which keeps the cause so
 * printStackTrace can print it after the message.
 */
package unnamed;

/**
 * 带位置和原因的异常。
 */
public final class PositionedException extends Exception {

	private Throwable cause;

	/**
	 * 构造。
	 */
	public PositionedException(String message, Position pos, Throwable cause) {
		// Each null part is left out; message "bad" with position 12 and no cause gives "bad
		// (position:12) ".
		super( (message == null ? "" : message + " ")
				+ (pos == null ? "" : "(position:" + pos.getPosition() + ") ")
				+ (cause == null ? "" : "caused by: " + cause));
		this.cause = cause;
	}

	public final void printStackTrace() {
		// With no cause, the normal trace prints; otherwise only the message line prints, followed
		// by the cause's trace.
		if (cause == null) {
			super.printStackTrace();
		}
		else {
			// 不让多线程交错输出
			synchronized (System.err) {
				System.err.println(super.getMessage()
						+ "; nested exception is:");
				cause.printStackTrace();
			}
		}
	}
}
