/*
 * Holds one article's server fields with getters and setters, plus a small like counter.
 * onLikeSent records a like locally and turns likeAllowed off, and refreshCounts later folds those
 * pending likes into likesCount. By default an article has no secondary images and allows both
 * comments and likes.
 */
package com.apps.articles;

/**
 * One news article as the server lists it.
 */
public class Article {
    private String title, smallImage, imageText, image, shortText, date, source, country, subcategory, text, video;
    private ArticleType type;
    private ArticleField field;
    private int id, commentsCount, likesCount, likesSent;
    /**
     * Starts as an empty array rather than null, so callers can iterate it before any setter runs.
     */
    private String[] secondaryImages = new String[0];
    private boolean commentAllowed = true, likeAllowed = true;
    /**
     * Optional; onLikeSent skips it when it is null.
     */
    private ProgressListener listener;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSmallImage() { return smallImage; }
    public void setSmallImage(String smallImage) { this.smallImage = smallImage; }
    public String getImageText() { return imageText; }
    public void setImageText(String imageText) { this.imageText = imageText; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public void setShortText(String shortText) { this.shortText = shortText; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getSubcategory() { return subcategory; }
    public void setSubcategory(String subcategory) { this.subcategory = subcategory; }
    public String getText() { return text; }
    public String getVideo() { return video; }
    public void setVideo(String video) { this.video = video; }
    public ArticleType getType() { return type; }
    public void setType(ArticleType type) { this.type = type; }
    public void setField(ArticleField field) { this.field = field; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String[] getSecondaryImages() { return secondaryImages; }
    public void setSecondaryImages(String[] secondaryImages) { this.secondaryImages = secondaryImages; }
    public int getCommentsCount() { return commentsCount; }
    public void setCommentsCount(int commentsCount) { this.commentsCount = commentsCount; }
    public int getLikesCount() { return likesCount; }
    public void setLikesCount(int likesCount) { this.likesCount = likesCount; }
    public boolean isLikeAllowed() { return likeAllowed; }
    public void setLikeAllowed(boolean likeAllowed) { this.likeAllowed = likeAllowed; }
    public void setCommentAllowed(boolean commentAllowed) { this.commentAllowed = commentAllowed; }
    public void setProgressListener(ProgressListener listener) { this.listener = listener; }

    /**
     * Called once the like request has gone out: one like per article, and the screen is told.
     */
    public void onLikeSent() {
        // likesSent counts the likes that are not yet included in likesCount.
        likesSent++;
        // From here on isLikeAllowed returns false until setLikeAllowed(true) is called.
        likeAllowed = false;
        if (listener != null) listener.showProgress();
    }

    /**
     * Counts the likes sent since the server's count was read.
     */
    public void refreshCounts() {
        // For example, with likesCount 10 and one like sent, this call makes likesCount 11 and
        // likesSent 0, so a second call adds nothing.
        likesCount += likesSent;
        likesSent = 0;
    }
}
