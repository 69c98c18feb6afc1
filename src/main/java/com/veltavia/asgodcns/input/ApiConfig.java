package com.veltavia.asgodcns.input;

/**
 * URLs and codes are stored encoded and decoded through WebUrlHandler on every access.
 */
public final class ApiConfig {

	// Encoded values, decoded on access through WebUrlHandler

	protected static String hostUrl = EncodedStrings.getEncodedHostUrl();
	protected static String mirrorUrl = EncodedStrings.getEncodedMirrorUrl();
	/**
	 * These three start from the default value and are rewritten only by decodeFields.
	 */
	protected static String serviceUrl = EncodedStrings.getDefaultValue();
	protected static String reportServerUrl = EncodedStrings.getEncodedReportServerUrl();
	protected static String backupUrl = EncodedStrings.getEncodedBackupUrl();
	protected static String updateUrl = EncodedStrings.getDefaultValue();
	protected static String noticeUrl = EncodedStrings.getDefaultValue();

	protected static String channelCode = EncodedStrings.getEncodedChannelCode();

	protected static String productCode = EncodedStrings.getEncodedProductCode();
	protected static String versionCode = EncodedStrings.getEncodedVersionCode();
	protected static String replacement = EncodedStrings.getEncodedReplacement();

		
	protected static String placeholder = EncodedStrings.getEncodedPlaceholder();
	protected static String platformCode = EncodedStrings.getEncodedPlatformCode();
	protected static String marketCode = EncodedStrings.getEncodedMarketCode();
	protected static String serviceCode = EncodedStrings.getEncodedServiceCode();


	public static String getHomeUrl() {
		return WebUrlHandler.decode(EncodedStrings.getEncodedHomeUrl());
	}
	

	public static String getPayUrl() {
		return WebUrlHandler.decode(EncodedStrings.getEncodedPayUrl());
	}
	
	public static String getLoginUrl() {
		return WebUrlHandler.decode(EncodedStrings.getEncodedLoginUrl());
	}

	public static String getRegisterUrl() {
		return WebUrlHandler.decode(EncodedStrings.getEncodedRegisterUrl());
	}

	public static String getFeedbackUrl() {
		return WebUrlHandler.decode(EncodedStrings.getEncodedFeedbackUrl());
	}


	/**
	 * Replaces the placeholder pattern inside each encoded address with the
	 * decoded replacement and stores the re-encoded result.
	 */
	protected static void decodeFields() {
		try {
			String replacementText = WebUrlHandler.decode(replacement);
			// Used as a regex by replaceAll, so special characters in it act as pattern syntax.
			String pattern = WebUrlHandler.decode(placeholder);

			hostUrl = WebUrlHandler.encode(WebUrlHandler.decode(hostUrl).replaceAll(pattern, replacementText));
			
			mirrorUrl = WebUrlHandler.encode(WebUrlHandler.decode(mirrorUrl).replaceAll(pattern, replacementText));
			
			serviceUrl = WebUrlHandler.encode(WebUrlHandler.decode(serviceUrl).replaceAll(pattern, replacementText));
			reportServerUrl = WebUrlHandler.encode(WebUrlHandler.decode(reportServerUrl).replaceAll(pattern, replacementText));
			
			backupUrl = WebUrlHandler.encode(WebUrlHandler.decode(backupUrl).replaceAll(pattern, replacementText));
			
			
			
			updateUrl = WebUrlHandler.encode(WebUrlHandler.decode(updateUrl).replaceAll(pattern, replacementText));
			noticeUrl = WebUrlHandler.encode(WebUrlHandler.decode(noticeUrl).replaceAll(pattern, replacementText));
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected static String getServiceUrl() {
		// Returns the substituted address only after decodeFields has run.
		return WebUrlHandler.decode(serviceUrl);
	}

	protected static String getReportServerUrl() {
		return WebUrlHandler.decode(reportServerUrl);
	}
	protected static String getUpdateUrl() {
		return WebUrlHandler.decode(updateUrl);
	}
	protected static String getNoticeUrl() {
		return WebUrlHandler.decode(noticeUrl);
	}

	protected static String getMarketCode() {
		return WebUrlHandler.decode(marketCode);
	}


	protected static String getProductCode() {
		return WebUrlHandler.decode(productCode);
	}

	protected static String getReplacement() {
		return WebUrlHandler.decode(replacement);
	}

	protected static String getPlaceholder() {
		return WebUrlHandler.decode(placeholder);
	}

	protected static String getServiceCode() {
		return WebUrlHandler.decode(serviceCode);
	}

	public static String getInitPath() {
		return WebUrlHandler.decode(EncodedStrings.getEncodedInitPath());
	}
	
	public static String getLoginPath() {
		return WebUrlHandler.decode(EncodedStrings.getEncodedLoginPath());
	}
	
	public static String getPayPath() {
		return WebUrlHandler.decode(EncodedStrings.getEncodedPayPath());
	}
	
	public static String getOrderPath() {
		return WebUrlHandler.decode(EncodedStrings.getEncodedOrderPath());
	}
	public static String getQueryPath() {
		return WebUrlHandler.decode(EncodedStrings.getEncodedQueryPath());
	}
	public static String getConfigPath() {
		return WebUrlHandler.decode(EncodedStrings.getEncodedConfigPath());
	}
	public static String getNewsPath() {
		return WebUrlHandler.decode(EncodedStrings.getEncodedNewsPath());
	}
	public static String getRankPath() {
		return WebUrlHandler.decode(EncodedStrings.getEncodedRankPath());
	}
	public static String getGiftPath() {
		return WebUrlHandler.decode(EncodedStrings.getEncodedGiftPath());
	}
	public static String getEventPath() {
		return WebUrlHandler.decode(EncodedStrings.getEncodedEventPath());
	}
	public static String getShopPath() {
		return WebUrlHandler.decode(EncodedStrings.getEncodedShopPath());
	}
	public static String getUserPath() {
		return WebUrlHandler.decode(EncodedStrings.getEncodedUserPath());
	}
	public static String getChannelPath() {
		return WebUrlHandler.decode(EncodedStrings.getEncodedChannelPath());
	}
	public static String getStatsPath() {
		return WebUrlHandler.decode(EncodedStrings.getEncodedStatsPath());
	}
	public static String getUploadPath() {
		return WebUrlHandler.decode(EncodedStrings.getEncodedUploadPath());
	}
	public static String getReportPath() {
		return WebUrlHandler.decode(EncodedStrings.getEncodedReportPath());
	}
	
	
	
}
