/*
 * Builds two lookup tables over the same set of EncodedStrings keys. buildMessages maps each key
 * to Chinese user-facing text, and buildMessageKeys maps each key to a second value taken from
 * EncodedStrings. The messages maps read elsewhere in this document use keys from this set, such
 * as keyNoDownloadUrl and keyPreparingDownload.
 */
package com.veltavia.asgodcns.input;

import java.util.HashMap;
import java.util.Map;

public class UpdateMessages {
    /**
     * Each call returns a new raw HashMap filled by 38 puts; if two key methods ever returned the
     * same string, the later put would overwrite the earlier text.
     */
    protected static Map buildMessages() {
        Map m = new HashMap();
        // The first three texts report failures to update, spend and award points.
        m.put(EncodedStrings.keyUpdatePointsFailed(), "无法更新分");
        m.put(EncodedStrings.keySpendPointsFailed(), "消费分失败");
        m.put(EncodedStrings.keyAwardPointsFailed(), "奖励分失败");
        // New-version prompt texts: a title, an already-latest notice, a prefix and suffix pair,
        // and the download and later buttons.
        m.put(EncodedStrings.keyNewVersionTitle(), "新版本提示");
        m.put(EncodedStrings.keyAlreadyLatest(), "您使用的已经是最新版本");
        // The prefix ends with an opening full-width parenthesis and the suffix starts with the
        // closing one, so a caller places the version text between them.
        m.put(EncodedStrings.keyNewVersionPrefix(), "有新版本（");
        m.put(EncodedStrings.keyNewVersionSuffix(), "），是否下载？");
        m.put(EncodedStrings.keyDownload(), "下载");
        m.put(EncodedStrings.keyLater(), "下次再说");
        // Download lifecycle texts: fetching the resource, failure with a retry hint, and
        // completion with or without a prompt to install.
        m.put(EncodedStrings.keyFetchingResource(), "正在获取下载资源");
        m.put(EncodedStrings.keyDownloadFailed(), "下载失败，请重新下载");
        m.put(EncodedStrings.keyDownloadDoneClickInstall(), "下载完成，点击安装");
        m.put(EncodedStrings.keyDownloadDone(), "下载完成！");
        // Notices about newly installed apps, used as a title, a hint and a label.
        m.put(EncodedStrings.keyNewAppFound(), "发现新应用");
        m.put(EncodedStrings.keyNewAppInstalledHint(), "您有新应用安装，点击查看！");
        m.put(EncodedStrings.keyNewlyInstalled(), "新安装应用");
        m.put(EncodedStrings.keyDownloading(), "正在下载");
        m.put(EncodedStrings.keyDownloadingProgress(), "正在下载，已完成");
        m.put(EncodedStrings.keyProgramError(), "程序异常：");
        m.put(EncodedStrings.keyFriendlyTip(), "温馨提示");
        // The file-exists text says the install file is already on the SD card and offers
        // installing or downloading again, matching the install and redownload labels after it.
        m.put(EncodedStrings.keyFileExists(), "该安装文件已存在于sd卡目录下，您可以直接安装或重新下载！");
        m.put(EncodedStrings.keyInstall(), "安装");
        m.put(EncodedStrings.keyRedownload(), "重新下载");
        m.put(EncodedStrings.keyPreparingDownload(), "正在准备下载,请稍候...");
        // Dialog texts: cancel, a downloading-please-wait notice, a network-failure notice and the
        // OK and close buttons.
        m.put(EncodedStrings.keyCancel(), "取消");
        m.put(EncodedStrings.keyDownloadingWait(), "正在下载,请稍候...");
        // GamePageWebViewClient puts this network-failed text into its error page.
        m.put(EncodedStrings.keyNetworkFailed(), "网络连接失败，请检查网络。");
        m.put(EncodedStrings.keyOk(), "确定");
        m.put(EncodedStrings.keyClose(), "关闭");
        m.put(EncodedStrings.keyNewlyInstalledList(), "新安装应用列表");
        m.put(EncodedStrings.keyTip(), "提示");
        // DownloadStartListener shows this text when no download URL was captured.
        m.put(EncodedStrings.keyNoDownloadUrl(), "未获取到正确的下载地址！");
        m.put(EncodedStrings.keyPoints(), "分");
        // The interrupted text ends with a percent sign and carries no number.
        m.put(EncodedStrings.keyDownloadInterrupted(), "下载中断！已完成%");
        // Version and size labels end with a full-width-style colon so a value can follow.
        m.put(EncodedStrings.keyVersion(), "版本:");
        m.put(EncodedStrings.keySize(), "大小:");
        // Button texts for trying an ad and switching to another.
        m.put(EncodedStrings.keyTryIt(), "试试看");
        m.put(EncodedStrings.keyAnother(), "换一个");
        return m;
    }

    /**
     * Returns a new map from each key to a second value from EncodedStrings, with the same key set
     * as buildMessages.
     */
    protected static Map buildMessageKeys() {
        Map m = new HashMap();
        m.put(EncodedStrings.keyUpdatePointsFailed(), EncodedStrings.altUpdatePointsFailed());
        m.put(EncodedStrings.keySpendPointsFailed(), EncodedStrings.altSpendPointsFailed());
        m.put(EncodedStrings.keyAwardPointsFailed(), EncodedStrings.altAwardPointsFailed());
        m.put(EncodedStrings.keyNewVersionTitle(), EncodedStrings.altNewVersionTitle());
        m.put(EncodedStrings.keyAlreadyLatest(), EncodedStrings.altAlreadyLatest());
        m.put(EncodedStrings.keyNewVersionPrefix(), EncodedStrings.altNewVersionPrefix());
        m.put(EncodedStrings.keyNewVersionSuffix(), EncodedStrings.altNewVersionSuffix());
        m.put(EncodedStrings.keyDownload(), EncodedStrings.altDownload());
        m.put(EncodedStrings.keyLater(), EncodedStrings.altLater());
        m.put(EncodedStrings.keyFetchingResource(), EncodedStrings.altFetchingResource());
        m.put(EncodedStrings.keyDownloadFailed(), EncodedStrings.altDownloadFailed());
        m.put(EncodedStrings.keyDownloadDoneClickInstall(), EncodedStrings.altDownloadDoneClickInstall());
        m.put(EncodedStrings.keyDownloadDone(), EncodedStrings.altDownloadDone());
        m.put(EncodedStrings.keyNewAppFound(), EncodedStrings.altNewAppFound());
        m.put(EncodedStrings.keyNewAppInstalledHint(), EncodedStrings.altNewAppInstalledHint());
        m.put(EncodedStrings.keyNewlyInstalled(), EncodedStrings.altNewlyInstalled());
        m.put(EncodedStrings.keyDownloading(), EncodedStrings.altDownloading());
        m.put(EncodedStrings.keyDownloadingProgress(), EncodedStrings.altDownloadingProgress());
        m.put(EncodedStrings.keyProgramError(), EncodedStrings.altProgramError());
        m.put(EncodedStrings.keyFriendlyTip(), EncodedStrings.altFriendlyTip());
        m.put(EncodedStrings.keyFileExists(), EncodedStrings.altFileExists());
        m.put(EncodedStrings.keyInstall(), EncodedStrings.altInstall());
        // keyRedownload gets the same value as keyDownload.
        m.put(EncodedStrings.keyRedownload(), EncodedStrings.altDownload());
        m.put(EncodedStrings.keyPreparingDownload(), EncodedStrings.altPreparingDownload());
        m.put(EncodedStrings.keyCancel(), EncodedStrings.altCancel());
        m.put(EncodedStrings.keyDownloadingWait(), EncodedStrings.altDownloadingWait());
        m.put(EncodedStrings.keyNetworkFailed(), EncodedStrings.altNetworkFailed());
        m.put(EncodedStrings.keyOk(), EncodedStrings.altOk());
        m.put(EncodedStrings.keyClose(), EncodedStrings.altClose());
        m.put(EncodedStrings.keyNewlyInstalledList(), EncodedStrings.altNewlyInstalledList());
        m.put(EncodedStrings.keyTip(), EncodedStrings.altTip());
        m.put(EncodedStrings.keyNoDownloadUrl(), EncodedStrings.altNoDownloadUrl());
        m.put(EncodedStrings.keyPoints(), EncodedStrings.altPoints());
        m.put(EncodedStrings.keyDownloadInterrupted(), EncodedStrings.altDownloadInterrupted());
        m.put(EncodedStrings.keyVersion(), EncodedStrings.altVersion());
        m.put(EncodedStrings.keySize(), EncodedStrings.altSize());
        // For the last two keys the value is the key itself rather than a separate value.
        m.put(EncodedStrings.keyTryIt(), EncodedStrings.keyTryIt());
        m.put(EncodedStrings.keyAnother(), EncodedStrings.keyAnother());
        return m;
    }
}
