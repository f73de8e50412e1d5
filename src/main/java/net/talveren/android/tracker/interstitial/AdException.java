/*
 * Checked exception that carries an error code beside its message or cause, so the load path can
 * hand listeners a code instead of the exception.
 */
package net.talveren.android.tracker.interstitial;

import net.talveren.android.tracker.common.ErrorCode;

public final class AdException extends Exception {
		ErrorCode errorCode;

		public AdException(Exception e, ErrorCode errorCode) {

			super(e);
			this.errorCode = errorCode;
		}

		public AdException(String message, ErrorCode errorCode) {

			super(message);
			this.errorCode = errorCode;
		}

		public ErrorCode getErrorCode() {
			return this.errorCode;
		}
}
