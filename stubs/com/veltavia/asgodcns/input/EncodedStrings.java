// Stand-in for the outside ad/offer SDK: its table of hidden strings. Every value is hidden, so each is empty here.
package com.veltavia.asgodcns.input;

public class EncodedStrings {
    public static String altAlreadyLatest() {
        return "";
    }

    public static String altAwardPointsFailed() {
        return "";
    }

    public static String altCancel() {
        return "";
    }

    public static String altClose() {
        return "";
    }

    public static String altDownload() {
        return "";
    }

    public static String altDownloadDone() {
        return "";
    }

    public static String altDownloadDoneClickInstall() {
        return "";
    }

    public static String altDownloadFailed() {
        return "";
    }

    public static String altDownloadInterrupted() {
        return "";
    }

    public static String altDownloading() {
        return "";
    }

    public static String altDownloadingProgress() {
        return "";
    }

    public static String altDownloadingWait() {
        return "";
    }

    public static String altFetchingResource() {
        return "";
    }

    public static String altFileExists() {
        return "";
    }

    public static String altFriendlyTip() {
        return "";
    }

    public static String altInstall() {
        return "";
    }

    public static String altLater() {
        return "";
    }

    public static String altNetworkFailed() {
        return "";
    }

    public static String altNewAppFound() {
        return "";
    }

    public static String altNewAppInstalledHint() {
        return "";
    }

    public static String altNewVersionPrefix() {
        return "";
    }

    public static String altNewVersionSuffix() {
        return "";
    }

    public static String altNewVersionTitle() {
        return "";
    }

    public static String altNewlyInstalled() {
        return "";
    }

    public static String altNewlyInstalledList() {
        return "";
    }

    public static String altNoDownloadUrl() {
        return "";
    }

    public static String altOk() {
        return "";
    }

    public static String altPoints() {
        return "";
    }

    public static String altPreparingDownload() {
        return "";
    }

    public static String altProgramError() {
        return "";
    }

    public static String altSize() {
        return "";
    }

    public static String altSpendPointsFailed() {
        return "";
    }

    public static String altTip() {
        return "";
    }

    public static String altUpdatePointsFailed() {
        return "";
    }

    public static String altVersion() {
        return "";
    }

    public static String blockedPrefix() {
        return "";
    }

    public static String blockedUrl() {
        return "";
    }

    public static String browserParamMarker() {
        return "";
    }

    public static String browserParamPrefix() {
        return "";
    }

    public static String charsetName() {
        return "";
    }

    public static String checkedPrefix() {
        return "";
    }

    public static String decodedParamMarker() {
        return "";
    }

    public static String decodedParamPrefix() {
        return "";
    }

    public static String defaultFileNamePrefix() {
        return "";
    }

    public static String domainTagPrefix() {
        return "";
    }

    public static String downloadFlagExtra() {
        return "";
    }

    public static String downloadFlagValue() {
        return "";
    }

    public static String downloadMarker() {
        return "";
    }

    public static String downloadToastKey() {
        return "";
    }

    public static String enabledPrefKey() {
        return "";
    }

    public static String encodedFileNameMarker() {
        return "";
    }

    public static String encodedFileNameParam() {
        return "";
    }

    public static String errorHtmlHead() {
        return "";
    }

    public static String errorHtmlMiddle() {
        return "";
    }

    public static String errorHtmlTail() {
        return "";
    }

    public static String errorPageHtml() {
        return "";
    }

    public static String exemptPart1() {
        return "";
    }

    public static String exemptPart2() {
        return "";
    }

    public static String exemptPart3() {
        return "";
    }

    public static String exemptPart4() {
        return "";
    }

    public static String exemptPart5() {
        return "";
    }

    public static String externalBrowserType() {
        return "";
    }

    public static String fileNameParam() {
        return "";
    }

    public static String finishUrlMarker() {
        return "";
    }

    public static String followUpUrl() {
        return "";
    }

    public static String getAuthHeaderPrefix() {
        return "";
    }

    public static String getCharsetName() {
        return "";
    }

    public static String getContentTypeHeader() {
        return "";
    }

    public static String getDateFormat() {
        return "";
    }

    public static String getDebugMarker() {
        return "";
    }

    public static String getDebugMessage() {
        return "";
    }

    public static String getDefaultValue() {
        return "";
    }

    public static String getEncodedBackupUrl() {
        return "";
    }

    public static String getEncodedChannelCode() {
        return "";
    }

    public static String getEncodedChannelPath() {
        return "";
    }

    public static String getEncodedConfigPath() {
        return "";
    }

    public static String getEncodedEventPath() {
        return "";
    }

    public static String getEncodedFeedbackUrl() {
        return "";
    }

    public static String getEncodedGiftPath() {
        return "";
    }

    public static String getEncodedHomeUrl() {
        return "";
    }

    public static String getEncodedHostUrl() {
        return "";
    }

    public static String getEncodedInitPath() {
        return "";
    }

    public static String getEncodedLoginPath() {
        return "";
    }

    public static String getEncodedLoginUrl() {
        return "";
    }

    public static String getEncodedMarketCode() {
        return "";
    }

    public static String getEncodedMirrorUrl() {
        return "";
    }

    public static String getEncodedNewsPath() {
        return "";
    }

    public static String getEncodedOrderPath() {
        return "";
    }

    public static String getEncodedPayPath() {
        return "";
    }

    public static String getEncodedPayUrl() {
        return "";
    }

    public static String getEncodedPlaceholder() {
        return "";
    }

    public static String getEncodedPlatformCode() {
        return "";
    }

    public static String getEncodedProductCode() {
        return "";
    }

    public static String getEncodedQueryPath() {
        return "";
    }

    public static String getEncodedRankPath() {
        return "";
    }

    public static String getEncodedRegisterUrl() {
        return "";
    }

    public static String getEncodedReplacement() {
        return "";
    }

    public static String getEncodedReportPath() {
        return "";
    }

    public static String getEncodedReportServerUrl() {
        return "";
    }

    public static String getEncodedServiceCode() {
        return "";
    }

    public static String getEncodedShopPath() {
        return "";
    }

    public static String getEncodedStatsPath() {
        return "";
    }

    public static String getEncodedUploadPath() {
        return "";
    }

    public static String getEncodedUserPath() {
        return "";
    }

    public static String getEncodedVersionCode() {
        return "";
    }

    public static String getFallbackDeviceId() {
        return "";
    }

    public static String getInvalidBase64Message() {
        return "";
    }

    public static String getLogTag() {
        return "";
    }

    public static String getMacPrefix() {
        return "";
    }

    public static String getMountedState() {
        return "";
    }

    public static String getReportDirectory() {
        return "";
    }

    public static String getReportPrefix() {
        return "";
    }

    public static String getReportSuffix() {
        return "";
    }

    public static String getSaltSuffix() {
        return "";
    }

    public static String getSpaceReplacement() {
        return "";
    }

    public static String getStackTraceTag() {
        return "";
    }

    public static String getSuccessResponse() {
        return "";
    }

    public static String getTimestampKey() {
        return "";
    }

    public static String getToastKey() {
        return "";
    }

    public static String getUploadedMessage() {
        return "";
    }

    public static String htmlEncoding() {
        return "";
    }

    public static String htmlMimeType() {
        return "";
    }

    public static String inlineUrlMarker() {
        return "";
    }

    public static String installAction() {
        return "";
    }

    public static String installMimeType() {
        return "";
    }

    public static String jsInterfaceName() {
        return "";
    }

    public static String keyAlreadyLatest() {
        return "";
    }

    public static String keyAnother() {
        return "";
    }

    public static String keyAwardPointsFailed() {
        return "";
    }

    public static String keyCancel() {
        return "";
    }

    public static String keyClose() {
        return "";
    }

    public static String keyDownload() {
        return "";
    }

    public static String keyDownloadDone() {
        return "";
    }

    public static String keyDownloadDoneClickInstall() {
        return "";
    }

    public static String keyDownloadFailed() {
        return "";
    }

    public static String keyDownloadInterrupted() {
        return "";
    }

    public static String keyDownloading() {
        return "";
    }

    public static String keyDownloadingProgress() {
        return "";
    }

    public static String keyDownloadingWait() {
        return "";
    }

    public static String keyFetchingResource() {
        return "";
    }

    public static String keyFileExists() {
        return "";
    }

    public static String keyFriendlyTip() {
        return "";
    }

    public static String keyInstall() {
        return "";
    }

    public static String keyLater() {
        return "";
    }

    public static String keyNetworkFailed() {
        return "";
    }

    public static String keyNewAppFound() {
        return "";
    }

    public static String keyNewAppInstalledHint() {
        return "";
    }

    public static String keyNewVersionPrefix() {
        return "";
    }

    public static String keyNewVersionSuffix() {
        return "";
    }

    public static String keyNewVersionTitle() {
        return "";
    }

    public static String keyNewlyInstalled() {
        return "";
    }

    public static String keyNewlyInstalledList() {
        return "";
    }

    public static String keyNoDownloadUrl() {
        return "";
    }

    public static String keyOk() {
        return "";
    }

    public static String keyPoints() {
        return "";
    }

    public static String keyPreparingDownload() {
        return "";
    }

    public static String keyProgramError() {
        return "";
    }

    public static String keyRedownload() {
        return "";
    }

    public static String keySize() {
        return "";
    }

    public static String keySpendPointsFailed() {
        return "";
    }

    public static String keyTip() {
        return "";
    }

    public static String keyTryIt() {
        return "";
    }

    public static String keyUpdatePointsFailed() {
        return "";
    }

    public static String keyVersion() {
        return "";
    }

    public static String modeExtra() {
        return "";
    }

    public static String modeValue() {
        return "";
    }

    public static String otherBlockedPrefix() {
        return "";
    }

    public static String otherBlockedUrl() {
        return "";
    }

    public static String prefsName() {
        return "";
    }

    public static String silentErrorMarker() {
        return "";
    }

    public static String titleMarker() {
        return "";
    }

    public static String typeParamMarker() {
        return "";
    }

    public static String typeParamPrefix() {
        return "";
    }

    public static String urlCharset() {
        return "";
    }

    public static String urlExtra() {
        return "";
    }

    public static String urlParamExclusion() {
        return "";
    }

    public static String urlParamMarker() {
        return "";
    }
}
