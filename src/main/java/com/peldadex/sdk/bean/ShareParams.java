/*
 * Mutable holder of share fields with plain accessors; sourceUrl and sourceName hold either a link
 * and its name or, for image shares, a local image path and its file name.
 */
package com.peldadex.sdk.bean;

/**
 * 分享参数。图片分享时 sourceUrl 为本地图片路径，sourceName 为图片名。
 */
public class ShareParams {

    // 标题
    private String title;
    // 内容
    private String content;
    // 链接地址 / 图片路径
    private String sourceUrl;
    // 资源名 / 图片名
    private String sourceName;

    /**
     * All four fields start null; nothing checks which ones a given share needs.
     */
    public ShareParams() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
}
