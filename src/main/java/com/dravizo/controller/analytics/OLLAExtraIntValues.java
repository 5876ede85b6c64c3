package com.dravizo.controller.analytics;

/**
 * Contains constants specifying Integer Extra values provided by {@link OLLAnalytics}
 *
 */
public final class OLLAExtraIntValues {
	
	/**
	 * Constants for application launch analytics extra values
	 */
	public static final class APP_LAUNCH {
		
		/**
		 * The app launch/open was a fresh launch due to normal termination of a previous app instance
		 */
		public static final int FRESH_NORMAL = 0;
		
		/**
		 * The app launch/open was a fresh launch due to a (known or unknown) crash of a previous app instance
		 */
		public static final int FRESH_POST_CRASH = 1;
		
		/**
		 * The app launch/open is a fresh launch and this version of the application was never opened
		 */
		public static final int FIRST = 2;
		
		/**
		 * The app launch/open was on resume (not fresh launch)
		 */
		public static final int RESUME = 3;
	}
	
	/**
	 * Constants for Rating/Review Feedback screen extra values
	 * 
	 */
	public static final class RATING_FEEDBACK {
		
		/**
		 * The rating/feedback screen was entered to rate/review a Location Event
		 */
		public static final int TYPE_EVENT = 0;
		
		/**
		 * The rating/feedback screen was entered to rate/review a Service Provider 
		 */
		public static final int TYPE_SERVICE_PROVIDER = 1;
		
		/**
		 * The rating/feedback screen was entered to rate/review a User Event
		 */
		public static final int TYPE_USER_EVENT = 2;
	}
	
	/**
	 * Constants for QR Scan screen extra values
	 * 
	 */
	public static final class QR_SCAN {
		
		/**
		 * The QR code was scanned while trying to identify a Location Event
		 */
		public static final int TYPE_EVENT = 0;
		
		/**
		 * The QR code was scanned while trying to identify a Service Provider
		 */
		public static final int TYPE_SERVICE_PROVIDER = 1;
		
		/**
		 * The QR code was scanned while trying to identify a User Event
		 */
		public static final int TYPE_USER_EVENT = 2;
	}

}
